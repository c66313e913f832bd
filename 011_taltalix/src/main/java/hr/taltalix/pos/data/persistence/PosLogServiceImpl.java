package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Log;
import hr.taltalix.pos.data.LogType;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Dates are bound as java.sql.Date; a null kasa or date, where one is dereferenced, throws
 * NullPointerException.
 */
public class PosLogServiceImpl extends AbstractService<Log> implements PosLogService {
    
    public void save(Log log) {
        final HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdate(log);
    }    
    
    public void saveAll(Collection<Log> logs) {
        final HibernateTemplate hb = getHibernateTemplate();
        hb.saveOrUpdateAll(logs);
    }    
    
    public List<Log> findByKasaAndDateInterval(Kasa kasa, Date dateOd, Date dateDo) {
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.Log as log " +
            "where log.idKase = ? " +
            "and log.unosDatum between ? and ?", 
                new Object[]{kasa.getId(), new java.sql.Date(dateOd.getTime()), new java.sql.Date(dateDo.getTime())});
    }    
    
    public List<Log> findByKasaDateAndLogType(Kasa kasa, Date dateOd, Date dateDo, LogType type) {
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.Log as log " +
            "where log.idKase = ? " +
            "and log.unosDatum between ? and ? " +
            "and log.tip = ? ", 
           new Object[]{kasa.getId(), new java.sql.Date(dateOd.getTime()), 
            new java.sql.Date(dateDo.getTime()), type.toString()});
    }    

    public List<Log> findAllByDateAndLogType(Date dateOd, Date dateDo, LogType type) {
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.Log as log " +
            "where log.unosDatum between ? and ? " +
            "and log.tip = ? ", 
           new Object[]{new java.sql.Date(dateOd.getTime()), 
            new java.sql.Date(dateDo.getTime()), type.toString()});       
    }

    public List<Log> findAllByDateInterval(Date dateOd, Date dateDo) {
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.Log as log " +
            "where log.unosDatum between ? and ? ", 
           new Object[]{new java.sql.Date(dateOd.getTime()), 
            new java.sql.Date(dateDo.getTime())});      
    }    
    
      public List<Log> findByKasaNazivTypeKonobarForDay(Kasa kasa, String selectedKonobar, String naziv, LogType type, Date date) {
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.Log as log " +
            "where log.idKase = ? " +
            "and log.unosDatum = ? " +
            "and log.nazivKonobara = ? " +
            "and log.naziv = ? " +
            "and log.tip = ? ", 
           new Object[]{kasa.getId(), new java.sql.Date(date.getTime()), selectedKonobar, naziv, type.toString()});       
    }

    public List<Log> findAllUntil(Kasa kasa, Date datum) {
        final HibernateTemplate hb = getHibernateTemplate();
        // A null kasa is allowed here and widens the query to all tills.
        if (kasa == null) {
            return hb.find("from hr.taltalix.pos.data.Log as log " +
                "where log.unosDatum < ? ", 
               new Object[]{new java.sql.Date(datum.getTime())});         
        } else {
            return hb.find("from hr.taltalix.pos.data.Log as log " +
                "where log.idKase = ? and log.unosDatum < ? ", 
               new Object[]{kasa.getId(), new java.sql.Date(datum.getTime())});       
        }        
    }
    
    public void deleteAll(List<Log> logsForDelete) {
        final HibernateTemplate hb = getHibernateTemplate();
        hb.deleteAll(logsForDelete);
    }  

    /**
     * Unlike the other queries, the bounds arrive as strings. The database parses them with
     * to_date, so they must be in day.month.four-digit-year form with dots.
     */
    public List<Log> findPrometLogs(Kasa kasa, String datumOd, String datumDo, LogType type) {
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.Log as log " +
            "where log.idKase = ? " +
            "and log.naziv between to_date(?,'dd.MM.yyyy') and  to_date(?,'dd.MM.yyyy') " +
            "and log.tip = ? " +
            "order by log.datumVrijeme desc", 
            new Object[]{kasa.getId(), datumOd, datumDo, type.toString()});       
    }  
    
    
}
