/*
 * Stand-in for the host application's class: builds the widgets of configuration tabs, reads the
 * localized names of labels, buttons, groups and status texts, and converts colours from and to
 * the web form "RRGGBB" (no '#').
 */
package ch.fst.hector.ui;

import ch.fst.hector.localization.Localizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class UIFactory {

	public static String labelName(Localizer localizer, String name) {
		return localizer.get("ui/labels/" + name);
	}

	public static String buttonName(Localizer localizer, String name) {
		return localizer.get("ui/buttons/" + name);
	}

	public static String groupName(Localizer localizer, String name) {
		return localizer.get("ui/groups/" + name);
	}

	public static String statusText(Localizer localizer, String name) {
		return localizer.get("ui/status/" + name);
	}

	public static GridLayout newGridLayout(int columns) {
		return new GridLayout(columns, false);
	}

	public static GridData newCenteredGridData(int horizontalSpan) {
		return new GridData(SWT.CENTER, SWT.CENTER, true, false, horizontalSpan, 1);
	}

	public static GridData newSpannedSizedGridData(int horizontalSpan, int verticalSpan, int width, int height) {
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false, horizontalSpan, verticalSpan);
		gridData.widthHint = width;
		gridData.heightHint = height;
		return gridData;
	}

	public static Group newGroup(Composite parent, String text) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		return group;
	}

	public static Label newLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		return label;
	}

	public static Label newImageLabel(Composite parent, Image image) {
		Label label = new Label(parent, SWT.NONE);
		label.setImage(image);
		return label;
	}

	public static Label newStatusLabel(Composite parent) {
		return new Label(parent, SWT.WRAP);
	}

	public static Button newPushButton(Composite parent, String text, SelectionListener listener) {
		return newButton(parent, SWT.PUSH, text, listener);
	}

	public static Button newCheckBoxButton(Composite parent, String text, SelectionListener listener) {
		return newButton(parent, SWT.CHECK, text, listener);
	}

	public static Button newRadioButton(Composite parent, String text, SelectionListener listener) {
		return newButton(parent, SWT.RADIO, text, listener);
	}

	private static Button newButton(Composite parent, int style, String text, SelectionListener listener) {
		Button button = new Button(parent, style);
		button.setText(text);
		button.addSelectionListener(listener);
		return button;
	}

	/** A labelled text field at least minSize pixels wide. */
	public static Text newText(Composite parent, String label, int minSize, int style) {
		newLabel(parent, label);
		Text text = new Text(parent, style);
		GridData gridData = new GridData();
		gridData.widthHint = minSize;
		text.setLayoutData(gridData);
		return text;
	}

	/** A read-only combo of the given items, after a label unless the label is null. */
	public static Combo newCombo(Composite parent, String label, String[] items) {
		if (label != null)
			newLabel(parent, label);
		Combo combo = new Combo(parent, SWT.READ_ONLY);
		combo.setItems(items);
		return combo;
	}

	/** A spinner, after a label unless the label is null. */
	public static Spinner newSpinner(Composite parent, String label, int minimum, int increment, int pageIncrement,
			int selection, int maximum) {
		if (label != null)
			newLabel(parent, label);
		Spinner spinner = new Spinner(parent, SWT.BORDER);
		spinner.setValues(selection, minimum, maximum, 0, increment, pageIncrement);
		return spinner;
	}

	public static Color web2Color(Display display, String webColor) {
		int rgb = Integer.parseInt(webColor, 16);
		return new Color(display, rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
	}

	public static String color2Web(Color color) {
		return String.format("%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
	}
}
