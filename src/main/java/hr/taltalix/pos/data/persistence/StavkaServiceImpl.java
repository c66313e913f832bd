/*
 * Reads, counts, saves and deletes invoice line items (Stavka) for an invoice (Racun), mostly
 * through HQL run on the HibernateTemplate with positional "?" parameters, and in a few places
 * through Hibernate Criteria on the current session. A stornoId of null marks a valid item, and
 * the value in PANSIONSKA_STAVKA_FLAG marks a board item. Some queries count board items as valid
 * and others leave them out. The boolean checks compare a filtered count against
 * countValidneStavke, and getCountValue turns each aggregate row into an int. Tax and fee queries
 * use HQL constructor expressions to build Stavka, PovratnaNaknada, OperaLoyaltyTaxItem or Kpd
 * objects from selected columns, not from managed entities.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.calc.OsnovicaZaPorezCalculator;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Kpd;
import hr.taltalix.pos.data.OperaLoyaltyTaxItem;
import hr.taltalix.pos.data.PovratnaNaknada;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.WebPregledRacuna;
import hr.taltalix.pos.fiskalizacija.at.util.AtVat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Each public method builds its query per call and keeps no state between calls, apart from the
 * static constants and the resource bundle.
 */
public class StavkaServiceImpl extends AbstractService<Stavka> implements StavkaService
{
    /**
     * Selects whole Stavka rows under the alias s; callers append a clause that starts with "
     * where".
     */
    private static final String SELECT_STAVKA_LIST_SQL =
            "from hr.taltalix.pos.data.Stavka s";

    /**
     * A SQL MAX over no rows yields one row holding null, not an empty list, so findNextRedniBroj
     * handles both cases.
     */
    private static final String MAX_STAVKA_BROJ_SQL =
            "Select Max(s.redniBroj) " +
            "from hr.taltalix.pos.data.Stavka s " +
            "where s.racunId = ?";

    /**
     * Already holds the racunId condition, so callers append further conditions starting with "
     * and".
     */
    private static final String COUNT_STAVKA_LIST_SQL =
            "Select Count(s.id) " +
            "from hr.taltalix.pos.data.Stavka s " +
            "where s.racunId = ?";

    /**
     * Used only by findValidneStavkeSadrze, which appends the board-or-valid condition and the id
     * IN list.
     */
    private static final String COUNT_CONTAINS_STAVKA_LIST_SQL =
            "Select Count(s.id) " +
            "from hr.taltalix.pos.data.Stavka s " +
            "WHERE s.racunId = ?";

    private static final String COUNT_CONTAINS_STAVKA_LIST_NO_STORNO_SQL =
            "Select Count(s.id) " +
            "from hr.taltalix.pos.data.Stavka s " +
            "WHERE s.racunId = ? and s.stornoId is null";

    /**
     * Supplies the error text thrown by findPovratnaNaknada when an invoice has more than one
     * return-fee amount.
     */
    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    /**
     * Ovo je flag stavke koja predstavlja pansionski iznos
     */
    private static final Long PANSIONSKA_STAVKA_FLAG = -1L;
    /**
     * One shared instance fills in the tax base on each row returned by findStavkeZaFiskalPorez.
     */
    private static final OsnovicaZaPorezCalculator OSNOVICA_ZA_POREZ = new OsnovicaZaPorezCalculator();

    public StavkaServiceImpl()
    {

    }

    /**
     * Returns the first row with the given id, or null when there is none; a null id is rejected
     * before any query runs.
     */
    @Override
    public Stavka findById(Long id) throws DataAccessException
    {
        if(null == id)
        {
            throw new IllegalArgumentException("id == null");
        }

        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
        hq.append(" where s.id = ?");
        final List<Stavka> list = (List<Stavka>) hb.find(hq.toString(), id);
        return (list.isEmpty() ? null : list.get(0));
    }

