/*
 * Reads and writes key/value parameters in the M_POS_PARAMETAR table through the JDBC connection
 * of the current Hibernate session. It also reads a few session facts, such as the current schema
 * and the next value of hibernate_sequence. Every read is one prepared SELECT by key. The typed
 * getters take the string from getString and parse it, and a missing row or a NULL value becomes
 * the caller's default. Writes go through saveOrUpdate, which checks whether the key exists and
 * then runs an UPDATE or an INSERT for the configured database. The driver from
 * UtilitiesConfiguration selects the PostgreSQL or Oracle SQL, and any other driver gets the
 * HSQLDB form.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.engine.SessionFactoryImplementor;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Implementacija servisa za pristup parametrima spremljenim u bazi.
 * 
 */
public class ParametarServiceImpl extends HibernateDaoSupport implements ParametarService  {


	/**
	 * {@link ResourceBundle} definiran u datoteci <code>CommonsBundle.properties</code> za sva pitanja vezana uz rješavanje problema
	 */
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

	/**
	 * SQL koji za predani ključ dohvaća njegovu pripadajuću vrijednost iz baze
	 */
	private static final String SELECT_VALUE_SQL = "select VALUE from M_POS_PARAMETAR where KEY = ?";

	/**
	 * SQL koji provjerava postojanje ključa u bazi
	 */
	
	private static final String KEY_EXISTS_SQL = "select count(*) from M_POS_PARAMETAR WHERE ROWNUM <= 1 and KEY = ?";
	
	/**
	 * PostgreSQL form of the existence check; it returns one boolean row instead of a count, which
	 * keyExists reads with getBoolean.
	 */
	private static final String KEY_EXISTS_POSTGRESQL = "SELECT EXISTS(SELECT 1 FROM M_POS_PARAMETAR WHERE KEY = ?)";	

	/**
	 * SQL koji u bazu ubacuje zadani parametar
	 */
	private static final String INSERT_VALUE_ORACLE_SQL = "insert into M_POS_PARAMETAR (ID, KEY, VALUE) (select HIBERNATE_SEQUENCE.NEXTVAL, ?, ? from dual)";

	/**
	 * Used when the configured driver is PostgreSQL; the ID is taken from nextval on
	 * HIBERNATE_SEQUENCE inside the statement.
	 */
	private static final String INSERT_VALUE_POSTGRESQL = "insert into M_POS_PARAMETAR (ID, KEY, VALUE) VALUES (nextval('HIBERNATE_SEQUENCE'), ?, ? )";

	/**
	 * Used for any driver other than Oracle and PostgreSQL; this statement supplies no ID value.
	 */
	private static final String INSERT_VALUE_HSQLDB_SQL = "insert into M_POS_PARAMETAR (KEY, VALUE) VALUES (?, ?)";

	/**
	 * SQL koji u bazi mijenja vrijednost zadanog parametra
	 */
	private static final String UPDATE_VALUE_SQL = "update M_POS_PARAMETAR set VALUE = ? where KEY = ?";
	
	/**
	 * SQL koji provjerava schema korisnika koja se spaja na bazu
	 */
	private static final String SELECT_SCHEMA_SQL = "SELECT sys_context( 'userenv', 'current_schema' ) pos FROM dual";
	
	/**
	 * PostgreSQL counterpart of SELECT_SCHEMA_SQL, chosen in getSchemaName by comparing drivers.
	 */
	private static final String SELECT_SCHEMA_POSTGRESQL = "SELECT current_schema()";

	/**
	 * Attempt budget passed to the private retrying lookups; with 5, a lookup runs once and may
	 * repeat at most four more times.
	 */
	private static int NUMBER_OF_ATTEMPS = 5;	
	
	@Override
	public String getString(String key) throws ServiceException {
		return getString(key, null);
	}

	@Override
	public String getString(String key, String defaultValue) throws ServiceException {
		return getString(key, defaultValue, NUMBER_OF_ATTEMPS);
	}

