package hr.taltalix.pos.wellness_protrade.communication;

import hr.taltalix.littleserver.net.XmlCommunicationClient;
import hr.taltalix.pos.model.event.naplata.WellnessStorageListener;

import java.text.MessageFormat;
import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GatWriterConnectionProvider {

    protected static final Log LOG = LogFactory.getLog(GatWriterConnectionProvider.class);

    /**
     * Shares its preference node with WellnessStorageListener, so both read and write the same
     * proxy settings.
     */
    private static final Preferences PREFS = WellnessStorageListener.PREFS;

    public static final String DEFAULT_HOST = "127.0.0.1";

    public static final int DEFAULT_PORT = 33061;

    /**
     * The root element of every writer message. It is passed to XmlCommunicationClient and used by
     * the tests to wrap responses.
     */
    public static final String RESPONSE_TAG = "gatwriter";

    /**
     * Created lazily by getInstance and never replaced, so host and port are fixed for the life of
     * the process.
     */
    private static GatWriterConnectionProvider connectionProvider;

    private String host;
    private int port;

    private XmlCommunicationClient communicationClient;

    private GatWriterConnectionProvider(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Synchronized so concurrent first calls cannot build two providers.
     */
    public static synchronized GatWriterConnectionProvider getInstance() {
        if (null != connectionProvider) {
            return connectionProvider;
        }

        // The preferences are read only on the first call. A later change to proxy.host or
        // proxy.port takes effect only after a restart.
        String host = PREFS.get("proxy.host", DEFAULT_HOST);
        int port = PREFS.getInt("proxy.port", DEFAULT_PORT);

        LOG.info("Creating connection provider.");

        connectionProvider = new GatWriterConnectionProvider(host, port);

        // The port is formatted with String.valueOf because MessageFormat would add grouping to a
        // number, showing 33061 as "33,061".
        LOG.info(MessageFormat.format("Connection provider created ({0}:{1}).", host, String.valueOf(port)));

        return connectionProvider;
    }

    /**
     * A client that exists but has dropped its connection counts as not connected, which triggers
     * a fresh client.
     */
    private boolean isConnected() {
        return (null != communicationClient && communicationClient.isConnected());
    }

    /**
     * Returns the cached client while it is connected. Otherwise it replaces the field with a new
     * client on the same host and port.
     */
    public XmlCommunicationClient getConnection() {
        if (isConnected()) {
            return communicationClient;
        }

        LOG.info("Creating new connection.");

        communicationClient = new XmlCommunicationClient(host, port, RESPONSE_TAG);

        LOG.info(MessageFormat.format("New connection created ({0}:{1}).", host, String.valueOf(port)));

        return communicationClient;
    }

}
