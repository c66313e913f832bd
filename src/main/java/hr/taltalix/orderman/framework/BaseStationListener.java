/*
 * Receives base-station power events: devicePowerOn for device setups and reconnects,
 * devicePowerOff for known devices.
 */
package hr.taltalix.orderman.framework;

import java.util.EventListener;

/**
 * Listens to base station events.
 */
public interface BaseStationListener extends EventListener {

    void devicePowerOn(OrdermanPowerOnEvent event);

    void devicePowerOff(OrdermanPowerOffEvent event);

}
