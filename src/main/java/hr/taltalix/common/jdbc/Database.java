/*
 * Defines the fixed set of supported database kinds. Each constant carries its JDBC driver class,
 * a folder path, display text, a driver display name, and a default port, server and SID. The
 * constructor is private, so the five public constants are the only instances and can be compared
 * by reference. Lookups map a driver class name or a JDBC URL back to a constant. ORACLE, ORACLEXE
 * and ORACLE_OSTALO share a driver class, so the lookup by driver returns whichever sorts first by
 * display text, and the URL lookup falls back to ORACLE_OSTALO.
 */
package hr.taltalix.common.jdbc;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Database {

    public static final Database ORACLE = new Database("ORACLE", "oracle.jdbc.OracleDriver", "/oracle", "Oracle",
            "Oracle JDBC driver", "1521", "", "ORCL");
    public static final Database ORACLEXE = new Database("ORACLEXE", "oracle.jdbc.OracleDriver", "/oraclexe",
            "Oracle XE", "Oracle JDBC driver", "1521", "localhost", "XE");
    public static final Database POSTGRES = new Database("POSTGRES", "org.postgresql.Driver", "/postgres",
            "PostgreSQL", "PostgreSQL JDBC Driver", "5432", "", "postgres");
    public static final Database ORACLE_OSTALO = new Database("ORACLE_OSTALO", "oracle.jdbc.OracleDriver", "/oracle",
            "Oracle ostalo", "Oracle JDBC driver", "1521", "", "ORCL");
    public static final Database HSQLDB = new Database("HSQLDB", "org.hsqldb.jdbcDriver", "/hsqldb", "HSQLDB",
            "HSQLDB JDBC driver", "9001", "localhost", "");
    private final String name;
    private final String driver;
    private final String folder;
    private final String text;
    private final String connectionDriverName;
    private final String defaultPort;
    private final String defaultServer;
    private final String defaultSID;

    private Database(String name, String driver, String folder, String text, String connectionDriverName,
            String defaultPort, String defaultServer, String defaultSID) {
        this.name = name;
        this.driver = driver;
        this.folder = folder;
        this.text = text;
        this.connectionDriverName = connectionDriverName;
        this.defaultPort = defaultPort;
        this.defaultServer = defaultServer;
        this.defaultSID = defaultSID;
    }

    public String getDriver() {
        return driver;
    }

    public String getFolder() {
        return folder;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return text;
    }

    public String getDefaultPort() {
        return defaultPort;
    }

    public String getDefaultServer() {
        return defaultServer;
    }

    public String getDefaultSID() {
        return defaultSID;
    }

    /**
     * Reflection picks up every public field of type Database, which is the five constants.
     * field.get ignores its argument for static fields, so passing the field name still works. The
     * result is sorted case-sensitively by display text: HSQLDB, Oracle, Oracle XE, Oracle ostalo,
     * PostgreSQL. A new array is built on each call.
     */
    public static Database[] getSupportedDatabases() {
        List funkcije = new LinkedList();

        Field[] fields = Database.class.getFields();
        for (Field field : fields) {
            if (field.getType().equals(Database.class)) {
                try {
                    funkcije.add(field.get(field.getName()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        //sortiraj
        Collections.sort(funkcije, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return o1.toString().compareTo(o2.toString());
            }
        });

        return (Database[]) funkcije.toArray(new Database[0]);
    }

    /**
     * Vraca unaprijed definirane objekte baza podataka.
     */
    public static Database[] getDatabases() {
        // Unlike getSupportedDatabases, this leaves out HSQLDB and keeps the order listed here
        // instead of sorting.
        List funkcije = new LinkedList();

        funkcije.add(ORACLE);
        funkcije.add(ORACLEXE);
        funkcije.add(ORACLE_OSTALO);
        funkcije.add(POSTGRES);

        return (Database[]) funkcije.toArray(new Database[0]);
    }

    /**
     * Vraca Databaseobject za driver klasu
     *
     * @param driver s kojim radi database object
     * @return Vraca Database za driver klasu
     */
    public static Database getByDriver(String driver) {
        // The list is re-read through reflection on each access and the first match in sorted
        // order wins. For "oracle.jdbc.OracleDriver" that is ORACLE ("Oracle" sorts before "Oracle
        // XE" and "Oracle ostalo"). An unknown or null driver gives null.
        for (int i = 0; i < Database.getSupportedDatabases().length; i++) {
            Database database = Database.getSupportedDatabases()[i];
            if (database.getDriver().equals(driver)) {
                return database;
            }
        }
        return null;
    }

    public static Database getByDriverAndConnectionString(String driver, String connectionUrl) {
        Database database = getByDriver(driver);

        if (null != database && null != database.getDriver() && database.getDriver().equals(driver)
                && connectionUrl.contains("XE")) {
            return Database.ORACLEXE;
        } else {
            return database;
        }
    }

    /**
     * Vraca database koji odgovara connection stringu
     */
    public static Database getdatabaseFromConnectionUrl(String connectionUrl) {
        Pattern pattern = Pattern.compile("^jdbc:([^:]+):");
        Matcher matcher = pattern.matcher(connectionUrl);
        if (matcher.find()) {
            return getDatabaseFromString(matcher.group(1));
        } else {
            return Database.ORACLE_OSTALO;
        }
    }

    /**
     * "postgresql" matches POSTGRES's display text "PostgreSQL" ignoring case, and "oracle"
     * matches ORACLE's name after upper-casing. Anything else, such as "hsqldb", gives
     * ORACLE_OSTALO, and this path never yields ORACLEXE or HSQLDB.
     */
    private static Database getDatabaseFromString(String dr) {
        if (Database.POSTGRES.toString().equalsIgnoreCase(dr)) {
            return Database.POSTGRES;
        } else if (Database.ORACLE.getName().equals(dr.toUpperCase())) {
            return Database.ORACLE;
        } else {
            return Database.ORACLE_OSTALO;
        }
    }

    /**
     * Vraca default backup folder za XE bazu.
     */
    public static String getDefaultXEBackupFolder() {
        // The doubled backslashes are Java escapes, so the returned value is
        // C:\ShareDir\iii\Backup.
        return "C:\\ShareDir\\iii\\Backup";
    }

    public String getConnectionDriverName() {
        return this.connectionDriverName;
    }
}
