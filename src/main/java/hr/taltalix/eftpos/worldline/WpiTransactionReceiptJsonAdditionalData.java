package hr.taltalix.eftpos.worldline;

/**
 * Additional (EMV) data of a terminal receipt (a Gson DTO).
 */
public class WpiTransactionReceiptJsonAdditionalData {

	private String applicationCryptogram;
	private String transactionType;

	public String getApplicationCryptogram() {
		return applicationCryptogram;
	}

	public String getTransactionType() {
		return transactionType;
	}
}
