/*
 * Contract for storing, querying and deleting KasaLog records. Queries run by date range with
 * optional Kasa and LogType filters, for one day by Konobar and naziv, up to a date, and for
 * promet.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.BasicService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaLog;
import hr.taltalix.pos.data.LogType;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface PosLogService extends BasicService<KasaLog> {
 
    void save(KasaLog log);

    void saveAll(Collection<KasaLog> logs);

    List<KasaLog> findByKasaAndDateInterval(Kasa kasa, Date dateOd, Date dateDo);
    
    List<KasaLog> findByKasaDateAndLogType(Kasa kasa, Date dateOd, Date dateDo, LogType type);  
    
    List<KasaLog> findAllByDateAndLogType(Date dateOd, Date dateDo, LogType type);  
    
    List<KasaLog> findAllByDateInterval(Date dateOd, Date dateDo);
    
    List<KasaLog> findByKasaNazivTypeKonobarForDay(Kasa kasa, String selectedKonobar, String naziv, LogType type, Date date);

    List<KasaLog> findAllUntil(Kasa kasa, Date datum);

    void deleteAll(List<KasaLog> logsForDelete);
    
    /**
     * findPrometLogs comes in two forms, with String bounds and with Date bounds. Only the String
     * form also takes a LogType.
     */
    List<KasaLog> findPrometLogs(Kasa kasa,String datumOd, String datumDo, LogType type);

    List<KasaLog> findPrometLogs(Kasa kasa, Date datumOd, Date datumDo);

}
