package hr.taltalix.pos.model;

import hr.taltalix.multitenant.MishSynchronizeService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.RecNapojnica;

import java.util.List;

/**
 * Extends MishSynchronizeService, so every export implementation is also a synchronization
 * service.
 */
public interface RecExportService extends MishSynchronizeService {

	long insertRacun(final Kasa kasa, final Racun racun, final List<NaplataDataHolder> naplataDataHolders)
			throws ServiceException;

	/**
	 * Throws ServiceException when PKA does not allow booking now; insertRacun checks it first.
	 */
	void verifyKnjizenjeDozvoljeno() throws ServiceException;

	/**
	 * Sends the tip of a bill already in PKA; returns the number of PKA rows updated.
	 */
	long updateNapojnica(Kasa kasa, Racun racun, RecNapojnica recNapojnica) throws ServiceException;

	boolean racunExists(Long idRestorana, Kasa kasa, Racun racun) throws ServiceException;

	String getVrstaPoreznihPlacanjaNazivForVPId(VrstaNaplate vrstaNaplate) throws ServiceException;

	boolean postojiRacun(Long gasId, Long brojRacuna) throws ServiceException;
}
