/*
 * Implements the same PraPosPkaUpdateService operations for the MULTITENANT connection type by
 * sending post, get, put and delete requests through a MultitenantClient instead of calling the
 * database. Each request builds a URL from MAIN_PKA_LINK, a path template and the ids that fill
 * its placeholders. It then sends the record, or a one-element list, and reads a single key from
 * the returned map. setMultitenantClient has to run before any request method, because they all
 * dereference that field.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.multitenant.MultitenantClient;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RecExportRemoteServiceSPImpl extends AbstractOracleService implements PraPosPkaUpdateService {

    private static final Log LOGGER = LogFactory.getLog(RecExportRemoteServiceSPImpl.class);
 
    /**
     * Injected through setMultitenantClient; it stays null until then.
     */
    private MultitenantClient multitenantClient;
    
    protected final static ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    
    /**
     * Prefix placed in front of every path template below when generateUrl builds a URL.
     */
    private static final String MAIN_PKA_LINK = "pra_pos_pka/";
    /**
     * The ids passed to generateUrl after the template fill the braced placeholders in the order
     * given, e.g. UPDATE_NAPOJNICA gets the org jedinica id and then the racun id.
     */
    private static final String INSERT_RACUN = "organizacijske_jedinice/{organizacijska_jedinica_id}/racuni";
    private static final String VRATI_RACUN = "organizacijske_jedinice/{organizacijska_jedinica_id}/racuni/{racun_id}";
    private static final String DELETE_RACUN = "racuni/{racun_id}";
    private static final String VRSTA_NAPLATE_NAZIV = "vrste_poreznih_placanja/{vrsta_poreznih_placanja_id}";
    private static final String UPDATE_RACUN = "racuni/{racun_id}/vrste_placanja";
    private static final String UPDATE_NAPOJNICA = "organizacijske_jedinice/{organizacijska_jedinica_id}/racuni/{racun_id}/napojnica";
    /**
     * Response key read by getBrojAzuriranih for both update calls.
     */
    private static final String BROJ_AZURIRANIH = "broj_azuriranih";
   

    public Collection<ConnectionType> getConnectionType() {
        return Collections.singletonList(ConnectionType.MULTITENANT);
    }

    public Collection<RecType> getRecType() {
        return Arrays.asList(RecType.MISH_REC);
    }
    
    public long insertRacun(RecRacun recRacun) throws ServiceException  {
    	Long racunId = -1L;
    	// The single record is posted wrapped in a list, which is the body the INSERT_RACUN
    	// endpoint receives.
    	List<RecRacun> listaRacuna = new ArrayList<>();
    	listaRacuna.add(recRacun);
    	String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, INSERT_RACUN, recRacun.getOjId());
    	Map<String, String> rezultat = multitenantClient.providePostResponse(procedura, listaRacuna);
    	// The new id arrives as a string under "racun_id" and is parsed with Long.valueOf, e.g.
    	// "42" gives 42.
    	racunId = rezultat.containsKey("racun_id") ? Long.valueOf(rezultat.get("racun_id")) : null;
    	if (LOGGER.isDebugEnabled()) 
    		LOGGER.debug("Racun inserted !");
    	return racunId;
    }
    
    @Deprecated
    public boolean racunExists(Long organizacijskaJedinicaId, Kasa kasa, Racun racun) throws ServiceException {
    	return false;
    }
    
    public String getVrstaPoreznihPlacanjaNazivForVPId(VrstaNaplate vrstaNaplate) 
    	throws ServiceException {
    	
    	if (LOGGER.isDebugEnabled()) 
    		LOGGER.debug("Checking vrsta naplate naziv: " + vrstaNaplate.getNaziv());
    	
    	try {
    	    String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, VRSTA_NAPLATE_NAZIV, vrstaNaplate.getGasId());
    	    Map<String, String> rezultat = multitenantClient.provideGetResponse(procedura);
    	    // Yields null when the response has no "vrsta_poreznog_placanja" key, rather than
    	    // throwing.
    	    return rezultat.containsKey("vrsta_poreznog_placanja") ? rezultat.get("vrsta_poreznog_placanja") : null;
    	    
    	} catch (Exception e) {
    		if (LOGGER.isErrorEnabled()) 
    			LOGGER.error(e.getMessage(), e);
    		throw new ServiceException(BUNDLE.getString("error.nazivVrstePlacanja") + 
    				vrstaNaplate.getNaziv() +
    				"' \nGasID: " + vrstaNaplate.getGasId(), e);
    	}
    }
  
	public boolean postojiRacun(Long organizacijskaJedinicaId, Long pkaRacunId) throws ServiceException{
		return true;
	}

	public void setMultitenantClient(MultitenantClient multitenantClient) {
		this.multitenantClient = multitenantClient;
	}
	
	@Override
    public Long delete(String rnId) throws ServiceException {
		if (LOGGER.isDebugEnabled()) 
    		LOGGER.debug("Brisanje računa");
		try {
			String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, DELETE_RACUN, rnId);
    		Map<String, Object> rezultat = multitenantClient.provideDeleteResponse(procedura);
    		// The count is converted through toString before parsing, so a value of 1 gives "1"
    		// and then 1L; a missing "broj_obrisanih" key gives 0.
    		return rezultat.containsKey("broj_obrisanih") ? Long.valueOf(rezultat.get("broj_obrisanih").toString()) : 0L;
    	} catch (Exception e) {
    		if (LOGGER.isErrorEnabled()) 
    			LOGGER.error(e.getMessage(), e);
    		// Rethrown unchanged after logging, unlike getVrstaPoreznihPlacanjaNazivForVPId, which
    		// wraps failures in a ServiceException with a bundle message.
    		throw e;
    	}
    }
    
	/**
	 * Sends the new payment types of the PKA bill; returns the "broj_azuriranih" count, or 0 when
	 * the key is absent.
	 */
	public long updateRacun(RecVrstaPlacanjaRacunUpdate recVrstaPlacanjaRacunUpdate) throws ServiceException {
		// The URL needs only the PKA racun id, whereas updateNapojnica also puts the
		// organizacijska jedinica id in its path.
		String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, UPDATE_RACUN, recVrstaPlacanjaRacunUpdate.getPkaRnkId());
		Map<String, Object> rezultat = multitenantClient.providePutResponse(procedura, recVrstaPlacanjaRacunUpdate);
		return getBrojAzuriranih(rezultat);
	}

	/**
	 * Sends the tip of the PKA bill; returns the "broj_azuriranih" count, or 0 when the key is
	 * absent.
	 */
	public long updateNapojnica(RecNapojnica recNapojnica) throws ServiceException {
		String procedura = multitenantClient.generateUrl(MAIN_PKA_LINK, UPDATE_NAPOJNICA, recNapojnica.getOrganizacijskaJedinicaId(), recNapojnica.getPkarnkId());
		Map<String, Object> rezultat = multitenantClient.providePutResponse(procedura, recNapojnica);
		return getBrojAzuriranih(rezultat);
	}

	private long getBrojAzuriranih(Map<String, Object> rezultat) {
		// The value goes through toString before Long.parseLong, so a numeric 3 or the string "3"
		// both give 3.
		return rezultat.containsKey(BROJ_AZURIRANIH) ? Long.parseLong(rezultat.get(BROJ_AZURIRANIH).toString()) : 0L;
	}

}
