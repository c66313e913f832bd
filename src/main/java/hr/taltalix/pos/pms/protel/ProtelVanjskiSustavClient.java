package hr.taltalix.pos.pms.protel;

import java.net.ConnectException;

import org.apache.http.ConnectionClosedException;

/**
 * Connection to the Protel PMS interface: sends one XML message for an outlet, transaction and
 * function and returns the answer text.
 */
public interface ProtelVanjskiSustavClient {

    void connect() throws ConnectException;

    String sendMessage(String message, String sifraKaseOutlet, String transaction, String function)
            throws ConnectionClosedException;

    boolean isConnected();

    void disconnect() throws ConnectException;
}
