package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.model.data.Codable;

import java.util.List;

/**
 * Skelet za implementaciju Service-a koji upravlja nad podacima koji su
 * <code>Codable</code>.
 *
 * @param <T>
 */
public abstract class AbstractCodableService<T extends Codable> extends AbstractIdableService<T>
	implements CodableService<T> {
	
	/*
	 * (non-Javadoc)
	 * @see hr.taltalix.common.model.data.persistence.CodableService#findByCode(java.lang.String)
	 */
    public T findByCode(String code) {
        // Returns the first match only; if several rows share the code, which one comes first is
        // not defined.
        StringBuilder builder = new StringBuilder(getSelectAllHql());
        builder.append(" where sifra = ?");
        List list = getHibernateTemplate().find(builder.toString(), code);
        return list.isEmpty() ? null : (T) list.get(0);
    }
    
    /*
     * (non-Javadoc)
     * @see hr.taltalix.common.model.data.persistence.CodableService#findId(java.lang.String)
     */
    public Long findId(String code) throws ServiceException {
    	StringBuilder builder = new StringBuilder("select id ");
        builder.append(getSelectAllHql());
        builder.append(" where sifra = ?");
        List list = getHibernateTemplate().find(builder.toString(), code);
        // The cast relies on the id property being mapped as Long.
        return list.isEmpty() ? null : (Long) list.get(0);
    }
    
    /*
     * (non-Javadoc)
     * @see hr.taltalix.common.model.data.persistence.CodableService#exists(java.lang.String)
     */
    public boolean exists(String code) throws ServiceException {
    	StringBuilder builder = new StringBuilder("select count(*) ");
        builder.append(getSelectAllHql());
        builder.append(" where sifra = ?");
        List list = getHibernateTemplate().find(builder.toString(), code);
        return list.isEmpty() || (getCountValue(list.get(0)).intValue() > 0);
    }
    
    /*
     * (non-Javadoc)
     * @see hr.taltalix.common.model.data.persistence.CodableService#hasDuplicates(hr.taltalix.common.model.data.Codable)
     */
    public boolean hasDuplicates(T codable) {
    	// A missing code is reported as a duplicate.
    	String sifra = codable.getSifra();
    	if (null == sifra) {
    		return true;
    	}
    	Long id = findId(sifra);
    	// Only a row with the same code and a different id counts. A record that finds its own id
    	// is not a duplicate.
    	return (null != id)
    		&& (!id.equals(codable.getId()))
    		&& exists(sifra);
    }
    
    /*
     * (non-Javadoc)
     * @see hr.taltalix.common.model.data.persistence.CodableService#hasDuplicates(java.lang.String)
     */
    public boolean hasDuplicates(String code) {
    	return (null == code) || exists(code);
    }
    
    /*
     * (non-Javadoc)
     * @see hr.taltalix.common.model.data.persistence.CodableService#getNextCode()
     */
    public synchronized String getNextCode() {
    	// synchronized serialises callers of this instance only; separate instances or processes
    	// can still receive the same code.
    	StringBuilder builder = new StringBuilder("select sifra ");
        builder.append(getSelectAllHql());
        List list = getHibernateTemplate().find(builder.toString());
        // A numeric maximum of 41 gives "42". Null or non-numeric codes are read as 0, so with no
        // numeric code the result is "1".
        int max = 0;
        for (Object code : list) {
        	max = Math.max(max, toInt((String) code));
        }
        return String.valueOf(max + 1);
    }
    
    /**
     * Konvertira String u Integer.
     * @param value vrijednost za konverziju.
     * @return konvertirana vrijednost.
     */
    private int toInt(String value) {
    	// Integer.valueOf also throws NumberFormatException for null, so null falls back to 0 as
    	// well.
    	try {
    		return Integer.valueOf(value);
    	} catch(NumberFormatException e) {
    		return 0;
    	}
    }
}
