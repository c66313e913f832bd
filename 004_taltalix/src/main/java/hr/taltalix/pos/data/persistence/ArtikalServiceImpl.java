/*
 * Reads and writes Artikal and ArtikalCjenika rows for a Kasa through Hibernate. An ArtikalCjenika
 * row links one Artikal to one Cjenik and carries the aktivno flag, so every "active Artikal"
 * question is asked through those rows, with distinct used to drop repeats. Most methods run one
 * HQL query with positional parameters through the inherited HibernateTemplate. They then reduce
 * the list to a single row, a boolean or null. A few build Criteria on the current session
 * instead. The komentari text of an Artikal is split on commas into Komentar objects, saving goes
 * through saveOrUpdate, and deletion is refused.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Komentar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Fixes the base type to Artikal, so the inherited save and delete take an Artikal; both are
 * redefined further down.
 */
public class ArtikalServiceImpl extends AbstractService<Artikal> implements ArtikalService {

	/**
	 * Supplies the message texts for the IllegalArgumentException thrown below when a required
	 * argument is null.
	 */
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
	/**
	 * Used only to warn when a lookup that expects a single row finds several.
	 */
	final static Logger logger = Logger.getLogger(ArtikalServiceImpl.class.getName());

	/**
	 * Returns every Artikal of every Kasa, active or not, in no set order.
	 */
	public Collection<Artikal> findAll() throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.Artikal");
	}

	public Artikal findById(Long id) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		// Binds id to the positional parameter; no match gives null, otherwise the first row.
		List<Artikal> result = hb.find("from hr.taltalix.pos.data.Artikal o where o.id = ?", id);
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * Returns all Artikal rows of the Kasa, whether or not any ArtikalCjenika of theirs is active;
	 * kasa must be non-null because getId is called on it.
	 */
	@Override
	public List<Artikal> findByKasa(Kasa kasa) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.Artikal as t where t.kasaId = ?", kasa.getId());
	}

	/**
	 * Reaches Artikal only through ArtikalCjenika, so an Artikal with no such row never appears.
	 * The flag is bound as the "Y"/"N" string from convertBoolean. With aktivno false, an Artikal
	 * that has one active and one inactive row is still returned, once, because of distinct.
	 */
	@Override
	public List<Artikal> findByKasa(Kasa kasa, boolean aktivno) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find(
				"select distinct t.artikal from hr.taltalix.pos.data.ArtikalCjenika as t where t.artikal.kasaId = ? and t.aktivno = ?",
				new Object[] { kasa.getId(), convertBoolean(aktivno) });
	}

	/**
	 * Same join as the method above, but compares aktivno with the HQL literal true rather than a
	 * converted string parameter.
	 */
	public Collection<Artikal> findAktivniByKasa(Kasa kasa) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find(
				"select distinct t.artikal from hr.taltalix.pos.data.ArtikalCjenika as t where t.artikal.kasaId = ? and t.aktivno = true",
				kasa.getId());
	}

	/**
	 * True when at least one ArtikalCjenika of the Artikal with this id is active, in any Cjenik.
	 */
	@Override
	public boolean isAktivan(Long artikalId) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return !hb
				.find("select distinct t.artikal from hr.taltalix.pos.data.ArtikalCjenika as t where t.artikal.id = ? and t.aktivno = true",
						artikalId).isEmpty();
	}

	/**
	 * Same test as above, but binds the Artikal entity itself as the parameter instead of its id.
	 */
	@Override
	public boolean isAktivan(Artikal artikal) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return !hb
				.find("select distinct t.artikal from hr.taltalix.pos.data.ArtikalCjenika as t where t.artikal = ? and t.aktivno = true",
						artikal).isEmpty();
	}

	/**
	 * Narrows the test to one Kasa and matches by sifra, so an active Artikal with the same sifra
	 * in another Kasa does not count.
	 */
	@Override
	public boolean findIsAktivan(Kasa kasa, String artikalSifra) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return !hb.find(
				"select distinct t.artikal from hr.taltalix.pos.data.ArtikalCjenika as t where t.artikal.kasaId = ? and t.artikal.sifra = ? and t.aktivno = true",
				new Object[] { kasa.getId(), artikalSifra }).isEmpty();
	}

	/**
	 * Reads only the aktivno column of the given row; a missing row, or a value that is not
	 * Boolean.TRUE, gives false.
	 */
	@Override
	public boolean isAktivan(ArtikalCjenika artikalCjenika) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		List result = hb.find("select t.aktivno from hr.taltalix.pos.data.ArtikalCjenika as t where t = ?", artikalCjenika);
		return !result.isEmpty() && Boolean.TRUE.equals(result.get(0));
	}

	@Override
	public Artikal findByKasaSifra(Kasa kasa, String sifra) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		List<Artikal> result = hb.find("from hr.taltalix.pos.data.Artikal t where " + "t.kasaId = ? " + " and t.sifra = ?",
				new Object[] { kasa.getId(), sifra });
		// Zero rows gives null and one row gives that row. Two or more rows are logged as a
		// warning, and the first one in the order the database returned them is used.
		long count = result.size();
		if (count == 1) {
			return result.get(0);
		} else if (count == 0) {
			return null;
		} else {
			logger.warning("Pronadjeno više artikala za šifru " + sifra + " vracena prva instanca");
			return result.get(0);
		}
	}

	/**
	 * Delegates by id, so cjenik must be non-null.
	 */
	@Override
	public Collection<ArtikalCjenika> findArtikliCjenika(Cjenik cjenik) throws DataAccessException {
		return findArtikliCjenika(cjenik.getId());
	}

	/**
	 * Only active ArtikalCjenika rows of the Cjenik are returned.
	 */
	@Override
	public Collection<ArtikalCjenika> findArtikliCjenika(Long cjenikId) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.ArtikalCjenika where cjenikId = ? " + " and aktivno = true", cjenikId);
	}

	/**
	 * Every ArtikalCjenika of the Kasa's Artikal rows across all Cjenik, with no aktivno filter.
	 */
	@Override
	public List<ArtikalCjenika> findArtikliCjenika(Kasa kasa) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.ArtikalCjenika t where t.artikal.kasaId = ? ", kasa.getId());
	}

	/**
	 * The flag is bound as "Y" or "N" through convertBoolean.
	 */
	@Override
	public List<ArtikalCjenika> findArtikliCjenikaAktivnoByKasa(Kasa kasa, boolean aktivno) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.ArtikalCjenika t where t.artikal.kasaId = ? and t.aktivno = ? ",
				new Object[] { kasa.getId(), convertBoolean(aktivno) });
	}

	/**
	 * Filters by both Cjenik and Kasa, with no aktivno filter.
	 */
	public List<ArtikalCjenika> findArtikliCjenika(Kasa kasa, Cjenik cjenik) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find(
				"from hr.taltalix.pos.data.ArtikalCjenika as t where t.cjenikId = ? and t.artikal.kasaId = ?",
				new Object[] { cjenik.getId(), kasa.getId() });
	}

	/**
	 * Same as above, plus the aktivno flag bound as "Y"/"N".
	 */
	public List<ArtikalCjenika> findArtikliCjenika(Kasa kasa, Cjenik cjenik, boolean aktivno) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find(
				"from hr.taltalix.pos.data.ArtikalCjenika as t where t.cjenikId = ? and t.artikal.kasaId = ? and t.aktivno = ?",
				new Object[] { cjenik.getId(), kasa.getId(), convertBoolean(aktivno) });
	}

	@Override
	public ArtikalCjenika findArtikalCjenika(Artikal artikal, Cjenik cjenik) throws ServiceException {
		return findArtikalCjenika(artikal, cjenik.getId());
	}

	/**
	 * Ignores aktivno, so an inactive row can be returned; repeats are handled as in
	 * findByKasaSifra, with a warning and the first row.
	 */
	@Override
	public ArtikalCjenika findArtikalCjenika(Artikal artikal, Long cjenikId) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<ArtikalCjenika> result = hb
				.find("from hr.taltalix.pos.data.ArtikalCjenika as t where t.artikal = ? and t.cjenikId = ?", new Object[] {
						artikal, cjenikId });
		long count = result.size();
		if (count == 1) {
			return result.get(0);
		} else if (count == 0) {
			return null;
		} else {
			logger.warning("Pronadjeno više artikala cjenika za artikal" + artikal.getSifra() + " i cjenik id="
					+ cjenikId + " vracena prva instanca");
			return result.get(0);
		}
	}

	/**
	 * First active row for the pair, or null; repeats are not logged.
	 */
	public ArtikalCjenika findArtikalCjenikaAktivno(Cjenik cjenik, Artikal artikal) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		List result = hb.find("from hr.taltalix.pos.data.ArtikalCjenika t where " + "t.cjenikId = ? "
				+ " and t.artikal = ? " + " and t.aktivno = true",
				new Object[] { cjenik.getId(), artikal });
		if (result.isEmpty()) {
			return null;
		}
		return (ArtikalCjenika) result.get(0);
	}

	/**
	 * Same query as the one above without the aktivno filter, so an inactive row can come back.
	 */
	public ArtikalCjenika findArtikalCjenika(Cjenik cjenik, Artikal artikal) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		List result = hb.find("from hr.taltalix.pos.data.ArtikalCjenika t where " + "t.cjenikId = ? "
				+ " and t.artikal = ?",
				new Object[] { cjenik.getId(), artikal });
		if (result.isEmpty()) {
			return null;
		}
		return (ArtikalCjenika) result.get(0);
	}

	/**
	 * Matches by Artikal id and, unlike the overload that takes an Artikal entity, keeps only
	 * active rows.
	 */
	public ArtikalCjenika findArtikalCjenika(Cjenik cjenik, long artikalId) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		List result = hb.find("from hr.taltalix.pos.data.ArtikalCjenika t where " + "t.cjenikId = ? "
				+ " and t.artikal.id = ? " + " and t.aktivno = true",
				new Object[] { cjenik.getId(), artikalId });
		if (result.isEmpty()) {
			return null;
		}
		return (ArtikalCjenika) result.get(0);
	}

	/**
	 * Same query as the previous method, with the Cjenik id passed in directly.
	 */
	@Override
	public ArtikalCjenika findArtikalCjenika(Long cjenikId, Long artikalId) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		List result = hb.find("from hr.taltalix.pos.data.ArtikalCjenika t where " + "t.cjenikId = ? "
				+ " and t.artikal.id = ? " + " and t.aktivno = true",
				new Object[] { cjenikId, artikalId });
		if (result.isEmpty()) {
			return null;
		}
		return (ArtikalCjenika) result.get(0);
	}

	/**
	 * Existence test through Criteria; setMaxResults(1) fetches at most one active row, which is
	 * enough to answer true or false.
	 */
	@Override
	public boolean findCjenikContainsArtikal(Cjenik cjenik, Artikal artikal) {
		getHibernateTemplate();

		Session session = getSession();
		Criteria criteria = session.createCriteria(ArtikalCjenika.class);
		criteria.add(Restrictions.eq("cjenikId", cjenik.getId()));
		criteria.add(Restrictions.eq("artikal", artikal));
		criteria.add(Restrictions.eq("aktivno", true));
		criteria.setMaxResults(1);

		List result = criteria.list();

		return (!result.isEmpty());
	}

	@Override
	public ArtikalCjenika findArtikalCjenika(Cjenik cjenik, String sifra) throws DataAccessException {
		return findArtikalCjenika(cjenik.getId(), sifra);
	}

	/**
	 * Matches on the sifra of the linked Artikal and returns the first active row, or null.
	 */
	@Override
	public ArtikalCjenika findArtikalCjenika(Long cjenikId, String sifra) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		List result = hb.find("from hr.taltalix.pos.data.ArtikalCjenika t where " + "t.cjenikId = ? "
				+ " and t.artikal.sifra = ? " + " and t.aktivno = true",
				new Object[] { cjenikId, sifra });
		if (result.isEmpty()) {
			return null;
		}
		return (ArtikalCjenika) result.get(0);
	}

	/**
	 * Case-insensitive substring match: the filter "sok" becomes "%SOK%" and is compared with
	 * upper(naziv). A null filter throws NullPointerException from toUpperCase before any query
	 * runs.
	 */
	public Collection<ArtikalCjenika> findArtikalCjenikaByFilter(Long idCjenika, String filter) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.ArtikalCjenika t where " + "t.cjenikId = ? "
				+ " and upper(t.artikal.naziv) like ? " + " and t.aktivno = true",
				new Object[] { idCjenika, "%" + filter.toUpperCase() + "%" });
	}

	@Override
	public Artikal findByGasId(Kasa kasa, Long gasId) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		// Gives null when no Artikal in the Kasa carries this gasId, otherwise the first match.
		List result = hb.find("from hr.taltalix.pos.data.Artikal as t where t.kasaId = ? and t.gasId = ?", new Object[] {
				kasa.getId(), gasId });
		return (Artikal) (null == result || result.isEmpty() ? null : result.get(0));
	}

	/**
	 * Loads only the naziv column; the first match is used when several Artikal rows share the
	 * sifra.
	 */
	@Override
	public String findNaziv(Kasa kasa, String artikalSifra) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<String> result = hb.find("select t.naziv from hr.taltalix.pos.data.Artikal as t where t.kasaId = ? and t.sifra = ?", new Object[] {
				kasa.getId(), artikalSifra });
		return (null == result || result.isEmpty() ? null : result.get(0));
	}

	/**
	 * Goes from an ArtikalCjenika id to its Artikal; an unknown id gives null.
	 */
	public Artikal findByArtikalCjenikaId(Long artikalCjenikaId) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<Artikal> result = hb.find("select t.artikal from hr.taltalix.pos.data.ArtikalCjenika t where t.id = ? ",
				artikalCjenikaId);
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * Joins ArtikalCjenika, Cjenik and Artikal through where-clause conditions. All four text
	 * values must match exactly. Returns the id of the first matching ArtikalCjenika, or null.
	 */
	public Long findArtikaCjenikalId(Long kasaId, String cjenikSifra, String cjenikNaziv, String artikalSifra, String artikalNaziv) {
		HibernateTemplate hb = getHibernateTemplate();
		List result = hb
				.find("select ac.id from hr.taltalix.pos.data.ArtikalCjenika ac, hr.taltalix.pos.data.Cjenik c,"
								+ "hr.taltalix.pos.data.Artikal a  where c.kasaId = ? and a.id = ac.artikal and ac.cjenikId = c.id"
								+ " and c.sifra = ? and c.naziv = ? and a.sifra = ? and a.naziv = ? ", new Object[] {
								kasaId, cjenikSifra, cjenikNaziv, artikalSifra, artikalNaziv });
		if (result.isEmpty()) {
			return null;
		}
		return (Long) result.get(0);
	}

	public ArtikalCjenika findArtikalCjenikaById(Long artikalCjenikaId) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		List result = hb.find("from hr.taltalix.pos.data.ArtikalCjenika as t where t.id = ? ", artikalCjenikaId);
		return (ArtikalCjenika) (null == result || result.isEmpty() ? null : result.get(0));
	}

	/**
	 * Both ids are checked before any query and a null raises IllegalArgumentException. The result
	 * holds the distinct tehnoloskaGrupa values of the Kasa's Artikal rows that have at least one
	 * ArtikalCjenika with this mjestoTroska, with no aktivno filter.
	 */
	public Collection<String> findTehnoloskeGrupeArtikalaByKasaMT(Long kasaId, Long mtId) throws ServiceException {
		if (kasaId == null)
			throw new IllegalArgumentException(BUNDLE.getString("error.kasa"));
		if (mtId == null)
			throw new IllegalArgumentException(BUNDLE.getString("error.mjestoTroska"));

		HibernateTemplate hb = getHibernateTemplate();
		List result = hb
				.find("select distinct a.tehnoloskaGrupa from hr.taltalix.pos.data.Artikal a, hr.taltalix.pos.data.ArtikalCjenika ac " +
								" where a.kasaId = ?" +
								"and a.id = ac.artikal and ac.mjestoTroska.id = ?", new Object[] { kasaId, mtId });
		return result;
	}

	/**
	 * Counts an Artikal as having comments only when komentari is non-null and non-empty.
	 */
	@Override
	public List<Artikal> findAllWithComments(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();

		return  hb
				.find("from hr.taltalix.pos.data.Artikal as a where a.kasaId = ? and a.komentari is not null and length(a.komentari) > 0",
						new Object[] { kasa.getId() });
	}

	/**
	 * Joins to the artikal association through a sub-criteria. It tests only that komentari is not
	 * null, so an empty string passes here, while findAllWithComments excludes it.
	 */
	@Override
	public List<Artikal> findAllActiveWithComments(Kasa kasa) throws ServiceException {
		Session session = getSession();
		Criteria criteria = session.createCriteria(ArtikalCjenika.class);
		Criteria artikalCriteria = criteria.createCriteria("artikal");
		artikalCriteria.add(Restrictions.eq("kasaId", kasa.getId())).add(Restrictions.isNotNull("komentari"));
		criteria.add(Restrictions.eq("aktivno", true));

		List<ArtikalCjenika> listArtika = criteria.list();

		// Each active ArtikalCjenika maps to its Artikal, and distinct (by Artikal.equals) keeps
		// an Artikal found in several Cjenik only once.
		List<Artikal> artikals = listArtika.stream().map(ArtikalCjenika::getArtikal).distinct().collect(Collectors
				.toList());

		return artikals;
	}

	/**
	 * Counterpart of the method above: only Artikal rows whose komentari is null, so an empty
	 * string is left out of both.
	 */
	@Override
	public List<Artikal> findAllActiveWithoutComments(Kasa kasa) throws ServiceException {
		Session session = getSession();
		Criteria criteria = session.createCriteria(ArtikalCjenika.class);
		Criteria artikalCriteria = criteria.createCriteria("artikal");
		artikalCriteria.add(Restrictions.eq("kasaId", kasa.getId())).add(Restrictions.isNull("komentari"));
		criteria.add(Restrictions.eq("aktivno", true));
		List<ArtikalCjenika> listArtika = criteria.list();

		List<Artikal> artikals = listArtika.stream().map(ArtikalCjenika::getArtikal).distinct().collect(Collectors
				.toList());

		return artikals;
	}

	/**
	 * Returns null when no Artikal matches, otherwise the komentari text split on commas. For
	 * example, "a,b" gives two Komentar tagged with the Kasa id. Spaces are not trimmed, so "a, b"
	 * yields " b".
	 */
	@Override
	public List<Komentar> findKomentariForArtikal(Kasa kasa, Long idArtikla) throws ServiceException {
		Session session = getSession();
		Criteria criteria = session.createCriteria(Artikal.class);
		criteria.add(Restrictions.eq("kasaId", kasa.getId())).add(Restrictions.idEq(idArtikla))
				.add(Restrictions.isNotNull("komentari"));

		List<Artikal> list = criteria.list();

		List<Komentar> komentars = list.stream().findFirst().map(artikal -> Arrays.stream(artikal.getKomentari()
				.split(",")).map(kom -> new Komentar(kasa.getId(), kom)).collect(Collectors.toList())).orElse(null);

		return komentars;
	}

	/**
	 * Same splitting as above, but reached through an ArtikalCjenika id. It returns an empty list
	 * rather than null when nothing matches.
	 */
	@Override
	public List<Komentar> findKomentariForArtikalBYArtikalCjenika(Kasa kasa, Long idArtiklaCjenika) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<Komentar> listaKomentara = new LinkedList<>();

		List<String> list = hb
				.find("select ac.artikal.komentari from hr.taltalix.pos.data.ArtikalCjenika ac " +
								" where ac.artikal.kasaId = ? and ac.id = ? and (ac.artikal.komentari is not null" +
								" and length(ac.artikal.komentari) > 0)",
						new Object[] { kasa.getId(), idArtiklaCjenika });

		if (!list.isEmpty()) {
			String komentari  =list.get(0);
			String[] split = komentari.split(",");

			for (String s : split) {
				Komentar komentar = new Komentar(kasa.getId(), s);
				listaKomentara.add(komentar);
			}
		}
		return listaKomentara;
	}

	/**
	 * Replaces the base save so that a null Artikal raises IllegalArgumentException instead of
	 * reaching saveOrUpdate.
	 */
	public void save(Artikal artikal) throws DataAccessException {
		if (artikal == null)
			throw new IllegalArgumentException(BUNDLE.getString("error.artikal"));
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate(artikal);
	}

	// Articles may never be deleted.
	@Override
	public void delete(Artikal artikal) throws ServiceException {
		// Overrides the base delete, so no call through this service reaches
		// HibernateTemplate.delete for an Artikal.
		throw new ServiceException("Forbidden!");
	}

	/**
	 * Each element goes through save(Artikal), so a null element throws after the earlier ones
	 * have already been passed to saveOrUpdate.
	 */
	@Override
	public void save(Collection<Artikal> artikli) throws DataAccessException {
		for (Artikal artikal : artikli) {
			save(artikal);
		}
	}

}
