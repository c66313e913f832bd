/*
 * Unchecked Orderman error that also carries the OrdermanDevice it concerns. Each constructor
 * mirrors one of OrdermanException and stores the device as given, without a null check.
 */
package hr.taltalix.pos.orderman.errors;

import hr.taltalix.orderman.framework.OrdermanDevice;

public class OrdermanAwareException extends OrdermanException {
    private OrdermanDevice ordermanDevice;

    public OrdermanAwareException(OrdermanDevice ordermanDevice) {
        this.ordermanDevice = ordermanDevice;
    }

    public OrdermanAwareException(OrdermanDevice ordermanDevice, String message) {
        super(message);
        this.ordermanDevice = ordermanDevice;
    }

    public OrdermanAwareException(OrdermanDevice ordermanDevice, String message, Throwable cause) {
        super(message, cause);
        this.ordermanDevice = ordermanDevice;
    }

    public OrdermanAwareException(OrdermanDevice ordermanDevice, Throwable cause) {
        super(cause);
        this.ordermanDevice = ordermanDevice;
    }

    public OrdermanDevice getOrdermanDevice() {
        return ordermanDevice;
    }
}
