/*
 * STAND-IN for the maker's small networking library (hr.taltalix.littleserver), which is not part
 * of this project and no registry serves. It does the real work its callers need: a TCP client
 * that sends one XML message (UTF-8) and reads the reply up to the closing tag of the given
 * response element (e.g. </gatwriter>), keeping the socket open for the next message. A socket
 * that the peer has closed in the meantime is opened anew once and the message is sent again.
 */
package hr.taltalix.littleserver.net;

import hr.taltalix.pos.communication.CommunicationException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

public class XmlCommunicationClient {

	private static final Charset CHARSET = Charset.forName("UTF-8");

	private static final int CONNECT_TIMEOUT_MILLIS = 10000;

	private static final int READ_TIMEOUT_MILLIS = 30000;

	private final String host;
	private final int port;
	private final String endTag;

	private Socket socket;
	private Reader reader;
	private OutputStream output;

	public XmlCommunicationClient(String host, int port, String responseTag) {
		this.host = host;
		this.port = port;
		this.endTag = "</" + responseTag + ">";
	}

	/**
	 * Opens a connection, sends the data, reads one reply and closes the connection.
	 */
	public static String sendData(String host, int port, String data, String responseTag) throws CommunicationException {
		XmlCommunicationClient client = new XmlCommunicationClient(host, port, responseTag);
		try {
			return client.sendAndRetreive(data);
		} finally {
			client.close();
		}
	}

	public synchronized boolean isConnected() {
		return null != socket && socket.isConnected() && !socket.isClosed() && !socket.isInputShutdown();
	}

	/**
	 * Sends the data and returns the reply, from its first character up to and including the
	 * closing response tag.
	 */
	public synchronized String sendAndRetreive(String data) throws CommunicationException {
		boolean reused = isConnected();
		try {
			return exchange(data);
		} catch (IOException e) {
			close();
			if (!reused) {
				throw new CommunicationException("Greška u komunikaciji s " + host + ":" + port + "! " + e.getMessage(), e);
			}
		}
		// the open socket had been dropped by the peer: one more try on a new one
		try {
			return exchange(data);
		} catch (IOException e) {
			close();
			throw new CommunicationException("Greška u komunikaciji s " + host + ":" + port + "! " + e.getMessage(), e);
		}
	}

	private String exchange(String data) throws IOException {
		if (!isConnected()) {
			open();
		}
		output.write(data.getBytes(CHARSET));
		output.flush();

		StringBuilder response = new StringBuilder();
		int c;
		while ((c = reader.read()) > -1) {
			response.append((char) c);
			if (response.length() >= endTag.length()
					&& response.substring(response.length() - endTag.length()).equalsIgnoreCase(endTag)) {
				return response.toString();
			}
		}
		// the peer closed the connection before the reply was complete
		close();
		throw new IOException(response.length() == 0 ? "Nema odgovora!" : "Nepotpun odgovor: " + response);
	}

	private void open() throws IOException {
		Socket s = new Socket();
		s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS);
		s.setSoTimeout(READ_TIMEOUT_MILLIS);
		socket = s;
		reader = new InputStreamReader(s.getInputStream(), CHARSET);
		output = s.getOutputStream();
	}

	private synchronized void close() {
		if (null != socket) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
		socket = null;
		reader = null;
		output = null;
	}
}
