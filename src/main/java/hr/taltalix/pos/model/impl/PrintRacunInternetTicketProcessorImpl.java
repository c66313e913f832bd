/*
 * Collects the receipt's internet tickets into one list and prints every ticket on every
 * configured printer. A free ticket is added only when both free flags are set and the service
 * returns one, and all prepaid tickets are added when the prepaid flag is set. kasa, racun and
 * BUNDLE come from AbstractRacunProcessor. All flags start false, so without setters nothing is
 * looked up or printed.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.print.Job;
import hr.taltalix.common.print.TextPrintSpooler;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.InternetTicket;
import hr.taltalix.pos.data.persistence.InternetTicketiService;
import hr.taltalix.pos.model.IspisPorukeFunkcija;
import hr.taltalix.pos.model.PrintRacunInternetTicketProcessor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Ispisuje internet tickete racuna (korisnik, lozinka, napomena Ticketing sustava) na zadane
 * printere: gratis ticket racuna kad je zadan i ispis gratis ticketa ukljucen, te prepaid tickete
 * stavki racuna.
 */
public class PrintRacunInternetTicketProcessorImpl extends AbstractRacunProcessor implements PrintRacunInternetTicketProcessor {

	private static final long serialVersionUID = 1L;

	private transient InternetTicketiService internetTicketiService;
	private boolean isFreeInternetTicket;
	private boolean isPrepaidInternetTicket;
	private boolean isPrintFreeTicketEnabled;
	/**
	 * Starts empty, so tickets are still looked up but no job is queued until names are set.
	 */
	private String[] printerNames = new String[0];

	@Override
	public void setIsFreeInternetTicket(boolean isFreeInternetTicket) {
		this.isFreeInternetTicket = isFreeInternetTicket;
	}

	@Override
	public void setIsPrepaidInternetTicket(boolean isPrepaidInternetTicket) {
		this.isPrepaidInternetTicket = isPrepaidInternetTicket;
	}

	@Override
	public void setPrinterNames(String[] printerNames) {
		this.printerNames = printerNames;
	}

	@Override
	public void setIsPrintFreeTicketEnabled(boolean isPrintFreeTicketEnabled) {
		this.isPrintFreeTicketEnabled = isPrintFreeTicketEnabled;
	}

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		List<InternetTicket> ticketi = new ArrayList<InternetTicket>();
		if (isFreeInternetTicket && isPrintFreeTicketEnabled) {
			InternetTicket ticket = internetTicketiService.findFreeRacunTicket(kasa, racun);
			if (null != ticket) {
				ticketi.add(ticket);
			}
		}
		if (isPrepaidInternetTicket) {
			ticketi.addAll(internetTicketiService.findprepaidTicket(kasa, racun));
		}
		for (InternetTicket ticket : ticketi) {
			// Username, password and note fill placeholders 0, 1 and 2 of the bundle message; a
			// null note becomes empty, and two newlines separate consecutive tickets.
			String tekst = MessageFormat.format(BUNDLE.getString("message.internetTicket"), ticket.getUsername(), ticket.getPassword(),
					null == ticket.getNapomena() ? "" : ticket.getNapomena()) + "\n\n";
			// One job per ticket and printer, so 2 tickets on 3 printers queue 6 jobs.
			for (String printerName : printerNames) {
				TextPrintSpooler.getInstance().addJob(new Job(printerName, IspisPorukeFunkcija.getTextPrinterSetup(printerName), tekst));
			}
		}
	}

	public void setInternetTicketiService(InternetTicketiService internetTicketiService) {
		this.internetTicketiService = internetTicketiService;
	}
}
