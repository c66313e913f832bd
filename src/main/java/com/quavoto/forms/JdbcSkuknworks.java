/*
 * A command-line timing benchmark that opens one Oracle JDBC connection and repeatedly runs two
 * queries on T_POS_RACUNI that use the same filter, printing the summed milliseconds of each.
 * getConnection caches the connection in a static field, so the first successful call fixes it for
 * the rest of the run. A single Statement is created in main and handed to every query helper.
 * StopWatch measures wall-clock milliseconds around each query.
 */
package com.quavoto.forms;

import com.javaunderground.jdbc.JdbcConnectionProvider;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

import oracle.jdbc.driver.OracleDriver;

public class JdbcSkuknworks {

    /**
     * Server, user and password for getConnection; the server is placed between the thin-driver
     * prefix and ":1521:ORCL" to form the URL.
     */
    private static final ConnectionData connectionData = new ConnectionData("db-host.example", "DB_USER", "DB_PASSWORD");

    /**
     * Null until getConnection first succeeds; after that every call returns this instance.
     */
    private static Connection connection;

    public static void main(String[] args) throws SQLException, InterruptedException {

        Connection conn = getConnection(connectionData);
        // Every query shares this Statement, and per JDBC each executeQuery on it closes the
        // ResultSet returned by the previous call.
        Statement s = conn.createStatement();

        countRcTest(s);

    }

    /**
     * Alternates the full count (countRacuni) with the one-row probe (countRacun); time1 is summed
     * into timeSporije and time2 into timeBrze, and the two totals are printed in that order.
     */
    private static void countRcTest(Statement s) throws SQLException {


        int brze = 0;
        int sporije = 0;

        int timeBrze = 0;
        int timeSporije = 0;

        // Timing has millisecond resolution, so a query that finishes in under 1 ms can add 0 in
        // an iteration; the totals are only meaningful summed over all 1000 rounds.
        for (int i = 0; i < 1000; i++) {

            StopWatch stopWatch = new StopWatch();
            stopWatch.start();
            countRacuni(s);
            Long time1 = stopWatch.stopWithoutPrint();

            stopWatch = new StopWatch();
            stopWatch.start();
            countRacun(s);
            Long time2 = stopWatch.stopWithoutPrint();

            // The compound assignment narrows the unboxed long sum to int; 1000 rounds at 3 ms
            // each add up to 3000.
            timeSporije += time1;
            timeBrze += time2;

        }

        System.out.println(timeSporije);
        System.out.println(timeBrze);

    }

    /**
     * Reads the current max id, inserts one row per statement for the next million ids, then
     * prints the row count; with max 41 it inserts ids 42 through 1000041, and the 10 ms pauses
     * alone add at least 10,000 seconds.
     */
    private static void insertIntoProducts(Statement s) throws SQLException, InterruptedException {

        ResultSet rs = s.executeQuery("SELECT max(id) FROM M_PRODUCT");
        if (rs.next()) {
            System.out.println("MAX " + rs.getString(1));
        } else {
            System.out.println("NoData");
        }

        // max() always yields one row, and on an empty table it is SQL NULL, which getLong reads
        // as 0, so numbering starts at 1.
        Long startNo = rs.getLong(1) + 1;

        long endNo = startNo + 1000000L;

        for (long i = startNo; i < endNo; i++) {
            s.executeQuery("INSERT INTO M_PRODUCT (ID) VALUES (" + i + ")");

            Thread.sleep(10);

        }

        rs = s.executeQuery("SELECT count(*) FROM M_PRODUCT");
        if (rs.next()) {
            System.out.println("Count " + rs.getString(1));
        } else {
            System.out.println("NoData");
        }
    }

    private static void countRacuniTest(Statement s) throws SQLException {

        s.executeQuery("SELECT count(*) FROM T_POS_RACUNI WHERE id_kase = 1");


    }

    /**
     * The count has to consider every row that matches all three NOT NULL conditions.
     */
    private static void countRacuni(Statement s) throws SQLException {

        s.executeQuery("SELECT count(*) FROM T_POS_RACUNI where REDNI_BROJ_RACUNA IS NOT NULL" +
                "        AND ZASTITNI_KOD IS NOT NULL" +
                "        AND jir IS not NULL");

    }

    /**
     * ROWNUM <= 1 returns at most one id, so this only shows whether any row passes the same
     * filter as countRacuni.
     */
    private static void countRacun(Statement s) throws SQLException {

        s.executeQuery("SELECT id FROM t_POS_racuni WHERE ROWNUM <=1" +
                " AND REDNI_BROJ_RACUNA IS NOT NULL" +
                "        AND ZASTITNI_KOD IS NOT NULL" +
                "        AND jir IS not NULL");

    }

    private static void countRowNumRacuni(Statement s) throws SQLException {

        // The inner query is cut to at most one row, so the count is 0 or 1.
        s.executeQuery("SELECT count(*) FROM (Select id from t_POS_racuni where id_kase = 1) WHERE ROWNUM <=1");
    }

    private static void countFlagRacuni(Statement s) throws SQLException {

        // dual has a single row, so the count is 1 when any row with id_kase = 1 exists and 0
        // otherwise.
        s.executeQuery("select count(*) flag from dual where exists (select null from t_pos_racuni where id_kase=1)");

    }

    private static void readOneEntry(Statement s) throws SQLException {
        // MessageFormat puts the table name into {0}; only the first returned row is printed.
        ResultSet rs = s.executeQuery(MessageFormat.format("SELECT value FROM {0}", "M_POS_PARAMETAR"));
        if (rs.next()) {
            System.out.println("Dbversion " + rs.getString(1));
        } else {
            System.out.println("NoData");
        }
    }

    private static void readManyEntry(Statement s) throws SQLException {

        ResultSet rs2 = s.executeQuery(MessageFormat.format("SELECT id_kase, redni_broj_racuna FROM {0}", "T_POS_RACUNI"));
        while (rs2.next()) {
            System.out.println("kasa " + rs2.getString(1) + " rbr " + rs2.getString(2));
        }
    }

    /**
     * Registers the Oracle driver, opens the connection and prints the product name and version
     * once; SQLException is rethrown unchecked, so callers do not declare it.
     */
    private static Connection getConnection(ConnectionData connectionData) {

        // Once a connection is cached, the argument is ignored.
        if (null != connection) {
            return connection;
        }

        try {

            /*

            define connection
             */

            DriverManager.registerDriver(new OracleDriver());
            connection = JdbcConnectionProvider.getConnection("jdbc:oracle:thin:@" + connectionData.getServer() + ":1521:ORCL",
                    connectionData.getUsername(),
                    connectionData.getPassword());

            DatabaseMetaData meta = connection.getMetaData();
            System.out.println(meta.getDatabaseProductName() + "," + meta.getDatabaseProductVersion());


            return connection;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }


    private static class ConnectionData {
        private final String server;
        private final String username;
        private final String password;

        public ConnectionData(String server, String username, String password) {
            this.server = server;
            this.username = username;
            this.password = password;
        }

        public String getServer() {
            return server;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }

    /**
     * start must be called before either stop method; otherwise startTime is 0 and the result is
     * the current epoch time in milliseconds.
     */
    private static class StopWatch {

        private long startTime;

        public void start() {
            startTime = System.currentTimeMillis();
        }

        public long stop() {
            long l = System.currentTimeMillis() - startTime;
            System.out.println("Milis: " + l);
            return l;
        }

        public long stopWithoutPrint() {
            long l = System.currentTimeMillis() - startTime;
            return l;
        }


    }

}
