/*
 * Generic Hibernate base where subclasses name their entity class and every query here starts from
 * "from" plus that class's full name. Listing, counting, saving and deleting go through the
 * HibernateTemplate supplied by the DAO support.
 */
package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.data.ServiceException;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public abstract class AbstractService<T> extends HibernateDaoSupport implements Service<T>, Serializable {

    protected abstract Class getDataClass();

    protected String getSelectAllHql() {
        return "from " + getDataClass().getName();
    }

    @SuppressWarnings("unchecked")
    public List<T> findAll() throws ServiceException {
        HibernateTemplate template = getHibernateTemplate();
        List<T> list = template.find(getSelectAllHql());
        return list;
    }

    public int countAll() throws ServiceException {
        StringBuilder hql = new StringBuilder("select count(*) ");
        hql.append(getSelectAllHql());

        List list = getHibernateTemplate().find(hql.toString());
        // A count query returns one row, and its value is read through getCountValue.
        return getCountValue(list.get(0));
    }

    /**
     * Does not assume the numeric type of the count. Converting through its text handles Long and
     * Integer alike, and null becomes 0.
     */
    protected Integer getCountValue(Object count) {
        if (null == count) {
            return 0;
        }

        return Integer.parseInt(count.toString());
    }

    public void save(T t) throws ServiceException {
        // saveOrUpdate inserts an entity that has not been stored yet and updates one that has.
        getHibernateTemplate().saveOrUpdate(t);
    }

    public void saveAll(Collection<T> list) throws ServiceException {
        getHibernateTemplate().saveOrUpdateAll(list);
    }

    public void delete(T t) throws ServiceException {
        getHibernateTemplate().delete(t);
    }

    public void deleteAll(Collection<T> list) throws ServiceException {
        getHibernateTemplate().deleteAll(list);
    }

}
