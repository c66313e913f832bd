package hr.taltalix.pos.plugins.model;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Util class for initial iButton configuration.
 */
public class IButtonConfigurator {
    private static final Log LOGGER = LogFactory.getLog(IButtonConfigurator.class);

    /**
     * This is used when no port name is given, for example when main runs without arguments.
     */
    private String serialPort = "/dev/ttyUSB0";

    /**
     * Nop ctor.
     */
    public IButtonConfigurator() {
    }

    /**
     * @param serialPort the serial port to use when configuring iButton.
     */
    public IButtonConfigurator(String serialPort) {
        this.serialPort = serialPort;
    }

    /**
     * Sends the setup command sequence to the iButton reader.
     *
     * @throws IOException when cannot write data to/open serial port.
     */
    public void configure() throws IOException {
        try {
            CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(serialPort);
            // Rejecting non-serial ports here is what makes the cast to SerialPort below valid.
            if (portIdentifier.getPortType() != CommPortIdentifier.PORT_SERIAL) {
                throw new IllegalArgumentException("Non serial port selected.");
            }

            // Open the port and timeout after 5s.
            SerialPort port = (SerialPort) portIdentifier.open("IButtonConfigurator", 5000);
            try {
            // The reader is driven at 9600 baud, 8 data bits, 1 stop bit, no parity, with RTS/CTS
            // flow control in both directions.
            port.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            port.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT);
            port.setDTR(false);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Baud rate: " + port.getBaudRate());
                LOGGER.debug("Data bits: " + port.getDataBits());
                LOGGER.debug("Parity: " + port.getParity());
                LOGGER.debug("Stop bits: " + port.getStopBits());
                LOGGER.debug("Flow control mode: " + port.getFlowControlMode());
                LOGGER.debug("DSR: " + port.isDSR());
                LOGGER.debug("DTR: " + port.isDTR());
            }

            // Enter setup mode; send again if the first one left it.
            if (write(port, "SETUP").contains("exited")) {
                write(port, "SETUP");
            }

            // The menu keystrokes below must go out in this order, one per write. Replies are
            // logged but not checked. With a one-second wait per write, the whole sequence takes
            // about 11–12 s.
            write(port, "3");
            write(port, "3");

            write(port, "5");
            write(port, "2");
            write(port, "4");
            write(port, "/F/LO\n");

            write(port, "8");
            write(port, "1");

            write(port, "P");
            write(port, "E");

            } finally {
                port.close();
            }
        } catch (NoSuchPortException e) {
            // Port, setup and interruption failures are all wrapped, so IOException is the only
            // checked type callers see.
            throw new IOException(e);
        } catch (PortInUseException e) {
            throw new IOException(e);
        } catch (UnsupportedCommOperationException e) {
            throw new IOException(e);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /**
     * Read all bytes currently available from the port.
     *
     * @param port the port.
     * @return String content of response read.
     * @throws IOException when error occurs reading data.
     */
    private static String read(SerialPort port) throws IOException {
        // This drains only bytes already available. A reply that arrives after the wait is picked
        // up by the next read instead.
        InputStream in = new BufferedInputStream(port.getInputStream());
        StringBuilder response = new StringBuilder();
        while (in.available() > 0) {
            // Each byte becomes one char, so only single-byte text is read correctly.
            response.append((char) in.read());
        }
        return response.toString();
    }

    /**
     * @param port the port.
     * @param data the data to write.
     * @return the response.
     * @throws IOException when write or read error occurs.
     */
    private static String write(SerialPort port, String data) throws IOException, InterruptedException {
        OutputStream out = port.getOutputStream();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Sending: " + data);
        }

        // getBytes uses the platform charset. That is enough for the ASCII commands sent here.
        out.write(data.getBytes());

        // Wait a second for the response
        Thread.sleep(1000);
        // The fixed one-second sleep is the only pacing between a command and reading its reply.
        String response = read(port);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Response: " + response);
        }

        return response;
    }

    /**
     * This loads log4j.xml from the working directory when present. An optional first argument
     * names the port.
     */
    public static void main(String[] args) throws IOException {
        // init log4j
        if (new File("log4j.xml").exists()) {
            DOMConfigurator.configure("log4j.xml");
        }

        // Use port from 1st command line argument or /dev/ttyUSB0 if not passed in
        IButtonConfigurator ibc;
        if (args.length > 0) {
            ibc = new IButtonConfigurator(args[0]);
        } else {
            ibc = new IButtonConfigurator();
        }

        ibc.configure();
    }
}
