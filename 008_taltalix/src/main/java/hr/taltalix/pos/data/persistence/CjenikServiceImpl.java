/*
 * Reads and writes price lists (Cjenik) and their article entries (ArtikalCjenika) with HQL
 * through HibernateTemplate, mostly filtered by cash register id. Lookups by code or name that
 * find several rows log a warning and return the first, while existence checks run count(*)
 * queries whose result goes through getCountValue. Price lists are never deleted here: delete
 * always throws, and deactivateCjenik clears the active flag and saves instead.
 */
package hr.taltalix.pos.data.persistence;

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
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class CjenikServiceImpl extends AbstractService<Cjenik> implements
		CjenikService {

	private static final Log LOG = LogFactory.getLog(CjenikServiceImpl.class);

	/**
	 * Active price lists of the register; a null register throws IllegalArgumentException.
	 */
	@Override
	public Collection<Cjenik> findAktivniByKasa(Kasa kasa)
			throws ServiceException {
		if (kasa == null) {
			throw new IllegalArgumentException("null");
		}
		HibernateTemplate hb = getHibernateTemplate();
		return hb
				.find("from hr.taltalix.pos.data.Cjenik as c where c.kasaId = ? and c.aktivno = true",
						kasa.getId());
	}

	/**
	 * Takes the first of all the register's price lists, active or not, in the order the query
	 * returns them, since it has no ordering; null when the register has none.
	 */
	@Override
	public Cjenik findFirst(Kasa kasa) throws ServiceException {
		Collection<Cjenik> list = findByKasa(kasa);
		if (list.isEmpty()) {
			return null;
		} else {
			return list.iterator().next();
		}
	}

	/**
	 * True only when an active entry links this article to this price list and the price list
	 * itself is active; a null or empty count result yields false.
	 */
	@Override
	public boolean cjenikContains(Cjenik cjenik, Artikal artikal)
			throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List list = hb
				.find("select Count(*) from hr.taltalix.pos.data.ArtikalCjenika ac \n"
						+ "where ac.cjenik = ?   "
						+ "and ac.artikal = ?   "
						+ "and ac.aktivno = true  "
						+ "and ac.cjenik.aktivno = true",
						new Object[] { cjenik, artikal });
		return null != list && !list.isEmpty() && getCountValue(list.get(0)) > 0;
	}

	@Override
	public Collection<Cjenik> findAll() throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.Cjenik");
	}

	/**
	 * Returns null when no price list has the id.
	 */
	@Override
	public Cjenik findById(Long id) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<Cjenik> list = hb.find(
				"from hr.taltalix.pos.data.Cjenik o where o.id = ?", id);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<Cjenik> findByKasa(Kasa kasa) throws DataAccessException {
		if (kasa == null) {
			throw new IllegalArgumentException("null");
		}
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.Cjenik as np where np.kasaId = ?",
				kasa.getId());
	}

	/**
	 * The active flag is bound through convertBoolean, unlike the literal true used by the other
	 * active-only queries.
	 */
	@Override
	public List<Cjenik> findByKasa(Kasa kasa, boolean aktivno)
			throws ServiceException {
		if (kasa == null) {
			throw new IllegalArgumentException("null");
		}
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find(
				"from hr.taltalix.pos.data.Cjenik as np where np.kasaId = ? "
						+ "and np.aktivno = ?",
				new Object[] { kasa.getId(), convertBoolean(aktivno) });
	}

	/**
	 * Builds one placeholder per id: three ids give "in (?,?,?," and the trailing comma is then
	 * dropped. An empty collection returns early because the comma removal would otherwise strip
	 * the opening parenthesis. Each result is copied into a new BaseCjenik and gathered in a
	 * HashSet, so copies equal under BaseCjenik.equals appear once.
	 */
	@Override
	public Collection<BaseCjenik> findAktivneWhereKasaIdEquals(
			Collection<Long> kasaIds) throws ServiceException {
		if (kasaIds == null) {
			throw new IllegalArgumentException("null");
		}
		if (kasaIds.isEmpty()) {
			return new HashSet<BaseCjenik>();
		}
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder sql = new StringBuilder(
				"from hr.taltalix.pos.data.Cjenik as c ");
		sql.append("where c.kasaId in (");

		for (int i = 0; i < kasaIds.size(); i++) {
			sql = sql.append("?,");
		}

		sql.deleteCharAt(sql.length() - 1);
		sql.append(")");
		sql.append("and c.aktivno = true");

		Set<BaseCjenik> cjenici = new HashSet<BaseCjenik>();
		for (Object o : hb.find(sql.toString(), kasaIds.toArray(new Long[0]))) {
			cjenici.add(new BaseCjenik((BaseCjenik) o));
		}

		return cjenici;
	}

	/**
	 * Several rows for the same register and code log a warning and return the first; a null
	 * register throws NullPointerException at getId.
	 */
	@Override
	public Cjenik findByKasaSifra(Kasa kasa, String sifra)
			throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		List<Cjenik> list = hb.find(
				"from hr.taltalix.pos.data.Cjenik k where k.kasaId = ? "
						+ "  and k.sifra = ?", new Object[] { kasa.getId(),
						sifra });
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

	/**
	 * Takes the register id directly and returns the first match, without a warning about
	 * duplicates.
	 */
	@Override
	public Cjenik findByKasaSifra(Long kasaId, String sifra)
			throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<Cjenik> list = hb.find(
				"from hr.taltalix.pos.data.Cjenik k where k.kasaId = ? "
						+ "  and k.sifra = ?", new Object[] { kasaId, sifra });
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public boolean exists(Kasa kasa, String sifra) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List list = hb.find("select count(*) from hr.taltalix.pos.data.Cjenik k "
				+ "where k.kasaId = ?   " + "and k.sifra = ?", new Object[] {
				kasa.getId(), sifra });
		return (!list.isEmpty() && getCountValue(list.get(0)) > 0);
	}

	/**
	 * Null objects, unsaved ones with a null id and negative ids all return false without
	 * querying.
	 */
	@Override
	public boolean exists(Cjenik cjenik) throws ServiceException {
		if (null == cjenik || null == cjenik.getId() || cjenik.getId() < 0) {
			return false;
		}

		HibernateTemplate hb = getHibernateTemplate();
		List list = hb.find("select count(*) from hr.taltalix.pos.data.Cjenik k "
				+ "where k.id = ? ", cjenik.getId());
		return (!list.isEmpty() && getCountValue(list.get(0)) > 0);
	}

	/**
	 * Matches on all three entity references at once; duplicates log a warning and the first is
	 * returned.
	 */
	@Override
	public ArtikalCjenika findArtikalCjenikaByCjenikArtikalMjestoTroska(
			Cjenik cjenik, Artikal artikal, MjestoTroska mjestoTroska)
			throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		List<ArtikalCjenika> list = hb.find(
				"from hr.taltalix.pos.data.ArtikalCjenika k "
						+ "where k.cjenik = ?   " + "and k.artikal = ?   "
						+ "and k.mjestoTroska = ?", new Object[] { cjenik,
						artikal, mjestoTroska });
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

	/**
	 * Returns every article entry of the register's price lists, without filtering on either
	 * active flag.
	 */
	@Override
	public Collection<ArtikalCjenika> findArtikliCjenikaByKasa(Kasa kasa) {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.ArtikalCjenika ac \n"
				+ "where ac.cjenik.kasaId = ? ", new Object[] { kasa.getId() });
	}

	/**
	 * Both arguments are required, and a null one throws IllegalArgumentException before querying.
	 * Returns null when no price list has that register and gasId.
	 */
	@Override
	public Cjenik findByGasId(Kasa kasa, Long gasId) throws ServiceException {
		if (null == gasId || null == kasa) {
			throw new IllegalArgumentException();
		}
		HibernateTemplate hb = getHibernateTemplate();
		List list = hb.find(
				"from hr.taltalix.pos.data.Cjenik as t where t.kasaId = ? and t.gasId = ?",
				new Object[] { kasa.getId(), gasId });
		return (Cjenik) ((null != list && !list.isEmpty()) ? list.get(0) : null);
	}

	/**
	 * Returns null both when no price list has the id and when its gasId column is null.
	 */
	@Override
	public Long findGasId(Long cjenikId) throws ServiceException {
		if (null == cjenikId) {
			throw new IllegalArgumentException();
		}
		HibernateTemplate hb = getHibernateTemplate();
		List list = hb.find(
				"select t.gasId from hr.taltalix.pos.data.Cjenik as t where t.id = ? ",
				cjenikId);
		return (Long) (null != list && !list.isEmpty() ? list.get(0) : null);
	}

	/**
	 * Snima cjenik u bazu podataka
	 * 
	 * @param cjenik
	 *            Cjenik koji se želi snimiti
	 */
	@Override
	public void save(Cjenik cjenik) throws DataAccessException {
		if (cjenik == null)
			throw new IllegalArgumentException("cjenik ne smije biti null.");

		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate(cjenik);
	}

	/**
	 * Deletion is refused for every price list; deactivateCjenik is how one is taken out of use.
	 */
	@Override
	public void delete(Cjenik cjenik) throws ServiceException {
		throw new ServiceException("Forbidden!");
	}

	/**
	 * Snima artikal cjenik u bazu podataka
	 * 
	 * @param artikalCjenika
	 *            ArtikalCjenika koji se želi snimiti
	 */
	@Override
	public void save(ArtikalCjenika artikalCjenika) throws DataAccessException {
		if (artikalCjenika == null)
			throw new IllegalArgumentException(
					"ArtikalCjenika ne smije biti null.");

		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate(artikalCjenika);
	}

	/**
	 * Snima artikle cjenika u bazu podataka
	 * 
	 * @param artikliCjenika
	 *            ArtikalCjenika koji se žele snimiti
	 */
	@Override
	public void save(Collection<ArtikalCjenika> artikliCjenika)
			throws DataAccessException {
		// Each entry goes through save(ArtikalCjenika), so a null entry throws
		// IllegalArgumentException after the entries before it were already passed to
		// saveOrUpdate.
		for (ArtikalCjenika artikalCjenika : artikliCjenika) {
			save(artikalCjenika);
		}
	}

	/**
	 * Sprema cjenike u bazu podataka, tako da su neaktivni.
	 * 
	 * @param cjenici
	 *            cjenici koji se deaktiviraju
	 */
	@Override
	public void deactivateCjenik(Collection<Cjenik> cjenici)
			throws ServiceException {
		// Price lists are flagged inactive and saved one at a time; a null element stops the loop
		// with IllegalArgumentException after earlier elements were already saved.
		for (Cjenik cjenik : cjenici) {
			if (cjenik == null)
				throw new IllegalArgumentException(
						"Konobar ne smije biti null.");

			cjenik.setAktivno(false);
			HibernateTemplate hb = getHibernateTemplate();
			hb.saveOrUpdate(cjenik);
		}

	}

	/**
	 * Active price lists of the register; a null register throws IllegalArgumentException.
	 */
	public Collection<Cjenik> findAktivneCjenikeByKasa(Kasa kasa) {
		if (kasa == null) {
			throw new IllegalArgumentException("null");
		}
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find(
				"from hr.taltalix.pos.data.Cjenik as np where np.kasaId = ? "
						+ "and np.aktivno = true", kasa.getId());
	}

	/**
	 * Code and name must both match; duplicates log a warning and the first is returned.
	 */
	@Override
	public Cjenik findByKasaSifraNaziv(Kasa kasa, String sifra, String naziv)
			throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<Cjenik> list = hb.find(
				"from hr.taltalix.pos.data.Cjenik c where c.kasaId = ? "
						+ "  and c.sifra = ? "
						+ " and c.naziv = ? ", new Object[] { kasa.getId(),
						sifra, naziv });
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

}
