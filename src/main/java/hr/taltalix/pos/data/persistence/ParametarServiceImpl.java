/*
 * Reads and writes key/value parameters in the M_POS_PARAMETAR table through the Hibernate
 * session's JDBC connection, and picks Oracle, PostgreSQL or fallback SQL by comparing the
 * configured driver. The typed getters (Long, BigDecimal, Date, Boolean) all go through getString,
 * which supplies the default and handles the one-time retry. saveOrUpdate checks whether the key
 * exists and then updates or inserts. A second path works from memory: initGantnerParametarsCache
 * loads selected parameters into parametersMap, and the Gantner, tax-event and R1 date getters
 * later read only that map, so they return empty values or defaults until it has run.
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

/**
 * Implementation class for ParameterService.
 * <p>
 * This implementation uses direct JDBC over the Hibernate session connection,
 * mostly for reading and writing the M_POS_PARAMETAR table.
 * </p>
 * 
 * <p>
 * Parameter keys should be unique, meaning engine uses only first value for
 * key. This should be controlled elsewhere and this service will not do
 * anything about it.
 * </p>
 * 
 * Metoda {@link #initGantnerParametarsCache() } puni Map parametrima za Gantner, a
 * metode {@link #getParametarServiceGantnerList(java.lang.String)
 * },{@link #getParametarServiceGantnerString(java.lang.String)} ih čitaju iz
 * te mape bez ponovnog spajanja na bazu.
 */
public class ParametarServiceImpl extends HibernateDaoSupport implements ParametarService {

  /**
   * Source of the localized messages used for every ServiceException thrown here.
   */
  private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

  /**
   * Shared by getString, getInteger, isRemote, isOfflineSchema and getConnectionType; when several
   * rows share a key, only the first row the driver returns is read.
   */
  private static final String SELECT_VALUE_SQL = "select VALUE from M_POS_PARAMETAR where KEY = ?";

  /**
   * ROWNUM <= 1 caps the count at 1, so keyExists only tests for a value above zero.
   */
  private static final String KEY_EXISTS_SQL = "select count(*) from M_POS_PARAMETAR WHERE ROWNUM <= 1 and KEY = ?";

  private static final String KEY_EXISTS_POSTGRESQL = "SELECT EXISTS(SELECT 1 FROM M_POS_PARAMETAR WHERE KEY = ?)";

  private static final String INSERT_VALUE_ORACLE_SQL = "insert into M_POS_PARAMETAR (ID, KEY, VALUE) (select HIBERNATE_SEQUENCE.NEXTVAL, ?, ? from dual)";

  private static final String INSERT_VALUE_POSTGRESQL = "insert into M_POS_PARAMETAR (ID, KEY, VALUE) VALUES (nextval('HIBERNATE_SEQUENCE'), ?, ? )";
  
  /**
   * Used for any driver other than Oracle and PostgreSQL; ID is left out, so there the table must
   * fill ID itself.
   */
  private static final String INSERT_VALUE_HSQLDB_SQL = "insert into M_POS_PARAMETAR (KEY, VALUE) VALUES (?, ?)";

  /**
   * Changes every row with the given key, so duplicate keys all get the new value.
   */
  private static final String UPDATE_VALUE_SQL = "update M_POS_PARAMETAR set VALUE = ? where KEY = ?";

  private static final String SELECT_SCHEMA_SQL = "SELECT sys_context( 'userenv', 'current_schema' ) pos FROM dual";

  private static final String SELECT_SCHEMA_POSTGRESQL = "SELECT current_schema()";
  
  /**
   * Each isRemote call starts its own count of attempts from this value. From 5,
   * four failures retry (4, 3, 2, 1 left) and the fifth throws.
   */
  private static int NUMBER_OF_ATTEMPS = 5;

  private static final String R1_FISKALIZACIJA_OIB = "R1_FISKALIZACIJA_OIB";

  private static final String R1_FISKALIZACIJA_OIB_DATE = "01.01.2026";

  private static final String CJENIK_TO_REPLACE = "CJENIK_TO_REPLACE";

  private static final String REPLACED_CJENIK = "REPLACED_CJENIK";

  private static final String OJ_ZAPOSLENIKA = "OJ_ZAPOSLENIKA";

  private static final String POREZNI_DOGADJAJ = "POREZNI_DOGADJAJ";
 
  private static final String CJENIK_SAMO_ZA_PD = "CJENIK_SAMO_ZA_PD";
  
  /**
   * Filled only by initGantnerParametarsCache and read by the Gantner, tax-event and R1 date
   * getters; it stays empty until that method is called.
   */
  Map<String, List<String>> parametersMap = new HashMap<>();

