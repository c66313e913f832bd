package hr.taltalix.pos.pms.opera;

import hr.taltalix.pos.pms.MessageException;

import java.net.ConnectException;

import org.apache.http.ConnectionClosedException;

/**
 * Connection to an external hotel system (Opera) over which XML messages are exchanged: each
 * message sent returns the system's answer.
 */
public interface VanjskiSustavClient {

	void connect() throws ConnectException;

	String sendMessage(String message) throws ConnectionClosedException, MessageException;

	boolean isConnected();

	void disconnect() throws ConnectException;
}
