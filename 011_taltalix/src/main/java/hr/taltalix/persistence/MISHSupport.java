package hr.taltalix.persistence;

import com.javaunderground.jdbc.JdbcConnectionProvider;

import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.DesEncrypter;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.pos.model.ContextSubjectProvider;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.Subject;

/**
 * Supporting class for getting global MISH settings.
 */
public final class MISHSupport {

    public static final Preferences PREFERENCES =
            UtilitiesConfiguration.getClassPreferences(MISHSupport.class);

    @Deprecated
    public static final String OBSOLETE_CONNECTION = "connection.use.current";

    public static final String CONNECTION_TYPE = "connection.type";
    public static final String REC_TYPE = "rec.type";

    public static final String CONNECTION_SERVER = "connection.server";

    public static final String CONNECTION_PORT = "connection.port";

    public static final String CONNECTION_SID = "connection.SID";

    public static final String CONNECTION_USERNAME =
            "connection.username";
    public static final String CONNECTION_PASSWORD =
            "connection.password";

    public static final String CONNECTION_MATICNI_FILE =
            "connection.file.maticni";
    public static final String CONNECTION_PROMETNI_FILE =
            "connection.file.prometni";
    public static final String CONNECTION_MATICNI_FILE_VALID_NUMBER =
            "connection.file.maticni.valid_number";
    public static final String EJECT_SCRIPT = "eject.script";

    public static final String USE_SERVICE_NAME = "hibernate.connection.useServiceName";

    private static final String ASK = "ask";

    /**
     * One connection is shared by all callers. getConnection reuses it or closes it and replaces
     * it.
     */
    private static Connection connection = null;

    /**
     * Password used to open the shared connection.
     */
    private static String connectionPassword = null;

    /**
     * @return type of connection used to communicate with DB.
     */
    public static ConnectionType getCurrentConnectionType() {
        // upgrade (if needed) to new connection types
        if (hasOldConnectionResolving()) {
            // Removes the obsolete key, so later calls skip this migration.
            upgradeToConnectionTypes();
        }

        // A missing key falls back to POSTOJECA_VEZA. A stored value that is not a ConnectionType
        // name makes valueOf throw IllegalArgumentException.
        return ConnectionType.valueOf(PREFERENCES.get(CONNECTION_TYPE,
                ConnectionType.POSTOJECA_VEZA.toString()));
    }


    public static RecType getCurrentRecType() {
        // A missing key falls back to MISH_REC; an unknown stored name throws.
        return RecType.valueOf(PREFERENCES.get(REC_TYPE,
                RecType.MISH_REC.toString()));
    }

    private static boolean hasOldConnectionResolving() {
        return PREFERENCES.get(MISHSupport.OBSOLETE_CONNECTION, null) != null;
    }

    /**
     * Uses old type of saving connection resolver and creates neccessary entries.
     */
    private static void upgradeToConnectionTypes() {
        // true, or a value that getBoolean cannot parse, maps to POSTOJECA_VEZA; false maps to
        // NOVA_VEZA.
        boolean choice = PREFERENCES.getBoolean(
                MISHSupport.OBSOLETE_CONNECTION, true);
        // 1. delete old preference
        PREFERENCES.remove(MISHSupport.OBSOLETE_CONNECTION);

        // 2. save new preference
        ConnectionType returnable;
        if (choice) {
            returnable = ConnectionType.POSTOJECA_VEZA;
        } else {
            returnable = ConnectionType.NOVA_VEZA;
        }

        PREFERENCES.put(CONNECTION_TYPE, returnable.toString());
    }

    /**
     * Saves connection type.
     *
     * @param connectionType .
     */
    public static void setConnectionType(ConnectionType connectionType) {
        PREFERENCES.put(CONNECTION_TYPE, connectionType.toString());
    }

    public static void setRecType(RecType recType) {
        PREFERENCES.put(REC_TYPE, recType.toString());
    }

    /**
     * @return connection server name.
     */
    public static String getServer() {
        return PREFERENCES.get(CONNECTION_SERVER, "server");
    }

