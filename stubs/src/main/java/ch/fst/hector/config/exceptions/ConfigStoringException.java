/*
 * Stand-in for the host application's class: a configuration could not be stored.
 */
package ch.fst.hector.config.exceptions;

public class ConfigStoringException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigStoringException(String message) {
		super(message);
	}

	public ConfigStoringException(String message, Throwable cause) {
		super(message, cause);
	}
}
