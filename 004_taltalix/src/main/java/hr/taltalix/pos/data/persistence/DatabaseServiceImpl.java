/*
 * Checks for and creates the Oracle directory object named BACKUP_DIR, which maps a database-side
 * name to a file path on the server. The two existence checks connect with the configured URL and
 * credentials and query the all_directories dictionary view. When the configured driver is the
 * PostgreSQL one, they answer false without touching the database. The two create methods connect
 * as the system user with a caller-supplied password, create BACKUP_DIR at a given or default
 * path, and then grant the configured application user read and write on it. Each method opens and
 * closes its own connection, so calls share no state.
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

public class DatabaseServiceImpl extends AbstractOracleService implements
		DatabaseService {


	/**
	 * Supplies the localized message text used when a check fails and is rethrown as
	 * ServiceException.
	 */
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

	/**
	 * Returns true when a directory object named exactly BACKUP_DIR is visible to the configured
	 * user. Oracle stores unquoted names in upper case, so the lowercase backup_dir created below
	 * matches this name.
	 */
	@Override
	public boolean defaultBackupDirectoryExists() {

		Connection connection = null;
		CallableStatement callableStatement = null;
		ResultSet resultSet = null;
		try {
			
			String driver = DbUtil.getDriver();
			// Directory objects are an Oracle feature, so on PostgreSQL the answer is false and no
			// connection is opened; the finally block then sees only null handles.
			if (driver.equals(Database.POSTGRES.getDriver())) {
				return false;
			}
			
			connection = DbUtil.connection(driver,
					UtilitiesConfiguration.getDatabaseUrl(),
					UtilitiesConfiguration.getDatabaseUsername(),
					UtilitiesConfiguration.getDatabasePassword());
			StringBuilder sql = new StringBuilder(
					"SELECT DIRECTORY_NAME FROM all_directories where DIRECTORY_NAME = 'BACKUP_DIR'");
			callableStatement = connection.prepareCall(sql.toString());
			resultSet = callableStatement.executeQuery();
			// Only whether a first row exists matters; its column value is never read.
			if (!resultSet.next()) {
				return false;
			} else {
				return true;
			}

		} catch (Exception e) {
			// Any failure, including a failed driver lookup or connection, is wrapped in
			// ServiceException; the finally block still releases whatever was opened.
			throw new ServiceException(BUNDLE
					.getString("error.konobariByKasa"), e);
		} finally {
			// Statement and result set are closed before the connection. A failure to close the
			// connection is only printed, so it never replaces the method's return value or
			// exception.
			DbUtil.closeSafely(callableStatement, resultSet);
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Matches on the directory's file path rather than its name, so a directory of any name
	 * pointing at that path counts. The comparison is an exact string match, so any difference in
	 * spelling of the path will not match.
	 */
	@Override
	public boolean backupDirectoryExists(String path) {
		Connection connection = null;
		CallableStatement callableStatement = null;
		ResultSet resultSet = null;
		try {
			String driver = DbUtil.getDriver();
			if (driver.equals(Database.POSTGRES.getDriver())) {
				return false;
			}
			connection = DbUtil.connection(driver,
					UtilitiesConfiguration.getDatabaseUrl(),
					UtilitiesConfiguration.getDatabaseUsername(),
					UtilitiesConfiguration.getDatabasePassword());
			StringBuilder sql = new StringBuilder(
					"SELECT directory_path FROM all_directories where directory_path = ?");
			callableStatement = connection.prepareCall(sql.toString());
			callableStatement.setString(1, path);
			resultSet = callableStatement.executeQuery();
			if (!resultSet.next()) {
				return false;
			} else {
				return true;
			}

		} catch (Exception e) {
			throw new ServiceException(BUNDLE
					.getString("error.konobariByKasa"), e);
		} finally {
			DbUtil.closeSafely(callableStatement, resultSet);
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Connects as the system account with the given password rather than as the configured user.
	 * Driver-loading exceptions are only printed, so in that case the method returns normally
	 * without creating anything. SQL errors, such as the directory already existing, propagate as
	 * SQLException after the connection is closed.
	 */
	@Override
	public void createSystemDirectory(String password, String dir_path)
			throws SQLException {
		Connection connection = null;

		try {
			connection = DbUtil.connection(DbUtil.getDriver(),
					UtilitiesConfiguration.getDatabaseUrl(), "system", password);
			Statement s = connection.createStatement();
			// DDL cannot take bind parameters, so quotes in the path are escaped
			String escapedPath = dir_path == null ? null : dir_path.replace("'", "''");
			s.executeQuery("create directory backup_dir as '" + escapedPath + "'");
			// Must run after the create, since the grant needs the directory to exist. It lets
			// the program's own database user read and write files through BACKUP_DIR.
			s.executeQuery("grant read,write on directory backup_dir to " + UtilitiesConfiguration.getDatabaseUsername());

		} catch (InstantiationException e) {

			e.printStackTrace();
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.close();
			}
		}
	}

	/**
	 * Runs the same two statements as createSystemDirectory, but takes the path from
	 * Database.getDefaultXEBackupFolder() instead of from a caller argument.
	 */
	@Override
	public void createDefaultSystemDirectory(String password) throws SQLException {
		Connection connection = null;
		try {
			connection = DbUtil.connection(DbUtil.getDriver(),
					UtilitiesConfiguration.getDatabaseUrl(), "system", password);
			Statement s = connection.createStatement();
			s
					.executeQuery("create directory backup_dir as '"
							+ Database.getDefaultXEBackupFolder() +"'");
			s
					.executeQuery("grant read,write on directory backup_dir to " + UtilitiesConfiguration.getDatabaseUsername());

		} catch (InstantiationException e) {

			e.printStackTrace();
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.close();
			}
		}
	}
}
