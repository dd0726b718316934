/*
 * Stand-in for the host application's class: a modal dialog that asks a new name for a
 * configuration of the folder. open() gives "user:name", or null when the dialog is cancelled or
 * the name is empty.
 */
package ch.fst.hector.ui.configuration;

import ch.fst.hector.localization.Localizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConfigStorer extends ConfigChooser {

	private Text nameField;

	public ConfigStorer(Shell parent, Localizer localizer, String folder, String currentName) {
		super(parent, localizer, folder, currentName);
	}

	@Override
	protected void buildContent() {
		nameField = new Text(shell, SWT.BORDER);
		nameField.setText(currentName);
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		layoutData.widthHint = 200;
		nameField.setLayoutData(layoutData);
	}

	@Override
	protected String getResult() {
		String name = nameField.getText().trim();
		return name.isEmpty() ? null : "user:" + name;
	}
}
