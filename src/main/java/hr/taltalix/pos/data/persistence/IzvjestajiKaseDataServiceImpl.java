/*
 * Builds the kasa report rows with positional HQL run through the inherited HibernateTemplate.
 * Most queries share one filter fragment and its three parameters, which razdoblje builds in the
 * same order. The two per-waiter queries append an optional waiter filter and its parameter at the
 * end. Results are raw Object[] rows whose column order is set by each select clause, and
 * findZbirnoPoKasama merges two aggregate queries into one row per kasa.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.pos.data.Kasa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Upiti izvjestaja kase. Razdoblje je datum kase racuna (r.datum), a racuni u prometu su
 * naplaceni racuni (s rednim brojem racuna).
 */
public class IzvjestajiKaseDataServiceImpl extends AbstractIzvjestajDataService<Object[]> implements IzvjestajiKaseDataService {

	/**
	 * Binds three placeholders in the order kasa id, start date, end date; between includes both
	 * ends, and bills without a bill number are left out.
	 */
	private static final String RACUNI_KASE = " r.kasaId = ? and r.datum between ? and ? and not r.redniBrojRacuna is null ";

	private static Object[] razdoblje(Kasa kasa, Date datumOd, Date datumDo) {
		// The order must match RACUNI_KASE; the dates are passed as java.sql.Date values of the
		// same instants.
		return new Object[] { kasa.getId(), new java.sql.Date(datumOd.getTime()), new java.sql.Date(datumDo.getTime()) };
	}

	@SuppressWarnings("unchecked")
	private List<Object[]> find(String hql, Object... parametri) {
		return getHibernateTemplate().find(hql, parametri);
	}

