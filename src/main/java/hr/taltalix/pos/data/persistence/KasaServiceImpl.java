/*
 * Loads and stores Kasa records through Hibernate, along with their groups, menu layers and items,
 * texts, sequences and keyboard items. It also keeps per-kasa invoice and order counters in two
 * tables, using plain JDBC. All JDBC statements run on the connection of the current Hibernate
 * session, so template work and counter updates share one transaction. Invoice numbers flow from
 * sljedeciBrojRacuna to getBrojacRacuna, which reads and locks the counter row and then either
 * inserts a first row (generateBrojac) or advances one series (updateBrojac). Order numbers flow
 * from sljedeciBrojNarudzbe to generateBrojNarudzbe. findStanjeBlagajne needs racunService to have
 * been set through its setter first.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.BrojacRacuna;
import hr.taltalix.pos.data.GrupaStavaka;
import hr.taltalix.pos.data.GrupaKasa;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.KeyboardItem;
import hr.taltalix.pos.data.Komentar;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.MenuItem;
import hr.taltalix.pos.data.MenuSloj;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Napomena;
import hr.taltalix.pos.data.Poruka;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.data.Tekst;
import hr.taltalix.pos.data.TipDokumenta;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.event.EventListenerList;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * All database access goes through the inherited getHibernateTemplate and getSession, and the
 * inherited logger and getCountValue helpers are used as well. The synchronized methods share this
 * instance's monitor, so at most one counter read or update runs at a time on a given service
 * object.
 */
public final class KasaServiceImpl extends AbstractService<Kasa> implements KasaService {

	/**
	 * The error texts for ServiceException and IllegalArgumentException come from this bundle. If
	 * a key is missing, getString throws MissingResourceException in place of the intended
	 * exception.
	 */
	private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

	/**
	 * The order counter table holds one row per kasa. These three statements read, overwrite and
	 * create that row, and the insert relies on the table's columns being ordered id_kase,
	 * next_value.
	 */
	private static final String QUERY_BROJAC_NARUDZBE = "select next_value from t_POS_narudzbe_brojac where id_kase = ?";
	private static final String UPDATE_BROJAC_NARUDZBE = "update t_POS_narudzbe_brojac set next_value = ? where id_kase = ?";
	private static final String INSERT_BROJAC_NARUDZBE = "insert into t_POS_narudzbe_brojac values (?,?)";
	
	/**
	 * Counts every racun of one kasa, whatever its state. countRacuni uses this as a plain
	 * existence or volume check.
	 */
	private static final String COUNT_RACUNI_SQL = "select Count(*) from T_POS_RACUNI R \n"
				 + " where R.ID_KASE = ? ";

	/**
	 * The <KASA> placeholder is replaced by literal ids in getOtvoreniRacuniZaKaseSql before the
	 * string is prepared, so this text is never prepared as is. A racun counts as open while it
	 * has no redni broj and no storno reference.
	 */
	private static final String OTVORENI_RACUNI_SQL = "select Count(*) from T_POS_RACUNI R \n"
				 + " where R.ID_KASE in (<KASA>)\n"
				 + "   and R.REDNI_BROJ_RACUNA IS NULL\n"
				 + "   and R.ID_STORNA IS NULL";

	/**
	 * A racun counts as closed once its redni broj is set. The count is limited to one kasa and
	 * one year, bound in that order.
	 */
	private static final String ZATVORENI_RACUNI_SQL =	"select Count(*) from T_POS_RACUNI R \n"
				 + " where R.ID_KASE = ?\n"
				 + "   and R.GODINA = ?\n"
				 + "   and not R.REDNI_BROJ_RACUNA IS NULL";

	/**
	 * Sets the regular, IRN and fiscal invoice counters of one kasa back to 1 in a single
	 * statement. resetCounters runs it together with the order counter reset below.
	 */
	private static final String SQL_RESET_BROJEVI_RACUNA =
			"UPDATE T_POS_RACUNI_BROJAC \n" +
			"SET NEXT_VALUE = 1\n" +
			",NEXT_VALUE_IRN = 1\n" +
			",NEXT_FISK_VALUE = 1\n" +
			" WHERE ID_KASE = ?";

	private static final String SQL_RESET_BROJEVI_NARUDZBI =
			"UPDATE T_POS_NARUDZBE_BROJAC \n" +
			"SET NEXT_VALUE = 1\n" +
			"WHERE ID_KASE = ?";

	private static final String QUERY_BROJAC_RACUNA = "select next_value from t_POS_racuni_brojac where id_kase = ?";
	/**
	 * Unlike the single-column reads, this read takes a row lock with for update. Its column order
	 * (next, fiscal, IRN) is the order in which getNextBrojacRacuna reads by index.
	 */
	private static final String QUERY_BROJACE_RACUNA = "select next_value, next_fisk_value,next_value_irn from t_POS_racuni_brojac where id_kase = ? for update";
	private static final String QUERY_BROJAC_FISK_RACUNA = "select NEXT_FISK_VALUE from t_POS_racuni_brojac where id_kase = ?";
	private static final String QUERY_BROJAC_IRN_RACUNA = "select next_value_irn from t_POS_racuni_brojac where id_kase = ?";
	
	private static final String UPDATE_BROJAC_RACUNA = "update t_POS_racuni_brojac set next_value = ? where id_kase = ?";
	private static final String UPDATE_BROJAC_I_FISK_BROJAC = "update t_POS_racuni_brojac set next_value = ?, next_fisk_value = ? where id_kase = ?";
	private static final String UPDATE_ALL_BROJACE_RACUNA = "update t_POS_racuni_brojac set next_value = ?, next_fisk_value = ?, next_value_irn = ? where id_kase = ?";
	private static final String UPDATE_BROJAC_IRN_RACUNA = "update t_POS_racuni_brojac set next_value_irn = ? where id_kase = ?";
	
	/**
	 * The insert is positional. generateRedniBrojRacuna binds kasa id, next value, IRN value and
	 * fiscal value, so the table's columns must follow that order.
	 */
	private static final String INSERT_BROJACE_RACUNA = "insert into t_POS_racuni_brojac values (?,?,?,?)";

	/**
	 * Each fix statement rewrites one counter as the highest used number plus one. For example, if
	 * the largest redni broj for the kasa, year and type is 41, the counter becomes 42. Kasa id is
	 * bound twice: once in the subquery and once in the outer where.
	 */
	private static final String POPRAVI_BROJAC_RACUNA = "update t_pos_racuni_brojac set next_value = (select MAX(redni_broj_racuna)+1 from t_POS_racuni where id_kase = ? and godina = ?  and tip_dokumenta = ? ) where id_kase = ? ";
	private static final String POPRAVI_BROJAC_IRN_RACUNA = "update t_pos_racuni_brojac set next_value_irn = (select MAX(redni_broj_racuna)+1 from t_POS_racuni where id_kase = ? and godina = ? and tip_dokumenta = ? )  where id_kase = ? ";
	private static final String POPRAVI_BROJAC_FISK_RACUNA = "update t_pos_racuni_brojac set next_fisk_value = (select MAX(rbr_data)+1 from t_POS_racuni where id_kase = ? and godina = ? )  where id_kase = ? ";
	
	protected EventListenerList listenerList = new EventListenerList();

