/*
 * Opens JDBC connections and closes JDBC resources, logging any SQLException from close at warn
 * level rather than throwing it. connection() registers the named driver class with DriverManager
 * only if no driver of that class is registered yet. It then obtains the connection from
 * JdbcConnectionProvider with auto-commit off, so the caller owns commit or rollback and must
 * close it, typically through closeSafely.
 */
package hr.taltalix.common.jdbc;

import com.javaunderground.jdbc.JdbcConnectionProvider;

import hr.taltalix.common.utilities.UtilitiesText;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DbUtil {

    public static final String POSTGRES_RAND = "REPLACE_WITH_SECRET";
    public static final int POSTGRES_CIPHER = 40;
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Processor");
    private static final Log LOGGER = LogFactory.getLog(DbUtil.class);
    public static final String POS_DATABASE = "pos";
    public static final String POS_DATABASE_OWNER = "pos";

    private DbUtil() {
    }

    /**
     * Closes in reverse order of creation: result set, then statement, then connection. Each
     * overload accepts null and catches its own SQLException, so a failing close does not stop the
     * later ones.
     */
    public static void closeSafely(Connection c, Statement s, ResultSet rs) {
        closeSafely(rs);
        closeSafely(s);
        closeSafely(c);
    }

    public static void closeSafely(Statement s, ResultSet rs) {
        closeSafely(rs);
        closeSafely(s);
    }

    /**
     * Because nothing is rethrown, this can run in a finally block without replacing the exception
     * that is already propagating.
     */
    public static void closeSafely(Connection c) {
        if (null != c) {
            try {
                c.close();
            } catch (SQLException e) {
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn(e.getMessage(), e);
                }
            }
        }
    }

    public static void closeSafely(Statement s) {
        if (null != s) {
            try {
                s.close();
            } catch (SQLException e) {
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn(e.getMessage(), e);
                }
            }
        }
    }

    public static void closeSafely(ResultSet rs) {
        if (null != rs) {
            try {
                rs.close();
            } catch (SQLException e) {
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Any of the declared exceptions can come from loading or instantiating the driver class;
     * SQLException can also come from registering it or from connecting.
     */
    public static Connection connection(String driverClass, String url, String user, String pass) throws SQLException,
            InstantiationException, IllegalAccessException, ClassNotFoundException {
        //Register the driver
        if (!isRegistered(driverClass)) {
            DriverManager.registerDriver((Driver) Class.forName(driverClass).newInstance());
        }

        Connection connection;
        connection = JdbcConnectionProvider.getConnection(url, user, pass);

        // With auto-commit off, nothing written through this connection persists until the caller
        // commits.
        connection.setAutoCommit(false);
        return connection;
    }

    /**
     * Compares the fully qualified class name of every driver DriverManager makes visible to the
     * caller, for example "org.postgresql.Driver", so a driver already registered by another path
     * is not registered twice.
     */
    private static boolean isRegistered(String driverClass) {
        for (Enumeration<Driver> e = DriverManager.getDrivers(); e.hasMoreElements();) {
            if (e.nextElement().getClass().getName().equals(driverClass)) {
                return true;
            }
        }
        return false;
    }

}
