/*
 * Keeps the serial port and on/off choices for two card devices, an MSR reader and an ordercard
 * reader, for one Kasa, and stores them in Java Preferences. The constructor loads the saved
 * values and takes a one-time list of the system's comm port names. Setters change the fields only
 * after checkProcessorState passes, which needs a Kasa. doProcessorStuff writes the fields to
 * preferences and reads them back. Port values are read and written only when os.name contains
 * "windows"; on other systems defaultPort leaves them unset and saving returns at once.
 */
package hr.taltalix.pos.plugins.model.impl;

import gnu.io.CommPortIdentifier;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.processor.ProcessorState;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.plugins.model.OrdermanColumbusConfigurationProcessor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.prefs.Preferences;

public class OrdermanColumbusConfigurationProcessorImpl extends AbstractProcessor implements OrdermanColumbusConfigurationProcessor {

    /**
     * One Preferences node for this class, shared by every instance; all four keys used below live
     * in it.
     */
    public static final Preferences PREFERENCES = UtilitiesConfiguration.getClassPreferences(OrdermanColumbusConfigurationProcessorImpl.class);

    private Kasa kasa;
    private String[] availablePorts;
    private String MSRComPort;
    private boolean MSREnabled;

    private String ordercardComPort;
    private boolean ordercardEnabled;

    public OrdermanColumbusConfigurationProcessorImpl() {
        MSREnabled = false;
        ordercardEnabled = false;
        // Saved values load before the port list is built, and both run here, so getAvailablePorts
        // is never null after construction. The list is a snapshot: ports that appear later are
        // not seen.
        initToSavedValues();
        enumerateUnderlyingMSRSystemPorts();
    }

    private void initToSavedValues() {
        defaultPort();
        MSREnabled = PREFERENCES.getBoolean("OrdermanMSREnabled", false);
        ordercardEnabled = PREFERENCES.getBoolean("OrdermanOrdercardEnabled", false);
    }

    private void enumerateUnderlyingMSRSystemPorts() {
        // getPortIdentifiers returns an untyped Enumeration, so the list is raw and each element
        // is cast.
        ArrayList portList = Collections.list(CommPortIdentifier.getPortIdentifiers());
        final LinkedList<String> portNameList = new LinkedList<String>();
        for (Object openPort : portList) {
            final CommPortIdentifier commPortIdentifier = (CommPortIdentifier) openPort;
            final String portName = commPortIdentifier.getName();
            portNameList.add(portName);
        }
        availablePorts = portNameList.toArray(new String[portNameList.size()]);
    }


    public void setKasa(Kasa kasa) throws ProcessorException {
        this.kasa = kasa;
    }

    private void defaultPort() {
        if (System.getProperty("os.name").matches("(?i).*windows.*")) {
            // A missing key gives "-No MSR-", the same text as the panel's NO_MSR, so the panel
            // selects its no-device radio.
            MSRComPort = findDefinedMSRPort() == null ? "-No MSR-" : findDefinedMSRPort();
        }
        if (System.getProperty("os.name").matches("(?i).*windows.*")) {
            ordercardComPort = findDefinedOrdercardPort() == null ? "-No Ordercard-" : findDefinedOrdercardPort();
        }
    }

    private String findDefinedMSRPort() {
        return PREFERENCES.get("OrdermanMSRcomPort", null);
    }

    private String findDefinedOrdercardPort() {
        return PREFERENCES.get("OrdermanOrdercardcomPort", null);
    }

    protected void doProcessorStuff() throws ProcessorException {
        if (!System.getProperty("os.name").matches("(?i).*windows.*")) {
            return;
        }

        PREFERENCES.putBoolean("OrdermanMSREnabled", MSREnabled);
        PREFERENCES.put("OrdermanMSRcomPort", MSRComPort);

        PREFERENCES.putBoolean("OrdermanOrdercardEnabled", ordercardEnabled);
        PREFERENCES.put("OrdermanOrdercardcomPort", ordercardComPort);

        // Reloading from preferences leaves the fields equal to what was just stored.
        initToSavedValues();
    }

    /**
     * Uses the base check directly, so cancel works even while no Kasa is set.
     */
    public void cancel() throws ProcessorException {
        super.checkProcessorState();
        state = ProcessorState.CANCELLED;
    }

    /**
     * Every setter runs this first. A null kasa throws before the base state check is reached.
     */
    protected void checkProcessorState() throws ProcessorException {
        if (null == kasa) {
            throw new ProcessorException("Kasa == null");
        }
        super.checkProcessorState();
    }

    /**
     * Checks only the MSR port, by exact string match against the enumerated names. With ports
     * ["COM1","COM3"], "COM3" returns. "-No MSR-", null, or an empty port list throws "Port
     * invalid: ...".
     */
    public void checkState() {
        for (String port : availablePorts) {
            if (port.equals(MSRComPort)) {
                return;
            }
        }
        throw new ProcessorException(MessageFormat.format("Port invalid: {0}", MSRComPort));

    }

    public Kasa getKasa() throws ProcessorException {
        return kasa;
    }

    /**
     * Returns the field array itself, so changes made by a caller show up here.
     */
    public String[] getAvailablePorts() {
        return availablePorts;
    }

    public boolean isMSREnabled() {
        return MSREnabled;
    }

    public void setMSREnabled(boolean enabled) {
        checkProcessorState();
        MSREnabled = enabled;
    }

    public String getMSRComPort() {
        return MSRComPort;
    }

    public void setMSRComPort(String comPort) {
        checkProcessorState();
        this.MSRComPort = comPort;
    }

    public String getOrdercardComPort() {
        return ordercardComPort;
    }

    public void setOrdercardEnabled(boolean ordercardEnabled) {
        checkProcessorState();
        this.ordercardEnabled = ordercardEnabled;
    }

    public void setOrdercardComPort(String ordercardComPort) {
        checkProcessorState();
        this.ordercardComPort = ordercardComPort;
    }

    public boolean isOrdercardEnabled() {
        return ordercardEnabled;
    }
}
