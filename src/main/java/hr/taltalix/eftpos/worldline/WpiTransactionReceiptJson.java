/*
 * Holds the receipt part of a terminal response as Gson fills it from JSON. The fields have no
 * setters, so they are only read through the getters. A key missing from the JSON leaves its field
 * null, and that includes the nested shop and additional-data objects.
 */
package hr.taltalix.eftpos.worldline;

/**
 * Receipt data of a terminal transaction in its JSON form (a Gson DTO).
 */
public class WpiTransactionReceiptJson {

	/**
	 * The merchant's shop as printed on the receipt.
	 */
	public static class ShopInfo {
		private String name;
		private String address;

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}
	}

	private String maskedPan;
	private String acquirerIdentifier;
	private String authorizationCode;
	/**
	 * Null when the receipt JSON has no shopInfo object, so callers must check it before reading
	 * the name or address.
	 */
	private ShopInfo shopInfo;
	private String operatorIdentifier;
	private String cardExpiration;
	private WpiTransactionReceiptJsonAdditionalData additionalData;

	public String getMaskedPan() {
		return maskedPan;
	}

	public String getAcquirerIdentifier() {
		return acquirerIdentifier;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public ShopInfo getShopInfo() {
		return shopInfo;
	}

	public String getOperatorIdentifier() {
		return operatorIdentifier;
	}

	public String getCardExpiration() {
		return cardExpiration;
	}

	public WpiTransactionReceiptJsonAdditionalData getAdditionalData() {
		return additionalData;
	}
}
