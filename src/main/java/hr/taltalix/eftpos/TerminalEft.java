/*
 * Holds the result of one card payment as reported by a terminal, in a uniform, mostly
 * string-based form. There are three ways to build one. getMonri splits a pipe-delimited record
 * into positional fields. getWorldline copies fields from a WpiPurchaseResponse, which
 * getWorldlineTerminalData can parse from JSON. A private constructor reads stored bill-payment
 * details from NaplataRacuna. The identifier field records which provider filled the object, and
 * amount conversion and cardholder-verification text later branch on it. Amounts stay as cents
 * strings and become two-decimal BigDecimal values only when read, and most getters turn null into
 * an empty string.
 */
package hr.taltalix.eftpos;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.eftpos.worldline.WpiCardHolderVerificationMethod;
import hr.taltalix.eftpos.worldline.WpiProtocol;
import hr.taltalix.eftpos.worldline.WpiPurchaseResponse;
import hr.taltalix.eftpos.worldline.WpiResponseStatus;
import hr.taltalix.eftpos.worldline.WpiTransactionReceiptJson;
import hr.taltalix.eftpos.worldline.WpiTransactionReceiptJsonAdditionalData;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.NaplataRacuna;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

/**
 * Klasa TerminalEft u sebi ima podatke koje je POS program dobio od EFT terminala (bankovni EFT, Worldline, Monri).
 *
 */
public class TerminalEft {

	/**
	 * Texts stored in eftText: APPROVED when the payment went through, DECLINED otherwise.
	 */
	private final static String APPROVED = "ODOBRENO";
	private final static String DECLINED = "ODBIJENO";
	/**
	 * Compared with transactionStatus in the Monri path, and with the transaction-type detail in
	 * the bank path, where it selects PRODAJA over STORNO.
	 */
	final private static String CARD_PAYMENT_APPROVED = "1";

	/**
	 * Amount fields hold cents as strings; the BigDecimal getters divide by 100, so "1250" reads
	 * as 12.50.
	 */
	@Expose
	private String transactionAmount2;

	@Expose
	private String transactionAmount1;

	@Expose
	private String tipAmount;

	@Expose
	private String authorizedAmount;

	@Expose
	private String transactionType;

	/**
	 * Holds the PaymentProvider name for the Worldline and bank paths, or pipe field 0 for Monri.
	 * convertStringToBigDecimal and getCardholderVerificationMethod call equals on it, so it must
	 * be set before they are used.
	 */
	@Expose
	private String identifier;

	/**
	 * exists and doesntExist test only this field; the bank-details constructor never sets it.
	 */
	@Expose
	private String terminalName;

	/**
	 * Receipt masked PAN for Worldline, last seven characters for bank details, raw field 6 for
	 * Monri.
	 */
	@Expose
	private String PAN;

	@Expose
	private String applicationName;

	@Expose
	private String approvalCode;

	@Expose
	private String authorizationReturnCode;

	@Expose
	private String authorizationMessage;

	@Expose
	private String authorizationType;

	@Expose
	private String transactionStatus;

	@Expose
	private String cardName;

	@Expose
	private String tid;

	@Expose
	private String mid;

	@Expose
	private String referenceNumber;

	@Expose
	private String acquirerDisplayName;

	@Expose
	private String EMVCryptoInfoData;

	@Expose
	private String aid;

	@Expose
	private String cardholderVerificationMethod;

	@Expose
	private String cardExpirationDate;

	/**
	 * getResponse returns terminalData while this is null.
	 */
	@Expose
	private String response;

	/**
	 * Raw terminal text, pipe-delimited for Monri; toString returns it or an empty string.
	 */
	@Expose
	private String terminalData;

	@Expose
	private String invoiceNumber;

	@Expose
	private String batchNumber;

	@Expose
	private String currency;

	@Expose
	private String transactionDate;

	@Expose
	private String transactionTime;

	@Expose
	private String merchantName;

	@Expose
	private String merchantAddress;

	/**
	 * Set only in the Worldline path; it stays false otherwise.
	 */
	@Expose
	private boolean contactlessPayment;

