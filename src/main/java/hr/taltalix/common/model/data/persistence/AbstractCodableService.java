/*
 * Adds lookups by the entity's code, the sifra property, on top of id-based persistence. It can
 * fetch by code, fetch only the id, test whether a code exists and detect a code already used by
 * another row. getNextCode scans every stored code and returns one more than the largest numeric
 * one. Queries start from getSelectAllHql, so they run against whatever data class the subclass
 * names.
 */
package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.model.data.Codable;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.HibernateTemplate;

public abstract class AbstractCodableService<T extends Codable> extends AbstractIdableService<T> implements
        CodableService<T> {

    public T findByCode(String code) {
        StringBuilder hql = new StringBuilder(getSelectAllHql());
        hql.append(" where sifra = ?");

        HibernateTemplate template = getHibernateTemplate();
        List<T> list = template.find(hql.toString(), code);
        // Returns the first match, or null when there is none. If the code is stored more than
        // once, which row comes back depends on query order.
        T codable = list.isEmpty() ? null : list.get(0);
        return codable;
    }

    public Long findId(String code) throws ServiceException {
        // Selects only the id, so no entity is loaded. A null result means the code is unused.
        StringBuilder hql = new StringBuilder("select id ");
        hql.append(getSelectAllHql());
        hql.append(" where sifra = ?");

        List<Long> list = getHibernateTemplate().find(hql.toString(), code);
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean exists(String code) throws ServiceException {
        HibernateTemplate template = getHibernateTemplate();
        // Uses a Criteria query on the session rather than the template, and gives true when any
        // row carries the code.
        Session session = getSession();
        Criteria criteria = session.createCriteria(getDataClass());
        criteria.add(Restrictions.eq("sifra", code));

        List list = criteria.list();
        boolean nijeUnique = !list.isEmpty();
        return nijeUnique;
    }

    public boolean hasDuplicates(T codable) {
        String newCode = codable.getSifra();
        // A missing code is reported as a duplicate, so an entity without a code fails the
        // uniqueness check.
        if (null == newCode) {
            return true;
        }

        //ako u bazi vec postoji objekt s istom sifrom, i razlicitim id-jem, znaci da ima duplikat sifre
        Long id = findId(newCode);
        // Counts as a duplicate only when the stored id differs from this entity's id. A new
        // entity with a null id and a code already in use gives true. Saving the same entity again
        // gives false.
        boolean nijeUnique = null != id && !id.equals(codable.getId()) && exists(newCode);

        return nijeUnique;
    }

    public boolean hasDuplicates(String code) {
        // Unlike the entity overload, any existing row with this code counts, because no id is
        // excluded.
        return null == code || exists(code);
    }

    /**
     * Pronalazi i vraća sljedeću šifru.
     */
    public synchronized String getNextCode() {
        // The method is synchronized on this service object, so concurrent calls on it run one at
        // a time. Each call loads every code in the table and scans them in memory.
        StringBuilder hql = new StringBuilder("select sifra ");
        hql.append(getSelectAllHql());

        List<String> list = getHibernateTemplate().find(hql.toString());
        // A numeric max of "41" gives "42". Null or non-numeric codes parse as 0, so an empty
        // table or one with no numeric code gives "1".
        int max = 0;
        for (String sifra : list) {
            max = Math.max(max, toInt(sifra));
        }
        String nextCode = String.valueOf(max + 1);

        return nextCode;

    }

    /**
     * Codes with spaces, or beyond the int range, also count as 0. Negative codes never raise the
     * maximum, since it starts at 0.
     */
    private int toInt(String string) {
        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
