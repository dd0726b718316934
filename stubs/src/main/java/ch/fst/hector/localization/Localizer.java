/*
 * Stand-in for the host application's class: a module's strings for one language, read from the
 * default space file lang/<module>_<language>.xml.
 */
package ch.fst.hector.localization;

import ch.fst.hector.config.Config;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.UnknownNodeException;

public class Localizer extends Config {

	/** The host application's languages. */
	public static String[] languages = { "en", "fr" };

	private final String moduleName;
	private final String language;

	public Localizer(String moduleName, String language) {
		this.moduleName = moduleName;
		this.language = language;
		doInitialization();
		try {
			reload();
		} catch (ConfigLoadingException cle) {
			throw new IllegalStateException(cle);
		}
	}

	public String getLanguage() {
		return language;
	}

	public String getValue(String path) throws UnknownNodeException {
		return getValue(getRootNode(), path);
	}

	/** The string at the path, or the path's last part when there is none. */
	public String get(String path) {
		try {
			return getValue(path);
		} catch (UnknownNodeException une) {
			return path.substring(path.lastIndexOf('/') + 1);
		}
	}

	public String getRootItemName() {
		return "strings";
	}

	protected String getConfigPath() {
		return "lang/" + getConfigName() + "." + CONFIG_EXTENSION;
	}

	protected String getConfigName() {
		return moduleName + "_" + language;
	}

	protected int getConfigSpace() {
		return DEFAULT_SPACE;
	}
}
