/*
 * Base event for the custom components: a standard EventObject that also records the device on
 * which the event arose, so listeners can act on that device.
 */
package hr.taltalix.orderman.framework.gui.customcomponents;

import hr.taltalix.orderman.framework.OrdermanDevice;

import java.util.EventObject;

public class OmanEventObject extends EventObject {

    private final OrdermanDevice ordermanDevice;

    public OmanEventObject(Object source, OrdermanDevice orderman) {
        super(source);
        this.ordermanDevice = orderman;
    }

    public OrdermanDevice getOrderman() {
        return ordermanDevice;
    }

}
