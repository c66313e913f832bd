/*
 * Builds a plain-text card-terminal slip from the terminalData inherited from RacunPrinter, in a
 * 40-column or 32-column layout. Both text models call buildString, which asks each line helper
 * for one line in a fixed order. Each helper reads one or two terminal fields and returns an empty
 * string when they are missing. Many labels and values switch on isWorldline, so Worldline slips
 * differ from other providers in their terminal id, token label, amount and invoice lines.
 * getParameters adds the approval code and provider terminal data to the inherited parameter map,
 * and both data source hooks return null.
 */
package hr.taltalix.pos.print;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.eftpos.PaymentProvider;
import hr.taltalix.pos.data.UserException;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;

/**
 * Every line helper reads terminalData without a null check, so terminalData has to be populated
 * before either text model is requested.
 */
public class OdbijenoEftSlipPrinter extends RacunPrinter {


    /**
     * These labels replace the raw transaction type code on non-Worldline terminals, and PRODAJA
     * also selects the single-amount display in getIznosPrikaz.
     */
    private static final String PRODAJA = "PRODAJA";
    private static final String STORNO = "STORNO";
    /**
     * All slip labels come from this bundle through getString, which throws
     * MissingResourceException when a key is absent.
     */
    private static final ResourceBundle BUNDLE_REPORTS = UtilitiesText.getResourceBundleForName("Reports");
    /**
     * Whichever text model runs first fills this in, and later calls on the same instance keep
     * that first printer's answer.
     */
    private Boolean boldSupport;

    protected static final int UTF8_NOWRAP_CORECTION = 1;


    protected OdbijenoEftSlipPrinter(final String report) throws PrinterException {
        super(report);
    }

    @Override
    public Map<String, Object> getParameters() throws PrinterException, UserException {
        // The base parameters are filled only when the map is empty, so repeated calls reuse and
        // overwrite the same map instead of rebuilding it.
        if (this.parameters.isEmpty()) {
            super.getParameters();
        }
        this.parameters.put("RacunHeader", this.parameters.get("RacunHeader"));
        // This is null, not an empty string, when the terminal returned no approval code.
        this.parameters.put("BrojOdobrenja", getApprovalCode());
        // This runs on every call, so the provider fields always reflect the current terminalData.
        setPaymentProviderTerminalData(this.parameters);

        return this.parameters;
    }

    private String getApprovalCode() {
        return UtilitiesText.isNullOrEmpty(terminalData.getApprovalCode()) ? null : terminalData.getApprovalCode();
    }

    /**
     * There is no table data source, because the slip is rendered from the text that buildString
     * produces.
     */
    @Override
    protected RacunDataSource createRacunDataSource() {
        return null;
    }


    /**
     * The trailing newlines are appended even when a helper returns an empty string, so a missing
     * field leaves a blank line. Every slip therefore keeps the same number of lines and the same
     * section spacing.
     */
    private String buildString(boolean isPrinter80) {
        final StringBuilder stringBuilder = new StringBuilder();

        // The type is resolved once so that the type line and the amount line agree, and for
        // non-Worldline providers it is always PRODAJA or STORNO.
        String transactionType = getTransactionType();

        stringBuilder.append("\n\n");

        stringBuilder
                .append(terminalLine(isPrinter80))
                .append("\n");

        stringBuilder
                .append(terminalIdLine(isPrinter80))
                .append("\n");

        stringBuilder
                .append(merchantIdLine(isPrinter80))
                .append("\n\n");

        stringBuilder
                .append(transactionTypeLine(isPrinter80, transactionType))
                .append("\n\n");

        stringBuilder
                .append(cardNameLine(isPrinter80))
                .append("\n");

        stringBuilder
                .append(panLine(isPrinter80))
                .append("\n");

        stringBuilder
                .append(cardExpirationDateLine(isPrinter80))
                .append("\n");

        stringBuilder
                .append(aidLine(isPrinter80))
                .append("\n");

        stringBuilder
                .append(apnLine(isPrinter80))
                .append("\n");

        stringBuilder
                .append(transactionDateTimeLine(isPrinter80))
                .append("\n");

        stringBuilder
                .append(brojPrometaLine(isPrinter80))
                .append("\n");

        stringBuilder
                .append(brojPotvrdeLine(isPrinter80))
                .append("\n");

        stringBuilder
                .append(referentniBrojLine(isPrinter80))
                .append("\n");

        stringBuilder
                .append(acquirerDisplayNameLine(isPrinter80))
                .append("\n");

        stringBuilder
                .append(operatorIdentifierLine(isPrinter80))
                .append("\n");

        stringBuilder
                .append(tokenLine(isPrinter80))
                .append("\n");

        stringBuilder
                .append(authorizationCodeLine(isPrinter80))
                .append("\n\n");

        stringBuilder
                .append(iznosLine(isPrinter80, transactionType))
                .append("\n");

        stringBuilder
                .append(tipLine(isPrinter80))
                .append("\n\n");

        stringBuilder
                .append(eftTextLine(isPrinter80))
                .append("\n\n");

        stringBuilder
                .append(errorConditionLine(isPrinter80))
                .append("\n\n");

        return stringBuilder.toString();
    }

