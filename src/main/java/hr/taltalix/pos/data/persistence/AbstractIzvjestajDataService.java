package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Kasa;

import java.util.Date;
import java.util.List;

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

    /**
     * Redni broj prvog racuna kase u razdoblju.
     */
    public Integer findPocetniRacunRedniBroj(final Kasa kasa, final Date datumOd, final Date datumDo) {
        return findAgregateRedniBrojRacuna(kasa, datumOd, datumDo, "min");
    }

    /**
     * Redni broj zadnjeg racuna kase u razdoblju.
     */
    public Integer findZavrsniRacunRedniBroj(final Kasa kasa, final Date datumOd, final Date datumDo) {
        return findAgregateRedniBrojRacuna(kasa, datumOd, datumDo, "max");
    }

    /**
     * The aggregate function (min, max) of the numbered bills of the kasa whose date property
     * (getDatumAttribute) falls in the period; 0 when there is none.
     */
    @SuppressWarnings("unchecked")
    protected Integer findAgregateRedniBrojRacuna(final Kasa kasa, final Date datumOd, final Date datumDo,
            final String function) {
        final StringBuilder hql = new StringBuilder(" select ").append(function).append("(r.redniBrojRacuna) ");
        hql.append(" from hr.taltalix.pos.data.Racun r ");
        hql.append("  where r.kasaId = ? ");
        hql.append("    and r.").append(getDatumAttribute()).append(" between ? and ? ");
        hql.append("    and not r.redniBrojRacuna is null ");
        final List<Object> list = getHibernateTemplate().find(hql.toString(), new Object[] { kasa.getId(), datumOd, datumDo });
        return list.isEmpty() ? 0 : getCountValue(list.get(0));
    }
}
