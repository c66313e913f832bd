/*
 * Declares a RacunProcessor configured through setters: two ticket-kind flags, a switch for
 * printing free tickets, and an array of printer names.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.pos.model.RacunProcessor;

public interface PrintRacunInternetTicketProcessor extends RacunProcessor {

	public void setIsFreeInternetTicket(boolean isFreeInternetTicket);
	public void setIsPrepaidInternetTicket(boolean isPrepaidInternetTicket);
	public void setPrinterNames(String [] printerNames);
	public void setIsPrintFreeTicketEnabled(boolean isPrintFreeTicketEnabled);
}
