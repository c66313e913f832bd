package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.FiscalLog;
import hr.taltalix.pos.data.FiskalizacijaRacuna;
import hr.taltalix.pos.data.Kasa;

import java.util.Date;
import java.util.List;

/**
 * The fiscalisation log: entries of a period, and the fiscalisation record of one bill.
 */
public interface FiscalLogService {

    List<FiscalLog> findFiscalInfoByKasaAndDatumInterval(Kasa kasa, Date dateOd, Date dateDo);

    List<FiscalLog> findFiscalInfoByDatumInterval(Date dateOd, Date dateDo);

    FiskalizacijaRacuna findFiskaliziranRacun(Long racunId, String tipDokumenta);
}
