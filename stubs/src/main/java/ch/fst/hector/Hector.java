/*
 * Stand-in for the host application's main class: the start. It opens the workspace window with a
 * text zone, loads and activates one module (the virtual keyboard by default), offers a button that
 * opens the configuration center, and deactivates the module when the window closes.
 */
package ch.fst.hector;

import ch.fst.hector.event.EventsManager;
import ch.fst.hector.event.data.CharData;
import ch.fst.hector.event.data.EditData;
import ch.fst.hector.event.data.SynchronisationData;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.module.GraphicalModule;
import ch.fst.hector.module.exceptions.ModuleDesactivationException;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.workspace.WorkSpace;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class Hector {
	static Logger logger = Logger.getLogger(Hector.class);

	/** The display every window of the application is built on. */
	public static Display hectorDisplay;

	/** Runs the given code later on the user interface thread. */
	public static void exec(Runnable runnable) {
		hectorDisplay.asyncExec(runnable);
	}

	/**
	 * Arguments, all optional: module class name, module file name, language.
	 */
	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);
		Shell shell = start(args).getComposite().getShell();
		while (!shell.isDisposed()) {
			if (!hectorDisplay.readAndDispatch())
				hectorDisplay.sleep();
		}
		hectorDisplay.dispose();
	}

	/**
	 * Opens the workspace window and activates the module in it; returns the module.
	 */
	public static GraphicalModule start(String[] args) throws Exception {
		String className = args.length > 0 ? args[0] : "ch.fst.keyboard.VirtualKeyBoard";
		String moduleFileName = args.length > 1 ? args[1] : "virtualKeyboard";
		String language = args.length > 2 ? args[2] : Localizer.languages[0];
		hectorDisplay = Display.getDefault();

		final WorkSpace workSpace = new WorkSpace(hectorDisplay);
		final Shell shell = workSpace.getShell();
		final TextZone textZone = new TextZone(shell);
		final GraphicalModule module = (GraphicalModule) Class.forName(className)
				.getConstructor(String.class, String.class).newInstance(moduleFileName, language);
		module.activate(workSpace);
		EventsManager.bindReceiver(module.getInternalName(), textZone, CharData.class);
		EventsManager.bindReceiver(module.getInternalName(), textZone, EditData.class);
		module.receive("hector", new SynchronisationData(true));

		Button configurationButton = new Button(shell, SWT.PUSH);
		configurationButton.setText("Configuration...");
		ConfigurationCenter configurationCenter = new ConfigurationCenter(workSpace, module);
		configurationButton.addListener(SWT.Selection, event -> configurationCenter.open());
		shell.addListener(SWT.Close, event -> {
			EventsManager.unbindReceiver(textZone);
			try {
				module.desactivate();
			} catch (ModuleDesactivationException mde) {
				Utils.logError(logger, mde);
			}
		});
		shell.layout();
		shell.open();
		return module;
	}
}
