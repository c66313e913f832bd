package hr.taltalix.persistence;

import hr.taltalix.common.model.data.persistence.ConnectionChooser;
import hr.taltalix.pos.model.MishTypedDataService;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Connection comes from the current Hibernate session rather than a pool of its own, so JDBC work
 * done through it joins the transaction already in progress; with the alternative connection
 * (NOVA_VEZA) it comes from the alternative chooser instead.
 */
public class PosConnectionChooser extends HibernateDaoSupport implements ConnectionChooser, MishTypedDataService {

	private static final Log LOGGER = LogFactory.getLog(PosConnectionChooser.class);

	/**
	 * Must be injected before isAlternativnaVeza or hasMishConnection is called; both delegate to
	 * it without a null check.
	 */
	private MultitenantSupport application;

	/**
	 * Serves the new connection to the central database (NOVA_VEZA, PosAlternativeConnectionChooser)
	 * while the application reports the alternative connection.
	 */
	private ConnectionChooser alternativeConnectionChooser;

	@Override
	public Connection getConnection() throws SQLException {
		if (null != alternativeConnectionChooser && isAlternativnaVeza()) {
			return alternativeConnectionChooser.getConnection();
		}
		return getCurrentConection();
	}

	@Override
	public boolean isAlternativnaVeza() {
		return application.isAlternativnaVeza();
	}

	@Override
	public boolean hasMishConnection() {
		return application.hasMishConnection();
	}

	/**
	 * Needs a session bound to the current context, as with an active transaction. Without one,
	 * Hibernate throws, and the exception is logged at fatal level and rethrown unchanged.
	 */
	private Connection getCurrentConection() {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Trying to use current transactional session");
		}

		// Use current transactional session
		try {
			return getHibernateTemplate().getSessionFactory().getCurrentSession().connection();
		}
		catch (HibernateException e1) {
			if (LOGGER.isFatalEnabled()) {
				LOGGER.fatal(e1.getMessage(), e1);
			}
			throw e1;
		}
	}

	/**
	 * Does nothing and never throws, so any parameters pass.
	 */
	@Override
	public void testConnection(String server, Integer port, String serviceName, String userName, String password, Boolean useServiceName) throws SQLException {
		// Test nije implementiran za POS
	}

	/**
	 * @param application the application to set
	 */
	public void setApplication(MultitenantSupport application) {
		this.application = application;
	}

	public void setAlternativeConnectionChooser(ConnectionChooser alternativeConnectionChooser) {
		this.alternativeConnectionChooser = alternativeConnectionChooser;
	}

	@Override
	public Collection<ConnectionType> getConnectionType() {
		// This chooser serves only the POSTOJECA_VEZA connection type.
		return Collections.singletonList(ConnectionType.POSTOJECA_VEZA);
	}

	@Override
	public Collection<RecType> getRecType() {
		// Returns null, not an empty collection, so callers must check for null.
		return null;
	}
}
