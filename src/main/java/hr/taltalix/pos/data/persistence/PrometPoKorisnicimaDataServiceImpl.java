/*
 * Builds reporting queries over receipts (Racun), their payments (NaplataRacuna) and payment-type
 * price entries (CjenikVrstaNaplate). The results are turnover rows grouped by payment-type name,
 * counts and sums of unpaid receipts, and lists of fiscalized receipts. Every turnover query
 * counts only receipts that have a sequence number, while the unpaid queries take receipts without
 * one and without a storno reference. Parameters are bound positionally through
 * getHibernateTemplate().find, so each argument list must follow the order of the ? markers. The
 * tip-aware findByRazdoblje calls the private tip-sum query once per per-waiter row, and
 * findCountKasnoFiskalizirani reuses findKasnoFiskalizirani and its in-memory 48-hour filter.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.PrometPoKorisnicima;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class PrometPoKorisnicimaDataServiceImpl extends AbstractIzvjestajDataService<PrometPoKorisnicima> implements PrometPoKorisnicimaDataService {

	/**
	 * Supplies the label text that the register-wide queries write into the HQL as a quoted
	 * literal, so those rows carry that label where per-waiter rows carry r.konobarPodaci.
	 */
	protected static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Reports");

	@Override
	@SuppressWarnings("unchecked")
	public List<PrometPoKorisnicima> findByRazdoblje(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException {
		// promet po kasi
		StringBuilder hql = new StringBuilder(" select new hr.taltalix.pos.data.PrometPoKorisnicima( '" + BUNDLE.getString("reports.ukupanPrometKase") + "', cvn.vrstaNaplate.naziv, sum(nr.total)) ");
		hql.append(" from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.NaplataRacuna nr, hr.taltalix.pos.data.CjenikVrstaNaplate cvn ");
		hql.append(" where r.id = nr.racunId ");
		hql.append(" and nr.cjenikVrstaNaplateId = cvn.id ");
		hql.append(" and r.kasaId = ? ");
		hql.append(" and r.datum between ? and ?  ");
		// Receipts without a sequence number are left out here; the findCountNenaplaceno and
		// findSumNenaplaceno queries below count exactly those receipts as unpaid.
		hql.append(" and not r.redniBrojRacuna is null ");
		hql.append(" group by cvn.vrstaNaplate.naziv ");
		hql.append(" order by cvn.vrstaNaplate.naziv ");
		// The result is copied into a LinkedList so the second query's rows can be appended after
		// it. The returned list therefore starts with the register totals and continues with the
		// per-waiter breakdown.
		List<PrometPoKorisnicima> list = new LinkedList<>(getHibernateTemplate().find(hql.toString(), kasa.getId(), datumOd, datumDo));

		// promet po korisnicima
		hql = new StringBuilder(" select new hr.taltalix.pos.data.PrometPoKorisnicima(r.konobarPodaci, cvn.vrstaNaplate.naziv, sum(nr.total))");
		hql.append(" from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.NaplataRacuna nr, hr.taltalix.pos.data.CjenikVrstaNaplate cvn ");
		hql.append(" where r.id = nr.racunId ");
		hql.append(" and nr.cjenikVrstaNaplateId = cvn.id ");
		hql.append(" and r.kasaId = ? ");
		hql.append(" and r.datum between ? and ? ");
		hql.append(" and not r.redniBrojRacuna is null ");
		// Grouping by waiter data and payment type yields one row per pair. For example, two
		// waiters who each took cash and card give four rows here, after the register rows.
		hql.append(" group by r.konobarPodaci, cvn.vrstaNaplate.naziv ");
		hql.append(" order by r.konobarPodaci, cvn.vrstaNaplate.naziv ");

		list.addAll(getHibernateTemplate().find(hql.toString(), kasa.getId(), datumOd, datumDo));
		return list;
	}

	/**
	 * Same two-part result as the overload above, but the per-waiter rows also carry the waiter
	 * id, receive a tip amount, and rows with a zero net amount are removed at the end.
	 */
	@Override
	public List<PrometPoKorisnicima> findByRazdoblje(Kasa kasa, Date datumOd, Date datumDo, String sifraProizvodaNapojnice) throws ServiceException {
		// promet po kasi
		StringBuilder hql = new StringBuilder(" select new hr.taltalix.pos.data.PrometPoKorisnicima( '" + BUNDLE.getString("reports.ukupanPrometKase") + "', cvn.vrstaNaplate.naziv, sum(nr.total)) ");
		hql.append(" from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.NaplataRacuna nr, hr.taltalix.pos.data.CjenikVrstaNaplate cvn ");
		hql.append(" where r.id = nr.racunId ");
		hql.append(" and nr.cjenikVrstaNaplateId = cvn.id ");
		hql.append(" and r.kasaId = ? ");
		hql.append(" and r.datum between ? and ?  ");
		hql.append(" and not r.redniBrojRacuna is null ");
		hql.append(" group by cvn.vrstaNaplate.naziv ");
		hql.append(" order by cvn.vrstaNaplate.naziv ");
		List<PrometPoKorisnicima> list = new LinkedList<>(getHibernateTemplate().find(hql.toString(), kasa.getId(), datumOd, datumDo));

		// promet po korisnicima
		hql = new StringBuilder(" select new hr.taltalix.pos.data.PrometPoKorisnicima(r.konobarPodaci, cvn.vrstaNaplate.naziv, sum(nr.total), r.konobarId)");
		hql.append(" from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.NaplataRacuna nr, hr.taltalix.pos.data.CjenikVrstaNaplate cvn ");
		hql.append(" where r.id = nr.racunId ");
		hql.append(" and nr.cjenikVrstaNaplateId = cvn.id ");
		hql.append(" and r.kasaId = ? ");
		hql.append(" and r.datum between ? and ? ");
		hql.append(" and not r.redniBrojRacuna is null ");
		// r.konobarId is added to the grouping so it can be selected and later passed to the tip
		// query. If two ids shared the same konobarPodaci, they would therefore give separate
		// rows.
		hql.append(" group by r.konobarPodaci, cvn.vrstaNaplate.naziv, r.konobarId ");
		hql.append(" order by r.konobarPodaci, cvn.vrstaNaplate.naziv ");

		List<PrometPoKorisnicima> poKorisnikuList = new LinkedList<>(getHibernateTemplate().find(hql.toString(), kasa.getId(), datumOd, datumDo));
		// Runs one extra tip query per per-waiter row, matched on that row's waiter id and payment
		// means. The register-wide rows never get a tip amount set here.
		poKorisnikuList.forEach(prometPoKorisnicima -> prometPoKorisnicima.setIznosNapojnice(findSumNapojnicaBySredstvoNaplate(kasa, prometPoKorisnicima.getIdKonobara(), datumOd, datumDo, sifraProizvodaNapojnice, prometPoKorisnicima.getSredstvoNaplate())));
		list.addAll(poKorisnikuList);
		// compareTo is used instead of equals, so amounts such as 0 and 0.00 are both treated as
		// zero and their rows are dropped.
		return list.stream().filter(p -> p.getIznosNETTO().compareTo(BigDecimal.ZERO) != 0).collect(Collectors.toList());
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<PrometPoKorisnicima> findByKonobar(Konobar konobar, Date datum) {
		// Waiter-only view for one day: the waiter is matched by code (sifra) through a join on
		// Konobar instead of by id, and no register filter is applied.
		StringBuilder hql = new StringBuilder(" select new hr.taltalix.pos.data.PrometPoKorisnicima( cvn.vrstaNaplate.naziv, sum(nr.total)) ");
		hql.append(" from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.Konobar k, hr.taltalix.pos.data.NaplataRacuna nr, hr.taltalix.pos.data.CjenikVrstaNaplate cvn ");
		hql.append(" where k.id = r.konobarId ");
		hql.append(" and r.id = nr.racunId ");
		hql.append(" and nr.cjenikVrstaNaplateId = cvn.id ");
		hql.append(" and k.sifra = ? ");
		// Uses date equality rather than a range, so only receipts whose datum equals the given
		// value are included.
		hql.append(" and r.datum = ?  ");
		hql.append(" and not r.redniBrojRacuna is null ");
		hql.append(" group by cvn.vrstaNaplate.naziv ");
		hql.append(" order by cvn.vrstaNaplate.naziv ");

		return getHibernateTemplate().find(hql.toString(), konobar.getSifra(), datum);
	}

	@Override
	public List<PrometPoKorisnicima> findByKasaKonobar(Kasa kasa, Konobar konobar, Date datum) {
		StringBuilder hql = new StringBuilder(" select new hr.taltalix.pos.data.PrometPoKorisnicima( cvn.vrstaNaplate.naziv, sum(nr.total) ) ");
		hql.append(" from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.NaplataRacuna nr, hr.taltalix.pos.data.CjenikVrstaNaplate cvn ");
		hql.append(" where r.id = nr.racunId ");
		hql.append(" and nr.cjenikVrstaNaplateId = cvn.id ");
		hql.append(" and r.kasaId = ? ");
		hql.append(" and r.konobarId = ?  ");
		hql.append(" and r.datum = ?  ");
		hql.append(" and not r.redniBrojRacuna is null ");
		hql.append(" group by cvn.vrstaNaplate.naziv ");
		hql.append(" order by cvn.vrstaNaplate.naziv ");
		// Unlike findByKonobar, this restricts to one register and matches the waiter by id.
		List<PrometPoKorisnicima> list = getHibernateTemplate().find(hql.toString(), kasa.getId(), konobar.getId(), datum);
		return list.stream().filter(p -> p.getIznosNETTO().compareTo(BigDecimal.ZERO) != 0).collect(Collectors.toList());
	}

	@Override
	public List<PrometPoKorisnicima> findByKasaKonobarPOSt(Kasa kasa, Konobar konobar, Date datum) {
		StringBuilder hql = new StringBuilder(" select new hr.taltalix.pos.data.PrometPoKorisnicima( cvn.vrstaNaplate.naziv, sum(nr.total) ) ");
		hql.append(" from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.NaplataRacuna nr, hr.taltalix.pos.data.CjenikVrstaNaplate cvn");
		hql.append(" where r.id = nr.racunId ");
		hql.append(" and nr.cjenikVrstaNaplateId = cvn.id ");
		hql.append(" and r.kasaId = ? ");
		hql.append(" and r.konobarId = ?  ");
		hql.append(" and r.datum = ?  ");
		// Keeps only payments that have at least one DetaljNaplate entry named "AndroidDevId".
		// findByKasaKonobarPOS below takes the complementary set with = 0, so the two together
		// cover every payment matched by the other conditions.
		hql.append(" and (select count(id) from hr.taltalix.pos.data.DetaljNaplate dn where dn.naplataRacuna.id = nr.id  and dn.naziv = ?) > 0  ");
		hql.append(" and not r.redniBrojRacuna is null ");

		hql.append(" group by cvn.vrstaNaplate.naziv ");
		hql.append(" order by cvn.vrstaNaplate.naziv ");
		// The literal "AndroidDevId" is bound as the fourth parameter, matching the subquery
		// marker placed after the date.
		List<PrometPoKorisnicima> list = getHibernateTemplate().find(hql.toString(), kasa.getId(), konobar.getId(), datum, "AndroidDevId");
		return list.stream().filter(p -> p.getIznosNETTO().compareTo(BigDecimal.ZERO) != 0).collect(Collectors.toList());
	}

	@Override
	public List<PrometPoKorisnicima> findByKasaKonobarPOS(Kasa kasa, Konobar konobar, Date datum) {
		StringBuilder hql = new StringBuilder(" select new hr.taltalix.pos.data.PrometPoKorisnicima( cvn.vrstaNaplate.naziv, sum(nr.total) ) ");
		hql.append(" from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.NaplataRacuna nr, hr.taltalix.pos.data.CjenikVrstaNaplate cvn");
		hql.append(" where r.id = nr.racunId ");
		hql.append(" and nr.cjenikVrstaNaplateId = cvn.id ");
		hql.append(" and r.kasaId = ? ");
		hql.append(" and r.konobarId = ?  ");
		hql.append(" and r.datum = ?  ");
		hql.append(" and (select count(id) from hr.taltalix.pos.data.DetaljNaplate dn where dn.naplataRacuna.id = nr.id  and dn.naziv = ?) = 0  ");
		hql.append(" and not r.redniBrojRacuna is null ");

		hql.append(" group by cvn.vrstaNaplate.naziv ");
		hql.append(" order by cvn.vrstaNaplate.naziv ");
		// The result is returned without the zero-amount filter that findByKasaKonobarPOSt
		// applies, so rows summing to zero remain.
		return getHibernateTemplate().find(hql.toString(), kasa.getId(), konobar.getId(), datum, "AndroidDevId");
	}

	@Override
	public List<PrometPoKorisnicima> findKasnoFiskalizirani(Kasa kasa, Date datumPregleda) {
		// Uses the four-argument constructor (sequence number, receipt timestamp, fiscalization
		// time, total), so these rows hold per-receipt data rather than grouped turnover.
		StringBuilder hql = new StringBuilder("select new hr.taltalix.pos.data.PrometPoKorisnicima(t.redniBrojRacuna, t.datumVrijeme, t.vrijemeFiskalizacije, t.total)");
		hql.append("\n from hr.taltalix.pos.data.Racun t, hr.taltalix.pos.data.FiskalizacijaRacuna f");
		hql.append("\n where t.kasaId = ? ");
		hql.append("\n and t.id = f.racunId ");
		hql.append("\n and t.redniBrojRacuna is not null ");
		hql.append("\n and t.zastitniKod is not null ");
		hql.append("\n and t.jir is not null ");
		hql.append("\n and t.vrijemeFiskalizacije is not null ");
		// A fiscalization record counts as successful when its error code is null or empty.
		// Receipts must also already have a protective code, a JIR and a fiscalization time.
		hql.append("\n and (f.sifraGreske is null or f.sifraGreske = '')");
		hql.append("\n and ? = f.datumBlagajneFiskalizacije ");
		// The review date goes through UtilitiesDate.getDate before being compared with
		// f.datumBlagajneFiskalizacije by equality.
		List<PrometPoKorisnicima> list = getHibernateTemplate().find(hql.toString(), kasa.getId(), UtilitiesDate.getDate(datumPregleda));

		// The lateness rule is applied in Java after the query, then sorted() uses the natural
		// ordering of PrometPoKorisnicima.
		return list.stream().filter(this::isRacunKasnoFiskaliziran).sorted().collect(Collectors.toList());
	}

	private boolean isRacunKasnoFiskaliziran(PrometPoKorisnicima prometPoKorisnicima) {
		// Passes the fiscalization time first and the receipt time second, and keeps a receipt
		// only when the difference in hours is strictly above 48. A difference of 49 hours keeps
		// it; exactly 48 does not.
		return UtilitiesDate.getDateDiffInUnit(prometPoKorisnicima.getVrijemeFiskalizacije(), prometPoKorisnicima.getDatumRacuna(), TimeUnit.HOURS) > 48L;
	}

	@Override
	public Integer findCountNenaplaceno(Konobar konobar, Date datum) {
		StringBuilder hql = new StringBuilder(" select count(*) ");
		hql.append(" from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.Konobar k ");
		hql.append(" where r.konobarId = k.id ");
		hql.append(" and k.sifra = ? ");
		hql.append(" and r.datum = ?  ");
		hql.append(" and r.redniBrojRacuna is null ");
		hql.append(" and r.stornoId is null ");
		List list = getHibernateTemplate().find(hql.toString(), konobar.getSifra(), datum);
		// count(*) returns a single row, so element 0 always exists. getCountValue, from the
		// parent class, turns it into an Integer.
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
		List list = getHibernateTemplate().find(hql.toString(), kasa.getId(), konobar.getId(), datum);
		return getCountValue(list.get(0));
	}

	@Override
	public Integer findCountNefiskalizirani(Kasa kasa) {
		// Counts receipts that have a sequence number and a protective code but still no JIR.
		StringBuilder hql = new StringBuilder("select count(*) from hr.taltalix.pos.data.Racun t where t.kasaId = ?");
		hql.append("\n and t.redniBrojRacuna is not null ");
		hql.append("\n and t.zastitniKod is not null ");
		hql.append("\n and t.jir is null ");

		List list = getHibernateTemplate().find(hql.toString(), kasa.getId());
		return getCountValue(list.get(0));
	}

	@Override
	public Integer findCountKasnoFiskalizirani(Kasa kasa, Date datumPregleda) {
		// Runs the full query and the 48-hour filter just to count the rows, so it always agrees
		// with findKasnoFiskalizirani for the same arguments.
		return findKasnoFiskalizirani(kasa, datumPregleda).size();
	}

	@Override
	public BigDecimal findSumNenaplaceno(Konobar konobar, Date datum) {
		StringBuilder hql = new StringBuilder(" select sum(r.total) ");
		hql.append(" from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.Konobar k ");
		hql.append(" where r.konobarId = k.id ");
		hql.append(" and k.sifra = ? ");
		hql.append(" and r.datum = ?  ");
		hql.append(" and r.redniBrojRacuna is null ");
		hql.append(" and r.stornoId is null ");
		List list = getHibernateTemplate().find(hql.toString(), konobar.getSifra(), datum);
		// sum over no matching rows yields a null element rather than an empty list. Both the
		// empty and the null case fall back to BigDecimal.ZERO.
		return list.isEmpty() ? BigDecimal.ZERO : null != list.get(0) ? (BigDecimal) list.get(0) : BigDecimal.ZERO;
	}

	@Override
	public BigDecimal findSumNenaplaceno(Kasa kasa, Konobar konobar, Date datum) {
		StringBuilder hql = new StringBuilder(" select sum(r.total) ");
		hql.append(" from hr.taltalix.pos.data.Racun r ");
		hql.append(" where r.kasaId = ? ");
		hql.append(" and r.konobarId = ?  ");
		hql.append(" and r.datum = ?  ");
		hql.append(" and r.redniBrojRacuna is null ");
		hql.append(" and r.stornoId is null ");
		List list = getHibernateTemplate().find(hql.toString(), kasa.getId(), konobar.getId(), datum);
		return list.isEmpty() ? BigDecimal.ZERO : null != list.get(0) ? (BigDecimal) list.get(0) : BigDecimal.ZERO;
	}

	@Override
	public BigDecimal findSumNapojnica(Kasa kasa, Long konobarId, Date datum, String sifraProizvodaNapojnice) {
		// Without a tip product code there is nothing to match, so zero is returned and no query
		// is run.
		if (null == sifraProizvodaNapojnice) {
			return BigDecimal.ZERO;
		}

		StringBuilder hql = new StringBuilder(" select sum(s.iznos) ");
		hql.append(" from hr.taltalix.pos.data.Racun r, ");
		hql.append(" hr.taltalix.pos.data.Stavka s ");
		hql.append(" where r.kasaId = ? ");
		hql.append(" and r.id = s.racunId ");
		hql.append(" and r.konobarId = ?  ");
		hql.append(" and r.datum = ?  ");
		hql.append(" and s.artikalCjenikaId in ");
		hql.append(" (select ac.id from hr.taltalix.pos.data.ArtikalCjenika ac where ac.artikal.id in ");
		// The tip article is looked up by code within the same register, which is why kasa.getId()
		// is bound twice: once for the receipts and once for the Artikal subquery.
		hql.append(" (select a.id from hr.taltalix.pos.data.Artikal a where a.sifra = ? and a.kasaId= ?) ) ");

		List list = getHibernateTemplate().find(hql.toString(), kasa.getId(), konobarId, datum, sifraProizvodaNapojnice, kasa.getId());
		return list.isEmpty() ? BigDecimal.ZERO : null != list.get(0) ? (BigDecimal) list.get(0) : BigDecimal.ZERO;

	}


	/**
	 * Range variant of findSumNapojnica, limited to receipts whose payment matches the given
	 * payment-means name.
	 */
	private BigDecimal findSumNapojnicaBySredstvoNaplate(Kasa kasa, Long konobarId, Date datumOd, Date datumDo, String sifraProizvodaNapojnice, String sredstvoNaplate) {
		if (null == sifraProizvodaNapojnice) {
			return BigDecimal.ZERO;
		}
		StringBuilder hql = new StringBuilder(" select sum(s.iznos) ");
		hql.append(" from hr.taltalix.pos.data.Racun r, ");
		hql.append(" hr.taltalix.pos.data.Stavka s, ");
		hql.append(" hr.taltalix.pos.data.NaplataRacuna nr ");
		hql.append(" where r.kasaId = ? ");
		hql.append(" and r.id = s.racunId ");
		hql.append(" and r.konobarId = ?  ");
		hql.append(" and r.datum between ? and ? ");
		hql.append(" and r.id = nr.racunId ");
		// Compares the payment-means name stored on the payment with the value taken from the
		// per-waiter row's getSredstvoNaplate.
		hql.append(" and nr.sredstvoPlacanjaNaziv = ? ");
		// Only the first payment of each receipt is joined, so a receipt paid in parts is not
		// multiplied in the sum. For example, a receipt with a tip of 5 paid first in cash and
		// then by card adds 5 once, under the first payment's means; without this line it would
		// join both payments and add 10.
		hql.append(" and nr.redniBroj = 1 ");
		hql.append(" and s.artikalCjenikaId in ");
		hql.append(" (select ac.id from hr.taltalix.pos.data.ArtikalCjenika ac where ac.artikal.id in ");
		hql.append(" (select a.id from hr.taltalix.pos.data.Artikal a where a.sifra = ? and a.kasaId= ?) ) ");

		// The argument order mirrors the markers: register, waiter, two dates, payment means, tip
		// code, register again.
		List list = getHibernateTemplate().find(hql.toString(), kasa.getId(), konobarId, datumOd, datumDo, sredstvoNaplate, sifraProizvodaNapojnice, kasa.getId());
		return list.isEmpty() ? BigDecimal.ZERO : null != list.get(0) ? (BigDecimal) list.get(0) : BigDecimal.ZERO;
	}

}
