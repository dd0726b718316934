/*
 * Checked exception with no state of its own; each constructor passes its arguments straight to
 * Exception.
 */
package ch.fst.keyboard.exceptions;

public class DuplicateKeyNameException extends Exception {

    /**
     * A fixed serial version keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = 1L;

    public DuplicateKeyNameException() {
        super();
    }

    public DuplicateKeyNameException(String message) {
        super(message);
    }

    public DuplicateKeyNameException(Throwable exception) {
        super(exception);
    }

    public DuplicateKeyNameException(String message, Throwable exception) {
        super(message, exception);
    }

}
