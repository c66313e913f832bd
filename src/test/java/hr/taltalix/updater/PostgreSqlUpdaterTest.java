/*
 * Runs the PostgreSQL updater against a throwaway database created for each test on the server
 * given by the pos.test.db url, user and password properties, and skips when any of them is
 * missing. Each test writes numbered .sql files into a temporary folder and sets the stored
 * version with databaseAtVersion. It then calls update, which builds the executor from the folder
 * URL, collects its progress messages and commits. Assertions read back tables, the version row
 * and the messages. After each test the connection is closed, the database dropped and the folder
 * deleted.
 */
package hr.taltalix.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hr.taltalix.common.data.PosData;
import hr.taltalix.pos.messages.Message;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The updater brings a PostgreSQL database from the version in its parameter table to
 * the application's, running the numbered scripts of a URL folder through the executor factory the
 * PosUpdater uses. A fresh database per test, as LocalDatabaseTest makes one (-Dpos.test.db.*).
 */
public class PostgreSqlUpdaterTest {

    /**
     * Name of the version table passed to every updater call.
     */
    private static final String TABLE = "X_POS_VERZIJA";

    private String adminUrl;
    private String user;
    private String password;
    private String dbName;
    private Connection connection;
    private File scripts;
    /**
     * Progress messages from the executor, in the order they arrive.
     */
    private final List<Message> messages = new ArrayList<Message>();

    @Before
    public void createDatabase() throws Exception {
        adminUrl = System.getProperty("pos.test.db.url");
        user = System.getProperty("pos.test.db.user");
        password = System.getProperty("pos.test.db.password");
        Assume.assumeTrue("pos.test.db.url/user/password not set", null != adminUrl && null != user && null != password);
        // nanoTime keeps names apart between tests and runs sharing a server; the name is
        // lowercase letters, digits and underscores, so it needs no quoting.
        dbName = "upd_test_" + System.nanoTime();
        try (Connection admin = DriverManager.getConnection(adminUrl, user, password);
             Statement st = admin.createStatement()) {
            // CREATE DATABASE cannot run inside a transaction block, so it goes through an admin
            // connection left in the default autocommit mode.
            st.execute("CREATE DATABASE " + dbName);
        }
        connection = DriverManager.getConnection(adminUrl.substring(0, adminUrl.lastIndexOf('/') + 1) + dbName, user, password);
        // Autocommit is off, so every helper commits its own changes explicitly.
        connection.setAutoCommit(false);
        scripts = Files.createTempDirectory("sql").toFile();
    }

    @After
    public void dropDatabase() throws Exception {
        // The test connection is closed first, since PostgreSQL refuses to drop a database that
        // still has sessions.
        if (null != connection) {
            connection.close();
        }
        // When the assumption skipped the test, the fields are still null and only the folder
        // cleanup runs.
        if (null != dbName && null != adminUrl) {
            try (Connection admin = DriverManager.getConnection(adminUrl, user, password);
                 Statement st = admin.createStatement()) {
                st.execute("DROP DATABASE IF EXISTS " + dbName);
            }
        }
        FileUtils.deleteQuietly(scripts);
    }

    /**
     * Scripts are named by version, e.g. 31.sql, which is how the executor finds them in the
     * folder.
     */
    private void script(int version, String sql) throws Exception {
        FileUtils.writeStringToFile(new File(scripts, version + ".sql"), sql, StandardCharsets.UTF_8);
    }

    /** The database as an earlier release left it: version table holding the given version. */
    private void databaseAtVersion(Updater updater, int version) throws SQLException {
        // check runs first so the version table exists; its version row is then overwritten with
        // the wanted value and committed.
        updater.check(connection, version, TABLE);
        try (Statement st = connection.createStatement()) {
            st.executeUpdate("UPDATE " + TABLE + " SET value='" + version + "' WHERE key='version'");
        }
        connection.commit();
    }

    private List<PosData> update(Updater updater, int appVersion) throws Exception {
        DefaultUpdateExecutorFactory factory = new DefaultUpdateExecutorFactory();
        factory.setUpdateScriptsURL(scripts.toURI().toURL());
        UpdateExecutor executor = factory.create(connection);
        ((CompositeUpdateExecutor) executor).setMessageReceiver(messages::add);
        List<PosData> log = updater.updateAndShowError(connection, appVersion, executor, TABLE);
        connection.commit();
        return log;
    }

