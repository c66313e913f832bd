/*
 * Sums item amounts and quantities for one register over a date range, grouped by r.konobarPodaci,
 * article code and item name, with each row built through the ArtikliByKonobari constructor in
 * HQL; getDatumAttribute gives the date property name to the base class.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.pos.data.ArtikliByKonobari;
import hr.taltalix.pos.data.Kasa;

import java.util.Date;
import java.util.List;

public class ArtikliByKonobariDataServiceImpl extends
		AbstractIzvjestajDataService<ArtikliByKonobari> implements
		ArtikliByKonobariDataService {

	@Override
	public List<ArtikliByKonobari> findByRazdoblje(Kasa kasa, Date datumOd,
			Date datumDo) throws ServiceException {

		StringBuilder hql = new StringBuilder(
				" select new hr.taltalix.pos.data.ArtikliByKonobari(")
				.append(" sum(s.iznos), sum(s.kolicina), r.konobarPodaci, s.naziv, ac.artikal.sifra) ");
		hql.append(" from hr.taltalix.pos.data.Stavka s, hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.ArtikalCjenika ac ");
		hql.append(" where r.id = s.racunId ");
		// Items whose stornoId is set are left out of the sums.
		hql.append(" and s.stornoId is null ");
		hql.append(" and ac.id = s.artikalCjenikaId ");
		hql.append(" and r.kasaId = ? ");
		hql.append(" and r.datumVrijeme between ? and ?  ");
		// Only invoices with a redniBrojRacuna count.
		hql.append(" and not r.redniBrojRacuna is null ");
		// Every non-aggregated column in the select must appear here.
		hql.append(" group by r.konobarPodaci, ac.artikal.sifra, s.naziv ");
		hql.append(" order by r.konobarPodaci, ac.artikal.sifra, s.naziv ");

		// The values bind in order to the three placeholders: kasa id, datumOd, then datumDo
		// (between includes both ends).
		return getHibernateTemplate().find(hql.toString(),
				new Object[] { kasa.getId(), datumOd, datumDo });

	}

	@Override
	protected String getDatumAttribute() {

		return "datumVrijeme";
	}

}
