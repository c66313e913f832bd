package hr.taltalix.updater;

import com.javaunderground.jdbc.JdbcConnectionProvider;

import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Assert;

/**
 * Creates database tables if needed and updates database structure.
 * 
 */
public abstract class DatabaseInitializer {

    /** Logger. */
    private static final Log LOGGER = LogFactory.getLog(DatabaseInitializer.class);

    /** Database version provider. */
    private DatabaseVersionProvider databaseVersionProvider;
    /** Parameter table name. */
    private String parameterTableName = "PARAMETAR";

    /** Url initUrl file for database. */
    private URL initUrl = null;

    /** Factory for creating {@link UpdateExecutor}. */
    private final UpdateExecutorFactory updateExecutorFactory = new DefaultUpdateExecutorFactory();

    /**
     * Initializes database.
     * 
     * @param properties
     *            database connection properties
     * @throws Exception
     *             if the connection can't be created or the update fails
     */
    public void initDatabase(Properties properties) throws Exception {
        // The parameter table name defaults to PARAMETAR, so this fails only if a null name was
        // set.
        Assert.notNull(databaseVersionProvider);
        Assert.notNull(parameterTableName);
        Assert.notNull(updateExecutorFactory);

        String driverClass = properties.getProperty("hibernate.connection.driver_class");
        // The driver class comes from the hibernate property. If it is missing, Class.forName
        // receives null and throws.
        DriverManager.registerDriver((Driver) Class.forName(driverClass).newInstance());
        String url = properties.getProperty("hibernate.connection.url");

        // A missing useServiceName parses as false, which keeps the plain URL.
        if (Boolean.parseBoolean(properties.getProperty("hibernate.connection.useServiceName"))) {
            url = properties.getProperty("hibernate.connection.service.url");
        }

        Connection connection;

        try {
            connection =
                JdbcConnectionProvider.getConnection(url,
                    properties.getProperty("hibernate.connection.username"),
                    properties.getProperty("hibernate.connection.password"));
        } catch (SQLException e) {
            LOGGER.fatal(e.getMessage(), e);
            // The subclass gets one chance to supply a connection. Null ends in an Exception
            // carrying the original SQLException.
            connection = onConnectionError(url, properties);
            if (null == connection) {
                throw new Exception("Can't create connection", e);
            }
        }

        try {
            updateDatabase(connection, driverClass);
        } finally {
            try {
                connection.close();
            } catch (SQLException e) {
                LOGGER.warn(e.getMessage(), e);
            }
        }
    }

    /** Try to resolve connection error... */
    protected abstract Connection onConnectionError(String url, Properties properties) throws SQLException;

    /**
     * Executes database update.
     * 
     * @param connection
     *            database connection
     * @param driverClass
     *            database driver
     * @throws UpdateException
     *             update error
     * @throws SQLException
     *             database error
     */
    private void updateDatabase(Connection connection, String driverClass) throws UpdateException, SQLException {
        final UpdateExecutor updateExecutor = updateExecutorFactory.create(connection);

        // The updater dialect is chosen from the driver class name.
        Updater updater = UpdaterFactory.build(driverClass);
        // The init URL is passed on even when it is null.
        updater.setInitUrl(initUrl);
        // The returned list is dropped. Failures reach the caller only as exceptions.
        updater.updateAndShowError(connection, getDatabaseVersion(), updateExecutor, this.parameterTableName);

        // This commit also covers the version row written by updateVersion, which does not commit
        // on its own.
        connection.commit();
    }

    /**
     * Get database version.
     * 
     * @return database version
     */
    private int getDatabaseVersion() {
        return databaseVersionProvider.getDatabaseVersion();
    }

    /**
     * Set update scripts location.
     * 
     * @param updateScriptsLocation
     *            update scripts location
     */
    public void setUpdateScriptsLocation(String updateScriptsLocation) {
        // The location is resolved through this class's loader. An unknown path yields a null URL.
        updateExecutorFactory.setUpdateScriptsURL(
                DatabaseInitializer.class.getClassLoader().getResource(updateScriptsLocation));
    }

    /**
     * Set parameter table name.
     * 
     * @param parameterTableName
     *            parameter table name
     */
    public void setParameterTableName(String parameterTableName) {
        this.parameterTableName = parameterTableName;
    }

    /**
     * Set database version provider.
     * 
     * @param databaseVersionProvider
     *            database version provider
     */
    public void setDatabaseVersionProvider(DatabaseVersionProvider databaseVersionProvider) {
        this.databaseVersionProvider = databaseVersionProvider;
    }

    /**
     * @param initUrl
     *            initialization script for database
     */
    public void setInitUrl(URL initUrl) {
        this.initUrl = initUrl;
    }

    /**
     * @param initUrl
     *            initialization script location for database
     */
    public void setInitLocation(String initUrl) {
        // As with the scripts location, a path that is not found leaves initUrl null.
        this.initUrl = DatabaseInitializer.class.getClassLoader().getResource(initUrl);
    }

}