	/**
	 * Returns defaultValue both when no row matches and when the stored VALUE is SQL NULL; if
	 * several rows share the key, only the first is read. Each retry recurses with its own
	 * statement, and the finally block closes the statement and result set but leaves the
	 * session's connection open.
	 */
	private String getString(String key, String defaultValue, int attempts) throws ServiceException {
		Connection conn = getSession().connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(SELECT_VALUE_SQL);
			ps.setString(1, key);
			rs = ps.executeQuery();
			String result = null;
			if (rs.next()) {
				result = rs.getString(1);
			}
			return (null == result) ? defaultValue : result;
		} catch (SQLException e) {	 
			// On error code 17010 the same lookup repeats, up to NUMBER_OF_ATTEMPS tries in all. It
			// stops when a query succeeds, fails with another code, or the tries run out.
			if(e.getErrorCode()==17010 && attempts > 1) {
				System.out.println("Greška pristupa parametrima");
				return getString(key, defaultValue, attempts - 1);
			}
			
			throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
		} finally {
			DbUtil.closeSafely(ps, rs);
		}
	}

	@Override
	public Long getLong(String key) throws ServiceException {
		return getLong(key, null);
	}

	/**
	 * Goes through the one-argument getString, so a missing key yields defaultValue; a value such
	 * as "12a" or " 12" is not accepted by Long.parseLong and surfaces as ServiceException.
	 */
	@Override
	public Long getLong(String key, Long defaultValue) throws ServiceException {
		String s = getString(key);
		if (null == s) {
			return defaultValue;
		}
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			throw new ServiceException(BUNDLE.getString("error.formatBroja"), e);
		}
	}

	@Override
	public Boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	@Override
	public Boolean getBoolean(String key, Boolean defaultValue) {
		// The default is turned into "Y" or "N" and passed to getString, so a missing key gives
		// defaultValue back; a stored value is true only if it equals "Y" ignoring case, so "y" is
		// true while "yes" or "1" is false.
		return (getString(key, (defaultValue)?"Y":"N").equalsIgnoreCase("Y"))?true:false;
	}

	@Override
	public BigDecimal getBigDecimal(String key) throws ServiceException {
		return getBigDecimal(key, null);
	}

	/**
	 * new BigDecimal accepts forms like "12.50" or "1E3", but a comma decimal such as "12,50"
	 * raises NumberFormatException, wrapped as ServiceException.
	 */
	@Override
	public BigDecimal getBigDecimal(String key, BigDecimal defaultValue) throws ServiceException {
		String s = getString(key);
		if (null == s) {
			return defaultValue;
		}
		try {
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			throw new ServiceException(BUNDLE.getString("error.formatBroja"), e);
		}
	}

	@Override
	public Date getDate(String key) throws ServiceException {
		return getDate(key, null);
	}

	/**
	 * Parsing is left to UtilitiesDate.getDate, so the accepted text format is whatever that
	 * utility expects; a ParseException becomes ServiceException.
	 */
	@Override
	public Date getDate(String key, Date defaultValue) throws ServiceException {
		String s = getString(key);
		if (null == s) {
			return defaultValue;
		}
		try {
			return UtilitiesDate.getDate(s);
		} catch (ParseException e) {
			throw new ServiceException(BUNDLE.getString("error.obradaDatuma"), e);
		}
	}

	@Override
	public void saveOrUpdate(String key, String value) throws ServiceException {
		// Both key and value must be non-null; the existence check and the write then run as two
		// separate statements on the session connection.
		if ((null == key) || (null == value)) {
			throw new IllegalArgumentException();
		}
		if (keyExists(key)) {
			update(key, value);
		} else {
			insert(key, value);
		}
	}
	
	/**
	 * Asks the Hibernate dialect for the SQL that fetches the next hibernate_sequence value and
	 * runs it as a native query; the Long is read from the column named nextval.
	 */
	@Override
	public Long findSequenceNextValue() {
		
		Session session = getSession();
		
		String sequenceSql = ((SessionFactoryImplementor)getSessionFactory()).getDialect().getSequenceNextValString("hibernate_sequence");
		
		SQLQuery query = session.createSQLQuery(sequenceSql);
		query.addScalar("nextval", Hibernate.LONG);
		return (Long) query.uniqueResult();
	}	

	/**
	 * @param key ključ koji se pridružuje vrijednosti
	 * @param value vrijednost koja se pridružuje ključu
	 * @throws ServiceException {@link ServiceException}
	 */
	private void insert(String key, String value) throws ServiceException {
		// The statement comes from getInsertValueSql; key is bound first and value second,
		// matching the column order of all three insert strings.
		Connection conn = getSession().connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			
			ps = conn.prepareStatement(getInsertValueSql());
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
	 * The driver is compared with Oracle first and then PostgreSQL; any other driver string falls
	 * through to the HSQLDB statement.
	 */
	private String getInsertValueSql(){
		if(UtilitiesConfiguration.getDriver().equals(Database.ORACLE.getDriver())) {
			return INSERT_VALUE_ORACLE_SQL;
		} else if(UtilitiesConfiguration.getDriver().equals(Database.POSTGRES.getDriver())){
			return INSERT_VALUE_POSTGRESQL;
		} else {
			return INSERT_VALUE_HSQLDB_SQL;
		}
	}
	
	/**
	 * @param key ključ kojem se mijenja vrijednost
	 * @param value nova vrijednost
	 * @throws ServiceException {@link ServiceException}
	 */
	private void update(String key, String value) throws ServiceException {
		// Binding order is value then key, matching SET before WHERE. If no row has the key,
		// nothing changes and no error is raised, so saveOrUpdate relies on keyExists having been
		// checked first.
		Connection conn = getSession().connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(UPDATE_VALUE_SQL);
			ps.setString(1, value);
			ps.setString(2, key);
			ps.execute();
		} catch (SQLException e) {
			throw new ServiceException(BUNDLE.getString("error.spremanjeParametara"), e);
		} finally {
			DbUtil.closeSafely(ps, rs);
		}
	}

	/**
	 * @param key ključ za koji se provjerava postojanje
	 * @return <code>true</code> ako ključ postoji u bazi, <code>false</code> inače
	 * @throws ServiceException {@link ServiceException}
	 */
	private boolean keyExists(String key) throws ServiceException {
		// An empty result set counts as false. For every driver except PostgreSQL the count query
		// is used, and ROWNUM limits it to at most one row, so the count is 0 or 1.
		Connection conn = getSession().connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			if(UtilitiesConfiguration.getDriver().equals(Database.POSTGRES.getDriver())){
				ps = conn.prepareStatement(KEY_EXISTS_POSTGRESQL);
				ps.setString(1, key);
				rs = ps.executeQuery();
				return rs.next() && rs.getBoolean(1);
			} else {
				ps = conn.prepareStatement(KEY_EXISTS_SQL);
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

	@Override
	public Boolean isRemote() {
		return isRemote(NUMBER_OF_ATTEMPS);
	}

	private Boolean isRemote(int attempts) {
		
		// Returns true only when a USER row exists with a non-null VALUE; no row or a NULL value
		// gives false.
		Connection conn = getSession().connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(SELECT_VALUE_SQL);
			ps.setString(1, ParametarKey.USER.name());
			rs = ps.executeQuery();
			
			if (rs.next()) {
				return rs.getString(1) != null;
			} else {
				return false;
			}
		} catch (SQLException e) {	 
			System.out.println("Greška pristupa parametrima");
			// The counter is local to each call of isRemote(). Starting at 5, the first four
			// failures retry and the fifth throws.
			if(--attempts>0) {
				return isRemote(attempts);
			}
			throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
		} finally {
			DbUtil.closeSafely(ps, rs);
		}
	}
	
	@Override
	public Boolean isOfflineSchema() {
		return isOfflineSchema(NUMBER_OF_ATTEMPS);
	}

	private Boolean isOfflineSchema(int attempts) {
		// Only exactly "Y" counts, case-sensitively, unlike getBoolean; a missing key, a NULL
		// value or "y" all give false.
		Connection conn = getSession().connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(SELECT_VALUE_SQL);
			ps.setString(1, ParametarKey.OFFLINE_SCHEMA.name());
			rs = ps.executeQuery();
			String result = null;
			if (rs.next()) {
				result = rs.getString(1);
			}
			return (null != result) && result.equals("Y") ? true : false;
		} catch (SQLException e) {	 
			if(e.getErrorCode()==17010 && attempts > 1) {
				System.out.println("Greška pristupa parametrima");
				return isOfflineSchema(attempts - 1);
			}
			
			throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
		} finally {
			DbUtil.closeSafely(ps, rs);
		}
	}
	
	@Override
	public List<String> getPosmanagerRoles() {
		// Collects every akcija from v_posmanager_role in row order; no rows gives an empty list.
		List<String> roles = new ArrayList<>();
		Connection conn = getSession().connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement("select akcija from v_posmanager_role");
			rs = ps.executeQuery();
			
			while (rs.next()) {
				roles.add(rs.getString(1));
			}
		} catch (SQLException e) {	 
			if(e.getErrorCode()==17010) {
				System.out.println("Greška pristupa parametrima");
				// On error code 17010 the lookup fails instead of returning the roles read so far.
				throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
			}
			
			throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
		} finally {
			DbUtil.closeSafely(ps, rs);
		}
		return roles;
	}
	
	@Override
	public ConnectionType getConnectionType() {
		return getConnectionType(NUMBER_OF_ATTEMPS);
	}

	private ConnectionType getConnectionType(int attempts) {
		// The stored value must be the exact name of a ConnectionType constant, case included, for
		// valueOf to map it; a missing row is logged and returns UNDEFINED.
		Connection conn = getSession().connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(SELECT_VALUE_SQL);
			ps.setString(1, ParametarKey.CONNECTION_TYPE.name());
			rs = ps.executeQuery();
			if (rs.next()) {
				return ConnectionType.valueOf(rs.getString(1));
			} else {
				logger.info("Connection type is not declared");
				return ConnectionType.UNDEFINED;
			}
		} catch (SQLException e) {	 
			if(e.getErrorCode()==17010 && attempts > 1) {
				System.out.println("Greška pristupa parametrima");
				return getConnectionType(attempts - 1);
			}
			
			throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
		} finally {
			DbUtil.closeSafely(ps, rs);
		}
	}
	
	@Override
	public String getSchemaName() {
		
	PreparedStatement ps = null;
		// Returns the empty string when the schema query yields no row; any driver other than
		// PostgreSQL uses the Oracle sys_context query.
		Connection conn = getSession().connection();
				
		ResultSet rs = null;
		try { 
			
			if(UtilitiesConfiguration.getDriver().equals(Database.POSTGRES.getDriver())){
				ps = conn.prepareStatement(SELECT_SCHEMA_POSTGRESQL);
				rs  = ps.executeQuery();
			}else{
				ps = conn.prepareStatement(SELECT_SCHEMA_SQL);
				rs  = ps.executeQuery();
			}
			
			String result = "";
			if (rs!=null && rs.next() ) {
				result = rs.getString(1);
			}
			return result;
		} catch (SQLException e) {
			throw new ServiceException(BUNDLE.getString("error.provjeraSheme"), e);
		} finally {
			DbUtil.closeSafely(ps, rs);
		}
	}
	
	@Override
	public Integer getInteger(String key) {
		// Unlike the typed getters, this reads the column with getInt and has no default. A
		// missing key gives null, but a row whose VALUE is SQL NULL gives 0, because getInt
		// returns 0 for NULL.
		Connection conn = getSession().connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(SELECT_VALUE_SQL);
			ps.setString(1, key);
			rs = ps.executeQuery();
			Integer result = null;
			if (rs.next()) {
				result = rs.getInt(1);
			}
			return result;
		} catch (SQLException e) {
			if(e.getErrorCode()==17010) {
				System.out.println("Greška pristupa parametrima");
				// On error code 17010 the lookup fails, so it is not mistaken for a missing key.
				throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
			}
			
			throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
		} finally {
			DbUtil.closeSafely(ps, rs);
		}
	}

	@Override
	public MishConnectionData getMishConnectionData() {
		// Every row whose key matches the MISH_ pattern is handed to OracleUtils with the key and
		// value column names to fill a MishConnectionData. Any exception, including one from that
		// mapping, is rethrown as ServiceException.
		Connection conn = getSession().connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement("select * from m_pos_parametar where key like 'MISH_%'");
			rs  = ps.executeQuery();
			MishConnectionData mishConnectionData = OracleUtils.getObjectFromKeyValueResultset(rs, "key", "value", MishConnectionData.class);
			return mishConnectionData;
		} catch (Exception e) {
			throw new ServiceException(BUNDLE.getString("error.provjeraSheme"), e);
		} finally {
			DbUtil.closeSafely(ps, rs);
		}
	}
}
