/*
 * Keeps database connection settings (driver, URL, user name, encrypted password and service-name
 * flag) in java.util.prefs nodes and falls back to defaults from a hibernate.properties resource
 * chosen by database. All state is static: the choice of user or system root, the cached
 * application node, the class-settings root, an in-memory password, and two cached overrides for
 * the URL and database. Every read tries the stored preference first and the resource file second.
 * updateHibernatePropertyFromFile combines all of these into the final connection Properties.
 * setSystemRoot alone does not drop the cached application node, so it only affects that node if
 * it is called before the first lookup or followed by setApplication.
 */
package hr.taltalix.common.utilities;

import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.jdbc.DbUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads and saves configuration in preferences.
 *
 */
public class UtilitiesConfiguration {

    private static final Log LOGGER = LogFactory.getLog(UtilitiesConfiguration.class);

    /**
     * Root for class settings, assigned on the first getClassPreferences call after properties.xml
     * has been imported.
     */
    private static Preferences classPreferences = null;

    /**
     * Guards the one-time import; once it is true, later calls skip properties.xml.
     */
    private static boolean classPreferencesLoaded = false;

    private static Preferences applicationPreferences = null;

    /**
     * Optional child node under hr/iii; when null, settings live directly in hr/iii.
     */
    private static String application = null;

    /**
     * Password from the last saveUsernameAndPassword call, returned when no encrypted password is
     * stored, for example after saving with savePassword false.
     */
    private static String password = "";

    /**
     * false selects Preferences.userRoot, true selects systemRoot.
     */
    private static boolean systemRoot = false;
    /**
     * When these are non-null, they override the stored values in getDatabaseUrl, getDatabase and
     * getDriver; setting them back to null restores the stored values.
     */
    private static String cachedDatabaseUrl;
    private static Database cachedDatabase;

    public static Preferences getApplicationPreferences() {
        if (null != applicationPreferences) {
            return applicationPreferences;
        }

        // node() creates missing nodes, so the first call with application "x" yields the path
        // /hr/iii/x under the chosen root.
        applicationPreferences = getRoot().node("hr").node("iii");

        if (null != application) {
            applicationPreferences = applicationPreferences.node(application);
        }
        return applicationPreferences;
    }

    private static String getApplicationPreference(String key, String defaultValue) {
        Preferences prefs = getApplicationPreferences();
        return prefs.get(key, defaultValue);
    }

    public static Preferences getClassPreferences(Class<?> klasa) {
        if (!UtilitiesConfiguration.classPreferencesLoaded) {
            InputStream in = null;
            try {
                in = UtilitiesConfiguration.class.getClassLoader().getResourceAsStream("properties.xml");
                if (null != in) {
                    Preferences.importPreferences(in);
                }
            } catch (IOException | InvalidPreferencesFormatException ex) {
                // The loaded flag stays false in this case, so the next call tries the import
                // again.
                throw new RuntimeException("Error reading properties!");
            } finally {
                IOUtils.closeQuietly(in);
            }

            // The root is taken from systemRoot as it stands at the time of the first call.
            UtilitiesConfiguration.classPreferences = UtilitiesConfiguration.getRoot();
            UtilitiesConfiguration.classPreferencesLoaded = true;
        }

        if (null == klasa) {
            return UtilitiesConfiguration.classPreferences;
        }

        // Dots become slashes, so hr.taltalix.Foo maps to the nested nodes hr, taltalix and Foo
        // under the root.
        return UtilitiesConfiguration.classPreferences.node(klasa.getName().replaceAll("\\.", "/"));
    }

    public static Preferences getClassPreferences(Class<?> klasa, boolean isSystemRoot) {
        // This overload re-roots classPreferences on every call, but the properties.xml import
        // still runs only once; it also changes the root that later application-node lookups use.
        UtilitiesConfiguration.systemRoot = isSystemRoot;
        UtilitiesConfiguration.classPreferences = UtilitiesConfiguration.getRoot();
        return getClassPreferences(klasa);
    }

    private static Preferences getRoot() {
        if (UtilitiesConfiguration.systemRoot) {
            return Preferences.systemRoot();
        } else {
            return Preferences.userRoot();
        }
    }

    public static void setApplication(String application) {
        UtilitiesConfiguration.application = application;
        // Dropping the cached node makes the next getApplicationPreferences call rebuild it under
        // the new name.
        UtilitiesConfiguration.applicationPreferences = null;
    }

