/*
 * Persists and queries LogPrint rows with HibernateTemplate. The four finders share one HQL
 * pattern: datumKase between two bounds, optionally narrowed by the Kasa id and by the log type as
 * text.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaLog;
import hr.taltalix.pos.data.LogPrint;
import hr.taltalix.pos.data.LogType;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.orm.hibernate3.HibernateTemplate;

public class PosLogPrintServiceImpl extends AbstractService<KasaLog> implements PosLogPrintService {
    
    public void save(LogPrint log) {
        final HibernateTemplate hb = getHibernateTemplate();
        // saveOrUpdate inserts a new entity or updates a persisted one.
        hb.saveOrUpdate(log);
    }    
    
    public void saveAll(Collection<LogPrint> logs) {
        final HibernateTemplate hb = getHibernateTemplate();
        // Hands the whole collection to saveOrUpdateAll in a single call.
        hb.saveOrUpdateAll(logs);
    }    

    public void deleteAll(List<LogPrint> logsForDelete) {
        final HibernateTemplate hb = getHibernateTemplate();
        hb.deleteAll(logsForDelete);
    }
    
    public List<LogPrint> findByKasaAndDateInterval(Kasa kasa, Date dateOd, Date dateDo) {
        final HibernateTemplate hb = getHibernateTemplate();
        // Both bounds are converted to java.sql.Date, so they bind as SQL dates, and between
        // includes both ends. For example, dateOd and dateDo on the same day select that one day's
        // logs. A null date or kasa throws NullPointerException.
        return hb.find("from hr.taltalix.pos.data.LogPrint as log " +
            "where log.idKase = ? " +
            "and log.datumKase between ? and ?", 
                new Object[]{kasa.getId(), new java.sql.Date(dateOd.getTime()), new java.sql.Date(dateDo.getTime())});
    }  
    
    public List<LogPrint> findByKasaDateAndLogType(Kasa kasa, Date dateOd, Date dateDo, LogType type) {
        final HibernateTemplate hb = getHibernateTemplate();
        // The type is bound as its toString() text, which must match the tip column.
        return hb.find("from hr.taltalix.pos.data.LogPrint as log " +
            "where log.idKase = ? " +
            "and log.datumKase between ? and ? " +
            "and log.tip = ? ", 
           new Object[]{kasa.getId(), new java.sql.Date(dateOd.getTime()), 
            new java.sql.Date(dateDo.getTime()), type.toString()});
    }    

    public List<LogPrint> findAllByDateAndLogType(Date dateOd, Date dateDo, LogType type) {
        final HibernateTemplate hb = getHibernateTemplate();
        // Without the Kasa filter, this method and findAllByDateInterval return logs from every
        // Kasa in the range.
        return hb.find("from hr.taltalix.pos.data.LogPrint as log " +
            "where log.datumKase between ? and ? " +
            "and log.tip = ? ", 
           new Object[]{new java.sql.Date(dateOd.getTime()), 
            new java.sql.Date(dateDo.getTime()), type.toString()});       
    }
    
    public List<LogPrint> findAllByDateInterval(Date dateOd, Date dateDo) {
        final HibernateTemplate hb = getHibernateTemplate();
        return hb.find("from hr.taltalix.pos.data.LogPrint as log " +
            "where log.datumKase between ? and ? ", 
           new Object[]{new java.sql.Date(dateOd.getTime()), 
            new java.sql.Date(dateDo.getTime())});      
    }

}
