/*
 * STAND-IN for the card-payment terminal driver (PAYTEN/PBZ/ZABA EFT POS device protocol), which
 * is hardware and vendor software not available here. It lets the project's EftPos run on a
 * machine without a terminal: every transaction fails with an IOException saying that no terminal
 * is connected, which EftPos reports as a communication interruption. It never approves a payment.
 */
package hr.taltalix.eftpos;

import java.io.IOException;
import java.util.Map;

public class EftTerminalDevice {

	/** Keys of the device's reply. */
	public static final String RETURN_CODE = "returnCode";
	public static final String ERROR_TEXT = "errorText";
	public static final String CARD_ISSUER = "cardIssuer";
	public static final String PAN = "pan";
	public static final String TRANSACTION_ID = "transactionId";
	public static final String TRANSACTION_DATE_TIME = "transactionDateTime";
	public static final String REQUEST_ID = "requestId";
	public static final String TERMINAL_ID = "terminalId";
	public static final String MERCHANT_ID = "merchantId";
	public static final String CARD_HOLDER = "cardHolder";
	public static final String AUTHORIZED_AMOUNT = "authorizedAmount";
	public static final String AUTHORIZATION_CODE = "authorizationCode";
	public static final String EXP_DATE = "expDate";

	private final String nazivUredjaja;

	public EftTerminalDevice(String nazivUredjaja) {
		this.nazivUredjaja = nazivUredjaja;
	}

	public Map<String, String> execute(int transactionType, double amount, String transactionId) throws IOException {
		throw new IOException("EFT terminal '" + nazivUredjaja + "' not connected (transaction type " + transactionType + ")");
	}
}
