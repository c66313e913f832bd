/*
 * Orderman exception tied to a waiter: each constructor takes the device from the given
 * OrdermanKonobar, which therefore must be non-null, and also keeps a key string.
 */
package hr.taltalix.pos.orderman.errors;

import hr.taltalix.pos.orderman.OrdermanKonobar;

public class OrdermanUserException extends OrdermanAwareException {
    private String key = null;

    public OrdermanUserException(OrdermanKonobar ordermanKonobar, String key) {
        super(ordermanKonobar.getOrdermanDevice());
        this.key = key;
    }

    public OrdermanUserException(OrdermanKonobar ordermanKonobar, String message, String key) {
        super(ordermanKonobar.getOrdermanDevice(), message);
        this.key = key;
    }

    public OrdermanUserException(OrdermanKonobar ordermanKonobar, String message, Throwable cause, String key) {
        super(ordermanKonobar.getOrdermanDevice(), message, cause);
        this.key = key;
    }

    public OrdermanUserException(OrdermanKonobar ordermanKonobar, Throwable cause, String key) {
        super(ordermanKonobar.getOrdermanDevice(), cause);
        this.key = key;
    }

    /**
     * Returns the key exactly as passed to the constructor; it is not checked and may be null.
     */
    public String getKey() {
        return key;
    }
}
