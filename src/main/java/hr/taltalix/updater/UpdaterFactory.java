package hr.taltalix.updater;

/**
 * Factory class to build {@link Updater}. Use to create updater for supported
 * databases.
 */
public class UpdaterFactory {

    /**
     * Create updater for dbase. Currently supported Oracle and PostgreSQL.
     */
    public static Updater build(String dbase) {
        // Exact string comparison: null or any other driver name throws IllegalArgumentException.
        if (Updater.ORACLE.equals(dbase)) {
            return new OracleUpdater();
        } else if (Updater.POSTGRESQL.equals(dbase)) {
            return new PostgreSqlUpdater();
        } else {
            throw new IllegalArgumentException("Unsupported database");
        }
    }
}
