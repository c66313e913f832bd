/*
 * Base for Hibernate-backed services of entities with a Long id. It loads by id, checks existence,
 * tests whether a property value is unique among other rows, and hands out a JDBC connection. The
 * connection comes from an injected ConnectionChooser when one is set, and otherwise from the
 * current Hibernate session. HQL strings are built from getSelectAllHql, so every query targets
 * the subclass's data class.
 */
package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.model.data.Idable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;

public abstract class AbstractIdableService<T extends Idable> extends AbstractService<T> implements IdableService<T> {
    private ConnectionChooser connectionChooser;

    @SuppressWarnings("unchecked")
    public T findById(Long id) throws ServiceException {
        // A null id returns null at once, without querying.
        if (null == id) {
            return null;
        }
        StringBuilder hql = new StringBuilder(getSelectAllHql());
        hql.append(" where id = ?");

        HibernateTemplate template = getHibernateTemplate();
        List<T> list = template.find(hql.toString(), id);
        // Only the first row is returned, and an empty result means no entity has this id.
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean exists(T idable) throws ServiceException {
        // A null entity counts as not stored. Otherwise the check goes by its id, so an unsaved
        // entity with a null id also gives false.
        if (null == idable) {
            return false;
        }

        return exists(idable.getId());
    }

    public void setConnectionChooser(ConnectionChooser connectionChooser) {
        this.connectionChooser = connectionChooser;

    }

    public boolean exists(Long id) throws ServiceException {
        if (null == id) {
            return false;
        }
        HibernateTemplate template = getHibernateTemplate();
        // The Criteria query runs on the DAO support's session, and any matching row gives true.
        Session session = getSession();
        Criteria criteria = session.createCriteria(getDataClass());
        criteria.add(Restrictions.eq("id", id));

        List list = criteria.list();
        return !list.isEmpty();
    }

    /**
     * klasa is placed into the HQL as a property name, while the value and the id go in as bound
     * parameters. When an id is given, that row is left out, so an entity being edited does not
     * clash with itself.
     */
    protected boolean isUnique(String klasa, Object novi, Long id) throws ServiceException {
        StringBuilder hql = new StringBuilder("select count(*) ");
        hql.append(getSelectAllHql());
        // Builds, for example, "select count(*) from <entity> WHERE naziv = ? and not id = ?",
        // with the parameters in the same order as params.
        hql.append(" WHERE ").append(klasa).append(" = ?");

        List<Object> params = new LinkedList<Object>();
        params.add(novi);

        if (null != id) {
            hql.append("   and not id = ?");
            params.add(id);
        }

        HibernateTemplate template = getHibernateTemplate();
        // The row limit is set on this query only, not on the template that concurrent requests share.
        final String upit = hql.toString();
        final Object[] vrijednosti = params.toArray(new Object[params.size()]);
        List list = template.execute(new HibernateCallback<List>() {
            @Override
            public List doInHibernate(Session session) throws HibernateException, SQLException {
                Query query = session.createQuery(upit);
                // Positional parameters are indexed from 0, matching the order in which they were
                // added to params.
                for (int i = 0; i < vrijednosti.length; i++) {
                    query.setParameter(i, vrijednosti[i]);
                }
                query.setMaxResults(1);
                return query.list();
            }
        });

        // A count query returns one row, so list.get(0) holds the count. The method yields true
        // when that count is 0, that is, when no other row has the value.
        boolean nijeUnique = getCountValue(list.get(0)) == 0;
        return nijeUnique;
    }

    protected Connection getConnection() throws SQLException {
        // Without a chooser, the connection belongs to the current session, so a session must be
        // bound at call time.
        if (null != connectionChooser) {
            return connectionChooser.getConnection();
        } else {
            return getHibernateTemplate().getSessionFactory().getCurrentSession().connection();
        }
    }

    /**
     * Each of the uppercase letters Č, Ć, Đ, Š and Ž becomes %, so "ŠUMA" turns into "%UMA". In a
     * LIKE pattern that position then matches any characters. Lowercase forms are left unchanged.
     */
    protected String replaceFilterCharacters(String filterString) {
        return filterString.replaceAll("Č", "%").replaceAll("Ć", "%").replaceAll("Đ", "%").replaceAll("Š", "%")
                .replaceAll("Ž", "%");
    }
}
