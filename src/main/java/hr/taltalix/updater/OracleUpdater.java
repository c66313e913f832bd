/*
 * Supplies the Oracle SQL templates that AbstractUpdater fills through MessageFormat to create,
 * read, seed and update the version row of the parameter table, and switches session roles around
 * an upgrade. In the templates {0} is the table name and {1} the next id, and each doubled single
 * quote becomes one literal quote, so the key reads 'version'.
 */
package hr.taltalix.updater;

import hr.taltalix.common.utilities.UtilitiesConfiguration;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Oracle-specific updater.
 * 
 */
public class OracleUpdater extends AbstractUpdater {

    /** Logger. */
    private static final Log LOG = LogFactory.getLog(OracleUpdater.class);

    /** SQL naredba za dohvat verzije database-a. */
    private static final String SQL_FIND_DBASE_VERSION = "SELECT value FROM {0} WHERE key=''version''";
    /** Sql create table script, first element is table name. */
    private static final String SQL_CREATE_TABLE =
        "CREATE TABLE {0}\n" +
        "(\n" +
        "  ID                NUMERIC         NOT NULL,\n" +
        "  KEY               VARCHAR2(255)   NOT NULL,\n" +
        "  VALUE             VARCHAR2(255)           ,\n" +
        "  VERZIJA           NUMERIC                 ,\n" +
        "  UNOS_KORISNIK     VARCHAR2(30)            ,\n" +
        "  UNOS_DATUM        DATE                    ,\n" +
        "  IZMJENA_KORISNIK  VARCHAR2(30)            ,\n" +
        "  IZMJENA_DATUM     DATE                    ,\n" +
        "  CONSTRAINT {0}_PK PRIMARY KEY (ID)\n" +
        ");\n" +
        "CREATE UNIQUE INDEX {0}_UK ON {0}\n" +
        "(KEY);";
    /** Sql insert first version script, first element is table name, second is next id. */
    private static final String SQL_INSERT_FIRST_VERSION =
        "INSERT INTO {0} (ID, KEY, VALUE, VERZIJA) VALUES ({1}, ''version'', ''-1'', 0)";
    /** Sql update version script, first element is table name. */
    private static final String SQL_UPDATE_VERSION = "UPDATE {0} SET value=? WHERE key=''version''";
    /** Sql next id script. */
    private static final String SQL_NEXT_ID = "SELECT MAX(ID) + 1 FROM {0}";

    /** {@inheritDoc} */
    @Override
    protected String getSqlCreateTable() {
        // The script holds two statements; the caller splits on semicolons and String.split drops
        // the empty tail after the final one, so exactly CREATE TABLE and CREATE UNIQUE INDEX run,
        // e.g. PARAMETAR_PK and PARAMETAR_UK for table PARAMETAR.
        return SQL_CREATE_TABLE;
    }

    /** {@inheritDoc} */
    @Override
    protected String getSqlFindDbaseVersion() {
        return SQL_FIND_DBASE_VERSION;
    }

    /** {@inheritDoc} */
    @Override
    protected String getSqlInsertFirstVersion() {
        return SQL_INSERT_FIRST_VERSION;
    }

    /** {@inheritDoc} */
    @Override
    protected String getSqlUpdateVersion() {
        return SQL_UPDATE_VERSION;
    }

    /** {@inheritDoc} */
    @Override
    protected String getSqlNextId() {
        // On an empty table MAX(ID) + 1 is NULL, which getInt reads as 0, so the first version row
        // gets id 0.
        return SQL_NEXT_ID;
    }

    @Override
    public Connection prepareSessionForDBUpgrade(Connection conn) {
        try (Statement stmt = conn.createStatement()) {
            String lozinka = UtilitiesConfiguration.getClassPreferences(OracleUpdater.class).get("pos_inst.lozinka", "POS_INST_PASSWORD");
            stmt.executeQuery("SET ROLE POS_INST IDENTIFIED BY " + lozinka + ", POS_MANAGER");
        } catch (SQLException e) {
            // A failure is only logged; the connection is returned as given, so the upgrade still
            // runs with whatever roles the session already had.
            LOG.error("NEMA ROLE POS_MANAGER!" + e.getMessage());
        }
        return conn;
    }
    @Override
    public void finishSessionAfterDBUpgrade(Connection connection) {
        // Leaves only POS_MANAGER enabled, dropping the POS_INST role switched on before the
        // upgrade.
        try (Statement stmt = connection.createStatement()) {
            stmt.executeQuery("SET ROLE POS_MANAGER");
        } catch (SQLException e) {
            LOG.error("NEMA ROLE POS_MANAGER!" + e.getMessage());
        }
    }

    @Override
    public void commitChanges(Connection connection) throws SQLException {
        connection.commit();
    }

}