	@Expose
	private String operatorIdentifier;

	@Expose
	private String stornoTransactionId;

	/**
	 * Derived from the status for Monri and Worldline; copied from the stored error-text detail
	 * for bank payments.
	 */
	@Expose
	private String eftText;

	/**
	 * Used by getMonri to copy the parsed fields unchanged; transactionStatus must be non-null
	 * because eftText is derived from it.
	 */
	private TerminalEft(String terminalData, String identifier, String terminalName, String transactionAmount1, String transactionAmount2, String currency, String PAN,
					 String invoiceNumber, String cardExpirationDate, String approvalCode, String authorizationReturnCode, String authorizationMessage,
					 String transactionStatus, String transactionType, String authorizationType, String transactionDate, String transactionTime,
					 String cardName, String batchNumber, String mid, String tid, String applicationName, String referenceNumber, String tipAmount,
					 String authorizedAmount, String acquirerDisplayName) {

		this.terminalData = terminalData;
		this.identifier = identifier;
		this.terminalName = terminalName;
		this.currency = currency;
		this.transactionAmount1 = transactionAmount1;
		this.transactionAmount2 = transactionAmount2;
		this.PAN = PAN;
		this.invoiceNumber = invoiceNumber;
		this.cardExpirationDate = cardExpirationDate;
		this.approvalCode = approvalCode;
		this.authorizationReturnCode = authorizationReturnCode;
		this.authorizationMessage = authorizationMessage;
		this.transactionStatus = transactionStatus;
		this.transactionType = transactionType;
		this.authorizationType = authorizationType;
		this.transactionDate = transactionDate;
		this.transactionTime = transactionTime;
		this.cardName = cardName;
		this.tid = tid;
		this.mid = mid;
		this.batchNumber = batchNumber;
		this.referenceNumber = referenceNumber;
		this.tipAmount = tipAmount;
		this.authorizedAmount = authorizedAmount;
		this.acquirerDisplayName = acquirerDisplayName;

		this.applicationName = applicationName;
		// Status "1" gives ODOBRENO and any other value ODBIJENO; a null status throws
		// NullPointerException.
		this.eftText = (transactionStatus.equals(CARD_PAYMENT_APPROVED) ? APPROVED : DECLINED);
	}

	/**
	 * Kreiraj objekt TerminalEft od podataka koje je vratio Worldline terminal, nakon što je izvršeno plaćanje karticom.
	 */
	private TerminalEft(WpiPurchaseResponse wpiResponse, String terminalData) {
		// Marks the object as Worldline so amount getters parse integer cents and the CVM getter
		// maps enum names to text.
		identifier = PaymentProvider.WORLDLINE.toString();

		this.terminalData = terminalData;
		currency = wpiResponse.getCurrency();
		// The authorized amount fills both transaction amounts and authorizedAmount; a null value
		// becomes the string "null", which convertStringToBigDecimal reads as zero.
		transactionAmount2 = String.valueOf(wpiResponse.getAuthorizedAmount());
		transactionAmount1 = transactionAmount2;
		authorizedAmount = transactionAmount2;
		cardName = extractCardName(wpiResponse.getBrandName());
		tipAmount = String.valueOf(wpiResponse.getTipAmount());
		applicationName = wpiResponse.getApplicationLabel();
		aid = wpiResponse.getApplicationIdentifier();
		mid = wpiResponse.getMerchantIdentifier();
		terminalName = wpiResponse.getTerminalIdentifier();
		// Date and time both come from the single response timestamp, formatted with separate
		// patterns.
		transactionDate = UtilitiesDate.formatTimestamp(wpiResponse.getTimestamp(), "dd.MM.yyyy");
		transactionTime = UtilitiesDate.formatTimestamp(wpiResponse.getTimestamp(), "HH:mm:ss");
		invoiceNumber = wpiResponse.getPaymentSolutionReference();
		transactionStatus = wpiResponse.getResult().toString();
		cardholderVerificationMethod = wpiResponse.getCardholderVerificationMethod();
		contactlessPayment = isWpiContactlessPayment(wpiResponse);
		// Must run after transactionStatus is assigned, because isWpiSuccess reads that field.
		eftText = isWpiSuccess(wpiResponse) ? APPROVED : DECLINED;

		// The receipt, its JSON, the shop info and the additional data are dereferenced directly,
		// so a response lacking any of them throws NullPointerException.
		WpiTransactionReceiptJson jsonReceipt = wpiResponse.getReceipt().getJson();
		PAN = jsonReceipt.getMaskedPan();
		acquirerDisplayName = jsonReceipt.getAcquirerIdentifier();
		authorizationReturnCode = jsonReceipt.getAuthorizationCode();
		merchantName = jsonReceipt.getShopInfo().getName();
		merchantAddress = jsonReceipt.getShopInfo().getAddress();
		operatorIdentifier = jsonReceipt.getOperatorIdentifier();
		cardExpirationDate = jsonReceipt.getCardExpiration();

		WpiTransactionReceiptJsonAdditionalData additionalData = jsonReceipt.getAdditionalData();
		EMVCryptoInfoData = additionalData.getApplicationCryptogram();
		transactionType = additionalData.getTransactionType();
	}

