/*
 * The two flags choose which ticket kinds are made, and both may be on in one run.
 * doProcessorStuff reads the duration once, then creates a free ticket only if the bill has none
 * stored yet, and one prepaid ticket per valid item whose article code is listed. A
 * ServiceException stops any remaining ticket creation for that run, and its message stays
 * readable through getPorukaGreske.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.DateUtilities;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.persistence.InternetTicketiService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.CreateRacunInternetTicketProcessor;
import hr.taltalix.pos.model.RecTicketingService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Izraduje internet tickete racuna koji se naplacuje u Ticketing sustavu (RecTicketingService) i
 * sprema ih uz racun (InternetTicketiService): gratis ticket racuna kad je ukljucen parametar kase
 * TICKET, te prepaid ticket za svaku stavku artikla iz TICKET/SIFRE_PREPAID_ARTIKALA. Trajanje
 * ticketa su minute iz TICKET/VRIJEME_TRAJANJA. Greska Ticketing sustava ne prekida naplatu:
 * zapisuje se u log, a njenu poruku daje getPorukaGreske().
 */
public class CreateRacunInternetTicketProcessorImpl extends AbstractRacunProcessor implements CreateRacunInternetTicketProcessor {

	private static final long serialVersionUID = 1L;
	private static final Log LOGGER = LogFactory.getLog(CreateRacunInternetTicketProcessorImpl.class);
	/** Trajanje ticketa kad parametar nije zadan: jedan dan. */
	private static final int DEFAULT_TRAJANJE_MINUTA = 24 * 60;

	/**
	 * transient keeps the services out of Java serialization of the processor.
	 */
	private transient RecTicketingService recTicketingService;
	private transient InternetTicketiService internetTicketiService;
	private transient ParametriKaseService parametriKaseService;
	private transient StavkaService stavkaService;
	private transient ArtikalCjenikaService artikalCjenikaService;
	private boolean isFreeInternetTicket;
	private boolean isPrepaidInternetTicket;
	private String porukaGreske;

	@Override
	public void setIsFreeInternetTicket(boolean isFreeInternetTicket) {
		this.isFreeInternetTicket = isFreeInternetTicket;
	}

	@Override
	public void setIsPrepaidInternetTicket(boolean isPrepaidInternetTicket) {
		this.isPrepaidInternetTicket = isPrepaidInternetTicket;
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		// Duration in minutes, falling back to 1440: with no value set, a free ticket created at
		// 10:00 is valid until 10:00 the next day.
		int trajanje = parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.TICKET, ParametarKaseKeyType.VRIJEME_TRAJANJA)
				.getIntegerValueOrDefault(DEFAULT_TRAJANJE_MINUTA);
		try {
			// The free ticket is made only when the flag is on and no free ticket is stored for
			// this bill, so running twice still leaves at most one.
			if (isFreeInternetTicket && null == internetTicketiService.findFreeRacunTicket(kasa, racun)) {
				// The free ticket gets an absolute expiry (now plus duration), while the prepaid
				// call below gets the duration in minutes.
				Date vrijediDo = DateUtilities.add(new Date(), Calendar.MINUTE, trajanje);
				internetTicketiService.save(recTicketingService.createFreeRacunInternetAccount(kasa, racun, vrijediDo, konobar.getKonobarPodaci()));
			}
			if (isPrepaidInternetTicket) {
				// The code list is read on each run; a null list means no prepaid tickets.
				List<String> sifre = parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.TICKET, ParametarKaseKeyType.SIFRE_PREPAID_ARTIKALA)
						.getSplittedValues();
				// Each matching item gets its own ticket: two valid items of a listed article give
				// two tickets, regardless of quantity.
				for (Stavka stavka : stavkaService.findValidneStavke(racun)) {
					String sifra = artikalCjenikaService.findArtikalByArtikalCjenikaId(stavka.getArtikalCjenikaId()).getSifra();
					// The article code is upper-cased before matching, so a list entry matches
					// only in upper case as returned by getSplittedValues.
					if (null != sifre && sifre.contains(sifra.toUpperCase())) {
						internetTicketiService.save(recTicketingService.createPrepaidInternetAccount(kasa, racun, stavka, trajanje, konobar.getKonobarPodaci()));
					}
				}
			}
		} catch (ServiceException e) {
			// The first ServiceException ends the loop; items after it get no ticket in this run.
			LOGGER.error(e.getMessage(), e);
			porukaGreske = e.getMessage();
		}
	}

	@Override
	public String getPorukaGreske() {
		// Stays null until a run catches a ServiceException, and is not cleared by later runs.
		return porukaGreske;
	}

	public void setRecTicketingService(RecTicketingService recTicketingService) {
		this.recTicketingService = recTicketingService;
	}

	public void setInternetTicketiService(InternetTicketiService internetTicketiService) {
		this.internetTicketiService = internetTicketiService;
	}

	public void setParametriKaseService(ParametriKaseService parametriKaseService) {
		this.parametriKaseService = parametriKaseService;
	}

	public void setStavkaService(StavkaService stavkaService) {
		this.stavkaService = stavkaService;
	}

	public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
		this.artikalCjenikaService = artikalCjenikaService;
	}
}