    public static void setApplication(String application, boolean systemRoot) {
        UtilitiesConfiguration.application = application;
        UtilitiesConfiguration.systemRoot = systemRoot;
        UtilitiesConfiguration.applicationPreferences = null;
    }

    public static void setSystemRoot(boolean isSystemRoot) {
        UtilitiesConfiguration.systemRoot = isSystemRoot;
    }

    //////////////
    //Database
    //////////////
    public static Database getDatabase() {
        if (Objects.nonNull(cachedDatabase)) {
            return cachedDatabase;
        }
        // With no stored driver, the Oracle driver is used as the default; the driver class name
        // is then looked up with Database.getByDriver.
        String driver = UtilitiesConfiguration.getApplicationPreference("hibernate.connection.driver_class",
                Database.ORACLE.getDriver());
        return Database.getByDriver(driver);
    }

    public static String getDatabaseUrl() {
        if (Objects.nonNull(cachedDatabaseUrl)) {
            return cachedDatabaseUrl;
        }
        // The stored service-name flag decides which URL key, and which file default, applies.
        return getDatabaseUrl(getDatabase(), isUseServiceName());
    }

    public static String getDatabaseUrl(Database database, boolean useServiceName) {
        if (useServiceName) {
            // The stored preference wins over the resource file value; the result is null when
            // neither exists.
            return getDatabaseServiceUrl(database);
        } else {
            return getNormalDatabaseUrl(database);
        }
    }

    public static String getDatabaseUrlFromHibernateFile(Database database, boolean useServiceName) {
        if (useServiceName) {
            return getDefaultServiceConectionStringFromHibernatePropertyFile(database);
        } else {
            return getDefaultConectionStringFromHibernatePropertyFile(database);
        }
    }

    public static String getDatabaseServiceUrl() {
        return getDatabaseServiceUrl(getDatabase());
    }

    private static String getDatabaseServiceUrl(Database database) {
        return getApplicationPreference("hibernate.connection.service.url",
                getDefaultServiceConectionStringFromHibernatePropertyFile(database));
    }

    private static String getNormalDatabaseUrl(Database database) {
        return getApplicationPreference("hibernate.connection.url",
                getDefaultConectionStringFromHibernatePropertyFile(database));
    }

    private static String getDefaultServiceConectionStringFromHibernatePropertyFile(Database db) {
        return getPropertyFromHibernateFile(db, "hibernate.connection.service.url");
    }

    private static String getDefaultConectionStringFromHibernatePropertyFile(Database db) {
        return getPropertyFromHibernateFile(db, "hibernate.connection.url");
    }

    public static String getDatabaseUsername() {
        return getApplicationPreference("hibernate.connection.username", "");
    }

    @SuppressWarnings("ConvertToTryWithResources")
    public static String getDatabasePassword() {
        // The stored value is encrypted; an empty value means no password is stored.
        String encPass = getApplicationPreference("hibernate.connection.password", "");
        if ("".equals(encPass)) {
            return password;
        }
        DesEncrypter enc = new DesEncrypter();
        String pass = enc.decrypt(encPass);
        // A stored value that cannot be decrypted gives an empty password, not the in-memory one.
        if (pass == null) {
            return "";
        }
        return pass;
    }

    ///////////////
    //Saving
    ///////////////
    public static void saveDatabaseConnectionProperties(Database database, String url, boolean useServiceName) throws BackingStoreException {
        // The two URL keys are kept separately; only the key matching the flag is overwritten, and
        // the other keeps its old value.
        getApplicationPreferences().put("hibernate.connection.useServiceName", String.valueOf(useServiceName));
        getApplicationPreferences().put("hibernate.connection.driver_class", database.getDriver());
        if (useServiceName) {
            getApplicationPreferences().put("hibernate.connection.service.url", url);
        } else {
            getApplicationPreferences().put("hibernate.connection.url", url);
        }
        // sync writes the changes to the backing store and may throw BackingStoreException.
        getApplicationPreferences().sync();
    }

