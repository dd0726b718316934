/*
 * Stand-in for the host application's class: a modal dialog that lists the configurations of a
 * folder in both spaces, as "default:name" and "user:name". open() gives the chosen one, or null
 * when the dialog is cancelled.
 */
package ch.fst.hector.ui.configuration;

import ch.fst.hector.config.Config;
import ch.fst.hector.localization.Localizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class ConfigChooser {

	protected final Shell shell;
	protected final Localizer localizer;
	protected final String folder;
	protected final String currentName;
	private List list;
	private String result;

	public ConfigChooser(Shell parent, Localizer localizer, String folder, String currentName) {
		this.shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		this.localizer = localizer;
		this.folder = folder;
		this.currentName = currentName;
	}

	public String open() {
		shell.setText(folder);
		shell.setLayout(new GridLayout(2, true));
		buildContent();
		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText("OK");
		okButton.addListener(SWT.Selection, event -> {
			result = getResult();
			shell.dispose();
		});
		Button cancelButton = new Button(shell, SWT.PUSH);
		cancelButton.setText("Cancel");
		cancelButton.addListener(SWT.Selection, event -> shell.dispose());
		shell.setDefaultButton(okButton);
		shell.pack();
		shell.open();
		while (!shell.isDisposed()) {
			if (!shell.getDisplay().readAndDispatch())
				shell.getDisplay().sleep();
		}
		return result;
	}

	protected void buildContent() {
		list = new List(shell, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		String[] spaces = { "default", "user" };
		for (int space = Config.DEFAULT_SPACE; space <= Config.USER_SPACE; space++) {
			try {
				for (String name : Config.getConfigNames(space, folder)) {
					list.add(spaces[space - 1] + ":" + name);
					if (name.equals(currentName))
						list.select(list.getItemCount() - 1);
				}
			} catch (Exception e) {
				throw new IllegalStateException(folder, e);
			}
		}
	}

	protected String getResult() {
		return list.getSelectionCount() > 0 ? list.getSelection()[0] : null;
	}
}
