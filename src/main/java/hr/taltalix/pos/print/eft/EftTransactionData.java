/*
 * Holds, as plain text, the data of one EFT POS card transaction, filled in by
 * EftTransactionHandler from the device response; every field is a string with a getter and a
 * setter, and the class does no checking or conversion.
 */
package hr.taltalix.pos.print.eft;

/**
 * Podaci jedne transakcije EFT POS uredjaja kako ih je uredjaj vratio: izdavatelj i broj kartice,
 * identifikatori transakcije, terminala i trgovca, autorizirani iznos i kod, kod odgovora i tekst
 * greske. Biljeze se uz naplatu i ispisuju na slip.
 */
public class EftTransactionData {

	private String cardIssuer;
	/**
	 * Holds whatever is set; EftTransactionHandler sets it to a masked card number in which only
	 * the last four characters stay readable.
	 */
	private String PAN;
	private String transactionId;
	private String transactionDateTime;
	private String requestId;
	private String terminalId;
	private String merchantId;
	private String cardHolder;
	/**
	 * Either the authorized amount exactly as the device returned it, or, when the device returned
	 * an empty one, the payment total formatted by TextFormatter.
	 */
	private String authorizedAmount;
	private String authorizationCode;
	private String expDate;
	/**
	 * The device's return code, turned into text with String.valueOf.
	 */
	private String returnCode;
	private String errorText;

	public String getCardIssuer() {
		return cardIssuer;
	}

	public void setCardIssuer(String cardIssuer) {
		this.cardIssuer = cardIssuer;
	}

	public String getPAN() {
		return PAN;
	}

	public void setPAN(String PAN) {
		this.PAN = PAN;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getTransactionDateTime() {
		return transactionDateTime;
	}

	public void setTransactionDateTime(String transactionDateTime) {
		this.transactionDateTime = transactionDateTime;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getCardHolder() {
		return cardHolder;
	}

	public void setCardHolder(String cardHolder) {
		this.cardHolder = cardHolder;
	}

	public String getAuthorizedAmount() {
		return authorizedAmount;
	}

	public void setAuthorizedAmount(String authorizedAmount) {
		this.authorizedAmount = authorizedAmount;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}
}
