package hr.taltalix.pos.data;

import hr.taltalix.persistence.MishConnectionData;
import hr.taltalix.pos.plugins.model.ConnectionType;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Typed access to configuration parameters by key.
 */
public interface ParametarService {

	/**
	 * Get string config parameter using given key
	 * @return String value
	 */
	public String getString(String key) throws ServiceException;
	/**
	 * Overload taking the value to use as a fallback.
	 */
	public String getString(String key, String defaultValue) throws ServiceException;

	/**
	 * Get long config parameter
	 * @return Long value
	 */
	public Long getLong(String key) throws ServiceException;

	/**
	 * Get long config parameter using given key
	 * @return Long value
	 */
	public Long getLong(String key, Long defaultValue) throws ServiceException;

	/**
	 * Get Boolean config parameter using given key
	 * @return Boolean value
	 */
	public Boolean getBoolean(String key);
	/**
	 * Unlike the other typed getters, getBoolean declares no checked ServiceException, so callers
	 * need no catch for it.
	 */
	public Boolean getBoolean(String key, Boolean defaultValue);

	/**
	 * Get Big Decimal config parameter using given key
	 * @return BigDecimal value
	 */
	public BigDecimal getBigDecimal(String key) throws ServiceException;
	public BigDecimal getBigDecimal(String key, BigDecimal defaultValue) throws ServiceException;

	/**
	 * Get Date config parameter using given key
	 * @return Date value
	 */
	public Date getDate(String key) throws ServiceException;
	public Date getDate(String key, Date defaultValue) throws ServiceException;

	/**
	 * Saves or updates config parameter.
	 */
	public void saveOrUpdate(String key, String value) throws ServiceException;

	/**
	 * Finds sequence next value
	 * @return Long
	 */
	public Long findSequenceNextValue();

	/**
	 * Finds out if application is working remotely
	 * @return Boolean
	 */
	public Boolean isRemote();

	/**
	 * Finds out if application is working offline
	 *
	 * @return Boolean
	 */
	public Boolean isOfflineSchema();

	/**
	 * Get back list of user roles
	 *
	 * @return List<String>
	 */
	public List<String> getPosmanagerRoles();

	public ConnectionType getConnectionType();

	/**
	 * @return the name of the schema the app is connected to
	 */
	String getSchemaName();

    /**
     * Declares no checked exception and has no overload taking a default.
     */
    Integer getInteger(String key);

	MishConnectionData getMishConnectionData();

	void initGantnerParametarsCache();

    /**
     * List and single-string forms for Gantner parameters, both looked up by key.
     */
    List<String> getParametarServiceGantnerList(String key);

	String getParametarServiceGantnerString(String key);

    boolean isOibPrimateljaFiskalnoSlanjeActiveFromToday();

	String getSifraPoreznogDogadjaja();

	/**
	 * Paired with getCjenikToReplaceSifra.
	 */
	String getReplacedCjenikSifra();
	String getCjenikToReplaceSifra();
	String getOjZaposlenika();

	String getcjenikSamoZaPD();
}
