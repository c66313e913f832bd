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
}
