/*
 * Stand-in for the host application's class: the configuration window, one tab per module. While
 * it is open the modules are in dynamic positioning and their items are hidden; OK stores each
 * module's configuration, Cancel (or closing the window) reloads it. The window is built once and
 * hidden when it closes.
 */
package ch.fst.hector.ui.configuration;

import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.event.data.SynchronisationData;
import ch.fst.hector.module.GraphicalModule;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.workspace.WorkSpace;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

public class ConfigurationCenter {

	private final WorkSpace workSpace;
	private final GraphicalModule[] modules;
	private Shell shell;

	public ConfigurationCenter(WorkSpace workSpace, GraphicalModule... modules) {
		this.workSpace = workSpace;
		this.modules = modules;
	}

	public Shell getShell() {
		return shell;
	}

	/** Builds the window and the modules' tabs the first time, then shows it. */
	public void open() {
		if (shell == null) {
			shell = new Shell(workSpace.getShell().getDisplay());
			shell.setText("Configuration");
			shell.setLayout(new GridLayout(2, true));
			TabFolder tabFolder = new TabFolder(shell, SWT.NONE);
			tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			for (GraphicalModule module : modules) {
				module.setConfigurationTab(module.newModuleConfigurationTab(this, workSpace));
				module.getConfigurationTab().buildTab(tabFolder, module.getLocalizedName());
			}
			newButton("OK").addListener(SWT.Selection, event -> close(true));
			newButton("Cancel").addListener(SWT.Selection, event -> close(false));
			shell.addListener(SWT.Close, event -> {
				event.doit = false;
				close(false);
			});
		}
		for (GraphicalModule module : modules) {
			try {
				module.getConfigurationTab().loadModuleConfigInTab();
			} catch (ConfigLoadingException cle) {
				WindowsManager.displayErrorBox(module.getLocalizer(), cle);
			}
			module.enableDynamicPositioning();
			module.receive("configurationCenter", new SynchronisationData(false));
		}
		shell.pack();
		shell.open();
	}

	private Button newButton(String text) {
		Button button = new Button(shell, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return button;
	}

	/** Ends each tab's editing, then stores (OK) or reloads (Cancel) the module's configuration. */
	private void close(boolean store) {
		for (GraphicalModule module : modules) {
			ConfigurationTab tab = module.getConfigurationTab();
			tab.resetTabUI();
			try {
				if (store) {
					tab.storeModuleConfigFromTab();
					module.storeGraphicalModuleConfiguration();
					module.getConfiguration().store();
				} else {
					module.getConfiguration().reload();
					module.loadGraphicalModuleConfiguration();
				}
			} catch (ConfigStoringException | ConfigLoadingException ce) {
				WindowsManager.displayErrorBox(module.getLocalizer(), ce);
			}
			module.disableDynamicPositioning();
			module.receive("configurationCenter", new SynchronisationData(true));
		}
		shell.setVisible(false);
	}
}
