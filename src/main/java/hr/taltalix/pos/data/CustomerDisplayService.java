package hr.taltalix.pos.data;

import java.math.BigDecimal;

/**
 * The customer (pole) display: what the guest sees while the bill is entered and paid.
 */
public interface CustomerDisplayService {

	/**
	 * The text shown while no bill is being entered.
	 */
	void writeIdleMessage();

	/**
	 * Shows the goodbye text, and after the given time the idle text again.
	 */
	void writeGoodbyeMessage(long delayMillis);

	/**
	 * The amount to pay.
	 */
	void writeIznos(BigDecimal iznos);

	/**
	 * The item just added: its name, price and quantity.
	 */
	void writeStavka(String naziv, BigDecimal cijena, String kolicina);

	/**
	 * Added items are shown.
	 */
	boolean isDisplayAddStavka();

	/**
	 * Items are shown by the article's short name.
	 */
	boolean isKraciNazivArtikla();
}
