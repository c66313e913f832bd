/*
 * Supplies the PortSpeed that callers use as the default setting.
 */
package hr.taltalix.orderman.framework;

public interface DefaultPortSpeedProvider {
    PortSpeed getDefaultPortSpeed();
}
