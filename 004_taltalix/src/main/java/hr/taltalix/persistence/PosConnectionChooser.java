/*
 * Supplies JDBC connections according to the injected application's current state. When it reports
 * the alternative link, a new connection to the MISH database is opened from its connection data,
 * using a decrypted password; otherwise the connection behind the current Hibernate session is
 * returned. setApplication must run before the other methods, because each of them reads that
 * field. testConnection checks explicit connection parameters with a one-row query and then closes
 * everything it opened.
 */
package hr.taltalix.persistence;

import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.model.data.persistence.ConnectionChooser;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.DesEncrypter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Repozitorij konfiguracijske postavke sa izborom konekcije ka bazi.
 */
public class PosConnectionChooser extends HibernateDaoSupport implements ConnectionChooser
{

    private static final Log LOGGER = LogFactory.getLog(PosConnectionChooser.class);
    /**
     * Set through setApplication; left null, every delegating method throws NullPointerException.
     */
    private MultitenantSupport application;

    /**
     * Dohva^a konekciju sukladno upitu o trenutnoj biznis logici.
     *
     * @return {@link Connection} ka bazi.
     * @throws SQLException
     */
    @Override
    public Connection getConnection() throws SQLException
    {
        // The choice is made again on each call, so consecutive calls can return different kinds
        // of connection.
        if (isAlternativnaVeza())
        {
            // Opens a new connection each time; nothing here closes it, so the caller owns it.
            return getNovaVezaMishConnection();
        }
        return getCurrentConection();
    }

    @Override
    public boolean isAlternativnaVeza()
    {
        return application.isAlternativnaVeza();
    }

    @Override
    public boolean hasMishConnection()
    {
        return application.hasMishConnection();
    }

    /**
     * Dohva^a alternativnu konekciju ka MISH db prema podacima konekcije aplikacije.
     *
     * @return Konekcija.
     * @throws SQLException
     */
    private Connection getNovaVezaMishConnection() throws SQLException
    {
        MishConnectionData mishConnectionData = application.getMishConnectionData();

        // The stored password is encrypted and must be decrypted with DesEncrypter before it is
        // passed on.
        String pass = decyriptPassword(mishConnectionData.getPassword());

        return MISHSupport.getConnection(
                mishConnectionData.getServer(),
                mishConnectionData.getPort(),
                mishConnectionData.getServiceName(),
                mishConnectionData.getUsername(),
                pass
        );
    }

    private String decyriptPassword(String password)
    {
        DesEncrypter crypter = new DesEncrypter();
        return crypter.decrypt(password);
    }

    /**
     * Dohva^a konekciju trenutne sesije Hibernatea.
     *
     * @return Konekcija dohva^ena kao trenutna sesija Hibernatea.
     */
    private Connection getCurrentConection()
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Trying to use current transactional session");
        }
        try
        {
            // Fails with HibernateException when no session is bound as current to the factory.
            return getHibernateTemplate().getSessionFactory().getCurrentSession().connection();
        }
        catch (HibernateException e)
        {
            if (LOGGER.isFatalEnabled())
            {
                LOGGER.fatal(e.getMessage(), e);
            }
            // Rethrown after logging, so callers still see the failure.
            throw e;
        }
    }

    @Override
    public void testConnection(String server, Integer port, String serviceName, String userName, String password) throws SQLException
    {
        // With a null port, String.valueOf yields the text "null" instead of failing here.
        Connection connection = MISHSupport.getConnection(server, String.valueOf(port), serviceName, userName, password);
        PreparedStatement testStatement = null;
        ResultSet rs = null;
        try
        {
            // jednostavan dohvat podatka s podloge
            String testSQL = "select 1 from dual";
            testStatement = connection.prepareStatement(testSQL);
            rs = testStatement.executeQuery();
            // An empty result counts as a failed test and is reported as ProcessorException.
            if (!rs.next())
            {
                throw new ProcessorException("Pogre\u0161an upit");
            }
        }
        finally
        {
            // Runs on success and on any exception; the statement and result set are still null if
            // preparing the query failed.
            DbUtil.closeSafely(connection, testStatement, rs);
        }
    }

    public void setApplication(MultitenantSupport application)
    {
        this.application = application;
    }
}
