/*
 * Base for services that run plain JDBC through a ConnectionChooser, which must be injected before
 * getConnection or hasMishConnection is called. It also offers a null-tolerant, case-insensitive
 * substring test for filtering.
 */
package hr.taltalix.common.model.data.persistence;

import java.sql.Connection;
import java.sql.SQLException;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public abstract class AbstractOracleService extends HibernateDaoSupport {
	
	public static final int TRUE = -1;
	private ConnectionChooser connectionChooser;

	protected Connection getConnection() throws SQLException {
		return connectionChooser.getConnection();
	}

	/**
	 * Provjera sadrži li prvi string drugi, bez obzira na velika i mala slova.
	 */
	protected static boolean containsFilter(String uString, String filterString) {
        // Either string being null gives false. "Zagreb" contains "GRE" because both sides are
        // upper-cased first.
        return (null != uString && null != filterString)
                && uString.toUpperCase().contains(filterString.toUpperCase());
    }

	public void setConnectionChooser(ConnectionChooser connectionChooser) {
		this.connectionChooser = connectionChooser;

	}

    protected boolean hasMishConnection() {
        return connectionChooser.hasMishConnection();
    }
}
