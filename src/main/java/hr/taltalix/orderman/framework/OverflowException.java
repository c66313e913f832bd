package hr.taltalix.orderman.framework;

/**
 * Thrown when a device resource runs out: the key pool of a device or the 200 bytes of a macro.
 */
public class OverflowException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public OverflowException(String message) {
        super(message);
    }
}