	/**
	 * Success needs both the success result and no error condition; a success result with an error
	 * condition counts as declined.
	 */
	private boolean isWpiSuccess(WpiPurchaseResponse wpiResponse) {
		return transactionStatus.equals(WpiResponseStatus.WPI_RESULT_SUCCESS.toString()) && (wpiResponse.getErrorCondition().equals(WpiProtocol.WPI_ERR_COND_NONE.toString()));
	}

	private boolean isWpiContactlessPayment(WpiPurchaseResponse wpiResponse) {
		// Contactless only when the entry mode is NFC and the card data input is proximity ICC;
		// either one alone gives false.
		return wpiResponse.getEntryMode().equals(WpiProtocol.WPI_ENTRY_MODE_NFC.toString())
				&& wpiResponse.getCardDataInput().equals(WpiProtocol.WPI_CARD_DATA_INPUT_PROXIMITY_ICC.toString());
	}

	private String extractCardName(String brandName) {
		// Strips the prefix and turns underscores into spaces, e.g. WPI_BRAND_NAME_MASTER_CARD
		// becomes MASTER CARD.
		return brandName.replace("WPI_BRAND_NAME_", "").replace("_", " ");
	}

	/**
	 * Leaves every field null; getInstance returns such an object, for which exists() is false.
	 */
	private TerminalEft() {
	}

	public static TerminalEft getInstance() {
		return new TerminalEft();
	}

	public static TerminalEft getWorldline(WpiPurchaseResponse response, String terminalData) {
		TerminalEft terminalEft = new TerminalEft(response, terminalData);
		return terminalEft;
	}

