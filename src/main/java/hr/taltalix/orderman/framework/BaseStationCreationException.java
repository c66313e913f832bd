/*
 * Checked exception for failures while building a base station. Each constructor hands its message
 * and cause straight to Exception.
 */
package hr.taltalix.orderman.framework;

public class BaseStationCreationException extends Exception {

    public BaseStationCreationException() {
    }

    public BaseStationCreationException(String message) {
        super(message);
    }

    public BaseStationCreationException(String message, Throwable cause) {
        super(message, cause);
    }

    public BaseStationCreationException(Throwable cause) {
        super(cause);
    }

}
