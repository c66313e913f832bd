package hr.taltalix.updater;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Base class for tests that need a real database. The connection is taken from the system
 * properties dbase.url, dbase.username and dbase.password (for example
 * -Ddbase.url=jdbc:oracle:thin:@localhost:1521:XE); without dbase.url the tests are skipped.
 * One connection, with autocommit off, serves a whole test and is closed after it.
 */
public abstract class DbaseTest {

	private static final String SQL_FIND_VERSION = "SELECT value FROM {0} WHERE key=''version''";

	private Connection connection;

	/**
	 * Skips the whole test class (its @Before and @After methods too) when no database is given.
	 */
	@BeforeClass
	public static void checkDatabase() {
		String url = System.getProperty("dbase.url");
		Assume.assumeTrue("dbase.url not set: no test database", url != null && !url.isEmpty());
	}

	@Before
	public void openConnection() throws SQLException {
		connection = DriverManager.getConnection(System.getProperty("dbase.url"), System.getProperty("dbase.username"),
				System.getProperty("dbase.password"));
		connection.setAutoCommit(false);
	}

	@After
	public void closeConnection() throws SQLException {
		if (null != connection) {
			connection.rollback();
			connection.close();
			connection = null;
		}
	}

	/**
	 * @return the test connection
	 */
	protected Connection connection() {
		return connection;
	}

	/**
	 * @return true if a table of that name (any case) is visible to the test user
	 */
	protected boolean tableExists(String tableName) throws SQLException {
		ResultSet resultSet = connection.getMetaData().getTables(null, null, null, new String[] { "TABLE" });
		try {
			while (resultSet.next()) {
				if (tableName.equalsIgnoreCase(resultSet.getString(3))) {
					return true;
				}
			}
			return false;
		} finally {
			resultSet.close();
		}
	}

	/**
	 * @return the version stored in the parameter table
	 */
	protected int getVersion(String tableName) throws SQLException {
		Statement statement = connection.createStatement();
		try {
			ResultSet resultSet = statement.executeQuery(MessageFormat.format(SQL_FIND_VERSION, tableName));
			if (!resultSet.next()) {
				throw new SQLException("No version in " + tableName);
			}
			return Integer.parseInt(resultSet.getString(1));
		} finally {
			statement.close();
		}
	}
}
