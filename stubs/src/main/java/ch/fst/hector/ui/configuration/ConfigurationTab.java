/*
 * Stand-in for the host application's class: a tab of the configuration center, built by the
 * configured object and filled by its hooks.
 */
package ch.fst.hector.ui.configuration;

import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.localization.Localizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public abstract class ConfigurationTab {

	protected Composite tabComposite;

	private final Object configuredObject;
	private final ConfigurationCenter configurationCenter;
	private final Localizer localizer;
	private TabItem tabItem;

	public ConfigurationTab(Object configuredObject, ConfigurationCenter configurationCenter, Localizer localizer) {
		this.configuredObject = configuredObject;
		this.configurationCenter = configurationCenter;
		this.localizer = localizer;
	}

	protected abstract void constructModuleTab(Composite moduleConfigurationComposite);

	public abstract void loadModuleConfigInTab() throws ConfigLoadingException;

	public abstract void storeModuleConfigFromTab() throws ConfigStoringException;

	public abstract void resetTabUI();

	public abstract boolean isStored();

	/** Builds the tab, titled with the given name, in the configuration center's folder. */
	void buildTab(TabFolder tabFolder, String title) {
		tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(title);
		tabComposite = new Composite(tabFolder, SWT.NONE);
		tabItem.setControl(tabComposite);
		constructModuleTab(tabComposite);
	}

	public Object getConfiguredObject() {
		return configuredObject;
	}

	public Localizer getLocalizer() {
		return localizer;
	}

	/** Lays the window out again, for widgets of the tab that were shown, hidden or resized. */
	public void refreshTab() {
		tabComposite.getShell().pack();
	}

	/** Selects this tab and brings the configuration window to the front. */
	public void showTab() {
		tabItem.getParent().setSelection(tabItem);
		configurationCenter.getShell().forceActive();
	}
}
