package hr.taltalix.updater;

/**
 * Tells {@link DatabaseInitializer} which database version the application needs.
 */
public interface DatabaseVersionProvider {

    /**
     * @return database version the application is written for
     */
    int getDatabaseVersion();
}
