/*
 * Checks for and creates the Oracle directory object BACKUP_DIR, which backups depend on.
 * defaultBackupDirectoryExists connects with the configured application credentials and reads
 * all_directories. createDefaultSystemDirectory connects as the system user with a supplied
 * password, creates the directory and grants the configured user read and write on it. Each method
 * opens its own connection per call and releases it through closeConnection.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.ServiceException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DatabaseServiceImpl extends AbstractOracleService implements DatabaseService {

	private static final Log LOG = LogFactory.getLog(DatabaseServiceImpl.class);
	private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

	@Override
	public boolean defaultBackupDirectoryExists() {
		Connection connection = null;
		CallableStatement callableStatement = null;
		ResultSet resultSet = null;
		try {
			String driver = UtilitiesConfiguration.getDriver();
			// On PostgreSQL there is no directory object to look for, so the answer is false and
			// no connection is opened.
			if (driver.equals(Database.POSTGRES.getDriver())) {
				return false;
			}
			connection = DbUtil.connection(driver, UtilitiesConfiguration.getDatabaseUrl(), UtilitiesConfiguration.getDatabaseUsername(),
					UtilitiesConfiguration.getDatabasePassword());
			callableStatement = connection.prepareCall("SELECT DIRECTORY_NAME FROM all_directories where DIRECTORY_NAME = 'BACKUP_DIR'");
			resultSet = callableStatement.executeQuery();
			// One row means the directory is visible to the configured user; zero rows yields
			// false.
			if (!resultSet.next()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.konobariByKasa"), e);
		} finally {
			// Runs on every return and when the wrapped exception is thrown. It closes the
			// statement and result set before the connection.
			DbUtil.closeSafely(callableStatement, resultSet);
			closeConnection(connection);
		}
	}

	/**
	 * Close failures are only logged, so cleanup in finally blocks never replaces the method's
	 * result or its pending exception.
	 */
	private static void closeConnection(Connection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				LOG.info(e.getMessage(), e);
			}
		}
	}

	@Override
	public void createDefaultSystemDirectory(String password) throws SQLException {
		Connection connection = null;
		try {
			// Creating a directory object needs system privileges, so this uses the fixed system
			// account rather than the configured username.
			connection = DbUtil.connection(UtilitiesConfiguration.getDriver(), UtilitiesConfiguration.getDatabaseUrl(), "system", password);
			Statement s = connection.createStatement();
			try {
				s.executeQuery("create directory backup_dir as '" + Database.getDefaultXEBackupFolder() + "'");
				// Must follow the create. Granting to the configured application user is what lets
				// defaultBackupDirectoryExists see the directory afterwards.
				s.executeQuery("grant read,write on directory backup_dir to " + UtilitiesConfiguration.getDatabaseUsername());
			} finally {
				s.close();
			}
			connection.close();
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			LOG.info(e.getMessage(), e);
		} finally {
			closeConnection(connection);
		}
	}
}
