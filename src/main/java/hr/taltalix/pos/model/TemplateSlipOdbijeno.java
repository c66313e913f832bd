/*
 * Assembles a card-terminal slip as plain text for a receipt printer. Callers fill the fields
 * through setters and then call buildString, which joins the line builders in a fixed order. Each
 * builder returns an empty string when its field is null or empty, so missing data drops its line.
 * Two constructor flags set the layout: isPrinter80 chooses 40-column widths instead of 32 or 31,
 * and boldSupport wraps selected text in <b> markers and narrows the centering width for it.
 * Labels come from the Reports resource bundle, so a missing key throws MissingResourceException
 * during building.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.UtilitiesText;

import java.util.ResourceBundle;

public class TemplateSlipOdbijeno {

	private static final ResourceBundle BUNDLE_REPORTS = UtilitiesText
			.getResourceBundleForName("Reports");
	private static final int UTF8_NOWRAP_CORECTION = 1;

	/**
	 * Protected so that subclasses can see it, and read through setBoldMarkers and
	 * getBoldCenteredText.
	 */
	protected final boolean boldSupport;
	private String eftTerminalId;
	/**
	 * Unlike most labels, this one is used as given and is not looked up in the bundle.
	 */
	private String tidLabel;
	private String tid;
	private String mid;
	private String transactionType;
	private String eftVrstaPlacanja;
	private String eftPAN;
	private String expDate;
	private String aid;
	private String apn;
	private String eftDatumVrijeme;
	private String brojPrometa;
	private String eftTransId;
	private String referentniBroj;
	private String bankaPrihvatioc;
	private String eftIznos;
	private String eftIznosNapojnica;
	private String eftErrorText;
	private String contactless;
	private String contactlessOznaka;
	private String authorizationReturnCode;
	private String token;
	private String currency;
	private String applicationCryptoInfoData;
	private String operatorIdentifier;
	private String eftErrorDetails;

	/**
	 * Chooses between the 40-column and the 32-column values in every width-dependent helper.
	 */
	private final boolean isPrinter80;

	public TemplateSlipOdbijeno(boolean boldSupport, boolean isPrinter80) {
		this.boldSupport = boldSupport;
		this.isPrinter80 = isPrinter80;
	}


	/**
	 * Reads fields without changing them, so it can be called again after more setters and gives
	 * the same result for the same values.
	 */
	public String buildString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(terminalLine());
		stringBuilder.append(terminalIdLine());
		stringBuilder.append(merchantIdLine());
		stringBuilder.append(transactionTypeLine());
		stringBuilder.append(cardNameLine());
		stringBuilder.append(panLine());
		stringBuilder.append(cardExpirationDateLine());
		stringBuilder.append(aidLine());
		stringBuilder.append(apnLine());
		stringBuilder.append(transactionDateTimeLine());
		stringBuilder.append(brojPrometaLine());
		stringBuilder.append(brojPotvrdeLine());
		stringBuilder.append(referentniBrojLine());
		stringBuilder.append(acquirerDisplayNameLine());
		stringBuilder.append(operatorIdentifierLine());
		stringBuilder.append(tokenLine());
		stringBuilder.append(authorizationCodeLine());
		stringBuilder.append(iznosLine());
		stringBuilder.append(tipLine());
		stringBuilder.append(eftTextLine());
		stringBuilder.append(errorConditionLine());
		String slip = stringBuilder.toString();
		// Echoes the whole slip to standard output on every call.
		System.out.println(slip);
		
		return slip;
	}

	protected String setBoldMarkers(String text) {

		// With boldSupport off, the text comes back unchanged. Example: "ODBIJENO" becomes
		// "<b>ODBIJENO</b>" when it is on.
		return boldSupport ? "<b>" + text + "</b>" : text;
	}

	private String errorConditionLine() {
		if (UtilitiesText.isNullOrEmpty(eftErrorDetails)) {
			return "";
		}
		// Centered at full width (40 or 31) and followed by a blank line.
		return getCenteredText(eftErrorDetails) + "\n\n";

	}

	private String eftTextLine() {
		if (UtilitiesText.isNullOrEmpty(eftErrorText)) {
			return "";
		}
		// The text is centered first and then wrapped, so the markers enclose the padding too.
		// With boldSupport on, the width is 20 or 16 instead of 40 or 31.
		return setBoldMarkers(getBoldCenteredText(eftErrorText)) + "\n\n";
	}

	private String tipLine() {
		if (UtilitiesText.isNullOrEmpty(eftIznosNapojnica)) {
			// Even without a tip, isPrinter80 still produces one empty line here, which keeps the
			// spacing below the amount.
			return isPrinter80 ? "\n" : "";
		}
		// Java string concatenation turns a null currency into the text "null", so the label reads
		// like "<bundle text> null:".
		String iznosNapojnice = BUNDLE_REPORTS
				.getString("report.label.odCegaNapojnica")
				+ " "
				+ currency
				+ ":";
		// Passes the label, the tip value and getWidth() (40 or 32) to the formatter.
		return UtilitiesText.getLeftRightFormattedLine(iznosNapojnice,
				eftIznosNapojnica, getWidth())
				+ "\n";
	}

	private String iznosLine() {
		if (UtilitiesText.isNullOrEmpty(eftIznos)) {
			return "";
		}
		String iznosLabel = BUNDLE_REPORTS.getString("report.label.stavke.iznos")
				+ " " + currency + ":";

		return UtilitiesText.getLeftRightFormattedLine(iznosLabel, eftIznos,
				getWidth()) + "\n";
	}

	private String authorizationCodeLine() {
		if (UtilitiesText.isNullOrEmpty(authorizationReturnCode)) {
			return "";
		}
		// The extra newline leaves a blank line between the authorization code and the amount
		// lines that follow.
		return createLineValue("report.label.autorizacijskiKod",
				authorizationReturnCode) + "\n\n";
	}

	private String tokenLine() {
		// Both parts are required: the token becomes the key and the crypto data becomes the
		// value.
		if (UtilitiesText.isNullOrEmpty(token)
				|| UtilitiesText.isNullOrEmpty(applicationCryptoInfoData)) {
			return "";
		}
		return createEftKeyValueLine(token, applicationCryptoInfoData) + "\n";
	}

	private String operatorIdentifierLine() {
		if (UtilitiesText.isNullOrEmpty(operatorIdentifier)) {
			return "";
		}
		return createLineValue("report.label.operatorIdentifier",
				operatorIdentifier) + "\n";
	}

	private String acquirerDisplayNameLine() {
		if (UtilitiesText.isNullOrEmpty(bankaPrihvatioc)) {
			return "";
		}
		return createLineValue("report.label.bankaPrihvatioc", bankaPrihvatioc)
				+ "\n";
	}

	private String referentniBrojLine() {
		if (UtilitiesText.isNullOrEmpty(referentniBroj)) {
			return "";
		}
		return createLineValue("report.label.referentniBroj", referentniBroj)
				+ "\n";
	}

	private String brojPotvrdeLine() {
		if (UtilitiesText.isNullOrEmpty(eftTransId)) {
			return "";
		}
		return createLineValue("report.label.brojPotvrde", eftTransId) + "\n";
	}

	private String brojPrometaLine() {
		if (UtilitiesText.isNullOrEmpty(brojPrometa)) {
			return "";
		}
		return createLineValue("report.label.brojPrometa", brojPrometa) + "\n";
	}

	private String transactionDateTimeLine() {
		if (UtilitiesText.isNullOrEmpty(eftDatumVrijeme)) {
			return "";
		}
		return createLineValue("report.label.datum", eftDatumVrijeme) + "\n";
	}

	private String apnLine() {
		if (UtilitiesText.isNullOrEmpty(apn)) {
			return "";
		}
		return createLineValue("report.label.apn", apn) + "\n";
	}

	private String aidLine() {
		if (UtilitiesText.isNullOrEmpty(aid)) {
			return "";
		}
		return createLineValue("report.label.aid", aid) + "\n";
	}

	private String cardExpirationDateLine() {
		if (UtilitiesText.isNullOrEmpty(expDate)) {
			return "";
		}
		return createLineValue("report.label.exp", expDate) + "\n";
	}

	private String panLine() {
		if (UtilitiesText.isNullOrEmpty(eftPAN)) {
			return "";
		}
		// contactlessOznaka is appended without a check, so a null value prints as "null" after
		// the two spaces.
		return eftPAN + "  " + contactlessOznaka + "\n";
	}

	private String cardNameLine() {
		if (UtilitiesText.isNullOrEmpty(eftVrstaPlacanja)) {
			return "";
		}
		// An empty value means only the card name is placed by the formatter.
		return createEftKeyValueLine(eftVrstaPlacanja, "") + "\n";
	}

	private String transactionTypeLine() {
		if (UtilitiesText.isNullOrEmpty(transactionType)) {
			return "";
		}

		String transactionTypeLine = setBoldMarkers(transactionType) + "\n";
		// A missing contactless text still adds one blank line. When it is present, it follows on
		// its own line with a blank line after it, so a gap always follows the transaction type.
		String contactlessNazivLine = UtilitiesText
				.isNullOrEmpty(contactless) ? "\n" : contactless + "\n\n";
		return transactionTypeLine + contactlessNazivLine;

	}

	private String merchantIdLine() {
		if (UtilitiesText.isNullOrEmpty(mid)) {
			return "";
		}
		// On the wider layout the merchant line is followed by an extra blank line.
		String newLine = isPrinter80 ? "\n\n" : "\n";

		return createLineValue("report.label.mid", mid) + newLine;

	}

	private String terminalIdLine() {
		if (UtilitiesText.isNullOrEmpty(tid)) {
			return "";
		}
		return createEftKeyValueLine(tidLabel, tid) + "\n";
	}

	private String terminalLine() {
		if (UtilitiesText.isNullOrEmpty(eftTerminalId)) {
			return "";
		}
		return createLineValue("report.label.idTerminala", eftTerminalId) + "\n";

	}

	private String createLineValue(String key, String value) {
		// Callers already reject empty values, so this guard only matters at new call sites.
		// Callers append their newline even to an empty result. The key is resolved in the bundle
		// and given a trailing colon.
		return UtilitiesText.isNullOrEmpty(value) ? "" : createEftKeyValueLine(
				BUNDLE_REPORTS.getString(key) + ":", value);
	}

	private String createEftKeyValueLine(String key, String value) {

		// Passes 40 and 20 on the wide layout, and 32 and 18 otherwise, along with the key and
		// value.
		if (isPrinter80) {
			return UtilitiesText
					.getStringFormatedAtIndex(key, value, 40, 20);
		}
		return UtilitiesText
				.getStringFormatedAtIndex(key, value, 32, 18);
	}

	/**
	 * Matches the widths used by createEftKeyValueLine.
	 */
	private int getWidth() {
		return isPrinter80 ? 40 : 32;
	}

	private String getCenteredText(String text) {

		// The narrow layout centers on 31 columns, one fewer than the 32 that getWidth returns.
		return isPrinter80 ? UtilitiesText.getCentered(text, 40)
				: UtilitiesText.getCentered(text, 31);
	}

	private String getBoldCenteredText(String text) {
		if (boldSupport) {

			// The bold widths are exactly half of the wide layout (20 of 40) and of the narrow
			// getWidth value (16 of 32).
			return isPrinter80 ? UtilitiesText.getCentered(text, 20)
					: UtilitiesText.getCentered(text, 16);
		} else {
			return isPrinter80 ? UtilitiesText.getCentered(text, 40)
					: UtilitiesText.getCentered(text, 31);
		}
	}

	/**
	 * No setter validates its value, and null or empty values only take effect when buildString
	 * drops the matching line.
	 */
	public void setEftTerminalId(String eftTerminalId) {
		this.eftTerminalId = eftTerminalId;
	}

	public void setTidLabel(String tidLabel) {
		this.tidLabel = tidLabel;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public void setEftVrstaPlacanja(String eftVrstaPlacanja) {
		this.eftVrstaPlacanja = eftVrstaPlacanja;
	}

	public void setEftPAN(String eftPAN) {
		this.eftPAN = eftPAN;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public void setEftDatumVrijeme(String eftDatumVrijeme) {
		this.eftDatumVrijeme = eftDatumVrijeme;
	}

	public void setBrojPrometa(String brojPrometa) {
		this.brojPrometa = brojPrometa;
	}

	public void setEftTransId(String eftTransId) {
		this.eftTransId = eftTransId;
	}

	public void setReferentniBroj(String referentniBroj) {
		this.referentniBroj = referentniBroj;
	}

	public void setBankaPrihvatioc(String bankaPrihvatioc) {
		this.bankaPrihvatioc = bankaPrihvatioc;
	}

	public void setEftIznos(String eftIznos) {
		this.eftIznos = eftIznos;
	}

	public void setEftIznosNapojnica(String eftIznosNapojnica) {
		this.eftIznosNapojnica = eftIznosNapojnica;
	}

	public void setEftErrorText(String eftErrorText) {
		this.eftErrorText = eftErrorText;
	}

	public void setContactless(String contactless) {
		this.contactless = contactless;
	}

	public void setContactlessOznaka(String contactlessOznaka) {
		this.contactlessOznaka = contactlessOznaka;
	}

	public void setAuthorizationReturnCode(String authorizationReturnCode) {
		this.authorizationReturnCode = authorizationReturnCode;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setApplicationCryptoInfoData(String applicationCryptoInfoData) {
		this.applicationCryptoInfoData = applicationCryptoInfoData;
	}

	public void setOperatorIdentifier(String operatorIdentifier) {
		this.operatorIdentifier = operatorIdentifier;
	}
	
	public void setEftErrorDetails(String eftErrorDetails) {
		this.eftErrorDetails = eftErrorDetails;
	}
}
