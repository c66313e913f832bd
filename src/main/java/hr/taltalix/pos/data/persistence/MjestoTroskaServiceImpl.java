/*
 * Looks up and saves MjestoTroska records through the Hibernate template, mostly filtered by the
 * id of a given Kasa. Queries are HQL with positional parameters. Where a filter can match several
 * rows, most lookups take the first match or return null. Items are linked to a MjestoTroska
 * through ArtikalCjenika, joined on the item's artikalCjenikaId, and deletion is always refused.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.MjestoTroskaService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class MjestoTroskaServiceImpl extends AbstractService<MjestoTroska> implements MjestoTroskaService {

    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    private static final Log LOG = LogFactory.getLog(MjestoTroskaServiceImpl.class);

    public MjestoTroskaServiceImpl() {
    }

    @Override
    public Collection findAll() throws DataAccessException {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.MjestoTroska");
    }

    /**
     * Only active rows are returned; the kasa must be non-null, since its id is read before the
     * query runs.
     */
    @Override
    public Collection<MjestoTroska> findAktivniByKasa(Kasa kasa) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.MjestoTroska as t where t.kasaId = ? and t.aktivno = true", kasa.getId());
    }

    /**
     * An empty collection returns a new empty list at once, so an empty "in ()" clause is never
     * built.
     */
    @Override
    public List<MjestoTroska> findFromStavke(Collection<Stavka> stavke) throws ServiceException {
        if (stavke.isEmpty()) {
            return new LinkedList<>();
        }
        StringBuilder hql = new StringBuilder("select distinct ac.mjestoTroska from hr.taltalix.pos.data.ArtikalCjenika as ac ");
        hql.append(" , hr.taltalix.pos.data.Stavka as s ");
        hql.append(" where s.artikalCjenikaId = ac.id");
        hql.append("   and s.id in (");
        List<Long> args = new LinkedList<>();
        int i = 0;
        // One placeholder per item, comma-separated, with the ids bound in the same iteration
        // order; for example, three items give "in (?, ?, ?)" and an id array of length three.
        for (Stavka stavka : stavke) {
            args.add(stavka.getId());
            hql.append("?");
            i++;
            if (i < stavke.size()) {
                hql.append(", ");
            }
        }
        hql.append(")");

        return (List<MjestoTroska>) getHibernateTemplate()
                .find(hql.toString(), args.toArray(new Long[args.size()]));
    }

    /**
     * Only the first distinct id returned is compared, so the answer is true when the item's
     * ArtikalCjenika points to this MjestoTroska; an item with no matching ArtikalCjenika gives
     * false.
     */
    @Override
    public boolean findContainsStavka(MjestoTroska mjestoTroska, Stavka stavka) throws ServiceException {
        StringBuilder hql = new StringBuilder("select distinct ac.mjestoTroska.id from hr.taltalix.pos.data.ArtikalCjenika as ac ");
        hql.append(" , hr.taltalix.pos.data.Stavka as s ");
        hql.append(" where s.artikalCjenikaId = ac.id");
        hql.append("   and s.id = ?");

        List<Long> list = getHibernateTemplate().find(hql.toString(), stavka.getId());
        return !list.isEmpty() && list.get(0).equals(mjestoTroska.getId());
    }

    /**
     * Returns the first match, or null when no row has the id.
     */
    @Override
    public MjestoTroska findById(Long id) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List<MjestoTroska> list = hb.find("from hr.taltalix.pos.data.MjestoTroska o where o.id = ?", id);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<MjestoTroska> findByKasa(Kasa kasa) throws DataAccessException {
        HibernateTemplate hb = getHibernateTemplate();
        return (List<MjestoTroska>) hb.find("from hr.taltalix.pos.data.MjestoTroska as t where t.kasaId = ?", kasa.getId());
    }

    /**
     * The flag goes through convertBoolean before binding, unlike findAktivniByKasa, which writes
     * true into the HQL.
     */
    @Override
    public List<MjestoTroska> findByKasa(Kasa kasa, boolean aktivno) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.MjestoTroska as t where t.kasaId = ? and t.aktivno = ? "
                , new Object[]{kasa.getId(), convertBoolean(aktivno)});
    }

    /**
     * Duplicate codes under one kasa are tolerated: a warning is logged and the first row is
     * returned; no match gives null.
     */
    @Override
    public MjestoTroska findByKasaSifra(Kasa kasa, String sifra) throws DataAccessException {
        if (null == kasa) {
            throw new IllegalArgumentException(BUNDLE.getString("error.null.kasa"));
        }

        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("from hr.taltalix.pos.data.MjestoTroska t where t.kasaId = ? "
                + "  and t.sifra = ?", new Object[]{kasa.getId(), sifra});

        long size = list.size();
        if (size == 1) {
            return (MjestoTroska) list.get(0);
        } else if (size == 0) {
            return null;
        } else {
            LOG.warn("Pronadjeno vi\u0161e mjesto troska za \u0161ifru " + sifra + " vracena prva instanca");
            return (MjestoTroska) list.get(0);
        }
    }

    /**
     * Reads only the ispisNarudzbe flag of the first row matching kasa and code; no match gives
     * false.
     */
    @Override
    public boolean isIspisNarudzbe(Kasa kasa, String mjestoTroskaSifra) throws ServiceException {
        if (null == kasa) {
            throw new IllegalArgumentException(BUNDLE.getString("error.null.kasa"));
        }

        HibernateTemplate hb = getHibernateTemplate();
        List<Boolean> list = hb.find("select t.ispisNarudzbe from hr.taltalix.pos.data.MjestoTroska t "
                + "where t.kasaId = ? "
                + "  and t.sifra = ?", new Object[]{kasa.getId(), mjestoTroskaSifra});

        return !list.isEmpty() && list.get(0);
    }

    /**
     * Returns the first row matching both kasa and gasId, or null when the result is null or
     * empty.
     */
    @Override
    public MjestoTroska findByGasId(Kasa kasa, Long gasId) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();
        List list = hb.find("from hr.taltalix.pos.data.MjestoTroska as t where t.kasaId = ? and t.gasId = ?"
                , new Object[]{kasa.getId(), gasId});
        return (MjestoTroska) (null != list && !list.isEmpty() ? list.get(0) : null);
    }

    /**
     * Hibernate's saveOrUpdate decides from the object's state whether to insert or update; null
     * is refused with the error.mjestoTroska message.
     */
    @Override
    public void save(MjestoTroska mjestoTroska) throws DataAccessException {
        if (mjestoTroska == null) {
            throw new IllegalArgumentException(BUNDLE.getString("error.mjestoTroska"));
        }
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(mjestoTroska);
    }

    /**
     * Every call throws, so no MjestoTroska can be removed through this service.
     */
    @Override
    public void delete(MjestoTroska mjestoTroska) throws ServiceException {
        // MjestoTroska za sada nemaju delete...
        throw new ServiceException("Forbidden!");
    }
}
