package hr.taltalix.pos.data.persistence;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Base of the report data services, which query with the HibernateTemplate.
 */
public abstract class AbstractIzvjestajDataService<T> extends HibernateDaoSupport implements IzvjestajDataService<T> {

    /**
     * The date property of the bill the report's period is taken on; the bill date unless a
     * report filters on another one.
     */
    protected String getDatumAttribute() {
        return "datum";
    }

    /**
     * A count row as an int; null or an unparsable value counts as 0.
     */
    protected int getCountValue(Object countObj) {
        if (null == countObj) {
            return 0;
        }
        try {
            return Integer.parseInt(countObj.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
