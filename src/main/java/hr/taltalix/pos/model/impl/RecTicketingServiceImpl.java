/*
 * Chooses, at construction, between a direct and a remote RecTicketingService and forwards every
 * ticketing call unchanged to the chosen one. The choice is made once, from
 * MultitenantSupport.isMultitenant(): multitenant setups get the remote implementation and all
 * others get the direct one. Through MishTypedDataService, the class also reports the connection
 * types and the record type it declares.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.persistence.MultitenantSupport;
import hr.taltalix.pos.data.InternetTicket;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.MishTypedDataService;
import hr.taltalix.pos.model.RecTicketingService;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

public class RecTicketingServiceImpl extends AbstractOracleService implements RecTicketingService, MishTypedDataService {
	/**
	 * Assigned only in the constructor and never changed afterwards.
	 */
	private RecTicketingService recTicketingService;

	public RecTicketingServiceImpl(MultitenantSupport multitenantSupport, RecTicketingService recTicketingDirectService,
			RecTicketingService recTicketingRemoteService) {
		// multitenantSupport must be non-null. The flag is read only here, so if it changes later
		// the delegate stays the same.
		if (multitenantSupport.isMultitenant()) {
			recTicketingService = recTicketingRemoteService;
		} else {
			recTicketingService = recTicketingDirectService;
		}
	}

	@Override
	public Integer suspendAccount(InternetTicket internetTicket, Long gasIdKase) throws ServiceException {
		// Exceptions from the delegate, including its IllegalArgumentException for null arguments,
		// reach the caller unchanged.
		return recTicketingService.suspendAccount(internetTicket, gasIdKase);
	}

	@Override
	public InternetTicket createGuestInternetAccount(Kasa kasa, Long gostId, Long smjestajniObjektId, String konobarPodaci) {
		return recTicketingService.createGuestInternetAccount(kasa, gostId, smjestajniObjektId, konobarPodaci);
	}

	@Override
	public InternetTicket createFreeRacunInternetAccount(Kasa kasa, Racun racun, Date datumIstekaTicketa, String konobarPodaci) {
		return recTicketingService.createFreeRacunInternetAccount(kasa, racun, datumIstekaTicketa, konobarPodaci);
	}

	@Override
	public InternetTicket createFreeInternetAccount(Kasa kasa, Date datumIstekaTicketa, String konobarPodaci) {
		return recTicketingService.createFreeInternetAccount(kasa, datumIstekaTicketa, konobarPodaci);
	}

	@Override
	public InternetTicket createPrepaidInternetAccount(Kasa kasa, Racun racun, Stavka stavka, Integer trajanje, String konobarPodaci) {
		return recTicketingService.createPrepaidInternetAccount(kasa, racun, stavka, trajanje, konobarPodaci);
	}

	@Override
	public Collection<ConnectionType> getConnectionType() {
		// Each call returns a new fixed-size list of the three connection types.
		return Arrays.asList(ConnectionType.FILE, ConnectionType.NOVA_VEZA, ConnectionType.POSTOJECA_VEZA);
	}

	@Override
	public Collection<RecType> getRecType() {
		return Arrays.asList(RecType.MISH_REC);
	}

}