    @SuppressWarnings("ConvertToTryWithResources")
    public static void saveUsernameAndPassword(String username, String password, boolean savePassword) throws BackingStoreException {
        getApplicationPreferences().put("hibernate.connection.username", username);
        // The encrypted password is stored only when savePassword is true and a password is given;
        // otherwise any stored value is removed. The plain password is still kept in memory below,
        // so getDatabasePassword returns it for the rest of the run.
        if (savePassword && !UtilitiesText.isNullOrEmpty(password)) {
            getApplicationPreferences().put("hibernate.connection.password", new DesEncrypter().encrypt(password));
        } else {
            getApplicationPreferences().remove("hibernate.connection.password");
        }
        getApplicationPreferences().put("hibernate.connection.save_password", String.valueOf(savePassword));
        getApplicationPreferences().sync();
        UtilitiesConfiguration.password = password;
    }

    public static void clearPassword() {
        // After removal, getDatabasePassword falls back to the in-memory password.
        getApplicationPreferences().remove("hibernate.connection.password");
    }

    public static boolean isUseServiceName() {
        return getApplicationPreferences().getBoolean("hibernate.connection.useServiceName", false);
    }

    ///////////////////
    //Hibernate properties
    ///////////////////
    public static String getHibernateDriver() {
        return getPropertyFromHibernateFile(getDatabase(), "hibernate.connection.driver_class");
    }

    public static String getDriver() {
        if (Objects.nonNull(cachedDatabase)) {
            return cachedDatabase.getDriver();
        }
        // The stored preference is used first; the driver named in the current database's resource
        // file is the default.
        return getApplicationPreferences().get("hibernate.connection.driver_class", getHibernateDriver());
    }

    public static String getUrlRegexpFromHibernateFile(Database database, boolean useServiceName) {
        if (useServiceName) {
            return getPropertyFromHibernateFile(database, "hibernate.connection.service.url.regexp");
        } else {
            return getPropertyFromHibernateFile(database, "hibernate.connection.url.regexp");
        }
    }

    /**
     *
     * @param database
     * @param key
     * @return null if key not found.
     */
    public static String getPropertyFromHibernateFile(Database database, String key) {
        try {
            // A missing resource or key gives null here, because getPropertiesFromHibernateFile
            // returns empty Properties rather than failing.
            return getPropertiesFromHibernateFile(database).getProperty(key);
        } catch (BackingStoreException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static Properties getPropertiesFromHibernateFile(Database database) throws BackingStoreException {
        Properties properties = new Properties();
        InputStream in;
        // Class.getResourceAsStream resolves a name without a leading slash against DbUtil's
        // package, so a null database reads the hibernate.properties next to DbUtil.
        if (null != database) {
            in = DbUtil.class.getResourceAsStream(database.getFolder() + "/hibernate.properties");
        } else {
            in = DbUtil.class.getResourceAsStream("hibernate.properties");
        }
        if (in != null) {
            try {
                properties.load(in);
            } catch (IOException e) {
                // A read failure is only logged, so callers see the affected keys as null.
                LOGGER.error("Error reading hibernate properties", e);
            } finally {
                IOUtils.closeQuietly(in);
            }
        } else {
            LOGGER.warn("No Hibernate properties");
        }
        return properties;
    }

    public static Properties getPropertiesFromHibernateFile() throws BackingStoreException {
        return getPropertiesFromHibernateFile(getDatabase());
    }

    /**
     * Starts from the file defaults and overwrites them with the effective URL, user name and
     * password, each null turned into "".
     */
    public static Properties updateHibernatePropertyFromFile() throws BackingStoreException {
        Properties props = getPropertiesFromHibernateFile();

        String url = getDatabaseUrl();

        if (UtilitiesConfiguration.isUseServiceName()) {
            // With a service name, the URL goes into both keys, so hibernate.connection.url always
            // holds the URL that was chosen.
            props.setProperty("hibernate.connection.service.url", (null != url ? url : ""));
            props.setProperty("hibernate.connection.useServiceName", "true");
        }
        props.put("hibernate.connection.url", (null != url ? url : ""));

        String username = UtilitiesConfiguration.getDatabaseUsername();
        props.setProperty("hibernate.connection.username", (null != username ? username : ""));

        String password = UtilitiesConfiguration.getDatabasePassword(); // already decrypted
        props.setProperty("hibernate.connection.password", (null != password ? password : ""));

        return props;
    }

    public static void setCachedDatabaseUrl(String url) {
        // Passing null switches the override off and returns getDatabaseUrl to the stored value.
        cachedDatabaseUrl = url;
    }

    public static void setCachedDatabase(Database aCachedDatabase) {
        cachedDatabase = aCachedDatabase;
    }
}
