/*
 * Queries PorezniDogadjaj entities through HibernateTemplate. Some lookups delegate to
 * AbstractKasaService with the entity class as a token, and others use their own HQL.
 * Single-result lookups return null when nothing matches, and findAktivno reduces the aktivno flag
 * of one row to a boolean.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.data.PorezniDogadjajService;
import hr.taltalix.pos.data.ServiceException;

import java.util.List;

import org.springframework.orm.hibernate3.HibernateTemplate;

public class PorezniDogadjajServiceImpl extends AbstractKasaService<PorezniDogadjaj> 
    implements PorezniDogadjajService {

    public PorezniDogadjaj findById(Long id) throws ServiceException {
        final HibernateTemplate hb = getHibernateTemplate();
        final List<PorezniDogadjaj> list = hb.find(
                "from hr.taltalix.pos.data.PorezniDogadjaj as t where t.id = ?", id);
        return null != list && !list.isEmpty() ? list.get(0) : null;
    }

    public List<PorezniDogadjaj> findByKasa(Kasa kasa) throws ServiceException {
        // Passes the entity class so the generic helper in AbstractKasaService knows which type to
        // query.
        return super.findByKasa(kasa, PorezniDogadjaj.class);
    }

    public List<PorezniDogadjaj> findByKasa(Kasa kasa, boolean aktivno) throws ServiceException {
        return super.findByKasa(kasa, aktivno, PorezniDogadjaj.class);
    }

    public PorezniDogadjaj findByKasaAndSifra(Kasa kasa, String sifra) throws ServiceException {
        final HibernateTemplate hb = getHibernateTemplate();
        final List<PorezniDogadjaj> list = hb.find(
                "from hr.taltalix.pos.data.PorezniDogadjaj as t where t.kasaId = ? and t.sifra = ?", 
                new Object[]{getId(kasa), sifra});
        return null != list && !list.isEmpty() ? list.get(0) : null;
    }
    
    public PorezniDogadjaj findByGasId(Kasa kasa, Long gasId) throws ServiceException {
        return super.findByGasId(kasa.getId(), gasId, PorezniDogadjaj.class);
    }
    
    /**
     * Only the exact value 'Y' in aktivno counts as active. Any other value, including null, makes
     * the result false.
     */
    public boolean findAktivno(Long porezniDogadjajId) throws ServiceException {
        final HibernateTemplate hb = getHibernateTemplate(); 
        // count(*) always yields one row, so the count itself decides
        final List<Number> list = hb.find("select count(*) from hr.taltalix.pos.data.PorezniDogadjaj as t "
                + "WHERE t.id = ? and aktivno = 'Y'", porezniDogadjajId);
        // The id is unique, so the count is 0 or 1. An unknown id gives 0 and therefore false.
        return null != list && !list.isEmpty() && list.get(0) != null && list.get(0).longValue() > 0;
    }

}