	// injectiran servis
	private RacunService racunService;

	@SuppressWarnings("unchecked")
	public List<Kasa> findAll() throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.Kasa");
	}

	@SuppressWarnings("unchecked")
	public Collection<Kasa> findAktivne() throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.Kasa k where k.aktivno = true order by k.sifra");
	}

	@SuppressWarnings("unchecked")
	public Collection<Kasa> findAktivneBezGrupe() {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from Kasa k where k.aktivno = true and k.grupaKasa is null");
	}

	/**
	 * Wraps one group in a list. A null group therefore becomes a single null element, which the
	 * collection version skips, and an empty list is returned.
	 */
	public Collection<Kasa> findAktivne(GrupaKasa grupaKasa) {
		return findAktivne(Arrays.asList(grupaKasa));
	}

	/**
	 * Ids are written into the HQL as literals. For groups 3 and 7 the text ends "in (\n 3,\n 7)"
	 * once the last comma is swapped for the bracket. Null groups and ids below zero are left out.
	 */
	@SuppressWarnings("unchecked")
	public Collection<Kasa> findAktivne(Collection<GrupaKasa> grupeKasa) {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder sql = new StringBuilder("from Kasa k where k.aktivno = true\n");
		sql.append("and k.grupaKasa.id in (\n ");
		for (GrupaKasa grupaKasa : grupeKasa) {
			if (null != grupaKasa && grupaKasa.getId() > -1) {
				sql.append(grupaKasa.getId() + ",\n");
			}
		}
		// uklonimo zadnji zarez
		int zadnjiZarez = sql.lastIndexOf(",");
		// No comma means no usable id was appended, so an empty list is returned without running a
		// query that would end in an unclosed "in (".
		if (-1 == zadnjiZarez) {
			return new ArrayList<Kasa>();
		}
		sql.replace(zadnjiZarez, zadnjiZarez + 1, ")");
		return hb.find(sql.toString());
	}

	@SuppressWarnings("unchecked")
	public boolean grupaKasaExists(String sifra) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return !hb.find("from GrupaKasa k where k.sifra = ?", sifra).isEmpty();
	}

	@SuppressWarnings("unchecked")
	public Collection<GrupaKasa> findGrupe() throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from GrupaKasa k");
	}

	/**
	 * Returns the same instance it was given. Unlike save(Kasa), it does not flush, so write
	 * errors appear only when the session flushes later.
	 */
	public Kasa saveCopy(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate(kasa);
		return kasa;
	}

	/**
	 * Runs on the session's JDBC connection. Closing the prepared statement also closes its result
	 * set. The result is 0 if the count query returns no row.
	 */
	public int countRacuni(Kasa kasa) throws ServiceException {
		Connection conn = getConnection();
		try {
			try (PreparedStatement qps = conn.prepareStatement(COUNT_RACUNI_SQL)) {
				qps.setLong(1, kasa.getId());
				ResultSet rs = qps.executeQuery();
				int ret = 0;
				if (rs.next()) {
					ret = rs.getInt(1);
				}
				return ret;
			}
		} catch (SQLException e) {
			throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e);
		}
	}

	/**
	 * Takes the JDBC connection owned by the current session. Callers must not close it, and they
	 * see the same transaction as the Hibernate template calls. A Hibernate failure to obtain it
	 * becomes a ServiceException.
	 */
	private Connection getConnection() throws ServiceException {
		try {
			return getHibernateTemplate().getSessionFactory().getCurrentSession().connection();
		} catch (HibernateException e) {
			throw new ServiceException(BUNDLE.getString("error.vezaNaBazu"), e);
		}
	}

	public int countOtvoreniRacuni(Kasa kasa) throws ServiceException {
		// Delegates with a one-element list, so a single kasa goes through the same literal-id
		// query as a group of kase.
		return countOtvoreniRacuni(Arrays.asList(kasa));
	}

	public int countOtvoreniRacuni(Collection<Kasa> kase) throws ServiceException {
		// The empty check must come before building the SQL. With no kase the placeholder would
		// stay in the text and the statement could not run.
		if (kase.isEmpty()) {
			return 0;
		}
		String sql = getOtvoreniRacuniZaKaseSql(kase);
		Connection conn = getConnection();
		try {
			try (PreparedStatement qps = conn.prepareStatement(sql)) {
				ResultSet rs = qps.executeQuery();
				int ret = 0;
				if (rs.next()) {
					ret = rs.getInt(1);
				}
				return ret;
			}
		} catch (SQLException e) {
			throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e);
		}
	}

	/**
	 * Builds the literal id list by growing a placeholder. Worked example for ids 3 and 7:
	 * "<KASA>" becomes "3, <KASA>", then "3, 7, <KASA>", and on the last element ", <KASA>" is
	 * removed, leaving "in (3, 7)". The collection must not be empty.
	 */
	private String getOtvoreniRacuniZaKaseSql(Collection<Kasa> kase) {
		String sql = OTVORENI_RACUNI_SQL;
		int i = 0;
		for (Kasa kasa : kase) {
			sql = sql.replaceAll("<KASA>", kasa.getId() + ", <KASA>");
			i++;
			if (i == kase.size()) {
				sql = sql.replaceAll(", <KASA>", "");
			}
		}
		return sql;
	}

	/**
	 * Binds kasa id and then the year, in the order of the two placeholders in
	 * ZATVORENI_RACUNI_SQL. The result is 0 if no row comes back.
	 */
	public int countZatvoreniRacuni(Kasa kasa, int godina) throws ServiceException {
		Connection conn = getConnection();
		try {
			try (PreparedStatement qps = conn.prepareStatement(ZATVORENI_RACUNI_SQL)) {
				qps.setLong(1, kasa.getId());
				qps.setInt(2, godina);
				ResultSet rs = qps.executeQuery();
				int ret = 0;
				if (rs.next()) {
					ret = rs.getInt(1);
				}
				return ret;
			}
		} catch (SQLException e) {
			throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e);
		}
	}

	/**
	 * An HQL count always yields one row, so list.get(0) is read directly and converted by the
	 * inherited getCountValue.
	 */
	public int countAktivne() throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<?> list = hb.find("select count(*) from hr.taltalix.pos.data.Kasa k where k.aktivno = true");
		return getCountValue(list.get(0));
	}

	/**
	 * With exactly one match, the kasa is evicted, so later changes to it are not flushed unless
	 * it is saved again. With several matches, a warning is logged and the first is returned
	 * without eviction. With none, null is returned.
	 */
	@SuppressWarnings("unchecked")
	public Kasa findBySifra(String sifra) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<Kasa> list = hb.find("from hr.taltalix.pos.data.Kasa k where k.sifra = ?", sifra);
		int size = list.size();

		if (size == 1) {
			final Kasa kasa = list.get(0);
			hb.evict(kasa);
			return kasa;
		}

		if (size == 0) {
			return null;
		}

		logger.warn("Pronadjeno više kasa za šifru " + sifra + " vracena prva instanca");
		return list.get(0);
	}

	/**
	 * Same lookup rules as findBySifra, but inactive kase are never returned, so an inactive match
	 * gives null.
	 */
	@SuppressWarnings("unchecked")
	public Kasa findAktivnaBySifra(String sifra) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<Kasa> list = hb.find("from hr.taltalix.pos.data.Kasa k where k.sifra = ? and k.aktivno = true", sifra);
		int size = list.size();

		if (size == 1) {
			final Kasa kasa = list.get(0);
			hb.evict(kasa);
			return kasa;
		}

		if (size == 0) {
			return null;
		}

		logger.warn("Pronadjeno više kasa za šifru " + sifra + " vracena prva instanca");
		return list.get(0);
	}

	/**
	 * Reloads the kasa by its id and follows the same single, none and several result rules as
	 * findBySifra. The returned object is a fresh copy, not the argument.
	 */
	@SuppressWarnings("unchecked")
	public Kasa find(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<Kasa> list = hb.find("from hr.taltalix.pos.data.Kasa k where k.id = ?", kasa.getId());
		int size = list.size();

		if (size == 1) {
			final Kasa k = list.get(0);
			hb.evict(k);
			return k;
		}

		if (size == 0) {
			return null;
		}

		logger.warn("Pronadjeno više kasa za id " + kasa.getId() + " vraćena prva instanca");
		return list.get(0);
	}

	/**
	 * Builds the same literal id list as findAktivne(Collection), but over kasa ids and with no
	 * activity filter. Null entries and ids below zero are skipped, and an empty list is returned
	 * when none remain.
	 */
	@SuppressWarnings("unchecked")
	public Collection<Kasa> find(Collection<Kasa> kase) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder sql = new StringBuilder("from Kasa k where \n");
		sql.append("k.id in (\n ");
		for (Kasa kasa : kase) {
			if (null != kasa && kasa.getId() > -1) {
				sql.append(kasa.getId() + ",\n");
			}
		}
		// uklonimo zadnji zarez
		int zadnjiZarez = sql.lastIndexOf(",");
		if (-1 == zadnjiZarez) {
			return new ArrayList<Kasa>();
		}
		sql.replace(zadnjiZarez, zadnjiZarez + 1, ")");
		return hb.find(sql.toString());
	}

	/**
	 * Same id-list construction as findAktivne(Collection) but without the aktivno condition, so
	 * inactive kase of the groups are included too.
	 */
	@SuppressWarnings("unchecked")
	public Collection<Kasa> findIzGrupa(Collection<GrupaKasa> grupeKasa) {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder sql = new StringBuilder("from Kasa k where \n");
		sql.append("k.grupaKasa.id in (\n ");
		for (GrupaKasa grupaKasa : grupeKasa) {
			if (null != grupaKasa && grupaKasa.getId() > -1) {
				sql.append(grupaKasa.getId() + ",\n");
			}
		}
		// uklonimo zadnji zarez
		int zadnjiZarez = sql.lastIndexOf(",");
		if (-1 == zadnjiZarez) {
			return new ArrayList<Kasa>();
		}
		sql.replace(zadnjiZarez, zadnjiZarez + 1, ")");
		return hb.find(sql.toString());
	}

	/**
	 * Null is rejected before any database work. The flush right after saveOrUpdate makes
	 * constraint or SQL errors surface in this call rather than at a later flush.
	 */
	public void save(Kasa kasa) throws ServiceException {
		if (kasa == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.kasa"));
		}
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate(kasa);
		hb.flush();
	}
	
	/**
	 * Reports true when at least one numbered racun of this kasa that has a payment row is still
	 * incomplete. Incomplete means a code is present while its paired response field is empty, the
	 * tip amount has no tip fiscalization time, sync data is pending, or the racun belongs to one
	 * of the two named external systems and its payment is marked 'N' for sending there.
	 */
	public boolean isInvalidStanje(Kasa kasa){
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder("select r.id from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.NaplataRacuna n"); 
			   hq.append("\n where r.id = n.racunId ");
			   hq.append("\n and r.kasaId = ? ");
			   hq.append("\n and r.redniBrojRacuna is not null ");
			   hq.append("\n and ((r.zastitniKod is not null and r.jir is null ) ");
			   hq.append("\n or  (r.pdZKI is not null and r.pdJIR is null )");
			   hq.append("\n or  (r.predracunZKI is not null and r.predracunJIR is null )");
			   hq.append("\n or  (r.napojnicaIznos is not null and r.vrijemeFiskalizacijeNapojnice is null )");
			   hq.append("\n or  (r.mishSyncPodaci is not null )");
			   hq.append("\n or  ((r.vanjskiSustav ='PROTEL' or r.vanjskiSustav ='OPERA' ) and n.poslanoVanjskiSustav = 'N' ))");
		return hasData(hb, hq, kasa.getId());
	}
	
	/**
	 * The row limit is set on this query only, not on the template, which concurrent requests share:
	 * a limit on the template would cut their finds to one row as well.
	 */
	private boolean hasData(HibernateTemplate hb, final StringBuilder hq, final Object... objects) {
		// Parameters are bound by position, starting at 0, in the order the question marks appear
		// in the HQL. The callback runs in the template's session.
		List<?> list = hb.execute(new HibernateCallback<List<?>>() {
			@Override
			public List<?> doInHibernate(Session session) throws HibernateException, SQLException {
				Query query = session.createQuery(hq.toString());
				for (int i = 0; i < objects.length; i++) {
					query.setParameter(i, objects[i]);
				}
				query.setMaxResults(1);
				return query.list();
			}
		});
		return null != list && !list.isEmpty();
	}
	
	/**
	 * Null is rejected before any database work. The delete is not flushed here.
	 */
	public void delete(Kasa kasa) throws ServiceException {
		if (kasa == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.kasa"));
		}

		HibernateTemplate hb = getHibernateTemplate();

		hb.delete(kasa);
	}

	/**
	 * Each kasa goes through save(Kasa), so every element is flushed on its own. A failure part
	 * way leaves the earlier ones already written to the session.
	 */
	public void save(Collection<Kasa> kase) throws ServiceException {
		for (Kasa kasa : kase) {
			save(kasa);
		}
	}

	public GrupaKasa save(GrupaKasa grupaKasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate(grupaKasa);
		return grupaKasa;
	}

	/**
	 * Each group is looked up again by sifra, and the instance found is the one deleted. Groups
	 * whose sifra no longer exists are skipped without error.
	 */
	public void delete(Set<GrupaKasa> grupeKasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		for (GrupaKasa grupaKasa : grupeKasa) {
			GrupaKasa gk = findGrupaBySifra(grupaKasa.getSifra());
			if (null != gk) {
				hb.delete(gk);
			}
		}
	}

	@Override
	public void deleteAllTekstById(LinkedList<Long> idPoruke) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		for(Long poruka : idPoruke){
			hb.deleteAll(hb.find("from hr.taltalix.pos.data.Tekst where id = ?", poruka));
		}
	}
	
	@SuppressWarnings("unchecked")
	private GrupaKasa findGrupaBySifra(String sifra) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		Iterator<GrupaKasa> iterator = hb.find("from GrupaKasa k where k.sifra = ?", sifra).iterator();
		if (!iterator.hasNext()) {
			return null;
		}
		return iterator.next();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Kasa findById(Long kasaId) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<Kasa> list = hb.find("from hr.taltalix.pos.data.Kasa k where k.id = ?", kasaId);
		return list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Long findGasId(Long kasaId) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<Long> list = hb.find("select k.gasId from hr.taltalix.pos.data.Kasa k where k.id = ?", kasaId);
		return list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public BrojacRacuna sljedeciBrojRacuna(Long kasaId, TipDokumenta tipDokumenta,boolean isFiskalniRedniBroj) throws ServiceException {
		if (null == kasaId || kasaId == -1) {
			throw new DataRetrievalFailureException("Kasa id = -1");
		}
		try {
			return getBrojacRacuna(kasaId,tipDokumenta, isFiskalniRedniBroj);
		} catch (SQLException | HibernateException e) {
			throw new DataRetrievalFailureException(BUNDLE.getString("error.citanjeSlijedBrRn"), e);
		}
	}

	@Override
	public Integer sljedeciBrojNarudzbe(Long kasaId) throws ServiceException {
		if (null == kasaId || kasaId == -1) {
			throw new DataRetrievalFailureException("Kasa id = -1");
		}

		try {
			Session session = getSession();
			return generateBrojNarudzbe(session, kasaId);
		} catch (SQLException | HibernateException e) {
			throw new DataRetrievalFailureException(BUNDLE.getString("error.citanjeSlijedBrRn"), e);
		}
	}
	
	public void save(Tekst tekst) {
		if (tekst == null) {
			throw new IllegalArgumentException("Tekst == null.");
		}
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate(tekst);
	}
	
	@Override
	public Collection<Komentar> findKomentari(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.Komentar k where k.kasaId = ?", kasa.getId());
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Komentar findKomentar(Kasa kasa, String tekst) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<Komentar> list = 
			hb.find("from hr.taltalix.pos.data.Komentar k where k.kasaId = ? " + 
					"and upper(k.tekst) = upper(?)", new Object[] { kasa.getId(), tekst });
		if (list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}
	
	@Override
	public Collection<Napomena> findNapomene(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.Napomena k where k.kasaId = ?", kasa.getId());
	}
	
	@Override
	public Collection<Tekst> findText(Kasa kasa, Tekst klasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.Tekst k where k.kasaId = ? and k.class = ?", new Object [] {kasa.getId(),klasa.getClass().getName()});
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Napomena findNapomena(Long kasaId, String tekst) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<Napomena> list = 
			hb.find("from hr.taltalix.pos.data.Napomena k where k.kasaId = ? " + 
					"and k.tekst = ?", new Object[] { kasaId, tekst });

		if (list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	@Override
	public synchronized int findBrojSlijedeceNarudzbe(Kasa kasa) throws ServiceException {
		Connection conn = getConnection();
		try {
			try (PreparedStatement qps = conn.prepareStatement(QUERY_BROJAC_NARUDZBE)) {
				qps.setLong(1, kasa.getId());

				ResultSet rs = qps.executeQuery();
				if (rs.next()) {
					return rs.getInt(1);
				}
				return 1;
			}
		} catch (SQLException e) {
			throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e);
		}
	}

	/**
	 * Writes the given value as the next order number, updating the existing row or inserting one
	 * when the kasa has none. Errors from the inner update are logged and then wrapped by the
	 * outer catch.
	 */
	public void setBrojSlijedeceNarudzbe(Kasa kasa, int brojRacuna) throws ServiceException {
		Connection conn = getConnection();
		try {
			try (PreparedStatement qps = conn.prepareStatement(QUERY_BROJAC_NARUDZBE)) {
				qps.setLong(1, kasa.getId());

				ResultSet rs = qps.executeQuery();
				if (rs.next()) {
					try (PreparedStatement ups = conn.prepareStatement(UPDATE_BROJAC_NARUDZBE)) {
						ups.setInt(1, brojRacuna);
						ups.setLong(2, kasa.getId());
						ups.executeUpdate();
					} catch (SQLException sqle) {
						logger.error("Greska u brojacu racuna", sqle);
						throw sqle;
					}
				} else {
					try (PreparedStatement ips = conn.prepareStatement(INSERT_BROJAC_NARUDZBE)) {
						ips.setLong(1, kasa.getId());
						ips.setInt(2, brojRacuna);
						ips.executeUpdate();
						logger.debug("sljedeci redniBroj racuna = " + brojRacuna);
					}
				}
			}
		} catch (SQLException e) {
			throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e);
		}
	}

	@Override
	public synchronized int findBrojSlijedecegRacuna(Kasa kasa, TipDokumenta tipDokumenta) throws ServiceException {
		Connection conn = getConnection();
		try {
			try (PreparedStatement qps = conn.prepareStatement(getNextRacunQueryString(kasa, tipDokumenta))) {
				qps.setLong(1, kasa.getId());
				ResultSet rs = qps.executeQuery();
				if (rs.next()) {
					return rs.getInt(1);
				}
				return 1;
			}
		} catch (SQLException e) {
			throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e);
		}
	}

	/**
	 * The next number of the ordinary (RN) counter.
	 */
	@Override
	public int findBrojSlijedecegRacuna(Kasa kasa) throws ServiceException {
		return findBrojSlijedecegRacuna(kasa, TipDokumenta.RN);
	}

	@Override
	public synchronized int findBrojSlijedecegFiskRacuna(Kasa kasa) throws ServiceException {
		Connection conn = getConnection();
		try {
			try (PreparedStatement qps = conn.prepareStatement(QUERY_BROJAC_FISK_RACUNA)) {
				qps.setLong(1, kasa.getId());
				ResultSet rs = qps.executeQuery();
				if (rs.next()) {
					return rs.getInt(1);
				}
				return 1;
			}
		} catch (SQLException e) {
			throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e);
		}
	}

	/**
	 * The IRN column is used only when the kasa keeps a separate IRN counter and the type is IRN.
	 * Every other combination reads the regular counter.
	 */
	private String getNextRacunQueryString(Kasa kasa, TipDokumenta tipDokumenta) {
		if (kasa.isOdvojeniIRNBrojac() && TipDokumenta.IRN.equals(tipDokumenta)) {
			return QUERY_BROJAC_IRN_RACUNA;
		}
		return QUERY_BROJAC_RACUNA;
	}

	/**
	 * RN selects the regular fix, and every other document type selects the IRN fix. The type's
	 * string form is matched against tip_dokumenta, and the year comes from the kasa itself.
	 */
	public synchronized void fixSlijedeciBrojRacunaRacuna(Kasa kasa,TipDokumenta tipDokumenta) throws ServiceException {
		Connection conn = getConnection();
		try {
			try (PreparedStatement qps = conn.prepareStatement(TipDokumenta.RN.equals(tipDokumenta) ? 
					POPRAVI_BROJAC_RACUNA : POPRAVI_BROJAC_IRN_RACUNA)) {
				qps.setLong(1, kasa.getId());
				qps.setLong(2, kasa.getGodina());
				qps.setString(3, tipDokumenta.toString());
				qps.setLong(4, kasa.getId());
				qps.execute();
			}
		} catch (SQLException e) {
			throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e);
		}
	}
	
	/**
	 * Recomputes the fiscal counter from the highest rbr_data of the kasa in the kasa's current
	 * year. Document type plays no part here.
	 */
	public synchronized void fixSlijedeciBrojFiskRacunaRacuna(Kasa kasa) throws ServiceException {
		Connection conn = getConnection();
		try {
			try (PreparedStatement qps = conn.prepareStatement(POPRAVI_BROJAC_FISK_RACUNA)) {
				qps.setLong(1, kasa.getId());
				qps.setLong(2, kasa.getGodina());
				qps.setLong(3, kasa.getId());
				qps.execute();
			}
		} catch (SQLException e) {
			throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e);
		}
	}

	/**
	 * Writes all three counters at once. Both callees take the fiscal number before the IRN number
	 * by position, so the arguments are passed in that order rather than in this method's
	 * parameter order.
	 */
	public void saveBrojSlijedecegRacuna(Kasa kasa, int brojRacuna, int brojIRNRacuna, int brojFIskRacuna) throws ServiceException {
		Connection conn = getConnection();
		try {
			try (PreparedStatement qps = conn.prepareStatement(QUERY_BROJAC_RACUNA)) {
				qps.setLong(1, kasa.getId());
				ResultSet rs = qps.executeQuery();
				if (rs.next()) {
					updateAllBrojaceRacuna(conn, kasa, brojRacuna, brojFIskRacuna, brojIRNRacuna);
				} else {
					generateRedniBrojRacuna(conn, kasa.getId(), brojRacuna, brojFIskRacuna, brojIRNRacuna);
				}
			}
		} catch (SQLException e) {
			throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e);
		}
	}

	/**
	 * The caller passes the fiscal number into the parameter named brojIRNRacuna and the IRN
	 * number into brojFIskRacuna. Bound by position, they land in next_fisk_value and
	 * next_value_irn as the SQL expects.
	 */
	private void updateAllBrojaceRacuna(Connection conn, Kasa kasa, int brojRacuna, int brojIRNRacuna, int brojFIskRacuna) throws SQLException {

		try (PreparedStatement ups = conn.prepareStatement(UPDATE_ALL_BROJACE_RACUNA)) {
			// drugi parametar puni next_fisk_value, treci next_value_irn
			ups.setInt(1, brojRacuna);
			ups.setInt(2, brojIRNRacuna);
			ups.setInt(3, brojFIskRacuna);
			ups.setLong(4, kasa.getId());

			ups.executeUpdate();
		} catch (SQLException sqle) {
			logger.error("Greska u brojacu racuna", sqle);
			throw sqle;
		}
	}

	@SuppressWarnings("unchecked")
	public Collection<MenuSloj> findMenuSlojevi(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from MenuSloj k where k.kasaId = ? and k.tip = ?", new Object[] { kasa.getId(), Integer.valueOf(0) });
	}

	@SuppressWarnings("unchecked")
	public Collection<MenuSloj> findAllMenuSlojevi(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from MenuSloj k where k.kasaId = ?", new Object[] { kasa.getId() });
	}

	@SuppressWarnings("unchecked")
	public Collection<MenuSloj> findMenuSlojeviByType(Kasa kasa, int tip) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from MenuSloj k where k.kasaId = ? and k.tip = ?", new Object[] { kasa.getId(), tip });
	}

	/**
	 * Reloads the kasa through find, so the stored flag is read rather than the argument's. A kasa
	 * missing from the database gives false.
	 */
	public boolean findIsDozvoljenUnos(Kasa kasa) {
		Kasa k = find(kasa);
		return null != k && k.isDozvoljenUnos();
	}

	/**
	 * The order of checks sets the result. "O" is returned when the kasa's date equals datum and
	 * entry is allowed. Otherwise "Z" is returned if racunService counts any racun for that date,
	 * and "N" if it counts none. The date comparison is by exact Date equality.
	 */
	public String findStanjeBlagajne(Kasa kasa, Date datum) throws ServiceException {
		if (null == kasa) {
			throw new IllegalArgumentException("Kasa == null");
		}

		if (null == datum) {
			throw new IllegalArgumentException("Datum == null");
		}
		if (kasa.getDatum().equals(datum) && kasa.isDozvoljenUnos()) {
			return "O";
		}

		if (getRacunService().count(kasa, datum) > 0) {
			return "Z";
		}

		return "N";
	}

	private RacunService getRacunService() {
		return racunService;
	}

	@SuppressWarnings("unchecked")
	public Collection<MenuSloj> findSlojevi(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? order by k.redosljed", kasa.getId());
	}

	@SuppressWarnings("unchecked")
	public Collection<? extends MenuSloj> findNestalniSlojevi(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? and k.tip = ? order by k.redosljed",
				new Object[] { kasa.getId(), Integer.valueOf(0) });
	}

	@SuppressWarnings("unchecked")
	public MenuSloj findMenuSloj(Long id) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<?> list = 
				hb.find("from hr.taltalix.pos.data.MenuSloj k where k.id = ?", id);
		if (list.isEmpty()) {
			return null;
		}
		return (MenuSloj) list.get(0);
	}

	@SuppressWarnings("unchecked")
	public MenuSloj findMenuSloj(Kasa kasa, String slojName) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<?> list = 
				hb.find("from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? " + 
						"and k.naziv = ?", new Object[] { kasa.getId(), slojName });
		if (list.isEmpty()) {
			return null;
		}
		return (MenuSloj) list.get(0);
	}

	/**
	 * findSlojevi sorts by redosljed, so this gives the layer with the lowest redosljed, or null
	 * when the kasa has none.
	 */
	public MenuSloj findFirstMenuSloj(Kasa kasa) throws ServiceException {
		Collection<MenuSloj> slojevi = findSlojevi(kasa);
		if (slojevi.isEmpty()) {
			return null;
		}
		return slojevi.iterator().next();
	}

	@SuppressWarnings("unchecked")
	public MenuSloj findStalniMenuSloj(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<?> list = 
				hb.find("from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? and k.tip = ?", new Object[] { kasa.getId(),
						Integer.valueOf(1) });
		if (list.isEmpty()) {
			return null;
		}
		return (MenuSloj) list.get(0);
	}

	@SuppressWarnings("unchecked")
	public MenuSloj findMaliMenuSloj(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<?> list = 
				hb.find("from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? and k.tip = ?", new Object[] { kasa.getId(),
						Integer.valueOf(2) });
		if (list.isEmpty()) {
			return null;
		}
		return (MenuSloj) list.get(0);
	}

	@SuppressWarnings("unchecked")
	public void deleteMenuSlojeviAll(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hql = new StringBuilder("from ");
		hql.append(MenuItem.class.getName());
		hql.append(" where menuSlojId in (SELECT ms.id FROM ");
		hql.append(MenuSloj.class.getName());
		hql.append(" ms ");
		hql.append("   WHERE ms.kasaId = ? )");
		
		hb.deleteAll(hb.find(hql.toString(), kasa.getId()));
		hb.deleteAll(hb.find("from MenuSloj where kasaId = ?", kasa.getId()));
	}

	@SuppressWarnings("unchecked")
	public MenuSloj save(Kasa kasa, MenuSloj menuSloj) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate(menuSloj);
		return menuSloj;
	}

	@SuppressWarnings("unchecked")
	public Collection<MenuItem> findMenuItems(Kasa kasa, MenuSloj menuSloj) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from MenuItem k where k.menuSlojId = ?", menuSloj.getId());
	}

	public void save(MenuItem menuItem) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate(menuItem);
	}

	public void save(MenuSloj menuSloj) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate(menuSloj);
	}

	public void saveMenuItems(Collection<MenuItem> menuItems) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdateAll(menuItems);
	}
	
	@Override
	public void saveTekst(Collection<Tekst> tekst) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdateAll(tekst);
	}

	/**
	 * For each layer, functions, articles and items are removed first. The layers themselves go in
	 * one bulk HQL delete, which acts on the database directly and does not pass through the
	 * session's loaded objects.
	 */
	public void deleteMenuSlojevi(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		for (MenuSloj menuSloj : findSlojevi(kasa)) {
			hb.deleteAll(hb.find("from hr.taltalix.pos.data.MenuFunkcija where menuSlojId = ?", menuSloj.getId()));
			hb.deleteAll(hb.find("from hr.taltalix.pos.data.MenuArtikal where menuSlojId = ?", menuSloj.getId()));
			hb.deleteAll(hb.find("from hr.taltalix.pos.data.MenuItem where menuSlojId = ?", menuSloj.getId()));
		}
		hb.bulkUpdate("delete from hr.taltalix.pos.data.MenuSloj where kasaId = ?", kasa.getId());
	}

	@Override
	public void resetCounters(Kasa kasa) throws ServiceException {
		try {
			Connection conn = getConnection();
			try (PreparedStatement ps = conn.prepareStatement(SQL_RESET_BROJEVI_RACUNA)) {
				ps.setLong(1, kasa.getId());
				ps.execute();
			}

			try (PreparedStatement ps = conn.prepareStatement(SQL_RESET_BROJEVI_NARUDZBI)) {
				ps.setLong(1, kasa.getId());
				ps.execute();
			}

		} catch (SQLException e) {
			throw new ServiceException(e.getMessage(), e);
		}

	}

	/**
	 * Evicting first keeps any unsaved changes to this kasa out of the flush that follows. The
	 * flush still writes every other pending change in the session.
	 */
	public void evict(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		hb.evict(kasa);
		hb.flush();
	}

	@SuppressWarnings("unchecked")
	public Date findDatum(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<Date> list = 
				hb.find("select k.datum from hr.taltalix.pos.data.Kasa k where k.id = ?", new Object[] { kasa.getId() });
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Only "O" and "Z" are accepted: "O" sets dozvoljenUnos true and "Z" sets it false. Anything
	 * else, including the "N" that findStanjeBlagajne can return, throws IllegalArgumentException.
	 * The bulk update bypasses loaded Kasa objects.
	 */
	public void setStanjeBlagajne(Kasa kasa, String stanjeBlagajne) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder sb = new StringBuilder("update hr.taltalix.pos.data.Kasa set dozvoljenUnos = ");
		if ("O".equals(stanjeBlagajne)) {
			sb.append(" true ");
		} else if ("Z".equals(stanjeBlagajne)) {
			sb.append(" false ");
		} else {
			throw new IllegalArgumentException(BUNDLE.getString("error.status"));
		}
		sb.append(" where id = ?");
		hb.bulkUpdate(sb.toString(), new Object[] { kasa.getId() });
	}

	/**
	 * Joins payments to their racun and the racun's kasa, matched by kasa sifra. If any payment
	 * belongs to a racun that still has no redni broj, a ServiceException is thrown. Otherwise the
	 * method returns normally.
	 */
	public void consistencyCheck(Kasa kasa) throws ServiceException {
		getHibernateTemplate();
		Criteria criteria = getSession().createCriteria(NaplataRacuna.class);

		Criteria racunCriteria = criteria.createCriteria("racun");
		Criteria racunKasaCriteria = racunCriteria.createCriteria("kasa");

		racunCriteria.add(Restrictions.isNull("redniBrojRacuna"));
		racunKasaCriteria.add(Restrictions.eq("sifra", kasa.getSifra()));

		@SuppressWarnings("unchecked")
		List<NaplataRacuna> list = criteria.list();

		if (!list.isEmpty()) {
			throw new ServiceException(BUNDLE.getString("error.otvoreneNarudzbeSNaplatom"));
		}
	}

	@SuppressWarnings("unchecked")
	public String findTitleById(Long kasaId) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<String> list = 
				hb.find("select k.sifra || ' - ' || k.naziv from hr.taltalix.pos.data.Kasa k where k.id = ?", kasaId);
		return list.isEmpty() ? "" : list.get(0);
	}

	@SuppressWarnings("unchecked")
	public Slijed findSlijed(Kasa kasa, String naziv) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<Slijed> list = 
				hb.find("from hr.taltalix.pos.data.Slijed k where k.kasaId = ? and k.naziv = ?", new Object[] { kasa.getId(), naziv });
		int size = list.size();

		if (size == 1) {
			Slijed slijed = list.get(0);
			hb.evict(slijed);
			return slijed;
		}

		if (size == 0) {
			return null;
		}

		logger.warn("Pronadjeno više grupa stavaka za naziv " + naziv + " vracena prva instanca");
		return list.get(0);
	}
	
	@SuppressWarnings("unchecked")
	public Collection<Slijed> findSlijedove(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.Slijed k where k.kasaId = ? order by k.redoslijed desc", kasa.getId());
	}
	
	public void save(Slijed slijed) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate(slijed);
	}
	
	public void deleteSlijedove(Collection<? extends Slijed> Slijedovi) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		hb.deleteAll(Slijedovi);
	}

	public void deleteSlijedove(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		hb.deleteAll(hb.find("from Slijed k where k.kasaId = ?", kasa.getId()));
	}

	@SuppressWarnings("unchecked")
	public Collection<? extends Poruka> findPoruke(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.Poruka k where k.kasaId = ?", kasa.getId());
	}

	@SuppressWarnings("unchecked")
	@Override
	public Poruka findPoruka(Kasa kasa, String poruka) {
		HibernateTemplate hb = getHibernateTemplate();
		List<?> list = 
				hb.find("from hr.taltalix.pos.data.Poruka k where k.kasaId = ? and k.tekst = ?", new Object[] { kasa.getId(), poruka });
		if (list.isEmpty()) {
			return null;
		}
		return (Poruka) list.get(0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Tekst findTekstById(Long id) {
		HibernateTemplate hb = getHibernateTemplate();
		List<?> list = 
				hb.find("from hr.taltalix.pos.data.Tekst t where t.id = ? ",new Object[]{id});
		if (list.isEmpty()) {
			return null;
		}
		return (Tekst) list.get(0);
	}

	@Override
	public void deleteTekst(Kasa kasa, Tekst tekstType) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		// As in findText, the Tekst argument only supplies its class name, and every text of that
		// subtype for the kasa is deleted.
		hb.deleteAll(hb.find("from  hr.taltalix.pos.data.Tekst t where t.kasaId=? and t.class = ? ", new Object[]{kasa.getId(),tekstType.getClass().getName()}));
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<Tekst> findAllTextByKasa(Kasa source) {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.Tekst t where t.kasaId = ? ", new Object[] {source.getId()});
	}

	@Override
	public void deleteAllTekstByKasa(Kasa kasa) {
		HibernateTemplate hb = getHibernateTemplate();
		hb.deleteAll(hb.find("from  hr.taltalix.pos.data.Tekst t where t.kasaId=? ", kasa.getId()));
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<MenuSloj> findSlojeveZaGrupeArtikala(Kasa kasa) {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? and k.tip = ? order by k.naziv asc",
				new Object[] { kasa.getId(), Integer.valueOf(3) });
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Collection<MenuSloj> findSlojeveZaDaljinsko(Kasa kasa) {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? and k.tip = ? order by k.redosljed",
				new Object[] { kasa.getId(), Integer.valueOf(4) });
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean findSlojZaGrupuArtikalaExists(Kasa kasa, String naziv) {
		HibernateTemplate hb = getHibernateTemplate();
		List<MenuSloj> list = 
				hb.find("from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? and k.tip = ? and k.naziv = ? order by k.redosljed",
				new Object[] { kasa.getId(), Integer.valueOf(3), naziv });
		return !list.isEmpty();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void deleteMenuSlojByName(Kasa kasa, String funkcijeSloj) {
		HibernateTemplate hb = getHibernateTemplate();

		StringBuilder hql = new StringBuilder("from ");
		hql.append(MenuItem.class.getName());
		hql.append(" where menuSlojId in (SELECT ms.id FROM ");
		hql.append(MenuSloj.class.getName());
		hql.append(" ms ");
		hql.append("   WHERE ms.kasaId = ? ");
		hql.append("   and ms.naziv = ? )");

		hb.deleteAll(hb.find(hql.toString(), new Object[] { kasa.getId(), funkcijeSloj }));
		
		hb.deleteAll(hb.find("from hr.taltalix.pos.data.MenuSloj ms where ms.kasaId = ? and ms.naziv = ?", 
				new Object[] { kasa.getId(), funkcijeSloj }));
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void deleteMenuSlojByType(Kasa kasa, int type) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();

		StringBuilder hql = new StringBuilder("from ");
		hql.append(MenuItem.class.getName());
		hql.append(" where menuSlojId in (SELECT ms.id FROM ");
		hql.append(MenuSloj.class.getName());
		hql.append(" ms ");
		hql.append("   WHERE ms.kasaId = ? ");
		hql.append("   and ms.tip = ? )");

		hb.deleteAll(hb.find(hql.toString(), new Object[] { kasa.getId(), type }));
		
		hb.deleteAll(hb.find("from hr.taltalix.pos.data.MenuSloj ms where ms.kasaId = ? and ms.tip = ?", 
				new Object[] { kasa.getId(), type }));
		
	}

	@SuppressWarnings("unchecked")
	public boolean menuSlojHasMenuItems(MenuSloj menuSloj) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List<?> list  = 
				hb.find("select count (*) from hr.taltalix.pos.data.MenuItem mi where mi.menuSlojId = ?", 
						menuSloj.getId());
		if (list.isEmpty() || getCountValue(list.get(0)) <= 0) {
			return false;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<Kasa> findAktivneOffline() {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.Kasa k where k.aktivno = true and k.ofline = true order by k.sifra");
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<Kasa> findAktivneOnline() {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.Kasa k where k.aktivno = true and k.ofline = false order by k.sifra");
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean isCentralniKonobari() {
		getHibernateTemplate();
		Criteria criteria = getSession().createCriteria(Kasa.class);

		criteria.add(Restrictions.eq("centralniKonobari", true));
		criteria.add(Restrictions.eq("aktivno", true));
		criteria.setMaxResults(1);

		List<Kasa> list = criteria.list();
		return null == list || list.isEmpty() ? false : true;
	}

	public void delete(MenuItem menuItem) {
		if (menuItem == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.menuItem"));
		}
		HibernateTemplate hb = getHibernateTemplate();
		hb.delete(menuItem);
	}

	public void delete(MenuSloj menuSloj) {
		if (menuSloj == null) {
			throw new IllegalArgumentException(BUNDLE.getString("error.menuSloj"));
		}
		HibernateTemplate hb = getHibernateTemplate();
		hb.delete(menuSloj);
	}
	
	/**
	 * Reads all three counters, then either creates the row or advances one counter. The returned
	 * object holds the numbers read before advancing, so the caller uses these values as they are.
	 * Only the series that matches the document type (and the fiscal flag) is moved forward.
	 * The read locks the counter row until the transaction ends, so another caller, in this or
	 * another program, waits and then reads the advanced numbers.
	 */
	private synchronized BrojacRacuna getBrojacRacuna(Long kasaId, TipDokumenta tipDokumenta, boolean isFiskalniRedniBroj) throws SQLException, HibernateException {
		// Every helper below receives this same session connection, so the row lock from the read
		// holds across the insert or update that follows.
		Connection conn = getConnection();
		BrojacRacuna brojacRacuna = getNextBrojacRacuna(conn, kasaId);
		if (Objects.isNull(brojacRacuna)) {
			brojacRacuna = generateBrojac(conn, kasaId, tipDokumenta,isFiskalniRedniBroj);
		}else {
			updateBrojac(conn, kasaId, tipDokumenta, isFiskalniRedniBroj, brojacRacuna);
		}
		return brojacRacuna;
	}

	
	/**
	 * Returns null when the kasa has no counter row, which makes getBrojacRacuna insert one.
	 * Values are read by column index in the order of QUERY_BROJACE_RACUNA, and the statement is
	 * closed in finally on every path.
	 */
	private BrojacRacuna getNextBrojacRacuna(Connection conn, long kasaId) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(QUERY_BROJACE_RACUNA);
		ps.setLong(1, kasaId);
		BrojacRacuna brojacRacuna = null;
		try {
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				brojacRacuna = new BrojacRacuna(kasaId, rs.getInt(1), rs.getInt(2), rs.getInt(3));
			}
			rs.close();
		} catch (SQLException sqle) {
			logger.error("Greska u citanju broja racuna", sqle);
			throw sqle;
		} finally {
			ps.close();
		}
		return brojacRacuna;
	}
	/*
	 * kad brojac za kasu jos ne postoji: za IRN se krece od pocetnog IRN brojaca,
	 * inace od rednog (i po potrebi fiskalnog) broja 1
	 * */
	private BrojacRacuna generateBrojac(Connection conn, Long kasaId, TipDokumenta tipDokumenta,boolean isFiskalniRedniBroj) throws SQLException{
		// Worked numbers for a kasa with no row yet. For IRN, the returned counter has IRN 1, and
		// the row is stored with next value 1, fiscal 1 and IRN 2.
		if(tipDokumenta.equals(TipDokumenta.IRN)) {
			BrojacRacuna brojacRacuna = new BrojacRacuna(kasaId,1, 1, 1);
			generateRedniBrojRacuna(conn, kasaId,brojacRacuna.getNextValue(), brojacRacuna.getNextFiskValue(), brojacRacuna.getNextIRNValue()+1);
			return brojacRacuna;
		}
		// For a fiscal first number the object returned holds regular 1 and fiscal 1, and the
		// stored row gets regular 2, fiscal 2 and IRN 0. Without the fiscal flag only the regular
		// series moves, storing regular 2, fiscal 1 and IRN 0.
		if(isFiskalniRedniBroj) {
			BrojacRacuna brojacRacuna = new BrojacRacuna(kasaId, 1, 1, 0);
			generateRedniBrojRacuna(conn, kasaId,brojacRacuna.getNextValue()+1, brojacRacuna.getNextFiskValue()+1, brojacRacuna.getNextIRNValue());
			return brojacRacuna;
		}
		BrojacRacuna brojacRacuna = new BrojacRacuna(kasaId, 1, 1, 0);
		generateRedniBrojRacuna(conn, kasaId,brojacRacuna.getNextValue()+1, brojacRacuna.getNextFiskValue(), brojacRacuna.getNextIRNValue());
		return brojacRacuna;
	}
	
	/**
	 * Writes the value read plus one into the chosen series only. For example, with a row of
	 * regular 5, fiscal 12 and IRN 3, a fiscal RN call returns 5 and 12 and leaves the row at 6,
	 * 13, 3. An IRN call moves only IRN to 4.
	 */
	private void updateBrojac(Connection conn, Long kasaId, TipDokumenta tipDokumenta, boolean isFiskalniRedniBroj, BrojacRacuna brojacRacuna) throws SQLException {
		if(tipDokumenta.equals(TipDokumenta.IRN)) {
			updateRedniBrojRacuna(conn, kasaId,UPDATE_BROJAC_IRN_RACUNA,brojacRacuna.getNextIRNValue());
			return;
		}
		if(isFiskalniRedniBroj) {
			updateRedniBrojIFiskBrojRacuna(conn, kasaId,brojacRacuna);
			return;
		}
		updateRedniBrojRacuna(conn, kasaId, UPDATE_BROJAC_RACUNA, brojacRacuna.getNextValue());
	}
	/*
	 * upisuje novi redak brojaca racuna za kasu
	 * */
	private void generateRedniBrojRacuna(Connection conn, Long kasaId,int nextValue, int nextFiskValue,int nextIrnValue) throws SQLException{
		PreparedStatement ips = conn.prepareStatement(INSERT_BROJACE_RACUNA);
		int rows;
		do{
			try{
				ips.setLong(1, kasaId);
				ips.setInt(2, nextValue);
				ips.setInt(3, nextIrnValue);
				ips.setInt(4,nextFiskValue);
				logger.debug("sljedeci brojevi racuna (rbr,fisk,irn) = "+nextValue+
				","+nextFiskValue+
				","+nextIrnValue);
			    rows = ips.executeUpdate();		
			}catch(SQLException sqle) {					
					ips.close();
					logger.error("Greska u citanju broja racuna", sqle);
					throw sqle;
			} finally{
				ips.close();
			}
			
		}while(rows == 0);
	}
	
	/*
	 * upisuje nextValue + 1 zadanim upitom, ponavlja dok update ne zahvati redak
	 */
	private void updateRedniBrojRacuna(Connection conn, Long kasaId,String updateQuerry,int nextValue) throws SQLException {
		int rows;
		do {
			try (PreparedStatement ups = conn.prepareStatement(updateQuerry)) {
				ups.setInt(1, nextValue + 1);
				ups.setLong(2, kasaId);
				rows = ups.executeUpdate();
				logger.debug("sljedeci redniBroj racuna = " + (nextValue + 1));
			} catch (SQLException | HibernateException sqle) {
				logger.error("Greska u brojacu racuna", sqle);
				throw sqle;
			}
		} while (rows == 0);

	}
	
	/**
	 * Advances the regular and fiscal series together in one statement. For example, regular 5 and
	 * fiscal 12 become 6 and 13.
	 */
	private void updateRedniBrojIFiskBrojRacuna(Connection conn, Long kasaId,BrojacRacuna brojacRacuna) throws SQLException {
		int rows;
		do {
			try (PreparedStatement ups = conn.prepareStatement(UPDATE_BROJAC_I_FISK_BROJAC)) {
				ups.setInt(1, brojacRacuna.getNextValue() + 1);
				ups.setInt(2, brojacRacuna.getNextFiskValue() + 1);
				ups.setLong(3, kasaId);
				rows = ups.executeUpdate();
				logger.debug("sljedeci redniBroj racuna = " + (brojacRacuna.getNextValue() + 1) + ", sljedeci redniBroj fisk racuna = " + (brojacRacuna.getNextFiskValue() + 1));
			} catch (SQLException | HibernateException sqle) {
				logger.error("Greska u brojacu racuna", sqle);
				throw sqle;
			}
		} while (rows == 0);

	}
	
	/**
	 * Reads the stored next order number, returns it and writes it plus one. For example, a stored
	 * 7 gives 7 and leaves 8. The loop repeats the read and update while the update affects no
	 * row.
	 */
	private synchronized Integer generateBrojNarudzbe(Session session, Long kasaId) throws SQLException, HibernateException {
		Connection conn = getConnection();
		int result = 0;
		int rows = 0;
		do {
			try (PreparedStatement qps = conn.prepareStatement(QUERY_BROJAC_NARUDZBE)) {
				qps.setLong(1, kasaId);

				try {
					ResultSet rs = qps.executeQuery();
					if (rs.next()) {
						result = rs.getInt(1);
						rs.close();
					} else {
						// prvi racun pokrece novi ciklus
						result = 1;
						// For a kasa without a row the counter is created holding 2, so the next
						// call returns 2 after this one returns 1.
						try (PreparedStatement ips = conn.prepareStatement(INSERT_BROJAC_NARUDZBE)) {
							ips.setLong(1, kasaId);
							ips.setInt(2, result + 1);
							ips.executeUpdate();
							logger.debug("sljedeci redniBroj narudzbe = " + result);
							return result;
						}
					}
				} catch (SQLException sqle) {
					logger.error("Greska u citanju broja narudzbe", sqle);
					throw sqle;
				}

			}

			// Stores the number just read plus one. rows is checked by the loop, and a zero means
			// the read is repeated.
			try (PreparedStatement ups = conn.prepareStatement(UPDATE_BROJAC_NARUDZBE)) {
				ups.setInt(1, result + 1);
				ups.setLong(2, kasaId);
				rows = ups.executeUpdate();
			} catch (SQLException sqle) {
				logger.error("Greska u brojacu narudzbe", sqle);
				throw sqle;
			}
		} while (rows == 0);
		logger.debug("sljedeci redniBroj narudzbe = " + result);
		return result;
	}
	public void delete(Kupac kupac) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		hb.delete(kupac);
	}

	/**
	 * Must be called before findStanjeBlagajne, which reads the injected service without a null
	 * check.
	 */
	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}


	@Override
	public Collection<KeyboardItem> findKeyboardItems(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.KeyboardItem k where k.kasaId = ?", kasa.getId());
	}

	@Override
	public KeyboardItem findKeyboardItem(Kasa kasa, String key) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		List list = hb.find("from hr.taltalix.pos.data.KeyboardItem k where k.kasaId = ? and k.key = ?", new Object[]{kasa.getId(), key});
		if (list.isEmpty()) {
			return null;
		} else {
			return (KeyboardItem) list.get(0);
		}
	}

	@Override
	public Collection<GrupaStavaka> findGrupeStavaka(Kasa kasa) throws ServiceException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.GrupaStavaka k where k.kasaId = ?", kasa.getId());
	}
}