    /**
     * Sets server name.
     *
     * @param server connection server.
     */
    public static void setServer(String server) {
        PREFERENCES.put(CONNECTION_SERVER, server);
    }

    /**
     * @return DB port.
     */
    public static String getPort() {
        // Kept as text. setPort takes an int, so values it writes are decimal strings.
        return PREFERENCES.get(CONNECTION_PORT, "1521");
    }

    /**
     * Sets port for communicating with DB.
     *
     * @param port DB port.
     */
    public static void setPort(int port) {
        PREFERENCES.put(CONNECTION_PORT, String.valueOf(port));
    }

    /**
     * @return SID of the DB.
     */
    public static String getSID() {
        return PREFERENCES.get(CONNECTION_SID, "ORCL");
    }

    /**
     * Sets SID for use for DB connection.
     *
     * @param sid .
     */
    public static void setSID(String sid) {
        PREFERENCES.put(CONNECTION_SID, sid);
    }

    /**
     * @return username for DB connection.
     */
    public static String getUsername() {
        return PREFERENCES.get(CONNECTION_USERNAME, "");
    }

    public static void setUsername(String username) {
        PREFERENCES.put(CONNECTION_USERNAME, username);
    }

    public static String getPassword() {
        DesEncrypter crypter = new DesEncrypter();
        // Stored only encrypted: setPassword encrypts and this decrypts.
        return crypter.decrypt(PREFERENCES.get(CONNECTION_PASSWORD, ""));
    }

    public static void setPassword(String password) {
        PREFERENCES.put(CONNECTION_PASSWORD,
                new DesEncrypter().encrypt(password));
    }

    public static Connection getConnection()
            throws ProcessorException, SQLException {

        return getConnection(getServer(), getPort(), getSID(), getUsername(), getPassword());
    }

    public static Connection getConnection(String server, String port, String sid, String username, String password)
            throws ProcessorException, SQLException {

        // Reused only while it is open, its URL and user name equal the requested ones,
        // ignoring case, and it was opened with the same password.
        if (null != connection && !connection.isClosed() &&
                connection.getMetaData().getURL().equalsIgnoreCase(getUrl(server, port, sid))
                && connection.getMetaData().getUserName().equalsIgnoreCase(username)
                && (null == password ? null == connectionPassword : password.equals(connectionPassword))) {
            return connection;
        }

        // Callers still holding the previous connection will find it closed.
        DbUtil.closeSafely(connection);

        connection = JdbcConnectionProvider.getConnection(getUrl(server, port, sid),
                username,
                password);
        connectionPassword = password;

        // Auto-commit is off, so callers must commit or roll back themselves.
        connection.setAutoCommit(false);

        return connection;
    }

    public static String getUrl(String server, String port, String sid) {

        // The template and its regexp are always taken as a pair. The regexp groups locate server,
        // port and SID inside that same template.
        boolean useServiceName = PREFERENCES.getBoolean(MISHSupport.USE_SERVICE_NAME, false);

        String oldUrl = DbUtil.getProperty(Database.ORACLE,
                "hibernate.connection.url");
        String urlRegexp = DbUtil.getProperty(Database.ORACLE,
                "hibernate.connection.url.regexp");

        if (useServiceName) {

            oldUrl = DbUtil.getProperty(Database.ORACLE,
                    "hibernate.connection.service.url");
            urlRegexp = DbUtil.getProperty(Database.ORACLE,
                    "hibernate.connection.service.url.regexp");
        }

        return collectUrl(oldUrl,
                urlRegexp,
                new String[]{server, port, sid});
    }

