/*
 * Stand-in for the host application's class: a module's own settings file
 * (modules/<name>.xml) in the user space, read from the default space's copy until first stored.
 */
package ch.fst.hector.config;

import ch.fst.hector.config.exceptions.ConfigLoadingException;

public class GraphicalModuleConfig extends Config {

	private final String configName;

	public GraphicalModuleConfig(String configName) throws ConfigLoadingException {
		this.configName = configName;
		doInitialization();
		reload();
	}

	/** Height of the items' font, as a fraction of the module's height. */
	public float getDefaultRelFontSize() {
		return 0.1f;
	}

	public String getRootItemName() {
		return "module";
	}

	protected String getConfigPath() {
		return "modules/" + getConfigName() + "." + CONFIG_EXTENSION;
	}

	protected String getConfigName() {
		return configName;
	}

	protected int getConfigSpace() {
		return USER_SPACE;
	}
}
