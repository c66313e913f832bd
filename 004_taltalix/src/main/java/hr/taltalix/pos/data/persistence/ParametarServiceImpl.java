/*
 * Reads and writes key/value settings in the M_POS_PARAMETAR table through the JDBC connection of
 * the current Hibernate session. getLong, getBigDecimal and getDate all go through getString,
 * which falls back to a default when the row is missing or its value is null. A failed parse
 * becomes a ServiceException. Writes look the key up first and then update or insert, and the
 * insert SQL is picked by comparing the configured JDBC driver against Oracle and PostgreSQL.
 * Several lookups call themselves again with a smaller attempt count, bounded by
 * NUMBER_OF_ATTEMPS, when a query throws.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.persistence.MishConnectionData;
import hr.taltalix.persistence.ParametarKey;
import hr.taltalix.pos.data.ParametarService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.model.OracleUtils;
import hr.taltalix.pos.plugins.model.ConnectionType;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.ResourceBundle;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class ParametarServiceImpl extends HibernateDaoSupport implements ParametarService {

	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
	private static final String SELECT_VALUE_SQL = "select VALUE from M_POS_PARAMETAR where KEY = ?";
	private static final String KEY_EXISTS_SQL = "select count(*) from M_POS_PARAMETAR WHERE ROWNUM <= 1 and KEY = ?";
	private static final String KEY_EXISTS_POSTGRESQL = "SELECT EXISTS(SELECT 1 FROM M_POS_PARAMETAR WHERE KEY = ?)";
	private static final String INSERT_VALUE_ORACLE_SQL = "insert into M_POS_PARAMETAR (ID, KEY, VALUE) (select HIBERNATE_SEQUENCE.NEXTVAL, ?, ? from dual)";
	private static final String INSERT_VALUE_POSTGRESQL = "insert into M_POS_PARAMETAR (ID, KEY, VALUE) VALUES (nextval('HIBERNATE_SEQUENCE'), ?, ? )";
	private static final String INSERT_VALUE_HSQLDB_SQL = "insert into M_POS_PARAMETAR (KEY, VALUE) VALUES (?, ?)";
	private static final String UPDATE_VALUE_SQL = "update M_POS_PARAMETAR set VALUE = ? where KEY = ?";
	private static final String SELECT_SCHEMA_SQL = "SELECT sys_context( 'userenv', 'current_schema' ) pos FROM dual";
	private static final String SELECT_SCHEMA_POSTGRESQL = "SELECT current_database()";
	/**
	 * Number of tries of one lookup; each call counts its own tries.
	 */
	private static int NUMBER_OF_ATTEMPS = 5;

	public ParametarServiceImpl() {
		super();
	}

	public String getString(String key) throws ServiceException {
		return getString(key, null);
	}

	public String getString(String key, String defaultValue) throws ServiceException {
		return getString(key, defaultValue, NUMBER_OF_ATTEMPS);
	}

	/**
	 * Each level of recursion is one query. Starting from 5, the calls with attempts 5, 4, 3 and 2
	 * may retry, so error 17010 can cause at most five queries; at attempts 1 the exception is
	 * wrapped and thrown. The connection belongs to the Hibernate session and is never closed
	 * here, only the statement and result set are.
	 */
	private String getString(String key, String defaultValue, int attempts) throws ServiceException {
		Connection c = getSession().connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = c.prepareStatement(SELECT_VALUE_SQL);
			ps.setString(1, key);
			rs = ps.executeQuery();
			String value = null;
			if (rs.next()) {
				value = rs.getString(1);
			}
			// A row whose VALUE is SQL NULL is treated the same as a missing row: both return
			// defaultValue.
			return null == value ? defaultValue : value;
		} catch (SQLException e) {
			// ORA-17010 (closed result set): retry the query
			if (e.getErrorCode() == 17010 && attempts > 1) {
				System.out.println("Greška pristupa parametrima");
				return getString(key, defaultValue, attempts - 1);
			}
			throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
		} finally {
			DbUtil.closeSafely(ps, rs);
		}
	}
	
	public Long getLong(String key) throws ServiceException {
		return getLong(key, null);
	}

	public Long getLong(String key, Long defaultValue) throws ServiceException {
		// The one-argument getString passes a null default, so s is null for a missing key and the
		// caller's defaultValue is applied here instead. For example, "42" gives 42L, while "4.2"
		// or " 42" fails to parse and is thrown as ServiceException.
		String s = getString(key);
		if (null == s) {
			return defaultValue;
		} else {
			try {
				return Long.parseLong(s);
			} catch (NumberFormatException e) {
				throw new ServiceException(BUNDLE.getString("error.formatBroja"), e);
			}
		}
	}

	public BigDecimal getBigDecimal(String key) throws ServiceException {
		return getBigDecimal(key, null);
	}

	public BigDecimal getBigDecimal(String key, BigDecimal defaultValue) throws ServiceException {
		String s = getString(key);
		if (null == s) {
			return defaultValue;
		} else {
			try {
				// The stored text keeps its scale, so "4.20" yields a BigDecimal with scale 2.
				return new BigDecimal(s);
			} catch (NumberFormatException e) {
				throw new ServiceException(BUNDLE.getString("error.formatBroja"), e);
			}
		}
	}

	public Date getDate(String key) throws ServiceException {
		return getDate(key, null);
	}

	public Date getDate(String key, Date defaultValue) throws ServiceException {
		String s = getString(key);
		if (null == s) {
			return defaultValue;
		} else {
			try {
				// The accepted text format is whatever UtilitiesDate.getDate parses; a
				// ParseException is wrapped rather than replaced by the default.
				return UtilitiesDate.getDate(s);
			} catch (ParseException e) {
				throw new ServiceException(BUNDLE.getString("error.obradaDatuma"), e);
			}
		}
	}

	/**
	 * Null key or value is rejected before any query runs. The existence check and the write are
	 * two separate statements on the same session connection.
	 */
	public void saveOrUpdate(String key, String value) throws ServiceException {
		if (null == key || null == value) {
			throw new IllegalArgumentException();
		}
		if (keyExists(key)) {
			update(key, value);
		} else {
			insert(key, value);
		}
	}
 
	private void insert(String key, String value) throws ServiceException {
		Connection c = getSession().connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = c.prepareStatement(getInsertValueSql());
			ps.setString(1, key);
			ps.setString(2, value);
			ps.execute();
		} catch (SQLException e) {
			throw new ServiceException(BUNDLE.getString("error.spremanjeParametara"), e);
		} finally {
			DbUtil.closeSafely(ps, rs);
		}
	}

	/**
	 * The Oracle and PostgreSQL statements take ID from HIBERNATE_SEQUENCE. Every other driver
	 * uses the form that leaves ID out of the column list.
	 */
	private String getInsertValueSql() {
		if (DbUtil.getDriver().equals(Database.ORACLE.getDriver())) {
			return INSERT_VALUE_ORACLE_SQL;
		} else if (DbUtil.getDriver().equals(Database.POSTGRES.getDriver())) {
			return INSERT_VALUE_POSTGRESQL;
		} else {
			return INSERT_VALUE_HSQLDB_SQL;
		}
	}

	private void update(String key, String value) throws ServiceException {
		Connection c = getSession().connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = c.prepareStatement(UPDATE_VALUE_SQL);
			ps.setString(1, value);
			ps.setString(2, key);
			ps.execute();
		} catch (SQLException e) {
			throw new ServiceException(BUNDLE.getString("error.spremanjeParametara"), e);
		} finally {
			DbUtil.closeSafely(ps, rs);
		}
	}

	private boolean keyExists(String key) throws ServiceException {
		Connection c = getSession().connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// PostgreSQL returns a boolean from EXISTS. The other branch reads a count, which
			// ROWNUM <= 1 keeps at 0 or 1 on Oracle, and treats any positive count as present.
			if (DbUtil.getDriver().equals(Database.POSTGRES.getDriver())) {
				ps = c.prepareStatement(KEY_EXISTS_POSTGRESQL);
				ps.setString(1, key);
				rs = ps.executeQuery();			
				return rs.next() && rs.getBoolean(1);
			} else {
				ps = c.prepareStatement(KEY_EXISTS_SQL);
				ps.setString(1, key);
				rs = ps.executeQuery();
				return rs.next() && rs.getLong(1) > 0;
			}
		} catch (SQLException e) {
			throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
		} finally {
			DbUtil.closeSafely(ps, rs);
		}
	}

	public Boolean isRemote() {
		return isRemote(NUMBER_OF_ATTEMPS);
	}

	/**
	 * Returns true only when a USER row exists with a non-null value. Unlike the other retrying
	 * lookups, any SQLException triggers a retry, not just error 17010.
	 */
	private Boolean isRemote(int attempts) {
		Connection c = getSession().connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = c.prepareStatement(SELECT_VALUE_SQL);
			ps.setString(1, ParametarKey.USER.name());
			rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getString(1) != null;
			} else {
				return false;
			}
		} catch (SQLException e) {
			System.out.println("Greška pristupa parametrima");
			// Pre-decrement from 5 gives at most five attempts per call: fails at 4, 3, 2 and 1
			// retry, and the fifth failure (0) throws.
			if (--attempts > 0) {
				return isRemote(attempts);
			}
			throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
		} finally {
			DbUtil.closeSafely(ps, rs);
		}
	}



	public Boolean isOfflineSchema() {
		return isOfflineSchema(NUMBER_OF_ATTEMPS);
	}

	private Boolean isOfflineSchema(int attempts) {
		Connection c = getSession().connection();
		ResultSet rs = null;
		try {
			PreparedStatement ps = c.prepareStatement(SELECT_VALUE_SQL);
			ps.setString(1, ParametarKey.OFFLINE_SCHEMA.name());
			rs = ps.executeQuery();
			String value = null;
			if (rs.next()) {
				value = rs.getString(1);
			}
			// Only the exact, case-sensitive value "Y" counts as an offline schema; a missing row,
			// a null value, or any other text gives false.
			return null != value && value.equals("Y");
		} catch (SQLException e) {
			if (e.getErrorCode() == 17010 && attempts > 1) {
				System.out.println("Greška pristupa parametrima");
				return isOfflineSchema(attempts - 1);
			}
			throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
		} finally {
			DbUtil.closeSafely(rs);
		}
	}

	public ConnectionType getConnectionType() {
		return getConnectionType(NUMBER_OF_ATTEMPS);
	}

	private ConnectionType getConnectionType(int attempts) {
		Connection c = getSession().connection();
		ResultSet rs = null;
		try {
			PreparedStatement ps = c.prepareStatement(SELECT_VALUE_SQL);
			ps.setString(1, ParametarKey.CONNECTION_TYPE.name());
			rs = ps.executeQuery();
			if (rs.next()) {		
				// The stored text must match a ConnectionType constant name exactly, or valueOf
				// throws IllegalArgumentException, which this catch block does not handle. Only a
				// missing row maps to UNDEFINED.
				return ConnectionType.valueOf(rs.getString(1));
			} else {
				logger.info("Connection type is not declared");
				return ConnectionType.UNDEFINED;
			}
		} catch (SQLException e) {
			if (e.getErrorCode() == 17010 && attempts > 1) {
				System.out.println("Greška pristupa parametrima");
				return getConnectionType(attempts - 1);
			}
			throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
		} finally {
			DbUtil.closeSafely(rs);
		}
	}

	
	public String getSchemaName() {
		Connection c = getSession().connection();
		ResultSet rs = null;
		try {
			// On PostgreSQL this reads the current database name, while on other drivers it reads
			// the Oracle session's current schema. If no row comes back, the method returns an
			// empty string.
			if (DbUtil.getDriver().equals(Database.POSTGRES.getDriver())) {
				PreparedStatement ps = c.prepareStatement(SELECT_SCHEMA_POSTGRESQL);
				rs = ps.executeQuery();
			} else {
				PreparedStatement ps = c.prepareStatement(SELECT_SCHEMA_SQL);
				rs = ps.executeQuery();			
			}
			String value = "";
			if (null != rs && rs.next()) {
				value = rs.getString(1);
			}
			return value;
		} catch (SQLException e) {
			throw new ServiceException(BUNDLE.getString("error.provjeraSheme"), e);
		} finally {
			DbUtil.closeSafely(rs);
		}
	}

	public Integer getInteger(String key) {
		Connection c = getSession().connection();
		ResultSet rs = null;
		try {
			PreparedStatement ps = c.prepareStatement(SELECT_VALUE_SQL);
			ps.setString(1, key);
			rs = ps.executeQuery();
			Integer value = null;
			if (rs.next()) {
				// getInt returns 0 for SQL NULL, so a row with a null VALUE gives 0 here, while a
				// missing row gives null.
				value = rs.getInt(1);
			}
			return value;
		} catch (SQLException e) {
			// Unlike getString, a closed result set is not retried here; the lookup fails.
			if (e.getErrorCode() == 17010) {
				System.out.println("Greška pristupa parametrima");
			}
			throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
		} finally {
			DbUtil.closeSafely(rs);
		}
	}

	public MishConnectionData getMishConnectionData() {
		Connection c = getSession().connection();
		ResultSet rs = null;
		try {
			// Every row whose key starts with MISH_ is passed on; OracleUtils builds the
			// MishConnectionData object from the key and value columns. Any exception is wrapped,
			// not only SQLException.
			PreparedStatement ps = c.prepareStatement("select * from m_pos_parametar where key like 'MISH_%'");
			rs = ps.executeQuery();
			return OracleUtils.getObjectFromKeyValueResultset(rs, "key", "value", MishConnectionData.class);
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.provjeraSheme"), e);
		} finally {
			DbUtil.closeSafely(rs);
		}
	}
}
