/*
 * Extends code-based persistence with queries over the boolean preffered flag. It returns the
 * flagged and the unflagged entities as lists sorted by naziv, and counts the flagged ones. All
 * three methods append to getSelectAllHql, so the entity must map preffered, and the two lists
 * also need naziv.
 */
package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.model.data.Codable;
import hr.taltalix.common.model.data.Preffered;

import java.util.List;

import org.springframework.orm.hibernate3.HibernateTemplate;

public abstract class AbstractPrefferedCodableService<T extends Codable & Preffered> extends AbstractCodableService<T>
        implements CodableService<T>, PrefferedService<T> {

    public List<T> findPreffered() throws ServiceException {
        StringBuilder hql = new StringBuilder(getSelectAllHql());
        // By SQL comparison rules, rows whose flag is null match neither this query nor
        // findNotPreffered.
        hql.append(" where preffered = true order by naziv asc");

        HibernateTemplate template = getHibernateTemplate();
        List<T> list = template.find(hql.toString());
        return list;
    }

    public List<T> findNotPreffered() throws ServiceException {
        StringBuilder hql = new StringBuilder(getSelectAllHql());
        hql.append(" where preffered = false order by naziv asc");

        HibernateTemplate template = getHibernateTemplate();
        List<T> list = template.find(hql.toString());
        return list;
    }

    public int countPreffered() throws ServiceException {
        StringBuilder hql = new StringBuilder("select count(*) ");
        hql.append(getSelectAllHql());
        hql.append(" where preffered = true");

        HibernateTemplate template = getHibernateTemplate();
        // count(*) yields one row, and getCountValue turns it into an int, with null becoming 0.
        Object count = template.find(hql.toString()).get(0);
        return getCountValue(count);
    }

}
