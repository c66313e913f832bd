/*
 * Contract for storing and querying LogPrint records, singly or in bulk, by date range with
 * optional Kasa and LogType filters. It extends BasicService typed to KasaLog.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.BasicService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaLog;
import hr.taltalix.pos.data.LogPrint;
import hr.taltalix.pos.data.LogType;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface PosLogPrintService extends BasicService<KasaLog> {
 
    void save(LogPrint log);

    void saveAll(Collection<LogPrint> logs);

    void deleteAll(List<LogPrint> logsForDelete);

    /**
     * In PosLogPrintServiceImpl, both dates are inclusive bounds on datumKase.
     */
    List<LogPrint> findByKasaAndDateInterval(Kasa kasa, Date dateOd, Date dateDo);
    
    List<LogPrint> findByKasaDateAndLogType(Kasa kasa, Date dateOd, Date dateDo, LogType type);

    List<LogPrint> findAllByDateAndLogType(Date dateOd, Date dateDo, LogType type);
    
    List<LogPrint> findAllByDateInterval(Date dateOd, Date dateDo);

}
