/*
 * Drives a serial customer display through a lazily created singleton. Every text goes through
 * write, which cancels any pending idle task, opens the port if it is closed, and sends clear,
 * line one, a line break and line two. Port, baud rate, line length and message texts are read
 * from the configuration Preferences on each call. A new line length therefore applies at once,
 * while a new port or baud rate applies only after the port is reopened. An I/O failure closes the
 * port, so the next write reopens it.
 */
package hr.taltalix.pos.data.persistence;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.pos.data.CustomerDisplayService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.plugins.model.impl.CustomerDisplayConfigurationProcessorImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;
import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Customer display on a serial port (a two-line character display, 20 characters a line, ESC/POS
 * display commands), set up in CustomerDisplayConfigurationProcessorImpl. One instance drives the
 * display; the port is opened on first use. A display that cannot be opened or written to raises a
 * UserException.
 */
public final class CustomerDisplayServiceImpl implements CustomerDisplayService {

	private static final Log LOG = LogFactory.getLog(CustomerDisplayServiceImpl.class);

	private static final String APP_NAME = "CustomerDisplay";
	/**
	 * How long the port open waits, in milliseconds, for the port to become free before failing.
	 */
	private static final int OPEN_TIMEOUT_MS = 2000;
	/** ESC @ : initialise the display */
	private static final byte[] INIT = {0x1B, 0x40};
	/** FF : clear the display, cursor home */
	private static final byte[] CLEAR = {0x0C};
	/** CR LF : second line */
	private static final byte[] NEXT_LINE = {0x0D, 0x0A};
	/**
	 * Texts are encoded as ISO-8859-2, which covers the Croatian letters. getBytes replaces any
	 * character the charset lacks with its replacement byte.
	 */
	private static final Charset CHARSET = Charset.forName("ISO-8859-2");

	/**
	 * The instance is created lazily and guarded by the synchronized getInstance.
	 */
	private static CustomerDisplayServiceImpl instance;

	private SerialPort serialPort;
	private OutputStream out;
	/**
	 * The timer uses a daemon thread, so a scheduled idle message does not keep the JVM running.
	 */
	private final Timer timer = new Timer("CustomerDisplay", true);
	/**
	 * The scheduled return to the idle text. It is read and replaced only under this object's
	 * lock, in write and writeGoodbyeMessage.
	 */
	private TimerTask pendingIdle;

	private CustomerDisplayServiceImpl() {
	}

	public static synchronized CustomerDisplayServiceImpl getInstance() {
		if (null == instance) {
			instance = new CustomerDisplayServiceImpl();
		}
		return instance;
	}

	private static Preferences prefs() {
		return CustomerDisplayConfigurationProcessorImpl.PREFERENCES;
	}

	private int getLineLength() {
		// The default line length is 20 when no value is stored; fit and alignRight both use this
		// length.
		return prefs().getInt(CustomerDisplayConfigurationProcessorImpl.LINE_LENGTH_KEY, 20);
	}

	@Override
	public boolean isDisplayAddStavka() {
		return prefs().getBoolean(CustomerDisplayConfigurationProcessorImpl.DISPLAY_ADD_STAVKA_KEY, true);
	}

	@Override
	public boolean isKraciNazivArtikla() {
		return prefs().getBoolean(CustomerDisplayConfigurationProcessorImpl.KRACI_NAZIV_KEY, false);
	}

	@Override
	public void writeIdleMessage() {
		// With no idle message configured, both lines are written empty, which leaves the display
		// cleared.
		write(prefs().get(CustomerDisplayConfigurationProcessorImpl.IDLE_MESSAGE_KEY, ""), "");
	}

	@Override
	public synchronized void writeGoodbyeMessage(long delayMillis) {
		// write runs first because it cancels any pending task. Scheduling before the write would
		// cancel the task just created.
		write(prefs().get(CustomerDisplayConfigurationProcessorImpl.GOODBYE_MESSAGE_KEY, ""), "");
		pendingIdle = new TimerTask() {
			@Override
			public void run() {
				try {
					// This runs on the timer thread with no caller to receive an error, so a
					// UserException is only logged.
					writeIdleMessage();
				} catch (UserException e) {
					LOG.warn(e.getMessage(), e);
				}
			}
		};
		timer.schedule(pendingIdle, delayMillis);
	}

