/*
 * Stand-in for the host application's class: no node matches a configuration path.
 */
package ch.fst.hector.config.exceptions;

public class UnknownNodeException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownNodeException(String path) {
		super(path);
	}
}
