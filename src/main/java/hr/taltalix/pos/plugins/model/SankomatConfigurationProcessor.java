/*
 * Processor contract for the Sankomat device link. It binds a Kasa, offers the ports to choose
 * from, and holds the enabled flag, port and speed. It also validates the chosen port and lets a
 * port be tried with a given speed.
 */
package hr.taltalix.pos.plugins.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.serialPort.PortSpeed;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.UserException;

public interface SankomatConfigurationProcessor extends PluginConfigurationProcessor {
    void setKasa(Kasa kasa) throws ProcessorException;

    String[] getAvailablePorts();

    boolean isSankomatEnabled();

    void setSankomatEnabled(boolean sankomatEnabled);

    String getComPort();

    void setComPort(String comPort);

    PortSpeed getPortSpeed();

    void setPortSpeed(PortSpeed portSpeed);

    void checkState();

    void testComPort(String port, PortSpeed speed) throws UserException;
}
