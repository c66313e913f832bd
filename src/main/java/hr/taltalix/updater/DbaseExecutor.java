package hr.taltalix.updater;

import hr.taltalix.common.data.PosData;
import hr.taltalix.pos.messages.MessageReceiver;
import hr.taltalix.pos.messages.MessageReceiverAware;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Izvrsi update baze!
 * 
 */
public class DbaseExecutor implements UpdateExecutor, MessageReceiverAware {

    /** Logger. */
    private static final Log LOG = LogFactory.getLog(DbaseExecutor.class);
    /** Dbase or application version before update. */
    private int baseVersion;
    /** App version after upgrade. */
    private int appVersion;
    /** Dbase connection. */
    private Connection connection;
    /** Base url for scripts. */
    private final URL updateScriptsLocation;
    /** SQL update script executor. */
    private final SqlScriptExecutor sqlScriptExecutor = new SqlScriptExecutor();
    /** Updates message receiver. */
    private MessageReceiver messageReceiver;

    /**
     * Constructor.
     * 
     * @param updateScriptsLocation
     *            base url for scripts
     */
    public DbaseExecutor(URL updateScriptsLocation) {
        this.updateScriptsLocation = updateScriptsLocation;
    }

    /**
     * Returns base url for scripts.
     * 
     * @return base url for scripts
     */
    public URL getUpdateScriptsLocation() {
        return updateScriptsLocation;
    }

    /**
     * Sets the dbase connection.
     * 
     * @param connection
     *            dbase connection
     */
    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /** {@inheritDoc} */
    @Override
    public void setBaseVersion(int version) {
        this.baseVersion = version;
    }

    /** {@inheritDoc} */
    @Override
    public void setApplicationVersion(int applicationVersion) {
        this.appVersion = applicationVersion;
    }

    /** {@inheritDoc} */
    @Override
    public List<PosData> update() throws SQLException {
        // Keys run from baseVersion + 1 to appVersion. max is the highest script number, or 0 when
        // nothing is pending.
        Map<Integer, URL> toUpdate = findSkriptsToUpdate();
        List<PosData> posDataList = new LinkedList<PosData>();
        Integer max = toUpdate.keySet().stream().max(Integer::compareTo).orElse(0);

        // The receiver is handed over on every update, so one set after construction still takes
        // effect.
        sqlScriptExecutor.setMessageReceiver(messageReceiver);

        try {
            for (Integer version : toUpdate.keySet()) {
                posDataList.addAll(sqlScriptExecutor.executeUpdateScript(toUpdate.get(version), connection, baseVersion,
                        version.intValue(), max.intValue()));
            }
            // All scripts share one transaction with a single commit. Any SQLException rolls back
            // every script and is rethrown to the caller. An autocommit connection (the PostgreSQL
            // upgrade session) has committed each statement already and takes no commit.
            if (!connection.getAutoCommit()) {
                connection.commit();
            }
            LOG.info("Transaction commit.");
        } catch (SQLException e) {

            try {
                connection.rollback();
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
            throw e;
        }

        return posDataList;
    }

    /**
     * Nadji sve skripte koje je potrebno izvrsiti.
     * 
     * @return sve skripte koje je potrebno izvrsiti
     */
    private URL[] findNeededScripts() {
        Map<Integer, URL> lista = IntStream.rangeClosed(++baseVersion, appVersion).boxed()
                .collect(Collectors.toMap(Function.identity(), this::getUrl));
        URL[] urls = new URL[appVersion - baseVersion];

        for (int i = baseVersion + 1; i <= appVersion; i++) {
            urls[i - baseVersion - 1] = getUrl(i);
        }
        LOG.info("" + "Filtered urls: " + Arrays.toString(urls));
        return urls;
    }

    private Map<Integer, URL> findSkriptsToUpdate() {
        // The pre-increment changes the field. With baseVersion 3 and appVersion 5 the keys are 4
        // and 5, and baseVersion becomes 4. When baseVersion is not below appVersion the map is
        // empty.
        Map<Integer, URL> lista = IntStream.rangeClosed(++baseVersion, appVersion).boxed()
                .collect(Collectors.toMap(Function.identity(), this::getUrl, (a, b) -> a, java.util.TreeMap::new));
        LOG.info("Filtered urls: " + lista.values());

        return lista;
    }

    /**
     * Vraca url datoteke.
     * 
     * @param i
     *            prima integer
     * @return url datoteke
     */
    private URL getUrl(int i) {
        // For script 4 the URL is the scripts location plus "/4.sql". A null location throws
        // NullPointerException.
        String name = i + ".sql";
        try {
            return new URL(this.updateScriptsLocation.toString() + "/" + name);
        } catch (MalformedURLException e) {
            // MalformedURLException is rethrown unchecked so getUrl can serve as a stream mapper.
            throw new RuntimeException(e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setMessageReceiver(MessageReceiver messageReceiver) {
        this.messageReceiver = messageReceiver;
    }
}
