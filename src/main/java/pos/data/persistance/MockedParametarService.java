/*
 * Implements ParametarService with fixed answers in place of stored parameters. getString maps
 * five ParametarKey names to constant strings and returns an empty string for any other key. Most
 * typed getters return null, getBoolean with a default returns that default, list getters return
 * empty lists and the remaining string getters return empty strings. saveOrUpdate keeps nothing,
 * so reads never reflect writes.
 */
package pos.data.persistance;

import hr.taltalix.persistence.ParametarKey;
import hr.taltalix.pos.data.ParametarService;
import hr.taltalix.pos.data.ServiceException;

import hr.taltalix.persistence.MishConnectionData;
import hr.taltalix.pos.plugins.model.ConnectionType;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MockedParametarService implements ParametarService {

    /**
     * The key is matched against the enum constant's name(), so callers must pass the exact name,
     * for example "CONNECTION_TIMEOUT", which gives "5000". A null key throws NullPointerException
     * at the first equals call.
     */
    public String getString(String key) throws ServiceException {
        if(key.equals(ParametarKey.CONNECTION_TIMEOUT.name()))
            return "5000";
        if(key.equals(ParametarKey.PROCESSING_TIMEOUT.name()))
            return "1000";
        // USER and PASS return the same constant string.
        if(key.equals(ParametarKey.USER.name()))
            return "bXVsdGl0UE9TUE9TI0NSSTA3MTY4";
        if(key.equals(ParametarKey.PASS.name()))
            return "bXVsdGl0UE9TUE9TI0NSSTA3MTY4";
        if(key.equals(ParametarKey.SERVER.name()))
            return "http://mock-server.example/";

        // Unknown keys give an empty string, not null, so callers that test for null treat them as
        // set.
        return "";
    }

    /**
     * Returns null and ignores defaultValue, unlike getBoolean(String, Boolean).
     */
    public String getString(String key, String defaultValue) throws ServiceException {
        return null;
    }

    /**
     * The Long, BigDecimal and Date getters below all return null, with or without a default.
     */
    public Long getLong(String key) throws ServiceException {
        return null;
    }

    public Long getLong(String key, Long defaultValue) throws ServiceException {
        return null;
    }

    public BigDecimal getBigDecimal(String key) throws ServiceException {
        return null;
    }

    public BigDecimal getBigDecimal(String key, BigDecimal defaultValue) throws ServiceException {
        return null;
    }

    public Date getDate(String key) throws ServiceException {
        return null;
    }

    public Date getDate(String key, Date defaultValue) throws ServiceException {
        return null;
    }

    /**
     * The value is discarded, so a later getString for the same key returns the fixed answer.
     */
    public void saveOrUpdate(String key, String value) throws ServiceException {

    }

    public Boolean isRemote() {
        return true;
    }

    public Boolean isOfflineSchema() {
        return false;
    }

    /**
     * The schema name is fixed whatever isOfflineSchema reports.
     */
    public String getSchemaName() {
        return "POS";
    }

	public Integer getInteger(String key) {
		return null;
	}

    /**
     * Like the other lookups beyond the five mocked keys: nothing is configured, so a default
     * given by the caller is returned and otherwise null.
     */
    public Boolean getBoolean(String key) {
        return null;
    }

    /**
     * Example: getBoolean("X", true) gives true, and a null default gives null.
     */
    public Boolean getBoolean(String key, Boolean defaultValue) {
        return defaultValue;
    }

    public Long findSequenceNextValue() {
        return null;
    }

    /**
     * Collections.emptyList is immutable, so a caller that adds a role gets
     * UnsupportedOperationException.
     */
    public List<String> getPosmanagerRoles() {
        return Collections.emptyList();
    }

    /**
     * Matches isRemote: the harness always talks to the multitenant server.
     */
    public ConnectionType getConnectionType() {
        return ConnectionType.MULTITENANT;
    }

    public MishConnectionData getMishConnectionData() {
        return null;
    }

    /**
     * No cache is filled, so the two Gantner getters below return an empty list and an empty
     * string for every key.
     */
    public void initGantnerParametarsCache() {
    }

    public List<String> getParametarServiceGantnerList(String key) {
        return Collections.emptyList();
    }

    public String getParametarServiceGantnerString(String key) {
        return "";
    }

    /**
     * Always false, so the behaviour that depends on this switch stays off.
     */
    public boolean isOibPrimateljaFiskalnoSlanjeActiveFromToday() {
        return false;
    }

    /**
     * This and the getters below return empty strings, not null.
     */
    public String getSifraPoreznogDogadjaja() {
        return "";
    }

    public String getReplacedCjenikSifra() {
        return "";
    }

    public String getCjenikToReplaceSifra() {
        return "";
    }

    public String getOjZaposlenika() {
        return "";
    }

    public String getcjenikSamoZaPD() {
        return "";
    }

}
