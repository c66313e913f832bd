package hr.taltalix.pos.model;

/**
 * Turns the number read from a wellness wristband into the card number used for the payment.
 */
public interface WellnessNarukvicaParser {

	void setCardNumber(String cardNumber);

	/**
	 * The card number for the payment, from the number last set.
	 */
	String getParsed();
}
