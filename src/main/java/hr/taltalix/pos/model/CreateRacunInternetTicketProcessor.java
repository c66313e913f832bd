package hr.taltalix.pos.model;

/**
 * Izraduje internet tickete za naplaceni racun.
 */
public interface CreateRacunInternetTicketProcessor extends RacunProcessor {

	void setIsFreeInternetTicket(boolean isFreeInternetTicket);

	void setIsPrepaidInternetTicket(boolean isPrepaidInternetTicket);

	/**
	 * Poruka greske Ticketing sustava nakon finish(), null kad su ticketi izradeni.
	 */
	String getPorukaGreske();
}
