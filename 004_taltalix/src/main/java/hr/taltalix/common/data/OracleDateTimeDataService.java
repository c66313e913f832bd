/*
 * Reads the database server's current time and checks whether it equals the local clock to the
 * second. SQL is chosen by comparing the configured driver with the PostgreSQL driver, and every
 * other driver gets the Oracle form that uses dual. Both methods take a connection from the
 * inherited getConnection, run one statement and read the first column of the first row. They
 * close the statement and result set in finally, and wrap any failure in a ServiceException whose
 * text comes from CommonsBundle.
 */
package hr.taltalix.common.data;

import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.common.utilities.UtilitiesText;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.ResourceBundle;

public class OracleDateTimeDataService extends AbstractOracleService implements DateTimeDataService {
    
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");  
    private static final String DATE_SQL = "select sysdate from dual";
    private static final String DATE_POSTGRESQL = "select now()";
    /**
     * Yields -1 when server time and the bound timestamp format to the same text at second
     * precision, else 0, so fractions are ignored: 10:15:30.900 against 10:15:30.100 gives -1.
     */
    private static final String COMPARE_DATE_SQL = 
            "select decode(to_char(sysdate, 'DD.MM.YYYY HH24:MI:SS'), to_char(?, 'DD.MM.YYYY HH24:MI:SS'), -1, 0) from dual";
    private static final String COMPARE_DATE_POSTGRESQL = 
            "select CASE WHEN to_char(now(), 'DD.MM.YYYY HH24:MI:SS') = to_char(?, 'DD.MM.YYYY HH24:MI:SS') THEN -1 ELSE 0 END";
    
    @Override
    public Date getDate() {
        
        ResultSet rs = null;
        PreparedStatement ps = null;
        
        try {
            Connection conn = getConnection();
            if (DbUtil.getDriver().equals(Database.POSTGRES.getDriver())) {
                ps = conn.prepareStatement(DATE_POSTGRESQL);
            } else {            
                ps = conn.prepareStatement(DATE_SQL);
            }
            rs = ps.executeQuery();
            // If the query returns no row, the local clock stands in for the server time.
            return rs.next() ? rs.getTimestamp(1) : new Date();
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.oracleDate"), e);
        } finally {
            DbUtil.closeSafely(ps, rs);
        }
    }

    @Override
    public boolean isEqualToLocal() {
        
        ResultSet rs = null;
        PreparedStatement ps = null;
        
        try {
            Connection conn = getConnection();
            if (DbUtil.getDriver().equals(Database.POSTGRES.getDriver())) {
                ps = conn.prepareStatement(COMPARE_DATE_POSTGRESQL);
            } else {            
                ps = conn.prepareStatement(COMPARE_DATE_SQL);
            }
            // The local time is taken just before execution, so a second boundary passed between
            // binding and the server reading its clock makes the result false.
            ps.setTimestamp(1, new Timestamp(new Date().getTime()));
            rs = ps.executeQuery();
            // Only a row holding -1 counts as equal; no row or 0 gives false.
            return  rs.next() && (rs.getInt(1) == -1) ? true : false;
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.oracleEqualToLocal"), e);
        } finally {
            DbUtil.closeSafely(ps, rs);
        }
    }
}
