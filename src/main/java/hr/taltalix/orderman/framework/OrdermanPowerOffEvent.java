package hr.taltalix.orderman.framework;

import java.util.EventObject;

/**
 * Notifies anyone that a specific Orderman device has been powered off.
 *
 */
public class OrdermanPowerOffEvent extends EventObject {
    private final OrdermanDevice device;

    /**
     * Instantiates an event for an Orderman power off.
     *
     * @param source the event source aka the base station
     * @param device the device which has been switched off
     */
    public OrdermanPowerOffEvent(BaseStation source, OrdermanDevice device) {
        // EventObject throws IllegalArgumentException for a null source. device is not checked.
        super(source);
        this.device = device;
    }

    /**
     * @see EventObject#getSource()
     */
    public BaseStation getSource() {
        // The cast cannot fail, because the constructor accepts only a BaseStation.
        return (BaseStation) super.getSource();
    }

    /**
     * Returns the device which has been switched off.
     */
    public OrdermanDevice getDevice() {
        return device;
    }
}
