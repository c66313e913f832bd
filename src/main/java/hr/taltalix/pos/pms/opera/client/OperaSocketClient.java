/*
 * Talks to the Opera property system over a plain TCP socket. connect opens the socket to the
 * configured server and port and wraps it in a MessageHandler with the timeout, and that handler
 * carries every message exchange. sendMessage refuses with a localized ConnectionClosedException
 * until connect has created the socket. disconnect closes that socket and reports a close failure
 * as ConnectException.
 */
package hr.taltalix.pos.pms.opera.client;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.pms.MessageException;
import hr.taltalix.pos.pms.opera.VanjskiSustavClient;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ResourceBundle;

import org.apache.http.ConnectionClosedException;

class OperaSocketClient implements VanjskiSustavClient {

	private final ResourceBundle BUNDLE = UtilitiesText
			.getResourceBundleForName("Processor"); // name of properties file
	private String server;
	private int port;
	private Socket serverSocket;
	private MessageHandler serverCommunication;
	private Integer timeout;

	public OperaSocketClient(String server, int port, Integer timeout) {
		this.server = server;
		this.port = port;
		this.timeout = timeout;
	}

	@Override
	public void connect() throws ConnectException {
		System.out.println("Connecting to: " + server + ":" + port);
		try {
			serverSocket = new Socket(server, port);
			serverCommunication = new MessageHandler(serverSocket, timeout);
		} catch (Exception e) {
			// Any failure, including an unknown host, is reduced to ConnectException carrying only
			// the message.
			throw new ConnectException(e.getMessage());
		}
	}

	@Override
	public String sendMessage(String message) throws ConnectionClosedException,
			MessageException {
		if (!isConnected()) {
			throw new ConnectionClosedException(
					BUNDLE.getString("error.spajanjeNaServis"));
		}
		return serverCommunication.sendMessage(message);
	}

	@Override
	public boolean isConnected() {
		if (null == serverSocket) {
			return false;
		}
		return serverSocket.isConnected();
	}

	@Override
	public void disconnect() throws ConnectException {
		try {
			serverSocket.close();
		} catch (IOException e) {
			throw new ConnectException(BUNDLE.getString("error.zatvaranjeSocketa")
					+ e.getMessage());
		}
	}

}
