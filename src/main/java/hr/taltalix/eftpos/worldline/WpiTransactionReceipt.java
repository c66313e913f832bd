package hr.taltalix.eftpos.worldline;

/**
 * Receipt of a terminal transaction as part of a terminal response (a Gson DTO); the receipt data
 * come in their JSON form.
 */
public class WpiTransactionReceipt {

	private WpiTransactionReceiptJson json;

	public WpiTransactionReceiptJson getJson() {
		return json;
	}
}