	/**
	 * Kreira objekt od detalja bankovne EFT naplate računa.
	 */
	private TerminalEft(NaplataRacuna eftNaplata) {
		identifier = PaymentProvider.BANK_EFT.toString();
		mid = eftNaplata.getDetaljVrijednostByIdWithNoException(DetaljiNaplateEnum.EFT_MERCH_ID.getName());
		tid = eftNaplata.getDetaljVrijednostByIdWithNoException(DetaljiNaplateEnum.EFT_TERMINAL_ID.getName());
		cardName = eftNaplata.getDetaljVrijednostByIdWithNoException(DetaljiNaplateEnum.EFT_CARD_ISSUER.getName());
		transactionAmount2 = eftNaplata.getDetaljVrijednostByIdWithNoException(DetaljiNaplateEnum.EFT_AUTORISED_AMOUNT.getName());
		transactionAmount1 = transactionAmount2;
		authorizedAmount = transactionAmount1;
		// Only the last seven characters of the stored PAN are kept; a non-empty value shorter
		// than seven throws from substring.
		PAN = maskPan(eftNaplata.getDetaljVrijednostByIdWithNoException(DetaljiNaplateEnum.EFT_PAN.getName()));
		stornoTransactionId = eftNaplata.getDetaljVrijednostByIdWithNoException(DetaljiNaplateEnum.EFT_STORNO_TRANSACTION_ID.getName());
		invoiceNumber = eftNaplata.getDetaljVrijednostByIdWithNoException(DetaljiNaplateEnum.EFT_TRANS_ID.getName());
		approvalCode = eftNaplata.getDetaljVrijednostByIdWithNoException(DetaljiNaplateEnum.EFT_AUTH_CODE.getName());
		// The stored transaction-time detail goes whole into transactionDate, and transactionTime
		// is left empty.
		transactionDate = eftNaplata.getDetaljVrijednostByIdWithNoException((DetaljiNaplateEnum.EFT_TRANS_TIME.getName()));
		transactionTime = "";
		eftText = eftNaplata.getDetaljVrijednostByIdWithNoException((DetaljiNaplateEnum.EFT_ERROR_TEXT.getName()));

		// Detail value "1" means sale (PRODAJA), anything else reversal (STORNO); equals is called
		// on the lookup result, so it must be non-null.
		transactionType = eftNaplata.getDetaljVrijednostByIdWithNoException(DetaljiNaplateEnum.EFT_TRANSACTION_TYPE.getName()).equals(CARD_PAYMENT_APPROVED) ? "PRODAJA" : "STORNO";
		acquirerDisplayName = getEftBankAcquirerDisplayName(eftNaplata);
		cardExpirationDate = eftNaplata.getDetaljVrijednostByIdWithNoException(DetaljiNaplateEnum.EFT_EXP_DATE.getName());
		authorizationReturnCode = eftNaplata.getDetaljVrijednostByIdWithNoException(DetaljiNaplateEnum.EFT_RET_CODE.getName());
	}

	/**
	 * Dohvaća podatke iz terminalData, čija su polja odvojena znakom '|'.
	 */
	public static TerminalEft getMonri(String terminalData) {
		// Limit -1 keeps trailing empty fields so positions stay fixed. The record needs at least
		// 93 fields, because index 92 is read; otherwise ArrayIndexOutOfBoundsException is thrown.
		// Indexes not read here, such as 4, 17 and 20, are ignored.
		String[] terminalDataArray = terminalData.split("\\|", -1);
		String identifier = terminalDataArray[0];
		String terminalName = terminalDataArray[1];
		String amount1 = terminalDataArray[2];
		String amount2 = terminalDataArray[3];
		String currencyLabel = terminalDataArray[5];
		String PAN = terminalDataArray[6];
		String invoice = terminalDataArray[7];
		String cardExpirationDate = terminalDataArray[8];
		String approvalCode = terminalDataArray[9];
		String authorizationReturnCode = terminalDataArray[10];
		String authorizationMessage = terminalDataArray[11];
		String transactionStatus = terminalDataArray[12];
		String transType = terminalDataArray[13];
		String authorizationType = terminalDataArray[14];
		String transactionDate = terminalDataArray[15];
		String transactionTime = terminalDataArray[16];
		String cardName = terminalDataArray[18];
		String terminalId = terminalDataArray[19];
		String batchNumber = terminalDataArray[22];
		String mid = terminalDataArray[25];
		// Field 41 is passed on as applicationName.
		String apn = terminalDataArray[41];
		String referenceNumber = terminalDataArray[71];
		String tipAmount = terminalDataArray[86];
		String authorizedAmount = terminalDataArray[88];
		String acquirerDisplayName = terminalDataArray[92];
		return new TerminalEft(terminalData, identifier, terminalName, amount1, amount2, currencyLabel, PAN, invoice, cardExpirationDate, approvalCode, authorizationReturnCode, authorizationMessage,
				transactionStatus, transType, authorizationType, transactionDate, transactionTime, cardName, batchNumber, mid, terminalId, apn, referenceNumber,
				tipAmount, authorizedAmount, acquirerDisplayName);
	}

