/*
 * Suspends each internet ticket on the given list in the ticketing service, using the GAS id of
 * the given kasa. The kasa is required, but the ticket list is optional.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.InternetTicket;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.model.RecTicketingService;
import hr.taltalix.pos.model.StornoInternetTicketProcessor;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stornira internet tickete storniranog racuna: svaki ticket (korisnicki racun za internet) se
 * suspendira u Ticketing sustavu (RecTicketingService) na GAS kasi.
 */
public class StornoInternetTicketProcessorImpl extends AbstractProcessor implements StornoInternetTicketProcessor {

	private static final long serialVersionUID = 1L;
	private static final Log LOGGER = LogFactory.getLog(StornoInternetTicketProcessorImpl.class);

	private transient RecTicketingService recTicketingService;
	private Kasa kasa;
	private List<InternetTicket> internetTicketList;

	@Override
	public void setKasa(Kasa kasa) {
		checkProcessorState();
		this.kasa = kasa;
	}

	@Override
	public void setInternetTicketList(List<InternetTicket> internetTicketList) {
		checkProcessorState();
		this.internetTicketList = internetTicketList;
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		if (null == kasa) {
			throw new ProcessorException("Kasa == null");
		}
		// A null list means there are no tickets to suspend, so the run ends without error; an
		// empty list ends the same way through the loop.
		if (null == internetTicketList) {
			return;
		}
		for (InternetTicket internetTicket : internetTicketList) {
			// Each ticket is suspended on its own; the returned code is only logged, and the loop
			// moves on to the next ticket whatever the code is.
			Integer rezultat = recTicketingService.suspendAccount(internetTicket, kasa.getGasId());
			// The message is built only when info logging is on, so the string concatenation is
			// skipped otherwise.
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Internet ticket " + internetTicket.getUsername() + " (RBR " + internetTicket.getRbrNarudzbe()
						+ ") suspendiran: " + rezultat);
			}
		}
	}

	public void setRecTicketingService(RecTicketingService recTicketingService) {
		this.recTicketingService = recTicketingService;
	}
}