    /**
     * <p>
     * Metoda koja utvrdje moze li uspostaviti spoj na definiranu bazu pomocu
     * spremljenih postavki. Bitno je napomenuti da se koriste DEFAULT
     * vrijednosti svojstava (PROPERTIES), da bi se uhvatile eventualne iznimke.
     * Ukoliko ne uspije uspostaviti vezu, ne vraca exception, vec samo <tt>false</tt>
     * vrijednost.
     * </p>
     *
     * @return <tt>true</tt> ukoliko je uspjesno uspostavljena veza
     */
    @Deprecated
    public static boolean testConnection() {
        // 1. Dohvati spremljene vrijednosti
        String server = MISHSupport.getServer();
        String port = MISHSupport.getPort();
        String sid = MISHSupport.getSID();
        String username = MISHSupport.getUsername();

        // Any exception, runtime ones included, turns into false.
        try {
            testConnection(server, port, sid, username, getPassword());
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    public static boolean testMishConnection() {

        // Only SQLException and ProcessorException turn into false. Runtime exceptions propagate.
        try {
            testConnection(getServer(), getPort(), getSID(), getUsername(), getPassword());
        } catch (SQLException ex) {
            return false;
        } catch (ProcessorException ex) {
            return false;

        }

        return true;
    }

    /**
     * Validates connection using given string values.
     * Throws exceptions if connection is wrong.
     *
     * @param server   server name
     * @param port     port
     * @param sid      SID
     * @param username username
     * @param password password
     */
    public static void testConnection(String server, String port, String sid, String username, String password)
            throws ProcessorException, SQLException {
        // Goes through the shared cached connection, so testing other settings replaces the
        // connection the application uses.
        Connection connection = getConnection(server, port, sid, username, password);

        String testSQL = "select 1 from dual";

        PreparedStatement testStatement = connection.prepareStatement(testSQL);
        ResultSet rs = testStatement.executeQuery();
        if (rs.next()) {
            // ok
        } else {
            // not return data
            throw new ProcessorException("Pogre\u0161an upit");
        }
        // Also closes the shared connection, so the next getConnection opens a new one.
        DbUtil.closeSafely(connection, null, rs);
    }

    /**
     * Replaces capture groups 1, 2 and 3 of urlRegexp with server, port and sid, in that order.
     * Returns null when the regexp does not match the template at all.
     */
    private static String collectUrl(String url, String urlRegexp, String[] urlPartsList) {
        Matcher matcher = Pattern.compile(urlRegexp).matcher(url);
        if (!matcher.find()) {
            return null;
        }
        String text = null;
        int start = -1;
        int end = -1;
        for (int i = 0; i < urlPartsList.length; i++) {
            int index = i + 1;
            // The match runs again on each pass because a replacement changes the length of the
            // URL. For example, replacing a 4-character group 1 with "db1" moves every later group
            // one place left. The inserted text must still match its group, or later groups may
            // not be found.
            matcher = Pattern.compile(urlRegexp).matcher(url);
            if (matcher.find()) {
                text = urlPartsList[i];
                start = matcher.start(index);
                end = matcher.end(index);
                // A group that matched nothing (end == start) is left as it is. A regexp with
                // fewer groups than parts makes start(index) throw.
                if (start > -1 && end > start) {
                    url = url.substring(0, start).concat(text)
                            .concat(url.substring(end));
                }
            }
        }
        return url;
    }

    /**
     * @return name of Maticni file.
     */
    public static String getMaticniFilename() {
        return PREFERENCES.get(CONNECTION_MATICNI_FILE, null);
    }

    /**
     * @return name of Prometni file.
     */
    public static String getPrometniFilename() {
        return PREFERENCES.get(CONNECTION_PROMETNI_FILE, null);
    }

    public static String getUser() {
        Subject current = ContextSubjectProvider.getSubject();
        Set<Principal> principals = current.getPrincipals();
        // Takes the first principal in set iteration order. Returns null when there are none.
        return null != principals && !principals.isEmpty() ? principals
                .iterator().next().getName() : null;
    }

    public static String getAsk() {
        String user = getUser();
        // A user "admin" gives "ask.admin"; no user gives plain "ask".
        return ASK + (null != user ? "." + user : "");
    }

    /**
     * @return True if connection type is set as CURRENT
     */
    public static boolean isCurrentConnection() {
        return getCurrentConnectionType().equals(ConnectionType.POSTOJECA_VEZA);
    }

    /**
     * @return valid number setting for the Maticni file.
     */
    public static Integer getMaticniFileValidNumber() {
        // Defaults to 1 when the key is missing.
        return PREFERENCES.getInt(CONNECTION_MATICNI_FILE_VALID_NUMBER, 1);
    }
}