	@Override
	public List<Object[]> findByRazdoblje(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException {
		// The generic report entry point returns the bill payment rows.
		return findNaplateRacuna(kasa, datumOd, datumDo);
	}

	@Override
	public List<Object[]> findNaplataPoVrstama(Kasa kasa, Long konobarId, Date datumOd, Date datumDo) {
		// Copied into an ArrayList because Arrays.asList is fixed-size and the waiter id may still
		// be added.
		List<Object> parametri = new ArrayList<Object>(Arrays.asList(razdoblje(kasa, datumOd, datumDo)));
		StringBuilder hql = new StringBuilder("select nr.sredstvoPlacanjaNaziv, sum(nr.total) ");
		hql.append(" from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.NaplataRacuna nr ");
		hql.append(" where nr.racunId = r.id and").append(RACUNI_KASE);
		// A null waiter id leaves out both the condition and its parameter, which gives totals for
		// the whole kasa.
		if (null != konobarId) {
			hql.append(" and r.konobarId = ? ");
			parametri.add(konobarId);
		}
		hql.append(" group by nr.sredstvoPlacanjaNaziv order by nr.sredstvoPlacanjaNaziv ");
		return find(hql.toString(), parametri.toArray());
	}

	@Override
	public Object[] findNenaplaceno(Kasa kasa, Long konobarId, Date datumOd, Date datumDo) {
		List<Object> parametri = new ArrayList<Object>(Arrays.asList(razdoblje(kasa, datumOd, datumDo)));
		StringBuilder hql = new StringBuilder("select count(r.id), sum(r.total) from hr.taltalix.pos.data.Racun r ");
		hql.append(" where r.kasaId = ? and r.datum between ? and ? and r.redniBrojRacuna is null and r.stornoId is null ");
		if (null != konobarId) {
			hql.append(" and r.konobarId = ? ");
			parametri.add(konobarId);
		}
		// An aggregate without group by gives exactly one row even when no bill matches; the sum
		// is then null and becomes BigDecimal.ZERO.
		Object[] red = find(hql.toString(), parametri.toArray()).get(0);
		return new Object[] { getCountValue(red[0]), null == red[1] ? BigDecimal.ZERO : red[1] };
	}

	@Override
	public List<Object[]> findZbirnoPoKasama(Date datumOd, Date datumDo) {
		Object[] razdoblje = { new java.sql.Date(datumOd.getTime()), new java.sql.Date(datumDo.getTime()) };
		// Keyed by kasa code; insertion order keeps the code order of the first query, and kasas
		// with only open bills are added after.
		Map<String, Object[]> kase = new LinkedHashMap<String, Object[]>();
		for (Object[] red : find("select k.sifra, sum(r.total) from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.Kasa k "
				+ " where r.kasaId = k.id and r.datum between ? and ? and not r.redniBrojRacuna is null "
				+ " group by k.sifra order by k.sifra", razdoblje)) {
			// Row layout: code, collected total, open total, open count; the open fields start at
			// zero.
			kase.put((String) red[0], new Object[] { red[0], red[1], BigDecimal.ZERO, 0 });
		}
		for (Object[] red : find("select k.sifra, sum(r.total), count(r.id) from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.Kasa k "
				+ " where r.kasaId = k.id and r.datum between ? and ? and r.redniBrojRacuna is null and r.stornoId is null "
				+ " group by k.sifra order by k.sifra", razdoblje)) {
			// Example: collected A 100 and B 50, with open B 20 in 2 bills and C 5 in 1 bill, give
			// rows A[100, 0, 0], B[50, 20, 2], C[0, 5, 1].
			Object[] kasa = kase.containsKey(red[0]) ? kase.get(red[0]) : new Object[] { red[0], BigDecimal.ZERO, null, null };
			kasa[2] = red[1];
			kasa[3] = getCountValue(red[2]);
			// Putting an existing key again keeps its place in the LinkedHashMap, while new kasas
			// go to the end.
			kase.put((String) red[0], kasa);
		}
		return new ArrayList<Object[]>(kase.values());
	}

	@Override
	public List<Object[]> findPrometMjestaTroska(Kasa kasa, Date datumOd, Date datumDo) {
		return find("select s.mjestoTroskaNaziv, s.naziv, sum(s.iznos) "
				+ " from hr.taltalix.pos.data.Stavka s, hr.taltalix.pos.data.Racun r where s.racunId = r.id and" + RACUNI_KASE
				+ " group by s.mjestoTroskaNaziv, s.naziv order by s.mjestoTroskaNaziv, s.naziv", razdoblje(kasa, datumOd, datumDo));
	}

	@Override
	public List<Object[]> findPrometGrupa(Kasa kasa, Date datumOd, Date datumDo) {
		// coalesce makes a group whose tax amounts are all null sum to zero instead of null.
		return find("select s.mjestoTroskaNaziv, s.knjigovodstvenaGrupa, s.stopaPdv, s.stopaPpot, s.naziv, sum(s.iznos), "
				+ " sum(coalesce(s.iznosPdv, 0)), sum(coalesce(s.iznosPpot, 0)) "
				+ " from hr.taltalix.pos.data.Stavka s, hr.taltalix.pos.data.Racun r where s.racunId = r.id and" + RACUNI_KASE
				+ " group by s.mjestoTroskaNaziv, s.knjigovodstvenaGrupa, s.stopaPdv, s.stopaPpot, s.naziv "
				+ " order by s.mjestoTroskaNaziv, s.knjigovodstvenaGrupa, s.stopaPdv, s.stopaPpot, s.naziv", razdoblje(kasa, datumOd, datumDo));
	}

	@Override
	public List<Object[]> findPorezMjestaTroska(Kasa kasa, Date datumOd, Date datumDo) {
		// Within each cost centre the VAT rates are listed from highest to lowest.
		return find("select s.mjestoTroskaNaziv, s.stopaPdv, s.stopaPpot, sum(s.iznos), sum(coalesce(s.iznosPdv, 0)), sum(coalesce(s.iznosPpot, 0)) "
				+ " from hr.taltalix.pos.data.Stavka s, hr.taltalix.pos.data.Racun r where s.racunId = r.id and" + RACUNI_KASE
				+ " group by s.mjestoTroskaNaziv, s.stopaPdv, s.stopaPpot order by s.mjestoTroskaNaziv, s.stopaPdv desc, s.stopaPpot",
				razdoblje(kasa, datumOd, datumDo));
	}

	@Override
	public List<Object[]> findNaplateRacuna(Kasa kasa, Date datumOd, Date datumDo) {
		// There is no grouping, so each payment is one row and a bill paid in two ways appears
		// twice.
		return find("select r.konobarPodaci, nr.sredstvoPlacanjaNaziv, r.redniBrojRacuna, r.datum, nr.total "
				+ " from hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.NaplataRacuna nr where nr.racunId = r.id and" + RACUNI_KASE
				+ " order by r.konobarPodaci, nr.sredstvoPlacanjaNaziv, r.redniBrojRacuna", razdoblje(kasa, datumOd, datumDo));
	}

	@Override
	public List<Object[]> findStornoStavke(Kasa kasa, Date datumOd, Date datumDo) {
		// Self-join: s is the negative storno line and o is the line it reverses, so the
		// quantities and add times come from both.
		return find("select r.konobarPodaci, r.redniBrojRacuna, r.datum, s.naziv, s.iznos, o.kolicina, s.kolicina, s.stornoTip, "
				+ " o.vrijemeDodavanja, s.vrijemeDodavanja "
				+ " from hr.taltalix.pos.data.Stavka s, hr.taltalix.pos.data.Stavka o, hr.taltalix.pos.data.Racun r "
				+ " where s.stornoId = o.id and s.kolicina < 0 and s.racunId = r.id and" + RACUNI_KASE
				+ " order by r.konobarPodaci, r.redniBrojRacuna, s.redniBroj", razdoblje(kasa, datumOd, datumDo));
	}

	@Override
	public List<Object[]> findRacuniSPopustom(Kasa kasa, Date datumOd, Date datumDo) {
		// The having clause keeps only bills whose line discounts sum to a non-zero amount.
		return find("select r.konobarPodaci, r.redniBrojRacuna, r.datum, r.total, sum(s.iznosPopust) "
				+ " from hr.taltalix.pos.data.Stavka s, hr.taltalix.pos.data.Racun r where s.racunId = r.id and" + RACUNI_KASE
				+ " group by r.konobarPodaci, r.redniBrojRacuna, r.datum, r.total having sum(s.iznosPopust) <> 0 "
				+ " order by r.konobarPodaci, r.redniBrojRacuna", razdoblje(kasa, datumOd, datumDo));
	}

	@Override
	public List<Object[]> findNegativneStavke(Kasa kasa, Date datumOd, Date datumDo) {
		// Negative lines that do not point to a reversed line, which excludes storno lines.
		return find("select r.konobarPodaci, r.redniBrojRacuna, r.datum, s.naziv, s.iznos "
				+ " from hr.taltalix.pos.data.Stavka s, hr.taltalix.pos.data.Racun r "
				+ " where s.racunId = r.id and s.iznos < 0 and s.stornoId is null and" + RACUNI_KASE
				+ " order by r.konobarPodaci, r.redniBrojRacuna, s.redniBroj", razdoblje(kasa, datumOd, datumDo));
	}

	@Override
	public List<Object[]> findVisestrukoIspisani(Kasa kasa, Date datumOd, Date datumDo) {
		// Only bills printed more than once.
		return find("select r.konobarPodaci, r.redniBrojRacuna, r.datum, r.total, r.brojIspisa "
				+ " from hr.taltalix.pos.data.Racun r where r.brojIspisa > 1 and" + RACUNI_KASE
				+ " order by r.konobarPodaci, r.redniBrojRacuna", razdoblje(kasa, datumOd, datumDo));
	}
}
