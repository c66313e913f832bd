/*
 * Checks whether the configured database is reachable by opening a connection, running a
 * validation query and closing the connection again. Both public methods delegate to
 * testConnection, which reads the driver, URL and credentials from UtilitiesConfiguration and
 * registers the driver if needed. It returns an open connection only after the query has
 * succeeded, and both public methods close that connection in finally. isConnectionValid reduces
 * the outcome to a boolean. isConnectionValidWithError returns an empty string on success, or the
 * exception message on failure.
 */
package hr.taltalix.common.jdbc;

import com.javaunderground.jdbc.JdbcConnectionProvider;

import hr.taltalix.common.utilities.UtilitiesConfiguration;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectionValidator {

    private static final Log LOGGER = LogFactory.getLog(ConnectionValidator.class);

    public static boolean isConnectionValid() {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("testConnection started.");
        }

        Connection connection = null;
        try {
            connection = testConnection();
        } catch (Exception e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Connection error!", e);
            }
            return false;
        } finally {
            DbUtil.closeSafely(connection);
        }

        return true;
    }

    /**
     * An empty result means success, but it is also returned for SQL error code 1017, so a caller
     * cannot tell those two cases apart from the value alone.
     */
    public static String isConnectionValidWithError() {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("testConnection started.");
        }

        Connection connection = null;
        try {
            connection = testConnection();
        } catch (Exception e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Connection error!", e);
            }
            // ORA-01017 (invalid username/password) is not reported as an error
            if (e instanceof SQLException && ((SQLException) e).getErrorCode() == 1017) {
                return "";
            }
            // Exception.getMessage may be null, so a failure with no message yields null rather
            // than text.
            return e.getMessage();
        } finally {
            DbUtil.closeSafely(connection);
        }

        return "";
    }

    private static Connection testConnection() throws SQLException, InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        Database database = UtilitiesConfiguration.getDatabase();
        String driverClass = database.getDriver();
        String url = UtilitiesConfiguration.getDatabaseUrl();
        String user = UtilitiesConfiguration.getDatabaseUsername();
        String pass = UtilitiesConfiguration.getDatabasePassword();

        //Register the driver, unless one of its class is registered already
        boolean registered = false;
        // The |= keeps scanning every driver without an early exit. The test is the same
        // class-name comparison as DbUtil.isRegistered.
        for (Enumeration<Driver> e = DriverManager.getDrivers(); e.hasMoreElements();) {
            registered |= e.nextElement().getClass().getName().equals(driverClass);
        }
        if (!registered) {
            DriverManager.registerDriver((Driver) Class.forName(driverClass).newInstance());
        }

        // Takes the validation query from the Hibernate settings of the selected database. If the
        // property is absent (null), PostgreSQL gets "select 1" and every other driver gets
        // "select 1 from dual", which relies on Oracle's dual table.
        String testSQL = UtilitiesConfiguration.getPropertyFromHibernateFile(database,
                "hibernate.connection.validationQuery");

        if (null == testSQL) {
            if (driverClass.equals(Database.POSTGRES.getDriver())) {
                testSQL = "select 1";
            } else {
                testSQL = "select 1 from dual";
            }
        }

        // The valid flag makes the finally block close the connection only when preparing or
        // executing the query threw. On success, ownership of the open connection passes to the
        // caller.
        Connection connection = JdbcConnectionProvider.getConnection(url, user, pass);
        boolean valid = false;
        try {
            PreparedStatement statement = connection.prepareStatement(testSQL);
            try {
                statement.execute();
            } finally {
                // Closing the statement in its own finally releases it even when execute fails,
                // before the outer block closes the connection.
                statement.close();
            }
            valid = true;
        } finally {
            if (!valid) {
                DbUtil.closeSafely(connection);
            }
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("testConnection ended.");
        }

        return connection;
    }
}