	/**
	 * Parsira JSON iz terminalData u WpiPurchaseResponse; vraća null ako je terminalData prazan ili neispravan JSON.
	 */
	public static WpiPurchaseResponse getWorldlineTerminalData(String terminalData) {
		// Null or empty input returns null before Gson is created.
		if (UtilitiesText.isNullOrEmpty(terminalData)) {
			return null;
		}

		Gson gson = new GsonBuilder().create();

		try {
			// Gson maps JSON members onto WpiPurchaseResponse fields by name; malformed JSON is
			// caught and yields null, while other runtime exceptions propagate.
			WpiPurchaseResponse terminalPodaciJson = gson.fromJson(terminalData, WpiPurchaseResponse.class);
			return terminalPodaciJson;
		} catch (JsonSyntaxException ex) {
			return null;
		}
	}

	/**
	 * Turns null into an empty string for the getters that use it; getters that skip it, such as
	 * getTerminalName, getBatchNumber and getTid, can return null.
	 */
	private String returnValueOrDefault(String value) {
		return UtilitiesText.getValueOrDefault(value, "");
	}

	public String getInvoiceNumber() {
		return returnValueOrDefault(invoiceNumber);
	}

	public String getCardName() {
		return returnValueOrDefault(cardName);
	}

	/**
	 * The BigDecimal amount getters return currency units; a null or empty field gives zero.
	 */
	public BigDecimal getTransactionAmount1() {
		return convertStringToBigDecimal(transactionAmount1);
	}

	public BigDecimal getTransactionAmount2() {
		return convertStringToBigDecimal(transactionAmount2);
	}

	public BigDecimal getTipAmount() {
		return convertStringToBigDecimal(tipAmount);
	}

	public String getTransactionType() {
		return returnValueOrDefault(transactionType);
	}

	public String getIdentifier() {
		return returnValueOrDefault(identifier);
	}

	public String getTerminalName() {
		return terminalName;
	}

	public String getPAN() {
		return returnValueOrDefault(PAN);
	}

	public String getApprovalCode() {
		return returnValueOrDefault(approvalCode);
	}

	public String getAuthorizationReturnCode() {
		return returnValueOrDefault(authorizationReturnCode);
	}

	public String getAuthorizationMessage() {
		return returnValueOrDefault(authorizationMessage);
	}

	public String getAuthorizationType() {
		return returnValueOrDefault(authorizationType);
	}

	public String getTransactionStatus() {
		return returnValueOrDefault(transactionStatus);
	}

	public String getTransactionDate() {
		return returnValueOrDefault(transactionDate);
	}

	public String getTransactionTime() {
		return returnValueOrDefault(transactionTime);
	}

	public String getMid() {
		return returnValueOrDefault(mid);
	}

	public String getMerchantName() {
		return returnValueOrDefault(merchantName);
	}

	public String getMerchantAddress() {
		return returnValueOrDefault(merchantAddress);
	}

	public String getCardExpirationDate() {
		return returnValueOrDefault(cardExpirationDate);
	}

	/**
	 * Unlike the other amount getters, this returns the raw cents string rather than a converted
	 * value.
	 */
	public String getAuthorizedAmount() {
		return returnValueOrDefault(authorizedAmount);
	}

	public String getAcquirerDisplayName() {
		return returnValueOrDefault(acquirerDisplayName);
	}

	public String getBatchNumber() {
		return batchNumber;
	}

	public String getEMVCryptoInfoData() {
		return returnValueOrDefault(EMVCryptoInfoData);
	}

	public String getAid() {
		return returnValueOrDefault(aid);
	}

	public String getOperatorIdentifier() {
		return operatorIdentifier;
	}