	@Override
	public void writeIznos(BigDecimal iznos) {
		// The label goes on line one and the formatted total on line two, right-aligned to the
		// line length.
		write("UKUPNO", alignRight(TextFormatter.getCurrency(iznos, 2)));
	}

	@Override
	public void writeStavka(String naziv, BigDecimal cijena, String kolicina) {
		// A null name becomes an empty first line. Line two joins the quantity and the formatted
		// price with " x " and is right-aligned.
		write(null == naziv ? "" : naziv, alignRight(kolicina + " x " + TextFormatter.getCurrency(cijena, 2)));
	}

	private String alignRight(String text) {
		int length = getLineLength();
		// Longer texts keep their last characters so the amount's end stays visible. With length
		// 20, a 25-character text loses its first 5 characters.
		if (text.length() >= length) {
			return text.substring(text.length() - length);
		}
		StringBuilder sb = new StringBuilder();
		// Shorter texts are padded on the left. With length 20, an 8-character text gets 12
		// leading spaces.
		for (int i = text.length(); i < length; i++) {
			sb.append(' ');
		}
		return sb.append(text).toString();
	}

	private String fit(String text) {
		int length = getLineLength();
		// Unlike alignRight, fit cuts from the right and keeps the first length characters.
		return text.length() > length ? text.substring(0, length) : text;
	}

	/**
	 * Clears the display and writes the two lines; a text written later replaces a pending return
	 * to the idle text.
	 */
	private synchronized void write(String line1, String line2) {
		// Any text written now replaces the goodbye message, so its scheduled switch to idle is
		// dropped.
		if (null != pendingIdle) {
			pendingIdle.cancel();
			pendingIdle = null;
		}
		try {
			// If open fails it throws a UserException, which this catch does not handle and which
			// reaches the caller directly.
			OutputStream stream = open();
			stream.write(CLEAR);
			stream.write(fit(line1).getBytes(CHARSET));
			stream.write(NEXT_LINE);
			stream.write(fit(line2).getBytes(CHARSET));
			stream.flush();
		} catch (IOException e) {
			// The stream is discarded so that the next write opens the port afresh instead of
			// reusing a broken stream.
			close();
			throw new UserException("Zaslon za kupca: " + e.getMessage(), e);
		}
	}

	private OutputStream open() throws IOException {
		// An open stream is reused, so port and baud settings changed since it was opened are not
		// applied.
		if (null != out) {
			return out;
		}
		String port = prefs().get(CustomerDisplayConfigurationProcessorImpl.PORT_KEY, "");
		int baudRate = prefs().getInt(CustomerDisplayConfigurationProcessorImpl.BAUD_RATE_KEY, 9600);
		try {
			CommPortIdentifier identifier = CommPortIdentifier.getPortIdentifier(port);
			// The cast fails with ClassCastException for a port that is not serial. The catch
			// below handles it like any other open error.
			serialPort = (SerialPort) identifier.open(APP_NAME, OPEN_TIMEOUT_MS);
			// The port is set to 8 data bits, 1 stop bit and no parity at the configured baud
			// rate, with a default of 9600.
			serialPort.setSerialPortParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			out = serialPort.getOutputStream();
			// INIT is sent once for each open, before any text is written.
			out.write(INIT);
			return out;
		} catch (Exception e) {
			// This releases a port that was opened but could not be configured, so the port is not
			// left held.
			close();
			throw new UserException("Zaslon za kupca na portu '" + port + "' nije moguce otvoriti: " + e.getMessage(), e);
		}
	}

	private void close() {
		if (null != serialPort) {
			// Closing the SerialPort ends the stream as well. Both references are then cleared so
			// that open starts over.
			serialPort.close();
		}
		serialPort = null;
		out = null;
	}
}
