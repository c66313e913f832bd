package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.BasicService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Log;
import hr.taltalix.pos.data.LogType;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * General log storage. Interval queries filter on the entry date (unosDatum), and both bounds are
 * inclusive.
 */
public interface PosLogService extends BasicService<Log> {
 
    void save(Log log);

    void saveAll(Collection<Log> logs);

    List<Log> findByKasaAndDateInterval(Kasa kasa, Date dateOd, Date dateDo);
    
    List<Log> findByKasaDateAndLogType(Kasa kasa, Date dateOd, Date dateDo, LogType type);  
    
    List<Log> findAllByDateAndLogType(Date dateOd, Date dateDo, LogType type);  
    
    List<Log> findAllByDateInterval(Date dateOd, Date dateDo);
    
    /**
     * Matches a single day exactly, together with waiter name, naziv and type.
     */
    List<Log> findByKasaNazivTypeKonobarForDay(Kasa kasa, String selectedKonobar, String naziv, LogType type, Date date);

    /**
     * With a null kasa this covers every till. The given day itself is excluded.
     */
    List<Log> findAllUntil(Kasa kasa, Date datum);

    void deleteAll(List<Log> logsForDelete);
    
    List<Log> findPrometLogs(Kasa kasa,String datumOd, String datumDo, LogType type);

}