    /**
     * Joins the first column of each row with a trailing ';'; no rows give an empty string.
     */
    private String query(String sql) throws SQLException {
        try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            StringBuilder b = new StringBuilder();
            while (rs.next()) {
                b.append(rs.getString(1)).append(';');
            }
            return b.toString();
        }
    }

    @Test
    public void scriptsAfterTheStoredVersionRunInOrderAndTheVersionIsRaised() throws Exception {
        Updater updater = UpdaterFactory.build(Updater.POSTGRESQL);
        // Stored version 30: script 30 must not run, so t_old must not appear.
        databaseAtVersion(updater, 30);
        script(30, "CREATE TABLE t_old (n INT);");
        script(31, "CREATE TABLE t_order (n INT, txt VARCHAR(20));\n");
        script(32, "INSERT INTO t_order VALUES (32, 'b');\n-- bill counters\n");
        // Comment lines sit between statements; the result 32|b|33 shows scripts 31, 32 and 33
        // each ran, and in that order.
        script(33, "ALTER TABLE t_order ADD COLUMN extra INT;\n-- derived\nUPDATE t_order SET extra = n + 1;\n");

        update(updater, 33);

        assertEquals("32|b|33;", query("SELECT n || '|' || txt || '|' || extra FROM t_order"));
        assertEquals("33;", query("SELECT value FROM " + TABLE + " WHERE key='version'"));
        assertEquals("", query("SELECT tablename FROM pg_tables WHERE tablename='t_old'"));
        assertEquals(VersionState.VERSIONS_EQUAL, updater.check(connection, 33, TABLE));
        // One message per script, "Verzija n / target", from 31 up to 33.
        assertEquals("Verzija 31 / 33", messages.get(0).getText());
        assertEquals("Verzija 33 / 33", messages.get(messages.size() - 1).getText());
    }

    /**
     * A database newer than the application is refused without running anything; equal versions
     * run nothing either; a statement that fails in any script is reported in the result.
     */
    @Test
    public void newerDatabaseIsRefusedAndFailuresAreReported() throws Exception {
        Updater updater = UpdaterFactory.build(Updater.POSTGRESQL);
        // Stored 40 against an application at 33 makes the database the newer one.
        databaseAtVersion(updater, 40);
        script(33, "CREATE TABLE t_never (n INT);");
        try {
            update(updater, 33);
            fail("database newer than the application");
        } catch (UpdateException e) {
            assertEquals(VersionState.DBASE_NEWER, e.getVersionState());
        }
        // Equal versions run nothing, and the log comes back null.
        assertNull(update(updater, 40));
        assertEquals("", query("SELECT tablename FROM pg_tables WHERE tablename='t_never'"));
        assertEquals("40;", query("SELECT value FROM " + TABLE + " WHERE key='version'"));

        // Script 41 inserts into a table that does not exist; the log must name t_missing in both
        // its function and its message text.
        script(41, "CREATE TABLE t_a (n INT);\nINSERT INTO t_missing VALUES (1);\n");
        script(42, "CREATE TABLE t_b (n INT);\n");
        List<PosData> log = update(updater, 42);
        boolean reported = false;
        for (PosData d : log) {
            reported |= d.getFunkcija().contains("t_missing") && d.getPoruka().contains("t_missing");
        }
        assertTrue("failed statement of script 41 reported: " + log.size(), reported);
        assertFalse(log.isEmpty());
    }

    /**
     * A database where the password of login pos was never stored: the upgrade runs on the
     * connection it was given, and its changes are kept once the session is finished.
     */
    @Test
    public void upgradeOnTheGivenConnectionIsCommitted() throws Exception {
        Updater updater = UpdaterFactory.build(Updater.POSTGRESQL);
        databaseAtVersion(updater, 30);
        try (Statement st = connection.createStatement()) {
            // Login table and a function reading the pos password, with no row inserted, so that
            // password was never stored.
            st.execute("CREATE TABLE M_POS_PRIJAVA (KORISNIK VARCHAR(255) NOT NULL PRIMARY KEY, LOZINKA VARCHAR(255) NOT NULL)");
            st.execute("CREATE FUNCTION p1() RETURNS TEXT LANGUAGE SQL STABLE AS $$ SELECT encode(convert_to(LOZINKA, 'UTF8'), 'base64') FROM M_POS_PRIJAVA WHERE KORISNIK = 'pos' $$");
        }
        connection.commit();
        script(31, "CREATE TABLE t_kept (n INT);\n");

        // The executor, the update and the commit all use the session returned here; finish is
        // called on the original connection.
        Connection session = updater.prepareSessionForDBUpgrade(connection);
        DefaultUpdateExecutorFactory factory = new DefaultUpdateExecutorFactory();
        factory.setUpdateScriptsURL(scripts.toURI().toURL());
        UpdateExecutor executor = factory.create(session);
        ((CompositeUpdateExecutor) executor).setMessageReceiver(messages::add);
        updater.updateAndShowError(session, 31, executor, TABLE);
        updater.commitChanges(session);
        updater.finishSessionAfterDBUpgrade(connection);

        // A new connection reads the result, so the checks see only what was committed.
        connection = DriverManager.getConnection(adminUrl.substring(0, adminUrl.lastIndexOf('/') + 1) + dbName, user, password);
        assertEquals("31;", query("SELECT value FROM " + TABLE + " WHERE key='version'"));
        assertEquals("t_kept;", query("SELECT tablename FROM pg_tables WHERE tablename='t_kept'"));
    }

    /** A database without the version table first gets the whole init script, every statement of it. */
    @Test
    public void initScriptRunsEveryStatement() throws Exception {
        // The version 0 script serves as the init script.
        script(0, "CREATE TABLE t_init_a (n INT);\nCREATE TABLE t_init_b (n INT);\n");
        Updater updater = UpdaterFactory.build(Updater.POSTGRESQL);
        updater.setInitUrl(new File(scripts, "0.sql").toURI().toURL());

        // check on a database without the version table runs the init script; both tables must
        // exist, so every statement ran, not only the first.
        updater.check(connection, 1, TABLE);

        assertEquals("t_init_a;t_init_b;", query("SELECT tablename FROM pg_tables WHERE tablename LIKE 't_init%' ORDER BY 1"));
    }
}
