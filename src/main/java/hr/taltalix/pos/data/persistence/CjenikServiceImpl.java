/*
 * Hibernate-backed queries and saves for Cjenik records and for the ArtikalCjenika rows that link
 * an Artikal to a Cjenik. Many lookups filter by the Kasa's id (kasaId), optionally narrowed by
 * sifra, naziv, gasId or the aktivno flag. They use either HQL through the HibernateTemplate from
 * AbstractService or a Criteria built on getSession(). Single-result lookups return null when
 * nothing matches and the first row when several do, some of them logging a warning. Saves go
 * through saveOrUpdate, so one call serves both new and existing rows; deactivation is a save with
 * aktivno set to false, and delete is refused with a ServiceException.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.BaseCjenik;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.MjestoTroska;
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

public class CjenikServiceImpl extends AbstractService<Cjenik> implements
		CjenikService {
	
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
	
	private static final Log LOG = LogFactory.getLog(CjenikServiceImpl.class);

	/**
	 * Returns the Kasa's active price lists. The null check makes a missing Kasa fail before any
	 * query runs.
	 */
	@Override
	public Collection<Cjenik> findAktivniByKasa(final Kasa kasa) throws ServiceException {
		if (kasa == null) {
			throw new IllegalArgumentException("null");
		}
		final HibernateTemplate ht = getHibernateTemplate();
		return ht
				.find("from hr.taltalix.pos.data.Cjenik as c where c.kasaId = ? and c.aktivno = true",
						kasa.getId());
	}

	/**
	 * Delegates to findByKasa, so a null Kasa throws IllegalArgumentException. No ordering is
	 * applied, so the first element is whichever row the database returned first.
	 */
	@Override
	public Cjenik findFirst(final Kasa kasa) throws ServiceException {
		Collection<Cjenik> list = findByKasa(kasa);
		return list.isEmpty() ? null : list.iterator().next();
	}

	/**
	 * An inactive Cjenik short-circuits to false without a query, and a null cjenik throws
	 * NullPointerException. Otherwise it looks for one active ArtikalCjenika row with this
	 * cjenikId and Artikal; setMaxResults(1) caps the fetch because only existence is needed.
	 */
	@Override
	public boolean cjenikContains(final Cjenik cjenik, final Artikal artikal) throws ServiceException {
		if(!cjenik.isAktivno()) {
			return false;
		}
		final HibernateTemplate ht = getHibernateTemplate();
		Criteria criteria = getSession().createCriteria(ArtikalCjenika.class);
		criteria.add(Restrictions.eq("cjenikId", cjenik.getId()));
		criteria.add(Restrictions.eq("artikal", artikal));
		criteria.add(Restrictions.eq("aktivno", true));
		criteria.setMaxResults(1);
		List list = criteria.list();
		return null != list && !list.isEmpty();
	}

	/**
	 * Loads every Cjenik of every Kasa, with no filter.
	 */
	@Override
	public Collection<Cjenik> findAll() throws DataAccessException {
		final HibernateTemplate ht = getHibernateTemplate();
		return (Collection<Cjenik>) ht
				.find("from hr.taltalix.pos.data.Cjenik");
	}
	
	@Override
	public Cjenik findById(final Long id) throws ServiceException {		
		final HibernateTemplate ht = getHibernateTemplate();
		// Returns the first row with that id, or null when none exists.
		List<Cjenik> list= ht.find("from hr.taltalix.pos.data.Cjenik o where o.id = ?", id);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Returns all price lists of the Kasa, active or not.
	 */
	@Override
	public List<Cjenik> findByKasa(final Kasa kasa) throws DataAccessException {
		if (kasa == null) {
			throw new IllegalArgumentException("null");
		}
		final HibernateTemplate ht = getHibernateTemplate();
		return (List<Cjenik>) ht
				.find("from hr.taltalix.pos.data.Cjenik as np where np.kasaId = ?",
						kasa.getId());
	}

	@Override
	public List<Cjenik> findByKasa(final Kasa kasa, final boolean aktivno)
			throws ServiceException {
		if (kasa == null) {
			throw new IllegalArgumentException("null");
		}

		final HibernateTemplate ht = getHibernateTemplate();
		// The aktivno argument is passed through convertBoolean from the base class before it is
		// bound, instead of being written as the literal true used in other queries.
		return ht
				.find("from hr.taltalix.pos.data.Cjenik as np where np.kasaId = ? and np.aktivno = ?",
						new Object[] { kasa.getId(), convertBoolean(aktivno) });
	}
	
	
	/**
	 * @see 
	 * hr.taltalix.pos.data.CjenikService#findAktivneWhereKasaIdEquals(java.util.Collection
	 *      )
	 */
	@Override
	public Collection<BaseCjenik> findAktivneWhereKasaIdEquals(
			final Collection<Long> kasaIds) throws ServiceException {
		if (kasaIds == null) {
			throw new IllegalArgumentException("null");
		}
		// An empty collection returns an empty set at once. Without this check the loop below
		// would add no placeholders, and deleteCharAt would strip the opening parenthesis instead
		// of a comma.
		if (kasaIds.isEmpty()) {
			return new HashSet<BaseCjenik>();
		}
		
		final HibernateTemplate ht = getHibernateTemplate();
		StringBuilder sql = new StringBuilder("from hr.taltalix.pos.data.Cjenik as c ");
		sql.append("where c.kasaId in (");
		// Adds one placeholder per id, then removes the trailing comma. For ids {4, 7, 9} the loop
		// yields in (?,?,?, and deleteCharAt turns that into in (?,?,? before the closing
		// parenthesis and the aktivno filter are appended.
		for (int i=0; i<kasaIds.size(); i++) {
			sql = sql.append("?,");
		}
		sql.deleteCharAt(sql.length() -1);
		sql.append(")");
		sql.append("and c.aktivno = true");
		Set<BaseCjenik> cjenici = new HashSet<BaseCjenik>();
		/*
		 * Ugrubo Hibernate zaokruzuje sve primitive na Objekte, tako je i u ovom slucaju
		 * primio listu Long-ova kao objekata.
		 */
		for(Object o :  ht.find(sql.toString(), kasaIds.toArray(new Long[kasaIds.size()]))) {
			// Each result is copied through the BaseCjenik copy constructor, so callers receive
			// new BaseCjenik objects rather than the loaded entities. The HashSet keeps only one
			// of any copies that BaseCjenik's equals treats as equal.
			cjenici.add(new BaseCjenik((BaseCjenik) o));
		}
		return cjenici;
	}
	

	/**
	 * Criteria lookup by kasaId and sifra. A duplicate sifra within one Kasa is tolerated: it logs
	 * a warning and returns the first row. A null kasa throws NullPointerException.
	 */
	@Override
	public Cjenik findByKasaSifra(final Kasa kasa, final String sifra)
			throws DataAccessException {
		final HibernateTemplate ht = getHibernateTemplate();
		Criteria criteria = getSession().createCriteria(Cjenik.class);
		criteria
				.add(Restrictions.eq("kasaId", kasa.getId()))
				.add(Restrictions.eq("sifra", sifra));
		List<Cjenik> list = criteria.list();
		long size = list.size();
		if (size == 1) {
			return list.get(0);
		} else if (size == 0) {
			return null;
		} else {
			LOG.warn("Pronadjeno više nacina potrosnje za šifru " + sifra
					+ " vracena prva instanca");
			return list.get(0);
		}
	}

	@Override
	public Cjenik findByKasaSifra(final Long kasaId, final String sifra)
			throws ServiceException {
		final HibernateTemplate ht = getHibernateTemplate();
		// HQL variant keyed by the raw Kasa id. When several rows match, it returns the first one
		// without logging anything.
		List<Cjenik> list = ht.find(
				"from hr.taltalix.pos.data.Cjenik k where k.kasaId = ?  "
						+ " and k.sifra = ?", new Object[] { kasaId, sifra });
		return list.isEmpty() ? null : list.get(0);
	}
	
	/**
	 * True when the Kasa already has any Cjenik with this sifra, active or not; it fetches at most
	 * one row.
	 */
	@Override
	public boolean exists(final Kasa kasa, final String sifra) throws ServiceException {
		final HibernateTemplate ht = getHibernateTemplate();
		Criteria criteria = getSession().createCriteria(Cjenik.class);
		criteria.add(Restrictions.eq("kasaId", kasa.getId()));
		criteria.add(Restrictions.eq("sifra", sifra));
		criteria.setMaxResults(1);
		List list = criteria.list();
		return !list.isEmpty();
	}
	
	@Override
	public boolean exists(final Cjenik cjenik) throws ServiceException {
		// A null object, a null id or a negative id returns false without a query. Otherwise it
		// checks that a row with that id is actually stored.
		if(null != cjenik && null != cjenik.getId() && cjenik.getId() >= 0) {
			final HibernateTemplate ht = getHibernateTemplate();
			Criteria criteria = getSession().createCriteria(Cjenik.class);
			criteria.add(Restrictions.eq("id", cjenik.getId()));
			criteria.setMaxResults(1);
			List list = criteria.list();
			return !list.isEmpty();
		}
		return false;
	}
	

	@Override
	public ArtikalCjenika findArtikalCjenikaByCjenikArtikalMjestoTroska(
			final Cjenik cjenik, final Artikal artikal,
			final MjestoTroska mjestoTroska) throws DataAccessException {
		final HibernateTemplate ht = getHibernateTemplate();
		// Matches on the associated entities themselves, which Hibernate compares by identifier.
		// More than one match logs a warning and yields the first.
		List<ArtikalCjenika> list = ht
				.find(
						"from hr.taltalix.pos.data.ArtikalCjenika k where k.cjenik = ?  "
								+ " and k.artikal = ?  "
								+ " and k.mjestoTroska = ?", new Object[] {
								cjenik, artikal, mjestoTroska });
		long size = list.size();
		if (size == 1) {
			return list.get(0);
		} else if (size == 0) {
			return null;
		} else {
			LOG.warn("Pronadjeno više instanci");
			return list.get(0);
		}
	}

	@Override
	public Collection<ArtikalCjenika> findArtikliCjenikaByKasa(
			final Kasa kasa) {
		final HibernateTemplate ht = getHibernateTemplate();
		// Follows the cjenik association to its kasaId, so link rows of every price list of the
		// Kasa are returned, whatever the aktivno flags of the link or the price list.
		return (Collection<ArtikalCjenika>) ht
				.find(
						"from hr.taltalix.pos.data.ArtikalCjenika ac \n"
						+"where ac.cjenik.kasaId = ? ",
						new Object[] { kasa.getId() });
	}
	

	@Override
	public Cjenik findByGasId(final Kasa kasa, final Long gasId)
			throws ServiceException {
		// Both arguments are required. Returns the first row for that Kasa and gasId, or null.
		if (null == gasId || null == kasa) {
			throw new IllegalArgumentException();
		}
		final HibernateTemplate ht = getHibernateTemplate();
		final List list = ht.find(
				"from hr.taltalix.pos.data.Cjenik as t where t.kasaId = ? and t.gasId = ?",
				new Object[] { kasa.getId(), gasId });
		return (Cjenik) (null != list && !list.isEmpty() ? list.get(0) : null);
	}

	@Override
	public Long findGasId(final Long cjenikId) throws ServiceException {
		if (null == cjenikId) {
			throw new IllegalArgumentException();
		}
		final HibernateTemplate ht = getHibernateTemplate();
		// Selects only the gasId column. A null result means either that no Cjenik has that id or
		// that its gasId is null, and the caller cannot tell these apart.
		final List list = ht.find(
				"select t.gasId from hr.taltalix.pos.data.Cjenik as t where t.id = ? ",
				cjenikId);
		return (Long) (null != list && !list.isEmpty() ? list.get(0) : null);
	}

	@Override
	public void save(final Cjenik cjenik) throws DataAccessException {
		if(cjenik == null) {
			throw new IllegalArgumentException("cjenik ne smije biti null.");
		}
		final HibernateTemplate ht = getHibernateTemplate();
		// saveOrUpdate inserts the Cjenik when it is new and updates it otherwise.
		ht.saveOrUpdate(cjenik);		
	}

	@Override
	public void delete(final Cjenik o) throws ServiceException {
		// Deletion always throws, so price lists are never removed through this service.
		throw new ServiceException("Forbidden!");		
	}

	@Override
	public void save(final ArtikalCjenika artikalCjenika) throws DataAccessException {
		if(artikalCjenika == null) {
			// The message for a null argument is read from CommonsBundle under
			// error.artikalCjenika.
			throw new IllegalArgumentException(BUNDLE.getString("error.artikalCjenika"));
		}
		final HibernateTemplate ht = getHibernateTemplate();
		ht.saveOrUpdate(artikalCjenika);
	}
	
	@Override
	public void save(final Collection<ArtikalCjenika> artikliCjenika) throws DataAccessException {
		// Saves each element through the single-item save. A null element throws partway through,
		// after earlier elements have already been passed to saveOrUpdate, and a null collection
		// throws NullPointerException.
		for(ArtikalCjenika artikalCjenika : artikliCjenika) {
			save(artikalCjenika);
		}
	}

	/**
	 * Runs the same query with the same null check as findAktivniByKasa.
	 */
	public Collection<Cjenik> findAktivneCjenikeByKasa(final Kasa kasa) {
		if (kasa == null) {
			throw new IllegalArgumentException("null");
		}
		final HibernateTemplate ht = getHibernateTemplate();
		return (Collection<Cjenik>) ht
				.find("from hr.taltalix.pos.data.Cjenik as np where np.kasaId = ? and np.aktivno = true",
						kasa.getId());

	}

	@Override
	public Cjenik findByKasaSifraNaziv(final Kasa kasa, final String sifra, final String naziv) throws ServiceException {
		final HibernateTemplate ht = getHibernateTemplate();
		// Narrows the match by naziv as well as sifra. Duplicates log a warning and return the
		// first row.
		List<Cjenik> list = ht.find(
				"from hr.taltalix.pos.data.Cjenik c where c.kasaId = ?  "
						+ " and c.sifra = ?  and c.naziv = ? ", new Object[] { kasa.getId(), sifra, naziv});
		long size = list.size();
		if (size == 1) {
			return list.get(0);
		} else if (size == 0) {
			return null;
		} else {
			LOG.warn("Pronadjeno više nacina potrosnje za šifru " + sifra
					+ " vracena prva instanca");
			return list.get(0);
		}
	}

	@Override
	public Cjenik findAktivanByKasaSifra(final Kasa kasa, final String sifra) throws DataAccessException {
		final HibernateTemplate ht = getHibernateTemplate();
		// Active-only counterpart of findByKasaSifra. Inactive rows with the same sifra are
		// ignored, and duplicates among active rows log a warning.
		List<Cjenik> list = ht.find(
				"from hr.taltalix.pos.data.Cjenik k where k.kasaId = ?  "
						+ " and k.sifra = ? " +
								"and k.aktivno = true", new Object[] { kasa.getId(), sifra });
		long size = list.size();
		if (size == 1) {
			return list.get(0);
		} else if (size == 0) {
			return null;
		} else {
			LOG.warn("Pronadjeno više nacina potrosnje za šifru " + sifra
					+ " vracena prva instanca");
			return list.get(0);
		}
	}

	@Override
	public Cjenik findCjenikByRacunId(final Long id) throws ServiceException {
		// A null id is rejected before any query runs.
		if (Objects.isNull(id)) {
			throw new IllegalArgumentException();
		}

		final HibernateTemplate hb = getHibernateTemplate();
		// Joins Cjenik to Racun on the Racun's cjenikId. A missing Racun, or a Racun whose
		// cjenikId matches no Cjenik, yields null.
		final StringBuilder hq = new StringBuilder("select c from hr.taltalix.pos.data.Cjenik as c ");
		hq.append(" , hr.taltalix.pos.data.Racun r ");
		hq.append(" where c.id = r.cjenikId and r.id= ? ");

		final List list = hb.find(hq.toString(), id);
		return Objects.nonNull(list) && !list.isEmpty() ? (Cjenik) list.get(0) : null;
	}

	/**
	 * Sprema cjenike u bazu podataka, tako da su neaktivni.
	 */
	@Override
	public void deactivateCjenik(Collection<Cjenik> cjenici) throws ServiceException {
		// Each element is marked inactive and saved right away. The objects passed in are modified
		// in place, and a null element throws after earlier elements have already been changed and
		// saved.
		for (Cjenik cjenik : cjenici) {
			if (cjenik == null)
				throw new IllegalArgumentException("Konobar ne smije biti null.");

			cjenik.setAktivno(false);
			HibernateTemplate hb = getHibernateTemplate();
			hb.saveOrUpdate(cjenik);
		}
	}
}
