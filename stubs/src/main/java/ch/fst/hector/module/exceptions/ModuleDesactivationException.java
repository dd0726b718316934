/*
 * Stand-in for the host application's class: a module could not be deactivated.
 */
package ch.fst.hector.module.exceptions;

public class ModuleDesactivationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ModuleDesactivationException(String message, Throwable cause) {
		super(message, cause);
	}
}
