/*
 * Keeps one process-wide connection to the GAT service. getInstance lazily builds the single
 * provider from the proxy.host and proxy.port preferences. getConnection hands out the cached
 * XmlCommunicationClient and opens a new one when none exists or the old one reports itself
 * disconnected.
 */
package hr.taltalix.pos.wellness_protrade.communication;

import hr.taltalix.littleserver.net.XmlCommunicationClient;
import hr.taltalix.pos.model.event.naplata.WellnessStorageListener;

import java.text.MessageFormat;
import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Uspostavlja vezu sa poslužiteljem GAT čitača
 *
 */

public class GatWriterConnectionProvider {

	protected static final Log LOG = LogFactory.getLog(GatWriterConnectionProvider.class);
	/**
	 * Uses the preferences node defined by WellnessStorageListener, so both classes see the same
	 * proxy settings.
	 */
	private static final Preferences PREFS = WellnessStorageListener.PREFS;

	public static final String DEFAULT_HOST = "127.0.0.1";
	public static final int DEFAULT_PORT = 33061;

    public static final String RESPONSE_TAG = "gatwriter";

    private static GatWriterConnectionProvider connectionProvider;

    private String host;
    private int port;

    private XmlCommunicationClient communicationClient;

    private GatWriterConnectionProvider(String host, int port) {

        this.host = host;
        this.port = port;

    }

    /**
     * Host and port are read only when the first instance is built under the class lock; later
     * preference changes do not reach this instance.
     */
    public synchronized static GatWriterConnectionProvider getInstance() {

        if (null != connectionProvider) {

            return connectionProvider;
        }

		String currentHost = PREFS.get("proxy.host", DEFAULT_HOST);
		int currentPort = PREFS.getInt("proxy.port", DEFAULT_PORT);

        LOG.info("Creating connection provider.");

        connectionProvider = new GatWriterConnectionProvider(currentHost, currentPort);

        LOG.info(MessageFormat.format("Connection provider created ({0}:{1}).", currentHost, String.valueOf(currentPort)));

        return connectionProvider;
    }

    private boolean isConnected() {

        return null != communicationClient && communicationClient.isConnected();
    }

    public XmlCommunicationClient getConnection() {

        if (isConnected()) {

            return communicationClient;
        }

        LOG.info("Creating new connection.");

        // The replacement client reuses the stored host and port and is given gatwriter as its
        // response tag.
        communicationClient = new XmlCommunicationClient(host, port, RESPONSE_TAG);

        LOG.info(MessageFormat.format("New connection created ({0}:{1}).", host, String.valueOf(port)));

        return communicationClient;
    }



}
