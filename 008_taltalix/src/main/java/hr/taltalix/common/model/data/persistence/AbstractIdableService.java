package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.model.data.Idable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * Skelet za implementaciju Service-a koji upravlja nad podacima koj su
 * <code>Idable</code>.
 *
 * @param <T>
 */
public abstract class AbstractIdableService<T extends Idable> extends AbstractService<T>
    implements IdableService<T> {
	/** ConnectionChooser. */
	private ConnectionChooser connectionChooser;

    /*
     * (non-Javadoc)
     * @see hr.taltalix.common.model.data.persistence.IdableService#findById(java.lang.Long)
     */
    public T findById(Long id) throws ServiceException {
        // A null id returns null without running a query.
        if (null == id) {
            return null;
        }
        StringBuilder builder = new StringBuilder(getSelectAllHql());
        builder.append(" where id = ?");
        List list = getHibernateTemplate().find(builder.toString(), id);
        return list.isEmpty() ? null : (T) list.get(0);
    }
    
    /*
     * (non-Javadoc)
     * @see hr.taltalix.common.model.data.persistence.IdableService#exists(hr.taltalix.common.model.data.Idable)
     */
    public boolean exists(T idable) throws ServiceException {
    	// A null entity counts as not existing.
    	return (null != idable) && exists(idable.getId());
    }

    /**
     * Setter za ConnectionChooser.
     * @param connectionChooser ConnectionChooser.
     */
	public void setConnectionChooser(ConnectionChooser connectionChooser) {
		this.connectionChooser = connectionChooser;
	}
	
    /*
     * (non-Javadoc)
     * @see hr.taltalix.common.model.data.persistence.IdableService#exists(java.lang.Long)
     */
    public boolean exists(Long id) throws ServiceException {
    	if (null == id) {
            return false;
        }
        StringBuilder builder = new StringBuilder("select count(*) ");
        builder.append(getSelectAllHql());
        builder.append(" where id = ?");
        List list = getHibernateTemplate().find(builder.toString(), id);
        return list.isEmpty() || (getCountValue(list.get(0)).intValue() > 0);
    }
    
    /**
     * Vraca 'true', ako je vrijednost jedinstvena za dano svojstvo.
     * @param propertyName ime svojstva.
     * @param value vrijednost koja se provjerava.
     * @param excludedId id koji se ne ukljucuju u provjeru.
     * @return 'true', ako je vrijednost jedinstvena za dano svojstvo.
     * @throws ServiceException u slucaju greske.
     */
    protected boolean isUnique(String propertyName, Object value, Long excludedId)
    	throws ServiceException {
    	// propertyName is pasted into the query text, so it must be a mapped property name
    	// supplied by code. Only value and excludedId are bound as parameters.
    	StringBuilder builder = new StringBuilder("select count(*) ");
        builder.append(getSelectAllHql());
        builder.append(" where ").append(propertyName).append(" = ?");
        List list = new LinkedList();
        list.add(value);
        // Passing the id of the record being edited lets it keep its own value. Example: value "X"
        // held only by id 5, with excludedId 5, counts 0 and is unique.
        if (null != excludedId) {
        	builder.append("   and not id = ?");
        	list.add(excludedId);
        }
        // count(*) always yields one row, so get(0) is present.
        return (getCountValue(
       		getHibernateTemplate().find(builder.toString(), list.toArray(new Object[list.size()])).get(0))
        		.intValue() == 0);
    }
    
    /**
     * Vraca Connection objekt.
     * @return Connection objekt.
     * @throws SQLException u slucaju greske.
     */
    protected Connection getConnection() throws SQLException {
    	// A configured chooser takes precedence; otherwise the connection of Hibernate's current
    	// session is used.
    	if (null != connectionChooser) {
    		return connectionChooser.getConnection();
    	}
    	return getHibernateTemplate().getSessionFactory().getCurrentSession().connection();
    }
    
    /**
     * Zamjenjuje "Č", "Ć", "Đ", "Š", "Ž" s '%'.
     * @param text String za zamjenu.
     * @return promjenjeni String.
     */
    protected String replaceFilterCharacters(String text) {
    	// replaceAll takes a regex, but these letters have no special meaning there. Example:
    	// "ŠAB" becomes "%AB". Only the upper-case letters are replaced.
    	return text.replaceAll("Č", "%").replaceAll("Ć", "%").replaceAll("Đ", "%").replaceAll("Š", "%")
			.replaceAll("Ž", "%");
    }
}
