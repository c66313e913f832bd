/*
 * Sends the SQL SHUTDOWN command to an HSQLDB database over the JDBC connection of the current
 * Hibernate session. For any other configured database the call does nothing. An SQLException is
 * rethrown as ServiceException with its message. The statement is closed whether or not execution
 * succeeds.
 */
package hr.taltalix.common.jdbc;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.utilities.UtilitiesConfiguration;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Shutdown baze.
 */
public class DatabaseShutdownService extends HibernateDaoSupport {
//========================STATIC============================================================================
//========================CONST=============================================================================
//========================PROPERTIES========================================================================
//========================EVENTS============================================================================
//========================METHODS===========================================================================
//========================PRIVATE===========================================================================
//========================PROTECTED=========================================================================
//========================PUBLIC============================================================================
	public void shutdown() throws ServiceException {
		// Only HSQLDB gets the command; other configured databases return without any database
		// access.
		if (UtilitiesConfiguration.getDatabase().equals(Database.HSQLDB)) {
			PreparedStatement ps = null;
			try {
				// getCurrentSession needs a session bound to the current context. The statement
				// borrows that session's connection, which this method does not close.
				ps = getSessionFactory().getCurrentSession().connection().prepareStatement("SHUTDOWN");
				ps.execute();
			} catch (SQLException e) {
				throw new ServiceException(e.getMessage(), e); //NOPMD
			} finally {
				// Running in finally releases the statement on both the success and the exception
				// path.
				DbUtil.closeSafely(ps);
			}
		}
	}
}
