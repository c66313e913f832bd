package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ServiceException;

import java.util.List;

import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Base of services whose objects belong to a kasa (kasaId, aktivno and gasId properties): the
 * lookups by kasa and by gas id, for the entity class the subclass names.
 */
public abstract class AbstractKasaService<T> extends AbstractService<T> {

    protected Long getId(Kasa kasa) {
        return kasa.getId();
    }

    @SuppressWarnings("unchecked")
    protected List<T> findByKasa(Kasa kasa, Class<T> clazz) throws ServiceException {
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from " + clazz.getName() + " as t where t.kasaId = ?", getId(kasa));
    }

    /**
     * Filters on the given flag, so false returns only the inactive objects.
     */
    @SuppressWarnings("unchecked")
    protected List<T> findByKasa(Kasa kasa, boolean aktivno, Class<T> clazz) throws ServiceException {
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from " + clazz.getName() + " as t where t.kasaId = ? and t.aktivno = ?",
                new Object[]{getId(kasa), convertBoolean(aktivno)});
    }

    /**
     * The first object of the kasa with the given gas id, or null.
     */
    @SuppressWarnings("unchecked")
    protected T findByGasId(Long kasaId, Long gasId, Class<T> clazz) throws ServiceException {
        final HibernateTemplate hb = getHibernateTemplate();
        final List<T> list = hb.find("from " + clazz.getName() + " as t where t.kasaId = ? and t.gasId = ?",
                new Object[]{kasaId, gasId});
        return null != list && !list.isEmpty() ? list.get(0) : null;
    }
}
