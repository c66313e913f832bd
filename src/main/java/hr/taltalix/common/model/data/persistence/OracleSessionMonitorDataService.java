/*
 * Counts the Oracle sessions opened by the configured database user from this host by querying
 * v$session over JDBC. When the configured database is not Oracle, it returns 0 without
 * connecting.
 */
package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.utilities.UtilitiesConfiguration;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class OracleSessionMonitorDataService extends AbstractOracleService implements SessionMonitorDataService {

    /**
     * Both columns are compared upper-cased, and the username and host are bound as parameters.
     */
    private static final String SESSIONS_SQL = "select Count(*) from v$session " + " where upper(username) = ? "
            + "   and upper(machine) = ?";

    public int findSessionCount() throws ServiceException {
        if (!Database.ORACLE.equals(UtilitiesConfiguration.getDatabase())) {
            return 0;
        }
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            // The connection comes from the chooser and is left open here. Only the statement and
            // the result set are released in finally.
            Connection conn = getConnection();
            ps = conn.prepareStatement(SESSIONS_SQL);
            ps.setString(1, UtilitiesConfiguration.getDatabaseUsername().toUpperCase());
            // The local host name from InetAddress.getLocalHost is matched against the machine
            // column.
            ps.setString(2, InetAddress.getLocalHost().getHostName().toUpperCase());

            rs = ps.executeQuery();
            // count(*) returns one row, and the 0 branch covers an empty result set.
            return rs.next() ? rs.getInt(1) : 0;
        } catch (Exception e) {
            // Any failure, including the host name lookup, is wrapped in a ServiceException.
            throw new ServiceException("Greška u OracleSessionMonitorDataService#findSessionCount", e);
        } finally {
            DbUtil.closeSafely(ps, rs);
        }
    }

}
