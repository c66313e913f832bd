package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.RecNapojnica;
import hr.taltalix.pos.data.persistence.RecRacun;
import hr.taltalix.pos.data.persistence.RecVrstaPlacanjaRacunUpdate;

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

    /**
     * Changes the payment types of a bill already in PKA; returns the number of rows updated.
     */
    long updateRacun(RecVrstaPlacanjaRacunUpdate recVrstaPlacanjaRacunUpdate)
    throws ServiceException;

    /**
     * Adds the tip to a bill already in PKA; returns the number of rows updated.
     */
    long updateNapojnica(RecNapojnica recNapojnica)
    throws ServiceException;
}
