package hr.taltalix.orderman.framework;

import java.util.EventObject;

/**
 * Transmitts power state information about an OrderMan device object for the
 * OrdermanStateListener class and it's implementors.
 *
 */
public class OrdermanPowerStateEvent extends EventObject {
    /**
     * Initializes the event with Orderman device object given as event source.
     *
     * @param source the orderman device object
     */
    public OrdermanPowerStateEvent(OrdermanDevice source) {
        // A null source makes EventObject throw IllegalArgumentException.
        super(source);
    }

    /**
     * @see EventObject#getSource()
     */
    public OrdermanDevice getSource() {
        // The cast cannot fail, because the constructor accepts only an OrdermanDevice.
        return (OrdermanDevice)super.getSource();
    }
}
