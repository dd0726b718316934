/*
 * Stand-in for the host application's class: the main window, "workspace", that holds the modules'
 * composites one below the other.
 */
package ch.fst.hector.ui.workspace;

import ch.fst.hector.ui.window.WindowsManager;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class WorkSpace {

	private final Shell shell;

	public WorkSpace(Display display) {
		shell = new Shell(display);
		shell.setText("Hector");
		shell.setLayout(new GridLayout(1, false));
		shell.setSize(900, 520);
		WindowsManager.register("workspace", shell);
	}

	public Shell getShell() {
		return shell;
	}
}
