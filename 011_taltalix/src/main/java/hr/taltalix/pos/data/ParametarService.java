/*
 * Declares access to stored parameters addressed by a component name. It covers typed reads, a
 * write of a string value, and queries about remote use and the offline schema. Each typed getter
 * except getInteger has a two-argument overload whose second argument matches the result type.
 * getInteger and the three schema queries declare no ServiceException.
 */
package hr.taltalix.pos.data;

import java.math.BigDecimal;
import java.util.Date;

public interface ParametarService {

    String getString(String komponenta) throws ServiceException;

    String getString(String komponenta, String kljuc) throws ServiceException;

    Long getLong(String komponenta) throws ServiceException;

    Long getLong(String komponenta, Long vrijednost) throws ServiceException;

    BigDecimal getBigDecimal(String komponenta) throws ServiceException;

    BigDecimal getBigDecimal(String komponenta, BigDecimal vrijednost) throws ServiceException;

    Date getDate(String komponenta) throws ServiceException;

    Date getDate(String komponenta, Date vrijednost) throws ServiceException;

    void saveOrUpdate(String komponenta, String kljuc) throws ServiceException;

    Boolean isRemote();

    Boolean isOfflineSchema();

    String getSchemaName();

    Integer getInteger(String komponenta);
}