    /**
     * This line centers the terminal's error message, or is left empty when the terminal supplied
     * none.
     */
    private String errorConditionLine(boolean isPrinter80) {
        if (UtilitiesText.isNullOrEmpty(terminalData.getErrorMessage())) {
            return "";
        }
        return getCenteredText(terminalData.getErrorMessage(), isPrinter80);
    }

    private String eftTextLine(boolean isPrinter80) {
        if (UtilitiesText.isNullOrEmpty(terminalData.getEftText())) {
            return "";
        }
        return getCenteredText(terminalData.getEftText(), isPrinter80);
    }

    /**
     * The tip line prints only for a non-null, non-zero tip, and because compareTo ignores scale a
     * tip of 0.00 also counts as no tip.
     */
    private String tipLine(boolean isPrinter80) {

        if (!hasTip()) {
            return "";
        }

        // The label is the bundle text plus the currency code and a colon, for example "label
        // EUR:", and the amount is right-aligned across the full line width.
        String iznosNapojnice = BUNDLE_REPORTS.getString("report.label.odCegaNapojnica") + " " + terminalData.getCurrency() + ":";

        return UtilitiesText.getLeftRightFormattedLine(iznosNapojnice, TextFormatter.getCurrency(terminalData.getTipAmount()), getWidth(isPrinter80));
    }

    /**
     * getIznosPrikaz decides whether a value exists, and an empty value drops the whole line
     * including its label.
     */
    private String iznosLine(boolean isPrinter80, String transactionType) {
        String iznosPrikaz = getIznosPrikaz(transactionType);

        if (UtilitiesText.isNullOrEmpty(iznosPrikaz)) {
            return "";
        }

        String iznosLabel = BUNDLE_REPORTS.getString("report.label.stavke.iznos") + " " + terminalData.getCurrency() + ":";

        return UtilitiesText.getLeftRightFormattedLine(iznosLabel, iznosPrikaz, getWidth(isPrinter80));
    }

    private String authorizationCodeLine(boolean isPrinter80) {
        if (UtilitiesText.isNullOrEmpty(terminalData.getAuthorizationReturnCode())) {
            return "";
        }
        return createLineValue("report.label.autorizacijskiKod", terminalData.getAuthorizationReturnCode(), isPrinter80);
    }

    private String tokenLine(boolean isPrinter80) {
        if (UtilitiesText.isNullOrEmpty(terminalData.getEMVCryptoInfoData())) {
            return "";
        }
        // Worldline labels the EMV crypto data as ARQC and other providers label it Token. These
        // two labels are literal strings and do not come from the bundle.
        return createEftKeyValueLine(isWorldline() ? "ARQC:" : "Token:", terminalData.getEMVCryptoInfoData(), isPrinter80);
    }

    private String operatorIdentifierLine(boolean isPrinter80) {
        if (UtilitiesText.isNullOrEmpty(terminalData.getOperatorIdentifier())) {
            return "";
        }
        return createLineValue("report.label.operatorIdentifier", terminalData.getOperatorIdentifier(), isPrinter80);
    }

    private String acquirerDisplayNameLine(boolean isPrinter80) {
        if (UtilitiesText.isNullOrEmpty(terminalData.getAcquirerDisplayName())) {
            return "";
        }
        return createLineValue("report.label.bankaPrihvatioc", terminalData.getAcquirerDisplayName(), isPrinter80);
    }

