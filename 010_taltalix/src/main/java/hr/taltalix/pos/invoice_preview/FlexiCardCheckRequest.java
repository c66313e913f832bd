package hr.taltalix.pos.invoice_preview;

/**
 * Zahtjev servisu za provjeru stanja flexi kartice.
 */
public class FlexiCardCheckRequest {

	private final String cardNumber;

	public FlexiCardCheckRequest(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCardNumber() {
		return cardNumber;
	}
}
