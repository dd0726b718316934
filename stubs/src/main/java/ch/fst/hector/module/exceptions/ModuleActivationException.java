/*
 * Stand-in for the host application's class: a module could not be activated.
 */
package ch.fst.hector.module.exceptions;

public class ModuleActivationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ModuleActivationException(String message, Throwable cause) {
		super(message, cause);
	}
}