    private String referentniBrojLine(boolean isPrinter80) {
        if (UtilitiesText.isNullOrEmpty(terminalData.getReferenceNumber())) {
            return "";
        }

        return createLineValue("report.label.referentniBroj", terminalData.getReferenceNumber(), isPrinter80);
    }

    private String brojPotvrdeLine(boolean printer80) {
        // Forcing null for Worldline makes this line always empty on Worldline slips, and other
        // providers show the invoice number.
        String brojPotvrde = isWorldline() ? null : terminalData.getInvoiceNumber();

        if (UtilitiesText.isNullOrEmpty(brojPotvrde)) {
            return "";
        }

        return createLineValue("report.label.brojPotvrde", brojPotvrde, printer80);
    }

    private String brojPrometaLine(boolean printer80) {
        if (UtilitiesText.isNullOrEmpty(terminalData.getBatchNumber())) {
            return "";
        }

        return createLineValue("report.label.brojPrometa", terminalData.getBatchNumber(), printer80);
    }

    private String transactionDateTimeLine(boolean printer80) {
        // The line is skipped only when both parts are missing. If only the time T is present, the
        // value is "" + " " + T, and trim() strips the leading space to leave just T.
        if (UtilitiesText.isNullOrEmpty(terminalData.getTransactionDate()) &&
                UtilitiesText.isNullOrEmpty(terminalData.getTransactionTime())) {
            return "";
        }


        return createLineValue(
                "report.label.datum",
                (Objects.toString(terminalData.getTransactionDate(), "") + " " + Objects.toString(terminalData.getTransactionTime(), "")).trim(),
                printer80
        );
    }

    private String apnLine(boolean printer80) {
        if (UtilitiesText.isNullOrEmpty(terminalData.getApplicationName())) {
            return "";
        }
        return createLineValue("report.label.apn", terminalData.getApplicationName(), printer80);
    }

    private String aidLine(boolean printer80) {
        if (UtilitiesText.isNullOrEmpty(terminalData.getAid())) {
            return "";
        }
        return createLineValue("report.label.aid", terminalData.getAid(), printer80);
    }

    private String cardExpirationDateLine(boolean printer80) {
        if (UtilitiesText.isNullOrEmpty(terminalData.getCardExpirationDate())) {
            return "";
        }
        return createLineValue("report.label.exp", terminalData.getCardExpirationDate(), printer80);
    }

    /**
     * The PAN line bypasses the key/value formatter. It prints the PAN, two spaces, then "(CL)"
     * for contactless or "(C)" otherwise, so the layout width is not applied and the printer80
     * argument goes unused.
     */
    private String panLine(boolean printer80) {
        if (UtilitiesText.isNullOrEmpty(terminalData.getPAN())) {
            return "";
        }

        return terminalData.getPAN() + "  " + getContactlessOznaka();
    }

    private String cardNameLine(boolean printer80) {
        if (UtilitiesText.isNullOrEmpty(terminalData.getCardName())) {
            return "";
        }

        // The card name fills the key column and the value column is left empty.
        return createEftKeyValueLine(terminalData.getCardName(), "", printer80);
    }

    /**
     * Unlike the other helpers there is no empty check here, so this line is always emitted.
     * BESKONTAKTNO fills the value column only for contactless payments.
     */
    private String transactionTypeLine(boolean printer80, String transactionType) {
        String contactlessNaziv = UtilitiesText.isNullOrEmpty(getContactlessNaziv()) ? "" : getContactlessNaziv();
        return createEftKeyValueLine(transactionType, contactlessNaziv, printer80);
    }

    private String merchantIdLine(boolean printer80) {
        if (UtilitiesText.isNullOrEmpty(terminalData.getMid())) {
            return "";
        }

        return createLineValue("report.label.mid", terminalData.getMid(), printer80);
    }

    /**
     * Worldline terminals show the terminal name under POS ID, and other providers show the TID
     * under TID.
     */
    private String terminalIdLine(boolean isPrinter80) {
        String terminalIdVrijednost = getTerminalIdVrijednost();
        if (UtilitiesText.isNullOrEmpty(terminalIdVrijednost)) {
            return "";
        }

        return createEftKeyValueLine(getTerminalIdLabela(), terminalIdVrijednost, isPrinter80);
    }

