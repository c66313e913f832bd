package hr.taltalix.pos.orderman;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import hr.taltalix.pos.plugins.model.impl.OrdermanColumbusConfigurationProcessorImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Magnetic stripe reader of the Orderman Columbus station, on the serial port set in the Orderman
 * configuration (OrdermanMSREnabled, OrdermanMSRcomPort). Each swiped card's data (one line) goes,
 * on the event thread, to the listener that is active: the logon panel's, or a temporary one set
 * by a card-reading dialog until it is cleared.
 */
public class OrdermanCardReader implements SerialPortEventListener {

	private static final Log LOG = LogFactory.getLog(OrdermanCardReader.class);

	private static final String APP_NAME = "OrdermanCardReader";
	private static final int OPEN_TIMEOUT_MS = 2000;
	private static final int BAUD_RATE = 9600;

	/**
	 * Receives the data of a swiped card.
	 */
	public interface MsrListener {
		void cardRead(String msrData);
	}

	private MsrListener loginListener;
	private MsrListener activeListener;

	private SerialPort serialPort;
	private InputStream inputStream;
	private final StringBuilder buffer = new StringBuilder();

	private Preferences getPreferences() {
		return OrdermanColumbusConfigurationProcessorImpl.PREFERENCES;
	}

	/**
	 * The reader is switched on in the configuration and has a port.
	 */
	public boolean isEnabled() {
		return getPreferences().getBoolean("OrdermanMSREnabled", false) && null != getPort();
	}

	private String getPort() {
		String port = getPreferences().get("OrdermanMSRcomPort", null);
		return null == port || port.startsWith("-") ? null : port;
	}

	/**
	 * Sets the logon panel's listener, makes it the active one and starts reading.
	 */
	public synchronized void setLoginPanelListener(MsrListener listener) {
		this.loginListener = listener;
		this.activeListener = listener;
		open();
	}

	/**
	 * Makes the logon panel's listener the active one again.
	 */
	public synchronized void chooseLoginLisener() {
		this.activeListener = loginListener;
	}

	/**
	 * A card-reading dialog takes the swipes until clearLisener.
	 */
	public synchronized void setTempLisener(MsrListener listener) {
		this.activeListener = listener;
		open();
	}

	/**
	 * Drops the temporary listener; the logon panel's listener is active again.
	 */
	public synchronized void clearLisener() {
		this.activeListener = loginListener;
	}

	private void open() {
		if (null != serialPort || !isEnabled()) {
			return;
		}
		String port = getPort();
		try {
			CommPortIdentifier identifier = CommPortIdentifier.getPortIdentifier(port);
			serialPort = (SerialPort) identifier.open(APP_NAME, OPEN_TIMEOUT_MS);
			serialPort.setSerialPortParams(BAUD_RATE, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			inputStream = serialPort.getInputStream();
			serialPort.addEventListener(this);
			serialPort.notifyOnDataAvailable(true);
		} catch (Exception e) {
			LOG.error("Orderman MSR na portu " + port + " nije moguce otvoriti", e);
			close();
		}
	}

	public synchronized void close() {
		if (null != serialPort) {
			serialPort.removeEventListener();
			serialPort.close();
			serialPort = null;
			inputStream = null;
		}
	}

	@Override
	public void serialEvent(SerialPortEvent event) {
		if (event.getEventType() != SerialPortEvent.DATA_AVAILABLE) {
			return;
		}
		try {
			int b;
			while (null != inputStream && inputStream.available() > 0 && (b = inputStream.read()) >= 0) {
				if (b == '\r' || b == '\n') {
					dispatchLine();
				} else {
					buffer.append((char) (b & 0xFF));
				}
			}
		} catch (IOException e) {
			LOG.error("Greska pri citanju Orderman MSR-a", e);
		}
	}

	private void dispatchLine() {
		if (buffer.length() == 0) {
			return;
		}
		final String msrData = buffer.toString();
		buffer.setLength(0);
		final MsrListener listener;
		synchronized (this) {
			listener = activeListener;
		}
		if (null != listener) {
			SwingUtilities.invokeLater(() -> listener.cardRead(msrData));
		}
	}
}
