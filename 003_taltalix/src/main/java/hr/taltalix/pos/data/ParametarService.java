/*
 * Declares typed read access to named configuration parameters, plus writing a parameter, cache
 * initialisation, a sequence value and connection and schema details. Each of the string, long,
 * decimal, date and boolean getters has an overload that also takes a default value of that same
 * type. All parameter names are plain strings.
 */
package hr.taltalix.pos.data;

import hr.taltalix.persistence.MishConnectionData;
import hr.taltalix.pos.plugins.model.ConnectionType;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface ParametarService {

    String getString(final String par) throws ServiceException;

    String getString(final String par, final String defaultValue) throws ServiceException;

    Long getLong(final String par) throws ServiceException;

    Long getLong(final String par, final Long defaultValue) throws ServiceException;

    /**
     * Unlike the string, long, decimal and date getters, the boolean getters and getInteger
     * declare no checked ServiceException.
     */
    Boolean getBoolean(final String par);

    Boolean getBoolean(final String par, final Boolean defaultValue);

    BigDecimal getBigDecimal(final String par) throws ServiceException;

    BigDecimal getBigDecimal(final String par, final BigDecimal defaultValue) throws ServiceException;

    Date getDate(final String par) throws ServiceException;

    Date getDate(final String par, final Date defaultValue) throws ServiceException;

    /**
     * Takes the value as a String whatever type the matching getter later reads it as.
     */
    void saveOrUpdate(String par, String value) throws ServiceException;

    Long findSequenceNextValue();

    Boolean isRemote();

    Boolean isOfflineSchema();

    List<String> getPosmanagerRoles();

    ConnectionType getConnectionType();

    String getSchemaName();

    Integer getInteger(final String par);

    MishConnectionData getMishConnectionData();

    void initParametarsCache();

    List<String> getParametarServiceGantnerList(String s);

    String getParametarServiceGantnerString(String s);

    boolean isOibPrimateljaFiskalnoSlanjeActiveFromToday();
}
