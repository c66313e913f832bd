/*
 * Reads the database clock through Oracle's sysdate and checks whether it agrees with the
 * application's clock to the second. Both methods prepare a statement on the connection from
 * getConnection(), read at most one row, and close the statement and result set in finally. Any
 * failure is rethrown as a ServiceException.
 */
package hr.taltalix.common.data;

import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.model.data.persistence.AbstractOracleService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Implementacija DateTimeDataService-a za Oracle.
 */
public class OracleDateTimeDataService extends AbstractOracleService implements DateTimeDataService {
    /** SQL za vrijeme na strani baze. */
    private static final String DATE_SQL = "select sysdate from dual";
    /** SQL za usporedbu vremena na strani baze i na strani aplikacije. */
    private static final String COMPARE_DATE_SQL
        = "select decode(to_char(sysdate, 'DD.MM.YYYY HH24:MI:SS'),"
        + " to_char(?, 'DD.MM.YYYY HH24:MI:SS'), -1, 0) from dual";
    
    public Date getDate() {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            Connection conn = getConnection();
            ps = conn.prepareStatement(DATE_SQL);
            rs = ps.executeQuery();
            // If the query returns no row, the local clock is returned instead, so callers always
            // get a date.
            return rs.next() ? rs.getTimestamp(1) : new Date();
        } catch (Exception e) {
            throw new ServiceException("Greška u OracleDateTimeDataService#getDate()", e);
        } finally {
            DbUtil.closeSafely(ps, rs);
        }
    }

    /*
     * (non-Javadoc)
     * @see hr.taltalix.common.data.DateTimeDataService#isEqualToLocal()
     */
    public boolean isEqualToLocal() {
    	ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            Connection conn = getConnection();
            ps = conn.prepareStatement(COMPARE_DATE_SQL);
            // The local time is bound as a Timestamp. The SQL formats both values to whole
            // seconds, so sub-second differences are ignored. decode yields -1 when the two
            // strings match and 0 otherwise.
            ps.setTimestamp(1, new Timestamp(new Date().getTime()));
            rs = ps.executeQuery();
            // Only -1 means equal, and a missing row reads as false. For example, database
            // 10:00:05 against local 10:00:04 yields 0, which gives false.
            return rs.next()
            	? (rs.getInt(1) == -1) : false;
        } catch (Exception e) {
            throw new ServiceException("Greška u OracleDateTimeDataService#isEqualToLocal()", e);
        } finally {
            DbUtil.closeSafely(ps, rs);
        }
    }
}
