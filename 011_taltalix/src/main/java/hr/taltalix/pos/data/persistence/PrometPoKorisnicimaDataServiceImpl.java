/*
 * Runs HQL report queries over receipts (Racun) and their payments, returning turnover per payment
 * type, counts and sums of unpaid receipts, and receipts fiscalised late. Each method builds its
 * query text in a StringBuilder, binds positional parameters in the order the placeholders appear,
 * and runs it through the inherited getHibernateTemplate().find. Receipts count as paid when
 * redniBrojRacuna is set; unpaid ones also need a null stornoId. Count methods convert the single
 * result row with getCountValue, and sum methods turn an empty or null result into zero.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.PrometPoKorisnicima;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

public class PrometPoKorisnicimaDataServiceImpl extends AbstractIzvjestajDataService<PrometPoKorisnicima> implements PrometPoKorisnicimaDataService {
    
    /**
     * Loaded once for the class; the reports.ukupanPrometKase entry becomes the label column of
     * the register-wide total rows, embedded in the query text as a quoted string literal.
     */
    protected static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Reports");
    
    /*
     * Ukupan promet kase po vrstama naplate, zatim promet po konobarima i vrstama naplate.
     */
    @Override
    public List<PrometPoKorisnicima> findByRazdoblje(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException {

        // Register-wide totals: one row per payment type name, summing nr.total over every paid
        // receipt of the register in the period, with the constant bundle label in place of a
        // waiter.
        StringBuilder hql = new StringBuilder(" select new hr.taltalix.pos.data.PrometPoKorisnicima( "
                + "'" + BUNDLE.getString("reports.ukupanPrometKase") + "', "
                + "cvn.vrstaNaplate.naziv, sum(nr.total)) ");
        hql.append(" from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.NaplataRacuna nr, hr.taltalix.pos.data.CjenikVrstaNaplate cvn ");
        hql.append(" where r.id = nr.racunId ");
        hql.append(" and nr.cjenikVrstaNaplateId = cvn.id ");
        hql.append(" and r.kasaId = ? ");
        hql.append(" and r.datum between ? and ?  ");
        hql.append(" and not r.redniBrojRacuna is null ");
        hql.append(" group by cvn.vrstaNaplate.naziv ");
        hql.append(" order by cvn.vrstaNaplate.naziv ");

        // Parameters fill the three placeholders in order: register id, start, end, with between
        // inclusive at both ends. The result goes into a LinkedList so the waiter rows can be
        // appended after it.
        List<PrometPoKorisnicima> list = new LinkedList<>(getHibernateTemplate().find(hql.toString(), new Object[]{kasa.getId(), datumOd, datumDo}));
        
        // Groups by waiter and payment type together, so a waiter who took both cash and card
        // yields two rows; ordering by waiter keeps each waiter's rows adjacent.
        hql = new StringBuilder(" select new hr.taltalix.pos.data.PrometPoKorisnicima(r.konobarPodaci, cvn.vrstaNaplate.naziv, sum(nr.total))");
        hql.append(" from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.NaplataRacuna nr, hr.taltalix.pos.data.CjenikVrstaNaplate cvn ");
        hql.append(" where r.id = nr.racunId ");
        hql.append(" and nr.cjenikVrstaNaplateId = cvn.id ");
        hql.append(" and r.kasaId = ? ");
        hql.append(" and r.datum between ? and ? ");
        hql.append(" and not r.redniBrojRacuna is null ");
        hql.append(" group by r.konobarPodaci, cvn.vrstaNaplate.naziv ");
        hql.append(" order by r.konobarPodaci, cvn.vrstaNaplate.naziv ");
        
        // The result holds the totals first, then the per-waiter rows. For example, cash 100 and
        // card 50 split between waiters A and B gives two total rows followed by A's rows and then
        // B's rows.
        list.addAll(getHibernateTemplate().find(hql.toString(), new Object[]{kasa.getId(), datumOd, datumDo}));
        
        return list;
    }
    
    @Override
    public List<PrometPoKorisnicima> findByKonobar(Konobar konobar, Date datum) {

        // Uses the two-argument constructor: payment type name and sum, with no label column.
        StringBuilder hql = new StringBuilder(" select new hr.taltalix.pos.data.PrometPoKorisnicima( "
                + "cvn.vrstaNaplate.naziv, sum(nr.total)) ");
        // Joins Konobar only to filter by the waiter's sifra instead of id, so receipts from every
        // register are included; r.datum must equal the given date exactly.
        hql.append(" from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.Konobar k, hr.taltalix.pos.data.NaplataRacuna nr, hr.taltalix.pos.data.CjenikVrstaNaplate cvn ");
        hql.append(" where k.id = r.konobarId ");
        hql.append(" and r.id = nr.racunId ");
        hql.append(" and nr.cjenikVrstaNaplateId = cvn.id ");
        hql.append(" and k.sifra = ? ");
        hql.append(" and r.datum = ?  ");
        hql.append(" and not r.redniBrojRacuna is null ");
        hql.append(" group by cvn.vrstaNaplate.naziv ");
        hql.append(" order by cvn.vrstaNaplate.naziv ");

        return getHibernateTemplate().find(hql.toString(), new Object[]{konobar.getSifra(), datum});
    }
    
    @Override
    public List<PrometPoKorisnicima> findByKasaKonobar(Kasa kasa, Konobar konobar, Date datum) {

        // Same per-payment-type totals, restricted to one register and one waiter id for a single
        // date.
        StringBuilder hql = new StringBuilder(" select new hr.taltalix.pos.data.PrometPoKorisnicima( "
                + "cvn.vrstaNaplate.naziv, sum(nr.total) ) ");
        hql.append(" from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.NaplataRacuna nr, hr.taltalix.pos.data.CjenikVrstaNaplate cvn ");
        hql.append(" where r.id = nr.racunId ");
        hql.append(" and nr.cjenikVrstaNaplateId = cvn.id ");
        hql.append(" and r.kasaId = ? ");
        hql.append(" and r.konobarId = ?  ");
        hql.append(" and r.datum = ?  ");
        hql.append(" and not r.redniBrojRacuna is null ");
        hql.append(" group by cvn.vrstaNaplate.naziv ");
        hql.append(" order by cvn.vrstaNaplate.naziv ");

        return getHibernateTemplate().find(hql.toString(), new Object[]{kasa.getId(), konobar.getId(), datum});
    }

    @Override
    public List<PrometPoKorisnicima> findByKasaKonobarPOSt(Kasa kasa, Konobar konobar, Date datum) {

        StringBuilder hql = new StringBuilder(" select new hr.taltalix.pos.data.PrometPoKorisnicima( "
                + "cvn.vrstaNaplate.naziv, sum(nr.total) ) ");
        hql.append(" from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.NaplataRacuna nr, hr.taltalix.pos.data.CjenikVrstaNaplate cvn");
        hql.append(" where r.id = nr.racunId ");
        hql.append(" and nr.cjenikVrstaNaplateId = cvn.id ");
        hql.append(" and r.kasaId = ? ");
        hql.append(" and r.konobarId = ?  ");
        hql.append(" and r.datum = ?  ");
        // Keeps only payments that have at least one DetaljNaplate row whose naziv equals the
        // fourth bound parameter.
        hql.append(" and (select count(id) from hr.taltalix.pos.data.DetaljNaplate dn where dn.naplataRacuna.id = nr.id  and dn.naziv = ?) > 0  ");
        hql.append(" and not r.redniBrojRacuna is null ");
        hql.append(" group by cvn.vrstaNaplate.naziv ");
        hql.append(" order by cvn.vrstaNaplate.naziv ");

        // The literal fills the subquery placeholder, which comes after the register, waiter and
        // date placeholders in the text, so it must stay fourth in the array.
        return getHibernateTemplate().find(hql.toString(), new Object[]{kasa.getId(), konobar.getId(), datum, "AndroidDevId"});
    }

    @Override
    public List<PrometPoKorisnicima> findByKasaKonobarPOS(Kasa kasa, Konobar konobar, Date datum) {

        StringBuilder hql = new StringBuilder(" select new hr.taltalix.pos.data.PrometPoKorisnicima( "
                + "cvn.vrstaNaplate.naziv, sum(nr.total) ) ");
        hql.append(" from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.NaplataRacuna nr, hr.taltalix.pos.data.CjenikVrstaNaplate cvn");
        hql.append(" where r.id = nr.racunId ");
        hql.append(" and nr.cjenikVrstaNaplateId = cvn.id ");
        hql.append(" and r.kasaId = ? ");
        hql.append(" and r.konobarId = ?  ");
        hql.append(" and r.datum = ?  ");
        // The complement of findByKasaKonobarPOSt: payments with no matching detail row. For the
        // same register, waiter and date, the two results add up per payment type to
        // findByKasaKonobar, e.g. 70 plus 30 gives 100.
        hql.append(" and (select count(id) from hr.taltalix.pos.data.DetaljNaplate dn where dn.naplataRacuna.id = nr.id  and dn.naziv = ?) = 0  ");
        hql.append(" and not r.redniBrojRacuna is null ");
        hql.append(" group by cvn.vrstaNaplate.naziv ");
        hql.append(" order by cvn.vrstaNaplate.naziv ");

        return getHibernateTemplate().find(hql.toString(), new Object[]{kasa.getId(), konobar.getId(), datum, "AndroidDevId"});
    }

    @Override
    public List<PrometPoKorisnicima> findKasnoFiskalizirani(Kasa kasa, Date datumPregleda) {
        StringBuilder hql = new StringBuilder("select new hr.taltalix.pos.data.PrometPoKorisnicima(");
        // Four-argument constructor: receipt number, issue time, fiscalisation time and total.
        // There is no grouping, so each matching receipt with its fiscalisation record gives one
        // row.
        hql.append("t.redniBrojRacuna, t.datumVrijeme, t.vrijemeFiskalizacije, t.total)");
        hql.append("\n from hr.taltalix.pos.data.Racun t, hr.taltalix.pos.data.FiskalizacijaRacuna f");
        hql.append("\n where t.kasaId = ? ");
        hql.append("\n and t.id = f.racunId ");
        hql.append("\n and t.redniBrojRacuna is not null ");
        hql.append("\n and t.zastitniKod is not null ");
        hql.append("\n and t.jir is not null ");
        hql.append("\n and t.vrijemeFiskalizacije is not null ");
        // Ignores fiscalisation records that carry an error code.
        hql.append("\n and f.sifraGreske is null ");
        // fiskalizirano vise od 48 sati nakon izdavanja racuna
        hql.append("\n and (trunc( t.vrijemeFiskalizacije,'mi') - trunc(t.datumVrijeme,'mi') ) * 24 > 48 ");
        // Truncating the bound date drops its time of day, so any moment on the review date
        // matches the fiscalisation's register date.
        hql.append("\n and trunc(?) = trunc(f.datumBlagajneFiskalizacije)");
        
        return getHibernateTemplate().find(hql.toString(), new Object[]{kasa.getId(), datumPregleda});
    }

    @Override
    public Integer findCountNenaplaceno(Konobar konobar, Date datum) {
        // Unpaid means no receipt number and not linked to a storno. The count is for the waiter's
        // sifra on one date, across all registers.
        StringBuilder hql = new StringBuilder(" select count(*) ");
        hql.append(" from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.Konobar k ");
        hql.append(" where r.konobarId = k.id ");
        hql.append(" and k.sifra = ? ");
        hql.append(" and r.datum = ?  ");
        hql.append(" and r.redniBrojRacuna is null ");
        hql.append(" and r.stornoId is null ");

        List list = getHibernateTemplate().find(hql.toString(), new Object[]{konobar.getSifra(), datum});
        // count(*) returns one row even when nothing matches, so the first element holds the
        // count, zero included.
        return getCountValue(list.get(0));
    }
    
    
    @Override
    public Integer findCountNenaplaceno(Kasa kasa, Konobar konobar, Date datum) {
        StringBuilder hql = new StringBuilder(" select count(*) ");
        hql.append(" from hr.taltalix.pos.data.Racun r ");
        hql.append(" where r.kasaId = ? ");
        hql.append(" and r.konobarId = ?  ");
        hql.append(" and r.datum = ?  ");
        hql.append(" and r.redniBrojRacuna is null ");
        hql.append(" and r.stornoId is null ");

        List list = getHibernateTemplate().find(hql.toString(), new Object[]{kasa.getId(), konobar.getId(), datum});
        return getCountValue(list.get(0));
    }
    
    @Override
    public Integer findCountNefiskalizirani(Kasa kasa) {
        // No date filter is applied, so every receipt of the register still in this state is
        // counted, whatever its date.
        StringBuilder hql = new StringBuilder("select count(*) from hr.taltalix.pos.data.Racun t where t.kasaId = ?");
        hql.append("\n and t.redniBrojRacuna is not null ");  //-- --> Račun je naplaćen (ima redni broj)
        hql.append("\n and t.zastitniKod is not null ");  //-- --> ZKI postoji
        hql.append("\n and t.jir is null ");  //-- --> Račun nije fiskaliziran JIR ne postoji

        List list = getHibernateTemplate().find(hql.toString(), new Object[]{kasa.getId()});
        return getCountValue(list.get(0));
    }
    
    
    
    @Override
    public Integer findCountKasnoFiskalizirani(Kasa kasa, Date datumPregleda) {
        // Same conditions as findKasnoFiskalizirani, counted instead of listed; keep the two
        // filters identical so the count equals that list's size.
        StringBuilder hql = new StringBuilder("select count(*) from hr.taltalix.pos.data.Racun t, hr.taltalix.pos.data.FiskalizacijaRacuna f where ");
        hql.append("\n t.id = f.racunId ");
        hql.append("\n and t.kasaId = ? ");
        hql.append("\n and t.redniBrojRacuna is not null ");
        hql.append("\n and t.zastitniKod is not null ");
        hql.append("\n and t.jir is not null ");
        hql.append("\n and t.vrijemeFiskalizacije is not null ");
        hql.append("\n and f.sifraGreske is null ");
        hql.append("\n and (trunc( t.vrijemeFiskalizacije,'mi') - trunc(t.datumVrijeme,'mi') ) * 24 > 48 ");
        hql.append("\n and trunc(?) = trunc(f.datumBlagajneFiskalizacije)");

        List list = getHibernateTemplate().find(hql.toString(), new Object[]{kasa.getId(), datumPregleda});
        return getCountValue(list.get(0));
    }
    
    
    @Override
    public BigDecimal findSumNenaplaceno(Konobar konobar, Date datum) {
        // Total value of the unpaid receipts matched by the same conditions as the sifra-based
        // count.
        StringBuilder hql = new StringBuilder(" select sum(r.total) ");
        hql.append(" from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.Konobar k ");
        hql.append(" where r.konobarId = k.id ");
        hql.append(" and k.sifra = ? ");
        hql.append(" and r.datum = ?  ");
        hql.append(" and r.redniBrojRacuna is null ");
        hql.append(" and r.stornoId is null ");

        List list = getHibernateTemplate().find(hql.toString(), new Object[]{konobar.getSifra(), datum});
        // A sum over no rows yields a single null row; that case and an empty list both become
        // BigDecimal.ZERO, so callers never receive null.
        return list.isEmpty() ? BigDecimal.ZERO : (null != list.get(0) ? (BigDecimal)list.get(0) : BigDecimal.ZERO);
    }

    @Override
    public BigDecimal findSumNenaplaceno(Kasa kasa, Konobar konobar, Date datum) {
        // Same unpaid sum, scoped to one register and keyed by waiter id rather than sifra.
        StringBuilder hql = new StringBuilder(" select sum(r.total) ");
        hql.append(" from hr.taltalix.pos.data.Racun r ");
        hql.append(" where r.kasaId = ? ");
        hql.append(" and r.konobarId = ?  ");
        hql.append(" and r.datum = ?  ");
        hql.append(" and r.redniBrojRacuna is null ");
        hql.append(" and r.stornoId is null ");

        List list = getHibernateTemplate().find(hql.toString(), new Object[]{kasa.getId(), konobar.getId(), datum});
        // Null and empty results are mapped to zero exactly as in the sifra-based variant.
        return list.isEmpty() ? BigDecimal.ZERO : (null != list.get(0) ? (BigDecimal)list.get(0) : BigDecimal.ZERO);
    }


    
}
