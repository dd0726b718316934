/*
 * Stand-in for the host application's class: knows the application's windows by name, brings one
 * to the front, and shows error boxes.
 */
package ch.fst.hector.ui.window;

import ch.fst.hector.Hector;
import ch.fst.hector.localization.Localizer;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class WindowsManager {
	static Logger logger = Logger.getLogger(WindowsManager.class);

	private static final Map<String, Shell> windows = new HashMap<String, Shell>();

	public static void register(String name, Shell window) {
		windows.put(name, window);
	}

	public static void setFrontMost(String name) {
		Shell window = windows.get(name);
		if (window != null && !window.isDisposed())
			window.forceActive();
	}

	public static void displayErrorBox(Localizer localizer, Exception exception) {
		logger.error(exception.getMessage(), exception);
		MessageBox messageBox = new MessageBox(Hector.hectorDisplay.getActiveShell() != null
				? Hector.hectorDisplay.getActiveShell() : new Shell(Hector.hectorDisplay), SWT.ICON_ERROR | SWT.OK);
		messageBox.setText(localizer.get("ui/status/error"));
		messageBox.setMessage(String.valueOf(exception.getMessage()));
		messageBox.open();
	}
}
