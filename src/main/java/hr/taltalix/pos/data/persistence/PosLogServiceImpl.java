/*
 * Stores and reads till log entries (KasaLog) through Spring's HibernateTemplate. Saves use
 * saveOrUpdate, so one method serves both new and existing entries. Each finder builds an HQL
 * string whose positional parameters bind in order: the till id, the date bounds and the log type
 * as its toString text. Most finders filter on unosDatum. The Date-based findPrometLogs filters on
 * logDatum and sorts newest first, and the String-based one leaves the parsing of its bounds to
 * the database.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaLog;
import hr.taltalix.pos.data.LogType;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Dates are bound as java.sql.Date; a null kasa or date, where one is dereferenced, throws
 * NullPointerException.
 */
public class PosLogServiceImpl extends AbstractService<KasaLog> implements PosLogService {
    
    public void save(KasaLog log) {
        final HibernateTemplate hb = getHibernateTemplate();
        // saveOrUpdate chooses between insert and update from the entity's identifier state.
        // Callers need not know whether the log was stored before.
        hb.saveOrUpdate(log);
    }    
    
    public void saveAll(Collection<KasaLog> logs) {
        final HibernateTemplate hb = getHibernateTemplate();
        // The whole collection goes through one template call. An empty collection writes nothing.
        hb.saveOrUpdateAll(logs);
    }    
    
    public List<KasaLog> findByKasaAndDateInterval(Kasa kasa, Date dateOd, Date dateDo) {
        final HibernateTemplate hb = getHibernateTemplate();
        // BETWEEN includes both ends. Passing the same day as dateOd and dateDo therefore asks for
        // that one day's entries.
        return hb.find("from hr.taltalix.pos.data.KasaLog as log " +
            "where log.idKase = ? " +
            "and log.unosDatum between ? and ?", 
                new Object[]{kasa.getId(), new java.sql.Date(dateOd.getTime()), new java.sql.Date(dateDo.getTime())});
    }    
    
    public List<KasaLog> findByKasaDateAndLogType(Kasa kasa, Date dateOd, Date dateDo, LogType type) {
        final HibernateTemplate hb = getHibernateTemplate();
        // The type is matched by its toString text, so log.tip must hold exactly the text
        // LogType.toString produces for the wanted type.
        return hb.find("from hr.taltalix.pos.data.KasaLog as log " +
            "where log.idKase = ? " +
            "and log.unosDatum between ? and ? " +
            "and log.tip = ? ", 
           new Object[]{kasa.getId(), new java.sql.Date(dateOd.getTime()), 
            new java.sql.Date(dateDo.getTime()), type.toString()});
    }    

    public List<KasaLog> findAllByDateAndLogType(Date dateOd, Date dateDo, LogType type) {
        final HibernateTemplate hb = getHibernateTemplate();
        // No till condition here: entries of every till within the interval and of the given type
        // come back.
        return hb.find("from hr.taltalix.pos.data.KasaLog as log " +
            "where log.unosDatum between ? and ? " +
            "and log.tip = ? ", 
           new Object[]{new java.sql.Date(dateOd.getTime()), 
            new java.sql.Date(dateDo.getTime()), type.toString()});       
    }

    public List<KasaLog> findAllByDateInterval(Date dateOd, Date dateDo) {
        final HibernateTemplate hb = getHibernateTemplate();
        // Entries of every till and every type within the interval. This can be a large list when
        // the interval is wide.
        return hb.find("from hr.taltalix.pos.data.KasaLog as log " +
            "where log.unosDatum between ? and ? ", 
           new Object[]{new java.sql.Date(dateOd.getTime()), 
            new java.sql.Date(dateDo.getTime())});      
    }    
    
      public List<KasaLog> findByKasaNazivTypeKonobarForDay(Kasa kasa, String selectedKonobar, String naziv, LogType type, Date date) {
        final HibernateTemplate hb = getHibernateTemplate();
        // Every condition is an equality, including the date, which is compared with = rather than
        // a range. A null selectedKonobar or naziv binds a SQL null, and = null matches no row.
        return hb.find("from hr.taltalix.pos.data.KasaLog as log " +
            "where log.idKase = ? " +
            "and log.unosDatum = ? " +
            "and log.nazivKonobara = ? " +
            "and log.naziv = ? " +
            "and log.tip = ? ", 
           new Object[]{kasa.getId(), new java.sql.Date(date.getTime()), selectedKonobar, naziv, type.toString()});       
    }

    public List<KasaLog> findAllUntil(Kasa kasa, Date datum) {
        // datum is dereferenced in both branches, so only kasa may be null here.
        final HibernateTemplate hb = getHibernateTemplate();
        // A null kasa is allowed here and widens the query to all tills.
        if (kasa == null) {
            return hb.find("from hr.taltalix.pos.data.KasaLog as log " +
                "where log.unosDatum < ? ", 
               new Object[]{new java.sql.Date(datum.getTime())});         
        } else {
            // The bound is strict (<), as in the branch for all tills. The two branches differ
            // only by the till condition.
            return hb.find("from hr.taltalix.pos.data.KasaLog as log " +
                "where log.idKase = ? and log.unosDatum < ? ", 
               new Object[]{kasa.getId(), new java.sql.Date(datum.getTime())});       
        }        
    }
    
    public void deleteAll(List<KasaLog> logsForDelete) {
        final HibernateTemplate hb = getHibernateTemplate();
        // Each listed entity is deleted through the template. An empty list deletes nothing.
        hb.deleteAll(logsForDelete);
    }  

    /**
     * Unlike the other queries, the bounds arrive as strings. The database parses them with
     * to_date, so they must be in day.month.four-digit-year form with dots.
     */
    public List<KasaLog> findPrometLogs(Kasa kasa, String datumOd, String datumDo, LogType type) {
        final HibernateTemplate hb = getHibernateTemplate();
        // The strings are passed unchanged to to_date. A string that does not match the pattern
        // fails in the database when the query runs, not in this method. Results come newest first
        // by datumVrijeme.
        return hb.find("from hr.taltalix.pos.data.KasaLog as log " +
            "where log.idKase = ? " +
            "and log.unosDatum between to_date(?,'dd.MM.yyyy') and  to_date(?,'dd.MM.yyyy') " +
            "and log.tip = ? " +
            "order by log.datumVrijeme desc", 
            new Object[]{kasa.getId(), datumOd, datumDo, type.toString()});       
    }  
    
    
    @SuppressWarnings("unchecked")
    public List<KasaLog> findPrometLogs(Kasa kasa, Date datumOd, Date datumDo) {
       HibernateTemplate hb = getHibernateTemplate();
               // Unlike the other finders, this one filters on logDatum rather than unosDatum. It
               // returns only OFFLINE_IZVOZ logs, newest datumVrijeme first.
               return hb.find("from hr.taltalix.pos.data.KasaLog as log "
                    + "where log.idKase = ? and "
                    + "log.logDatum between ? and ? and "
                    + "log.tip = ? order by log.datumVrijeme desc", 
                 new Object[]{kasa.getId(), new java.sql.Date(datumOd.getTime()),
                     new java.sql.Date(datumDo.getTime()), 
                     LogType.OFFLINE_IZVOZ.toString()});
    }
}
