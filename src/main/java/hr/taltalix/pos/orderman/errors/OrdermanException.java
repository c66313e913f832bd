/*
 * Root unchecked exception for Orderman failures; OrdermanExceptionHandler looks for it anywhere
 * in a cause chain.
 */
package hr.taltalix.pos.orderman.errors;

public class OrdermanException extends RuntimeException {
    public OrdermanException() {
    }

    public OrdermanException(String message) {
        super(message);
    }

    public OrdermanException(String message, Throwable cause) {
        super(message, cause);
    }

    public OrdermanException(Throwable cause) {
        super(cause);
    }
}
