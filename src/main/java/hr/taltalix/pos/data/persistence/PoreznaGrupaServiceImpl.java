/*
 * Loads and stores PoreznaGrupa entities through HibernateTemplate, mostly filtered by the id of a
 * Kasa. Single-result lookups return null when nothing matches, except findDummy, which falls back
 * to PoreznaGrupa.getDummy(). Deletion is refused outright.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.PoreznaGrupa;
import hr.taltalix.pos.data.PoreznaGrupaService;
import hr.taltalix.pos.data.ServiceException;

import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class PoreznaGrupaServiceImpl extends AbstractService<PoreznaGrupa> implements PoreznaGrupaService {
    
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    
    /**
     * Used only for the warning about duplicate sifra values in findByKasaSifra.
     */
    static final Logger logger = Logger.getLogger(PoreznaGrupaServiceImpl.class.getName());

    public Collection<PoreznaGrupa> findAll() throws DataAccessException {
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.PoreznaGrupa");
    }

    public PoreznaGrupa findById(Long id) throws ServiceException {
        final HibernateTemplate hb = getHibernateTemplate();
        final List<PoreznaGrupa> list = hb.find("from hr.taltalix.pos.data.PoreznaGrupa o where o.id = ?", id);
        // Returns null for an unknown id instead of throwing.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<PoreznaGrupa> findByKasa(Kasa kasa) throws DataAccessException {
        final HibernateTemplate hb = getHibernateTemplate();
        // The kasa argument is dereferenced, so a null kasa throws NullPointerException.
        return hb.find("from hr.taltalix.pos.data.PoreznaGrupa as t where t.kasaId = ?", kasa.getId());
    }

    public List<PoreznaGrupa> findByKasa(Kasa kasa, boolean aktivno) throws ServiceException {
        final HibernateTemplate hb = getHibernateTemplate();
        // The flag is bound after passing through convertBoolean from AbstractService, not as a
        // raw boolean.
        return hb.find("from hr.taltalix.pos.data.PoreznaGrupa as t where t.kasaId = ? and t.aktivno = ?",
                new Object[]{kasa.getId(), convertBoolean(aktivno)});
    }

    public PoreznaGrupa findByKasaSifra(Kasa kasa, String sifra) throws DataAccessException {
        final HibernateTemplate hb = getHibernateTemplate();
        final List<PoreznaGrupa> list = hb.find("from hr.taltalix.pos.data.PoreznaGrupa t where t.kasaId = ? " +
                "  and t.sifra = ?", new Object[]{kasa.getId(), sifra});
        long size = list.size();
        // Duplicates are tolerated. For example, two rows with the same sifra log a warning and
        // return the first one, and which row that is is not fixed because the query has no order
        // by clause.
        if (size == 1) {
            return list.get(0);
        } else if (size == 0) {
            return null;
        } else {
            logger.warning("Pronadjeno više poreznih grupa za šifru " + sifra + " vracena prva instanca");
            return list.get(0);
        }
    }
    
    public PoreznaGrupa findByGasId(Kasa kasa, Long gasId) throws ServiceException {
        final HibernateTemplate hb = getHibernateTemplate();
        final List<PoreznaGrupa> list = hb.find("from hr.taltalix.pos.data.PoreznaGrupa as t where t.kasaId = ? and t.gasId = ?", 
                new Object[]{kasa.getId(), gasId});
        // When several rows share the same gasId, the first is returned without any warning. An
        // empty result gives null.
        return null != list && !list.isEmpty() ? list.get(0) : null;   
    }
    
    public PoreznaGrupa findDummy(Kasa kasa) throws ServiceException {
        // Looks up the sifra DUMMY for this Kasa and falls back to PoreznaGrupa.getDummy() only
        // when no such row exists, so a stored DUMMY row takes precedence.
        final PoreznaGrupa pg = findByKasaSifra(kasa, "DUMMY");
        return null != pg ? pg : PoreznaGrupa.getDummy();
    }

    public void save(PoreznaGrupa poreznaGrupa) throws DataAccessException {
        if (poreznaGrupa == null) { 
            throw new IllegalArgumentException(BUNDLE.getString("error.poreznaGrupa"));
        }
        final HibernateTemplate hb = getHibernateTemplate();
        // saveOrUpdate inserts a new entity or updates a persisted one, so the same call serves
        // both cases.
        hb.saveOrUpdate(poreznaGrupa);
    }

    public void delete(PoreznaGrupa poreznaGrupa) throws ServiceException {
        // Always throws, whatever the argument, so no PoreznaGrupa can be deleted through this
        // service.
        throw new ServiceException("Forbidden!");
    }

}
