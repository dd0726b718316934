/*
 * Checked exception adding no fields or behavior, so callers must catch or declare it.
 */
package ch.fst.keyboard.exceptions;

public class EmptyKeyNameException extends Exception {

    private static final long serialVersionUID = 1L;

    public EmptyKeyNameException() {
        super();
    }

    public EmptyKeyNameException(String message) {
        super(message);
    }

    public EmptyKeyNameException(Throwable exception) {
        super(exception);
    }

    /**
     * Keeps both the message and the underlying cause for the stack trace.
     */
    public EmptyKeyNameException(String message, Throwable exception) {
        super(message, exception);
    }

}