    private String terminalLine(boolean printer80) {
        if (UtilitiesText.isNullOrEmpty(terminalData.getTerminalName())) {
            return "";
        }

        // For Worldline the value passed is empty, so createLineValue returns an empty line and
        // the terminal name appears only on the POS ID line.
        return createLineValue("report.label.idTerminala", isWorldline() ? "" : terminalData.getTerminalName(), printer80);
    }

    private boolean hasTip() {
        return Objects.nonNull(terminalData.getTipAmount()) &&
                terminalData.getTipAmount().compareTo(BigDecimal.ZERO) != 0;
    }

    private String getTerminalIdLabela() {
        return isWorldline() ? "POS ID" : "TID";
    }

    private String getTerminalIdVrijednost() {
        return isWorldline() ? terminalData.getTerminalName() : terminalData.getTid();
    }

    private String getContactlessOznaka() {
        return terminalData.isContactlessPayment() ? "(CL)" : "(C)";
    }

    private String getContactlessNaziv() {
        return terminalData.isContactlessPayment() ? "BESKONTAKTNO" : null;
    }

    /**
     * There are three cases. An empty type gives no amount line. Worldline, or a PRODAJA type,
     * shows amount 1 formatted as currency. Any other type (STORNO) shows the plain string forms
     * of both amounts joined as "A -> B", without currency formatting.
     */
    private String getIznosPrikaz(String transactionType) {
        if (UtilitiesText.isNullOrEmpty(transactionType)) {
            return "";
        }

        if (isWorldline()) {
            return TextFormatter.getCurrency(terminalData.getTransactionAmount1());

        }

        if (transactionType.equals(PRODAJA)) {
            return TextFormatter.getCurrency(terminalData.getTransactionAmount1());
        }

        return terminalData.getTransactionAmount1() + " -> " + terminalData.getTransactionAmount2();
    }

    /**
     * Non-Worldline terminals report a code, where "1" maps to PRODAJA and every other value maps
     * to STORNO. Worldline passes its own text through unchanged, so it may not equal either
     * constant.
     */
    private String getTransactionType() {
        String transactionType = terminalData.getTransactionType();
        if (isWorldline()) {
            return transactionType;
        }
        return transactionType.equals("1") ? PRODAJA : STORNO;
    }

    /**
     * This compares the terminal identifier with the WORLDLINE enum name, ignoring case, and many
     * of the line helpers branch on its result.
     */
    private boolean isWorldline() {
        return terminalData.getIdentifier().equalsIgnoreCase(PaymentProvider.WORLDLINE.toString());
    }

    @Override
    protected String getTextReportModel80(String printerName) throws JRException, UserException {
        // Bold support is queried from the printer only on the first render of this instance.
        if (Objects.isNull(boldSupport)) {
            boldSupport = PrintSupport.isBoldSupported(printerName);
        }
        return buildString(true);
    }

    @Override
    protected String getTextReportModel60(String printerName) throws JRException, UserException {
        if (Objects.isNull(boldSupport)) {
            boldSupport = PrintSupport.isBoldSupported(printerName);
        }
        return buildString(false);
    }

    @Override
    protected JRDataSource getDataSource() throws PrinterException {
        return null;
    }

    /**
     * The label is looked up in the bundle and given a colon. A null or empty value suppresses the
     * whole line, label included.
     */
    protected String createLineValue(String key, String value, boolean isPrinter80) {

        return UtilitiesText.isNullOrEmpty(value) ? "" : createEftKeyValueLine(BUNDLE_REPORTS.getString(key) + ":", value, isPrinter80);
    }

    /**
     * The wide layout passes a line width of 40 with values placed at index 20, and the narrow
     * layout passes 32 and 18.
     */
    protected String createEftKeyValueLine(String key, String value, boolean isPrinter80) {
        if (isPrinter80) {
            return UtilitiesText.getStringFormatedAtIndex(key, value, 40, 20);
        }
        return UtilitiesText.getStringFormatedAtIndex(key, value, 32, 18);
    }

    /**
     * These widths match the ones that createEftKeyValueLine passes for the same layout.
     */
    protected int getWidth(boolean isPrinter80) {
        return isPrinter80 ? 40 : 32;
    }

    /**
     * Narrow centering uses 31 columns, one fewer than the 32 that getWidth returns for the narrow
     * layout.
     */
    public String getCenteredText(String text, boolean isPrinter80) {
        if(isPrinter80) {
            return UtilitiesText.getCentered(text, 40);
        }
        return UtilitiesText.getCentered(text, 31);
    }
}