  public ParametarServiceImpl() {
    super();
  }

  @Override
  public String getString(String key) throws ServiceException {
    return getString(key, null);
  }

  @Override
  public String getString(String key, String defaultValue) throws ServiceException {
    return getString(key, defaultValue, true);
  }

  private String getString(String key, String defaultValue, boolean retry) throws ServiceException {
    String value;
    // The connection belongs to the Hibernate session. Only the statement and result set are closed here.
    Connection connection = this.getSession().connection();
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      ps = connection.prepareStatement(ParametarServiceImpl.SELECT_VALUE_SQL);
      ps.setString(1, key);
      rs = ps.executeQuery();

      value = null;
      if (rs.next()) {
        value = rs.getString(1);
      }
    } catch (SQLException e) {
      // On error code 17010 the method calls itself once more with the same arguments. Any other
      // SQL error, or a repeated 17010, becomes a ServiceException.
      if (e.getErrorCode() == 17010 && retry) {
        System.out.println("Greška pristupa parametrima");
        return getString(key, defaultValue, false);
      }
      throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
    } finally {
      DbUtil.closeSafely(ps, rs);
    }

    // A missing row and a row whose VALUE is NULL both return defaultValue.
    return null == value ? defaultValue : value;
  }

  @Override
  public Long getLong(String key) throws ServiceException {
    return getLong(key, null);
  }

  @Override
  public Long getLong(String key, Long defaultValue) throws ServiceException {
    // A stored value that is missing or NULL returns defaultValue without parsing.
    String s = getString(key);

    if (null == s) {
      return defaultValue;
    }

    try {
      // The whole string must be an integer literal, so "12" gives 12, while "1.5" or " 12" fail
      // and become a ServiceException.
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
    // The default becomes "Y" or "N" before the lookup; the result is then compared
    // case-insensitively, so "y" is true and any value other than Y is false.
    return getString(key, defaultValue ? "Y" : "N").equalsIgnoreCase("Y");
  }

  @Override
  public BigDecimal getBigDecimal(String key) throws ServiceException {
    return getBigDecimal(key, null);
  }

  @Override
  public BigDecimal getBigDecimal(String key, BigDecimal defaultValue) throws ServiceException {
    String s = getString(key);

    if (null == s) {
      return defaultValue;
    }

    try {
      // BigDecimal keeps the scale of the text, e.g. "1.50" gives scale 2, which is not equal to
      // 1.5 under equals.
      return new BigDecimal(s);
    } catch (NumberFormatException e) {
      throw new ServiceException(BUNDLE.getString("error.formatBroja"), e);
    }
  }

  @Override
  public Date getDate(String key) throws ServiceException {
    return getDate(key, null);
  }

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
    // The check runs before the database is touched, so a null key or value never reaches the SQL.
    if (null == key || null == value) {
      throw new IllegalArgumentException();
    }

    if (keyExists(key)) {
      update(key, value);
    } else {
      insert(key, value);
    }
  }

  @Override
  public Long findSequenceNextValue() {
    Session session = this.getSession();

    // The dialect builds the next-value SQL for hibernate_sequence, so the same code works on each
    // configured database.
    String hibernateSequenceSql = ((SessionFactoryImplementor) this.getSessionFactory()).getDialect()
        .getSequenceNextValString("hibernate_sequence");

    SQLQuery sqlQuery = session.createSQLQuery(hibernateSequenceSql);

    // The result column must be named nextval; it is read as a Long and returned as the single
    // result.
    sqlQuery.addScalar("nextval", Hibernate.LONG);

    return (Long) sqlQuery.uniqueResult();
  }

  private void insert(String key, String value) throws ServiceException {
    Connection connection = this.getSession().connection();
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

  private String getInsertValueSql() {
    // The configured driver is compared with each known driver; on a match with neither, the
    // insert without ID is used.
    if (UtilitiesConfiguration.getDriver().equals(Database.ORACLE.getDriver())) {
      return ParametarServiceImpl.INSERT_VALUE_ORACLE_SQL;
    } else if (UtilitiesConfiguration.getDriver().equals(Database.POSTGRES.getDriver())) {
      return ParametarServiceImpl.INSERT_VALUE_POSTGRESQL;
    } else {
      return ParametarServiceImpl.INSERT_VALUE_HSQLDB_SQL;
    }
  }

  private void update(String key, String value) throws ServiceException {
    Connection connection = this.getSession().connection();
    ResultSet rs = null;

    PreparedStatement ps = null;

    try {
      ps = connection.prepareStatement(ParametarServiceImpl.UPDATE_VALUE_SQL);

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
    Connection connection = this.getSession().connection();
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {

      // PostgreSQL answers with a boolean from EXISTS; the other databases go through the count
      // query below.
      if (UtilitiesConfiguration.getDriver().equals(Database.POSTGRES.getDriver())) {
        ps = connection.prepareStatement(KEY_EXISTS_POSTGRESQL);
        ps.setString(1, key);
        rs = ps.executeQuery();

        if (rs.next() && rs.getBoolean(1)) {
          return true;
        }

        return false;
      }

      ps = connection.prepareStatement(KEY_EXISTS_SQL);
      ps.setString(1, key);
      rs = ps.executeQuery();

      if (rs.next() && rs.getLong(1) > 0) {
        return true;
      }

      return false;
    } catch (SQLException e) {
      throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
    } finally {
      DbUtil.closeSafely(ps, rs);
    }
  }

  /**
   * Kod SQL greške metoda se ponovno poziva dok se ne potroši
   * NUMBER_OF_ATTEMPS pokušaja, a zatim baca ServiceException.
   * <br/>
   * Ako parametar USER ne postoji, vraća false.
   *
   * @return true ako parametar USER ima vrijednost
   */
  @Override
  public Boolean isRemote() {
    return isRemote(NUMBER_OF_ATTEMPS);
  }

  private Boolean isRemote(int attempts) {
    Connection connection = this.getSession().connection();
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      ps = connection.prepareStatement(SELECT_VALUE_SQL);
      ps.setString(1, ParametarKey.USER.name());
      rs = ps.executeQuery();
      if (rs.next()) {
        return rs.getString(1) != null;
      }
    } catch (SQLException e) {
      System.out.println("Greška pristupa parametrima");
      // The counter goes down before the test, so the call that started from 1 throws instead of
      // recursing.
      attempts--;
      if (attempts > 0) {
        return isRemote(attempts);
      }
      throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
    } finally {
      DbUtil.closeSafely(ps, rs);
    }
     // Reached only when no USER row exists, since every other path returns or throws earlier.
     return false;
  }

  @Override
  public Boolean isOfflineSchema() {
    return isOfflineSchema(true);
  }

  private Boolean isOfflineSchema(boolean retry) {
    Connection connection = this.getSession().connection();
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      ps = connection.prepareStatement(ParametarServiceImpl.SELECT_VALUE_SQL);
      ps.setString(1, ParametarKey.OFFLINE_SCHEMA.name());

      rs = ps.executeQuery();
      String value = null;
      if (rs.next()) {
        value = rs.getString(1);
      }

      // Only an exact, case-sensitive "Y" counts as true; a missing row, NULL or "y" give false.
      return null != value && value.equals("Y");
    } catch (SQLException e) {
      if(e.getErrorCode() == 17010 && retry) {
        System.out.println("Greška pristupa parametrima");
        return isOfflineSchema(false);
      }
      throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
    } finally {
      DbUtil.closeSafely(ps, rs);
    }
  }

  @Override
  public List<String> getPosmanagerRoles() {
    List<String> roles = new ArrayList<>();
    Connection connection = this.getSession().connection();
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      // Reads every role from the view into a list, with no retry on failure.
      ps = connection.prepareStatement("select akcija from v_posmanager_role");
      rs = ps.executeQuery();
      while (rs.next()) {
        roles.add(rs.getString(1));
      }
      return roles;
    } catch (SQLException e) {
      // On 17010 the failure is logged and, like any other SQL error, becomes a ServiceException.
      if (e.getErrorCode() == 17010) {
        System.out.println("Greška pristupa parametrima");
      }
      throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
    } finally {
      DbUtil.closeSafely(ps, rs);
    }
  }

  /**
   * Vraća tip konekcije iz parametra CONNECTION_TYPE, ili UNDEFINED ako
   * parametar nije zadan.
   * 
   */
  @Override
  public ConnectionType getConnectionType() {
    return getConnectionType(true);
  }

  private ConnectionType getConnectionType(boolean retry) {
    Connection connection = this.getSession().connection();
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      ps = connection.prepareStatement(ParametarServiceImpl.SELECT_VALUE_SQL);
      ps.setString(1, ParametarKey.CONNECTION_TYPE.name());

      rs = ps.executeQuery();
      if (rs.next()) {
        // The stored text must match a ConnectionType constant name exactly; otherwise valueOf
        // throws IllegalArgumentException, which the SQLException handler does not catch.
        return ConnectionType.valueOf(rs.getString(1));
      }
      logger.info("Connection type is not declared");
      return ConnectionType.UNDEFINED;
    } catch (SQLException e) {
      if(e.getErrorCode() == 17010 && retry) {
        System.out.println("Greška pristupa parametrima");
        return getConnectionType(false);
      }
      throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
    } finally {
      DbUtil.closeSafely(ps, rs);
    }
  }

  /**
   * Vraca schema ime database-a.
   * 
   */
  @Override
  public String getSchemaName() {
    Connection connection = this.getSession().connection();
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      // PostgreSQL asks for current_schema(); every other driver uses the Oracle sys_context
      // query.
      if (UtilitiesConfiguration.getDriver().equals(Database.POSTGRES.getDriver())) {
        ps = connection.prepareStatement(SELECT_SCHEMA_POSTGRESQL);
      } else {
        ps = connection.prepareStatement(SELECT_SCHEMA_SQL);
      }
      rs = ps.executeQuery();
      // Without a result row the method returns an empty string, never null.
      String value = "";
      if (null != rs && rs.next()) {
        value = rs.getString(1);
      }
      return value;
    } catch (SQLException e) {
      throw new ServiceException(BUNDLE.getString("error.provjeraSheme"), e);
    } finally {
      DbUtil.closeSafely(ps, rs);
    }
  }

  /**
   * Vraća null ako parametar ne postoji.
   *
   */
  @Override
  public Integer getInteger(String key) {
    Connection connection = this.getSession().connection();
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      ps = connection.prepareStatement(ParametarServiceImpl.SELECT_VALUE_SQL);
      ps.setString(1, key);

      rs = ps.executeQuery();
      Integer value = null;
      if (rs.next()) {
        // getInt gives 0 for a SQL NULL value, so only a missing row yields null.
        value = rs.getInt(1);
      }

      return value;
    } catch (SQLException e) {
      if (e.getErrorCode() == 17010) {
        System.out.println("Greška pristupa parametrima");
      }
      throw new ServiceException(BUNDLE.getString("error.pristupParametrima"), e);
    } finally {
      DbUtil.closeSafely(ps, rs);
    }
  }

  @Override
  public MishConnectionData getMishConnectionData() {
    Connection connection = this.getSession().connection();
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      // Every matching row is passed to OracleUtils, which maps the key and value columns onto
      // MishConnectionData.
      ps = connection.prepareStatement("select * from m_pos_parametar where key like 'MISH_%'");
      rs = ps.executeQuery();
      // mapping kljuc:vrijednost
      MishConnectionData mishConnectionData = OracleUtils.getObjectFromKeyValueResultset(rs, "key", "value",
          MishConnectionData.class);
      return mishConnectionData;
    } catch (Exception e) {
      throw new ServiceException(BUNDLE.getString("error.provjeraSheme"), e);
    } finally {
      DbUtil.closeSafely(ps, rs);
    }
  }

  /**
   * Parametri za Gantner i porezni događaj spremaju se u Map kako se kod
   * kasnijeg čitanja ne bi ponovno spajalo na bazu.
   * <br/>
   * Metoda {@link #getString(java.lang.String, java.lang.String)} dohvaća
   * informacije iz baze.
   *
   */
  @Override
  public void initGantnerParametarsCache(){
    // Clearing first removes entries from an earlier call, so the five tax-event keys disappear if
    // POREZNI_DOGADJAJ_NP_CARD is no longer set.
    parametersMap.clear();
    String lockerArtikl = getString("GART_LOCKER_ARTIKL", "");
    parametersMap.put("GART_LOCKER_ARTIKL", Collections.singletonList(lockerArtikl));
    String gartArtikli = getString("GART_ARTIKLI", "");
    // Values are split on commas and trimmed, so "A, B ,C" gives [A, B, C]; a missing value splits
    // into one empty string, not an empty list.
    List<String> gartArtikliList = Arrays.stream(gartArtikli.split(",")).map(String::trim).collect(Collectors.toList());
    parametersMap.put("GART_ARTIKLI", gartArtikliList);
    String gartDebtUplataArtikl = getString("GART_DEBT_UPLATA_ARTIKL", "");
    parametersMap.put("GART_DEBT_UPLATA_ARTIKL", Collections.singletonList(gartDebtUplataArtikl));
    String gartDebtIsplataArtikl = getString("GART_DEBT_ISPLATA_ARTIKL", "");
    parametersMap.put("GART_DEBT_ISPLATA_ARTIKL", Collections.singletonList(gartDebtIsplataArtikl));
    String gartQrCodeArtikli = getString("GART_QRCODE", "");
    List<String> listGartQRCodeArtikli = Arrays.stream(gartQrCodeArtikli.split(",")).map(String::trim).collect(Collectors.toList());
    parametersMap.put("GART_QRCODE", listGartQRCodeArtikli);
    // When the parameter is absent, the R1_FISKALIZACIJA_OIB_DATE constant is cached in its place.
    String r1FiskalizacijaOib = getString(R1_FISKALIZACIJA_OIB, R1_FISKALIZACIJA_OIB_DATE);
    parametersMap.put("R1_FISKALIZACIJA_OIB", Collections.singletonList(r1FiskalizacijaOib));
    String porezniDogadjajNPCard = getString("POREZNI_DOGADJAJ_NP_CARD",null);
    // Without POREZNI_DOGADJAJ_NP_CARD no tax-event entries are stored, and their getters return
    // an empty string.
    if(Objects.nonNull(porezniDogadjajNPCard)){
      // The value needs at least five comma-separated parts, because get(4) throws
      // IndexOutOfBoundsException on fewer; e.g. "10,20,30,40,50" stores OJ 10, CJENIK_SAMO_ZA_PD
      // 20, CJENIK_TO_REPLACE 30, REPLACED_CJENIK 40 and POREZNI_DOGADJAJ 50, and any parts after
      // the fifth are ignored.
      List<String> porList = Arrays.stream(porezniDogadjajNPCard.split(",")).map(String::trim).collect(Collectors.toList());
      parametersMap.put(OJ_ZAPOSLENIKA,Collections.singletonList(porList.get(0)));
      parametersMap.put(CJENIK_SAMO_ZA_PD,Collections.singletonList(porList.get(1)));
      parametersMap.put(CJENIK_TO_REPLACE,Collections.singletonList(porList.get(2)));
      parametersMap.put(REPLACED_CJENIK,Collections.singletonList(porList.get(3)));
      parametersMap.put(POREZNI_DOGADJAJ,Collections.singletonList(porList.get(4)));
    }
  }

  @Override
  public List<String> getParametarServiceGantnerList(String key) {
    List<String> value = parametersMap.get(key);
    // An unknown key, or a call made before initGantnerParametarsCache, returns an empty list
    // instead of null.
    return Objects.isNull(value) ? Collections.emptyList() : value;
  }

  @Override
  public String getParametarServiceGantnerString(String key) {
    List<String> parametarServiceList = this.getParametarServiceGantnerList(key);
    // A key loaded from a missing parameter holds one empty string, so this also returns "" in
    // that case.
    return parametarServiceList.isEmpty() ? "" : parametarServiceList.get(0);
  }

  @Override
  public boolean isOibPrimateljaFiskalnoSlanjeActiveFromToday() {
    // Reads the cached R1 date, or the constant date if the cache has not been filled, and passes
    // it to UtilitiesDate.isNowFromDate.
    return isParametarActiveFromToday(R1_FISKALIZACIJA_OIB, R1_FISKALIZACIJA_OIB_DATE);
  }

  @Override
  public String getSifraPoreznogDogadjaja() {
    List<String> value = parametersMap.get(POREZNI_DOGADJAJ);
    // An empty string covers both an absent key and an empty list.
    return Objects.isNull(value) ? "" : value.stream().findFirst().orElse("");
  }

  @Override
  public String getReplacedCjenikSifra() {
    List<String> value = parametersMap.get(REPLACED_CJENIK);
    return Objects.isNull(value) ? "" : value.stream().findFirst().orElse("");
  }

  @Override
  public String getCjenikToReplaceSifra() {
    List<String> value = parametersMap.get(CJENIK_TO_REPLACE);
    return Objects.isNull(value) ? "" : value.stream().findFirst().orElse("");
  }

  @Override
  public String getOjZaposlenika() {
    List<String> value = parametersMap.get(OJ_ZAPOSLENIKA);
    return Objects.isNull(value) ? "" : value.stream().findFirst().orElse("");
  }
  @Override
  public String getcjenikSamoZaPD() {
    List<String> value = parametersMap.get(CJENIK_SAMO_ZA_PD);
    return Objects.isNull(value) ? "" : value.stream().findFirst().orElse("");
  }

  private boolean isParametarActiveFromToday(String dateKey, String defaultDateValue) {
    String activeFromDate = getActiveFromDate(dateKey, defaultDateValue);
    return UtilitiesDate.isNowFromDate(activeFromDate);
  }

  private String getActiveFromDate(String dateKey, String defaultDateValue) {
    // This check matters because a call made before the cache is filled would otherwise find no
    // entry and fail on get.
    if(!parametersMap.containsKey(dateKey)) {
      return defaultDateValue;
    }
    // An empty list also falls back to defaultDateValue.
    return parametersMap.get(dateKey).stream().findFirst().orElse(defaultDateValue);
  }
}
