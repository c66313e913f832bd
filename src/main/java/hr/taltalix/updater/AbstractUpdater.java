package hr.taltalix.updater;

import hr.taltalix.common.data.PosData;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract updater class - for common updater logic.
 * 
 */
public abstract class AbstractUpdater implements Updater {

    /** Logger. */
    protected static final Log LOG = LogFactory.getLog(AbstractUpdater.class);

    /** Resource Bundle. */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("bundles/DbaseExecutor");

    /** Url initUrl file for database. */
    private URL initUrl = null;

    /** Table type constant. */
    private static final String TABLE_TYPE = "TABLE";

    /** {@inheritDoc} */
    @Override
    public VersionState check(final Connection connection, final int applicationVersion, String tableName)
        throws SQLException {
        // The version row is read from the table, and VersionState compares it with the
        // application version.
        LOG.info("Checking dbase version...");
        int dbaseVersion = findDBaseVersion(connection, tableName);

        return VersionState.createFromVersions(dbaseVersion, applicationVersion);
    }

    /** {@inheritDoc} */
    @Override
    public VersionState check(final Connection connection, final int applicationVersion, String tableName,
        String databaseUsername) throws SQLException {
        // databaseUsername is not used here, so this overload behaves like the three-argument
        // check.
        LOG.info("Checking dbase version...");
        int dbaseVersion = findDBaseVersion(connection, tableName);

        return VersionState.createFromVersions(dbaseVersion, applicationVersion);
    }

    /** {@inheritDoc} */
    @Override
    public int getDBaseVersion(final Connection connection, final String tableName) throws SQLException {
        LOG.info("Checking dbase version...");

        return findDBaseVersion(connection, tableName);
    }

    /** {@inheritDoc} */
    @Override
    public int getDBaseVersion(final Connection connection, final String tableName, final String databaseUsername)
        throws SQLException {
        LOG.info("Checking dbase version...");

        return findDBaseVersion(connection, tableName);
    }

    /**
     * Stvara parametarsku tablicu.
     * 
     * @param connection
     *            dbase connection
     * @param tableName
     *            parameter table name
     * @throws SQLException
     *             database exception
     */
    private void buildParameterTable(final Connection connection, final String tableName) throws SQLException {
        // The init script, when set, runs before the parameter table DDL.
        if (null != initUrl) {
            // prvo se izvrsi inicijalna skripta baze
            initDatabase(connection);
        }

        Statement dbStatement = connection.createStatement();
        // MessageFormat fills every {0} with the table name. For PARAMETAR the Oracle script
        // yields PARAMETAR_PK and PARAMETAR_UK.
        String sqlText = MessageFormat.format(getSqlCreateTable(), tableName);
        // Each piece runs as its own execute call. String.split drops the empty piece after the
        // last ';', but a ';' inside a literal would split too.
        String[] statements = sqlText.split(";");
        try {
            for (String statement : statements) {
                dbStatement.execute(statement);
            }
        } finally {
            dbStatement.close();
        }
    }

