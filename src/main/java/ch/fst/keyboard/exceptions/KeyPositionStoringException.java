/*
 * Checked exception with no added state; its four constructors mirror those of Exception one for
 * one.
 */
package ch.fst.keyboard.exceptions;

public class KeyPositionStoringException extends Exception {

    private static final long serialVersionUID = 1L;

    public KeyPositionStoringException() {
        super();
    }

    public KeyPositionStoringException(String message) {
        super(message);
    }

    /**
     * A null cause leaves the message null as well.
     */
    public KeyPositionStoringException(Throwable exception) {
        super(exception);
    }

    public KeyPositionStoringException(String message, Throwable exception) {
        super(message, exception);
    }

}
