package hr.taltalix.pos.invoice_preview;

import com.google.gson.annotations.Expose;

/**
 * Zahtjev servisu za provjeru stanja flexi kartice.
 */
public class FlexiCardCheckRequest {

	@Expose private final String cardNumber;

	public FlexiCardCheckRequest(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCardNumber() {
		return cardNumber;
	}
}
