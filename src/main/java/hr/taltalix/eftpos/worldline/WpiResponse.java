/*
 * Holds one response from a payment terminal: result status, error condition, card application
 * data, amounts, receipt, and terminal and merchant identifiers. Every field except sessionId has
 * only a getter, so this class sets none of them itself.
 */
package hr.taltalix.eftpos.worldline;

public class WpiResponse {

	/**
	 * Marked transient, so Java serialization, and any serializer that honours the modifier, skips
	 * it. It is filled only through setSessionId.
	 */
	private transient String sessionId;

	private WpiResponseStatus result;
	private String errorCondition;
	private String applicationIdentifier;
	private String applicationLabel;
	/**
	 * These are Long rather than long, so a missing amount stays null, and callers must check
	 * before unboxing.
	 */
	private Long authorizedAmount;
	private Long tipAmount;
	private String brandName;
	private String cardDataInput;
	private String cardholderVerificationMethod;
	private String currency;
	private String paymentSolutionReference;
	private WpiTransactionReceipt receipt;
	private String terminalIdentifier;
	private String terminalIdentifierLong;
	private String timestamp;
	private String merchantIdentifier;
	private String entryMode;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public WpiResponseStatus getResult() {
		return result;
	}

	public String getErrorCondition() {
		return errorCondition;
	}

	public String getApplicationIdentifier() {
		return applicationIdentifier;
	}

	public String getApplicationLabel() {
		return applicationLabel;
	}

	public WpiTransactionReceipt getReceipt() {
		return receipt;
	}

	public Long getAuthorizedAmount() {
		return authorizedAmount;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getCardDataInput() {
		return cardDataInput;
	}

	public String getCardholderVerificationMethod() {
		return cardholderVerificationMethod;
	}

	public String getCurrency() {
		return currency;
	}

	public String getPaymentSolutionReference() {
		return paymentSolutionReference;
	}

	public String getTerminalIdentifier() {
		return terminalIdentifier;
	}

	public String getTerminalIdentifierLong() {
		return terminalIdentifierLong;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public Long getTipAmount() {
		return tipAmount;
	}

	public String getMerchantIdentifier() {
		return merchantIdentifier;
	}

	public String getEntryMode() {
		return entryMode;
	}
}
