package hr.taltalix.orderman.framework;

import java.util.EventListener;

/**
 * Informs subscribers about changes in an Orderman device and it's state.
 *
 */
public interface OrdermanStateListener extends EventListener {
    /**
     * Called when an Orderman device has been turned on.
     *
     * @param powerStateEvent the event to be fired
     */
    public void powerOn(OrdermanPowerStateEvent powerStateEvent);

    /**
     * Called when an Orderman device has been turned off.
     *
     * @param powerStateEvent the event to be fired
     */
    public void powerOff(OrdermanPowerStateEvent powerStateEvent);
}
