/*
 * Supplies no database connection: getConnection returns null, both connection flags are false,
 * and testConnection does nothing. The chooser is offered for the FILE, MULTITENANT and UNDEFINED
 * connection types, so code that selects it for one of those types gets no JDBC connection from
 * it.
 */
package hr.taltalix.persistence;

import hr.taltalix.common.model.data.persistence.ConnectionChooser;
import hr.taltalix.pos.model.MishTypedDataService;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class PosNoneConnectionChooser extends HibernateDaoSupport implements ConnectionChooser, MishTypedDataService {

	@Override
	public Connection getConnection() throws SQLException {
		// Callers must handle a null connection, because no connection is ever opened here.
		return null;
	}

	public boolean isAlternativnaVeza() {
		return false;
	}

	public boolean hasMishConnection() {
		return false;
	}

	@Override
	public void testConnection(String server, Integer port, String serviceName, String userName, String password, Boolean useServiceName) throws SQLException {
		//nema potrebe specificno
	}

	@Override
	public Collection<ConnectionType> getConnectionType() {
		return Arrays.asList(ConnectionType.FILE, ConnectionType.MULTITENANT, ConnectionType.UNDEFINED);
	}

	@Override
	public Collection<RecType> getRecType() {
		// Null, not an empty collection, so callers iterating the result must check for null
		// first.
		return null;
	}
}
