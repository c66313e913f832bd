/*
 * Builds the update executor for one connection: a dbase executor that runs the SQL scripts, plus
 * plugin executors found by scanning the configured archives for classes in the plugin package.
 * The setters must run before create. With no plugin archives set, no scan happens and only the
 * dbase executor runs. A plugin class that cannot be found or instantiated aborts with
 * UpdateException.
 */
package hr.taltalix.updater;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.scannotation.AnnotationDB;

/**
 * Builds a {@link CompositeUpdateExecutor}: first a {@link DbaseExecutor} running the SQL scripts
 * from the update scripts location, then every concrete {@link UpdateExecutor} class found in the
 * plugin package ({@value #PLUGIN_PACKAGE}) of the plugin class bases, in class name order.
 */
public class DefaultUpdateExecutorFactory implements UpdateExecutorFactory {

	private static final Log LOG = LogFactory.getLog(DefaultUpdateExecutorFactory.class);

	/** Package holding the java update plugins. */
	public static final String PLUGIN_PACKAGE = "hr.taltalix.updater.java";

	private URL updateScriptsURL;

	/**
	 * Starts empty, and the setter turns null into an empty array, so findPluginExecutors can test
	 * the length without a null check.
	 */
	private URL[] pluginPackages = new URL[0];

	@Override
	public UpdateExecutor create(Connection connection) throws UpdateException {
		// A null scripts URL is accepted here and only fails once the dbase executor builds its
		// script URLs.
		DbaseExecutor dbaseExecutor = new DbaseExecutor(updateScriptsURL);
		dbaseExecutor.setConnection(connection);

		CompositeUpdateExecutor executor = new CompositeUpdateExecutor();
		executor.setDbaseExecutor(dbaseExecutor);
		executor.setPluginExecutors(findPluginExecutors());
		return executor;
	}

	private UpdateExecutor[] findPluginExecutors() throws UpdateException {
		List<UpdateExecutor> plugins = new ArrayList<UpdateExecutor>();
		if (pluginPackages.length == 0) {
			return new UpdateExecutor[0];
		}
		AnnotationDB db = new AnnotationDB();
		// Only classes in the plugin package are indexed, so other classes in the same archives
		// are ignored.
		db.setScanPackages(new String[] { PLUGIN_PACKAGE });
		try {
			db.scanArchives(pluginPackages);
		} catch (IOException e) {
			throw new UpdateException(e.getMessage(), e);
		}
		Set<String> classNames = new TreeSet<String>(db.getClassIndex().keySet());
		for (String className : classNames) {
			try {
				// The class is initialized as it loads. Interfaces, abstract bases and non-public
				// classes in the package are skipped, and each remaining class is created with its
				// no-argument constructor.
				Class<?> clazz = Class.forName(className, true, getClass().getClassLoader());
				if (UpdateExecutor.class.isAssignableFrom(clazz) && !clazz.isInterface()
						&& !java.lang.reflect.Modifier.isAbstract(clazz.getModifiers())
						&& java.lang.reflect.Modifier.isPublic(clazz.getModifiers())) {
					LOG.info("Update plugin: " + className);
					plugins.add((UpdateExecutor) clazz.newInstance());
				}
			} catch (ClassNotFoundException e) {
				throw new UpdateException(e.getMessage(), e);
			} catch (InstantiationException e) {
				throw new UpdateException(e.getMessage(), e);
			} catch (IllegalAccessException e) {
				throw new UpdateException(e.getMessage(), e);
			}
		}
		return plugins.toArray(new UpdateExecutor[plugins.size()]);
	}

	@Override
	public void setUpdateScriptsURL(URL updateScriptsURL) {
		this.updateScriptsURL = updateScriptsURL;
	}

	@Override
	public void setPluginPackages(URL... pluginPackages) {
		this.pluginPackages = null != pluginPackages ? pluginPackages : new URL[0];
	}
}
