/*
 * Prepares Hibernate settings before Spring's session factory is built. afterPropertiesSet first
 * loads a properties file from the configured URL. If custom database authorization is on, it
 * overwrites the connection settings with values from UtilitiesConfiguration. It then applies the
 * configMap overrides, expands "~" in the connection URL and runs the initializeDatabase hook.
 * Finally it hands the result to the parent bean.
 */
package hr.taltalix.common.orm.hibernate3;

import hr.taltalix.common.utilities.UtilitiesConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

public class LocalSessionFactoryBean extends org.springframework.orm.hibernate3.LocalSessionFactoryBean {

	private static final String USER_HOME_KEY = "user.home";
	private static final String CURRENT_PATH = ".";

	private URL configLocationURL;

	private Map<String, String> configMap;

	private boolean useCustomDatabaseAuthorization = false;

	public LocalSessionFactoryBean() {
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// The properties must be in place before the parent builds the factory from them.
		loadConfigLocation();
		super.afterPropertiesSet();
	}

	public void setConfigLocation(String configLocation) throws Exception {
		// The name is resolved as a classpath resource through this class's class loader, not as a
		// file path.
		setConfigLocationURL(LocalSessionFactoryBean.class.getClassLoader().getResource(configLocation));
	}

	public void setConfigLocationURL(URL configLocationURL) throws Exception {
		this.configLocationURL = configLocationURL;
	}

	private void loadConfigLocation() throws Exception {
		Properties properties = new Properties();
		InputStream inputStream = null;
		try {
			inputStream = configLocationURL.openStream();
			properties.load(inputStream);

			// Preference values are written before fixProperties runs, so any configMap entry for
			// the same key replaces them.
			if (useCustomDatabaseAuthorization) {
				loadFromPreferences(properties);
			}
			fixProperties(properties);
			initializeDatabase();

			setHibernateProperties(properties);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	private void loadFromPreferences(Properties properties) {
		properties.put("hibernate.connection.driver_class", UtilitiesConfiguration.getDatabase().getDriver());
		if (UtilitiesConfiguration.isUseServiceName()) {
			properties.put("hibernate.connection.service.url", UtilitiesConfiguration.getDatabaseServiceUrl());
		} else {
			properties.put("hibernate.connection.url", UtilitiesConfiguration.getDatabaseUrl());
		}
		properties.put("hibernate.connection.username", UtilitiesConfiguration.getDatabaseUsername());
		properties.put("hibernate.connection.password", UtilitiesConfiguration.getDatabasePassword());
	}

	// Hook for subclasses, called before the Hibernate properties are applied.
	protected void initializeDatabase() {
		
	}

	private void fixProperties(Properties properties) {
		if(null != configMap) {
			// Every configMap entry is written whether or not the file had the key, so configMap
			// can add keys as well as override them.
			for (String key : configMap.keySet()) {
				if (properties.containsKey(key)) {
					properties.remove(key);
				}
				properties.put(key, fixValue(key));
			}
		}
		// Only the connection URL gets "~" expansion, and it runs after the configMap values are
		// in. For example, "jdbc:h2:~/db" with user.home "C:\Users\dev" becomes
		// "jdbc:h2:C:/Users/dev/db".
		properties.put("hibernate.connection.url", replaceUserHome(properties.getProperty("hibernate.connection.url")));
	}

	private String fixValue(String key) {
		String value = configMap.get(key);
		// Every "%u" is replaced with the user.name system property, so "~/%u/db" for user "dev"
		// becomes "~/dev/db".
		return value.replace("%u", System.getProperty("user.name"));
	}

	private String replaceUserHome(String path) {
		// Backslashes become forward slashes so Windows home paths work inside URLs, and "." is
		// used when user.home is unset.
		return path.replace("~", System.getProperty(USER_HOME_KEY, CURRENT_PATH).replace("\\", "/"));
	}

	public void setConfigMap(Map<String, String> configMap) {
		this.configMap = configMap;
	}

	public void setUseCustomDatabaseAuthorization(boolean useCustomDatabaseAuthorization) {
		this.useCustomDatabaseAuthorization = useCustomDatabaseAuthorization;
	}

}
