/*
 * Runs schema updates for a database: it lazily builds one update-executor factory, points it at
 * the SQL scripts for the given database type and at this class's classpath base for plugins, then
 * passes an executor for the connection to the supplied Updater.
 */
package hr.taltalix.pos.updater;

import hr.taltalix.common.jdbc.Database;
import hr.taltalix.updater.DefaultUpdateExecutorFactory;
import hr.taltalix.updater.UpdateException;
import hr.taltalix.updater.UpdateExecutor;
import hr.taltalix.updater.UpdateExecutorFactory;
import hr.taltalix.updater.Updater;

import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;

import org.scannotation.ClasspathUrlFinder;

public class PosUpdater {
	/**
	 * Built on the first call and then reused, so the database type given first fixes the scripts
	 * for every later call.
	 */
	private UpdateExecutorFactory updateExecutorFactory;
	
	public void updateVersion(Updater updater, Connection connection, int applicationVersion, Database dbase, String parameterTable) throws SQLException, UpdateException {
		UpdateExecutorFactory updateExecutorFactory = getUpdateExecutorFactory(dbase);
		final UpdateExecutor updateExecutor = updateExecutorFactory.create(connection);
		updater.update(connection, applicationVersion, updateExecutor, parameterTable);
	}

	/**
	 * Only Oracle and HSQLDB are accepted; any other type throws.
	 */
	private URL sqlUpdateScripts(Database dbase) {
		if(dbase.equals(Database.ORACLE)) {
			return ClassLoader.getSystemResource("sql/oracle");
		} else if(dbase.equals(Database.HSQLDB)) {
			return ClassLoader.getSystemResource("sql/hsqldb");
		} else {
			throw new IllegalArgumentException("Invalid dbase type");
		}
	}

	private UpdateExecutorFactory getUpdateExecutorFactory(Database dbase) {
		if (null != updateExecutorFactory) {
			return updateExecutorFactory;
		}
		
		updateExecutorFactory = new DefaultUpdateExecutorFactory();
		updateExecutorFactory.setUpdateScriptsURL(sqlUpdateScripts(dbase));
		// Plugins are searched from the classpath root that holds this class.
		updateExecutorFactory.setPluginPackages(new URL[] { ClasspathUrlFinder.findClassBase(getClass()) });
		return updateExecutorFactory;
	}
}
