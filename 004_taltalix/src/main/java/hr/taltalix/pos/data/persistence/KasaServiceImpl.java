/*
 * Implements KasaService for the POS data layer: it reads and writes Kasa records and the records
 * keyed by a kasa id, which are groups, menu layers and their items, Slijed entries and the text
 * records Tekst, Komentar, Napomena and Poruka. It also keeps per-kasa counters for racun and
 * narudzba numbers. Entity work goes through the inherited HibernateTemplate with HQL. The
 * counters and the racun counts use plain JDBC statements on the connection of the current
 * Hibernate session, so they run in that session's transaction. generateBrojRacuna and
 * generateBrojNarudzbe hand out numbers from the counter tables, and the find, set, save, fix and
 * reset methods read or overwrite those same rows. findStanjeBlagajne needs a RacunService
 * injected through setRacunService first.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.GrupaKasa;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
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
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.event.EventListenerList;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Most single-result finders follow one pattern: null when nothing matches, and the first row with
 * a logged warning when there are duplicates; some also evict a sole match, as noted on each. The
 * IN-list builders skip ids of -1 or lower, and the number generators refuse a kasa id of -1 or
 * null.
 */
public final class KasaServiceImpl extends AbstractService<Kasa> implements KasaService {

    /** The bundle. */
    private final static ResourceBundle BUNDLE = UtilitiesText
        .getResourceBundleForName("CommonsBundle");

    /** The Constant QUERY_BROJAC_NARUDZBE. */
    private final static String QUERY_BROJAC_NARUDZBE =
        "select next_value from t_POS_narudzbe_brojac where id_kase = ?";

    /** The Constant UPDATE_BROJAC_NARUDZBE. */
    private final static String UPDATE_BROJAC_NARUDZBE =
        "update t_POS_narudzbe_brojac set next_value = ? where id_kase = ?";

    /** The Constant INSERT_BROJAC_NARUDZBE. */
    private final static String INSERT_BROJAC_NARUDZBE =
        "insert into t_POS_narudzbe_brojac values (?,?)";

    /** The Constant COUNT_RACUNI_SQL. */
    private final static String COUNT_RACUNI_SQL =
        "select Count(*) from T_POS_RACUNI R \n" +
            " where R.ID_KASE = ?";

    /** The Constant OTVORENI_RACUNI_SQL. */
    private final static String OTVORENI_RACUNI_SQL =
        "select Count(*) from T_POS_RACUNI R \n" +
            " where R.ID_KASE in (<KASA>)\n"+
            "   and R.REDNI_BROJ_RACUNA IS NULL\n"+
            "   and R.ID_STORNA IS NULL";

    /** The Constant ZATVORENI_RACUNI_SQL. */
    private final static String ZATVORENI_RACUNI_SQL =
        "select Count(*) from T_POS_RACUNI R \n" +
            " where R.ID_KASE = ?\n"+
            "   and R.GODINA = ?\n"+
            "   and not R.REDNI_BROJ_RACUNA IS NULL";

    /** The sql reset brojeve racuna. */
    private final static String SQL_RESET_BROJEVI_RACUNA =
        "UPDATE T_POS_RACUNI_BROJAC \n" +
            "SET NEXT_VALUE = 1\n" +
            "WHERE ID_KASE = ?";

    /** The sql reset brojeve narudzbi. */
    private final static String SQL_RESET_BROJEVI_NARUDZBI =
        "UPDATE T_POS_NARUDZBE_BROJAC \n" +
            "SET NEXT_VALUE = 1\n" +
            "WHERE ID_KASE = ?";

    /** The listener list. */
    protected EventListenerList listenerList = new EventListenerList();

    /** The racun service. */
    private RacunService racunService;

    /** The Constant QUERY_BROJAC_RACUNA. */
    private final static String QUERY_BROJAC_RACUNA =
        "select next_value from t_POS_racuni_brojac where id_kase = ?";

    /** The Constant UPDATE_BROJAC_RACUNA. */
    private final static String UPDATE_BROJAC_RACUNA =
        "update t_POS_racuni_brojac set next_value = ? where id_kase = ?";

    /** The Constant UPDATE_BROJAC_RACUNA_AKO_NEPROMIJENJEN. */
    private final static String UPDATE_BROJAC_RACUNA_AKO_NEPROMIJENJEN =
        "update t_POS_racuni_brojac set next_value = ? where id_kase = ? and next_value = ?";

    /** The Constant INSERT_BROJAC_RACUNA. */
    private final static String INSERT_BROJAC_RACUNA =
        "insert into t_POS_racuni_brojac values (?,?)";

    /** The Constant POPRAVI_BROJAC_RACUNA. */
    private final static String POPRAVI_BROJAC_RACUNA =
        "update t_pos_racuni_brojac set next_value = (select MAX(redni_broj_racuna)+1 from t_POS_racuni where id_kase = ? and godina = ?)\n" +
            "where id_kase = ?";

    /**
     * Returns every Kasa, active or not, in no set order and without eviction.
     */
    @Override
    public List<Kasa> findAll() throws ServiceException {
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.Kasa");
    }

    /**
     * Only rows with aktivno = true, sorted by sifra; findAktivneOffline and findAktivneOnline
     * narrow the same set by the ofline flag.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<Kasa> findAktivne() throws ServiceException {

        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.Kasa k where k.aktivno = true order by k.sifra");
    }

    /* *********************************************************************
       * @see hr.taltalix.pos.data.KasaService#findAktivneBezGrupe()
       **********************************************************************/
    @SuppressWarnings("unchecked")
    @Override
    public Collection<Kasa> findAktivneBezGrupe() {
        // A Kasa qualifies only when it is active and its grupaKasa reference is null, so any Kasa
        // assigned to a group is left out.
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from Kasa k where k.aktivno = true and k.grupaKasa is null");
    }

    /* *********************************************************************
     * @see hr.taltalix.pos.data.KasaService#findAktivne(hr.taltalix.pos.data.GrupaKasa)
     **********************************************************************/
    @SuppressWarnings("unchecked")
    @Override
    public Collection<Kasa> findAktivne(GrupaKasa grupaKasa) {

        // Wraps the single group in a one-element list and reuses the collection query, so a null
        // group, or one whose id is below zero, yields an empty list without running a query.
        return findAktivne(Arrays.asList(new GrupaKasa[] { grupaKasa }));
    }

    /* *********************************************************************
    * @see hr.taltalix.pos.data.KasaService#findAktivne(java.util.Collection)
    **********************************************************************/
    @SuppressWarnings("unchecked")
    @Override
    public Collection<Kasa> findAktivne(Collection<GrupaKasa> grupeKasa) {

        // Builds the IN list by hand from group ids, skipping null groups and ids below zero. With
        // ids 3 and 7 the text ends in "in (\n 3,\n7,\n", and the last comma is then replaced by
        // the closing bracket, giving "in (\n 3,\n7)\n".
        final HibernateTemplate hb = getHibernateTemplate();
        final StringBuilder sql = new StringBuilder("from Kasa k where k.aktivno = true\n");
        sql.append("and k.grupaKasa.id in (\n ");
        for (GrupaKasa grupaKasa : grupeKasa) {
            if (null != grupaKasa && grupaKasa.getId() > -1) {
                sql.append(grupaKasa.getId() + ",\n");
            }
        }
        // The opening "in (" holds no comma, so finding none means no id was added; returning an
        // empty list here keeps an empty IN list from reaching the database.
        int zadnjiZarez = sql.lastIndexOf(",");
        if (-1 == zadnjiZarez) {
            return new ArrayList<>();
        }
        sql.replace(zadnjiZarez, zadnjiZarez + 1, ")");
        return hb.find(sql.toString());
    }

    /* *********************************************************************
     * @see hr.taltalix.pos.data.KasaService#grupaKasaExists(java.lang.String)
     **********************************************************************/
    @Override
    public boolean grupaKasaExists(String sifra) throws ServiceException {

        // True when at least one GrupaKasa has exactly this sifra; duplicates count the same as a
        // single match.
        final HibernateTemplate hb = getHibernateTemplate();
        return !hb.find("from GrupaKasa k where k.sifra = ?", sifra).isEmpty();
    }

    /* *********************************************************************
    * @see hr.taltalix.pos.data.KasaService#findGrupe()
    **********************************************************************/
    @SuppressWarnings("unchecked")
    @Override
    public Collection<GrupaKasa> findGrupe() throws ServiceException {

        // Every group, unfiltered and in no set order.
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from GrupaKasa k");
    }

    /* *********************************************************************
     * @see hr.taltalix.pos.data.KasaService#saveCopy(hr.taltalix.pos.data.Kasa)
     **********************************************************************/
    @Override
    public Kasa saveCopy(final Kasa kasa) throws ServiceException {

        // Inserts or updates the given instance and returns the same object. Unlike save(Kasa)
        // there is no null check and no flush, so nothing forces the SQL to run before the session
        // next flushes.
        final HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(kasa);
        return kasa;
    }

