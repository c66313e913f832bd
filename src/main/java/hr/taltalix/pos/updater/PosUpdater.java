package hr.taltalix.pos.updater;

import hr.taltalix.common.data.PosData;
import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.updater.DefaultUpdateExecutorFactory;
import hr.taltalix.updater.UpdateException;
import hr.taltalix.updater.UpdateExecutor;
import hr.taltalix.updater.UpdateExecutorFactory;
import hr.taltalix.updater.Updater;

import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.scannotation.ClasspathUrlFinder;

public class PosUpdater {

	private UpdateExecutorFactory updateExecutorFactory;

	public PosUpdater() {
	}

	/**
	 * Update the database connected to <code>connection</code> to <code>applicationVersion</code>, using the update
	 * scripts for <code>dbase</code>.
	 * 
	 * @param connection
	 *            The database connection
	 * @param applicationVersion
	 *            The application version to update to
	 * @param dbase
	 *            The database type, selects the update scripts
	 * @param parameterTable
	 *            The name of the table that holds application parameters
	 * @see Updater#updateAndShowError(Connection, int, UpdateExecutor, String)
	 */
	public List<PosData> updateVersion(Updater updater, Connection connection, int applicationVersion, Database dbase,
			String parameterTable) throws SQLException, UpdateException {
		UpdateExecutorFactory updateExecutorFactory = getUpdateExecutorFactory(dbase);
		UpdateExecutor updateExecutor = updateExecutorFactory.create(connection);
		return updater.updateAndShowError(connection, applicationVersion, updateExecutor, parameterTable);
	}

	private URL sqlUpdateScripts(Database dbase) {
		// The XE check on the configured database URL wins over dbase and is case-sensitive. Any
		// type other than ORACLE is rejected with IllegalArgumentException.
		if (UtilitiesConfiguration.getDatabaseUrl().contains("XE")) {
			return ClassLoader.getSystemResource("sql/oraclexe");
		} else if (dbase.equals(Database.ORACLE)) {
			return ClassLoader.getSystemResource("sql/oracle");
		} else {
			throw new IllegalArgumentException("Invalid dbase type");
		}
	}

	/**
	 * The first factory built is cached for the life of this object, so later calls reuse its
	 * script location even when passed a different dbase.
	 */
	private UpdateExecutorFactory getUpdateExecutorFactory(Database dbase) {
		if (null != updateExecutorFactory) {
			return updateExecutorFactory;
		}
		updateExecutorFactory = new DefaultUpdateExecutorFactory();
		updateExecutorFactory.setUpdateScriptsURL(sqlUpdateScripts(dbase));
		// Plugins are looked up from the classpath root holding the runtime class of this object.
		updateExecutorFactory.setPluginPackages(new URL[] { ClasspathUrlFinder.findClassBase(getClass()) });
		return updateExecutorFactory;
	}

}