    /**
     * Returns only rows whose stornoId is null, so board items (stornoId -1) are left out. The
     * result is unordered, and a null racun fails at getId.
     */
    @Override
    public List<Stavka> findByRacun(Racun racun) throws ServiceException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
        hq.append(" where s.racunId = ?");
        hq.append(" and s.stornoId is null");
        return (List<Stavka>) hb.find(hq.toString(), racun.getId());
    }

    /**
     * The int redniBroj is boxed into the parameter array, and the parameters follow the
     * placeholder order: racunId, then redniBroj. Gives null when no item has that number.
     */
    @Override
    public Stavka find(Long racunId, int redniBroj) throws  hr.taltalix.common.data.ServiceException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
        hq.append(" where s.racunId = ?");
        hq.append("   and s.redniBroj = ?");
        final List<Stavka> list = (List<Stavka>) hb.find(hq.toString(), new Object[] {racunId, redniBroj});
        return (list.isEmpty() ? null : list.get(0));
    }

    /**
     * Unwraps the invoice id; a null racun throws NullPointerException here, before the checks in
     * the overload run.
     */
    @Override
    public Stavka find(Racun racun, Stavka stavka) throws DataAccessException
    {
        return find(racun.getId(), stavka);
    }

    /**
     * Finds an item by its ordinal within an invoice. redniBroj 0 passes the check, and only
     * negative values are rejected.
     */
    @Override
    public Stavka find(Long racunId, Stavka stavka) throws DataAccessException
    {
        if(null == racunId)
        {
            throw new IllegalArgumentException("Racun == null!");
        }
        if(null == stavka)
        {
            throw new IllegalArgumentException("Stavka == null!");
        }
        if(stavka.getRedniBroj() < 0)
        {
            throw new IllegalArgumentException("Stavka < 0!");
        }

        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
        hq.append(" where s.redniBroj = ? and s.racunId = ?");
        // The array order must match the placeholders: redniBroj comes first and racunId second,
        // which is the reverse of the other finders.
        final List lista = hb.find(hq.toString(), new Object [] {stavka.getRedniBroj(), racunId});
        if(lista.isEmpty())
        {
            return null;
        }
        return (Stavka) lista.get(0);
    }

    /**
     * Next ordinal is the highest existing redniBroj plus one, taken over all of the invoice's
     * items, including stornoed ones. For example, items numbered 1, 2 and 5 give 6.
     */
    @Override
    public int findNextRedniBroj(Racun racun) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder hq = new StringBuilder(MAX_STAVKA_BROJ_SQL);
        final List<Integer> list = (List<Integer>) hb.find(hq.toString(), racun.getId());
        if(list.isEmpty())
        {
            return 1; //Prva stavka
        }
        else
        {
            Integer max = list.get(0);
            // A null max means the invoice has no items, and a max of 0 or below also restarts
            // numbering, so both cases return 1.
            if(null != max && max > 0)
            {
                return ++max;
            }
            return 1; //Prije nije bilo stavaka
        }
    }

    /**
     * Every item of the invoice, stornoed and board items included, in no guaranteed order.
     */
    @Override
    public List<Stavka> findAll(Racun racun) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
        hq.append(" where s.racunId = ?");
        return (List<Stavka>) hb.find(hq.toString(), racun.getId());
    }

    /**
     * Reaches the invoice through the s.racun association, so the dotted paths produce an implicit
     * join to Racun. The order is identified by cash register, year and order number.
     */
    @Override
    public List<Stavka> getStavke(Long kasaId, Integer godina, Integer redniBrojNarudzbe) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
        hq.append(" where s.racun.kasaId = ?");
        hq.append(" and s.racun.godina = ?");
        hq.append(" and s.racun.redniBrojNarudzbe = ?");
        return (List<Stavka>)hb.find(hq.toString(), new Object[]{kasaId, godina, redniBrojNarudzbe});
    }

    /**
     * Valid items sorted by redoslijedSljeda and then redniBroj; the "\n" is only whitespace in
     * the HQL.
     */
    @Override
    public List<Stavka> findValidneStavke(Racun racun) throws ServiceException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
        hq.append(" where s.racunId = ?");
        hq.append("\n and s.stornoId is null");
        hq.append(" order by s.redoslijedSljeda, s.redniBroj asc");
        return (List<Stavka>)hb.find(hq.toString(), racun.getId());
    }

    /**
     * The second parameter, -1, lets board items through along with the valid ones, in the same
     * sort order as findValidneStavke.
     */
    @Override
    public List<Stavka> findValidneStavkeIncludedPansion(Racun racun) throws ServiceException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
        hq.append(" where s.racunId = ?");
        hq.append(" and (s.stornoId is null or s.stornoId = ?)");
        hq.append(" order by s.redoslijedSljeda, s.redniBroj asc");
        return (List<Stavka>)hb.find(hq.toString(), new Object[]{racun.getId(), PANSIONSKA_STAVKA_FLAG});
    }

    /**
     * A theta join with ArtikalCjenika keeps only items whose article has postotakRacuna set. No
     * stornoId filter is applied here.
     */
    @Override
    public List<Stavka> findIznosDependent(Racun racun) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder hq = new StringBuilder("select s ");
        hq.append("from hr.taltalix.pos.data.Stavka s");
        hq.append(" , hr.taltalix.pos.data.ArtikalCjenika ac ");
        hq.append(" where ac.id = s.artikalCjenikaId ");
        hq.append("   and s.racunId = ?");
        hq.append("   and ac.artikal.postotakRacuna = true ");

        return (List<Stavka>)hb.find(hq.toString(), racun.getId() );
    }

    /**
     * Gathers items from all invoices of one register, waiter and date that are neither sent
     * (poslanaNarudzba false) nor on hold. datum is bound as the Date it was given.
     */
    @Override
    public List<Stavka> findNebonirane(Kasa kasa, Long konobarId, Date datum) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder hq = new StringBuilder(
                "select s from hr.taltalix.pos.data.Stavka s, "
        );
        hq.append("\n hr.taltalix.pos.data.Racun r ");
        hq.append("\n where s.racunId = r.id");
        hq.append("\n   and r.kasaId = ? ");
        hq.append("\n   and r.konobarId = ? ");
        hq.append("\n   and r.datum = ? ");
        hq.append("\n   and s.poslanaNarudzba = false");
        hq.append("\n   and s.hold = false ");
        hq.append(" order by s.redoslijedSljeda, s.redniBroj asc");
        return (List<Stavka>)hb.find(hq.toString(), new Object[]{kasa.getId(), konobarId, datum});
    }

    /**
     * Applies the same not-sent, not-on-hold filter to a single invoice, with no ordering.
     */
    @Override
    public List<Stavka> findNeboniraneByRacun(Racun racun) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder hq = new StringBuilder(
                "select s from hr.taltalix.pos.data.Stavka s "
        );
        hq.append("\n where s.racunId = ?");
        hq.append("\n   and s.poslanaNarudzba = false");
        hq.append("\n   and s.hold = false ");
        return (List<Stavka>)hb.find(hq.toString(), new Object[]{racun.getId()});
    }

    /**
     * Reloads each given item by racunId and redniBroj, and the HashSet drops duplicates according
     * to Stavka's equals/hashCode. An item no longer in the database makes find return null, and
     * that null goes into the set. The output order does not follow the input order.
     */
    @Override
    public List<Stavka> find(Collection<Stavka> nebonirane) throws DataAccessException
    {
        Set<Stavka> stavke = new HashSet<Stavka>();
        for(Stavka stavka : nebonirane)
        {
            stavke.add(find(stavka.getRacunId(), stavka));
        }
        return new LinkedList<Stavka>(stavke);
    }

    /**
     * Existence test that fetches at most one row of any kind, stornoed or board included, through
     * a Criteria on the current session.
     */
    public boolean findContainsStavke(Racun racun) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        final Criteria criteria = this.getSession().createCriteria(Stavka.class);
        criteria.add(Restrictions.eq("racunId", racun.getId()));
        criteria.setMaxResults(1);
        final List list = criteria.list();
        return !list.isEmpty();
    }

    public boolean findHasValidneStavke(Racun racun) throws DataAccessException
    {
        // True when at least one item of the invoice has a null stornoId.
        return countValidneStavke(racun) > 0;
    }

    /**
     * Counts items whose stornoId is null; it is the baseline that findIsAllArtikliAktivni and
     * findCjenikSadrziSveArtikle compare against. An empty result list gives 0.
     */
    public int countValidneStavke(Racun racun) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder hq = new StringBuilder(COUNT_STAVKA_LIST_SQL);
        hq.append("\n and s.stornoId is null");
        final List list = hb.find(hq.toString(), racun.getId());
        return (!list.isEmpty() ? getCountValue(list.get(0)) : 0 );
    }

    @Override
    public boolean findValidneStavkeSadrze(Racun racun, Collection<Stavka> stavke) throws DataAccessException
    {
        // An empty collection is trivially contained, which matches a count of 0 equal to its size.
        if (stavke.isEmpty())
        {
            return true;
        }
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder hq = new StringBuilder(COUNT_CONTAINS_STAVKA_LIST_SQL);

        // Pansionske stavke (stornoId = PANSIONSKA_STAVKA_FLAG) se takoder broje kao validne
        List<Long> args = new LinkedList<Long>();
        // The argument order follows the placeholders: racunId, then the board flag, then one id
        // per item.
        args.add(racun.getId());
        args.add(PANSIONSKA_STAVKA_FLAG);
        hq.append(" and (s.stornoId is null or s.stornoId = ?)");

        hq.append(" and s.id in (");
        // The counter puts ", " after every placeholder except the last, so three items give " and
        // s.id in (?, ?, ?)".
        int i = 0;
        for(Stavka stavka : stavke)
        {
            args.add(stavka.getId());
            hq.append("?");
            i++;
            if(i<stavke.size()) hq.append(", ");
        }
        hq.append(")");
        // All arguments are Long, so the list converts to a typed Long array for the varargs find.
        List list = hb.find(hq.toString(), args.toArray(new Long [args.size()]));
        // True only if every passed id matched. An id that appears twice in the collection is
        // counted once by the query, so the count then falls short of size() and the result is
        // false.
        return !list.isEmpty() && getCountValue(list.get(0)) == stavke.size();
    }

    /**
     * Compares the number of valid items whose ArtikalCjenika is active with the number of all
     * valid items. For example, 4 valid items of which 3 are active gives false. No valid items
     * gives 0 == 0, which is true. Items whose ArtikalCjenika row does not join drop out of the
     * first count.
     */
    @Override
    public boolean findIsAllArtikliAktivni(Racun racun) throws DataAccessException
    {
        StringBuilder hql = new StringBuilder(" select Count(*) ");
        hql.append("from hr.taltalix.pos.data.Stavka s");
        hql.append(" , hr.taltalix.pos.data.ArtikalCjenika ac1 ");
        hql.append(" where s.artikalCjenikaId = ac1.id ");
        hql.append("   and s.racunId = ?");
        hql.append("   and s.stornoId is null");
        hql.append("   and ac1.aktivno = true ");

        List list = getHibernateTemplate().find(hql.toString(), racun.getId());
        int activeCount = (!list.isEmpty() ? getCountValue(list.get(0)) : 0);
        int allCount = countValidneStavke(racun);
        return activeCount == allCount;
    }

    /**
     * Finds negative-quantity lines on a register's invoices whose date lies between the bounds,
     * both bounds included by BETWEEN.
     */
    public List<Stavka> findAllStorno(Kasa kasa, Date datumOd, Date datumDo, boolean naplaceno) throws ServiceException
    {
        StringBuilder hql = new StringBuilder(" select s ");
        hql.append("from hr.taltalix.pos.data.Stavka s");
        hql.append(" , hr.taltalix.pos.data.Racun r ");
        hql.append(" where r.id = s.racunId ");
        hql.append("   and r.kasaId = ?");
        hql.append("   and r.datum between ? and ?");
        // naplaceno selects invoices that already have a redniBrojRacuna; otherwise it selects
        // invoices still without one.
        if(naplaceno)
            hql.append("   and not r.redniBrojRacuna is null");
        else
            hql.append("   and r.redniBrojRacuna is null");
        hql.append("   and s.kolicina < 0");

        // Both bounds are passed as java.sql.Date, which keeps the date part of the given Date
        // values.
        return (List<Stavka>)getHibernateTemplate().find(hql.toString(),
                new Object[]{kasa.getId(),
                        new java.sql.Date(datumOd.getTime()),
                        new java.sql.Date(datumDo.getTime())
                }
        );
    }

    /**
     * Counts valid items whose article is active in the given price list and compares that with
     * all valid items. For example, 5 valid items, 5 of which are offered in the list, gives true.
     * An item whose article is missing from the list makes it false.
     */
    @Override
    public boolean findCjenikSadrziSveArtikle(Racun racun, Cjenik cjenik) throws DataAccessException
    {
        StringBuilder hql = new StringBuilder(" select Count(*) ");
        hql.append("from hr.taltalix.pos.data.Stavka s");
        hql.append(" , hr.taltalix.pos.data.ArtikalCjenika ac1 ");
        hql.append("   where s.artikalCjenikaId = ac1.id ");
        hql.append("   and s.racunId = ?");
        hql.append("   and s.stornoId is null");
        hql.append("   and ac1.artikal.id in ");
        hql.append(" (select ac.artikal.id from hr.taltalix.pos.data.ArtikalCjenika ac ");
        hql.append(" where ac.cjenikId = ? and ac.aktivno = true)");

        List list = getHibernateTemplate().find(hql.toString(), new Object[] {racun.getId(), cjenik.getId()});
        int activeCount = (!list.isEmpty() ? getCountValue(list.get(0)) : 0);
        int allCount = countValidneStavke(racun);
        return activeCount == allCount;
    }

    /**
     * Reads the stored row, so the persisted poslanaNarudzba decides, not the caller's copy. The
     * item must still exist, because findById returns null otherwise.
     */
    public boolean isDeletable(Stavka stavka) throws DataAccessException
    {
        return !findById(stavka.getId()).isPoslanaNarudzba();
    }

    /**
     * Calls saveOrUpdate on each element, so new items are inserted and existing ones updated.
     */
    public void saveAll(List<Stavka> stavkaList) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdateAll(stavkaList);
    }

    @Override
    public void save(Stavka stavka) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(stavka);
    }

    /**
     * flush writes pending changes before clear detaches every object from the session. This lets
     * the imported instance be attached even when another instance with the same id was loaded
     * earlier.
     */
    public void saveImportedStavka(Stavka stavka) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        hb.flush();
        hb.clear();
        hb.saveOrUpdate(stavka);
    }

    @Override
    public void deleteStavka(Stavka stavka) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        hb.delete(stavka);
    }

    @Override
    public void deleteAll(Collection<Stavka> stavkaList) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        hb.deleteAll(stavkaList);
    }

    /**
     * A bulk HQL delete runs directly in the database and removes only items with a null stornoId,
     * so board and stornoed items stay. Instances already loaded in the session are not touched.
     */
    @Override
    public void deleteValidneStavke(Racun racun) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder hq = new StringBuilder("delete hr.taltalix.pos.data.Stavka s ");
        hq.append(" where s.racunId = ?");
        hq.append("\n and s.stornoId is null");

        hb.bulkUpdate(hq.toString(), racun.getId());
    }

    @Override
    public List<Stavka> findStavkeZaFiskalPorez(Racun racun) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();

        // The constructor expression builds new, unmanaged Stavka objects holding only the eight
        // listed columns, which are the inputs the tax-base calculation uses.
        StringBuilder hq = new StringBuilder(" select new hr.taltalix.pos.data.Stavka( s.iznos, s.iznosPdv,s.iznosPpot, s.stopaPdv, s.stopaPpot,s.iznosPovratnaNaknada,s.kolicina,s.idKalkulacije)");
        hq.append(" from hr.taltalix.pos.data.Stavka s, hr.taltalix.pos.data.PoreznaIsporuka pi ");
        hq.append(" where s.racunId = ?");
        hq.append("\n and s.stornoId is null");
        hq.append("\n and s.poreznaIsporukaId = pi.id");
        // Only items whose PoreznaIsporuka has one of these szmpSifra codes are included.
        hq.append("\n and pi.szmpSifra in ('20','30','40','50','60')");
        List<Stavka> stavke = (List<Stavka>) hb.find(hq.toString(), new Object[]{racun.getId()});
        // the tax base as the fiscal request reckons it (amount without fee and taxes)
        for (Stavka stavka : stavke) {
            stavka.setOsnovicaZaPorez(OSNOVICA_ZA_POREZ.calculate(stavka));
        }
        return stavke;
    }

    @Override
    public List<Stavka> findStavkeZaAtFiskalPorez(Racun racun, AtVat vatRate) throws ServiceException {
        HibernateTemplate hb = getHibernateTemplate();

        // For the AT variant, items are matched through PoreznaGrupa.atVat, and only five columns
        // are carried into each built Stavka.
        StringBuilder hq = new StringBuilder(" select new hr.taltalix.pos.data.Stavka( s.iznos, s.iznosPdv, s.stopaPdv, s.iznosPovratnaNaknada, s.kolicina)");
        hq.append(" from hr.taltalix.pos.data.Stavka s, hr.taltalix.pos.data.PoreznaGrupa pg ");
        hq.append(" where s.racunId = ?");
        hq.append("\n and s.stornoId is null");
        hq.append("\n and s.poreznaGrupaId = pg.id");
        hq.append("\n and pg.atVat = ? ");

        List<Stavka> fiskalneStavke = (List<Stavka>) hb.find(hq.toString(), new Object[]{racun.getId(), vatRate});
        // Gives callers a mutable empty list when nothing matches.
        if(Objects.isNull(fiskalneStavke) || fiskalneStavke.isEmpty()){
            return new ArrayList<>();
        } else {
            return fiskalneStavke;
        }
    }

    @Override
    public PovratnaNaknada findPovratnaNaknada(Racun racun) throws ServiceException
    {
        // Groups by the fee amount and sums kolicina * idKalkulacije within each group, for the
        // invoice's valid items that carry a positive return fee.
        StringBuilder hql = new StringBuilder("select new hr.taltalix.pos.data.PovratnaNaknada(sum(s.kolicina * s.idKalkulacije), s.iznosPovratnaNaknada) from hr.taltalix.pos.data.Stavka s ");
        hql.append(" where s.racunId = ?");
        hql.append("\n and s.iznosPovratnaNaknada > 0");
        hql.append("\n and s.stornoId is null");
        hql.append("\n Group by s.iznosPovratnaNaknada");
        List<PovratnaNaknada> list = getHibernateTemplate().find(hql.toString(), racun.getId());
        // Two or more distinct fee amounts produce two or more groups, for example items with
        // different fees, and that case is rejected with the bundle message.
        if(list.size() > 1)
        {
            throw new ServiceException(BUNDLE.getString("message.visePovratnihNaknada"));
        }
        // An invoice without fee items yields an empty PovratnaNaknada instead of null.
        return list.isEmpty() ? new PovratnaNaknada() : list.get(0);
    }

    /**
     * Items that carry a reservation id, with no stornoId filter.
     */
    @Override
    public List<Stavka> findAllWithRezervacija(Racun racun) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
        hq.append(" where s.racunId = ?");
        hq.append(" and s.idRezervacije is not null");
        return (List<Stavka>) hb.find(hq.toString(), racun.getId());
    }

    /**
     * True when at least one valid item carries the given product mark.
     */
    @Override
    public boolean findRacunSadrziStavkuSaOznakomProizvoda(Racun racun, Integer oznakaProizvoda) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder hq = new StringBuilder(COUNT_STAVKA_LIST_SQL);
        hq.append("  and s.oznakaProizvoda = ?");
        hq.append("  and s.stornoId is null");
        final List list = hb.find(hq.toString(), new Object[]{racun.getId(), oznakaProizvoda});
        return (!list.isEmpty() && getCountValue(list.get(0)) > 0 );
    }

    @Override
    public boolean findRacunSadrziStavkuSaOznakomPrepaidProizvoda(Racun racun) throws DataAccessException
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder hq = new StringBuilder(COUNT_STAVKA_LIST_SQL);
        // Matches the four prepaid marks bound below, in the same order as the placeholders.
        hq.append("  and s.oznakaProizvoda in(?,?,?,?)");
        hq.append("  and s.stornoId is null");
        final List list = hb.find(hq.toString(), new Object[]{racun.getId(), Stavka.PREPAID_UPLATA,  Stavka.PREPAID, Stavka.PREPAID_POVRAT, Stavka.PREPAID_PAKET});
        return (!list.isEmpty() && getCountValue(list.get(0)) > 0 );
    }

    /**
     * Looks for one valid item with any of five prepaid marks, PREPAID_NAPOJNICA included. The
     * query has no ordering, so with several matches the one returned is not fixed.
     */
    @Override
    public Stavka findPrepaidStavkaByRacunId(Long racunId)
    {
        if(null == racunId)
        {
            throw new IllegalArgumentException("Racun == null!");
        }

        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
        hq.append(" where s.oznakaProizvoda in (?, ?, ?, ?, ?) ");
        hq.append(" and s.racunId = ? ");
        hq.append(" and s.stornoId is null ");
        final List lista = hb.find(hq.toString(), new Object[] {Stavka.PREPAID_UPLATA, Stavka.PREPAID, Stavka.PREPAID_POVRAT, Stavka.PREPAID_PAKET, Stavka.PREPAID_NAPOJNICA, racunId});
        if(lista.isEmpty())
        {
            return null;
        }
        return (Stavka) lista.get(0);
    }

    @Override
    public boolean findContainsNestorniraneStavke(Racun racun)
    {
        final Criteria criteria = this.getSession().createCriteria(Stavka.class);
        criteria.add(Restrictions.eq("racunId", racun.getId()));
        // želimo nestornirane koji nisu pansijske
        criteria.add(Restrictions.isNull("stornoId"));
        // Limiting the result to one row turns the Criteria into a cheap existence check.
        criteria.setMaxResults(1);
        final List list = criteria.list();
        return !list.isEmpty();
    }

    /**
     * Nested subqueries resolve the tip article by sifra and register, then its ArtikalCjenika
     * ids, then the items. No stornoId filter is applied, and with several matching items only the
     * first amount is returned. Gives ZERO when none match.
     */
    @Override
    public BigDecimal findNapojnicaRacuna(Kasa kasa, Racun racun, String sifraProizvodaNapojnice)
    {
        StringBuilder hql = new StringBuilder(" select s.iznos ");
        hql.append(" from hr.taltalix.pos.data.Stavka s ");
        hql.append(" where s.racunId = ? ");
        hql.append(" and s.artikalCjenikaId in ");
        hql.append(" (select ac.id from hr.taltalix.pos.data.ArtikalCjenika ac where ac.artikal.id in ");
        hql.append(" (select a.id from hr.taltalix.pos.data.Artikal a where a.sifra = ? and a.kasaId= ?) ) ");
        List<BigDecimal> list = getHibernateTemplate().find(hql.toString(), new Object[] {racun.getId(), sifraProizvodaNapojnice, kasa.getId()});
        return list.isEmpty() ? BigDecimal.ZERO : list.get(0);
    }

    /**
     * Reads the tip amount stored for the invoice's current pre-invoice print count, or ZERO when
     * no such row exists.
     */
    public BigDecimal findNapojnicaRacunaFromWPR(Racun racun)
    {
        StringBuilder hql = new StringBuilder(" select wpr.napojnicaIznos ");
        hql.append(" from hr.taltalix.pos.data.WebPregledRacuna wpr ");
        hql.append(" where wpr.racunId = ? ");
        hql.append(" and wpr.brojIspisa = ? ");
        List<BigDecimal> list = getHibernateTemplate().find(hql.toString(), new Object[] {racun.getId(),racun.getBrojIspisaPredracuna() });
        return list.isEmpty() ? BigDecimal.ZERO : list.get(0);
    }

    @Override
    public boolean containsNapojnicaRacuna(Kasa kasa, Racun racun, String sifraProizvodaNapojnice)
    {
        // A null code answers false without querying. Otherwise the lookup matches
        // findNapojnicaRacuna but counts only valid items.
        if(null == sifraProizvodaNapojnice) return false;
        StringBuilder hql = new StringBuilder(" select s.id ");
        hql.append(" from hr.taltalix.pos.data.Stavka s ");
        hql.append(" where s.racunId = ? ");
        hql.append(" and s.stornoId is null ");
        hql.append(" and s.artikalCjenikaId in ");
        hql.append(" (select ac.id from hr.taltalix.pos.data.ArtikalCjenika ac where ac.artikal.id in ");
        hql.append(" (select a.id from hr.taltalix.pos.data.Artikal a where a.sifra = ? and a.kasaId= ?) ) ");
        List<BigDecimal> list = getHibernateTemplate().find(hql.toString(), new Object[] {racun.getId(), sifraProizvodaNapojnice, kasa.getId()});
        return !list.isEmpty();
    }

    @Override
    public WebPregledRacuna findWPR(Racun racun, Integer brojIspisa)
    {
        StringBuilder hql = new StringBuilder(" from hr.taltalix.pos.data.WebPregledRacuna wpr ");
        hql.append(" where wpr.racunId = ? ");
        hql.append(" and wpr.brojIspisa = ? ");
        List<WebPregledRacuna> list = getHibernateTemplate().find(hql.toString(), new Object[] {racun.getId(), brojIspisa});
        // Returns a fresh, empty WebPregledRacuna when nothing matches, so callers never receive
        // null.
        return list.isEmpty() ? new WebPregledRacuna() : list.get(0);
    }

    @Override
    public List<Stavka> findByRacunNeiskoristene(Racun racun)
    {
        final Criteria criteria = this.getSession().createCriteria(Stavka.class);
        // ltProperty compares two columns of the same row. For example, raspodjelaKolicina 3 with
        // iskoristenaKolicina 1 is returned, while 3 and 3 is not; a null in either column fails
        // the SQL comparison.
        criteria.add(Restrictions.eq("racunId", racun.getId()))
                // nestornirane ili pansionske
                .add(Restrictions.or(Restrictions.isNull("stornoId"), Restrictions.eq("stornoId", PANSIONSKA_STAVKA_FLAG)))
                // koje nisu potpuno raspodijeljene
                .add(Restrictions.ltProperty("iskoristenaKolicina", "raspodjelaKolicina"));

        return (List<Stavka>)criteria.list();
    }

    /**
     * Items of one invoice whose idStavkePriloga points at the given item. The primitive
     * parameters cannot be null.
     */
    @Override
    public List<Stavka> findPrilogStavke(long racunId, long idStavkePriloga)
    {
        final Criteria criteria = this.getSession().createCriteria(Stavka.class);
        criteria.add(Restrictions.eq("racunId", racunId))
                .add(Restrictions.eq("idStavkePriloga", idStavkePriloga));
        return (List<Stavka>)criteria.list();
    }

    /**
     * Returns only board items, in the same order as findValidneStavke.
     */
    public Collection<Stavka> findPansionskeProizvode(Racun racun)
    {
        HibernateTemplate hb = getHibernateTemplate();
        StringBuilder hq = new StringBuilder(SELECT_STAVKA_LIST_SQL);
        hq.append(" where s.racunId = ?");
        // pansionski se stornoId stavlja na -1
        hq.append(" and s.stornoId = ?");
        hq.append(" order by s.redoslijedSljeda, s.redniBroj asc");
        return (List<Stavka>)hb.find(hq.toString(), new Object[]{racun.getId(), PANSIONSKA_STAVKA_FLAG});
    }

    @Override
    public List<OperaLoyaltyTaxItem> findPorezZaLoyalty(Racun racun)
    {
        HibernateTemplate hb = getHibernateTemplate();
        // Sums loyalty discounts per pair of VAT rate and consumption tax rate over valid items,
        // giving one OperaLoyaltyTaxItem per pair sorted by both rates.
        StringBuilder hq = new StringBuilder("  select new hr.taltalix.pos.data.OperaLoyaltyTaxItem(s.stopaPdv, s.stopaPpot, SUM(s.loyaltyIznosPopust) )");
        hq.append("from hr.taltalix.pos.data.Stavka s, hr.taltalix.pos.data.Racun r");
        hq.append(" where r.id = s.racunId");
        hq.append(" and r.id = ?");
        hq.append(" and s.stornoId is null");
        hq.append(" GROUP BY s.stopaPdv, s.stopaPpot");
        hq.append(" order by s.stopaPdv, s.stopaPpot asc");
        return (List<OperaLoyaltyTaxItem>)hb.find(hq.toString(), new Object[]{racun.getId()});
    }

    @Override
    public List<Kpd> findKpdForValidneStavke(Long racunId, List<String> knjigovodstveneGrupeZaKpd)
    {
        // An absent or empty group list returns an immutable empty list without running a query.
        if(Objects.isNull(knjigovodstveneGrupeZaKpd) || knjigovodstveneGrupeZaKpd.isEmpty()){
            return Collections.emptyList();
        }
    	HibernateTemplate hb = getHibernateTemplate();
        // Rows are grouped by KPD code, accounting group, VAT rate and the first six characters of
        // the tax supply name in upper case, and iznos is summed per group. HQL substring counts
        // from 1.
        StringBuilder hq = new StringBuilder("select new hr.taltalix.pos.data.Kpd(s.kpd, s.knjigovodstvenaGrupa, s.stopaPdv, upper(substring(p.naziv, 1, 6)), sum(s.iznos)) ");
        hq.append("from hr.taltalix.pos.data.Stavka s, hr.taltalix.pos.data.PoreznaIsporuka p ");
        hq.append("where s.stornoId is null ");
        hq.append("and s.poreznaIsporukaId= p.id ");
        hq.append("and s.racunId = :racunId ");
        hq.append("and s.knjigovodstvenaGrupa in (:grupe) ");
        hq.append("group by s.kpd, s.knjigovodstvenaGrupa, s.stopaPdv, upper(substring(p.naziv, 1, 6)) order by s.kpd, s.knjigovodstvenaGrupa, s.stopaPdv, upper(substring(p.naziv, 1, 6)) asc");
        // Named parameters are used because a collection bound to :grupe expands into the IN list.
        return (List<Kpd>) hb.findByNamedParam(hq.toString(), new String[]{"racunId", "grupe"}, new Object[]{racunId, knjigovodstveneGrupeZaKpd});
    }

    @Override
    public boolean isRacunContainsTopliObrok(Racun racun, String[] sifreProizvodaZaTopliObrok)
    {
        // No codes means there is nothing to match, so false is returned before any query is
        // built.
        if(sifreProizvodaZaTopliObrok == null ||
                sifreProizvodaZaTopliObrok.length == 0)
        {
            return false;
        }

        String sifreToplihProizvodaString = getSifreProizvodaZaTopliObrok(sifreProizvodaZaTopliObrok);

        StringBuilder hq = new StringBuilder(" select s.id ");
        hq.append("from hr.taltalix.pos.data.Stavka s  " );
        hq.append(", hr.taltalix.pos.data.ArtikalCjenika ac");
        hq.append(", hr.taltalix.pos.data.Artikal a ");
        hq.append("where s.racunId = ? ");
        hq.append("and s.stornoId is null ");
        hq.append("and s.artikalCjenikaId = ac.id ");
        hq.append("and ac.artikal = a.id ");
        // The codes go into the HQL as a quoted literal list built by
        // getSifreProizvodaZaTopliObrok; only racunId is bound.
        hq.append("and a.sifra IN " + sifreToplihProizvodaString);

        String hql = hq.toString();
        List list = getHibernateTemplate().find(hql, new Object[]{racun.getId()});
        return(!list.isEmpty());
    }

    /**
     * Wraps each code in single quotes and joins them into a parenthesised list. For example,
     * {"A1", "B'2"} becomes ('A1','B''2'), and a null element becomes 'null' through
     * String.valueOf.
     */
    private String getSifreProizvodaZaTopliObrok(String[] sifreProizvodaZaTopliObrok)
    {
        // navodnici u sifri se udvostrucuju da literal ostane ispravan
        return Arrays.stream(sifreProizvodaZaTopliObrok)
                .map(s-> "'"+String.valueOf(s).replace("'", "''")+"'")
                .collect(Collectors.joining(",", "(", ")"));
    }

}
