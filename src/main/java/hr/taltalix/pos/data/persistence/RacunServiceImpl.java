/*
 * Reads and checks bills (Racun) and their items (Stavka) for the tills of the local database.
 * Almost every query goes through the private find, unique and count helpers over
 * HibernateTemplate. Their HQL is a base condition plus one of the state fragments (OTVORENI,
 * ZATVORENI, STORNIRANI, PONISTENI) and an order clause. The list helper builds the filtered,
 * ordered bills of one state; first, last, previous, next and same then walk that list to move
 * between bills. Counter checks and the fiscal maximum use plain JDBC on the session's own
 * connection. Each navigation call runs its query afresh, so nothing is cached between calls.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.jdbc.DbUtil;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.GasRacunJIR;
import hr.taltalix.pos.data.GasRacunNapojnica;
import hr.taltalix.pos.data.IzvjestajKupci;
import hr.taltalix.pos.data.KalendarPrometaDescriptor;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.PrintStavka;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunSNaplatom;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StolRacuna;
import hr.taltalix.pos.data.StornoTip;
import hr.taltalix.pos.data.TehnoloskaGrupaStavke;
import hr.taltalix.pos.data.TipDokumenta;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.LockOptions;
import org.hibernate.Session;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Bills (Racun) of the local database, by HQL over the Hibernate mapping and, for the bill counters,
 * by JDBC on T_POS_RACUNI_BROJAC like KasaServiceImpl.
 * <p>
 * The states of a bill: open (otvoren) = an order without a bill number and not cancelled; closed
 * (zatvoren) = numbered and not cancelled; cancelled (storniran) = numbered with a storno bill;
 * annulled (ponisten) = an order cancelled before it got a number. Open bills are ordered by order
 * number, the others by bill number. Methods taking (Kasa, Integer broj) read broj as the year.
 * </p>
 */
public class RacunServiceImpl extends AbstractService<Racun> implements RacunService {

    /**
     * Used only by lockRacun, to warn when a bill cannot be locked.
     */
    private static final Log LOG = LogFactory.getLog(RacunServiceImpl.class);

    /**
     * Every ServiceException thrown by the JDBC helpers here takes its message from this bundle
     * under the key error.prihvatPodataka.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    /**
     * Entity names are written fully qualified into the HQL strings, so renaming or moving Racun
     * or Stavka requires changing these constants.
     */
    private static final String RACUN = "hr.taltalix.pos.data.Racun";
    private static final String STAVKA = "hr.taltalix.pos.data.Stavka";

    /**
     * Each fragment starts with " and ", so it must follow a where clause that already has a
     * condition. The four fragments split bills by whether redniBrojRacuna and stornoId are null.
     * Together they cover each of the four combinations exactly once.
     */
    private static final String OTVORENI = " and r.redniBrojRacuna is null and r.stornoId is null";
    private static final String ZATVORENI = " and r.redniBrojRacuna is not null and r.stornoId is null";
    private static final String STORNIRANI = " and r.redniBrojRacuna is not null and r.stornoId is not null";
    private static final String PONISTENI = " and r.redniBrojRacuna is null and r.stornoId is not null";
    /**
     * r.id breaks ties among equal numbers. Open bills all lack a bill number, so without this key
     * their order could vary between calls, and previous and next depend on a stable order.
     */
    private static final String NARUCENI_ORDER = " order by r.redniBrojNarudzbe, r.id";
    private static final String NAPLACENI_ORDER = " order by r.redniBrojRacuna, r.id";
    // A bill for Opera or Protel with a payment not yet sent there (as KasaServiceImpl.isInvalidStanje).
    private static final String NEPOSLANA_NAPLATA_PMS = " and r.vanjskiSustav is not null and exists (select n.id from"
            + " hr.taltalix.pos.data.NaplataRacuna n where n.racunId = r.id and n.poslanoVanjskiSustav = false)";

    /**
     * readBrojaci reads the three columns, in this order, into an int array with indexes 0, 1 and
     * 2.
     */
    private static final String QUERY_BROJAC_RACUNA = "select NEXT_VALUE, NEXT_VALUE_IRN, NEXT_FISK_VALUE from T_POS_RACUNI_BROJAC where ID_KASE = ?";
    /**
     * countJdbc binds the parameters in this order: till id, year, bill number, and the document
     * type as its String.valueOf text.
     */
    private static final String COUNT_RACUN_BROJ = "select count(*) from T_POS_RACUNI where ID_KASE = ? and GODINA = ? and REDNI_BROJ_RACUNA = ? and TIP_DOKUMENTA = ?";
    /**
     * Checks whether a fiscal sequence number is already used in the till's year, whatever the
     * document type.
     */
    private static final String COUNT_RACUN_FISK_BROJ = "select count(*) from T_POS_RACUNI where ID_KASE = ? and GODINA = ? and RBR_DATA = ?";
    /**
     * Read as text by findMaxFiskBrojRacuna, which parses it itself.
     */
    private static final String MAX_FISK_BROJ = "select max(RBR_DATA) from T_POS_RACUNI where ID_KASE = ? and GODINA = ?";

    // ------------------------------------------------------------------ basic

    @Override
    public Racun findById(Long id) throws ServiceException {
        // A null id returns null without touching the session, so callers may pass the id of a
        // bill that was never saved.
        if (null == id) {
            return null;
        }
        // get returns null when no row has this id instead of throwing, so a missing bill becomes
        // null for the caller.
        return getHibernateTemplate().get(Racun.class, id);
    }

    @Override
    public List<Racun> findByKasa(Kasa kasa) throws ServiceException {
        // All bills of the till, of every year and every state, in creation order.
        return find("from " + RACUN + " r where r.kasaId = ? order by r.id", kasa.getId());
    }

    @Override
    public List<Racun> findByKasa(Kasa kasa, boolean aktivno) throws ServiceException {
        // A bill is active while it is not cancelled.
        return find("from " + RACUN + " r where r.kasaId = ? and r.stornoId is " + (aktivno ? "null" : "not null")
                + " order by r.id", kasa.getId());
    }

    @Override
    public void saveImportedRacun(Racun racun) throws DataAccessException {
        // An imported bill is always a new row here, whatever id it had where it came from.
        getHibernateTemplate().save(racun);
    }

    @Override
    public Racun find(Racun racun) throws ServiceException {
        // The bill is reloaded by its id. A bill whose id is null gets null through findById.
        return findById(racun.getId());
    }

    @Override
    public Racun find(Racun racun, Konobar konobar) throws ServiceException {
        // The bill is returned only when it belongs to that waiter; for any other waiter the
        // answer is null.
        return first(find("from " + RACUN + " r where r.id = ? and r.konobarId = ?", racun.getId(), konobar.getId()));
    }

    @Override
    public Racun find(Kasa kasa, Integer godina, Integer redniBrojNarudzbe) throws ServiceException {
        // Order numbers restart per year, so the year is part of the key. If the number repeats,
        // first on the id order gives the oldest match.
        return first(find("from " + RACUN + " r where r.kasaId = ? and r.godina = ? and r.redniBrojNarudzbe = ? order by r.id",
                kasa.getId(), godina, redniBrojNarudzbe));
    }

    @Override
    public Racun findByRedniBrojRacuna(Kasa kasa, Integer godina, Integer redniBrojRacuna) throws ServiceException {
        // Like find by order number, but keyed on the bill number within the year.
        return first(find("from " + RACUN + " r where r.kasaId = ? and r.godina = ? and r.redniBrojRacuna = ? order by r.id",
                kasa.getId(), godina, redniBrojRacuna));
    }

    @Override
    public Racun findNaplaceni(Kasa kasa, Date datum, Integer broj) throws ServiceException {
        // Here broj is the bill number, matched together with the business date rather than the
        // year.
        return first(find("from " + RACUN + " r where r.kasaId = ? and r.datum = ? and r.redniBrojRacuna = ?" + " order by r.id",
                kasa.getId(), datum, broj));
    }

    @Override
    public Collection<Racun> find(Kasa kasa) throws ServiceException {
        // Uses the till's current year, kasa.getGodina(), so the result changes when the till
        // moves to a new year.
        return find("from " + RACUN + " r where r.kasaId = ? and r.godina = ? order by r.id", kasa.getId(), kasa.getGodina());
    }

    @Override
    public Collection<Racun> find(Kasa kasa, Integer godina) throws ServiceException {
        return find("from " + RACUN + " r where r.kasaId = ? and r.godina = ? order by r.id", kasa.getId(), godina);
    }

    @Override
    public Collection<Racun> find(Kasa kasa, Date datum) throws ServiceException {
        return find("from " + RACUN + " r where r.kasaId = ? and r.datum = ? order by r.id", kasa.getId(), datum);
    }

    @Override
    public List<Racun> find(String sifraKase, Date datum) throws ServiceException {
        // Joins through the till's code, so callers can select by sifra without loading the Kasa
        // first.
        return find("select r from " + RACUN + " r, hr.taltalix.pos.data.Kasa k where r.kasaId = k.id and k.sifra = ? and r.datum = ?"
                + " order by r.id", sifraKase, datum);
    }

    @Override
    public int count(Kasa kasa, Date datum) throws ServiceException {
        // getCountValue turns the single count(*) value into an int.
        return count("select count(*) from " + RACUN + " r where r.kasaId = ? and r.datum = ?", kasa.getId(), datum);
    }

    @Override
    public Collection<Racun> find(Kasa kasa, Date datum, Integer brojRacunaFrom, Integer brojRacunaTo, TipDokumenta tipDokumenta)
            throws ServiceException {
        // Both bill-number bounds are inclusive and the rows come sorted by bill number. Example:
        // 5 to 8 returns bills 5, 6, 7 and 8 of that type on that day.
        return find("from " + RACUN + " r where r.kasaId = ? and r.datum = ? and r.redniBrojRacuna between ? and ?"
                + " and r.tipDokumenta = ?" + NAPLACENI_ORDER, kasa.getId(), datum, brojRacunaFrom, brojRacunaTo, tipDokumenta);
    }