    /* *********************************************************************
     * @see hr.taltalix.pos.data.KasaService#countRacuni(hr.taltalix.pos.data.Kasa)
     **********************************************************************/
    @Override
    public int countRacuni(Kasa kasa) throws ServiceException {

        // Counts every T_POS_RACUNI row for the kasa id, whatever its year or number. The
        // statement is closed in finally, which under JDBC also closes its ResultSet; the
        // connection stays open because it belongs to the session.
        PreparedStatement qps = null;
        try {
            final Connection conn = getConnection();
            qps = conn.prepareStatement(COUNT_RACUNI_SQL);
            qps.setLong(1, kasa.getId());

            final ResultSet rs = qps.executeQuery();
            int ret = 0;
            if (rs.next()) {
                ret = rs.getInt(1);
            }
            return ret;
        } catch (HibernateException e) {
            throw new ServiceException(BUNDLE.getString("error.vezaNaBazu"), e) {
                // Nothing Here
            };
        } catch (SQLException e) {
            throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e) {
                // Nothing Here
            };
        } finally {
            try {
                if (null != qps) {
                    qps.close();
                }
            } catch (SQLException e) {
                throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e) {
                    // Nothing Here
                };
            }
        }
    }

    /**
     * Takes the JDBC connection of the session bound to the current context. Raw statements
     * therefore run in that session's transaction and see what it has already flushed, but not its
     * pending unflushed changes. No caller in this class closes it; they close only their
     * statements.
     */
    private Connection getConnection() {

        return getHibernateTemplate().getSessionFactory().getCurrentSession().connection();
    }

    /* *********************************************************************
     * @see hr.taltalix.pos.data.KasaService#countOtvoreniRacuni(hr.taltalix.pos.data.Kasa)
     **********************************************************************/
    @Override
    public int countOtvoreniRacuni(Kasa kasa) throws ServiceException {

        // Wraps the single kasa in a one-element list so the placeholder logic below handles both
        // overloads.
        return countOtvoreniRacuni(Arrays.asList(new Kasa[] { kasa }));
    }

    @Override
    public int countOtvoreniRacuni(Collection<Kasa> kase) throws ServiceException {

        // An empty collection returns 0 before any SQL; otherwise the loop would not run and the
        // query would keep a bare <KASA> placeholder.
        if (kase.isEmpty()) {
            return 0;
        }
        PreparedStatement qps = null;
        try {
            String sql = OTVORENI_RACUNI_SQL;

            // Each kasa id is written in front of a fresh placeholder. For ids 3 and 7, "(<KASA>)"
            // becomes "(3, <KASA>)", then "(3, 7, <KASA>)", and on the last element the trailing
            // ", <KASA>" is removed, giving "(3, 7)". The counter i is compared with size(), so
            // the collection must not change while this loop runs.
            int i = 0;
            for (Kasa kasa : kase) {
                // replaceAll takes a regular expression; "<KASA>" holds no special characters, so
                // it matches literally.
                sql = sql.replaceAll("<KASA>", kasa.getId() + ", <KASA>");
                i++;
                // Zadnja kasa: ukloni preostali placeholder
                if (i == kase.size()) {
                    sql = sql.replaceAll(", <KASA>", "");
                }
            }
            final Connection conn = getConnection();
            qps = conn.prepareStatement(sql);

            final ResultSet rs = qps.executeQuery();
            int ret = 0;
            if (rs.next()) {
                ret = rs.getInt(1);
            }
            return ret;
        } catch (HibernateException e) {
            throw new ServiceException(BUNDLE.getString("error.vezaNaBazu"), e) {
                // Nothing Here
            };
        } catch (SQLException e) {
            throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e) {
                // Nothing Here
            };
        } finally {
            try {
                if (null != qps) {
                    qps.close();
                }
            } catch (SQLException e) {
                throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e) {
                    // Nothing Here
                };
            }
        }
    }

    /* *********************************************************************
      * @see hr.taltalix.pos.data.KasaService#countZatvoreniRacuni(hr.taltalix.pos.data
      *      .Kasa, int)
      **********************************************************************/
    @Override
    public int countZatvoreniRacuni(Kasa kasa, int godina) {

        // Counts the kasa's racuni in the given godina whose REDNI_BROJ_RACUNA is set; rows
        // without a number are not counted. The kasa id is bound first and the year second,
        // following the placeholders in ZATVORENI_RACUNI_SQL.
        PreparedStatement qps = null;
        try {
            final Connection conn = getConnection();
            final String sql = ZATVORENI_RACUNI_SQL;

            qps = conn.prepareStatement(sql);
            qps.setLong(1, kasa.getId());
            qps.setInt(2, godina);

            final ResultSet rs = qps.executeQuery();
            int ret = 0;
            if (rs.next()) {
                ret = rs.getInt(1);
            }
            return ret;
        } catch (HibernateException e) {
            throw new ServiceException(BUNDLE.getString("error.vezaNaBazu"), e) {
                // Nothing Here
            };
        } catch (SQLException e) {
            throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e) {
                // Nothing Here
            };
        } finally {
            try {
                if (null != qps) {
                    qps.close();
                }
            } catch (SQLException e) {
                throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e) {
                    // Nothing Here
                };
            }
        }
    }

    /* *********************************************************************
     * @see hr.taltalix.pos.data.KasaService#countAktivne()
     **********************************************************************/
    @Override
    public int countAktivne() throws ServiceException {

        // A count query always yields exactly one row, so list.get(0) exists even when no Kasa is
        // active; that row goes through the inherited getCountValue.
        final HibernateTemplate hb = getHibernateTemplate();
        final List list = hb.find("select count(*) from hr.taltalix.pos.data.Kasa k where k.aktivno = true");
        return getCountValue(list.get(0));
    }

    /* *********************************************************************
      * @see
      * hr.taltalix.pos.data.KasaService#findBySifra(java.lang.String)
      **********************************************************************/
    @Override
    public Kasa findBySifra(String sifra) throws ServiceException {

        // Returns null when nothing matches. A sole match is evicted, so later edits to the
        // returned Kasa are not written back unless it is saved again. With duplicates a warning
        // is logged and the first row is returned without eviction.
        final HibernateTemplate hb = getHibernateTemplate();
        final List<Kasa> list = hb.find("from hr.taltalix.pos.data.Kasa k where k.sifra = ?", sifra);
        switch (list.size()) {
            case 1:
                final Kasa kasa = list.get(0);
                hb.evict(kasa);
                return kasa;
            case 0:
                return null;
            default:
                logger.warn("Pronadjeno vi\u0161e kasa za \u0161ifru " + sifra + " vracena prva instanca"); //$NON-NLS-1$
                return list.get(0);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see hr.taltalix.pos.data.KasaService#findAktivnaBySifra(java.lang.String)
     */
    @Override
    public Kasa findAktivnaBySifra(String sifra) throws ServiceException {

        // Same shape as findBySifra, but an inactive Kasa with this sifra counts as no match.
        final HibernateTemplate hb = getHibernateTemplate();
        final List<Kasa> list = hb.find("from hr.taltalix.pos.data.Kasa k where k.sifra = ? and k.aktivno = true", sifra);
        switch (list.size()) {
            case 1:
                final Kasa kasa = list.get(0);
                hb.evict(kasa);
                return kasa;
            case 0:
                return null;
            default:
                logger.warn("Pronadjeno vi\u0161e kasa za \u0161ifru " + sifra + " vracena prva instanca"); //$NON-NLS-1$
                return list.get(0);
        }
    }

    @Override
    public Kasa find(Kasa kasa) throws ServiceException {

        // Re-reads the kasa by its id and ignores every other field of the argument, which must
        // not be null. A sole match is evicted, as in findBySifra.
        final HibernateTemplate hb = getHibernateTemplate();
        final List<Kasa> list = hb.find("from hr.taltalix.pos.data.Kasa k where k.id = ?", kasa.getId());
        switch (list.size()) {
            case 1:
                final Kasa k = list.get(0);
                hb.evict(k);
                return k;
            case 0:
                return null;
            default:
                logger.warn("Pronadjeno vi\u0161e kasa za id " + kasa.getId() +
                    " vra\u0107ena prva instanca"); //$NON-NLS-1$
                return list.get(0);
        }
    }

    /* *********************************************************************
     * @see hr.taltalix.pos.data.KasaService#find(java.util.Collection)
     **********************************************************************/
    @SuppressWarnings("unchecked")
    @Override
    public Collection<Kasa> find(Collection<Kasa> kase) throws ServiceException {

        // Uses the same hand-built IN list as findAktivne(Collection), here over Kasa ids and
        // without the aktivno filter. An empty input, or one holding only nulls and ids below
        // zero, gives an empty list.
        final HibernateTemplate hb = getHibernateTemplate();
        final StringBuilder sql = new StringBuilder("from Kasa k where \n");
        sql.append("k.id in (\n ");
        for (Kasa kasa : kase) {
            if (null != kasa && kasa.getId() > -1) {
                sql.append(kasa.getId() + ",\n");
            }
        }
        int zadnjiZarez = sql.lastIndexOf(",");
        if (-1 == zadnjiZarez) {
            return new ArrayList<>();
        }
        sql.replace(zadnjiZarez, zadnjiZarez + 1, ")");
        return hb.find(sql.toString());
    }

    /*
     * (non-Javadoc)
     * @see hr.taltalix.pos.data.KasaService#findIzGrupa(java.util.Collection)
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<Kasa> findIzGrupa(Collection<GrupaKasa> grupeKasa) {

        // Like findAktivne(Collection) but without the aktivno condition, so inactive kase of the
        // listed groups are returned too.
        final HibernateTemplate hb = getHibernateTemplate();
        final StringBuilder sql = new StringBuilder("from Kasa k where \n");
        sql.append("k.grupaKasa.id in (\n ");
        for (GrupaKasa grupaKasa : grupeKasa) {
            if (null != grupaKasa && grupaKasa.getId() > -1) {
                sql.append(grupaKasa.getId() + ",\n");
            }
        }
        final int zadnjiZarez = sql.lastIndexOf(",");
        if (-1 == zadnjiZarez) {
            return new ArrayList<>();
        }
        sql.replace(zadnjiZarez, zadnjiZarez + 1, ")");
        return hb.find(sql.toString());
    }

    @Override
    public void save(Kasa kasa) throws ServiceException {
        // Null is rejected with the bundle's error.kasa text. The flush pushes the insert or
        // update to the database at once, so constraint errors surface from this call rather than
        // at a later flush.
        if (kasa == null) {
            throw new IllegalArgumentException(BUNDLE.getString("error.kasa"));
        }

        final HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(kasa);
        hb.flush();
    }

    @Override
    public void delete(Kasa kasa) throws ServiceException {
        // Rejects null like save, but does not flush; the delete reaches the database with the
        // session's next flush.
        if (kasa == null) {
            throw new IllegalArgumentException(BUNDLE.getString("error.kasa"));
        }

        final HibernateTemplate hb = getHibernateTemplate();
        hb.delete(kasa);
    }

    /* *********************************************************************
     * @see hr.taltalix.pos.data.KasaService#save(java.util.Collection)
     **********************************************************************/
    @Override
    public void save(Collection<Kasa> kase) throws ServiceException {
        // Each element goes through save(Kasa), so each one is checked and flushed separately. A
        // null element raises IllegalArgumentException after the elements before it have already
        // been flushed.
        for (Kasa kasa : kase) {
            save(kasa);
        }
    }

    /* *********************************************************************
     * @see hr.taltalix.pos.data.KasaService#save(hr.taltalix.pos.data.GrupaKasa)
     **********************************************************************/
    @Override
    public GrupaKasa save(GrupaKasa grupaKasa) throws ServiceException {

        // No null check and no flush, unlike save(Kasa); the same instance is returned.
        final HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(grupaKasa);
        return grupaKasa;
    }

    /* *********************************************************************
    * @see hr.taltalix.pos.data.KasaService#delete(java.util.Set)
    **********************************************************************/
    @Override
    public void delete(Set<GrupaKasa> grupeKasa) throws ServiceException {

        // Each group is looked up again by its sifra and the persisted instance is deleted, so
        // callers may pass objects that carry only the sifra. A sifra that matches nothing is
        // skipped; with duplicate sifra only the first match is deleted.
        final HibernateTemplate hb = getHibernateTemplate();
        for (GrupaKasa grupaKasa : grupeKasa) {
            GrupaKasa gk = findGrupaBySifra(grupaKasa.getSifra());
            if (null != gk) {
                hb.delete(gk);
            }
        }

    }

    @Override
    public void deleteAllTekstById(LinkedList<Long> idPoruke) throws ServiceException {
        // Runs one query and one delete for each id in turn; an id with no Tekst row simply
        // deletes nothing.
        final HibernateTemplate hb = getHibernateTemplate();
        for (Long poruka : idPoruke) {
            hb.deleteAll(hb.find("from hr.taltalix.pos.data.Tekst where id = ?", poruka));
        }
    }

    /**
     * Vraca prvu grupu kasa sa zadanom sifrom ili null.
     */
    private GrupaKasa findGrupaBySifra(String sifra) throws ServiceException {

        // Only the first row the query yields is returned. Without an order by, which of several
        // duplicates that is depends on the database.
        final HibernateTemplate hb = getHibernateTemplate();
        final Iterator iterator = hb.find("from GrupaKasa k where k.sifra = ?", sifra).iterator();
        if (!iterator.hasNext()) {
            return null;
        }
        return (GrupaKasa) iterator.next();
    }

    @Override
    public Kasa findById(Long kasaId) throws ServiceException {

        // Unlike find(Kasa), the result is not evicted, so it stays managed by the session.
        final HibernateTemplate hb = getHibernateTemplate();
        final List<Kasa> list = hb.find("from hr.taltalix.pos.data.Kasa k where k.id = ?", kasaId);
        return list.isEmpty() ? null : list.get(0);
    }

    /*
     * (non-Javadoc)
     *
     * @see hr.taltalix.pos.data.KasaService#findGasId(java.lang.Long)
     */
    @Override
    public Long findGasId(Long kasaId) throws ServiceException {

        // Selects only the gasId column. The result is null both when no Kasa has the id and when
        // the stored gasId is null.
        final HibernateTemplate hb = getHibernateTemplate();
        final List<Long> list = hb.find("select k.gasId from hr.taltalix.pos.data.Kasa k where k.id = ?", kasaId);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public Integer sljedeciBrojRacuna(Long kasaId) throws ServiceException {

        // A null id or -1 is refused before the database is touched. The number is taken and the
        // counter advanced in one call. SQL and Hibernate errors come back as Spring's unchecked
        // DataRetrievalFailureException, not as ServiceException.
        if (null == kasaId || kasaId == -1) {
            throw new DataRetrievalFailureException("Kasa id = -1");
        }
        try {
            final Session session = getSession();
            return generateBrojRacuna(session, kasaId);
        } catch (SQLException | HibernateException e) {
            throw new DataRetrievalFailureException(BUNDLE.getString("error.citanjeSlijedBrRn"), e);
        }
    }

    @Override
    public Integer sljedeciBrojNarudzbe(Long kasaId) throws ServiceException {

        // Same guard and error mapping as sljedeciBrojRacuna, including the same bundle message,
        // but it advances the narudzba counter through generateBrojNarudzbe.
        if (null == kasaId || kasaId == -1) {
            throw new DataRetrievalFailureException("Kasa id = -1");
        }
        try {
            final Session session = getSession();
            return generateBrojNarudzbe(session, kasaId);
        } catch (SQLException | HibernateException e) {
            throw new DataRetrievalFailureException(BUNDLE.getString("error.citanjeSlijedBrRn"), e);
        }
    }

    @Override
    public void save(Tekst tekst) {
        // Null is rejected with a fixed message, not a bundle text. Nothing is flushed here.
        if (tekst == null) {
            throw new IllegalArgumentException("Tekst == null.");
        }

        final HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(tekst);
    }

    @Override
    public Collection<Komentar> findKomentari(Kasa kasa) throws ServiceException {

        // Komentar rows whose kasaId equals the kasa's id, in no set order.
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.Komentar k where k.kasaId = ?", kasa.getId());
    }

    @Override
    public Komentar findKomentar(Kasa kasa, String tekst) throws ServiceException {

        // The comparison ignores case because both sides are upper-cased, so "abc" finds a
        // Komentar stored as "ABC". With several matches the first row is returned.
        final HibernateTemplate hb = getHibernateTemplate();
        final List<Komentar> list =
            hb.find("from hr.taltalix.pos.data.Komentar k where k.kasaId = ? and upper(k.tekst) = upper(?)",
                new Object[] { kasa.getId(), tekst });
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    @Override
    public Collection<Napomena> findNapomene(Kasa kasa) throws ServiceException {

        // Napomena rows whose kasaId equals the kasa's id, in no set order.
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.Napomena k where k.kasaId = ?", kasa.getId());
    }

    /* *********************************************************************
     * @see hr.taltalix.pos.data.KasaService#findText
     **********************************************************************/
    @Override
    public Collection<Tekst> findText(Kasa kasa, Tekst klasa) throws ServiceException {

        // Only the runtime class name of klasa is used. HQL's k.class compares the stored entity
        // type, so any instance of the wanted type returns that kasa's rows of exactly that type
        // and not of its subclasses.
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.Tekst k where k.kasaId = ? and k.class = ?",
            new Object[] { kasa.getId(), klasa.getClass().getName() });
    }

    @Override
    public Napomena findNapomena(Long kasaId, String tekst) throws ServiceException {

        // Exact, case-sensitive match on tekst, unlike findKomentar. The kasa id is passed
        // directly rather than through a Kasa.
        final HibernateTemplate hb = getHibernateTemplate();
        final List<Napomena> list =
            hb.find("from hr.taltalix.pos.data.Napomena k where k.kasaId = ? and k.tekst = ?", new Object[] {
                kasaId, tekst
            });
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /* *********************************************************************
      * @see hr.taltalix.pos.data.KasaService#findBrojSlijedeceNarudzbe(hr.taltalix.pos.data
      * .Kasa)
      **********************************************************************/
    @Override
    public synchronized int findBrojSlijedeceNarudzbe(Kasa kasa) throws ServiceException {

        // Reads the number the next narudzba would receive without advancing the counter. With no
        // counter row yet it returns 1, which is what generateBrojNarudzbe hands out first.
        // synchronized orders only calls on this instance.
        PreparedStatement qps = null;
        try {
            final Connection conn = getConnection();
            // 1. Najprije pokusamo ako vec postoji broj narudzbe...
            qps = conn.prepareStatement(QUERY_BROJAC_NARUDZBE);
            qps.setLong(1, kasa.getId());

            final ResultSet rs = qps.executeQuery();
            if (rs.next()) {
                final int i = rs.getInt(1);
                return i;
            } else {
                return 1;
            }
        } catch (HibernateException e) {
            throw new ServiceException(BUNDLE.getString("error.vezaNaBazu"), e) {
                // Nothing Here
            };
        } catch (SQLException e) {
            throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e) {
                // Nothing Here
            };
        } finally {
            try {
                if (null != qps) {
                    qps.close();
                }
            } catch (SQLException e) {
                throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e) {
                    // Nothing Here
                };
            }
        }
    }

    /* *********************************************************************
      * @see hr.taltalix.pos.data.KasaService#setBrojSlijedeceNarudzbe
      **********************************************************************/
    @Override
    public void setBrojSlijedeceNarudzbe(Kasa kasa, int brojRacuna) throws ServiceException {

        // Stores brojRacuna as the next narudzba number. The SELECT decides between inserting a
        // new row and updating the existing one. The insert binds the kasa id first and the value
        // second, following the table's column order, since the INSERT names no columns.
        PreparedStatement qps = null;
        try {
            final Connection conn = getConnection();
            // 1. Najprije pokusamo ako vec postoji broj narudzbe...
            qps = conn.prepareStatement(QUERY_BROJAC_NARUDZBE);
            qps.setLong(1, kasa.getId());

            final ResultSet rs = qps.executeQuery();
            // No counter row exists yet for this kasa, so one is created holding the given value.
            if (!rs.next()) {
                final PreparedStatement ips = conn.prepareStatement(INSERT_BROJAC_NARUDZBE);
                try {
                    ips.setLong(1, kasa.getId());
                    ips.setInt(2, brojRacuna);
                    ips.executeUpdate();
                    logger.debug("sljedeci redniBroj racuna = " + brojRacuna);
                } finally {
                    ips.close();
                }
            } else {
                final PreparedStatement ups = conn.prepareStatement(UPDATE_BROJAC_NARUDZBE);
                try {
                    ups.setInt(1, brojRacuna);
                    ups.setLong(2, kasa.getId());

                    ups.executeUpdate();
                } catch (SQLException sqle) {
                    logger.error("Greska u brojacu racuna", sqle);
                    throw sqle;
                } finally {
                    ups.close();
                }
            }
        } catch (HibernateException e) {
            throw new ServiceException(BUNDLE.getString("error.vezaNaBazu"), e) {
                // Nothing Here
            };
        } catch (SQLException e) {
            throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e) {
                // Nothing Here
            };
        } finally {
            try {
                if (null != qps) {
                    qps.close();
                }
            } catch (SQLException e) {
                throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e) {
                    // Nothing Here
                };
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * hr.taltalix.pos.data.KasaService#findBrojSlijedecegRacuna(hr.taltalix.pos.data
     * .Kasa)
     */
    @Override
    public synchronized int findBrojSlijedecegRacuna(Kasa kasa) throws ServiceException {

        // Reads the racun counter the same way findBrojSlijedeceNarudzbe reads the narudzba one:
        // the stored next number, or 1 when the kasa has no row yet, without advancing it.
        PreparedStatement qps = null;
        try {
            final Connection conn = getConnection();
            // Najprije pokusamo ako vec postoji broj racuna...
            qps = conn.prepareStatement(QUERY_BROJAC_RACUNA);
            qps.setLong(1, kasa.getId());

            final ResultSet rs = qps.executeQuery();
            if (rs.next()) {
                final int i = rs.getInt(1);
                return i;
            } else {
                return 1;
            }
        } catch (HibernateException e) {
            throw new ServiceException(BUNDLE.getString("error.vezaNaBazu"), e) {
                // Nothing Here
            };
        } catch (SQLException e) {
            throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e) {
                // Nothing Here
            };
        } finally {
            try {
                if (null != qps) {
                    qps.close();
                }
            } catch (SQLException e) {
                throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e) {
                    // Nothing Here
                };
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * hr.taltalix.pos.data.KasaService#fixSlijedeciBrojRacunaRacuna(hr.taltalix.pos
     * .data.Kasa)
     */
    @Override
    public synchronized void fixSlijedeciBrojRacunaRacuna(Kasa kasa) throws ServiceException {

        // Sets the racun counter to one past the highest REDNI_BROJ_RACUNA the kasa has in
        // kasa.getGodina(); with a highest number of 41 the stored value becomes 42. Parameters
        // bind kasa id, year and kasa id, in that order. With no numbered racun that year, MAX
        // gives NULL and standard SQL stores NULL, which a later getInt reads as 0. Without a
        // counter row nothing is updated.
        PreparedStatement qps = null;
        try {
            final Connection conn = getConnection();
            // Ispravi broj...
            qps = conn.prepareStatement(POPRAVI_BROJAC_RACUNA);
            qps.setLong(1, kasa.getId());
            qps.setLong(2, kasa.getGodina());
            qps.setLong(3, kasa.getId());

            qps.execute();
        } catch (HibernateException e) {
            throw new ServiceException(BUNDLE.getString("error.vezaNaBazu"), e) {
                // Nothing Here
            };
        } catch (SQLException e) {
            throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e) {
                // Nothing Here
            };
        } finally {
            try {
                if (null != qps) {
                    qps.close();
                }
            } catch (SQLException e) {
                throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e) {
                    // Nothing Here
                };
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * hr.taltalix.pos.data.KasaService#saveBrojSlijedecegRacuna(hr.taltalix.pos.data
     * .Kasa, int)
     */
    @Override
    public void saveBrojSlijedecegRacuna(Kasa kasa, int brojRacuna) throws ServiceException {

        // Same insert-or-update pattern as setBrojSlijedeceNarudzbe, applied to the racun counter
        // table. The stored value is the number the next racun will receive.
        PreparedStatement qps = null;
        try {
            final Connection conn = getConnection();
            // 1. Najprije pokusamo ako vec postoji broj racuna...
            qps = conn.prepareStatement(QUERY_BROJAC_RACUNA);
            qps.setLong(1, kasa.getId());

            final ResultSet rs = qps.executeQuery();
            if (!rs.next()) {
                final PreparedStatement ips = conn.prepareStatement(INSERT_BROJAC_RACUNA);
                try {
                    ips.setLong(1, kasa.getId());
                    ips.setInt(2, brojRacuna);
                    ips.executeUpdate();
                    logger.debug("sljedeci redniBroj racuna = " + brojRacuna);
                } finally {
                    ips.close();
                }
            } else {
                final PreparedStatement ups = conn.prepareStatement(UPDATE_BROJAC_RACUNA);
                try {
                    ups.setInt(1, brojRacuna);
                    ups.setLong(2, kasa.getId());

                    ups.executeUpdate();
                } catch (SQLException sqle) {
                    logger.error("Greska u brojacu racuna", sqle);
                    throw sqle;
                } finally {
                    ups.close();
                }
            }
        } catch (HibernateException e) {
            throw new ServiceException(BUNDLE.getString("error.vezaNaBazu"), e) {
                // Nothing Here
            };
        } catch (SQLException e) {
            throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e) {
                // Nothing Here
            };
        } finally {
            try {
                if (null != qps) {
                    qps.close();
                }
            } catch (SQLException e) {
                throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e) {
                    // Nothing Here
                };
            }
        }
    }

    /* *********************************************************************
     * @see hr.taltalix.pos.data.KasaService#findMenuSlojevi(hr.taltalix.pos.data.Kasa)
     **********************************************************************/
    @SuppressWarnings("unchecked")
    @Override
    public Collection<MenuSloj> findMenuSlojevi(Kasa kasa) throws ServiceException {

        // Layers of the kasa with tip 0, in no set order; findNestalniSlojevi runs the same filter
        // ordered by redosljed.
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from MenuSloj k where k.kasaId = ? and k.tip = ?", new Object[] {
            kasa.getId(), Integer.valueOf(0)
        });
    }

    /*
    * (non-Javadoc)
    * @see
    * hr.taltalix.pos.data.KasaService#findAllMenuSlojevi(hr.taltalix.pos.data.Kasa)
    */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<MenuSloj> findAllMenuSlojevi(Kasa kasa) throws ServiceException {

        // Every layer of the kasa whatever its tip, unordered; findSlojevi returns the same set
        // sorted by redosljed.
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from MenuSloj k where k.kasaId = ?", new Object[] { kasa.getId() });
    }

    /* *********************************************************************
     * @see hr.taltalix.pos.data.KasaService#findMenuSlojeviByType(hr.taltalix.pos.data.Kasa, int)
     **********************************************************************/
    @SuppressWarnings("unchecked")
    @Override
    public Collection<MenuSloj> findMenuSlojeviByType(Kasa kasa, int tip) throws ServiceException {

        // The general form of the tip filters below; the int tip is autoboxed for the query
        // parameter.
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from MenuSloj k where k.kasaId = ? and k.tip = ?", new Object[] { kasa.getId(), tip });
    }

    /*
    * (non-Javadoc)
    * @see
    * hr.taltalix.pos.data.KasaService#findIsDozvoljenUnos(hr.taltalix.pos.data.Kasa)
    */
    @Override
    public boolean findIsDozvoljenUnos(Kasa kasa) {

        // Goes through find(kasa), which queries by id, instead of trusting the flag on the passed
        // object; a kasa that no longer exists yields false.
        final Kasa k = find(kasa);
        return null != k && k.isDozvoljenUnos();
    }

    /*
    * (non-Javadoc)
    * @see
    * hr.taltalix.pos.data.KasaService#findStanjeBlagajne(hr.taltalix.pos.data.Kasa,
    * java.util.Date)
    */
    @Override
    public String findStanjeBlagajne(final Kasa kasa, final Date datum) throws ServiceException {

        // Both arguments are required. "O" is returned only when the passed Kasa's own datum
        // equals datum (Date.equals, to the millisecond) and its dozvoljenUnos is set. Otherwise a
        // positive RacunService.count for that kasa and date gives "Z", and anything else gives
        // "N". The first test uses the passed object, not a fresh read. racunService must have
        // been injected first.
        if (null == kasa) {
            throw new IllegalArgumentException("Kasa == null");
        }
        if (null == datum) {
            throw new IllegalArgumentException("Datum == null");
        }
        // koristi datum i dozvoljenUnos iz kase
        if (kasa.getDatum().equals(datum) && kasa.isDozvoljenUnos()) {
            return "O";
        }
        // onda i da nema dozvoljenUnos
        if (getRacunService().count(kasa, datum) > 0) {
            return "Z";
        }
        return "N";
    }

    /**
     * Returns the injected RacunService as is; it is null until setRacunService runs.
     */
    private RacunService getRacunService() {

        return this.racunService;
    }

    /* *********************************************************************
     * @see hr.taltalix.pos.data.KasaService#findSlojevi(hr.taltalix.pos.data.Kasa)
     **********************************************************************/
    @SuppressWarnings("unchecked")
    @Override
    public Collection<MenuSloj> findSlojevi(Kasa kasa) throws ServiceException {

        // All layers of the kasa in ascending redosljed. findFirstMenuSloj relies on this order,
        // and deleteMenuSlojevi walks this same set.
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? order by k.redosljed", kasa.getId());
    }

    /* *********************************************************************
      * @see
      *
      * hr.taltalix.pos.data.KasaService#findNestalniSlojevi(hr.taltalix.pos.data.Kasa)
      **********************************************************************/
    @SuppressWarnings("unchecked")
    @Override
    public Collection<? extends MenuSloj> findNestalniSlojevi(Kasa kasa) throws ServiceException {

        // Same tip 0 filter as findMenuSlojevi, but sorted by redosljed.
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? and k.tip = ? order by k.redosljed",
            new Object[] { kasa.getId(), Integer.valueOf(0) });
    }

    /*
    * (non-Javadoc)
    * @see
    * hr.taltalix.pos.data.KasaService#findMenuSloj(java.lang.Long)
    */
    @Override
    public MenuSloj findMenuSloj(Long id) throws ServiceException {

        // Looks the layer up by id; returns null when the id is unknown.
        final HibernateTemplate hb = getHibernateTemplate();
        final List list = hb.find("from hr.taltalix.pos.data.MenuSloj k where k.id = ?", id);

        if (list.isEmpty()) {
            return null;
        }

        return (MenuSloj) list.get(0);
    }

    /*
    * (non-Javadoc)
    * @see
    * hr.taltalix.pos.data.KasaService#findMenuSloj(hr.taltalix.pos.data.Kasa,
    * java.lang.String)
    */
    @Override
    public MenuSloj findMenuSloj(final Kasa kasa, final String slojName) throws ServiceException {

        // Exact naziv match within the kasa, of any tip; with duplicates the first row is
        // returned.
        final HibernateTemplate hb = getHibernateTemplate();
        final List list = hb.find(
            "from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? and k.naziv = ?",
            new Object[] { kasa.getId(), slojName });

        if (list.isEmpty()) {
            return null;
        }

        return (MenuSloj) list.get(0);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * hr.taltalix.pos.data.KasaService#findFirstMenuSloj(hr.taltalix.pos.data.Kasa)
     */
    @Override
    public MenuSloj findFirstMenuSloj(Kasa kasa) throws ServiceException {

        // Returns the layer of any tip with the lowest redosljed, or null when the kasa has none.
        final Collection<MenuSloj> slojevi = findSlojevi(kasa);
        if (slojevi.isEmpty()) {
            return null;
        }

        return slojevi.iterator().next();
    }

    @Override
    public MenuSloj findStalniMenuSloj(Kasa kasa) throws ServiceException {

        // First tip 1 layer of the kasa, or null. The query has no order by, so with several such
        // layers which one comes first is not fixed.
        final HibernateTemplate hb = getHibernateTemplate();
        final List list = hb.find("from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? and k.tip = ?", new Object[] {
            kasa.getId(), Integer.valueOf(1)
        });

        if (list.isEmpty()) {
            return null;
        }

        return (MenuSloj) list.get(0);
    }

    /*
    * (non-Javadoc)
    * @see hr.taltalix.pos.data.KasaService#findMaliMenuSloj(hr.taltalix.pos.data.Kasa)
    */
    @Override
    public MenuSloj findMaliMenuSloj(final Kasa kasa) throws ServiceException {

        // Same lookup as findStalniMenuSloj, for tip 2.
        final HibernateTemplate hb = getHibernateTemplate();
        final List list = hb.find("from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? and k.tip = ?", new Object[] {
            kasa.getId(), Integer.valueOf(2)
        });

        if (list.isEmpty()) {
            return null;
        }

        return (MenuSloj) list.get(0);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * hr.taltalix.pos.data.KasaService#deleteMenuSlojeviAll(hr.taltalix.pos.data.Kasa)
     */
    @Override
    public void deleteMenuSlojeviAll(final Kasa kasa) throws ServiceException {

        // Removes the kasa's MenuItem rows first, chosen through a subquery on its layer ids, and
        // only then the layers, so no item is left with the menuSlojId of a removed layer. Both
        // steps load the entities and delete them one by one through the session, unlike the bulk
        // delete in deleteMenuSlojevi.
        final HibernateTemplate hb = getHibernateTemplate();
        // 1. Stavke menu sloja
        final StringBuilder hql = new StringBuilder("from ");
        hql.append(MenuItem.class.getName());
        hql.append(" where menuSlojId in (SELECT ms.id FROM ");
        hql.append(MenuSloj.class.getName());
        hql.append(" ms ");
        hql.append("   WHERE ms.kasaId = ? )");
        hb.deleteAll(hb.find(hql.toString(), kasa.getId()));

        // 2. Sloj menija
        hb.deleteAll(hb.find("from MenuSloj where kasaId = ?", kasa.getId()));
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * hr.taltalix.pos.data.KasaService#save(hr.taltalix.pos.data.Kasa,
     * hr.taltalix.pos.data.MenuSloj)
     */
    @Override
    public MenuSloj save(Kasa kasa, MenuSloj menuSloj) throws ServiceException {

        // Only menuSloj is written. The kasa argument is not copied onto the layer, so the layer
        // is saved with whatever kasaId it already carries.
        final HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(menuSloj);

        return menuSloj;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * hr.taltalix.pos.data.KasaService#findMenuItems(hr.taltalix.pos.data.Kasa,
     * hr.taltalix.pos.data.MenuSloj)
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<MenuItem> findMenuItems(Kasa kasa, MenuSloj menuSloj) throws ServiceException {

        // Items are selected by menuSloj's id alone, in no set order.
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from MenuItem k where k.menuSlojId = ?", menuSloj.getId());
    }

    /*
    * (non-Javadoc)
    * @see hr.taltalix.pos.data.KasaService#save(hr.taltalix.pos.data.MenuItem)
    */
    @Override
    public void save(MenuItem menuItem) throws ServiceException {

        // Insert or update without a null check or flush.
        final HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(menuItem);
    }

    /*
     * (non-Javadoc)
     *
     * @see hr.taltalix.pos.data.KasaService#save(hr.taltalix.pos.data.MenuSloj)
     */
    @Override
    public void save(MenuSloj menuSloj) throws ServiceException {

        // Same as save(Kasa, MenuSloj): the layer is saved with the kasaId it already holds.
        final HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(menuSloj);
    }

    /* *********************************************************************
      * @see
      * hr.taltalix.pos.data.KasaService#saveMenuItems(java.util.Collection)
      **********************************************************************/
    @Override
    public void saveMenuItems(Collection<MenuItem> menuItems) throws ServiceException {

        // Each item is inserted or updated through saveOrUpdateAll; nothing is flushed here.
        final HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdateAll(menuItems);
    }

    /* *********************************************************************
    * @see hr.taltalix.pos.data.KasaService#saveTekst(java.util.Collection)
    **********************************************************************/
    @Override
    public void saveTekst(Collection<Tekst> tekst) throws ServiceException {

        // Each Tekst is inserted or updated through saveOrUpdateAll; nothing is flushed here.
        final HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdateAll(tekst);
    }

    /*
    * (non-Javadoc)
    * @see
    * hr.taltalix.pos.data.KasaService#deleteMenuSlojevi(hr.taltalix.pos.data
    * .Kasa)
    */
    @Override
    public void deleteMenuSlojevi(Kasa kasa) throws ServiceException {

        // For each layer of the kasa, its MenuFunkcija, MenuArtikal and MenuItem rows are loaded
        // and deleted through the session before the layers go. The layers themselves are removed
        // by one HQL bulk delete, which applies no Hibernate cascades and does not update MenuSloj
        // objects already loaded in the session.
        final HibernateTemplate hb = getHibernateTemplate();

        final Collection<MenuSloj> findSlojevi = findSlojevi(kasa);
        for (MenuSloj menuSloj : findSlojevi) {
            // Grupa Funkcija
            hb.deleteAll(hb.find("from hr.taltalix.pos.data.MenuFunkcija where menuSlojId = ?", menuSloj.getId()));
            // Grupa Artikala
            hb.deleteAll(hb.find("from hr.taltalix.pos.data.MenuArtikal where menuSlojId = ?", menuSloj.getId()));
            // Stavke menija
            hb.deleteAll(hb.find("from hr.taltalix.pos.data.MenuItem where menuSlojId = ?", menuSloj.getId()));
        }
        hb.bulkUpdate("delete from hr.taltalix.pos.data.MenuSloj where kasaId = ?", kasa.getId());
    }

    /*
    * (non-Javadoc)
    * @see
    * hr.taltalix.pos.data.KasaService#resetCounters(hr.taltalix.pos.data.Kasa)
    */
    @Override
    public void resetCounters(Kasa kasa) throws ServiceException {

        // Sets both the racun and the narudzba counter of the kasa back to 1 with plain UPDATEs,
        // so a kasa without counter rows gets none; the generators would then insert a row and
        // start at 1 anyway. If the first statement fails, the second does not run and the
        // SQLException comes back as ServiceException carrying its own message.
        getSession();
        final Connection conn = getConnection();
        try {
            PreparedStatement ps = conn.prepareStatement(SQL_RESET_BROJEVI_RACUNA);
            try {
                ps.setLong(1, kasa.getId());
                ps.execute();
            } finally {
                ps.close();
            }

            ps = conn.prepareStatement(SQL_RESET_BROJEVI_NARUDZBI);
            try {
                ps.setLong(1, kasa.getId());
                ps.execute();
            } finally {
                ps.close();
            }

        } catch (SQLException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /*
    * (non-Javadoc)
    * @see hr.taltalix.pos.data.KasaService#evict(hr.taltalix.pos.data.Kasa)
    */
    @Override
    public void evict(Kasa kasa) throws ServiceException {

        // The Kasa is detached first, so the flush that follows writes the session's other pending
        // changes but not this Kasa's unsaved edits.
        final HibernateTemplate hb = getHibernateTemplate();
        hb.evict(kasa);
        hb.flush();
    }

    /*
    * (non-Javadoc)
    * @see hr.taltalix.pos.data.KasaService#findDatum(hr.taltalix.pos.data.Kasa)
    */
    @Override
    public Date findDatum(Kasa kasa) throws ServiceException {

        // Reads only the stored datum column; null when no Kasa has the id.
        final HibernateTemplate hb = getHibernateTemplate();
        final List<Date> list =
            hb.find("select k.datum from hr.taltalix.pos.data.Kasa k where k.id = ?", new Object[] { kasa.getId() });
        return list.isEmpty() ? null : list.get(0);
    }

    /*
    * (non-Javadoc)
    * @see
    * hr.taltalix.pos.data.KasaService#setStanjeBlagajne(hr.taltalix.pos.data.Kasa,
    * java.lang.String)
    */
    @Override
    public void setStanjeBlagajne(Kasa kasa, String stanjeBlagajne) throws ServiceException {

        // Turns the status into the dozvoljenUnos flag: "O" stores true and "Z" stores false. Any
        // other value, including "N" and null, is rejected before any update. The HQL bulk update
        // goes straight to the database, so a Kasa already loaded in the session keeps its old
        // dozvoljenUnos until it is reloaded.
        final HibernateTemplate hb = getHibernateTemplate();

        final StringBuilder sb = new StringBuilder("update hr.taltalix.pos.data.Kasa set dozvoljenUnos = ");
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

    /* *********************************************************************
     * @see hr.taltalix.pos.data.KasaService#consistencyCheck(hr.taltalix.pos.data.Kasa)
     **********************************************************************/
    @Override
    public void consistencyCheck(Kasa kasa) throws ServiceException {

        // Looks for NaplataRacuna rows whose racun has no redniBrojRacuna and whose racun belongs
        // to a kasa with the argument's sifra. A single such row makes the check fail with
        // error.otvoreneNarudzbeSNaplatom. The kasa is matched by sifra, not id, so every Kasa
        // sharing that sifra is covered.
        getHibernateTemplate();
        final Criteria criteria = getSession().createCriteria(NaplataRacuna.class);
        final Criteria racunCriteria = criteria.createCriteria("racun");
        final Criteria racunKasaCriteria = racunCriteria.createCriteria("kasa");
        racunCriteria.add(Restrictions.isNull("redniBrojRacuna"));
        racunKasaCriteria.add(Restrictions.eq("sifra", kasa.getSifra()));

        @SuppressWarnings("unchecked")
        final List<NaplataRacuna> list = criteria.list();
        if (!list.isEmpty()) {
            throw new ServiceException(BUNDLE.getString("error.otvoreneNarudzbeSNaplatom"));
        }
    }

    /*
    * (non-Javadoc)
    * @see hr.taltalix.pos.data.KasaService#findTitleById(java.lang.Long)
    */
    @Override
    public String findTitleById(Long kasaId) throws ServiceException {

        // Joins sifra and naziv with ' - ' inside the query, so sifra "01" and naziv "Bar" give
        // "01 - Bar". An unknown id yields an empty string instead of null.
        final HibernateTemplate hb = getHibernateTemplate();
        final List<String> list =
            hb.find("select k.sifra || ' - ' || k.naziv from hr.taltalix.pos.data.Kasa k where k.id = ?", kasaId);
        return list.isEmpty() ? "" : list.get(0);
    }

    /*
    * (non-Javadoc)
    * @see
    * hr.taltalix.pos.data.KasaService#findSlijed(hr.taltalix.pos.data.Kasa,
    * java.lang.String)
    */
    @Override
    public Slijed findSlijed(final Kasa kasa, final String naziv) throws ServiceException {

        // Matches kasa id and exact naziv. A sole match is evicted and returned detached;
        // duplicates log a warning and return the first row without eviction.
        final HibernateTemplate hb = getHibernateTemplate();
        final List list = hb.find(
            "from hr.taltalix.pos.data.Slijed k where k.kasaId = ? and k.naziv = ?",
            new Object[] { kasa.getId(), naziv });
        switch (list.size()) {
            case 1:
                final Slijed slijed = (Slijed) list.get(0);
                hb.evict(slijed);
                return slijed;
            case 0:
                return null;
            default:
                logger.warn("Pronadjeno vi\u0161e grupa stavaka za naziv " + naziv +
                    " vracena prva instanca"); //$NON-NLS-1$
                return (Slijed) list.get(0);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see hr.taltalix.pos.data.KasaService#findSlijedove(hr.taltalix.pos.data.Kasa)
     */
    @Override
    public Collection<Slijed> findSlijedove(Kasa kasa) throws ServiceException {

        // Ordered by redoslijed descending, highest first, which is the reverse of the ascending
        // order findSlojevi uses for layers.
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.Slijed k where k.kasaId = ? order by k.redoslijed desc", kasa.getId());
    }

    /*
     * (non-Javadoc)
     *
     * @see hr.taltalix.pos.data.KasaService#save(hr.taltalix.pos.data.Slijed)
     */
    @Override
    public void save(Slijed slijed) throws ServiceException {

        final HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(slijed);
    }

    /**
     * Delete slijedove.
     *
     * @param Slijedovi
     *            the slijedovi
     * @throws ServiceException
     *             the service exception
     */
    @Override
    public void deleteSlijedove(final Collection<? extends Slijed> Slijedovi) throws ServiceException {

        // Deletes exactly the instances passed in, each through the session.
        final HibernateTemplate hb = getHibernateTemplate();
        hb.deleteAll(Slijedovi);
    }

    @Override
    public void deleteSlijedove(final Kasa kasa) throws ServiceException {

        // Loads every Slijed of the kasa and deletes them one by one, so session state and
        // cascades apply.
        final HibernateTemplate hb = getHibernateTemplate();
        hb.deleteAll(hb.find("from Slijed k where k.kasaId = ?", kasa.getId()));
    }

    /*
    * (non-Javadoc)
    * @see hr.taltalix.pos.data.KasaService#findPoruke(hr.taltalix.pos.data.Kasa)
    */
    @Override
    public Collection<? extends Poruka> findPoruke(Kasa kasa) throws ServiceException {

        // All Poruka rows of the kasa, in no set order.
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.Poruka k where k.kasaId = ?", kasa.getId());
    }

    /*
    * (non-Javadoc)
    * @see
    * hr.taltalix.pos.data.KasaService#findPoruka(hr.taltalix.pos.data.Kasa,
    * java.lang.String)
    */
    @Override
    public Poruka findPoruka(final Kasa kasa, final String poruka) {

        // Exact, case-sensitive match on tekst within the kasa; with duplicates the first row is
        // returned.
        final HibernateTemplate hb = getHibernateTemplate();
        final List list =
            hb.find("from hr.taltalix.pos.data.Poruka k where k.kasaId = ? and k.tekst = ?", new Object[] {
                kasa.getId(), poruka
            });

        if (list.isEmpty()) {
            return null;
        }

        return (Poruka) list.get(0);
    }

    @Override
    public Tekst findTekstById(Long id) {

        // Looks the Tekst up by id of any type; returns null when the id is unknown.
        final HibernateTemplate hb = getHibernateTemplate();
        final List list =
            hb.find("from hr.taltalix.pos.data.Tekst t where t.id = ? ", new Object[] {
                id
            });

        if (list.isEmpty()) {
            return null;
        }

        return (Tekst) list.get(0);
    }

    /* *********************************************************************
    * @see hr.taltalix.pos.data.KasaService#deleteTekst(hr.taltalix.pos.data.Kasa,
    *      hr.taltalix.pos.data.Tekst)
    **********************************************************************/
    @Override
    public void deleteTekst(final Kasa kasa, final Tekst tekstType) throws ServiceException {

        // Deletes the kasa's Tekst rows of exactly tekstType's runtime class, using the same
        // k.class match as findText; the kasa's other Tekst types remain.
        final HibernateTemplate hb = getHibernateTemplate();
        hb.deleteAll(hb.find("from  hr.taltalix.pos.data.Tekst t where t.kasaId=? and t.class = ? ", new Object[] {
            kasa.getId(), tekstType.getClass().getName()
        }));
    }

    @Override
    public Collection<Tekst> findAllTextByKasa(final Kasa source) {

        // Every Tekst row of the kasa whatever its type, unordered; deleteAllTekstByKasa removes
        // this same set.
        final HibernateTemplate hb = getHibernateTemplate();
        final Collection<Tekst> list =
            hb.find("from hr.taltalix.pos.data.Tekst t where t.kasaId = ? ", new Object[] {
                source.getId()
            });
        return list;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * hr.taltalix.pos.data.KasaService#deleteAllTekstByKasa(hr.taltalix.pos.data.Kasa)
     */
    @Override
    public void deleteAllTekstByKasa(final Kasa kasa) {

        // Loads all Tekst rows of the kasa, of every type, and deletes them one by one.
        final HibernateTemplate hb = getHibernateTemplate();
        hb.deleteAll(hb.find("from  hr.taltalix.pos.data.Tekst t where t.kasaId=? ",
            new Object[] { kasa.getId() }));
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * hr.taltalix.pos.data.KasaService#findSlojeveZaGrupeArtikala(hr.taltalix.pos.data
     * .Kasa)
     */
    @Override
    public Collection<MenuSloj> findSlojeveZaGrupeArtikala(final Kasa kasa) {

        // Tip 3 layers of the kasa, sorted by naziv ascending rather than by redosljed.
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find(
            "from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? and k.tip = ? order by k.naziv asc",
            new Object[] { kasa.getId(), Integer.valueOf(3) });
    }

    /*
     * (non-Javadoc)
     *
     * @see hr.taltalix.pos.data.KasaService#findSlojeveZaDaljinsko(hr.taltalix.pos.data
     * .Kasa)
     */
    @Override
    public Collection<MenuSloj> findSlojeveZaDaljinsko(Kasa kasa) {

        // Tip 4 layers of the kasa, sorted by redosljed.
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find(
                "from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? and k.tip = ? order by k.redosljed",
                new Object[] { kasa.getId(), Integer.valueOf(4)});
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * hr.taltalix.pos.data.KasaService#findSlojZaGrupuArtikalaExists(hr.taltalix.pos
     * .data.Kasa, java.lang.String)
     */
    @Override
    public boolean findSlojZaGrupuArtikalaExists(final Kasa kasa, final String naziv) {

        // True when any tip 3 layer of the kasa has exactly this naziv; the order by does not
        // affect the answer.
        final HibernateTemplate hb = getHibernateTemplate();
        final List<MenuSloj> list =
            hb.find(
                "from hr.taltalix.pos.data.MenuSloj k where k.kasaId = ? and k.tip = ? and k.naziv = ? order by k.redosljed",
                new Object[] { kasa.getId(), Integer.valueOf(3), naziv }
                    );
        return !list.isEmpty();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * hr.taltalix.pos.data.KasaService#deleteMenuSlojByName(hr.taltalix.pos.data.Kasa,
     * java.lang.String)
     */
    @Override
    public void deleteMenuSlojByName(final Kasa kasa, final String funkcijeSloj) {

        // Deletes the MenuItem rows of the kasa's layers with this naziv first, then those layers,
        // of any tip; a naziv that matches nothing deletes nothing.
        final HibernateTemplate hb = getHibernateTemplate();
        // 1. Stavke menu sloja
        StringBuilder hql = new StringBuilder("from ");
        hql.append(MenuItem.class.getName());
        hql.append(" where menuSlojId in (SELECT ms.id FROM ");
        hql.append(MenuSloj.class.getName());
        hql.append(" ms ");
        hql.append("   WHERE ms.kasaId = ? ");
        hql.append("   and ms.naziv = ? )");
        hb.deleteAll(hb.find(
            hql.toString(),
            new Object[] { kasa.getId(), funkcijeSloj }));
        // 2. Sloj menija
        hb.deleteAll(hb.find("from hr.taltalix.pos.data.MenuSloj ms where ms.kasaId = ? and ms.naziv = ?",
            new Object[] { kasa.getId(), funkcijeSloj }));
    }
    
    /*
     * (non-Javadoc)
     *
     * @see
     * hr.taltalix.pos.data.KasaService#deleteMenuSlojByType(hr.taltalix.pos.data.Kasa,
     * int)
     */
    @Override
    public void deleteMenuSlojByType(Kasa kasa, int type) throws ServiceException {
        // Same two-step delete as deleteMenuSlojByName, filtered by tip instead of naziv, so all
        // the kasa's layers of that tip and their items are removed.
        final HibernateTemplate hb = getHibernateTemplate();
        // 1. Stavke menu sloja
        StringBuilder hql = new StringBuilder("from ");
        hql.append(MenuItem.class.getName());
        hql.append(" where menuSlojId in (SELECT ms.id FROM ");
        hql.append(MenuSloj.class.getName());
        hql.append(" ms ");
        hql.append("   WHERE ms.kasaId = ? ");
        hql.append("   and ms.tip = ? )");
        hb.deleteAll(hb.find(
            hql.toString(),
            new Object[] { kasa.getId(), type }));
        // 2. Sloj menija
        hb.deleteAll(hb.find("from hr.taltalix.pos.data.MenuSloj ms where ms.kasaId = ? and ms.tip = ?",
            new Object[] { kasa.getId(), type }));
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * hr.taltalix.pos.data.KasaService#menuSlojHasMenuItems(hr.taltalix.pos.data.MenuSloj
     * )
     */
    @Override
    public boolean menuSlojHasMenuItems(MenuSloj menuSloj) throws ServiceException {

        // Counts the items whose menuSlojId is the layer's id. The result is false when the list
        // is empty or the count is zero or less, and true otherwise.
        final HibernateTemplate hb = getHibernateTemplate();
        final List list =
            hb.find("select count (*) from hr.taltalix.pos.data.MenuItem mi where mi.menuSlojId = ?",
                menuSloj.getId());

        if (list.isEmpty() || getCountValue(list.get(0)) <= 0) {
            return false;
        }

        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see hr.taltalix.pos.data.KasaService#findAktivneOffline()
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<Kasa> findAktivneOffline() {

        // Active kase whose ofline flag is true, sorted by sifra.
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.Kasa k where k.aktivno = true and k.ofline = true order by k.sifra");
    }

    @SuppressWarnings("unchecked")
    @Override
    public Collection<Kasa> findAktivneOnline() {

        // Active kase whose ofline flag is false. Under SQL comparison rules, a null ofline column
        // matches neither this query nor findAktivneOffline.
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.Kasa k where k.aktivno = true and k.ofline = false order by k.sifra");
    }

    /*
    * (non-Javadoc)
    * @see
    * hr.taltalix.pos.data.KasaService#isCentralniKonobari()
    */
    @Override
    public boolean isCentralniKonobari() {

        // Asks whether any active Kasa has centralniKonobari set. setMaxResults(1) limits the
        // query to the first hit, which is enough for a yes or no answer.
        getHibernateTemplate();
        final Criteria criteria = getSession().createCriteria(Kasa.class);
        criteria.add(Restrictions.eq("centralniKonobari", true));
        criteria.add(Restrictions.eq("aktivno", true));
        criteria.setMaxResults(1);
        @SuppressWarnings("unchecked")
        final List<Kasa> list = criteria.list();

        return null != list && !list.isEmpty();
    }

    /**
     * Brise stavku menija.
     */
    public void delete(MenuItem menuItem) {

        // Null is rejected with the bundle's error.menuItem text; the delete is not flushed here.
        if (menuItem == null) {
            throw new IllegalArgumentException(BUNDLE.getString("error.menuItem"));
        }

        final HibernateTemplate hb = getHibernateTemplate();
        hb.delete(menuItem);
    }

    /**
     * Brise sloj menija.
     */
    public void delete(MenuSloj menuSloj) {

        // Only the layer itself is deleted; its MenuItem rows are left in place, unlike in
        // deleteMenuSlojByName and deleteMenuSlojByType.
        if (menuSloj == null) {
            throw new IllegalArgumentException(BUNDLE.getString("error.menuSloj"));
        }

        final HibernateTemplate hb = getHibernateTemplate();
        hb.delete(menuSloj);

    }

    /**
     * Generate broj racuna.
     *
     * @param session
     *            the session
     * @param kasaId
     *            the kasa id
     * @return the integer
     * @throws SQLException
     *             the sQL exception
     * @throws HibernateException
     *             the hibernate exception
     */
    private synchronized Integer generateBrojRacuna(Session session, final Long kasaId) throws
        SQLException, HibernateException {

        // synchronized serialises callers on this instance. The conditional UPDATE further down
        // also guards against any other writer that changes the same counter row between the read
        // and the write.
        final Connection conn = getConnection();
        int result;
        int rows;
        // Hands out the current counter value and stores value + 1. With next_value 7 this call
        // returns 7 and leaves 8. The loop repeats only when the UPDATE touched no row, meaning
        // the row was removed or its value changed between the read and the write; the read is
        // then redone.
        do {
            final PreparedStatement qps = conn.prepareStatement(QUERY_BROJAC_RACUNA);
            qps.setLong(1, kasaId);
            try {
                final ResultSet rs = qps.executeQuery();
                // No row yet: the first number is 1, and the row is created holding 2 for the next
                // call. The return happens inside the loop, and the finally blocks still close
                // both statements.
                if (!rs.next()) {
                    final PreparedStatement ips = conn.prepareStatement(INSERT_BROJAC_RACUNA);
                    try {
                        ips.setLong(1, kasaId);
                        final int first = 1;
                        ips.setInt(2, first + 1);
                        ips.executeUpdate();
                        logger.debug("sljedeci redniBroj racuna = " + first); //$NON-NLS-1$
                        return first;
                    } finally {
                        ips.close();
                    }
                }
                // result is the number to hand out. It stands only if the following UPDATE still
                // finds next_value equal to it.
                result = rs.getInt(1);
                rs.close();
            } catch (SQLException sqle) {
                logger.error("Greska u citanju broja racuna", sqle);
                throw sqle;
            } finally {
                qps.close();
            }
            final PreparedStatement ups = conn.prepareStatement(UPDATE_BROJAC_RACUNA_AKO_NEPROMIJENJEN);
            try {
                // Bind order: the new value result + 1, then the kasa id, then the value that was
                // read, which the WHERE clause must still find.
                ups.setInt(1, result + 1);
                ups.setLong(2, kasaId);
                ups.setInt(3, result);

                rows = ups.executeUpdate();
            } catch (SQLException | HibernateException sqle) {
                logger.error("Greska u brojacu racuna", sqle);
                throw sqle;
            } finally {
                ups.close();
            }
        } while (rows == 0);
        logger.debug("sljedeci redniBroj racuna = " + result); //$NON-NLS-1$
        return result;
    }

    /**
     * Generate broj narudzbe.
     *
     * @param session
     *            the session
     * @param kasaId
     *            the kasa id
     * @return the integer
     * @throws SQLException
     *             the sQL exception
     * @throws HibernateException
     *             the hibernate exception
     */
    private synchronized Integer generateBrojNarudzbe(Session session, final Long kasaId) throws
        SQLException, HibernateException {

        // Same read, insert-or-update cycle as generateBrojRacuna, on the narudzba table. The
        // first call for a kasa likewise returns 1 and stores 2.
        final Connection conn = getConnection();
        int result;
        int rows;
        do {
            final PreparedStatement qps = conn.prepareStatement(QUERY_BROJAC_NARUDZBE);
            qps.setLong(1, kasaId);
            try {
                final ResultSet rs = qps.executeQuery();
                if (!rs.next()) {
                    final PreparedStatement ips = conn.prepareStatement(INSERT_BROJAC_NARUDZBE);
                    try {
                        ips.setLong(1, kasaId);
                        final int first = 1;
                        ips.setInt(2, first + 1);
                        ips.executeUpdate();
                        logger.debug("sljedeci redniBroj narudzbe = " + first); //$NON-NLS-1$
                        return first;
                    } finally {
                        ips.close();
                    }
                }
                result = rs.getInt(1);
                rs.close();
            } catch (SQLException sqle) {
                logger.error("Greska u citanju broja narudzbe", sqle);
                throw sqle;
            } finally {
                qps.close();
            }
            // This UPDATE matches on the kasa id alone, so rows is 0 only when the counter row has
            // disappeared since the read. The next pass then finds no row and starts again at 1.
            final PreparedStatement ups = conn.prepareStatement(UPDATE_BROJAC_NARUDZBE);
            try {
                ups.setInt(1, result + 1);
                ups.setLong(2, kasaId);

                rows = ups.executeUpdate();
            } catch (SQLException sqle) {
                logger.error("Greska u brojacu narudzbe", sqle);
                throw sqle;
            } finally {
                ups.close();
            }
        } while (rows == 0);
        logger.debug("sljedeci redniBroj narudzbe = " + result); //$NON-NLS-1$
        return result;
    }

    /**
     * Brise kupca.
     */
    public void delete(final Kupac kupac) throws ServiceException {

        // No null check; the delete is scheduled through the template without a flush.
        final HibernateTemplate hb = getHibernateTemplate();
        hb.delete(kupac);
    }

    /**
     * Sets the racun service.
     *
     * @param racunService
     *            the racunService to set
     */
    public void setRacunService(final RacunService racunService) {

        // Injects the RacunService that findStanjeBlagajne calls; the value is not checked for
        // null.
        this.racunService = racunService;
    }
}
