package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.RecRacun;

import java.sql.SQLException;

/**
 * Typed-data counterpart of RecExportService. Bills arrive as a prepared RecRacun, and a delete by
 * instance id is added.
 */
public interface PraPosPkaUpdateService extends MishTypedDataService {

    /**
     * Declares SQLException and IllegalAccessException besides ServiceException, so callers must
     * handle all three.
     */
    long insertRacun(RecRacun gasRacun)
    throws ServiceException, SQLException, IllegalAccessException;

    boolean racunExists(Long rbr, Kasa kasa, Racun racun)
        throws ServiceException;

    String getVrstaPoreznihPlacanjaNazivForVPId(VrstaNaplate vrstaPlacanjaId)
    throws ServiceException;

    boolean postojiRacun(Long mirId, Long rbr)
    throws ServiceException;

    Long delete(String instanceId)
    throws ServiceException;
}
