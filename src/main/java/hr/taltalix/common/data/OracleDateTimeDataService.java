/*
 * Reads the database server's current time and checks whether it matches this machine's clock,
 * choosing Oracle or PostgreSQL SQL by comparing the configured JDBC driver with the PostgreSQL
 * one. Each method gets a connection and runs one query. Any failure is wrapped in a
 * ServiceException with a bundle message, and the statement and result set are closed in finally.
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
	 * Both times are formatted to whole seconds, so a difference of a few milliseconds still
	 * counts as equal; equal yields -1, otherwise 0.
	 */
	private static final String COMPARE_DATE_SQL = "select decode(to_char(sysdate, 'DD.MM.YYYY HH24:MI:SS'), to_char(?, 'DD.MM.YYYY HH24:MI:SS'), -1, 0) from dual";
	private static final String COMPARE_DATE_POSTGRESQL =
			"select CASE WHEN to_char(now(), 'DD.MM.YYYY HH24:MI:SS') = to_char(CAST(? AS TIMESTAMP), 'DD.MM.YYYY HH24:MI:SS') THEN -1 ELSE 0 END";

	/**
	 * @see hr.taltalix.common.data.DateTimeDataService#getDate()
	 */
	public Date getDate() {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			Connection conn = getConnection();
			ps = conn.prepareStatement(DbUtil.getDriver().equals(Database.POSTGRES.getDriver()) ? DATE_POSTGRESQL : DATE_SQL);
			rs = ps.executeQuery();
			// If the query returns no row, the local clock is used instead.
			return rs.next() ? rs.getTimestamp(1) : new Date();
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.oracleDate"), e);
		} finally {
			DbUtil.closeSafely(ps, rs);
		}
	}

	/**
	 * @see hr.taltalix.common.data.DateTimeDataService#isEqualToLocal()
	 */
	public boolean isEqualToLocal() {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			Connection conn = getConnection();
			ps = conn.prepareStatement(DbUtil.getDriver().equals(Database.POSTGRES.getDriver()) ? COMPARE_DATE_POSTGRESQL : COMPARE_DATE_SQL);
			ps.setTimestamp(1, new Timestamp(new Date().getTime()));
			rs = ps.executeQuery();
			// A missing row or any value other than -1 gives false.
			return rs.next() && rs.getInt(1) == -1;
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.oracleEqualToLocal"), e);
		} finally {
			DbUtil.closeSafely(ps, rs);
		}
	}

}
