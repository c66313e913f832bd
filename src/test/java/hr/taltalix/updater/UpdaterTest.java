/*
 * JUnit tests of the Oracle updater, run on the connection DbaseTest provides and using the table
 * X_POS_PARAMETRI. The table is dropped before and after every test. Each test therefore first
 * calls check to create it, sets a version directly with updateVersion, then asserts what check or
 * update returns. MockUpdateExecutor only records whether update invoked it.
 */
package hr.taltalix.updater;

import hr.taltalix.common.data.PosData;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class UpdaterTest extends DbaseTest {

	private static final String PARAM_TABLE_NAME = "X_POS_PARAMETRI";

	private final static String SQL_UPDATE_VERSION = "UPDATE {0} SET value=? WHERE key=''version''";
	/**
	 * CASCADE CONSTRAINTS is Oracle syntax, matching the Oracle updater built in buildUpdater.
	 */
	private static final String SQL_DROP_TABLE = "DROP TABLE {0} CASCADE CONSTRAINTS";

	private static final Log LOG = LogFactory.getLog(UpdaterTest.class);

	private Updater updater;

	@Before
	public void buildUpdater() throws SQLException {

		// Drop table if exists
		try {
			// Before a test the table may not exist, so the drop's SQLException is swallowed here,
			// unlike in the @After call.
			dropAll();
		} catch (SQLException e) {
			// Ignore exception if table didn't exist
		}

		updater = UpdaterFactory.build(Updater.ORACLE);
	}

	@After
	public void dropAll() throws SQLException {

		LOG.info("Dropping table: " + PARAM_TABLE_NAME);
		try (Statement s = connection().createStatement()) {
			s.executeQuery(MessageFormat.format(SQL_DROP_TABLE, PARAM_TABLE_NAME));
		}
		connection().commit();
	}

	@Test
	public void checkReturnsDbaseNeedsUpdateIfNoTable() throws SQLException,
			UpdateException {

		// With no table, check creates it, and the test expects DBASE_OLDER for application
		// version 1 and a stored version of 0.
		VersionState vs = updater.check(connection(), 1, PARAM_TABLE_NAME);
		Assert.assertEquals(VersionState.DBASE_OLDER, vs);
		Assert.assertTrue(tableExists(PARAM_TABLE_NAME));
		Assert.assertEquals(Integer.valueOf(0),
				Integer.valueOf(getVersion(PARAM_TABLE_NAME)));
	}

	@Test
	public void checkReturnsDbaseNeedsUpdate() throws SQLException,
			UpdateException {

		updater.check(connection(), 5, PARAM_TABLE_NAME);
		updateVersion(2);
		// Database 2 against application 5 gives DBASE_OLDER.
		VersionState vs = updater.check(connection(), 5, PARAM_TABLE_NAME);
		Assert.assertEquals(VersionState.DBASE_OLDER, vs);
	}

	@Test
	public void checkReturnsAppNeedsUpdate() throws SQLException {

		updater.check(connection(), 9, PARAM_TABLE_NAME);
		updateVersion(10);
		VersionState vs = updater.check(connection(), 9, PARAM_TABLE_NAME);
		// Database 10 against application 9 gives DBASE_NEWER.
		Assert.assertEquals(VersionState.DBASE_NEWER, vs);
	}

	@Test
	public void checkReturnsEqual() throws SQLException {

		updater.check(connection(), 12, PARAM_TABLE_NAME);
		updateVersion(12);
		VersionState vs = updater.check(connection(), 12, PARAM_TABLE_NAME);
		Assert.assertEquals(VersionState.VERSIONS_EQUAL, vs);
	}

	@Test(expected = UpdateException.class)
	public void crashesWhenAppNeedsUpdate() throws SQLException,
			UpdateException {

		updater.check(connection(), 1, PARAM_TABLE_NAME);
		updateVersion(5);
		// Database 5 is newer than application 1, so update must throw UpdateException instead of
		// migrating.
		updater.update(connection(), 1, new MockUpdateExecutor(),
				PARAM_TABLE_NAME);
	}

	@Test
	public void doesNothingIfVersionsEqual() throws SQLException,
			UpdateException {

		updater.check(connection(), 1, PARAM_TABLE_NAME);
		updateVersion(5);
		MockUpdateExecutor e = new MockUpdateExecutor();
		// Application 5 equals database 5, so the executor is not called and the version stays 5.
		updater.update(connection(), 5, e, PARAM_TABLE_NAME);
		Assert.assertFalse(e.updateCalled);
		Assert.assertEquals(Integer.valueOf(5),
				Integer.valueOf(getVersion(PARAM_TABLE_NAME)));
	}

	@Test
	public void callsUpdateIfDbaseNeedsUpdate() throws SQLException,
			UpdateException {

		updater.check(connection(), 1, PARAM_TABLE_NAME);
		updateVersion(5);
		MockUpdateExecutor e = new MockUpdateExecutor();
		// Database 5 against application 6: update runs the executor and then stores 6.
		updater.update(connection(), 6, e, PARAM_TABLE_NAME);
		Assert.assertTrue(e.updateCalled);
		Assert.assertEquals(Integer.valueOf(6),
				Integer.valueOf(getVersion(PARAM_TABLE_NAME)));
	}

	private void updateVersion(int version) throws SQLException {

		LOG.info("Inserting version: " + version);
		// Writes the version straight into the table without going through the updater, using the
		// same quote-escaped pattern as the updater classes.
		try (PreparedStatement s = connection().prepareStatement(
				MessageFormat.format(SQL_UPDATE_VERSION, PARAM_TABLE_NAME))) {
			s.setInt(1, version);
			s.executeQuery();
		}
	}

	/**
	 * update sets updateCalled and returns an empty result list; the version setters ignore their
	 * arguments.
	 */
	private class MockUpdateExecutor implements UpdateExecutor {

		private boolean updateCalled = false;

		public MockUpdateExecutor() {
		}

		@Override
		public void setBaseVersion(int version) {
		}

		@Override
		public List<PosData> update() throws UpdateException, SQLException {

			updateCalled = true;
			return new LinkedList<>();
		}

		@Override
		public void setApplicationVersion(int applicationVersion) {
		}

	}
}
