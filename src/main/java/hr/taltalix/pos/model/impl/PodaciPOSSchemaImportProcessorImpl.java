package hr.taltalix.pos.model.impl;

import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.persistence.MISHSupport;
import hr.taltalix.pos.model.PodaciPOSSchemaImportProcessor;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate3.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Uvoz maticnih podataka kase iz druge POS sheme (dijalog uvoza, "Alternativna veza"). Uvozi se
 * istim koracima kao prihvat maticnih podataka (PosPodaciImportProcessorImpl) i uvoz iz datoteke
 * (PodaciFileImportProcessorImpl), samo se podaci kase citaju preko zadane veze: dok se kasa
 * dohvaca, na nit je vezana Hibernate sesija nad vezom prema toj shemi (kao
 * PosAlternativeConnectionChooser), pa servisi citaju iz nje; spremanje ide u lokalnu bazu.
 */
public class PodaciPOSSchemaImportProcessorImpl extends PosPodaciImportProcessorImpl implements PodaciPOSSchemaImportProcessor {

    private static final Log LOG = LogFactory.getLog(PodaciPOSSchemaImportProcessorImpl.class);

    private SessionFactory sessionFactory;
    private String server;
    private String port;
    private String sid;
    private String username;
    private String password;
    private boolean useServiceName;

    @Override
    public void setServer(String server) {
        this.server = server;
    }

    @Override
    public void setPort(String port) {
        this.port = port;
    }

    @Override
    public void setSid(String sid) {
        this.sid = sid;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void setUseServiceName(boolean useServiceName) {
        this.useServiceName = useServiceName;
    }

    @Override
    public void setSifraKase(String sifraKase) {
        setSifra(sifraKase);
    }

    /**
     * Uz uvjete prihvata maticnih podataka, moraju biti upisani server, port, SID/servis i korisnik.
     */
    @Override
    public boolean canFinish() throws ProcessorException {
        return !UtilitiesText.isNullOrEmpty(server) && !UtilitiesText.isNullOrEmpty(port)
                && !UtilitiesText.isNullOrEmpty(sid) && !UtilitiesText.isNullOrEmpty(username)
                && super.canFinish();
    }

    @Override
    protected hr.taltalix.pos.data.maticni.Kasa getExporterKasa() throws ProcessorException {
        Connection connection;
        try {
            connection = MISHSupport.getNewConnection(server, port, sid, username, password, useServiceName);
        } catch (SQLException e) {
            throw new ProcessorException(e.getMessage(), e);
        }
        LOG.info("Uvoz kase " + getKasa().getSifra() + " iz sheme " + username + "@" + server + ":" + port + "/" + sid);
        Session session = sessionFactory.openSession(connection);
        // a session already bound to the thread is put aside while the other schema is read
        Object suspended = TransactionSynchronizationManager.hasResource(sessionFactory)
                ? TransactionSynchronizationManager.unbindResource(sessionFactory) : null;
        TransactionSynchronizationManager.bindResource(sessionFactory, new SessionHolder(session));
        try {
            return super.getExporterKasa();
        } finally {
            TransactionSynchronizationManager.unbindResource(sessionFactory);
            if (null != suspended) {
                TransactionSynchronizationManager.bindResource(sessionFactory, suspended);
            }
            session.close();
            DbUtil.closeSafely(connection);
        }
    }

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }
}
