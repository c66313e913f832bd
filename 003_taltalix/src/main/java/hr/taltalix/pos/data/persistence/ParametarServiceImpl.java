/*
 * Reads and writes key/value settings in the M_POS_PARAMETAR table over the JDBC connection of the
 * current Hibernate session, and turns the stored text into typed values. The typed getters go
 * through the string lookup, which gives back the caller's default when the key has no row or a
 * NULL value. saveOrUpdate checks for the key first, then updates or inserts. Insert, existence
 * and schema SQL are chosen by comparing the configured driver with the Oracle and PostgreSQL
 * drivers. initParametarsCache copies some settings into a map that the list, string and
 * activation-date getters read, so it must run before them.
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.engine.SessionFactoryImplementor;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class ParametarServiceImpl extends HibernateDaoSupport implements ParametarService {

    /**
     * Message texts for every ServiceException thrown here are looked up in this bundle by key
     * when the error happens.
     */
    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    private static final String SELECT_VALUE_SQL = "select VALUE from M_POS_PARAMETAR where KEY = ?";
    /**
     * ROWNUM limits the count to one matching row, so the result is 0 or 1; this form is used for
     * every driver except PostgreSQL.
     */
    private static final String KEY_EXISTS_SQL = "select count(*) from M_POS_PARAMETAR WHERE ROWNUM <= 1 and KEY = ?";
    private static final String KEY_EXISTS_POSTGRESQL = "SELECT EXISTS(SELECT 1 FROM M_POS_PARAMETAR WHERE KEY = ?)";
    /**
     * The Oracle form takes the ID from HIBERNATE_SEQUENCE inside a select from dual; the
     * PostgreSQL form below calls nextval on the same sequence.
     */
    private static final String INSERT_VALUE_ORACLE_SQL = "insert into M_POS_PARAMETAR (ID, KEY, VALUE) " +
            "(select HIBERNATE_SEQUENCE.NEXTVAL, ?, ? from dual)";
    private static final String INSERT_VALUE_POSTGRESQL = "insert into M_POS_PARAMETAR (ID, KEY, VALUE) " +
            "VALUES (nextval('HIBERNATE_SEQUENCE'), ?, ? )";
    /**
     * Used for any driver that is neither Oracle nor PostgreSQL; it leaves ID out of the column
     * list.
     */
    private static final String INSERT_VALUE_HSQLDB_SQL = "insert into M_POS_PARAMETAR (KEY, VALUE) " +
            "VALUES (?, ?)";
    private static final String UPDATE_VALUE_SQL = "update M_POS_PARAMETAR set VALUE = ? where KEY = ?";
    private static final String SELECT_SCHEMA_SQL = "SELECT sys_context( 'userenv', 'current_schema' ) pos FROM dual";
    private static final String SELECT_SCHEMA_POSTGRESQL = "SELECT current_schema()";
    /**
     * Number of attempts each lookup makes in all when the database reports a retryable error.
     */
    private static int NUMBER_OF_ATTEMPS = 5;
    private static final String R1_FISKALIZACIJA_OIB = "R1_FISKALIZACIJA_OIB";
    /**
     * Fallback for the R1_FISKALIZACIJA_OIB setting, cached when its row is missing at load time
     * and used again if the cached list has no element.
     */
    private static final String R1_FISKALIZACIJA_OIB_DATE = "01.01.2026";

    /**
     * Cache keyed by parameter name, filled only by initParametarsCache; single-valued settings
     * are stored as one-element lists, and clear() at the start of each load drops entries from
     * the previous load.
     */
    Map<String, List<String>> parametersMap = new HashMap<>();

    /**
     * Delegates with a null default, so a missing key or a NULL value yields null.
     */
    @Override
    public String getString(String key) throws ServiceException {
        return getString(key, null);
    }

    @Override
    public String getString(String key, String defaultValue) throws ServiceException {
        return getString(key, defaultValue, NUMBER_OF_ATTEMPS);
    }

    /**
     * Returns VALUE from the first row for the key. Example: with default "X", an absent key gives
     * "X" and a row whose VALUE is NULL also gives "X". attemptsLeft counts down from
     * NUMBER_OF_ATTEMPS, so one call runs at most five queries.
     */
    private String getString(String key, String defaultValue, int attemptsLeft) throws ServiceException {
        Connection connection = getSession().connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(SELECT_VALUE_SQL);
            ps.setString(1, key);
            rs = ps.executeQuery();
            String value = null;
            if (rs.next()) {
                value = rs.getString(1);
            }
            return null == value ? defaultValue : value;
        } catch (SQLException e) {
            // Error code 17010 is handled by running the same lookup again through a recursive
            // call while attempts remain. Any other SQL error becomes a ServiceException.
            if (e.getErrorCode() == 17010 && attemptsLeft > 1) {
                System.out.println("Greška pristupa parametrima");
                return getString(key, defaultValue, attemptsLeft - 1);
            } else {
                throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
            }
        } finally {
            DbUtil.closeSafely(ps, rs);
        }
    }

    @Override
    public Long getLong(String key) throws ServiceException {
        return getLong(key, null);
    }

    /**
     * The text is fetched with no default, so defaultValue is returned only for a missing key or
     * NULL value; text such as "12a" or " 12" fails Long.parseLong and becomes a ServiceException
     * instead of falling back.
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

    /**
     * The default is turned into "Y" or "N" before the lookup, so a missing key reproduces it. A
     * stored value is true only when it equals "Y" ignoring case: "y" gives true, "yes" or "1"
     * gives false.
     */
    @Override
    public Boolean getBoolean(String key, Boolean defaultValue) {
        return getString(key, (defaultValue) ? "Y" : "N").equalsIgnoreCase("Y") ? true : false;
    }

    @Override
    public BigDecimal getBigDecimal(String key) throws ServiceException {
        return getBigDecimal(key, null);
    }

    /**
     * Same pattern as getLong; new BigDecimal keeps the stored scale, so "1.50" comes back with
     * scale 2, not equal by equals to "1.5".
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
     * Parsing is left to UtilitiesDate.getDate; its ParseException becomes a ServiceException,
     * while a missing key returns defaultValue.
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

    /**
     * A null key or value is refused before any SQL runs. The existence check and the write are
     * separate statements on the session connection: a found row leads to update, otherwise
     * insert.
     */
    @Override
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

    /**
     * The dialect supplies the SQL that fetches the next value of hibernate_sequence; addScalar
     * reads a result column named nextval, and uniqueResult expects at most one row.
     */
    @Override
    public Long findSequenceNextValue() {
        Session session = getSession();
        String hibernateSequenceSql = ((SessionFactoryImplementor) getSessionFactory()).getDialect().getSequenceNextValString("hibernate_sequence");
        SQLQuery sqlQuery = session.createSQLQuery(hibernateSequenceSql);
        sqlQuery.addScalar("nextval", Hibernate.LONG);
        return (Long) sqlQuery.uniqueResult();
    }

    /**
     * Any SQL error on the write is wrapped in a ServiceException; unlike the lookups, no retry is
     * made.
     */
    private void insert(String key, String value) throws ServiceException {
        Connection connection = getSession().connection();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(getInsertValueSql());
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
     * Oracle is checked first, then PostgreSQL; every other driver gets the HSQLDB form.
     */
    private String getInsertValueSql() {
        if (UtilitiesConfiguration.getDriver().equals(Database.ORACLE.getDriver())) {
            return INSERT_VALUE_ORACLE_SQL;
        } else if (UtilitiesConfiguration.getDriver().equals(Database.POSTGRES.getDriver())) {
            return INSERT_VALUE_POSTGRESQL;
        }
        return INSERT_VALUE_HSQLDB_SQL;
    }

    private void update(String key, String value) throws ServiceException {
        Connection connection = getSession().connection();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            // Binding follows the SQL order: the new value first, the key second. If no row
            // matches, the update changes nothing and raises no error.
            ps = connection.prepareStatement(UPDATE_VALUE_SQL);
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
     * PostgreSQL answers with a boolean from EXISTS; other databases return the limited count,
     * where any value above zero means present. An empty result set counts as absent in both
     * branches.
     */
    private boolean keyExists(String key) throws ServiceException {
        Connection connection = getSession().connection();
        ResultSet rs = null;
        try {
            PreparedStatement ps;
            if (UtilitiesConfiguration.getDriver().equals(Database.POSTGRES.getDriver())) {
                ps = connection.prepareStatement(KEY_EXISTS_POSTGRESQL);
                ps.setString(1, key);
                rs = ps.executeQuery();
                return (rs.next()) && rs.getBoolean(1);
            } else {
                ps = connection.prepareStatement(KEY_EXISTS_SQL);
                ps.setString(1, key);
                rs = ps.executeQuery();
                return (rs.next()) && rs.getLong(1) > 0;
            }
        } catch (SQLException e) {
            throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
        } finally {
            DbUtil.closeSafely(rs);
        }
    }

    @Override
    public Boolean isRemote() {
        return isRemote(NUMBER_OF_ATTEMPS);
    }

    /**
     * The USER row counts as remote when it exists and its VALUE is not NULL, so any text, even
     * "N", gives true. Every SQLException is retried here, while getString, isOfflineSchema and
     * getConnectionType retry only error code 17010.
     */
    private Boolean isRemote(int attemptsLeft) {
        Connection connection = getSession().connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(SELECT_VALUE_SQL);
            ps.setString(1, ParametarKey.USER.name());
            rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getString(1) != null;
            } else {
                return false;
            }
        } catch (SQLException e) {
            System.out.println("Greška pristupa parametrima");
            // Retries recursively while attempts remain for this call. After that, the SQL
            // error is wrapped in a ServiceException.
            if (attemptsLeft > 1) {
                return isRemote(attemptsLeft - 1);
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

    /**
     * Only the exact text "Y" counts as true, case-sensitive, unlike getBoolean; a missing row,
     * NULL or "y" gives false.
     */
    private Boolean isOfflineSchema(int attemptsLeft) {
        Connection connection = getSession().connection();
        ResultSet rs = null;
        try {
            PreparedStatement ps = connection.prepareStatement(SELECT_VALUE_SQL);
            ps.setString(1, ParametarKey.OFFLINE_SCHEMA.name());
            rs = ps.executeQuery();
            String value = null;
            if (rs.next()) {
                value = rs.getString(1);
            }
            return null != value && value.equals("Y");
        } catch (SQLException e) {
            if (e.getErrorCode() == 17010 && attemptsLeft > 1) {
                System.out.println("Greška pristupa parametrima");
                return isOfflineSchema(attemptsLeft - 1);
            } else {
                throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
            }
        } finally {
            DbUtil.closeSafely(rs);
        }
    }

    /**
     * Collects every akcija value from v_posmanager_role in the order the query returns them; an
     * empty view gives an empty list, not null.
     */
    @Override
    public List<String> getPosmanagerRoles() {
        List<String> roles = new ArrayList<>();
        Connection connection = getSession().connection();
        ResultSet rs = null;
        try {
            PreparedStatement ps = connection.prepareStatement("select akcija from v_posmanager_role");
            rs = ps.executeQuery();
            while (rs.next()) {
                roles.add(rs.getString(1));
            }
        } catch (SQLException e) {
            if (e.getErrorCode() == 17010) {
                System.out.println("Greška pristupa parametrima");
                // On error 17010 the lookup fails instead of returning the roles read so far.
                throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
            } else {
                throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
            }
        } finally {
            DbUtil.closeSafely(rs);
        }
        return roles;
    }

    @Override
    public ConnectionType getConnectionType() {
        return getConnectionType(NUMBER_OF_ATTEMPS);
    }

    /**
     * The stored text must equal a ConnectionType constant name exactly, because valueOf is used;
     * a missing row is logged and gives UNDEFINED. Text that matches no constant makes valueOf
     * throw IllegalArgumentException, which is not caught here and so is neither retried nor
     * wrapped.
     */
    private ConnectionType getConnectionType(int attemptsLeft) {
        Connection connection = getSession().connection();
        ResultSet rs = null;
        try {
            PreparedStatement ps = connection.prepareStatement(SELECT_VALUE_SQL);
            ps.setString(1, ParametarKey.CONNECTION_TYPE.name());
            rs = ps.executeQuery();
            if (rs.next()) {
                return ConnectionType.valueOf(rs.getString(1));
            } else {
                logger.info("Connection type is not declared");
                return ConnectionType.UNDEFINED;
            }
        } catch (SQLException e) {
            if (e.getErrorCode() == 17010 && attemptsLeft > 1) {
                System.out.println("Greška pristupa parametrima");
                return getConnectionType(attemptsLeft - 1);
            } else {
                throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
            }
        } finally {
            DbUtil.closeSafely(rs);
        }
    }

    /**
     * PostgreSQL is asked for current_schema(); other databases read the current schema through
     * sys_context over dual. No row gives "" rather than null, no retry is made, and errors carry
     * the error.provjeraSheme message.
     */
    @Override
    public String getSchemaName() {
        Connection connection = getSession().connection();
        ResultSet rs = null;
        try {
            PreparedStatement ps;
            if (UtilitiesConfiguration.getDriver().equals(Database.POSTGRES.getDriver())) {
                ps = connection.prepareStatement(SELECT_SCHEMA_POSTGRESQL);
                rs = ps.executeQuery();
            } else {
                ps = connection.prepareStatement(SELECT_SCHEMA_SQL);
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

    /**
     * getInt maps SQL NULL to 0, so a row with a NULL value yields 0 and only a missing row yields
     * null. Text the driver cannot convert to an integer raises an SQLException, which becomes a
     * ServiceException.
     */
    @Override
    public Integer getInteger(String key) {
        Connection connection = getSession().connection();
        ResultSet rs = null;
        try {
            PreparedStatement ps = connection.prepareStatement(SELECT_VALUE_SQL);
            ps.setString(1, key);
            rs = ps.executeQuery();
            Integer value = null;
            if (rs.next()) {
                value = rs.getInt(1);
            }
            return value;
        } catch (SQLException e) {
            if (e.getErrorCode() == 17010) {
                System.out.println("Greška pristupa parametrima");
                // Unlike getString, error 17010 is not retried here; the lookup fails, so it is
                // not mistaken for a missing key.
                throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
            } else {
                throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
            }
        } finally {
            DbUtil.closeSafely(rs);
        }
    }

    /**
     * Loads the rows whose key matches MISH_% and lets OracleUtils map their key and value columns
     * onto one MishConnectionData. Any exception, including ones raised while mapping, is wrapped
     * with the error.provjeraSheme message.
     */
    @Override
    public MishConnectionData getMishConnectionData() {
        Connection connection = getSession().connection();
        ResultSet rs = null;
        try {
            PreparedStatement ps = connection.prepareStatement("select * from m_pos_parametar where key like 'MISH_%'");
            rs = ps.executeQuery();
            MishConnectionData mishConnectionData = OracleUtils.getObjectFromKeyValueResultset(rs, "key", "value", MishConnectionData.class);
            return mishConnectionData;
        } catch (Exception e) {
            throw new ServiceException(BUNDLE.getString("error.provjeraSheme"), e);
        } finally {
            DbUtil.closeSafely(rs);
        }
    }

    /**
     * Each lookup passes a default, so a missing setting is cached as "" or, for
     * R1_FISKALIZACIJA_OIB, as the fallback constant; after a load every key put below is present
     * in the map.
     */
    @Override
    public void initParametarsCache() {
        parametersMap.clear();

        String lockerArtikl = getString("GART_LOCKER_ARTIKL", "");
        parametersMap.put("GART_LOCKER_ARTIKL", Collections.singletonList(lockerArtikl));

        String gartArtikli = getString("GART_ARTIKLI", "");
        // Comma-separated values are split and trimmed, e.g. "101, 102 ,103" gives [101, 102,
        // 103]; an empty value gives a list holding one empty string, not an empty list.
        List<String> gartArtikliList = Arrays.stream(gartArtikli.split(","))
                .map(String::trim).collect(Collectors.toList());
        parametersMap.put("GART_ARTIKLI", gartArtikliList);

        String gartDebtUplataArtikl = getString("GART_DEBT_UPLATA_ARTIKL", "");
        parametersMap.put("GART_DEBT_UPLATA_ARTIKL", Collections.singletonList(gartDebtUplataArtikl));

        String gartDebtIsplataArtikl = getString("GART_DEBT_ISPLATA_ARTIKL", "");
        parametersMap.put("GART_DEBT_ISPLATA_ARTIKL", Collections.singletonList(gartDebtIsplataArtikl));

        String gartQrCodeArtikli = getString("GART_QRCODE", "");
        List<String> listGartQRCodeArtikli = Arrays.stream(gartQrCodeArtikli.split(",")).map(String::trim).collect(Collectors.toList());
        parametersMap.put("GART_QRCODE", listGartQRCodeArtikli);

        String r1FiskalizacijaOib = getString(R1_FISKALIZACIJA_OIB, R1_FISKALIZACIJA_OIB_DATE);
        parametersMap.put(R1_FISKALIZACIJA_OIB, Collections.singletonList(r1FiskalizacijaOib));
    }

    /**
     * Reads only the cache; a key that initParametarsCache did not load gives an empty list.
     */
    @Override
    public List<String> getParametarServiceGantnerList(String key) {
        List<String> value = parametersMap.get(key);
        return Objects.isNull(value) ? Collections.emptyList() : value;
    }

    /**
     * Returns the first cached element, so for a list setting such as GART_ARTIKLI only the first
     * item comes back; an absent key gives "".
     */
    @Override
    public String getParametarServiceGantnerString(String key) {
        List<String> parametarServiceList = getParametarServiceGantnerList(key);
        return parametarServiceList.isEmpty() ? "" : parametarServiceList.get(0);
    }

    @Override
    public boolean isOibPrimateljaFiskalnoSlanjeActiveFromToday() {
        return isParametarActiveFromToday(R1_FISKALIZACIJA_OIB, R1_FISKALIZACIJA_OIB_DATE);
    }

    /**
     * Reads the cached entry, so initParametarsCache must have run first: parametersMap.get
     * returns null for a key that was never loaded. The first element, or the given default when
     * the list is empty, goes to UtilitiesDate.isNowFromDate, whose result is returned unchanged.
     */
    private boolean isParametarActiveFromToday(String dateKey, String defaultDateValue) {
        String activeFromDate = parametersMap.get(dateKey).stream().findFirst().orElse(defaultDateValue);
        return UtilitiesDate.isNowFromDate(activeFromDate);
    }

}
