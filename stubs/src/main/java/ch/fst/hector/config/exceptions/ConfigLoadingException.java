/*
 * Stand-in for the host application's class: a configuration could not be loaded.
 */
package ch.fst.hector.config.exceptions;

public class ConfigLoadingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigLoadingException(String message) {
		super(message);
	}

	public ConfigLoadingException(String message, Throwable cause) {
		super(message, cause);
	}
}
