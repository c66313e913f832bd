package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Komentar;
import hr.taltalix.pos.data.ServiceException;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Lookups and saves for articles (Artikal) and their price-list entries (ArtikalCjenika), all run
 * through HibernateTemplate with positional parameters. Every Kasa or Cjenik argument is
 * dereferenced for its id, so passing null throws NullPointerException before any query runs.
 * Deletion is always refused.
 */
public class ArtikalServiceImpl extends AbstractService<Artikal> implements
		ArtikalService {

	/**
	 * Supplies the localized texts for the IllegalArgumentException messages thrown by the
	 * argument checks below.
	 */
	private final static ResourceBundle BUNDLE = UtilitiesText
			.getResourceBundleForName("CommonsBundle");

	static final Logger logger = Logger.getLogger(ArtikalServiceImpl.class
			.getName());

	/**
	 * Metoda vraca kolekciju svih pohranjenih artikala u bazi podataka.
	 * 
	 * @return
	 */
	@Override
	public Collection<Artikal> findAll() throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();

		return (hb.find("from hr.taltalix.pos.data.Artikal"));
	}

	/**
	 * Metoda vraca jedinstveni artikal na osnovu identifikatora. Vraca null ako
	 * nije nista pronadjeno.
	 * 
	 * @param id
	 * @return
	 */
	@Override
	public Artikal findById(Long id) throws ServiceException {

		HibernateTemplate hb = getHibernateTemplate();

		List<Artikal> list = hb.find(
				"from hr.taltalix.pos.data.Artikal o where o.id = ?", id);
		// An empty result means no match and gives null instead of an exception.
		return (list.isEmpty() ? null : list.get(0));
	}

	/**
	 * Vraca sve artikle koji su povezeni sa kasom.
	 * 
	 * @param kasa
	 * @return
	 */
	@Override
	public List<Artikal> findByKasa(Kasa kasa) throws DataAccessException {

		HibernateTemplate hb = getHibernateTemplate();

		return (hb.find(
				"from hr.taltalix.pos.data.Artikal as t where t.kasaId = ?",
				kasa.getId()));
	}
	
	/**
	 * Vraca sve artikle koji su povezeni sa kasom i imaju/nemaju cjenik
	 * assigniran ovisno o aktivno. Tj. usporedi sa cjenicima te instance artikala
	 */
	@Override
	public List<Artikal> findByKasa(Kasa kasa, boolean aktivno) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		// distinct is needed because one article can have several ArtikalCjenika rows in the same
		// kasa. Without it the article would be returned once per matching row. The flag goes
		// through convertBoolean rather than being bound as a raw boolean.
		return (hb
				.find(
						"select distinct t.artikal from hr.taltalix.pos.data.ArtikalCjenika as t where t.artikal.kasaId = ? and t.aktivno = ?",
						new Object[] {
								kasa.getId(), 
								convertBoolean(aktivno)}));
	}

	/**
	 * Vraca sve artikle koji su povezeni sa kasom, koji pripadaju aktivnim
	 * cjenicima i koji imaju aktivne cijene. Tj. usporedi sa cjenicima te
	 * instance artikala
	 */
	@Override
	public Collection<Artikal> findAktivniByKasa(Kasa kasa)
			throws DataAccessException {

		HibernateTemplate hb = getHibernateTemplate();

		// Fixed to active rows only. Unlike the overload above, this takes no flag.
		return (hb
				.find(
						"select distinct t.artikal from hr.taltalix.pos.data.ArtikalCjenika as t where t.artikal.kasaId = ? and t.aktivno = true",
						kasa.getId()));
	}

	/**
	 * Vraca da li je artikal aktivan (tj. da li ima barem jedno cjenikArtikl gdje je aktivan)
	 * 
	 * @param artikalId
	 */
	@Override
	public boolean isAktivan(Long artikalId) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		// Returns true as soon as one active price-list row exists for the article. distinct keeps
		// the result at no more than one row.
		return (hb
				.find(
						"select distinct t.artikal from hr.taltalix.pos.data.ArtikalCjenika as t where t.artikal.id = ? and t.aktivno = true",
						artikalId).size() > 0);
	
	}
	
	/**
	 * Vraca da li je artikal aktivan (tj. da li ima barem jedno cjenikArtikl gdje je aktivan)
	 * 
	 * @param artikal
	 */
	@Override
	public boolean isAktivan(Artikal artikal) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		// The same check as the id overload, but it binds the entity itself, so the article must
		// be one Hibernate can resolve to an id.
		return (hb
				.find(
						"select distinct t.artikal from hr.taltalix.pos.data.ArtikalCjenika as t where t.artikal = ? and t.aktivno = true",
						artikal).size() > 0);
	
	}
	
	/**
	 * Vraca true ako postoji artikal u zadanoj kasi aktivnom cjeniku cji je kodArtikla jednak zadanoj sifri
	 * 
	 * @param kasa
	 * @param artikalSifra
	 */
	@Override
	public boolean findIsAktivan(Kasa kasa, String artikalSifra) throws ServiceException {

		HibernateTemplate hb = getHibernateTemplate();
		return (hb
				.find(
						"select distinct t.artikal from hr.taltalix.pos.data.ArtikalCjenika as t where t.artikal.kasaId = ? and t.artikal.sifra = ? and t.aktivno = true",
						new Object[] {
								kasa.getId(),
								artikalSifra}).size() > 0);

	}

	/**
	 * Metoda vraca da li za artikal postoji aktivna cijena u cjeniku
	 */
	@Override
	public boolean isAktivan(ArtikalCjenika artikalCjenika)
			throws DataAccessException {

		HibernateTemplate hb = getHibernateTemplate();

		List list = hb
				.find(
						"select t.aktivno from hr.taltalix.pos.data.ArtikalCjenika as t where t = ?",
						artikalCjenika);

		// Returns false both when the entry is not found and when its aktivno value is null.
		// Boolean.TRUE.equals never throws on null.
		return ((!list.isEmpty()) && (Boolean.TRUE.equals(list.get(0))));
	}

	/**
	 * Metoda vraca artikal na osnovu pripadnosti kasi i sifre. Usput se
	 * provjerava da li je dobiveno vise povrataka i ako postoji takav slucaj da
	 * se zapise poruka kao upozorenje
	 * 
	 * @param kasa
	 * @param sifra
	 * @return
	 */
	@Override
	public Artikal findByKasaSifra(Kasa kasa, String sifra) throws DataAccessException {
		Artikal retval = null;

		HibernateTemplate hb = getHibernateTemplate();

		List<Artikal> list = hb
				.find(
						"from hr.taltalix.pos.data.Artikal t where t.kasaId = ? "
								+ "  and t.sifra = ?", new Object[] {
								kasa.getId(), sifra});

		// sifra is not treated as unique within a kasa. With duplicates, a warning is logged and
		// the first row is returned. The query has no order by, so which row comes first is up to
		// the database.
		long size = list.size();
		if (size == 1L) {
			retval = list.get(0);
		} else if (size == 0L) {
			retval = null;
		} else {
			logger.warning("Pronadjeno više artikala za šifru " + sifra
					+ " vracena prva instanca");

			retval = list.get(0);
		}

		return (retval);
	}

	/**
	 * Metoda vraca kolekciju svih ArtikliCjenika za zadani cjenik.
	 * 
	 * @param cjenik
	 * @return
	 */
	@Override
	public Collection<ArtikalCjenika> findArtikliCjenika(Cjenik cjenik)
			throws DataAccessException {

		return (findArtikliCjenika(cjenik.getId()));
	}

	/**
	 * Metoda vraca kolekciju svih ArtikliCjenika za zadani cjenik.
	 * 
	 * @param cjenikId
	 * @return
	 */
	@Override
	public Collection<ArtikalCjenika> findArtikliCjenika(Long cjenikId)
			throws DataAccessException {

		HibernateTemplate hb = getHibernateTemplate();

		// Only active entries are returned here. The Kasa overload below returns entries
		// regardless of aktivno.
		return (hb
				.find(
						"from hr.taltalix.pos.data.ArtikalCjenika where cjenikId = ? "
								+ "  and aktivno = true", cjenikId));
	}

	/**
	 * Metoda vraca kolekciju svih ArtikliCjenika za zadanu kasu.
	 * 
	 * @param kasa
	 * @return
	 */
	@Override
	public List<ArtikalCjenika> findArtikliCjenika(Kasa kasa)
			throws DataAccessException {

		HibernateTemplate hb = getHibernateTemplate();

		// No aktivno filter, so inactive price-list entries are included.
		return (hb
				.find(
						"from hr.taltalix.pos.data.ArtikalCjenika t where t.artikal.kasaId = ? ",
						kasa.getId()));
	}

	/**
	 * Metoda vraca listu artikala cjenika za zadanu kasu, koji nije/je aktivan
	 * 
	 * @param kasa
	 * @return
	 * @throws ServiceException 
	 */
	@Override
	public List<ArtikalCjenika> findArtikliCjenikaAktivnoByKasa(
			Kasa kasa, boolean aktivno) throws ServiceException {

		HibernateTemplate hb = getHibernateTemplate();

		return (hb
				.find(
						"from hr.taltalix.pos.data.ArtikalCjenika t where t.artikal.kasaId = ? and t.aktivno = ? ",
						new Object[] {
								kasa.getId(), 
								convertBoolean(aktivno)}));
	}
	
	
	/**
	 * Metoda vraca kolekciju svih ArtikliCjenika za zadanu kasu i zadani
	 * cjenik.
	 * 
	 * @param kasa
	 * @param cjenik
	 * @return
	 * @throws ServiceException 
	 */
	@Override
	public List<ArtikalCjenika> findArtikliCjenika(Kasa kasa,
			Cjenik cjenik) throws ServiceException {

		HibernateTemplate hb = getHibernateTemplate();

		return (hb
				.find(
						"from hr.taltalix.pos.data.ArtikalCjenika as t where t.cjenikId = ? and t.artikal.kasaId = ?",
						new Object[] {
								cjenik.getId(), 
								kasa.getId()}));
	}
	
	/**
	 * Metoda vraca kolekciju svih ArtikliCjenika za zadani cjenik.
	 * 
	 * @param kasa
	 * @param cjenik
	 * @return
	 * @throws ServiceException 
	 */
	@Override
	public List<ArtikalCjenika> findArtikliCjenika(Kasa kasa,
			Cjenik cjenik, boolean aktivno) throws ServiceException {

		HibernateTemplate hb = getHibernateTemplate();

		return (hb
				.find(
						"from hr.taltalix.pos.data.ArtikalCjenika as t where t.cjenikId = ? and t.artikal.kasaId = ? and t.aktivno = ?",
						new Object[] {
								cjenik.getId(), 
								kasa.getId(),
								convertBoolean(aktivno)
						}));
	}

	/**
	 * Metoda vraca artikal iz zadanog cjenika.
	 * 
	 * @param artikal
	 * @param cjenik
	 * @return
	 * @throws ServiceException 
	 */
	@Override
	public ArtikalCjenika findArtikalCjenika(Artikal artikal, Cjenik cjenik) throws ServiceException {

		return (findArtikalCjenika(artikal, cjenik.getId()));
	}

	/**
	 * Metoda vraca artikal iz zadanog cjenika.
	 * 
	 * @param artikal
	 * @param cjenikId
	 * @return
	 * @throws ServiceException 
	 */
	@Override
	public ArtikalCjenika findArtikalCjenika(Artikal artikal, Long cjenikId) throws ServiceException {

		ArtikalCjenika retval = null;

		HibernateTemplate hb = getHibernateTemplate();

		// When there is more than one match, the warning reads artikal.getSifra(), so the artikal
		// must be non-null on that path.
		List<ArtikalCjenika> list = hb
				.find(
						"from hr.taltalix.pos.data.ArtikalCjenika as t where t.artikal = ?"
								+ " and t.cjenikId = ?", new Object[] {
								artikal, cjenikId });
		long size = list.size();
		if (size == 1L) {
			retval = list.get(0);
		} else if (size == 0L) {
			retval = null;
		} else {
			logger.warning("Pronadjeno više artikala cjenika za artikal"
					+ artikal.getSifra() + " i cjenik id=" + cjenikId
					+ " vracena prva instanca");

			retval = list.get(0);
		}

		return (retval);
	}

	/**
	 * Vraca aktivni artikal cjenika za zadani cjenik i artikal. Nije vezan za
	 * status cjenika
	 * 
	 * @param cjenik
	 * @param artikal
	 */
	@Override
	public ArtikalCjenika findArtikalCjenikaAktivno(Cjenik cjenik, Artikal artikal)
			throws DataAccessException {
		ArtikalCjenika retval = null;

		HibernateTemplate hb = getHibernateTemplate();

		// Only active entries are considered. The row returned is the first one, with no defined
		// order.
		List list = hb
				.find(
						"from hr.taltalix.pos.data.ArtikalCjenika t where t.cjenikId = ? "
								+ "  and t.artikal = ? "
								+ "  and t.aktivno = true", new Object[] {
								cjenik.getId(), artikal });
		if (list.isEmpty()) {
			retval = null;
		} else {
			retval = (ArtikalCjenika) list.get(0);
		}

		return (retval);
	}

	/**
	 * Vraca artikal cjenika za zadani cjenik i artikal. Nije vezan za status
	 * cjenika
	 * 
	 * @param cjenik
	 * @param artikal
	 */
	@Override
	public ArtikalCjenika findArtikalCjenika(Cjenik cjenik, Artikal artikal)
			throws DataAccessException {
		ArtikalCjenika retval = null;

		HibernateTemplate hb = getHibernateTemplate();

		// Unlike findArtikalCjenikaAktivno, this ignores aktivno, so it can return an inactive
		// entry.
		List list = hb
				.find(
						"from hr.taltalix.pos.data.ArtikalCjenika t where t.cjenikId = ? "
								+ "  and t.artikal = ?", new Object[] {
								cjenik.getId(), artikal });
		if (list.isEmpty()) {
			retval = null;
		} else {
			retval = (ArtikalCjenika) list.get(0);
		}

		return (retval);
	}

	/**
	 * Vraca aktivni artikal cjenika za zadani cjenik i artikal. Nije vezan za
	 * status cjenika
	 * 
	 * @param cjenik
	 * @param artikalId
	 */
	@Override
	public ArtikalCjenika findArtikalCjenika(Cjenik cjenik, long artikalId)
			throws DataAccessException {
		ArtikalCjenika retval = null;

		HibernateTemplate hb = getHibernateTemplate();

		// Despite the overload's shape, this filters on aktivno = true, the same as the Long/Long
		// variant.
		List list = hb
				.find(
						"from hr.taltalix.pos.data.ArtikalCjenika t where t.cjenikId = ? "
								+ "  and t.artikal.id = ? "
								+ "  and t.aktivno = true", new Object[] {
								cjenik.getId(), artikalId });
		if (list.isEmpty()) {
			retval = null;
		} else {
			retval = (ArtikalCjenika) list.get(0);
		}

		return (retval);
	}

	/**
	 * Vraca aktivni artikal cjenika za zadani cjenik i artikal. Nije vezan za
	 * status cjenika
	 * 
	 * @param cjenikId
	 * @param artikalId
	 */
	@Override
	public ArtikalCjenika findArtikalCjenika(Long cjenikId, Long artikalId)
			throws DataAccessException {
		ArtikalCjenika retval = null;

		HibernateTemplate hb = getHibernateTemplate();

		List list = hb
				.find(
						"from hr.taltalix.pos.data.ArtikalCjenika t where t.cjenikId = ? "
								+ "  and t.artikal.id = ? "
								+ "  and t.aktivno = true", new Object[] {
								cjenikId, artikalId });
		if (list.isEmpty()) {
			retval = null;
		} else {
			retval = (ArtikalCjenika) list.get(0);
		}

		return (retval);
	}
	
	/**
	 * Vraca da li zadani cjenik sadrzi aktivni artikal cjenika za zadani
	 * artikal.
	 * 
	 * @param cjenik
	 * @param artikal
	 */
	@Override
	public boolean findCjenikContainsArtikal(Cjenik cjenik, Artikal artikal)
			{
		boolean retval = false;

		HibernateTemplate hb = getHibernateTemplate();

		List list = hb
				.find(
						"select Count(*) from hr.taltalix.pos.data.ArtikalCjenika t "
								+ "  where t.cjenikId = ? "
								+ "  and t.artikal = ? "
								+ "  and t.aktivno = true", new Object[] {
								cjenik.getId(), artikal });
		if (list.isEmpty()) {
			retval = false;
		} else {
			// The query returns a single count row. getCountValue turns it into a number, and any
			// count above zero means the cjenik holds an active entry for the article.
			retval = (getCountValue(list.get(0)) > 0);
		}

		return (retval);
	}

	/**
	 * Vraca artikal cjenika za zadani cjenik i artikal. Nije vezan za status
	 * cjenika
	 * 
	 * @param cjenik
	 * @param sifra
	 */
	@Override
	public ArtikalCjenika findArtikalCjenika(Cjenik cjenik, String sifra)
			throws DataAccessException {

		return (findArtikalCjenika(cjenik.getId(), sifra));
	}

	/**
	 * Vraca artikal cjenika za zadani cjenik i artikal. Nije vezan za status
	 * cjenika
	 * 
	 * @param cjenikId
	 * @param sifra
	 */
	@Override
	public ArtikalCjenika findArtikalCjenika(Long cjenikId, String sifra)
			throws DataAccessException {
		ArtikalCjenika retval = null;

		HibernateTemplate hb = getHibernateTemplate();

		// Matches by the article's sifra within the cjenik and only active entries. If several
		// articles share a sifra, the first row wins.
		List list = hb
				.find(
						"from hr.taltalix.pos.data.ArtikalCjenika t where t.cjenikId = ? "
								+ "  and t.artikal.sifra = ? "
								+ "  and t.aktivno = true", new Object[] {
								cjenikId, sifra });
		if (list.isEmpty()) {
			retval = null;
		} else {
			retval = (ArtikalCjenika) list.get(0);
		}

		return (retval);
	}

	/**
	 * Pronalazi artikle cjenika za zadani cjenik čiji naziv sadrži dani string.
	 * 
	 * @param idCjenika
	 * @param filter
	 * @return
	 */
	@Override
	public Collection<ArtikalCjenika> findArtikalCjenikaByFilter(
			Long idCjenika, String filter) throws DataAccessException {

		HibernateTemplate hb = getHibernateTemplate();

		// Case-insensitive substring match. Both the stored name and the filter are upper-cased,
		// and the filter is wrapped in %, so "kava" becomes "%KAVA%". A null filter throws
		// NullPointerException. A % or _ typed in the filter acts as a LIKE wildcard.
		return (hb
				.find(
						"from hr.taltalix.pos.data.ArtikalCjenika t where t.cjenikId = ? "
								+ "  and upper(t.artikal.naziv) like ? "
								+ "  and t.aktivno = true",
						new Object[] {
								idCjenika,
								"%".concat(filter.toUpperCase()).concat("%") }));

	}

	/**
	 * Metoda vraca Artikal na osnovu GAS idenfinfikatora.
	 * 
	 * @param kasa
	 * @param gasId
	 * @return
	 * @throws ServiceException 
	 */
	@Override
	public Artikal findByGasId(Kasa kasa, Long gasId) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();

		List list = hb.find(
				"from hr.taltalix.pos.data.Artikal as t where t.kasaId = ? "
						+ "and t.gasId = ?", new Object[] { kasa.getId(), gasId });

		// Returns null for no match. When several articles share gasId in the kasa, the first row
		// is returned.
		return (null == list || list.isEmpty() ? null : (Artikal) list.get(0));
	}
	
	/**
	 * Metoda vraca Naziv artikla na osnovu šifre u pripadnosti za kasu.
	 * 
	 * @param kasa
	 * @param artikalSifra
	 * @return
	 * @throws ServiceException 
	 */
	@Override
	public String findNaziv(Kasa kasa, String artikalSifra) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();

		List<String> list = hb.find(
				"select t.naziv from hr.taltalix.pos.data.Artikal as t where t.kasaId = ? "
						+ "and t.sifra = ?", new Object[] { kasa.getId(), artikalSifra });

		return (null == list || list.isEmpty() ? null : list.get(0));
	}
	
	/**
	 * Metoda vraca artikal na osnovu njegovog ArtikalCjenika identifikatora
	 * 
	 * 
	 * @param artikalCjenikaId
	 * @return
	 * @throws ServiceException 
	 */
	@Override
	public Artikal findByArtikalCjenikaId(Long artikalCjenikaId) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();

		List<Artikal> list = hb
				.find(
							"select t.artikal from hr.taltalix.pos.data.ArtikalCjenika t where t.id = ? ",
							artikalCjenikaId);
		
		return (list.isEmpty() ? null : list.get(0));
	}

	/**
	 * Metoda vraca identifikator artikla cjenika na osnovu kase, sifre i
	 * naziva cjenika te sifre i naziva artikla.
	 * 
	 * @param kasaId
	 * @param cjenikSifra
	 * @param cjenikNaziv
	 * @param artikalSifra
	 * @param artikalNaziv
	 * @return
	 */
	@Override
	public Long findArtikaCjenikalId(Long kasaId, String cjenikSifra,
			String cjenikNaziv, String artikalSifra, String artikalNaziv) {

		HibernateTemplate hb = getHibernateTemplate();

		// All five values must match exactly. Equal sifra and naziv are needed on both the cjenik
		// and the article. Returns the first id found, or null.
		List list = hb.find(
				"select ac.id from hr.taltalix.pos.data.ArtikalCjenika ac, hr.taltalix.pos.data.Cjenik c,hr.taltalix.pos.data.Artikal a " +
				" where c.kasaId = ? and a.id = ac.artikal and ac.cjenikId = c.id and c.sifra = ? and c.naziv = ? and a.sifra = ? and a.naziv = ? ",
				new Object[] { kasaId, cjenikSifra, cjenikNaziv, artikalSifra, artikalNaziv });

		if (list.isEmpty()) {
			return null;
		}

		return ((Long) list.get(0));
	}

	/**
	 * Metoda vraca artikal cjenika na osnovu njegovog identifikatora.
	 * 
	 * @param artikalCjenikaId
	 */
	@Override
	public ArtikalCjenika findArtikalCjenikaById(Long artikalCjenikaId) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();

		List list = hb.find(
				"from hr.taltalix.pos.data.ArtikalCjenika as t where t.id = ? ", artikalCjenikaId);

		return (null == list || list.isEmpty() ? null : (ArtikalCjenika) list.get(0));
	}
	
	/**
	 * Metoda koja dohvaca tehnoloske grupe artikala za koje postoje cjenici za danu kasu i mjesto troskova
	 * @param kasaId
	 * @param mtId
	 * @return
	 */
	@Override
	public Collection<String> findTehnoloskeGrupeArtikalaByKasaMT(
			Long kasaId, Long mtId) throws ServiceException {

		// Both ids are checked before any query runs. Each missing one is reported with its own
		// bundle message.
		if (kasaId == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.kasa"));
		}

		if (mtId == null) {
			throw new IllegalArgumentException(
					BUNDLE.getString("error.mjestoTroska"));
		}
		
		HibernateTemplate hb = getHibernateTemplate();

		// distinct because many price-list entries of the same article, or many articles, share
		// one tehnoloskaGrupa.
		return (hb
				.find(
						"select distinct a.tehnoloskaGrupa " +
						"from hr.taltalix.pos.data.Artikal a, hr.taltalix.pos.data.ArtikalCjenika ac  " +
						"where a.kasaId = ?" +
						"and a.id = ac.artikal and ac.mjestoTroska.id = ?",
						new Object[] { kasaId, mtId}));
	}
	
	/**
	 * Metoda koja dohvaca sve article za zadanu kasu koji imaju komentar
	 * @param kasa
	 * @throws ServiceException 
	 * @return
	 */
	@Override
	public List<Artikal> findAllWithComments(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		
		return (hb.find(
				"from hr.taltalix.pos.data.Artikal as a where a.kasaId = ? and a.komentari is not null and length(a.komentari) > 0",
				new Object[] { kasa.getId()}));
	}
	
	/**
	 * Metoda koja dohvaca sve article za zadanu kasu koji imaju komentar a pripadaju aktivnim cjenicima
	 * @param kasa
	 * @throws ServiceException 
	 * @return
	 */
	@Override
	public List<Artikal> findAllActiveWithComments(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		
		return (hb.find(
				"select distinct t.artikal from hr.taltalix.pos.data.ArtikalCjenika as t where t.artikal.kasaId = ? and t.aktivno = true  and t.artikal.komentari is not null and length(t.artikal.komentari) > 0",
				new Object[] { kasa.getId()}));
	}
	
	/**
	 * Metoda koja dohvaca sve article za zadanu kasu koji nemaju komentar
	 * @param kasa
	 * @throws ServiceException 
	 * @return
	 */
	@Override
	public List<Artikal> findAllActiveWithoutComments(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		
		return (hb.find(
				"select distinct t.artikal from hr.taltalix.pos.data.ArtikalCjenika as t where t.artikal.kasaId = ? and t.aktivno = true " +
				"and (t.artikal.komentari is null or t.artikal.komentari is '')",
				new Object[] { kasa.getId()}));
	}
	
	/**
	 * Metoda koja dohvaca sve Komentare za articl za zadanu kasu
	 * @param kasa
	 * @param idArtikla
	 * @return
	 * @throws ServiceException 
	 */
	@Override
	public List<Komentar> findKomentariForArtikal(Kasa kasa,
			Long idArtikla) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		
		List<Komentar> listaKomentara = new LinkedList<Komentar>();
		
		// The komentari column holds all of an article's comments as one comma-separated string.
		List<String> list = hb.find(
				"select a.komentari from hr.taltalix.pos.data.Artikal as a " +
				"where a.kasaId = ? " +
				"and a.id = ? " +
				"and a.komentari is not null and length(a.komentari) > 0",
				new Object[] { kasa.getId(), idArtikla});
		
		// Returns null when nothing is found. The ArtikalCjenika variant below returns an empty
		// list instead, so callers must handle both.
		if (list.size() <= 0) {
			return null;
		}
			
		
		String komentari = list.get(0);
		
		// String.split drops trailing empty pieces but keeps spaces. For example, "bez leda, s
		// limunom" gives "bez leda" and " s limunom", and "a,,b" gives three pieces, including an
		// empty one.
		String[] split = komentari.split(",");

		for (String s: split) {
			listaKomentara.add(new Komentar(kasa.getId(), s));
		}
		
		return  (listaKomentara);
	}

	/**
	 * Metoda koja dohvaca sve Komentare za articl cjenik za zadani idArtiklaCjenika
	 * @param kasa
	 * @param idArtiklaCjenika
	 * @return
	 * @throws ServiceException 
	 */
	@Override
	public List<Komentar> findKomentariForArtikalBYArtikalCjenika(Kasa kasa,
			Long idArtiklaCjenika) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		
		List<Komentar> listaKomentara = new LinkedList<Komentar>();
		
		List<String> list = hb.find(
				"select ac.artikal.komentari from hr.taltalix.pos.data.ArtikalCjenika ac " + 
				" where ac.artikal.kasaId = ? " +
				"and ac.id = ? " +
				"and ac.artikal.komentari is not null and length(ac.artikal.komentari) > 0",
				new Object[] { kasa.getId(), idArtiklaCjenika});
		
		// An empty list, not null, signals that there are no comments here.
		if (list.size() <= 0)
			return listaKomentara;
		
		String komentari = list.get(0);

		String[] split = komentari.split(",");

		for (String s: split) {
			listaKomentara.add(new Komentar(kasa.getId(), s));
		}
		
		return  (listaKomentara);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see hr.taltalix.pos.data.ArtikalService#save(hr.taltalix.pos.data.Artikal)
	 */
	@Override
	public void save(Artikal artikal)
			throws DataAccessException {

		// Rejects null before Hibernate is touched.
		if (artikal == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.artikal"));
		}

		HibernateTemplate hb = getHibernateTemplate();

		// saveOrUpdate inserts or updates depending on whether the entity already has an
		// identifier.
		hb.saveOrUpdate(artikal);
	}

	/**
	 * Articles are never deleted through this service. The call always throws.
	 */
	@Override
	public void delete(Artikal artikal) throws ServiceException {
		throw new ServiceException("Forbidden!");
		
	}
	
	/**
	 * Metoda za spremanje nove liste artikala. UPOZORENJE: Pripaziti sa 
	 * količinom zapisa koju šaljete spremati!!!!!!!!!!!!
	 * @param artikli
	 * @throws DataAccessException
	 */
	@Override
	public void save(Collection<Artikal> artikli) throws DataAccessException {
		

		// Each element goes through save() one at a time. A null element throws
		// IllegalArgumentException partway through, after the earlier elements have already been
		// passed to saveOrUpdate. A null collection throws NullPointerException.
		for (Artikal artikal: artikli) {
			save(artikal);
		}
	}	
	
}
