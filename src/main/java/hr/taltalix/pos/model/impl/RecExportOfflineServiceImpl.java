/*
 * Answers the PKA export interface without a database or remote service: each method ignores its
 * arguments, keeps no state and returns a constant, so calls can come in any order and with null
 * arguments.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.RecNapojnica;
import hr.taltalix.pos.data.persistence.RecRacun;
import hr.taltalix.pos.data.persistence.RecVrstaPlacanjaRacunUpdate;
import hr.taltalix.pos.model.PraPosPkaUpdateService;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;

/**
 * Used for FILE and UNDEFINED connections. No method touches a database. Callers get fixed
 * results: insert 0, exists false, name "", delete -1.
 */
public class RecExportOfflineServiceImpl extends AbstractOracleService implements PraPosPkaUpdateService {
    
    /**
     * Arguments are never read here, so a null record also gives 0, and none of the declared
     * exceptions can occur.
     */
    public long insertRacun(RecRacun recRacun) throws ServiceException, SQLException, IllegalAccessException {
        return 0;
    }

    public boolean racunExists(Long organizacijskaJedinicaId, Kasa kasa, Racun racun) throws ServiceException {
        return false;
    }

    public String getVrstaPoreznihPlacanjaNazivForVPId(VrstaNaplate vp) throws ServiceException {
        return "";
    }

	/**
	 * Returns false where the remote service always answers true.
	 */
	public boolean postojiRacun(Long org_jedinica, Long pka_racun_id) throws ServiceException {
		return false;
	
	}

    /**
     * The -1 differs from the 0 the remote delete returns when no count comes back.
     */
    public Long delete(String rnId) throws ServiceException {
        return -1l;
    }

    /**
     * No PKA bill exists on a FILE connection, so no row is updated.
     */
    public long updateRacun(RecVrstaPlacanjaRacunUpdate recVrstaPlacanjaRacunUpdate) throws ServiceException {
        return 0;
    }

    public long updateNapojnica(RecNapojnica recNapojnica) throws ServiceException {
        return 0;
    }

    @Override
    public Collection<ConnectionType> getConnectionType() {
        // Arrays.asList is fixed-size, so callers cannot add or remove types.
        return Arrays.asList(ConnectionType.FILE, ConnectionType.UNDEFINED);
    }

    @Override
    public Collection<RecType> getRecType() {
        // Null, not an empty collection, unlike the MISH_REC lists of the direct and remote
        // services.
        return null;
    }

}