    @Override
    public Collection<Racun> find(Kasa kasa, Integer godina, Konobar konobar) throws ServiceException {
        return find("from " + RACUN + " r where r.kasaId = ? and r.godina = ? and r.konobarId = ? order by r.id",
                kasa.getId(), godina, konobar.getId());
    }

    // ------------------------------------------------------------------ bill numbers

    @Override
    public Integer findMinBrojRacuna(Kasa kasa, Date datum, TipDokumenta tipDokumenta) throws ServiceException {
        // An aggregate always yields one row. With no matching bill that row holds null, so the
        // result is null rather than an exception.
        return (Integer) unique("select min(r.redniBrojRacuna) from " + RACUN + " r where r.kasaId = ? and r.datum = ?"
                + " and r.tipDokumenta = ?", kasa.getId(), datum, tipDokumenta);
    }

    @Override
    public Integer findMaxBrojRacuna(Kasa kasa, TipDokumenta tipDokumenta) throws ServiceException {
        // Delegates with the till's current year.
        return findMaxBrojRacuna(kasa, kasa.getGodina(), tipDokumenta);
    }

    @Override
    public Integer findMaxBrojRacuna(Kasa kasa, Integer godina, TipDokumenta tipDokumenta) throws ServiceException {
        // Counts bills of every state with that document type in the year. Open orders carry no
        // number and do not affect the maximum.
        return (Integer) unique("select max(r.redniBrojRacuna) from " + RACUN + " r where r.kasaId = ? and r.godina = ?"
                + " and r.tipDokumenta = ?", kasa.getId(), godina, tipDokumenta);
    }

    @Override
    public Integer findMaxBrojRacuna(Kasa kasa, Date datum, TipDokumenta tipDokumenta) throws ServiceException {
        // The same maximum, limited to one business day instead of the year.
        return (Integer) unique("select max(r.redniBrojRacuna) from " + RACUN + " r where r.kasaId = ? and r.datum = ?"
                + " and r.tipDokumenta = ?", kasa.getId(), datum, tipDokumenta);
    }

    @Override
    public Integer findMaxFiskBrojRacuna(Kasa kasa) throws ServiceException {
        // Delegates with the till's current year.
        return findMaxFiskBrojRacuna(kasa, kasa.getGodina());
    }

