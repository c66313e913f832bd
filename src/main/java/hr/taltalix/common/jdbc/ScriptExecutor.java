/*
 * Runs SQL scripts statement by statement on a caller-supplied connection, which this code never
 * commits or closes. A script comes from a classpath resource name, a URL or a string. The text is
 * split on ";" or, in executeScript, on a caller-given regular expression, and each piece longer
 * than two characters after trimming runs through one Statement that is closed at the end. Errors
 * are either rethrown at the first failure or logged and skipped, depending on failOnError.
 * executeScript also collects error messages in a buffer that lasts for the life of the instance.
 */
package hr.taltalix.common.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScriptExecutor {

    private static final Log LOGGER = LogFactory.getLog(ScriptExecutor.class);
    /**
     * This buffer is never cleared, so executeScript's result also includes messages from earlier
     * calls on the same instance. execute only prints it and adds nothing to it.
     */
    private StringBuilder errors = new StringBuilder();

    public void readAndExecute(Connection connection, String scriptUrl) throws SQLException {
        if (null == scriptUrl) {
            throw new IllegalArgumentException("scriptUrl == null");
        }
        // The name is resolved by the class loader, so it takes no leading slash, for example
        // "sql/init.sql". A missing resource resolves to null, and the URL overload then throws
        // IllegalArgumentException.
        readAndExecute(connection, ScriptExecutor.class.getClassLoader().getResource(scriptUrl));
    }

    public void readAndExecute(Connection connection, URL scriptUrl) throws SQLException {
        if (null == scriptUrl) {
            throw new IllegalArgumentException("scriptUrl == null");
        }

        InputStream in = null;
        try {
            in = scriptUrl.openStream();
            // IOUtils.toString without a charset reads the whole script with the platform default
            // encoding. I/O failures are rethrown unchecked, and the stream is closed quietly
            // either way.
            this.execute(connection, IOUtils.toString(in));
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public void execute(Connection connection, String scriptContent) throws SQLException {
        this.execute(connection, scriptContent, false);
    }

    public void execute(Connection connection, String scriptContent, boolean failOnError) throws SQLException {
        if (null == scriptContent) {
            throw new IllegalArgumentException("scriptContent == null");
        }
        Statement s = connection.createStatement();
        try {
            // This is a plain split on every ";", including any inside literals or procedural
            // blocks. String.split drops trailing empty pieces.
            String[] statements = scriptContent.split(";");

            for (String statement : statements) {
                // Skips blank pieces, such as the newline after the final ";", and any piece of
                // two characters or fewer. The untrimmed piece is what gets executed.
                if (statement.trim().length() > 2) {
                    try {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("Executing: " + statement);
                        }
                        s.execute(statement);
                    } catch (SQLException e) {
                        // With failOnError, the first failure aborts the run. Statements already
                        // executed are not rolled back here.
                        if (failOnError) {
                            throw e;
                        }
                        if (LOGGER.isWarnEnabled()) {
                            LOGGER.warn(e.getMessage(), e);
                        }
                    }
                }
            }
        } finally {
            // This prints the shared buffer, which only executeScript fills.
            System.out.println(errors.toString());
            DbUtil.closeSafely(s);
        }
    }

    /**
     * splitter is a regular expression passed to String.split, so characters such as "|" or "."
     * must be escaped. Each error message is appended before the failOnError check, so even the
     * rethrown error appears in the buffer.
     */
    public String executeScript(Connection connection, String scriptContent, boolean failOnError, String splitter) throws SQLException {
        if (null == scriptContent) {
            throw new IllegalArgumentException("scriptContent == null");
        }
        Statement s = connection.createStatement();
        try {
            String[] statements = scriptContent.split(splitter);

            for (String statement : statements) {
                if (statement.trim().length() > 2) {
                    try {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("Executing: " + statement);
                        }
                        System.out.println(statement);
                        s.execute(statement);
                    } catch (SQLException e) {
                        System.out.println("Error statement:" + statement);
                        errors.append(e.getMessage());
                        errors.append("\n");
                        if (failOnError) {
                            throw e;
                        }
                        if (LOGGER.isWarnEnabled()) {
                            LOGGER.warn(e.getMessage(), e);
                        }
                    }
                }
            }
        } finally {
            DbUtil.closeSafely(s);
        }
        // Returns every message collected so far on this instance, or an empty string if there are
        // none.
        return errors.toString();
    }
}