	public String getTid() {
		return tid;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getEftText() {
		return returnValueOrDefault(eftText);
	}
	public String getCurrency() {
		return currency;
	}

	/**
	 * Pretvara iznos u centima (string) u BigDecimal s dvije decimale.
	 */
	public BigDecimal convertStringToBigDecimal(String vrijednost) {

		// Handles absent values before identifier is consulted.
		if (UtilitiesText.isNullOrEmpty(vrijednost)) {
			return BigDecimal.ZERO;
		}

		// Worldline amounts go through Long.parseLong, so a decimal or non-numeric string throws
		// NumberFormatException; the literal "null" counts as zero.
		if (identifier.equals(PaymentProvider.WORLDLINE.toString())) {
			if (vrijednost.equalsIgnoreCase("null")) {
				return BigDecimal.ZERO;
			}

			long amount = Long.parseLong(vrijednost);
			BigDecimal amountInCents = new BigDecimal(amount);
			// Integer cents divide exactly at scale 2, e.g. 1250 gives 12.50, so HALF_UP never
			// rounds here.
			BigDecimal iznos = amountInCents.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);

			return iznos;
		}

		// Other providers accept any decimal string: "1250" gives 12.50, while "12.5" gives 0.125,
		// rounded HALF_UP to 0.13.
		BigDecimal iznosUCentima = new BigDecimal(vrijednost);
		BigDecimal iznos = iznosUCentima.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);

		return iznos;
	}

	public boolean doesntExist() {
		return Objects.isNull(terminalName);
	}

	/**
	 * Metoda računa iznos transakcije koji ne uključuje iznos napojnice.
	 */
	public BigDecimal getTiplessTransactionAmount() {
		// Both values are cents strings converted the same way, e.g. authorized 1500 and tip 200
		// give 15.00 − 2.00 = 13.00; a missing tip counts as zero.
		BigDecimal fullAmount = convertStringToBigDecimal(this.authorizedAmount);
		BigDecimal tip = convertStringToBigDecimal(this.tipAmount);

		BigDecimal tiplessTransactionAmount = fullAmount.subtract(tip);

		return tiplessTransactionAmount;
	}

	public String getCardholderVerificationMethod() {

		// Non-Worldline objects return the stored value unchanged, which is null unless it was set
		// elsewhere.
		if (!identifier.equals(PaymentProvider.WORLDLINE.toString())) {
			return cardholderVerificationMethod;
		}

		// get Worldline CVM text transformed
		if (cardholderVerificationMethod.equals(WpiCardHolderVerificationMethod.WPI_CVM_NO_CVM.toString())) {
			return "PIN/POTPIS NIJE POTREBAN";
		} else if (cardholderVerificationMethod.equals(WpiCardHolderVerificationMethod.WPI_CVM_CD_CVM.toString())) {
			return "AUTORIZIRANO PUTEM UREĐAJA";
		} else {
			// Any other method, including unrecognised ones, is reported as PIN authorization.
			return "AUTORIZIRANO PIN-OM";
		}
	}

	/**
	 * Metoda vraća zadnjih 7 znakova PAN-a
	 */
	private String maskPan(String pan) {
		// Returns null for null or empty input; a 16-digit PAN keeps only its last 7 digits.
		return !UtilitiesText.isNullOrEmpty(pan) ? pan.substring(pan.length() - 7) : null;
	}

	/**
	 * Metoda vraća true ukoliko je kartično plaćanje realizirano beskontaktno, a false ako nije.
	 * @return {boolean}
	 */
	public boolean isContactlessPayment() {
		return contactlessPayment;
	}

	public boolean exists() {
		// Always the inverse of doesntExist.
		return Objects.nonNull(terminalName);
	}

	public String getResponse() {
		return Objects.isNull(response) ? terminalData : response;
	}

	public String getStornoTransactionId() {
		return stornoTransactionId;
	}

	private String getEftBankAcquirerDisplayName(NaplataRacuna eftNaplata) {
		// Prefers the EFT type detail and falls back to the EFT name detail when the type is null
		// or empty.
		String eftTip = eftNaplata.getDetaljVrijednostByIdWithNoException(DetaljiNaplateEnum.EFT_TIP.getName());
		if (UtilitiesText.isNullOrEmpty(eftTip)) {
			return eftNaplata.getDetaljVrijednostByIdWithNoException(DetaljiNaplateEnum.EFT_NAZIV.getName());
		} else {
			return eftTip;
		}
	}

	@Override
	public String toString() {
		return Objects.nonNull(terminalData) ? terminalData : "";
	}

}
