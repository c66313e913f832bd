/*
 * Reads fiscalization records for receipts. The two FiscalLog queries join Kasa, Racun and
 * FiskalizacijaRacuna through racunId and kasaId. They build one FiscalLog per row from till,
 * receipt and fiscalization fields, keeping rows whose datumBlagajneFiskalizacije lies in an
 * inclusive range, optionally for one till. findFiskaliziranRacun looks up an error-free
 * fiscalization for one receipt and document type.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.FiscalLog;
import hr.taltalix.pos.data.FiskalizacijaRacuna;
import hr.taltalix.pos.data.Kasa;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.springframework.orm.hibernate3.HibernateTemplate;

public class FiscalLogServiceImpl extends AbstractService<FiscalLog> implements FiscalLogService {

	@Override
	public List<FiscalLog> findFiscalInfoByKasaAndDatumInterval(Kasa kasa, Date dateOd, Date dateDo) {
		HibernateTemplate hb = getHibernateTemplate();
		// Both bounds are passed as java.sql.Date values built from the given dates' milliseconds.
		// A null kasa, dateOd or dateDo throws NullPointerException before the query runs.
		return hb.find("select new hr.taltalix.pos.data.FiscalLog( kas.sifra, kas.naziv, r.redniBrojRacuna, r.rbrData, fiskRac.idFiskalnePoruke,fiskRac.datumVrijemeObrade, fiskRac.sifraGreske, fiskRac.poruka, fiskRac.datumBlagajneFiskalizacije ) from hr.taltalix.pos.data.Kasa kas, hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.FiskalizacijaRacuna fiskRac " +
															"where fiskRac.racunId = r.id " + "and r.kasaId = kas.id " + "and kas.id = ? " + "and fiskRac.datumBlagajneFiskalizacije between ? and ? ",
															 	new Object[]{kasa.getId(), new java.sql.Date(dateOd.getTime()), new java.sql.Date(dateDo.getTime()) });
	}

	@Override
	public List<FiscalLog> findFiscalInfoByDatumInterval(Date dateOd, Date dateDo) {
		HibernateTemplate hb = getHibernateTemplate();
		// This is the same join and range as above without the till filter, so it covers every
		// till.
		return hb.find( "select new hr.taltalix.pos.data.FiscalLog(kas.sifra, kas.naziv, r.redniBrojRacuna, r.rbrData, fiskRac.idFiskalnePoruke, fiskRac.datumVrijemeObrade, fiskRac.sifraGreske, fiskRac.poruka, fiskRac.datumBlagajneFiskalizacije ) from hr.taltalix.pos.data.Kasa " +
				"kas, hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.FiskalizacijaRacuna fiskRac where fiskRac.racunId = r.id " + 
				"and r.kasaId = kas.id " + "and fiskRac.datumBlagajneFiskalizacije between ? and ? ", new Object[]{ new java.sql.Date(dateOd.getTime()), new java.sql.Date(dateDo.getTime())} ); 
	}

	@Override
	public FiskalizacijaRacuna findFiskaliziranRacun(Long racunId, String tipDokumenta) {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hql = new StringBuilder();
		hql.append(" select fr from hr.taltalix.pos.data.FiskalizacijaRacuna fr ");
		hql.append(" where fr.racunId = ? ");
		hql.append(" and fr.tipDokumenta = ? ");
		hql.append(" and (fr.sifraGreske is null or fr.sifraGreske = '')");
		List<FiskalizacijaRacuna> fiskalizacijeRacuna = hb.find( hql.toString(), new Object[]{ racunId, tipDokumenta } );
		// The result is never null: with no match a new, empty FiskalizacijaRacuna is returned.
		// With several matches the first row wins, in whatever order the database returns them,
		// since there is no order by.
		return (Objects.isNull(fiskalizacijeRacuna) || fiskalizacijeRacuna.isEmpty()) ? new FiskalizacijaRacuna() : fiskalizacijeRacuna.get(0);
	}
	
	
}
