/*
 * Supplies the PostgreSQL forms of the version-table statements and sets up a separate session for
 * the database upgrade. prepareSessionForDBUpgrade reads the caller's search path and a password
 * value from the database. It then opens a new autocommit connection on the same URL, in that
 * schema. The caller runs the upgrade on that connection and passes it to commitChanges, and
 * finishSessionAfterDBUpgrade closes whichever connection it is then given.
 */
package hr.taltalix.updater;

import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.utilities.PostgresHashEncrypterDecrypter;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.postgresql.jdbc.PgConnection;

public class PostgreSqlUpdater extends AbstractUpdater {

    /**
     * These patterns use MessageFormat syntax, as the test does when it formats the same update
     * pattern: {0} is the table name and '' yields one quote. With M_POS_PARAMETAR this reads
     * SELECT value FROM M_POS_PARAMETAR WHERE key='version'.
     */
    private static final String SQL_FIND_DBASE_VERSION = "SELECT value FROM {0} WHERE key=''version''";
    /**
     * IF NOT EXISTS on both the table and the unique index on KEY lets this run against an
     * existing table without error, and the index allows only one row per key.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS {0} (\n"
            + "ID                 NUMERIC      NOT NULL PRIMARY KEY,\n"
            + "KEY                VARCHAR(255) NOT NULL,\n"
            + "VALUE              VARCHAR(255),\n"
            + "VERZIJA            NUMERIC,\n"
            + "UNOS_KORISNIK      VARCHAR(30),\n"
            + "UNOS_DATUM         TIMESTAMP(0),\n"
            + "IZMJENA_KORISNIK   VARCHAR(30),\n"
            + "IZMJENA_DATUM      TIMESTAMP(0)\n"
            + ");\n"
            + "CREATE UNIQUE INDEX IF NOT EXISTS {0}_UK ON {0} (KEY);";
    /**
     * {1} is the new row's ID; the row starts with VALUE '-1' and VERZIJA 0.
     */
    private static final String SQL_INSERT_FIRST_VERSION = "INSERT INTO {0} (ID, KEY, VALUE, VERZIJA) VALUES ({1}, ''version'', ''-1'', 0)";
    private static final String SQL_UPDATE_VERSION = "UPDATE {0} SET value=? WHERE key=''version''";
    /**
     * On an empty table MAX(ID) is NULL, so this yields NULL rather than 1.
     */
    private static final String SQL_NEXT_ID = "SELECT MAX(ID) + 1 FROM {0}";

    public PostgreSqlUpdater() {
    }

    @Override
    protected String getSqlCreateTable() {
        return SQL_CREATE_TABLE;
    }

    @Override
    protected String getSqlFindDbaseVersion() {
        return SQL_FIND_DBASE_VERSION;
    }

    @Override
    protected String getSqlInsertFirstVersion() {
        return SQL_INSERT_FIRST_VERSION;
    }

    @Override
    protected String getSqlUpdateVersion() {
        return SQL_UPDATE_VERSION;
    }

    @Override
    protected String getSqlNextId() {
        return SQL_NEXT_ID;
    }

    @Override
    public Connection prepareSessionForDBUpgrade(Connection connection) {
        try {
            String schema = "";
            String password = "";
            Statement s = connection.createStatement();
            ResultSet rs = null;
            try {
                // If several rows come back, the last one wins; the text is then appended to the
                // URL as currentSchema.
                rs = s.executeQuery("show search_path;");
                while (rs.next()) {
                    schema = rs.getString(1);
                }
            } finally {
                DbUtil.closeSafely(s, rs);
            }
            s = connection.createStatement();
            rs = null;
            try {
                // The value this database function returns is decrypted and used as the password
                // of the new connection.
                rs = s.executeQuery("select p1();");
                while (rs.next()) {
                    password = rs.getString(1);
                }
            } finally {
                DbUtil.closeSafely(s, rs);
            }
            // The cast below needs a PostgreSQL driver connection; any other Connection raises
            // ClassCastException, which the catch below does not handle.
            DriverManager.registerDriver((Driver) Class.forName(Database.POSTGRES.getDriver()).newInstance());
            // Until this call succeeds, connection still holds the caller's connection, so a
            // failure in any step above returns the original unchanged; the user name is the fixed
            // literal pos.
            connection = DriverManager.getConnection(((PgConnection) connection).getURL() + "?currentSchema=" + schema, "pos", PostgresHashEncrypterDecrypter.decrypt(password));
            // Each upgrade statement commits as it runs; commitChanges commits only a connection
            // without autocommit, such as the original one returned when this setup fails.
            connection.setAutoCommit(true);
        } catch (SQLException | InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            // Only the message is logged and no exception reaches the caller. The returned
            // connection is then the original, or the new one if only setAutoCommit failed.
            LOG.error(e.getMessage());
        }
        return connection;
    }

    @Override
    public void finishSessionAfterDBUpgrade(Connection connection) {
        DbUtil.closeSafely(connection);
    }

    @Override
    public void commitChanges(Connection newConnection) throws SQLException {
        if (!newConnection.getAutoCommit()) {
            newConnection.commit();
        }
    }
    
}
