/*
 * Reads and writes price lists (Cjenik) and their article entries (ArtikalCjenika) through
 * Hibernate, mostly scoped to one cash register (Kasa) by its id. Lookups either pass HQL with
 * positional parameters to HibernateTemplate.find or build a Criteria on getSession().
 * Single-result lookups return null when nothing matches and the first row when several do.
 * findFirst builds on findByKasa, and the collection save delegates to the single-entry save.
 * Price lists can be saved, but delete always throws ServiceException.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.BaseCjenik;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ServiceException;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class CjenikServiceImpl extends AbstractService<Cjenik>
	implements
	CjenikService {

    /**
     * Localized messages for the IllegalArgumentException that the save methods throw when given
     * null.
     */
    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    private static final Log LOG = LogFactory.getLog(CjenikServiceImpl.class);

    @Override
    public Collection<Cjenik> findAktivniByKasa(Kasa kasa) throws ServiceException {
	if (kasa == null) {
	    throw new IllegalArgumentException("null");
	}
	HibernateTemplate hb = getHibernateTemplate();
	// Only active price lists whose kasaId equals the register's id are returned.
	return hb.find("from hr.taltalix.pos.data.Cjenik as c where c.kasaId = ? and c.aktivno = true",
		kasa.getId());
    }

    @Override
    public Cjenik findFirst(final Kasa kasa) throws ServiceException {
	// Uses every price list of the register, active or not, so the result may be inactive; a null
	// register fails inside findByKasa with IllegalArgumentException.
	final Collection<Cjenik> list = findByKasa(kasa);
	if (list.isEmpty()) {
	    return null;
	}
	// No ordering is given, so which row comes first depends on the database's result order.
	return list.iterator().next();
    }

    @Override
    public boolean cjenikContains(final Cjenik cjenik, final Artikal artikal) throws ServiceException {
	// An inactive price list short-circuits to false without touching the database.
	if (!cjenik.isAktivno()) { /* ako cjenik nije aktivan onda niti jedan artikal na cjeniku nije aktivan */

	    return false;

	}

	getHibernateTemplate();
	final Criteria criteria = getSession().createCriteria(ArtikalCjenika.class);
	// An article counts only if its entry belongs to this price list, refers to the same Artikal
	// and is itself active.
	criteria.add(Restrictions.eq("cjenikId", cjenik.getId()));
	criteria.add(Restrictions.eq("artikal", artikal));
	criteria.add(Restrictions.eq("aktivno", true));
	// Only existence matters, so at most one row is fetched.
	criteria.setMaxResults(1);

	final List list = criteria.list();
	return null != list && !list.isEmpty();
    }

    /**
     * Vraca sve cjenike.
     *
     * @return
     * @throws DataAccessException
     */
    @Override
    public Collection<Cjenik> findAll() throws DataAccessException {
	HibernateTemplate hb = getHibernateTemplate();
	return hb.find("from hr.taltalix.pos.data.Cjenik");
    }

    @Override
    public Cjenik findById(Long id) throws ServiceException {
	HibernateTemplate hb = getHibernateTemplate();
	List<Cjenik> list = hb.find("from hr.taltalix.pos.data.Cjenik o where o.id = ?", id);
	// Returns null rather than throwing when no row has this id.
	return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Vraca sve cjenike za odredjenu kasu.
     *
     * @param kasa
     * @return
     * @throws DataAccessException
     */
    @Override
    public List<Cjenik> findByKasa(final Kasa kasa) throws DataAccessException {
	if (kasa == null) {
	    throw new IllegalArgumentException("null");
	}
	final HibernateTemplate hb = getHibernateTemplate();
	return hb.find("from hr.taltalix.pos.data.Cjenik as np where np.kasaId = ?", kasa.getId());
    }

    /**
     *
     * @param kasa
     * @param aktivno
     * @return vraca cjenike za kasu sa zadanom vrijednoscu aktivnosti
     * @throws ServiceException
     */
    @Override
    public List<Cjenik> findByKasa(final Kasa kasa, boolean aktivno) throws ServiceException {
	if (kasa == null) {
	    throw new IllegalArgumentException("null");
	}
	final HibernateTemplate hb = getHibernateTemplate();
	// Unlike findAktivniByKasa, the active flag is a parameter, passed through convertBoolean
	// before binding.
	return hb.find("from hr.taltalix.pos.data.Cjenik as np where np.kasaId = ? and np.aktivno = ?", kasa.getId(), convertBoolean(aktivno));
    }

    /**
     * Vraca aktivne cjenike za zadane kase
     *
     * @param kasaIds
     * @return
     * @throws ServiceException
     */
    @Override
    public Collection<BaseCjenik> findAktivneWhereKasaIdEquals(final Collection<Long> kasaIds) throws ServiceException {
	if (kasaIds == null) {
	    throw new IllegalArgumentException("null");
	}
	final HibernateTemplate hb = getHibernateTemplate();
	// An empty id list returns an empty set before any query, since the in clause would otherwise
	// have no placeholders.
	if (kasaIds.isEmpty()) {
	    return new HashSet<BaseCjenik>();
	}
	StringBuilder sql = new StringBuilder("from hr.taltalix.pos.data.Cjenik as c ");
	sql.append("where c.kasaId in (");
	// The loop writes one placeholder per id; for three ids it writes "?,?,?," and the trailing
	// comma is then removed, giving "in (?,?,?)".
	for (int i = 0; i < kasaIds.size(); i++) {
	    sql = sql.append("?,");
	}

	sql.deleteCharAt(sql.length() - 1);
	sql.append(")");
	sql.append("and c.aktivno = true");

	final Set<BaseCjenik> cjenici = new HashSet<BaseCjenik>();

	// Ids are bound in the collection's iteration order, and their count matches the placeholders
	// because both come from kasaIds.size().
	for (Object o : hb.find(sql.toString(),
		kasaIds.toArray(new Long[kasaIds.size()]))) {
	    // Each result is copied into a new BaseCjenik and added to a HashSet, so copies equal by
	    // BaseCjenik's equals and hashCode appear once.
	    cjenici.add(new BaseCjenik((BaseCjenik) o));
	}

	return cjenici;
    }

    /**
     * Vraca cjenik za odredjenu kasu i sifru
     *
     * @param kasa
     * @param sifra
     * @return
     * @throws DataAccessException
     */
    @Override
    public Cjenik findByKasaSifra(final Kasa kasa, final String sifra) throws DataAccessException {
	getHibernateTemplate();
	final Criteria criteria = getSession().createCriteria(Cjenik.class);
	// A null kasa throws NullPointerException at kasa.getId() rather than
	// IllegalArgumentException.
	criteria.add(Restrictions.eq("kasaId", kasa.getId())).add(
		Restrictions.eq("sifra", sifra));

	final List<Cjenik> list = criteria.list();
	final long size = list.size();
	// One match is returned directly and none gives null; with several, a warning is logged and
	// the first is returned.
	if (size == 1) {
	    return list.get(0);
	} else if (size == 0) {
	    return null;
	}
	LOG.warn("Pronadjeno više nacina potrosnje za šifru " + sifra + " vracena prva instanca");
	return list.get(0);
    }

    @Override
    public Cjenik findByKasaSifra(Long kasaId, String sifra) throws ServiceException {
	final HibernateTemplate hb = getHibernateTemplate();
	// Takes the register id directly and returns the first of any duplicates without logging.
	final List<Cjenik> list = hb.find("from hr.taltalix.pos.data.Cjenik k where k.kasaId = ?   and k.sifra = ?", kasaId,
		sifra);
	return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public boolean exists(final Kasa kasa, final String sifra) throws ServiceException {
	getHibernateTemplate();
	final Criteria criteria = getSession().createCriteria(Cjenik.class);
	criteria.add(Restrictions.eq("kasaId", kasa.getId()));
	criteria.add(Restrictions.eq("sifra", sifra));
	// Only existence matters, so the query is capped at one row.
	criteria.setMaxResults(1);
	final List list = criteria.list();
	return !list.isEmpty();
    }

    @Override
    public boolean exists(final Cjenik cjenik) throws ServiceException {
	// A null object, a null id or a negative id counts as not stored and returns false without a
	// query; ids from 0 upward are looked up.
	if (null != cjenik && null != cjenik.getId() && 0 <= cjenik.getId()) {
	    getHibernateTemplate();
	    final Criteria criteria = getSession().createCriteria(Cjenik.class);
	    criteria.add(Restrictions.eq("id", cjenik.getId()));
	    criteria.setMaxResults(1);
	    final List list = criteria.list();
	    return !list.isEmpty();
	}
	return false;

    }

    /**
     * Vraca artikle cjenika za sve cjenike za odredjenu kasu.
     *
     * @param kasa
     * @return
     */
    @Override
    public Collection<ArtikalCjenika> findArtikliCjenikaByKasa(final Kasa kasa) {
	final HibernateTemplate hb = getHibernateTemplate();
	// Navigates the entry's cjenik association and returns entries of every price list of the
	// register, active or not.
	return hb.find("from hr.taltalix.pos.data.ArtikalCjenika ac \n"
		+ "where ac.cjenik.kasaId = ? ",
		kasa.getId());
    }

    @Override
    public Cjenik findByGasId(final Kasa kasa, final Long gasId) throws ServiceException {
	// The register and gasId are both required; if either is null, IllegalArgumentException is
	// thrown instead of running a query.
	if (null != gasId && null != kasa) {
	    final HibernateTemplate hb = getHibernateTemplate();
	    final List list = hb.find("from hr.taltalix.pos.data.Cjenik as t where t.kasaId = ? and t.gasId = ?", kasa.getId(), gasId);
	    return (null != list && !list.isEmpty()) ? (Cjenik) list.get(0) : null;
	}
	throw new IllegalArgumentException();
    }

    @Override
    public Long findGasId(final Long cjenikId) throws ServiceException {
	if (null == cjenikId) {
	    throw new IllegalArgumentException();
	}

	final HibernateTemplate hb = getHibernateTemplate();
	// Selects only the gasId column; null is returned when no price list has that id.
	final List list = hb.find("select t.gasId from hr.taltalix.pos.data.Cjenik as t where t.id = ? ", cjenikId);
	return null != list && !list.isEmpty() ? (Long) list.get(0) : null;
    }

    @Override
    public Cjenik findCjenikByRacunId(final Long id) throws ServiceException {
	if (Objects.isNull(id)) {
	    throw new IllegalArgumentException();
	}

	final HibernateTemplate hb = getHibernateTemplate();
	// Joins Cjenik to Racun by matching c.id against r.cjenikId, giving the price list used by the
	// bill with the given id, or null.
	final StringBuilder hq = new StringBuilder("select c from hr.taltalix.pos.data.Cjenik as c ");
	hq.append(" , hr.taltalix.pos.data.Racun r ");
	hq.append(" where c.id = r.cjenikId and r.id= ? ");

	final List list = hb.find(hq.toString(), id);
	return Objects.nonNull(list) && !list.isEmpty() ? (Cjenik) list.get(0) : null;
    }

    @Override
    public void save(final Cjenik cjenik) throws DataAccessException {
	if (cjenik == null) {
	    throw new IllegalArgumentException(BUNDLE.getString("error.cjenik"));
	}
	final HibernateTemplate hb = getHibernateTemplate();
	hb.saveOrUpdate(cjenik);
    }

    @Override
    public void delete(final Cjenik cjenik) throws ServiceException {
	// Price lists cannot be removed through this service; every call fails.
	throw new ServiceException("Forbidden!");
    }

    @Override
    public void save(final ArtikalCjenika artikalCjenika) throws DataAccessException {
	if (artikalCjenika == null) {
	    throw new IllegalArgumentException(BUNDLE.getString("error.artikalCjenika"));
	}
	final HibernateTemplate hb = getHibernateTemplate();
	hb.saveOrUpdate(artikalCjenika);
    }

    @Override
    public void save(final Collection<ArtikalCjenika> artikliCjenika) throws DataAccessException {
	// Entries are saved one by one, so a null element throws IllegalArgumentException after the
	// earlier entries have already been handed to saveOrUpdate.
	for (final ArtikalCjenika artikalCjenika : artikliCjenika) {
	    save(artikalCjenika);
	}
    }

    /**
     * Kao i findByKasa samo sto se dohvacaju samo aktivni cjenici
     *
     * @param kasa
     * @return
     */
    public Collection<Cjenik> findAktivneCjenikeByKasa(final Kasa kasa) {
	if (kasa == null) {
	    throw new IllegalArgumentException("null");
	}
	final HibernateTemplate hb = getHibernateTemplate();
	return hb.find("from hr.taltalix.pos.data.Cjenik as np where np.kasaId = ? and np.aktivno = true",
		kasa.getId());
    }

    /**
     * Vraca samo aktivni cjenik za odredjenu kasu i sifru
     *
     * @param kasa
     * @param sifra
     * @return
     */
    @Override
    public Cjenik findAktivanByKasaSifra(Kasa kasa, String sifra) throws DataAccessException {
	final HibernateTemplate hb = getHibernateTemplate();
	// Adds the active filter to the register and code match; zero, one or several rows are handled
	// as in the Kasa-based findByKasaSifra, including the warning.
	final List<Cjenik> list = hb.find("from hr.taltalix.pos.data.Cjenik k where k.kasaId = ?   and k.sifra = ? and k.aktivno = true", kasa.getId(), sifra);
	final long size = list.size();
	if (size == 1) {
	    return list.get(0);
	} else if (size == 0) {
	    return null;
	}
	LOG.warn("Pronadjeno više nacina potrosnje za šifru " + sifra + " vracena prva instanca");
	return list.get(0);
    }
}
