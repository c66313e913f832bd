package hr.taltalix.pos.pms.opera;

/**
 * The items of a bill could not be split into the PMS subtotals (missing group, unknown tax rate).
 */
public class SubtotalException extends RuntimeException {

    public SubtotalException(String message) {
        super(message);
    }

    public SubtotalException(String message, Throwable cause) {
        super(message, cause);
    }
}
