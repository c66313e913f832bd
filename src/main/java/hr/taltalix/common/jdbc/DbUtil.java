/*
 * Static JDBC helpers: quiet closing of connection, statement and result set, opening of
 * connections with one-time driver registration, and pass-through lookups of the database
 * settings. The close overloads are meant for finally blocks, because none of them throws. The
 * connection and settings methods share no state apart from the set of registered driver class
 * names.
 */
package hr.taltalix.common.jdbc;

import com.javaunderground.jdbc.JdbcConnectionProvider;

import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesText;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DbUtil {
	
	public static final String POSTGRES_RAND = "POSTGRES_RAND_PLACEHOLDER";
	public static final int POSTGRES_CIPHER = 40;
	private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Processor");
	private static final Log LOGGER = LogFactory.getLog(DbUtil.class);
	/**
	 * Names of driver classes already registered with DriverManager. It is read and written only
	 * inside the synchronized block in connection(), which locks on this set.
	 */
	private static final Set<String> REGISTERED_DRIVERS = new HashSet<String>();
	public static final String POS_DATABASE = "pos";
	public static final String POS_DATABASE_OWNER = "pos";

	private DbUtil(){}
	
	/**
	 * Closes in reverse order of acquisition: result set, then statement, then connection. Each
	 * step skips a null argument and logs and swallows its SQLException, so a failure on one still
	 * lets the rest close.
	 */
	public static void closeSafely(Connection c, Statement s, ResultSet rs){
		closeSafely(rs);
		closeSafely(s);
		closeSafely(c);
	}
	
	public static void closeSafely(Statement s, ResultSet rs){
		closeSafely(rs);
		closeSafely(s);
	}
	
	public static void closeSafely(Connection c){
		if (null != c) {
			try {
				c.close();
			} catch (SQLException e) {
				if(LOGGER.isWarnEnabled())LOGGER.warn(e.getMessage(),e);
			}
			
		}
	}

	public static void closeSafely(Statement s) {
		if (null != s) {
			try {
				s.close();
			} catch (SQLException e) {
				if(LOGGER.isWarnEnabled())LOGGER.warn(e.getMessage(),e);
			}
		}
		
	}

	public static void closeSafely(ResultSet rs) {

		if(null != rs){
			try {
				rs.close();
			} catch (SQLException e) {
				if(LOGGER.isWarnEnabled())LOGGER.warn(e.getMessage(),e);
			}
			
		}
		
	}

	
	public static Connection connection(String driverClass,String url,String user,String pass)throws SQLException,InstantiationException,IllegalAccessException, ClassNotFoundException{
		// register the driver explicitly, once per driver class, before opening the connection
		synchronized (REGISTERED_DRIVERS) {
			if (!REGISTERED_DRIVERS.contains(driverClass)) {
				// A missing class throws ClassNotFoundException, and a class that is not a Driver
				// throws ClassCastException. The name is added only after registration succeeds,
				// so a failed attempt is tried again on the next call.
				DriverManager.registerDriver((Driver)(Class.forName(driverClass).newInstance()));
				REGISTERED_DRIVERS.add(driverClass);
			}
		}

		Connection connection = JdbcConnectionProvider.getConnection(url, user, pass);
			// Auto-commit is off, so every caller must commit or roll back its own work on the
			// returned connection.
			connection.setAutoCommit(false);
		
		return connection;
	}

	/**
	 * The JDBC driver class of the configured database.
	 */
	public static String getDriver() {
		return UtilitiesConfiguration.getDriver();
	}

	/**
	 * A setting from the hibernate.properties shipped for the given database (e.g. its URL
	 * template); null when the key is not there.
	 */
	public static String getProperty(Database database, String key) {
		return UtilitiesConfiguration.getPropertyFromHibernateFile(database, key);
	}

	/**
	 * The connection settings in force: the shipped hibernate.properties with the saved URL, user
	 * and (decrypted) password put over them.
	 */
	public static Properties getProperties() throws BackingStoreException {
		return UtilitiesConfiguration.updateHibernatePropertyFromFile();
	}

}