    /**
     * Kreira bazu za ostale operacije.
     * 
     * @param connection
     *            dbase connection
     * @throws SQLException
     *             database exception
     */
    private void initDatabase(final Connection connection) throws SQLException {

        // Callers must set initUrl through setInitUrl first.
        if (null == initUrl) {
            throw new IllegalStateException("No init URL!");
        }

        Statement dbStatement = connection.createStatement();
        String sqlText;
        try (InputStream in = initUrl.openStream()) {
            // The whole script is read as text in the platform default charset.
            sqlText = IOUtils.toString(in);
        } catch (IOException e) {
            if (LOG.isFatalEnabled()) {
                LOG.fatal(e.getMessage(), e);
            }
            // The IOException is rethrown as SQLException so the method keeps its SQLException
            // signature.
            throw new SQLException(e.getMessage());
        }
        String[] statements = sqlText.split(";");

        for (String statement : statements) {
            // Pieces of two or fewer non-blank characters are skipped, such as the newline left
            // after a final ';'.
            if (statement.trim().length() > 2) {
                try {
                    dbStatement.execute(statement);
                } catch (SQLException e) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn(e.getMessage(), e);
                    }
                }
            }
        }
        try {
            dbStatement.close();
        } catch (SQLException e) {
            if (LOG.isFatalEnabled()) {
                LOG.fatal(e.getMessage(), e);
            }
        }

        // There is one commit after all pieces have run.
        connection.commit();
    }

    /**
     * Dohvati verziju database iz parametarske tablice.
     * 
     * @param connection
     *            dbase connection
     * @param tableName
     *            parameter table name
     * @return database version
     * @throws SQLException
     *             database exception
     */
    private int findDBaseVersion(final Connection connection, final String tableName) throws SQLException {

        // The null check fails fast with IllegalStateException instead of a NullPointerException
        // from createStatement.
        if (connection == null) {
            throw new IllegalStateException("connection = null");
        }
        // Kao sto kaze Updater: tablica verzije se kreira ako ne postoji.
        if (!tableExist(connection, tableName)) {
            buildParameterTable(connection, tableName);
        }

        Statement statement = connection.createStatement();
        try {
            // In the pattern, '' becomes one quote, so the Oracle query reads WHERE key='version'.
            ResultSet resultSet = statement.executeQuery(MessageFormat.format(getSqlFindDbaseVersion(), tableName));
            if (resultSet.next()) {
                // The version is stored as text. A non-numeric value throws NumberFormatException; the
                // seeded '-1' parses to -1.
                return Integer.parseInt(resultSet.getString(1));
            }

            // nema zapisa o verziji: ubaci pocetnu verziju i ponovno dohvati
            insertFirstVersion(statement, tableName);
        } finally {
            statement.close();
        }

        // The second call finds the row just inserted, so an empty Oracle table reports version
        // -1.
        return findDBaseVersion(connection, tableName);
    }

    /**
     * Ukoliko je parametarska tablica prazna ubaci pocetnu verziju u bazu.
     * 
     * @param statement
     *            database statement
     * @param tableName
     *            parameter table name
     * @throws SQLException
     *             database exception
     */
    private void insertFirstVersion(final Statement statement, final String tableName) throws SQLException {
        // If getNextId returns null, MessageFormat writes the text null in place of {1}.
        statement.execute(MessageFormat.format(getSqlInsertFirstVersion(), tableName, getNextId(statement, tableName)));
    }

    /**
     * Dohvati sljedeci slobodni id za parametarsku tablicu.
     * 
     * @param statement
     *            database statement
     * @param tableName
     *            parameter table name
     * @return next free id
     * @throws SQLException
     *             dbase exception
     */
    private Integer getNextId(final Statement statement, final String tableName) throws SQLException {
        // A dialect returns null here when it has no id query.
        String sql = getSqlNextId();

        if (sql == null) {
            return null;
        }

        // On an empty table MAX(ID) + 1 gives one row holding SQL NULL, and getInt reads that as
        // 0. The fallback of 1 is reached only when the query returns no row at all.
        ResultSet resultSet = statement.executeQuery(MessageFormat.format(sql, tableName));
        if (resultSet.next()) {
            return resultSet.getInt(1);
        }

        return Integer.valueOf(1);
    }

    /**
     * @param connection
     *            dbase connection
     * @param tableName
     *            table name
     * @return true if table exists or false if not
     * @throws SQLException
     *             dbase exception
     */
    @Deprecated
    private boolean tableExist(final Connection connection, final String tableName) throws SQLException {
        // This scans tables of every schema and compares names ignoring case; column 3 of
        // getTables is TABLE_NAME.
        ResultSet resultSet = connection.getMetaData().getTables(null, null, null, new String[] {TABLE_TYPE });

        try {
            while (resultSet.next()) {
                if (tableName.equalsIgnoreCase(resultSet.getString(3))) {
                    return true;
                }
            }
        } finally {
            resultSet.close();
        }

        return false;
    }

    /**
     * @param connection
     *            dbase connection
     * @param tableName
     *            table name
     * @return true if table exists or false if not
     * @throws SQLException
     *             dbase exception
     */
    @Deprecated
    protected boolean tableExistNoDb(final Connection connection, final String tableName) throws SQLException {
        // The name is passed as a pattern, so '_' and '%' match widely. The equalsIgnoreCase loop
        // keeps only exact names.
        ResultSet resultSet = connection.getMetaData().getTables(null, null, tableName, new String[] {TABLE_TYPE });

        while (resultSet.next()) {
            if (tableName.equalsIgnoreCase(resultSet.getString(3))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Trazi tablicu u shemi zadanog korisnika.
     * 
     * @param connection
     *            dbase connection
     * @param tableName
     *            table name
     * @param databaseUsername
     *            database username
     * @return true if table exists or false if not
     * @throws SQLException
     *             dbase exception
     */
    @Deprecated
    protected boolean tableExist(final Connection connection, final String tableName, final String databaseUsername)
        throws SQLException {
        // The schema is upper-cased to match how the catalog lists it. A null databaseUsername
        // throws NullPointerException.
        ResultSet resultSet =
            connection.getMetaData().getTables(null, databaseUsername.toUpperCase(), tableName,
                new String[] {TABLE_TYPE });

        while (resultSet.next()) {
            if (tableName.equalsIgnoreCase(resultSet.getString(3))) {
                return true;
            }
        }

        return false;
    }

    /** {@inheritDoc} */
    @Override
    public List<PosData> update(Connection connection, final int applicationVersion,
        final UpdateExecutor updateExecutor, final String tableName) throws UpdateException, SQLException {

        // When the versions are equal, neither branch runs and an empty list is returned.
        VersionState versionState = check(connection, applicationVersion, tableName);
        LOG.info("" + "Dbase version: " + versionState);
        List<PosData> posDataList = new LinkedList<PosData>();

        if (VersionState.DBASE_NEWER.equals(versionState)) {
            // App je starija od database!
            throw new UpdateException(BUNDLE.getString("exception.appneedsupdate"), VersionState.DBASE_NEWER);
        } else if (VersionState.DBASE_OLDER.equals(versionState)) {
            // App je noviji od database! pa ideda se update-a database
            updateExecutor.setBaseVersion(findDBaseVersion(connection, tableName));
            updateExecutor.setApplicationVersion(applicationVersion);
            posDataList = updateExecutor.update();

            // This runs only after the executor returns. An exception from it leaves the stored
            // version unchanged. updateVersion does not commit.
            updateVersion(connection, tableName, applicationVersion);
        }

        return posDataList;
    }

    /** {@inheritDoc} */
    @Override
    public List<PosData> updateAndShowError(Connection connection, final int applicationVersion,
        final UpdateExecutor updateExecutor, final String tableName) throws UpdateException, SQLException {
        // Unlike update, this returns null rather than an empty list when nothing was run.
        VersionState versionState = check(connection, applicationVersion, tableName);
        LOG.info("" + "Dbase version: " + versionState);

        if (VersionState.DBASE_NEWER.equals(versionState)) {
            // App je starija od database!
            throw new UpdateException(BUNDLE.getString("exception.appneedsupdate"), VersionState.DBASE_NEWER);
        } else if (VersionState.DBASE_OLDER.equals(versionState)) {
            // App je noviji od database! pa ideda se update-a database
            updateExecutor.setBaseVersion(findDBaseVersion(connection, tableName));
            updateExecutor.setApplicationVersion(applicationVersion);
            List<PosData> posDataList = updateExecutor.update();

            updateVersion(connection, tableName, applicationVersion);
            return posDataList;
        }

        return null;
    }

    /**
     * Update the version of database in parameter table.
     * 
     * @param connection
     *            dbase connection
     * @param tableName
     *            parameter table name
     * @param newVersion
     *            new database version
     * @throws SQLException
     *             dbase exception
     */
    private void updateVersion(final Connection connection, final String tableName, final int newVersion)
        throws SQLException {

        // Only the table name goes through MessageFormat. The version is bound as a string
        // parameter, e.g. 42 becomes "42", which findDBaseVersion parses back.
        PreparedStatement statement =
            connection.prepareStatement(MessageFormat.format(getSqlUpdateVersion(), tableName));
        try {
            statement.setString(1, String.valueOf(newVersion));
            statement.execute();
        } finally {
            statement.close();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setInitUrl(URL initUrl) {
        this.initUrl = initUrl;
    }

    /**
     * Sql create table script.
     * 
     * @return create table script
     */
    protected abstract String getSqlCreateTable();

    /**
     * Sql find database version script.
     * 
     * @return find database version script
     */
    protected abstract String getSqlFindDbaseVersion();

    /**
     * Sql insert first version script.
     * 
     * @return insert first version script
     */
    protected abstract String getSqlInsertFirstVersion();

    /**
     * Sql update version script.
     * 
     * @return update version script
     */
    protected abstract String getSqlUpdateVersion();

    /**
     * Sql next id script.
     * 
     * @return next id script
     */
    protected abstract String getSqlNextId();

    /** {@inheritDoc} */
    @Override
    public Connection prepareSessionForDBUpgrade(Connection connection) {
        // By default no session setup is done and the same connection is returned.
        return connection;
    }

    /** {@inheritDoc} */
    @Override
    public void finishSessionAfterDBUpgrade(Connection connection) {
        // nothing to do
    }
}
