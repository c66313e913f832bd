/*
 * The constructor loads the saved enabled flag, port and speed, and lists the system's comm ports
 * plus the saved port. Setters require a Kasa, but getters and checkState do not. doProcessorStuff
 * saves the three values and reloads them, checkState requires the chosen port to be in the list,
 * and testComPort hands a port and speed to the injected SankomatService.
 */
package hr.taltalix.pos.plugins.model.impl;

import gnu.io.CommPortIdentifier;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.processor.ProcessorState;
import hr.taltalix.common.serialPort.PortSpeed;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.externalhw.sankomat.SankomatService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.plugins.model.SankomatConfigurationProcessor;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

public class SankomatConfigurationProcessorImpl extends AbstractProcessor
        implements SankomatConfigurationProcessor {
    /**
     * Public static node keyed by this class, shared by all instances.
     */
    public static final Preferences PREFERENCES =
            UtilitiesConfiguration.getClassPreferences(SankomatConfigurationProcessorImpl.class);

    private Kasa kasa;

    private boolean sankomatEnabled = false;
    private String[] availablePorts;
    private String comPort;
    private PortSpeed portSpeed;

    private SankomatService sankomatService;

    public SankomatConfigurationProcessorImpl() {
        initToSavedValues();
        enumerateUnderlyingSystemPorts();
    }

    private void initToSavedValues() {
        defaultPort();
        sankomatEnabled = PREFERENCES.getBoolean("sankomatEnabled", false);
        // The speed is stored as a string; the default "2400" is parsed to 2400 and passed to
        // PortSpeed.get. A stored non-numeric value throws NumberFormatException from
        // Integer.valueOf.
        portSpeed = PortSpeed.get(Integer.valueOf(PREFERENCES.get("portSpeed", "2400")));
    }

    private void enumerateUnderlyingSystemPorts() {
        // The list is taken once, at construction, so ports that appear later are not offered
        // until a new instance is built.
        List<CommPortIdentifier> identifiers = Collections.list(CommPortIdentifier.getPortIdentifiers());
        List<String> result = new LinkedList<String>();

        for (CommPortIdentifier port : identifiers) {
            result.add(port.getName());
        }

        String definedPort = findDefinedPort();
        // The saved port is added even if it was also enumerated, so it may appear twice, and
        // checkState accepts it even when the system does not report it.
        if (definedPort != null) {
            result.add(definedPort);
        }

        availablePorts = result.toArray(new String[result.size()]);
    }

    @Override
    public void setKasa(Kasa kasa) throws ProcessorException {
        this.kasa = kasa;
    }

    private void defaultPort() {
        // os.name is read without a default, and the regex matches "windows" in any case; a saved
        // port always wins over COM1 or /dev/ttyS0.
        if (System.getProperty("os.name").matches("(?i).*windows.*")) {
            comPort = (findDefinedPort() == null) ? "COM1" : findDefinedPort();
        } else {
            comPort = (findDefinedPort() == null) ? "/dev/ttyS0" : findDefinedPort();
        }
    }

    private String findDefinedPort() {
        return PREFERENCES.get("comPort", null);
    }

    @Override
    protected void doProcessorStuff() throws ProcessorException {
        PREFERENCES.putBoolean("sankomatEnabled", sankomatEnabled);
        // A null comPort makes put throw, and a null portSpeed makes getSpeed throw.
        PREFERENCES.put("comPort", comPort);
        PREFERENCES.put("portSpeed", String.valueOf(portSpeed.getSpeed()));
        // The fields are reloaded from what was just stored, but availablePorts is not rebuilt.
        initToSavedValues();
    }

    @Override
    public void cancel() throws ProcessorException {
        // Only the inherited check runs, so cancel does not need a kasa.
        super.checkProcessorState();
        state = ProcessorState.CANCELLED;
    }

    @Override
    protected void checkProcessorState() throws ProcessorException {
        if (null == kasa) {
            throw new ProcessorException("Kasa == null");
        }

        super.checkProcessorState();
    }

    @Override
    public void checkState() {
        // The comparison uses exact, case-sensitive equals; for example, comPort "COM3" against
        // {"COM1", "COM2"} throws "Port invalid: COM3".
        String[] ports = this.availablePorts;

        for (String portName : ports) {
            if (portName.equals(comPort)) return;
        }

        throw new ProcessorException(MessageFormat.format("Port invalid: {0}", comPort));
    }

    @Override
    public void testComPort(String port, PortSpeed portSpeed) throws UserException {
        try {
            // A null speed argument falls back to the current portSpeed field, and sankomatService
            // must have been injected through setSankomatService first.
            sankomatService.initComPort(port, (portSpeed != null ? portSpeed : this.portSpeed).getSpeed());
        } catch (UserException e) {
            // Only the message is carried over; the original exception is not attached as the
            // cause.
            throw new UserException(e.getMessage());
        }
    }

    @Override
    public Kasa getKasa() throws ProcessorException {
        return kasa;
    }

    public void setSankomatService(SankomatService sankomatService) {
        this.sankomatService = sankomatService;
    }

    @Override
    public String[] getAvailablePorts() {
        return availablePorts;
    }

    @Override
    public boolean isSankomatEnabled() {
        return sankomatEnabled;
    }

    @Override
    public void setSankomatEnabled(boolean sankomatEnabled) {
        // Each setter throws ProcessorException until a non-null kasa is set.
        checkProcessorState();
        this.sankomatEnabled = sankomatEnabled;
    }

    @Override
    public String getComPort() {
        return comPort;
    }

    @Override
    public void setComPort(String comPort) {
        checkProcessorState();
        this.comPort = comPort;
    }

    @Override
    public PortSpeed getPortSpeed() {
        return portSpeed;
    }

    @Override
    public void setPortSpeed(PortSpeed portSpeed) {
        checkProcessorState();
        this.portSpeed = portSpeed;
    }
}
