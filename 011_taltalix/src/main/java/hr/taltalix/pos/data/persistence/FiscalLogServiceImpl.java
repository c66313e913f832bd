/*
 * Reads fiscalisation log rows for display by joining Kasa, Racun and FiskalizacijaRacuna in HQL
 * and building one FiscalLog per match through its eight-argument constructor. Both methods share
 * the same projection and join chain (fiscal record to receipt by racunId, receipt to till by
 * kasaId); the first keeps one till, the second keeps all tills. Date bounds are turned into
 * java.sql.Date before binding.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.FiscalLog;
import hr.taltalix.pos.data.Kasa;

import java.util.List;

import org.springframework.orm.hibernate3.HibernateTemplate;

/** 
 * @see hr.taltalix.pos.data.persistence.AbstractService
 * @see hr.taltalix.pos.data.persistence.FiscalLogService	
*/
public class FiscalLogServiceImpl 
  extends AbstractService<FiscalLog> implements FiscalLogService {

  @Override
  public List<FiscalLog> findFiscalInfoByKasaAndDatumInterval(Kasa kasa,java.util.Date dateOd,java.util.Date dateDo) {
    HibernateTemplate hb = getHibernateTemplate();
    // The between test includes both ends, so with dateOd and dateDo on the same day a record
    // whose datumBlagajneFiskalizacije falls on that day is returned. A null kasa, dateOd or
    // dateDo fails with NullPointerException while the argument array is built, before the query
    // runs.
    return hb.find(
        "select new hr.taltalix.pos.data.FiscalLog( " +
          "kas.sifra, kas.naziv, r.redniBrojRacuna," +
          "fiskRac.idFiskalnePoruke,fiskRac.datumVrijemeObrade," +
          "fiskRac.sifraGreske, fiskRac.poruka,fiskRac.datumBlagajneFiskalizacije ) "+
       "from hr.taltalix.pos.data.Kasa kas, hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.FiskalizacijaRacuna fiskRac "+
       "where fiskRac.racunId = r.id and r.kasaId = kas.id and  kas.id = ? "+
       "and fiskRac.datumBlagajneFiskalizacije between ? and ? ",
       new Object[] {
         kasa.getId(),
         new java.sql.Date(dateOd.getTime()),
         new java.sql.Date(dateDo.getTime())
       });    
     }

  @Override
  public List<FiscalLog> findFiscalInfoByDatumInterval(java.util.Date dateOd,java.util.Date dateDo) {
    HibernateTemplate hb = getHibernateTemplate();
    // This is the same query without the kas.id filter, so rows from every till are returned. The
    // two array entries bind to the two ? markers in order.
    return hb.find(
        "select new hr.taltalix.pos.data.FiscalLog(kas.sifra, kas.naziv, r.redniBrojRacuna," +
          "fiskRac.idFiskalnePoruke, fiskRac.datumVrijemeObrade," +
          "fiskRac.sifraGreske, fiskRac.poruka, fiskRac.datumBlagajneFiskalizacije ) "+
       "from hr.taltalix.pos.data.Kasa kas, hr.taltalix.pos.data.Racun r, hr.taltalix.pos.data.FiskalizacijaRacuna fiskRac  "+
       "where fiskRac.racunId = r.id and r.kasaId = kas.id "+
       "and fiskRac.datumBlagajneFiskalizacije between ? and ? ",
       new Object[] {
         new java.sql.Date(dateOd.getTime()),
         new java.sql.Date(dateDo.getTime())
       });    
     }

}
