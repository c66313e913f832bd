/*
 * Reads, writes and deletes register log entries (KasaLog) through the HibernateTemplate inherited
 * from AbstractService. The four interval finders share one constructor-expression query that
 * joins each log to its Kasa and returns new KasaLog instances carrying the register's sifra. They
 * differ only in whether they also filter by register and by log type. findAllUntil returns plain
 * entities older than a date, which deleteAll accepts; findPrometLogs picks OFFLINE_IZVOZ entries
 * by logDatum, newest first.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaLog;
import hr.taltalix.pos.data.LogType;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.orm.hibernate3.HibernateTemplate;

public class PosLogServiceImpl extends AbstractService<KasaLog> implements PosLogService{
            
        /**
         * saveOrUpdate inserts a transient entry or updates one that already has an identifier.
         */
        public void save(KasaLog kasaLog) {
            HibernateTemplate hb = getHibernateTemplate();
            hb.saveOrUpdate(kasaLog);
        }

        public void saveAll(Collection<KasaLog> kasaLogs) {
             HibernateTemplate hb = getHibernateTemplate();
            hb.saveOrUpdateAll(kasaLogs);
        }

     @SuppressWarnings("unchecked")
     public List<KasaLog> findByKasaAndDateInterval(Kasa kasa, Date dateOd, Date dateDo) {
         HibernateTemplate hb = getHibernateTemplate();
            // The select new clause builds each result through KasaLog's eight-argument
            // constructor with k.sifra first, so rows are freshly constructed objects rather than
            // entities loaded into the session. A log whose idKase matches no Kasa row is dropped
            // by the join. Both bounds of between are inclusive, and each Date is wrapped in
            // java.sql.Date so it is bound with a date type.
            return   hb.find("select new hr.taltalix.pos.data.KasaLog(k.sifra as sifraKase, log.naziv,log.nazivKonobara,log.unosDatum, "
                    + "log.log, log.tip, log.datumVrijeme, log.logDatum) "
                    + " from hr.taltalix.pos.data.Kasa k, "
                    + "hr.taltalix.pos.data.KasaLog log "
                    + "where log.idKase = k.id "
                    + "and log.idKase = ? and log.unosDatum between ? and ?", 
                    new Object[]{kasa.getId(),new java.sql.Date(dateOd.getTime()), new java.sql.Date(dateDo.getTime())});
  
        }

      @SuppressWarnings("unchecked")
      public List<KasaLog> findByKasaDateAndLogType(Kasa kasa, Date dateOd, Date dateDo, LogType type) {
          HibernateTemplate hb = getHibernateTemplate();
        // The type is compared through its toString() value against the tip column, so a null type
        // fails before the query runs.
        return   hb.find("select new hr.taltalix.pos.data.KasaLog(k.sifra as sifraKase, log.naziv,log.nazivKonobara,log.unosDatum, "
                    + "log.log, log.tip, log.datumVrijeme, log.logDatum) "
                    + " from hr.taltalix.pos.data.Kasa k, "
                    + "hr.taltalix.pos.data.KasaLog log "
                    + "where log.idKase = k.id "
                    + "and log.idKase = ? and log.unosDatum between ? and ? and log.tip = ?", 
                    new Object[]{kasa.getId(), new java.sql.Date(dateOd.getTime()), new java.sql.Date(dateDo.getTime()), type.toString()});
  
        }

      @SuppressWarnings("unchecked")
        public List<KasaLog> findAllByDateAndLogType(Date dateOd, Date dateDo,  LogType type) {
            HibernateTemplate hb = getHibernateTemplate();
        // Same query as the per-register one but across every register, narrowed to one log type.
        return   hb.find("select new hr.taltalix.pos.data.KasaLog(k.sifra as sifraKase, log.naziv,log.nazivKonobara,log.unosDatum, "
                    + "log.log, log.tip, log.datumVrijeme, log.logDatum) "
                    + " from hr.taltalix.pos.data.Kasa k, "
                    + "hr.taltalix.pos.data.KasaLog log "
                    + "where log.idKase = k.id "
                    + "and log.unosDatum between ? and ? and log.tip = ?", 
                    new Object[]{new java.sql.Date(dateOd.getTime()), new java.sql.Date(dateDo.getTime()), type.toString()});
  
        }

    @SuppressWarnings("unchecked")
    public List<KasaLog> findAllByDateInterval(Date dateOd, Date dateDo) {
        HibernateTemplate hb = getHibernateTemplate();
            return   hb.find("select new hr.taltalix.pos.data.KasaLog(k.sifra as sifraKase, log.naziv,log.nazivKonobara,log.unosDatum,"
                    + " log.log, log.tip, log.datumVrijeme, log.logDatum) "
                    + " from hr.taltalix.pos.data.Kasa k, "
                    + "hr.taltalix.pos.data.KasaLog log "
                    + "where log.idKase = k.id "
                    + "and log.unosDatum between ? and ?", 
                    new Object[]{new java.sql.Date(dateOd.getTime()), new java.sql.Date(dateDo.getTime())});
  
        }

        @SuppressWarnings("unchecked")
         public List<KasaLog> findAllUntil(Kasa kasa, Date datum) {
             HibernateTemplate hb = getHibernateTemplate();
             // A null kasa widens the result to entries of all registers; the comparison is
             // strict, so entries whose unosDatum equals datum are not returned.
             if(kasa == null){
                 return hb.find("from hr.taltalix.pos.data.KasaLog as log "
                    + "where log.unosDatum < ? ", new java.sql.Date(datum.getTime()));
   
             }else{
                   return hb.find("from hr.taltalix.pos.data.KasaLog as log "
                    + "where log.idKase = ? and log.unosDatum < ? ", 
                    new Object[]{kasa.getId(), new java.sql.Date(datum.getTime())});
             } 
        }

        /**
         * Removes every entity in the list with a single template call.
         */
        public void deleteAll(List<KasaLog> logsForDelete) {
            HibernateTemplate hb = getHibernateTemplate();
            hb.deleteAll(logsForDelete);
        }

    @SuppressWarnings("unchecked")
    public List<KasaLog> findPrometLogs(Kasa kasa, Date datumOd, Date datumDo) {
       HibernateTemplate hb = getHibernateTemplate();
               // Unlike the interval finders this filters on logDatum rather than unosDatum,
               // returns KasaLog entities instead of constructed copies, and orders them by
               // datumVrijeme descending.
               return hb.find("from hr.taltalix.pos.data.KasaLog as log "
                    + "where log.idKase = ? and "
                    + "log.logDatum between ? and ? and "
                    + "log.tip = ? order by log.datumVrijeme desc", 
                 new Object[]{kasa.getId(), new java.sql.Date(datumOd.getTime()),
                     new java.sql.Date(datumDo.getTime()), 
                     LogType.OFFLINE_IZVOZ.toString()});
    }


   
}
