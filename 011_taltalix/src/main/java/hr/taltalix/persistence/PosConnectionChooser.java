/*
 * Supplies a JDBC connection by choosing, on each call, between the dedicated connection kept by
 * MISHSupport and the connection of the current Hibernate session. The choice depends on the
 * connection type stored in preferences.
 */
package hr.taltalix.persistence;

import hr.taltalix.common.model.data.persistence.ConnectionChooser;
import hr.taltalix.pos.plugins.model.ConnectionType;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class PosConnectionChooser extends HibernateDaoSupport implements ConnectionChooser {

    private static final Log LOGGER = LogFactory.getLog(PosConnectionChooser.class);

    public Connection getConnection() throws SQLException {
        // Only NOVA_VEZA opens or reuses the MISHSupport connection; any other stored type,
        // including the default POSTOJECA_VEZA, falls through to the Hibernate session.
        if (MISHSupport.getCurrentConnectionType().equals(ConnectionType.NOVA_VEZA)) {
            return MISHSupport.getConnection();
        } else {
            return getCurrentConection();
        }
    }

    /**
     * Needs a current session from the session factory's context; a HibernateException is logged
     * at fatal level and rethrown unchanged.
     */
    private Connection getCurrentConection() {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Trying to use current transactional session");
        }
        try {
            return getHibernateTemplate().getSessionFactory()
                    .getCurrentSession().connection();
        } catch (HibernateException e) {
            if (LOGGER.isFatalEnabled()) {
                LOGGER.fatal(e.getMessage(), e);
            }
            throw e;
        }
    }
}
