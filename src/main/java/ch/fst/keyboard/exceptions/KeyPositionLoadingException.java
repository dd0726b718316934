/*
 * Checked exception that carries only what Exception carries: an optional message and an optional
 * cause.
 */
package ch.fst.keyboard.exceptions;

public class KeyPositionLoadingException extends Exception {

    private static final long serialVersionUID = 1L;

    public KeyPositionLoadingException() {
        super();
    }

    public KeyPositionLoadingException(String message) {
        super(message);
    }

    /**
     * With only a cause given, the message is taken from the cause's toString.
     */
    public KeyPositionLoadingException(Throwable exception) {
        super(exception);
    }

    public KeyPositionLoadingException(String message, Throwable exception) {
        super(message, exception);
    }

}
