package hr.taltalix.persistence;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Mjeri vrijeme uspostave TCP veze prema posluzitelju baze.
 */
public final class Ping {

	private static final Log LOG = LogFactory.getLog(Ping.class);
	private static final int TIMEOUT = 5000;

	private Ping() {
	}

	/**
	 * @return milisekunde do uspostave veze, -1 ako veza nije uspostavljena
	 */
	public static long ping(String server, int port) {
		long start = System.currentTimeMillis();
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(server, port), TIMEOUT);
			return System.currentTimeMillis() - start;
		} catch (IOException e) {
			LOG.debug("Ping " + server + ":" + port + " nije uspio: " + e.getMessage());
			return -1;
		}
	}
}
