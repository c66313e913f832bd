package hr.taltalix.updater;

import java.net.URL;
import java.sql.Connection;

/**
 * Builds the {@link UpdateExecutor} that brings a database up to the application version: the SQL
 * update scripts found under the scripts location and the java plugins found in the plugin
 * class bases.
 */
public interface UpdateExecutorFactory {

	/**
	 * @param connection
	 *            connection to the database being updated
	 * @return executor for that connection
	 */
	UpdateExecutor create(Connection connection) throws UpdateException;

	/**
	 * @param updateScriptsURL
	 *            folder holding the update scripts 0.sql, 1.sql, ...
	 */
	void setUpdateScriptsURL(URL updateScriptsURL);

	/**
	 * @param pluginPackages
	 *            class path bases (directories or jars) searched for plugin update executors
	 */
	void setPluginPackages(URL... pluginPackages);
}