    @Override
    public Integer findMaxFiskBrojRacuna(Kasa kasa, Integer godina) throws ServiceException {
        // rbrData is text in the class; the column is numeric, so the maximum is taken in SQL.
        Connection connection = getSession().connection();
        // The connection is the Hibernate session's own, so this statement runs in the same
        // transaction as the HQL queries.
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(MAX_FISK_BROJ);
            ps.setLong(1, kasa.getId());
            ps.setInt(2, godina);
            rs = ps.executeQuery();
            // max() over no rows still returns one row, holding null. The null check, not
            // rs.next(), decides the empty case.
            if (rs.next() && null != rs.getString(1)) {
                // The value is read as text and parsed through BigDecimal, so " 42 " and "42.0"
                // both give 42. intValue drops any fraction.
                return new BigDecimal(rs.getString(1).trim()).intValue();
            }
            return null;
        } catch (SQLException e) {
            throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e);
        } finally {
            // Only the statement and result set are closed here. The connection stays open because
            // the session owns it.
            DbUtil.closeSafely(ps, rs);
        }
    }

    @Override
    public boolean nextRacunExits(Kasa kasa, TipDokumenta tipDokumenta) throws ServiceException {
        // True when the bill number the counter would hand out next is already taken this year.
        int[] brojaci = readBrojaci(kasa);
        // Without a counter row there is no next number that could collide.
        if (null == brojaci) {
            return false;
        }
        // Example: with odvojeniIRNBrojac true and type IRN, index 1 (next_value_irn) is used. Any
        // other type, or the flag false or null, uses index 0 (next_value).
        int next = Boolean.TRUE.equals(kasa.isOdvojeniIRNBrojac()) && TipDokumenta.IRN.equals(tipDokumenta) ? brojaci[1] : brojaci[0];
        // A count above zero means the counter would give out a number that a bill of this type
        // already has in the current year.
        return 0 < countJdbc(COUNT_RACUN_BROJ, kasa.getId(), kasa.getGodina(), next, String.valueOf(tipDokumenta));
    }

    @Override
    public boolean nextFiskRacunExits(Kasa kasa) throws ServiceException {
        int[] brojaci = readBrojaci(kasa);
        if (null == brojaci) {
            return false;
        }
        // Index 2 is next_fisk_value, checked against RBR_DATA in the current year regardless of
        // document type.
        return 0 < countJdbc(COUNT_RACUN_FISK_BROJ, kasa.getId(), kasa.getGodina(), brojaci[2]);
    }

    /** next_value, next_value_irn, next_fisk_value of the till, or null without a counter row. */
    private int[] readBrojaci(Kasa kasa) throws ServiceException {
        Connection connection = getSession().connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(QUERY_BROJAC_RACUNA);
            ps.setLong(1, kasa.getId());
            rs = ps.executeQuery();
            // getInt reads a SQL NULL column as 0, so an empty counter column gives 0. Only a
            // missing row gives null.
            return rs.next() ? new int[] {rs.getInt(1), rs.getInt(2), rs.getInt(3) } : null;
        } catch (SQLException e) {
            throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e);
        } finally {
            DbUtil.closeSafely(ps, rs);
        }
    }

    private int countJdbc(String sql, Object... params) throws ServiceException {
        Connection connection = getSession().connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters are numbered from 1, hence i + 1. setObject leaves the SQL type
                // to the driver, based on each value's Java class.
                ps.setObject(i + 1, params[i]);
            }
            rs = ps.executeQuery();
            // count(*) always returns one row; the 0 fallback only covers a statement that returns
            // none.
            return rs.next() ? rs.getInt(1) : 0;
        } catch (SQLException e) {
            throw new ServiceException(BUNDLE.getString("error.prihvatPodataka"), e);
        } finally {
            DbUtil.closeSafely(ps, rs);
        }
    }

    @Override
    public Integer findMinRedniBrojRacuna(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException {
        // The range includes both ends. Bills of every state are counted, and open orders add
        // nothing because min ignores their null numbers.
        return (Integer) unique("select min(r.redniBrojRacuna) from " + RACUN + " r where r.kasaId = ? and r.datum between ? and ?",
                kasa.getId(), datumOd, datumDo);
    }

    @Override
    public Integer findMaxRedniBrojRacuna(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException {
        return (Integer) unique("select max(r.redniBrojRacuna) from " + RACUN + " r where r.kasaId = ? and r.datum between ? and ?",
                kasa.getId(), datumOd, datumDo);
    }

    @Override
    public Integer findMinRedniBrojNarudzbe(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException {
        // Order numbers are given to every bill, so this minimum also spans closed, cancelled and
        // annulled bills.
        return (Integer) unique("select min(r.redniBrojNarudzbe) from " + RACUN + " r where r.kasaId = ? and r.datum between ? and ?",
                kasa.getId(), datumOd, datumDo);
    }

    @Override
    public Integer findMaxRedniBrojNarudzbe(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException {
        // The highest order number of the period, over bills of every state.
        return (Integer) unique("select max(r.redniBrojNarudzbe) from " + RACUN + " r where r.kasaId = ? and r.datum between ? and ?",
                kasa.getId(), datumOd, datumDo);
    }

    @Override
    public Long findStornoIdByUK(Integer redniBrojRacuna, Integer godina, Long kasaId) throws ServiceException {
        // Gives the id of the bill that has that number in that year and till. unique takes the
        // first row if there are several.
        return (Long) unique("select r.id from " + RACUN + " r where r.redniBrojRacuna = ? and r.godina = ? and r.kasaId = ?",
                redniBrojRacuna, godina, kasaId);
    }

    // ------------------------------------------------------------------ open bills

    @Override
    public Collection<Racun> findOtvoreni(Kasa kasa) throws ServiceException {
        // With no waiter, table or date, this is every open bill of the till, sorted by order
        // number.
        return list(OTVORENI, kasa, null, null, null);
    }

    @Override
    public Collection<Racun> findEmptyOtvoreni(Kasa kasa) throws ServiceException {
        // Open orders with no item at all. The not exists subquery is evaluated per bill.
        return find("from " + RACUN + " r where r.kasaId = ?" + OTVORENI
                + " and not exists (select s.id from " + STAVKA + " s where s.racunId = r.id)" + NARUCENI_ORDER, kasa.getId());
    }

    /**
     * An open bill with two items adds 2 to the count, because the join yields one row per item.
     * Only zero versus non-zero matters here.
     */
    @Override
    public boolean checkAllRacuniIfEmpty(Kasa kasa) throws ServiceException {
        // True when an open bill of the till holds an item (the import of master data is refused then).
        return 0 != count("select count(*) from " + RACUN + " r, " + STAVKA + " s where s.racunId = r.id and r.kasaId = ?" + OTVORENI,
                kasa.getId());
    }

    @Override
    public Collection<Racun> findOtvoreni(Kasa kasa, BasicStol stol) throws ServiceException {
        // A table filter always matches the table number. The chair is added only when it is
        // non-negative, as list shows.
        return list(OTVORENI, kasa, null, stol, null);
    }

    @Override
    public Collection<Racun> findOtvoreniSaStolovima(Kasa kasa) throws ServiceException {
        // Only bills with a table number of 0 or more. list binds -1 for a table without a number,
        // so bills stored that way fall outside. Sorting is by table, then chair, then order
        // number.
        return find("from " + RACUN + " r where r.kasaId = ?" + OTVORENI + " and r.stol >= 0 order by r.stol, r.stolica, r.redniBrojNarudzbe",
                kasa.getId());
    }

    @Override
    public Collection<Racun> findOtvoreniSaStolovima(Kasa kasa, Konobar konobar) throws ServiceException {
        return find("from " + RACUN + " r where r.kasaId = ? and r.konobarId = ?" + OTVORENI
                + " and r.stol >= 0 order by r.stol, r.stolica, r.redniBrojNarudzbe", kasa.getId(), konobar.getId());
    }

    @Override
    public Collection<Racun> findOtvoreni(Kasa kasa, Konobar konobar) throws ServiceException {
        // Open bills of one waiter in this till, on any date.
        return list(OTVORENI, kasa, konobar, null, null);
    }

    @Override
    public Collection<Racun> findOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol) throws ServiceException {
        return list(OTVORENI, kasa, konobar, stol, null);
    }

    @Override
    public Collection<Racun> findOtvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException {
        // Waiter and business date together; a bill opened on another day is left out.
        return list(OTVORENI, kasa, konobar, null, datum);
    }

    @Override
    public Collection<Racun> findOtvoreni(Kasa kasa, Date datum) throws ServiceException {
        return list(OTVORENI, kasa, null, null, datum);
    }

    @Override
    public Collection<Racun> findOtvoreniSStolovima(Kasa kasa, Date datum) throws ServiceException {
        // Like findOtvoreniSaStolovima, further limited to one business day.
        return find("from " + RACUN + " r where r.kasaId = ? and r.datum = ?" + OTVORENI
                + " and r.stol >= 0 order by r.stol, r.stolica, r.redniBrojNarudzbe", kasa.getId(), datum);
    }

    @Override
    public Racun findLastOtvoreni(Kasa kasa, Konobar konobar) throws ServiceException {
        // The last element of the order-number sorted list is the open bill with the highest order
        // number; an empty list gives null.
        return last(list(OTVORENI, kasa, konobar, null, null));
    }

    @Override
    public boolean isLastOtvoreni(Kasa kasa, Konobar konobar, Racun racun) {
        // same compares ids, so a separate copy of the same bill still matches. A null racun or an
        // empty list gives false.
        return same(last(list(OTVORENI, kasa, konobar, null, null)), racun);
    }

    @Override
    public Racun findFirstOtvoreni(Kasa kasa, Konobar konobar) throws ServiceException {
        // The open bill with the lowest order number; null when there is none.
        return first(list(OTVORENI, kasa, konobar, null, null));
    }

    @Override
    public boolean isFirstOtvoreni(Kasa kasa, Konobar konobar, Racun racun) {
        return same(first(list(OTVORENI, kasa, konobar, null, null)), racun);
    }

    @Override
    public Racun findPreviousOtvoreni(Kasa kasa, Konobar konobar, Racun racun) throws ServiceException {
        // previous returns null at the first bill. When racun is not among the open ones, for
        // example just closed, it returns the last one instead.
        return previous(list(OTVORENI, kasa, konobar, null, null), racun);
    }

    @Override
    public Racun findNextOtvoreni(Kasa kasa, Konobar konobar, Racun racun) throws ServiceException {
        // next returns null after the last bill and the first one when racun is not in the list.
        // Moving forward from an unknown bill therefore starts at the beginning.
        return next(list(OTVORENI, kasa, konobar, null, null), racun);
    }

    @Override
    public boolean hasOtvoreni(Kasa kasa, Konobar konobar) {
        // The full list is loaded only to test whether it is empty. The count-based
        // findContainsRacuniZaNaplatu gives the same answer for the whole till.
        return !list(OTVORENI, kasa, konobar, null, null).isEmpty();
    }

    @Override
    public boolean findContainsRacuniZaNaplatu(Kasa kasa) throws ServiceException {
        // Counting avoids loading the bills; any open bill of the till makes this true.
        return 0 < count("select count(*) from " + RACUN + " r where r.kasaId = ?" + OTVORENI, kasa.getId());
    }

    @Override
    public boolean findContainsRacuniZaNaplatu(Kasa kasa, Konobar konobar) throws ServiceException {
        // The same count, limited to one waiter.
        return 0 < count("select count(*) from " + RACUN + " r where r.kasaId = ? and r.konobarId = ?" + OTVORENI,
                kasa.getId(), konobar.getId());
    }

    @Override
    public Racun findLastOtvoreni(Kasa kasa) throws ServiceException {
        // Waiter-independent version of the navigation above, over every open bill of the till.
        return last(list(OTVORENI, kasa, null, null, null));
    }

    @Override
    public boolean isLastOtvoreni(Kasa kasa, Racun racun) {
        return same(last(list(OTVORENI, kasa, null, null, null)), racun);
    }

    @Override
    public Racun findFirstOtvoreni(Kasa kasa) throws ServiceException {
        return first(list(OTVORENI, kasa, null, null, null));
    }

    @Override
    public boolean isFirstOtvoreni(Kasa kasa, Racun racun) {
        return same(first(list(OTVORENI, kasa, null, null, null)), racun);
    }

    @Override
    public Racun findPreviousOtvoreni(Kasa kasa, Racun racun) throws ServiceException {
        return previous(list(OTVORENI, kasa, null, null, null), racun);
    }

    @Override
    public Racun findNextOtvoreni(Kasa kasa, Racun racun) throws ServiceException {
        return next(list(OTVORENI, kasa, null, null, null), racun);
    }

    @Override
    public boolean hasOtvoreni(Kasa kasa) {
        return !list(OTVORENI, kasa, null, null, null).isEmpty();
    }

    @Override
    public Racun findLastOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol) throws ServiceException {
        // Navigation within one waiter's open bills at one table (and chair, if given).
        return last(list(OTVORENI, kasa, konobar, stol, null));
    }

    @Override
    public boolean isLastOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol, Racun racun) {
        return same(last(list(OTVORENI, kasa, konobar, stol, null)), racun);
    }

    @Override
    public Racun findFirstOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol) throws ServiceException {
        return first(list(OTVORENI, kasa, konobar, stol, null));
    }

    @Override
    public boolean isFirstOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol, Racun racun) {
        return same(first(list(OTVORENI, kasa, konobar, stol, null)), racun);
    }

    @Override
    public Racun findPreviousOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol, Racun racun) throws ServiceException {
        return previous(list(OTVORENI, kasa, konobar, stol, null), racun);
    }

    @Override
    public Racun findNextOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol, Racun racun) throws ServiceException {
        return next(list(OTVORENI, kasa, konobar, stol, null), racun);
    }

    @Override
    public boolean hasOtvoreni(Kasa kasa, Konobar konobar, BasicStol stol) {
        return !list(OTVORENI, kasa, konobar, stol, null).isEmpty();
    }

    @Override
    public Racun findLastOtvoreni(Kasa kasa, BasicStol stol) throws ServiceException {
        // Navigation over the open bills of a table, whoever the waiter.
        return last(list(OTVORENI, kasa, null, stol, null));
    }

    @Override
    public boolean isLastOtvoreni(Kasa kasa, BasicStol stol, Racun racun) {
        return same(last(list(OTVORENI, kasa, null, stol, null)), racun);
    }

    @Override
    public Racun findFirstOtvoreni(Kasa kasa, BasicStol stol) throws ServiceException {
        return first(list(OTVORENI, kasa, null, stol, null));
    }

    @Override
    public boolean isFirstOtvoreni(Kasa kasa, BasicStol stol, Racun racun) {
        return same(first(list(OTVORENI, kasa, null, stol, null)), racun);
    }

    @Override
    public Racun findPreviousOtvoreni(Kasa kasa, BasicStol stol, Racun racun) throws ServiceException {
        return previous(list(OTVORENI, kasa, null, stol, null), racun);
    }

    @Override
    public Racun findNextOtvoreni(Kasa kasa, BasicStol stol, Racun racun) throws ServiceException {
        return next(list(OTVORENI, kasa, null, stol, null), racun);
    }

    @Override
    public boolean hasOtvoreni(Kasa kasa, BasicStol stol) {
        return !list(OTVORENI, kasa, null, stol, null).isEmpty();
    }

    @Override
    public boolean hasOtvoreniRacuni(Kasa kasa, Integer godina, Konobar konobar) throws ServiceException {
        // Waiter, till and year together. The year is compared with r.godina, not the business
        // date.
        return 0 < count("select count(*) from " + RACUN + " r where r.kasaId = ? and r.godina = ? and r.konobarId = ?" + OTVORENI,
                kasa.getId(), godina, konobar.getId());
    }

    @Override
    public boolean hasOtvoreniRacuni(Integer godina, Konobar konobar) throws ServiceException {
        // Open bills of the waiter in that year on every till.
        return 0 < count("select count(*) from " + RACUN + " r where r.godina = ? and r.konobarId = ?" + OTVORENI,
                godina, konobar.getId());
    }

    @Override
    public boolean hasOtvoreniRacuni(Integer godina, String konobarPodaci) throws ServiceException {
        // Matches the waiter by the stored text konobarPodaci rather than by id, across all tills.
        return 0 < count("select count(*) from " + RACUN + " r where r.godina = ? and r.konobarPodaci = ?" + OTVORENI,
                godina, konobarPodaci);
    }

    @Override
    public boolean hasOtvoreniRacuni(Kasa kasa) throws ServiceException {
        // Same query as findContainsRacuniZaNaplatu(kasa).
        return findContainsRacuniZaNaplatu(kasa);
    }

    @Override
    public int countOtvoreniRacuni(Konobar konobar) throws ServiceException {
        // Across all tills and years.
        return count("select count(*) from " + RACUN + " r where r.konobarId = ?" + OTVORENI, konobar.getId());
    }

    @Override
    public Racun findNajnovijiValjaniZaStol(Kasa kasa, Integer stol) throws ServiceException {
        // stornoId is null for both open and closed bills, so the newest of either kind on that
        // table is returned. It is first on the descending id order.
        return first(find("from " + RACUN + " r where r.kasaId = ? and r.stol = ? and r.stornoId is null order by r.id desc",
                kasa.getId(), stol));
    }

    @Override
    public Racun findNajnovijiValjaniZaDetaljNaplate(Kasa kasa, String detaljNaplateVrijednost) throws ServiceException {
        // Finds the bill through its payments and their payment details. The value must match
        // exactly, and the newest bill by id wins.
        return first(find("select r from " + RACUN + " r, hr.taltalix.pos.data.NaplataRacuna nr, hr.taltalix.pos.data.DetaljNaplate dn"
                + " where nr.racunId = r.id and dn.naplataRacuna.id = nr.id and r.kasaId = ? and dn.vrijednost = ?"
                + " and r.stornoId is null order by r.id desc", kasa.getId(), detaljNaplateVrijednost));
    }

    @Override
    public boolean canSetStol(Kasa kasa, Date datum, Konobar konobar, BasicStol stol) {
        // A table belongs to one waiter at a time unless the till lets several share it.
        if (kasa.isViseKorisnikaPoStolu() || null == stol || null == stol.getBroj() || stol.getBroj() < 0) {
            // Any one of these lets the table be taken without a query: a till that allows shared
            // tables, no table, no table number, or a negative number.
            return true;
        }
        // Example: waiter 7 asks for table 4. One open bill of waiter 9 on table 4 gives count 1
        // and false. If only waiter 7's own bills sit there, the count is 0 and the answer true.
        return 0 == count("select count(*) from " + RACUN + " r where r.kasaId = ? and r.stol = ? and r.konobarId <> ?" + OTVORENI,
                kasa.getId(), stol.getBroj(), konobar.getId());
    }

    @Override
    public Collection<StolRacuna> findStoloveRacuna(Kasa kasa) {
        // Tables in use on open bills of the till, ordered by table and chair.
        return stolovi(find("from " + RACUN + " r where r.kasaId = ?" + OTVORENI + " and r.stol >= 0 order by r.stol, r.stolica",
                kasa.getId()));
    }

    @Override
    public Collection<StolRacuna> findStoloveRacuna(Kasa kasa, Konobar konobar) {
        return stolovi(find("from " + RACUN + " r where r.kasaId = ? and r.konobarId = ?" + OTVORENI
                + " and r.stol >= 0 order by r.stol, r.stolica", kasa.getId(), konobar.getId()));
    }

    private Collection<StolRacuna> stolovi(List<Racun> racuni) {
        // One StolRacuna per bill, so a table with several open bills appears several times.
        List<StolRacuna> stolovi = new ArrayList<>();
        for (Racun racun : racuni) {
            stolovi.add(new StolRacuna(racun.getId(), racun.getStol(), racun.getStolica()));
        }
        return stolovi;
    }

    // ------------------------------------------------------------------ closed bills

    @Override
    public Collection<Racun> findZatvoreni(Kasa kasa, Integer godina) throws ServiceException {
        // Closed bills of the year, sorted by bill number.
        return find("from " + RACUN + " r where r.kasaId = ? and r.godina = ?" + ZATVORENI + NAPLACENI_ORDER, kasa.getId(), godina);
    }

    @Override
    public Collection<Racun> findZatvoreni(Kasa kasa, Date datum) throws ServiceException {
        // list adds NAPLACENI_ORDER for this state, so the bills come by bill number.
        return list(ZATVORENI, kasa, null, null, datum);
    }

    @Override
    public Collection<Racun> findZatvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException {
        return list(ZATVORENI, kasa, konobar, null, datum);
    }

    @Override
    public Collection<Racun> findZatvoreni(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException {
        // Both dates are inclusive.
        return find("from " + RACUN + " r where r.kasaId = ? and r.datum between ? and ?" + ZATVORENI + NAPLACENI_ORDER,
                kasa.getId(), datumOd, datumDo);
    }

    @Override
    public Collection<RacunSNaplatom> findZatvoreniRacuniSNaplatom(Kasa kasa, Date datum) throws ServiceException {
        // sNaplatom runs one extra payment query per bill, so the query count grows with the
        // number of closed bills on the day.
        return sNaplatom(list(ZATVORENI, kasa, null, null, datum));
    }

    @Override
    public Collection<RacunSNaplatom> findZatvoreniRacuniSNaplatom(Kasa kasa, Konobar konobar, Date datum) throws ServiceException {
        return sNaplatom(list(ZATVORENI, kasa, konobar, null, datum));
    }

    @Override
    public RacunSNaplatom findZatvoreniSNaplatomByRacunId(Long id) throws ServiceException {
        Racun racun = findById(id);
        // Works for a bill of any state, despite the name. A missing id gives null rather than an
        // empty wrapper.
        return null == racun ? null : new RacunSNaplatom(racun, naplate(racun.getId()));
    }

    @Override
    public List<Racun> findNaplaceniZaPromjenuPlacanja(Kasa kasa, Konobar konobar, Date datum) throws ServiceException {
        // Paid bills of the day that may still change their payment: closed, not cancelled.
        return list(ZATVORENI, kasa, konobar, null, datum);
    }

    @Override
    public Racun findNaplaceniZaPromjenuPlacanja(Kasa kasa, Konobar konobar, Date datum, Integer redniBrojRacuna)
            throws ServiceException {
        // The ZATVORENI fragment keeps out cancelled and open bills, so only a paid bill that is
        // still valid is found.
        return first(find("from " + RACUN + " r where r.kasaId = ? and r.konobarId = ? and r.datum = ? and r.redniBrojRacuna = ?"
                + ZATVORENI, kasa.getId(), konobar.getId(), datum, redniBrojRacuna));
    }

    @Override
    public Racun findLastZatvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException {
        // Navigation over closed bills of one waiter on one day, in bill-number order.
        return last(list(ZATVORENI, kasa, konobar, null, datum));
    }

    @Override
    public boolean isLastZatvoreni(Kasa kasa, Konobar konobar, Date datum, Racun racun) {
        return same(last(list(ZATVORENI, kasa, konobar, null, datum)), racun);
    }

    @Override
    public Racun findFirstZatvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException {
        return first(list(ZATVORENI, kasa, konobar, null, datum));
    }

    @Override
    public boolean isFirstZatvoreni(Kasa kasa, Konobar konobar, Date datum, Racun racun) {
        return same(first(list(ZATVORENI, kasa, konobar, null, datum)), racun);
    }

    @Override
    public Racun findPreviousZatvoreni(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException {
        return previous(list(ZATVORENI, kasa, konobar, null, datum), racun);
    }

    @Override
    public Racun findNextZatvoreni(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException {
        return next(list(ZATVORENI, kasa, konobar, null, datum), racun);
    }

    @Override
    public boolean hasZatvoreni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException {
        // Loads the list to test for emptiness.
        return !list(ZATVORENI, kasa, konobar, null, datum).isEmpty();
    }

    @Override
    public Date findDatumZadnjeZatvoreneBlagajne(Kasa kasa) throws ServiceException {
        // The latest business date with any numbered bill, cancelled ones included. Null when the
        // till has none.
        return (Date) unique("select max(r.datum) from " + RACUN + " r where r.kasaId = ? and r.redniBrojRacuna is not null",
                kasa.getId());
    }

    @Override
    public Date getMaxDatumNaplacenogRacuna(Kasa kasa) throws ServiceException {
        // Uses the stored timestamp datumVrijeme instead of the business date, which gives the
        // moment of the latest numbered bill.
        return (Date) unique("select max(r.datumVrijeme) from " + RACUN + " r where r.kasaId = ? and r.redniBrojRacuna is not null",
                kasa.getId());
    }

    @Override
    public boolean hasRacuniZaDatumVeciOd(Kasa kasa, Date datum) throws ServiceException {
        // The comparison is strict and covers bills of every state. Any bill dated after datum
        // makes this true.
        return 0 < count("select count(*) from " + RACUN + " r where r.kasaId = ? and r.datum > ?", kasa.getId(), datum);
    }

    @Override
    public Racun findLastZatvoreni(Kasa kasa, Date datum) throws ServiceException {
        // Till-wide navigation over closed bills of one day, regardless of waiter.
        return last(list(ZATVORENI, kasa, null, null, datum));
    }

    @Override
    public boolean isLastZatvoreni(Kasa kasa, Date datum, Racun racun) {
        return same(last(list(ZATVORENI, kasa, null, null, datum)), racun);
    }

    @Override
    public Racun findFirstZatvoreni(Kasa kasa, Date datum) throws ServiceException {
        return first(list(ZATVORENI, kasa, null, null, datum));
    }

    @Override
    public boolean isFirstZatvoreni(Kasa kasa, Date datum, Racun racun) {
        return same(first(list(ZATVORENI, kasa, null, null, datum)), racun);
    }

    @Override
    public Racun findPreviousZatvoreni(Kasa kasa, Date datum, Racun racun) throws ServiceException {
        return previous(list(ZATVORENI, kasa, null, null, datum), racun);
    }

    @Override
    public Racun findNextZatvoreni(Kasa kasa, Date datum, Racun racun) throws ServiceException {
        return next(list(ZATVORENI, kasa, null, null, datum), racun);
    }

    @Override
    public boolean hasZatvoreni(Kasa kasa, Date datum) throws ServiceException {
        return !list(ZATVORENI, kasa, null, null, datum).isEmpty();
    }

    @Override
    public Collection<Racun> findZatvoreniIStornirani(Kasa kasa, Date datum) throws ServiceException {
        // No stornoId condition, so both closed and cancelled bills come back, sorted by bill
        // number.
        return find("from " + RACUN + " r where r.kasaId = ? and r.datum = ? and r.redniBrojRacuna is not null" + NAPLACENI_ORDER,
                kasa.getId(), datum);
    }

    @Override
    public Collection<Racun> findZatvoreniIStornirani(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException {
        // The same over an inclusive date range.
        return find("from " + RACUN + " r where r.kasaId = ? and r.datum between ? and ? and r.redniBrojRacuna is not null"
                + NAPLACENI_ORDER, kasa.getId(), datumOd, datumDo);
    }

    @Override
    public Collection<Racun> findZatvoreniIStornirani(Kasa kasa, Konobar konobar, Date datum) throws ServiceException {
        // The same for one waiter on one day.
        return find("from " + RACUN + " r where r.kasaId = ? and r.konobarId = ? and r.datum = ? and r.redniBrojRacuna is not null"
                + NAPLACENI_ORDER, kasa.getId(), konobar.getId(), datum);
    }

    @Override
    public List<Racun> findOtvoreniZatvoreniIStornirani(Konobar konobar, Date datum) throws ServiceException {
        // All states and all tills, in creation order.
        return find("from " + RACUN + " r where r.konobarId = ? and r.datum = ? order by r.id", konobar.getId(), datum);
    }

    @Override
    public Collection<Racun> findNeprebaceni(Kasa kasa) throws ServiceException {
        // Numbered bills not yet passed to MISH: the sync data is written when they are.
        return find("from " + RACUN + " r where r.kasaId = ? and r.redniBrojRacuna is not null and r.mishSyncPodaci is null"
                + NAPLACENI_ORDER, kasa.getId());
    }

    @Override
    public int countNeprebaceniPka(Kasa kasa) {
        // The same condition as findNeprebaceni, counted rather than loaded.
        return count("select count(*) from " + RACUN + " r where r.kasaId = ? and r.redniBrojRacuna is not null"
                + " and r.mishSyncPodaci is null", kasa.getId());
    }

    @Override
    public List<Racun> findNaplacene(Date datumOd, Date datumDo) throws ServiceException {
        // Numbered bills of every till, including cancelled ones. They are ordered by till, then
        // bill number.
        return find("from " + RACUN + " r where r.datum between ? and ? and r.redniBrojRacuna is not null order by r.kasaId, r.redniBrojRacuna",
                datumOd, datumDo);
    }

    // ------------------------------------------------------------------ cancelled bills

    @Override
    public Collection<Racun> findStornirani(Kasa kasa, Integer godina) throws ServiceException {
        // Cancelled bills of the year, sorted by bill number.
        return find("from " + RACUN + " r where r.kasaId = ? and r.godina = ?" + STORNIRANI + NAPLACENI_ORDER, kasa.getId(), godina);
    }

    @Override
    public Collection<Racun> findStornirani(Kasa kasa, Date datum) throws ServiceException {
        // Cancelled bills of one day.
        return list(STORNIRANI, kasa, null, null, datum);
    }

    @Override
    public Collection<RacunSNaplatom> findStorniraniSNaplatom(Kasa kasa, Date datum) throws ServiceException {
        // One extra payment query per cancelled bill.
        return sNaplatom(list(STORNIRANI, kasa, null, null, datum));
    }

    @Override
    public Collection<Racun> findStornirani(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException {
        // Inclusive date range.
        return find("from " + RACUN + " r where r.kasaId = ? and r.datum between ? and ?" + STORNIRANI + NAPLACENI_ORDER,
                kasa.getId(), datumOd, datumDo);
    }

    @Override
    public Collection<Racun> findStornirani(Kasa kasa, Konobar konobar, Date datum) throws ServiceException {
        return list(STORNIRANI, kasa, konobar, null, datum);
    }

    @Override
    public Collection<RacunSNaplatom> getStorniraniRacuniSNaplatom(Kasa kasa, Konobar konobar, Date datum) throws ServiceException {
        // As findStorniraniSNaplatom, limited to one waiter.
        return sNaplatom(list(STORNIRANI, kasa, konobar, null, datum));
    }

    @Override
    public Racun findLastStornirani(Kasa kasa, Konobar konobar, Date datum) throws ServiceException {
        // Navigation over cancelled bills, in bill-number order.
        return last(list(STORNIRANI, kasa, konobar, null, datum));
    }

    @Override
    public boolean isLastStornirani(Kasa kasa, Konobar konobar, Date datum, Racun racun) {
        return same(last(list(STORNIRANI, kasa, konobar, null, datum)), racun);
    }

    @Override
    public Racun findFirstStornirani(Kasa kasa, Konobar konobar, Date datum) throws ServiceException {
        return first(list(STORNIRANI, kasa, konobar, null, datum));
    }

    @Override
    public boolean isFirstStornirani(Kasa kasa, Konobar konobar, Date datum, Racun racun) {
        return same(first(list(STORNIRANI, kasa, konobar, null, datum)), racun);
    }

    @Override
    public Racun findPreviousStornirani(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException {
        return previous(list(STORNIRANI, kasa, konobar, null, datum), racun);
    }

    @Override
    public Racun findNextStornirani(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException {
        return next(list(STORNIRANI, kasa, konobar, null, datum), racun);
    }

    @Override
    public boolean hasStornirani(Kasa kasa, Konobar konobar, Date datum) throws ServiceException {
        return !list(STORNIRANI, kasa, konobar, null, datum).isEmpty();
    }

    @Override
    public Racun findLastStornirani(Kasa kasa, Date datum) throws ServiceException {
        // Till-wide navigation over cancelled bills of one day.
        return last(list(STORNIRANI, kasa, null, null, datum));
    }

    @Override
    public boolean isLastStornirani(Kasa kasa, Date datum, Racun racun) {
        return same(last(list(STORNIRANI, kasa, null, null, datum)), racun);
    }

    @Override
    public Racun findFirstStornirani(Kasa kasa, Date datum) throws ServiceException {
        return first(list(STORNIRANI, kasa, null, null, datum));
    }

    @Override
    public boolean isFirstStornirani(Kasa kasa, Date datum, Racun racun) {
        return same(first(list(STORNIRANI, kasa, null, null, datum)), racun);
    }

    @Override
    public Racun findPreviousStornirani(Kasa kasa, Date datum, Racun racun) throws ServiceException {
        return previous(list(STORNIRANI, kasa, null, null, datum), racun);
    }

    @Override
    public Racun findNextStornirani(Kasa kasa, Date datum, Racun racun) throws ServiceException {
        return next(list(STORNIRANI, kasa, null, null, datum), racun);
    }

    @Override
    public boolean hasStornirani(Kasa kasa, Date datum) throws ServiceException {
        return !list(STORNIRANI, kasa, null, null, datum).isEmpty();
    }

    @Override
    public boolean findIsStorniran(Long id) throws ServiceException {
        Racun racun = findById(id);
        // A missing bill counts as not cancelled. Otherwise the answer comes from
        // Racun.isStorniran, not from a query.
        return null != racun && racun.isStorniran();
    }

    @Override
    public Collection<Racun> findRacuniForStornoTip(Kasa kasa, Date datum, StornoTip stornoTip) {
        // Every bill of the day with that storno type, in creation order.
        return find("from " + RACUN + " r where r.kasaId = ? and r.datum = ? and r.stornoTip = ? order by r.id",
                kasa.getId(), datum, stornoTip);
    }

    @Override
    public List<Racun> findRacuniIncludedInPromjenaVP(Long racunId) {
        // A change of payment cancels the paid bill and issues a new one from it: for such a new
        // bill the list is the storno bill, then the new bill; otherwise the bill alone.
        List<Racun> racuni = new ArrayList<>();
        // A missing bill gives an empty list, not null.
        Racun racun = findById(racunId);
        if (null == racun) {
            return racuni;
        }
        if (null != racun.getCreatedFromId()) {
            Racun original = findById(racun.getCreatedFromId());
            // Example: new bill 30 was created from bill 20, whose stornoId is 25, so the result
            // is [25, 30]. If bill 20 is missing or was never cancelled, the result is just [30].
            Racun storno = null == original || null == original.getStornoId() ? null : findById(original.getStornoId());
            if (null != storno) {
                racuni.add(storno);
            }
        }
        // The requested bill is always last, after any storno bill.
        racuni.add(racun);
        return racuni;
    }

    // ------------------------------------------------------------------ annulled orders

    @Override
    public Collection<Racun> findPonisteni(Kasa kasa, Integer godina) throws ServiceException {
        // Annulled orders carry no bill number, so they are sorted by order number.
        return find("from " + RACUN + " r where r.kasaId = ? and r.godina = ?" + PONISTENI + NARUCENI_ORDER, kasa.getId(), godina);
    }

    @Override
    public Collection<Racun> findPonisteni(Kasa kasa, Date datum) throws ServiceException {
        // list adds NARUCENI_ORDER for this state.
        return list(PONISTENI, kasa, null, null, datum);
    }

    @Override
    public Collection<Racun> findPonisteni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException {
        return list(PONISTENI, kasa, konobar, null, datum);
    }

    @Override
    public Racun findLastPonisteni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException {
        // Navigation over annulled orders, in order-number order.
        return last(list(PONISTENI, kasa, konobar, null, datum));
    }

    @Override
    public boolean isLastPonisteni(Kasa kasa, Konobar konobar, Date datum, Racun racun) {
        return same(last(list(PONISTENI, kasa, konobar, null, datum)), racun);
    }

    @Override
    public Racun findFirstPonisteni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException {
        return first(list(PONISTENI, kasa, konobar, null, datum));
    }

    @Override
    public boolean isFirstPonisteni(Kasa kasa, Konobar konobar, Date datum, Racun racun) {
        return same(first(list(PONISTENI, kasa, konobar, null, datum)), racun);
    }

    @Override
    public Racun findPreviousPonisteni(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException {
        return previous(list(PONISTENI, kasa, konobar, null, datum), racun);
    }

    @Override
    public Racun findNextPonisteni(Kasa kasa, Konobar konobar, Date datum, Racun racun) throws ServiceException {
        return next(list(PONISTENI, kasa, konobar, null, datum), racun);
    }

    @Override
    public boolean hasPonisteni(Kasa kasa, Konobar konobar, Date datum) throws ServiceException {
        return !list(PONISTENI, kasa, konobar, null, datum).isEmpty();
    }

    @Override
    public Racun findLastPonisteni(Kasa kasa, Date datum) throws ServiceException {
        // Till-wide navigation over annulled orders of one day.
        return last(list(PONISTENI, kasa, null, null, datum));
    }

    @Override
    public boolean isLastPonisteni(Kasa kasa, Date datum, Racun racun) {
        return same(last(list(PONISTENI, kasa, null, null, datum)), racun);
    }

    @Override
    public Racun findFirstPonisteni(Kasa kasa, Date datum) throws ServiceException {
        return first(list(PONISTENI, kasa, null, null, datum));
    }

    @Override
    public boolean isFirstPonisteni(Kasa kasa, Date datum, Racun racun) {
        return same(first(list(PONISTENI, kasa, null, null, datum)), racun);
    }

    @Override
    public Racun findPreviousPonisteni(Kasa kasa, Date datum, Racun racun) throws ServiceException {
        return previous(list(PONISTENI, kasa, null, null, datum), racun);
    }

    @Override
    public Racun findNextPonisteni(Kasa kasa, Date datum, Racun racun) throws ServiceException {
        return next(list(PONISTENI, kasa, null, null, datum), racun);
    }

    @Override
    public boolean hasPonisteni(Kasa kasa, Date datum) throws ServiceException {
        return !list(PONISTENI, kasa, null, null, datum).isEmpty();
    }

    // ------------------------------------------------------------------ items

    @Override
    public void updateStavka(Stavka stavka) throws ServiceException {
        // saveOrUpdate inserts an item with no identity and updates one that has it.
        getHibernateTemplate().saveOrUpdate(stavka);
    }

    @Override
    public Stavka findStavka(Racun racun, Stavka stavka) throws ServiceException {
        // Delegates by the bill's id.
        return findStavka(racun.getId(), stavka);
    }

    @Override
    public Stavka findStavka(Long racunId, Stavka stavka) throws DataAccessException {
        // An item is the same on every copy of its bill by its line number.
        List<Stavka> stavke = find("from " + STAVKA + " s where s.racunId = ? and s.redniBroj = ?", racunId, stavka.getRedniBroj());
        // If several items share the line number on that bill, the first returned is used.
        return stavke.isEmpty() ? null : stavke.get(0);
    }

    @Override
    public Collection<Stavka> find(Collection<Stavka> stavke) throws ServiceException {
        // LinkedHashSet keeps the input order and drops items that are equal by Stavka.equals.
        Collection<Stavka> result = new LinkedHashSet<>();
        for (Stavka stavka : stavke) {
            // Each item is looked up under its own racunId. Items with no stored match are
            // skipped, so the result can be shorter than the input.
            Stavka found = findStavka(stavka.getRacunId(), stavka);
            if (null != found) {
                result.add(found);
            }
        }
        return result;
    }

    @Override
    public boolean isUsedSljed(Slijed slijed) throws ServiceException {
        // A course is in use while an item of an open order of its till carries its name.
        return 0 < count("select count(*) from " + STAVKA + " s, " + RACUN + " r where s.racunId = r.id and r.kasaId = ?"
                + " and s.slijed = ?" + OTVORENI, slijed.getKasaId(), slijed.getNaziv());
    }

    /**
     * Items not yet sent to the kitchen/bar printers and not held, on the waiter's bills of the till
     * on that day. The one caller passes the waiter's id (the interface names it idRacuna).
     */
    @Override
    public Collection<Stavka> findNebonirane(Kasa kasa, Long konobarId, Date datum) throws ServiceException {
        // Items are sorted by course order (redoslijedSljeda) and then line number. Printing can
        // group them course by course.
        return find("select s from " + STAVKA + " s, " + RACUN + " r where s.racunId = r.id and r.kasaId = ? and r.konobarId = ?"
                + " and r.datum = ? and s.poslanaNarudzba = false and s.hold = false order by s.redoslijedSljeda, s.redniBroj asc",
                kasa.getId(), konobarId, datum);
    }

    @Override
    public boolean hasNebonirane(Kasa kasa, Long konobarId, Date datum) throws ServiceException {
        // Loads the full list to test whether it is empty.
        return !findNebonirane(kasa, konobarId, datum).isEmpty();
    }

    @Override
    public List<TehnoloskaGrupaStavke> findNeboniraneITehGrupe(Kasa kasa, Long konobarId, Date datum) {
        List<TehnoloskaGrupaStavke> grupe = new ArrayList<>();
        for (Stavka stavka : findNebonirane(kasa, konobarId, datum)) {
            // One entry per pending item, keeping the item id and its technological group in the
            // query's order.
            grupe.add(new TehnoloskaGrupaStavke(stavka.getId(), stavka.getTehnoloskaGrupa()));
        }
        return grupe;
    }

    @Override
    public List<PrintStavka> findNeboniranePrintStavke(Kasa kasa, Long konobarId, Date datum) {
        List<PrintStavka> stavke = new ArrayList<>();
        for (Stavka stavka : findNebonirane(kasa, konobarId, datum)) {
            // The whole item is wrapped together with its technological group, in the same order.
            stavke.add(new PrintStavka(stavka, stavka.getTehnoloskaGrupa()));
        }
        return stavke;
    }

    @Override
    public boolean containsHoldedStavke(Racun racun) {
        // Any held item on the bill makes this true.
        return 0 < count("select count(*) from " + STAVKA + " s where s.racunId = ? and s.hold = true", racun.getId());
    }

    @Override
    public boolean containsRezervaciju(Racun racun) {
        // A table reservation on the bill answers without a query. Otherwise any item with a
        // reservation id counts.
        if (null != racun.getIdRezervacijeStola()) {
            return true;
        }
        return 0 < count("select count(*) from " + STAVKA + " s where s.racunId = ? and s.idRezervacije is not null", racun.getId());
    }

    @Override
    public BasicStol findStol(Long id) throws ServiceException {
        Racun racun = findById(id);
        // Only table and chair are copied. A missing bill gives null.
        return null == racun ? null : new BasicStol(racun.getStol(), racun.getStolica());
    }

    @Override
    public BigDecimal findBaznaCijena(Long stavkaId) throws ServiceException {
        // The price of the item's article in its price list.
        return (BigDecimal) unique("select ac.cijena from " + STAVKA + " s, hr.taltalix.pos.data.ArtikalCjenika ac"
                + " where s.artikalCjenikaId = ac.id and s.id = ?", stavkaId);
    }

    @Override
    public BigDecimal findBaznaCijenaOriginal(Long stavkaId) throws ServiceException {
        return (BigDecimal) unique("select s.jedinicnaCijenaOriginal from " + STAVKA + " s where s.id = ?", stavkaId);
    }

    @Override
    public BigDecimal findIznos(Racun racun) throws ServiceException {
        // Cancelled items (stornoId set) are left out. zero turns the null sum of a bill with no
        // items into 0.
        return zero((BigDecimal) unique("select sum(s.iznos) from " + STAVKA + " s where s.racunId = ? and s.stornoId is null",
                racun.getId()));
    }

    @Override
    public BigDecimal findPorezNaPotrosnjuIznos(Racun racun) throws ServiceException {
        // The same sum over the consumption tax amount iznosPpot.
        return zero((BigDecimal) unique("select sum(s.iznosPpot) from " + STAVKA + " s where s.racunId = ? and s.stornoId is null",
                racun.getId()));
    }

    @Override
    public BigDecimal findIznosZaOslobodjenoOdPorez_11_12_13(Racun racun) throws ServiceException {
        // The codes are passed as a ready SQL literal list, quotes included.
        return iznosPoPoreznojIsporuci(racun, "'11', '12', '13'");
    }

    @Override
    public BigDecimal findIznosNePodlijezePorez_10(Racun racun) throws ServiceException {
        return iznosPoPoreznojIsporuci(racun, "'10'");
    }

    /** Sum of the bill's items whose tax supply (PoreznaIsporuka) has one of the given codes. */
    private BigDecimal iznosPoPoreznojIsporuci(Racun racun, String sifre) {
        // sifre is pasted into the HQL text, so only fixed literal lists like "'10'" may be
        // passed, never user input. Cancelled items are excluded as in findIznos.
        return zero((BigDecimal) unique("select sum(s.iznos) from " + STAVKA + " s, hr.taltalix.pos.data.PoreznaIsporuka pi"
                + " where s.poreznaIsporukaId = pi.id and s.racunId = ? and s.stornoId is null and pi.sifra in (" + sifre + ")",
                racun.getId()));
    }

    // ------------------------------------------------------------------ reports

    @Override
    public List<IzvjestajKupci> findRacuniZaKupca(String oib, String matBroj, String ime, Date datumOd, Date datumDo)
            throws ServiceException {
        List<IzvjestajKupci> izvjestaj = new ArrayList<>();
        // One report line per payment-detail row. A bill paid with several matching details
        // appears once for each.
        for (Object[] row : kupci(oib, matBroj, ime, datumOd, datumDo)) {
            izvjestaj.add(new IzvjestajKupci((String) row[0], (String) row[1], (String) row[2], (String) row[3], (Integer) row[4],
                    (BigDecimal) row[5], (BigDecimal) row[5]));
        }
        return izvjestaj;
    }

    @Override
    public List<IzvjestajKupci> findSumaRacunaZaKupca(String oib, String matBroj, String ime, Date datumOd, Date datumDo)
            throws ServiceException {
        // One line per customer and till with the sum of its bills.
        List<IzvjestajKupci> izvjestaj = new ArrayList<>();
        IzvjestajKupci zadnji = null;
        BigDecimal suma = BigDecimal.ZERO;
        for (Object[] row : kupci(oib, matBroj, ime, datumOd, datumDo)) {
            // Rows arrive sorted by detail value, till name and bill number, so a change in either
            // starts a new line. Example: rows (A, till1, 100), (A, till1, 50), (A, till2, 20)
            // give A/till1 with 150 and A/till2 with 20.
            boolean isti = null != zadnji && eq(zadnji.getDetalj1(), (String) row[0]) && eq(zadnji.getKasaNaziv(), (String) row[3]);
            if (!isti) {
                suma = BigDecimal.ZERO;
                zadnji = new IzvjestajKupci((String) row[0], (String) row[1], (String) row[2], (String) row[3], null, null, suma);
                izvjestaj.add(zadnji);
            }
            // A null total counts as 0.
            suma = suma.add(zero((BigDecimal) row[5]));
            // BigDecimal is immutable and add returns a new object, so the running sum is written
            // back into the current line after each row.
            zadnji.setSumaRacuna(suma);
        }
        return izvjestaj;
    }

    /** Rows (customer text, detail, till code, till name, bill number, total) of the bills paid with customer details. */
    private List<Object[]> kupci(String oib, String matBroj, String ime, Date datumOd, Date datumDo) {
        // The select order fixes the row indexes that both callers read: 0 detail, 1 payment name,
        // 2 till code, 3 till name, 4 bill number, 5 total.
        StringBuilder hql = new StringBuilder("select dn.vrijednost, nr.sredstvoPlacanjaNaziv, k.sifra, k.naziv, r.redniBrojRacuna, r.total");
        hql.append(" from " + RACUN + " r, hr.taltalix.pos.data.Kasa k, hr.taltalix.pos.data.NaplataRacuna nr, hr.taltalix.pos.data.DetaljNaplate dn");
        hql.append(" where r.kasaId = k.id and nr.racunId = r.id and dn.naplataRacuna.id = nr.id and r.redniBrojRacuna is not null");
        hql.append(" and r.datum between ? and ?");
        List<Object> params = new ArrayList<>();
        params.add(datumOd);
        params.add(datumDo);
        StringBuilder filter = new StringBuilder();
        // Each non-empty value becomes a case-insensitive substring test on the detail. The tests
        // are joined with or, so matching any one of them is enough.
        for (String value : new String[] {oib, matBroj, ime }) {
            if (!UtilitiesText.isNullOrEmpty(value)) {
                // Example: oib "123" and ime "ana" give "(upper(dn.vrijednost) like ? or
                // upper(dn.vrijednost) like ?)" with "%123%" and "%ANA%". With all three empty, no
                // filter is added.
                filter.append(filter.length() == 0 ? "" : " or ").append("upper(dn.vrijednost) like ?");
                params.add("%" + value.toUpperCase() + "%");
            }
        }
        if (filter.length() > 0) {
            hql.append(" and (").append(filter).append(")");
        }
        // This sort is what lets findSumaRacunaZaKupca group consecutive rows.
        hql.append(" order by dn.vrijednost, k.naziv, r.redniBrojRacuna");
        return getHibernateTemplate().find(hql.toString(), params.toArray());
    }

    @Override
    public BigDecimal findSumaSvihRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException {
        // Numbered bills only, cancelled ones included. An empty day gives 0.
        return zero((BigDecimal) unique("select sum(r.total) from " + RACUN + " r where r.kasaId = ? and r.datum = ?"
                + " and r.redniBrojRacuna is not null", kasa.getId(), datum));
    }

    @Override
    public BigDecimal findSumaFiskaliziranihNapojnicaZaDatum(Kasa kasa, Date datum) throws ServiceException {
        // Only tips that carry a fiscalisation time are summed.
        return zero((BigDecimal) unique("select sum(r.napojnicaIznos) from " + RACUN + " r where r.kasaId = ? and r.datum = ?"
                + " and r.vrijemeFiskalizacijeNapojnice is not null", kasa.getId(), datum));
    }

    @Override
    public Integer findBrojRacunaZaDatum(Kasa kasa, Date datum) throws ServiceException {
        // Counts numbered bills of the day, cancelled ones included.
        return count("select count(*) from " + RACUN + " r where r.kasaId = ? and r.datum = ? and r.redniBrojRacuna is not null",
                kasa.getId(), datum);
    }

    @Override
    public Collection<KalendarPrometaDescriptor> findRacuniDescriptor(Kasa kasa, Date datumOd, Date datumDo) {
        // One entry per business day: turnover, bill count, first and last bill, unfiscalised bills.
        List<Object[]> rows = getHibernateTemplate().find("select r.datum, sum(r.total), count(r.id), min(r.redniBrojRacuna),"
                + " max(r.redniBrojRacuna), sum(case when r.jir is null then 1 else 0 end) from " + RACUN + " r"
                + " where r.kasaId = ? and r.datum between ? and ? and r.redniBrojRacuna is not null"
                + " group by r.datum order by r.datum", new Object[] {kasa.getId(), datumOd, datumDo });
        List<KalendarPrometaDescriptor> descriptors = new ArrayList<>();
        for (Object[] row : rows) {
            // Count and sum of a case come back as a Number whose exact class depends on the
            // dialect, so they go through intValue. min and max keep the Integer type of
            // redniBrojRacuna.
            descriptors.add(new KalendarPrometaDescriptor((Date) row[0], (BigDecimal) row[1], ((Number) row[2]).intValue(),
                    (Integer) row[3], (Integer) row[4], ((Number) row[5]).intValue()));
        }
        return descriptors;
    }

    // ------------------------------------------------------------------ fiscalisation and transfer

    @Override
    public Collection<GasRacunJIR> getFiskaliziraniRacuniZaDatum(Kasa kasa, Date date) {
        List<GasRacunJIR> result = new ArrayList<>();
        // The explicit type argument lets the generic find return List<Racun> for the loop.
        for (Racun r : this.<Racun>find("from " + RACUN + " r where r.kasaId = ? and r.datum = ? and r.jir is not null" + NAPLACENI_ORDER,
                kasa.getId(), date)) {
            result.add(new GasRacunJIR(r.getKasaId(), r.getRedniBrojRacuna(), r.getGodina(), r.getJir(), r.getZastitniKod(),
                    r.getPdZKI(), r.getPdJIR()));
        }
        return result;
    }

    @Override
    public Collection<GasRacunNapojnica> getFiskaliziraneNapojniceZaDatum(Kasa kasa, Date date, Long idRacuna) {
        StringBuilder hql = new StringBuilder("from " + RACUN + " r where r.kasaId = ? and r.datum = ?"
                + " and r.vrijemeFiskalizacijeNapojnice is not null");
        List<Object> params = new ArrayList<>();
        params.add(kasa.getId());
        params.add(date);
        // The bill id filter is optional; without it every fiscalised tip of the day is returned.
        if (null != idRacuna) {
            hql.append(" and r.id = ?");
            params.add(idRacuna);
        }
        List<GasRacunNapojnica> result = new ArrayList<>();
        // The order clause is appended last, after the optional condition, so it always ends the
        // HQL.
        for (Racun r : this.<Racun>find(hql.append(NAPLACENI_ORDER).toString(), params.toArray())) {
            result.add(new GasRacunNapojnica(r.getKasaId(), r.getRedniBrojRacuna(), r.getGodina(), r.getNapojnicaIznos(), r.getJir()));
        }
        return result;
    }

    @Override
    public Collection<Racun> getNeFiskaliziraniRacuni(Kasa kasa) {
        // Numbered bills that have a zastitniKod but no jir are those this query treats as not yet
        // fiscalised.
        return find("from " + RACUN + " r where r.kasaId = ? and r.redniBrojRacuna is not null and r.zastitniKod is not null"
                + " and r.jir is null" + NAPLACENI_ORDER, kasa.getId());
    }

    @Override
    public Collection<Racun> getNeFiskaliziraniRacuni() {
        // The same over every till, ordered by till and then bill number.
        return find("from " + RACUN + " r where r.redniBrojRacuna is not null and r.zastitniKod is not null and r.jir is null"
                + " order by r.kasaId, r.redniBrojRacuna");
    }

    @Override
    public boolean hasNeFiskaliziraniRacuni(Kasa kasa) {
        // A count rather than a list, so no bills are loaded.
        return 0 < countNeFiskaliziraniRacuni(kasa);
    }

    @Override
    public int countNeFiskaliziraniRacuni(Kasa kasa) {
        return count("select count(*) from " + RACUN + " r where r.kasaId = ? and r.redniBrojRacuna is not null"
                + " and r.zastitniKod is not null and r.jir is null", kasa.getId());
    }

    @Override
    public Integer countNeFiskaliziraniRacuniZaDatum(Kasa kasa, Date datum) {
        // The same count limited to one business day.
        return count("select count(*) from " + RACUN + " r where r.kasaId = ? and r.datum = ? and r.redniBrojRacuna is not null"
                + " and r.zastitniKod is not null and r.jir is null", kasa.getId(), datum);
    }

    @Override
    public Collection<Integer> getRbrNeFiskaliziranihRacuna(Kasa kasa) {
        // Only the bill numbers are selected, sorted ascending.
        return find("select r.redniBrojRacuna from " + RACUN + " r where r.kasaId = ? and r.redniBrojRacuna is not null"
                + " and r.zastitniKod is not null and r.jir is null" + NAPLACENI_ORDER, kasa.getId());
    }

    @Override
    public Collection<Racun> findNeprebaceneInvoiceRacune(Kasa kasa) {
        // Numbered bills the document server has not taken yet (InvoicePreviewProcessorImpl records a
        // DIGITAL print once it has).
        return find("from " + RACUN + " r where r.kasaId = ? and r.redniBrojRacuna is not null and not exists"
                + " (select i.id from hr.taltalix.pos.data.IspisRacuna i where i.racunId = r.id and i.vrstaIspisa = ?)" + NAPLACENI_ORDER,
                kasa.getId(), "DIGITAL");
    }

    @Override
    public Collection<Racun> findNeprebaceniOperaRacuni(Kasa kasa) {
        // The NEPOSLANA_NAPLATA_PMS fragment keeps bills with an external system set and at least
        // one payment not yet sent there.
        return find("from " + RACUN + " r where r.kasaId = ? and r.redniBrojRacuna is not null" + NEPOSLANA_NAPLATA_PMS
                + NAPLACENI_ORDER, kasa.getId());
    }

    @Override
    public int countNeprebaceniOperaRacuni(Kasa kasa) {
        // Counted with the same condition as findNeprebaceniOperaRacuni.
        return count("select count(*) from " + RACUN + " r where r.kasaId = ? and r.redniBrojRacuna is not null"
                + NEPOSLANA_NAPLATA_PMS, kasa.getId());
    }

    @Override
    public boolean hasNeprebaceniVanjskiSustavRacuni(Kasa kasa) {
        // Despite the generic name, this uses the same count as countNeprebaceniOperaRacuni.
        return 0 < countNeprebaceniOperaRacuni(kasa);
    }

    @Override
    public Racun findRacunForNapojnica(Long id) {
        // The bill a separately paid tip belongs to points to it through napojnicaVeza.
        return first(find("from " + RACUN + " r where r.napojnicaVeza = ? order by r.id desc", id));
    }

    @Override
    public Collection<Racun> findAllPredracuneForKasa(Kasa kasa, Date datumOd, Date datumDo, boolean includeDeleted) {
        // predracunRBR marks pre-bills. With includeDeleted false, those with a stornoId are left
        // out.
        return find("from " + RACUN + " r where r.kasaId = ? and r.datum between ? and ? and r.predracunRBR is not null"
                + (includeDeleted ? "" : " and r.stornoId is null") + " order by r.id", kasa.getId(), datumOd, datumDo);
    }

    @Override
    public Collection<Racun> findAllPredracune(Date datumOd, Date datumDo, boolean includeDeleted) {
        // The same over every till, ordered by till and then id.
        return find("from " + RACUN + " r where r.datum between ? and ? and r.predracunRBR is not null"
                + (includeDeleted ? "" : " and r.stornoId is null") + " order by r.kasaId, r.id", datumOd, datumDo);
    }

    @Override
    public boolean lockRacun(final Racun racun) {
        // Row lock without waiting; false when another till holds the bill or it changed meanwhile.
        try {
            // execute runs the callback in the template's session, so the lock belongs to that
            // session's transaction.
            Object locked = getHibernateTemplate().execute(new HibernateCallback<Object>() {
                @Override
                public Object doInHibernate(Session session) throws HibernateException, SQLException {
                    // Evicting the caller's instance first makes session.get go to the database
                    // with the lock, instead of returning the cached object.
                    session.evict(racun);
                    // UPGRADE_NOWAIT asks for a row lock that fails at once if another transaction
                    // holds it. That failure reaches the catch below as a DataAccessException.
                    Object locked = session.get(Racun.class, racun.getId(), new LockOptions(org.hibernate.LockMode.UPGRADE_NOWAIT));
                    // the row stays locked; the caller goes on saving its own instance
                    if (null != locked) {
                        // Evicting the locked copy keeps only one instance per id in the session.
                        // A later save of the caller's instance then does not meet a second
                        // persistent object.
                        session.evict(locked);
                    }
                    return locked;
                }
            });
            // Null here means the row no longer exists.
            if (!(locked instanceof Racun)) {
                return false;
            }
            Integer verzija = ((Racun) locked).getVerzija();
            // Optimistic check: the lock counts only if the stored version equals the caller's.
            // Example: caller verzija 3 and stored 4 give false. A caller instance with no version
            // is accepted.
            return null == racun.getVerzija() || racun.getVerzija().equals(verzija);
        } catch (DataAccessException e) {
            LOG.warn("Racun " + racun.getId() + " nije moguce zakljucati", e);
            return false;
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Bills of one state, filtered by what is given, in the state's order. */
    private List<Racun> list(String stanje, Kasa kasa, Konobar konobar, BasicStol stol, Date datum) {
        // kasa is dereferenced at once and must not be null. Waiter, table and date are added only
        // when given.
        StringBuilder hql = new StringBuilder("from " + RACUN + " r where r.kasaId = ?");
        List<Object> params = new ArrayList<>();
        params.add(kasa.getId());
        if (null != konobar) {
            hql.append(" and r.konobarId = ?");
            params.add(konobar.getId());
        }
        if (null != stol) {
            hql.append(" and r.stol = ?");
            // A table without a number is bound as -1.
            params.add(null == stol.getBroj() ? -1 : stol.getBroj());
            // The chair filter is added only for a chair of 0 or more. A null or negative chair
            // matches every chair of the table.
            if (null != stol.getStolica() && stol.getStolica() >= 0) {
                hql.append(" and r.stolica = ?");
                params.add(stol.getStolica());
            }
        }
        if (null != datum) {
            hql.append(" and r.datum = ?");
            params.add(datum);
        }
        hql.append(stanje);
        // Open and annulled bills have no bill number, so they sort by order number. Closed and
        // cancelled bills sort by bill number.
        hql.append(OTVORENI.equals(stanje) || PONISTENI.equals(stanje) ? NARUCENI_ORDER : NAPLACENI_ORDER);
        return find(hql.toString(), params.toArray());
    }

    private Collection<RacunSNaplatom> sNaplatom(List<Racun> racuni) {
        List<RacunSNaplatom> result = new ArrayList<>();
        for (Racun racun : racuni) {
            result.add(new RacunSNaplatom(racun, naplate(racun.getId())));
        }
        return result;
    }

    private List<NaplataRacuna> naplate(Long racunId) {
        // Payments of the bill in their own redniBroj order.
        return find("from hr.taltalix.pos.data.NaplataRacuna nr where nr.racunId = ? order by nr.redniBroj", racunId);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> find(String hql, Object... params) {
        HibernateTemplate hb = getHibernateTemplate();
        // The cast is unchecked. The element type depends on the HQL select clause, so callers
        // must expect what their query selects.
        return (List<T>) hb.find(hql, params);
    }

    private Object unique(String hql, Object... params) {
        List<Object> list = find(hql, params);
        // Aggregate queries return one row even over no rows. An empty list happens only for
        // non-aggregate selects with no match.
        return list.isEmpty() ? null : list.get(0);
    }

    private int count(String hql, Object... params) {
        // getCountValue turns the single count(*) value into an int.
        return getCountValue(unique(hql, params));
    }

    private static Racun first(List<Racun> racuni) {
        return racuni.isEmpty() ? null : racuni.get(0);
    }

    private static Racun last(List<Racun> racuni) {
        return racuni.isEmpty() ? null : racuni.get(racuni.size() - 1);
    }

    private static int indexOf(List<Racun> racuni, Racun racun) {
        // A null racun leaves the loop at once and gives -1.
        for (int i = 0; null != racun && i < racuni.size(); i++) {
            // Bills are compared by id, not by reference. A copy loaded elsewhere is therefore
            // found.
            if (racuni.get(i).getId().equals(racun.getId())) {
                return i;
            }
        }
        return -1;
    }

    /** The bill before the given one; without it in the list, the last one. */
    private static Racun previous(List<Racun> racuni, Racun racun) {
        int i = indexOf(racuni, racun);
        if (i < 0) {
            return last(racuni);
        }
        // The first bill has no previous one, so the answer is null.
        return i > 0 ? racuni.get(i - 1) : null;
    }

    /** The bill after the given one; without it in the list, the first one. */
    private static Racun next(List<Racun> racuni, Racun racun) {
        int i = indexOf(racuni, racun);
        if (i < 0) {
            return first(racuni);
        }
        // The last bill has no next one, so the answer is null.
        return i + 1 < racuni.size() ? racuni.get(i + 1) : null;
    }

    private static boolean same(Racun a, Racun b) {
        // Both must be non-null, and equal ids make them the same bill.
        return null != a && null != b && a.getId().equals(b.getId());
    }

    private static boolean eq(String a, String b) {
        // Two nulls are equal, and a null is never equal to a non-null value.
        return null == a ? null == b : a.equals(b);
    }

    private static BigDecimal zero(BigDecimal value) {
        // Aggregate sums come back null over no rows; this turns them into 0 for the callers.
        return null == value ? BigDecimal.ZERO : value;
    }
}
