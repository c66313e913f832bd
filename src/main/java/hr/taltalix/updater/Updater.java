package hr.taltalix.updater;

import hr.taltalix.common.data.PosData;

import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Implementation of updater used in POS. Updater is used to track application
 * version. Version is stored in the table given by name.
 * <h2>Procedure</h2>
 * <ol>
 * <li>On application start call {@link Updater#check(Connection, int, String)}
 * The updater will create the version table if it doesn't exist.</li>
 *
 * <li>Check returned {@link VersionState}. If it's
 * {@link VersionState#DBASE_OLDER}, call
 * {@link Updater#update(Connection, int, UpdateExecutor, String)} Implement
 * UpdateExecutor interface to run your migration scripts.
 * <li>If {@link VersionState#DBASE_NEWER} - the application is older than
 * the database
 *
 * <li>If {@link VersionState#VERSIONS_EQUAL} - everything is OK
 * </ol>
 */
public interface Updater {

    /**
     * Oracle JDBC driver class name
     */
    String ORACLE = "oracle.jdbc.OracleDriver";
    /**
     * These driver class names are the only keys UpdaterFactory.build accepts.
     */
    String POSTGRESQL = "org.postgresql.Driver";

    /**
     * Check database version
     */
    VersionState check(Connection connection, int applicationVersion, String baseName) throws SQLException;

    /**
     * Update database version from current to application version.
     */
    List<PosData> update(Connection connection, int applicationVersion, UpdateExecutor executor, String baseName) throws UpdateException, SQLException;

    /**
     * Update database version from current to application version.
     */
    List<PosData> updateAndShowError(Connection connection, int applicationVersion, UpdateExecutor executor, String baseName) throws UpdateException, SQLException;

    /**
     * Provides path to init scripts. Use if your init URL is non-standard.
     *
     * @param initUrl Path to init scripts
     */
    void setInitUrl(URL initUrl);
    
    /**
     * Get database version.
     */
    int getDBaseVersion(Connection connection, String baseName) throws SQLException;

    /**
     * Get database version.
     */
    int getDBaseVersion(Connection connection, String baseName, String schema) throws SQLException;

    /**
     * Check database version
     */
    VersionState check(Connection connection, int applicationVersion, String baseName, String schema) throws SQLException;

    /**
     * Odraditi promjene sesije koje najkasnije trebaju bitti prije prihvacanja aktivnosti na novoj verziji baze
     */
    public Connection prepareSessionForDBUpgrade(Connection connection);

    /**
     * Odradit aktivnosti koje trebaju bitti tek nakon prihvacanja aktivnosti na novoj verziji baze, a slobodno se zatvaranje staroga connectiona
     */
    public void finishSessionAfterDBUpgrade(Connection connection);

    /**
     * Called on the connection returned by prepareSessionForDBUpgrade after the update succeeds,
     * and before finishSessionAfterDBUpgrade receives the original connection. The PostgreSQL
     * updater's own upgrade session runs with autocommit, so it commits only a connection without
     * it.
     */
    public void commitChanges(Connection newConnection) throws SQLException;

    /** Database version kept by the POS in its parameter table M_POS_PARAMETAR. */
    default int findDBaseVersion(Connection connection) throws SQLException {
        return getDBaseVersion(connection, "M_POS_PARAMETAR");
    }

    /** Compares the application version with a database version already read. */
    default VersionState check(int applicationVersion, int dbaseVersion) {
        return VersionState.createFromVersions(dbaseVersion, applicationVersion);
    }
}
