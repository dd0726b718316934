/*
 * Stand-in for the host application's class: a field showing a colour. A click opens the colour
 * dialog, and a choice notifies the modify listeners.
 */
package ch.fst.hector.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class ColorField extends Canvas {

	private Color color;

	public ColorField(Composite parent) {
		super(parent, SWT.BORDER);
		addListener(SWT.MouseUp, event -> choose());
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color newColor) {
		setRGB(newColor.getRGB());
	}

	public void addModifyListener(ModifyListener listener) {
		addListener(SWT.Modify, event -> listener.modifyText(new ModifyEvent(event)));
	}

	/**
	 * Both hints are ignored and 50 by 25 comes back, unlike SWT's computeSize, which uses any
	 * hint other than SWT.DEFAULT.
	 */
	@Override
	public Point computeSize(int widthHint, int heightHint, boolean changed) {
		return new Point(50, 25);
	}

	private void setRGB(RGB rgb) {
		color = new Color(getDisplay(), rgb);
		setBackground(color);
	}

	private void choose() {
		ColorDialog dialog = new ColorDialog(getShell());
		dialog.setRGB(color.getRGB());
		RGB rgb = dialog.open();
		if (rgb != null) {
			setRGB(rgb);
			notifyListeners(SWT.Modify, new Event());
		}
	}
}
