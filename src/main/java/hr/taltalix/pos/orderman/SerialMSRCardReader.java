/*
 * Opens serial ports at 9600 baud, with 8 data bits, 1 stop bit and no parity, registers itself as
 * the event listener on each port, and collects their bytes into one shared buffer. The port list,
 * the buffer and the listener are guarded by this object's lock, but the listener itself is called
 * outside that lock.
 */
package hr.taltalix.pos.orderman;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import hr.taltalix.pos.data.UserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Citac magnetskih kartica (MSR) Orderman Columbus stanice na serijskim portovima. Svaki procitani
 * redak (do CR/LF) predaje se, na Swing dretvi, privremenom slusacu; bez slusaca se odbacuje.
 * clearAll zatvara sve portove i mice slusaca.
 */
public class SerialMSRCardReader implements SerialPortEventListener {

	private static final Log LOG = LogFactory.getLog(SerialMSRCardReader.class);

	private static final int OPEN_TIMEOUT_MS = 2000;
	private static final int BAUD_RATE = 9600;

	private final List<SerialPort> ports = new ArrayList<SerialPort>();
	private final StringBuilder buffer = new StringBuilder();
	private OrdermanCardLIstener temporaryListener;

	/**
	 * Otvara serijski port (npr. "COM3") i pocinje citati s njega.
	 */
	public synchronized void addPort(String portName) throws UserException {
		try {
			CommPortIdentifier identifier = CommPortIdentifier.getPortIdentifier(portName);
			// getAppName names the owner of the port, so subclasses open ports under their own
			// name; opening waits up to 2000 ms for a port held by another owner.
			SerialPort serialPort = (SerialPort) identifier.open(getAppName(), OPEN_TIMEOUT_MS);
			serialPort.setSerialPortParams(BAUD_RATE, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			serialPort.addEventListener(this);
			serialPort.notifyOnDataAvailable(true);
			ports.add(serialPort);
		} catch (Exception e) {
			LOG.error("Port " + portName + " nije moguce otvoriti", e);
			// Any failure, including an unknown port name, reaches the caller as a UserException
			// carrying the cause's message.
			throw new UserException("Port " + portName + " nije moguce otvoriti: " + e.getMessage(), e);
		}
	}

	public synchronized void setTemporaryListener(OrdermanCardLIstener listener) {
		this.temporaryListener = listener;
	}

	public synchronized void clearAll() {
		for (SerialPort serialPort : ports) {
			serialPort.removeEventListener();
			serialPort.close();
		}
		ports.clear();
		buffer.setLength(0);
		temporaryListener = null;
	}

	protected String getAppName() {
		return "SerialMSRCardReader";
	}

	@Override
	public void serialEvent(SerialPortEvent event) {
		if (event.getEventType() != SerialPortEvent.DATA_AVAILABLE) {
			return;
		}
		try {
			// The stream is taken from the event's source port, so each port is read from its own
			// stream.
			InputStream inputStream = ((SerialPort) event.getSource()).getInputStream();
			int b;
			while (inputStream.available() > 0 && (b = inputStream.read()) >= 0) {
				// CR and LF both end a line; for "1234\r\n" the CR dispatches "1234", and the LF
				// then finds the buffer empty and dispatches nothing.
				if (b == '\r' || b == '\n') {
					dispatchLine();
				} else {
					synchronized (this) {
						buffer.append((char) (b & 0xFF));
					}
				}
			}
		} catch (IOException e) {
			LOG.error("Greska pri citanju kartice", e);
		}
	}

	private void dispatchLine() {
		final String globalId;
		final OrdermanCardLIstener listener;
		synchronized (this) {
			if (buffer.length() == 0) {
				return;
			}
			// The listener is read in the same locked block that takes and clears the buffer, so a
			// line goes to the listener that is set at that moment.
			globalId = buffer.toString().trim();
			buffer.setLength(0);
			listener = temporaryListener;
		}
		if (null != listener) {
			SwingUtilities.invokeLater(() -> listener.cardRead(globalId));
		}
	}
}
