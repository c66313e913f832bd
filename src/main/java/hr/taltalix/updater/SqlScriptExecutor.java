/*
 * Runs a SQL script from a URL or class-path resource, one statement at a time on one JDBC
 * connection, and returns one PosData record per statement. The text is split on ';' and
 * comment-only chunks are dropped. Before each remaining statement runs, a progress message goes
 * to the MessageReceiver, which setMessageReceiver must supply first. A failing statement is
 * recorded as FAIL with its message and the loop goes on, so errors come back in the list, not as
 * exceptions.
 */
package hr.taltalix.updater;

import hr.taltalix.common.data.DataStatus;
import hr.taltalix.common.data.DataTip;
import hr.taltalix.common.data.PosData;
import hr.taltalix.common.utilities.Utilities;
import hr.taltalix.pos.messages.MessageReceiver;
import hr.taltalix.pos.messages.MessageReceiverAware;
import hr.taltalix.pos.messages.ProgressMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SqlScriptExecutor implements MessageReceiverAware {

    private static final Log LOG = LogFactory.getLog(SqlScriptExecutor.class);
    private MessageReceiver messageReceiver;

    public List<PosData> executeUpdateScript(String updateScript, Connection connection, int baseVersion) throws SQLException {
        // The name is looked up on this class's class loader; if no such resource exists the URL
        // is null and loadScript fails with NullPointerException.
        return executeUpdateScript(SqlScriptExecutor.class.getClassLoader().getResource(updateScript), connection, baseVersion);
    }

    public List<PosData> executeUpdateScript(URL updateScriptUrl, Connection connection, int baseVersion) throws SQLException {
        // The one version serves as base, current and final, so for version 7 the progress text
        // reads Verzija 7 / 7.
        return execute(loadScript(updateScriptUrl), connection, baseVersion, baseVersion, baseVersion);
    }

    public List<PosData> executeUpdateScript(URL updateScriptUrl, Connection connection, int baseVersion, int currentVersion, int finalVersion) throws SQLException {
        return execute(loadScript(updateScriptUrl), connection, baseVersion, currentVersion, finalVersion);
    }

    public List<PosData> execute(String updateScript, Connection connection, int baseVersion, int currentVersion, int finalVersion) throws SQLException {
        LOG.info("Executing update script...");
        List<PosData> posDataList = new LinkedList<>();
        final List<String> statements = prepareUpdateScript(updateScript);
        final Statement statement = connection.createStatement();
        // Computed once, so every record of a run carries the same user and MAC text.
        final String korisnik = createKorisnik();
        int statementNumber = 0;
        int max = statements.size();
        for (final String query : statements) {
            statementNumber++;
            PosData posData = createSucessPosData(baseVersion, query, korisnik);
            try {
                if (LOG.isInfoEnabled()) {
                    LOG.info("Executing statement: " + query);
                }
                // This call sits inside the try, so with no receiver set the NullPointerException
                // is caught and every statement is marked FAIL without running.
                messageReceiver.post(createMessage(statementNumber, max, currentVersion, finalVersion));
                // All statements share one Statement and nothing is committed here; whether each
                // change is kept depends on the connection's autocommit setting.
                statement.execute(query);
            } catch (Exception e) {
                posData.setPoruka(e.getMessage());
                posData.setStatus(DataStatus.FAIL);
                if (LOG.isWarnEnabled()) {
                    LOG.warn("Error in statement: " + query, e);
                }
            } finally {
                posDataList.add(posData);
            }
        }
        statement.close();
        return posDataList;
    }

    /**
     * For 3 statements the messages carry 1, 2 and 3 out of max 3, each posted before its
     * statement runs.
     */
    private ProgressMessage createMessage(int currentStatement, int max, int currentVersion, int finalVersion) {
        String tekst = "Verzija " + currentVersion + " / " + finalVersion;
        return new ProgressMessage(max, currentStatement, tekst);
    }

    private PosData createSucessPosData(int baseVersion, final String query, final String korisnik) {
        PosData posData = new PosData();
        posData.setVerzija(String.valueOf(baseVersion));
        posData.setDatumIVrijeme(new Date());
        posData.setKorisnik(korisnik);
        posData.setTip(DataTip.DB_UPGRADE);
        posData.setRemovedSpaceFunkcija(query);
        posData.setPoruka("Izvršen statement");
        posData.setStatus(DataStatus.SUCESS);
        return posData;
    }

    private String createKorisnik() {
        StringBuilder builder = new StringBuilder();
        builder.append("User: ");
        builder.append(System.getProperty("user.name"));
        builder.append(", Mac: ");
        builder.append(Utilities.getMacAddress());
        return builder.toString();
    }

    /**
     * The split is purely textual, so a statement must not contain ';' itself, for example in a
     * literal or a function body. A chunk of only "--" comment lines is dropped; comment lines
     * before a statement are sent with it.
     */
    private List<String> prepareUpdateScript(final String updateScript) {
        // For example, "CREATE TABLE a(x INT);\n-- done\n" gives the chunks "CREATE TABLE a(x
        // INT)" and "\n-- done\n". The second is empty once its comment line is removed, so it is
        // skipped. Kept chunks are not trimmed.
        final String[] statements = updateScript.split(";");
        final LinkedList<String> returnableList = new LinkedList<>();
        final Pattern whitespace = Pattern.compile("( |\n|\r\n)*");
        for (String statement : statements) {
            if (statement.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty() || whitespace.matcher(statement).matches()) {
                // Skip comments and whitespaces
                continue;
            }
            returnableList.add(statement);
        }
        return returnableList;
    }

    private String loadScript(URL url) {
        LOG.info("Loading script: " + url);
        try {
            try (InputStream in = url.openStream()) {
                // The text is decoded as UTF-8 and try-with-resources closes the stream. An
                // IOException is rethrown unchecked, which is why the signatures above declare
                // only SQLException.
                return IOUtils.toString(in, "UTF-8");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setMessageReceiver(MessageReceiver messageReceiver) {
        this.messageReceiver = messageReceiver;

    }
}
