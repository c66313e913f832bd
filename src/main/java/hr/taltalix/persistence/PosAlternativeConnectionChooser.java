/*
 * Supplies JDBC connections to a second database through a Hibernate session kept next to the
 * regular ones in the SessionHolder that Spring has bound to the current thread for this chooser's
 * session factory. getConnection reuses that session when the holder already has one. Otherwise it
 * opens a new connection from the connection data held by the injected MultitenantSupport,
 * decrypting the password first, and registers the resulting session under a fixed key.
 * setApplication must be called before getConnection or hasMishConnection. testConnection is
 * independent of the session: it opens its own connection from explicit parameters, runs a one-row
 * query and closes everything.
 */
package hr.taltalix.persistence;

import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.model.data.persistence.ConnectionChooser;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.DesEncrypter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.model.MishTypedDataService;
import hr.taltalix.pos.plugins.model.ConnectionType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.ResourceBundle;

import org.hibernate.Session;
import org.springframework.orm.hibernate3.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class PosAlternativeConnectionChooser extends PosConnectionChooser implements ConnectionChooser, MishTypedDataService {
    /**
     * Key under which the extra session is stored in the SessionHolder, so each holder carries at
     * most one such session.
     */
    public final static String ALTERNATIVE_SESSION_KEY = "mish";
    private MultitenantSupport application;
    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    @Override
    public Connection getConnection() throws SQLException {
        Session alternativeSession = getAlternativeSession();
        return alternativeSession.connection();
    }

    private Session getAlternativeSession() throws SQLException {
        // Expects a SessionHolder already bound to this thread for the session factory, as
        // Spring's transaction or session management sets up; this method does not bind one
        // itself.
        SessionHolder sessionHolder = (SessionHolder) TransactionSynchronizationManager.getResource(getSessionFactory());
        Session session = sessionHolder.getSession(ALTERNATIVE_SESSION_KEY);
        // Reusing the registered session means repeated getConnection calls within the same bound
        // scope share one session and its connection instead of opening new ones.
        if (Objects.nonNull(session))
            return session;
        Connection connection = getNovaVezaMishConnection();
        Session newSession = getSessionFactory().openSession(connection);
        // Registering the session makes the next call in the same scope return it from the lookup
        // above.
        sessionHolder.addSession(ALTERNATIVE_SESSION_KEY, newSession);
        return newSession;
    }

    private Connection getNovaVezaMishConnection() throws SQLException {
        MishConnectionData mishConnectionData = application.getMishConnectionData();
        // The stored password is decrypted with DesEncrypter before it is handed to the connection
        // factory.
        String pass = decyriptPassword(mishConnectionData.getPassword());
        return MISHSupport.getNewConnection(mishConnectionData.getServer(),
                mishConnectionData.getPort(),
                mishConnectionData.getServiceName(),
                mishConnectionData.getUsername(),
                pass,
                mishConnectionData.getUseServiceName());
    }

    private String decyriptPassword(String password) {
        DesEncrypter crypter = new DesEncrypter();
        return crypter.decrypt(password);
    }

    @Override
    public void testConnection(String server, Integer port, String serviceName, String userName, String password, Boolean useServiceName) throws SQLException {
        Connection connection = MISHSupport.getNewConnection(server, String.valueOf(port), serviceName, userName, password, useServiceName);

        PreparedStatement testStatement = null;
        ResultSet rs = null;
        try {
            String testSQL = "select 1 from dual";
            testStatement = connection.prepareStatement("select 1 from dual");
            rs = testStatement.executeQuery();
            // A query that returns no row is treated as a failed test and reported as a
            // ProcessorException with a bundle message; driver errors surface as SQLException
            // instead.
            if (!rs.next()) {
                throw new ProcessorException(BUNDLE, "message.pogre\u0161anUpit");
            }
        } finally {
            // Runs on success and failure alike, so the throwaway test connection is always
            // released; statement and result set may still be null if preparing the query failed.
            DbUtil.closeSafely(connection, testStatement, rs);
        }
    }

    @Override
    public boolean hasMishConnection() {
        return application.hasMishConnection();
    }

    @Override
    public void setApplication(MultitenantSupport application) {
        this.application = application;
    }

    @Override
    public Collection<ConnectionType> getConnectionType() {
        // This chooser answers for exactly one connection type.
        return Collections.singletonList(ConnectionType.NOVA_VEZA);
    }
}
