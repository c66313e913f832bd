/*
 * Builds the card-terminal (EFT) slip from a TerminalEft snapshot, in one of two forms: as Jasper
 * report parameters through getParameters, or as fixed-width plain text through
 * getTextReportModel80 and getTextReportModel60, which both call buildString with 40 or 32
 * columns. setTerminalData must be called before either path, because every builder reads
 * eftTerminalData. The isWorldline() check switches several details between providers: the
 * terminal label and value, whether a confirmation number is shown, the ARQC or Token label, the
 * amount format and how the transaction type is derived. Both data source hooks return null, so
 * the slip's content comes only from the parameters map or the built text.
 */
package hr.taltalix.pos.print;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.eftpos.PaymentProvider;
import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.data.UserException;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;

public class OdbijenoEftSlipPrinter extends RacunPrinter {
    private static final String PRODAJA = "PRODAJA";
    private static final String STORNO = "STORNO";
    /**
     * Holds null until setTerminalData runs, and almost every method here dereferences it.
     */
    protected TerminalEft eftTerminalData;
    private static final ResourceBundle BUNDLE_REPORTS = UtilitiesText.getResourceBundleForName("Reports");
    /**
     * Filled lazily from the first printer name passed to a text model and then kept for this
     * instance. Later calls with other printer names reuse the cached value.
     */
    private Boolean boldSupport;
    protected static final int UTF8_NOWRAP_CORECTION = 1;

    protected OdbijenoEftSlipPrinter(String report) throws PrinterException {
        super(report);
    }


    @Override
    public Map<String, Object> getParameters() throws PrinterException, UserException {
        // The base parameters are loaded only when the map is empty, so a second call keeps them
        // and only overwrites the EFT entries below.
        if (parameters.isEmpty()) {
            super.getParameters();
        }
        String transactionType = getTransactionType();
        parameters.put("RacunHeader", parameters.get("RacunHeader"));
        // When isWorldline() holds, the terminal name moves into Tid and EftTerminalId becomes
        // null, which matches the text slip's POS ID line.
        parameters.put("EftTerminalId", isWorldline() ? null : eftTerminalData.getTerminalName());
        parameters.put("TidLabel",  isWorldline() ? "POS ID:" : "TID:");
        parameters.put("Tid", isWorldline() ? eftTerminalData.getTerminalName() : eftTerminalData.getTid());
        parameters.put("Mid", eftTerminalData.getMid());
        parameters.put("TransactionType", transactionType);
        parameters.put("EftVrstaPlacanja", eftTerminalData.getCardName());
        parameters.put("EftPAN", eftTerminalData.getPAN());
        parameters.put("Exp", eftTerminalData.getCardExpirationDate());
        parameters.put("Aid", eftTerminalData.getAid());
        parameters.put("Apn", eftTerminalData.getApplicationName());
        parameters.put("EftDatumVrijeme", eftTerminalData.getTransactionDate() + " " + eftTerminalData.getTransactionTime());
        parameters.put("BrojPrometa", eftTerminalData.getBatchNumber());
        parameters.put("EftTransId", getBrojPotvrde());
        parameters.put("ReferentniBroj", eftTerminalData.getReferenceNumber());
        parameters.put("BankaPrihvatioc", eftTerminalData.getAcquirerDisplayName());
        parameters.put("EftIznos", getIznosPrikaz(transactionType));
        parameters.put("EftIznosNapojnica", TextFormatter.getCurrency(eftTerminalData.getTipAmount()));
        parameters.put("EftErrorText", eftTerminalData.getEftText());
        parameters.put("Contactless", getContactlessNaziv());
        parameters.put("ContactlessOznaka", getContactlessOznaka());
        parameters.put("AuthorizationReturnCode", eftTerminalData.getAuthorizationReturnCode());
        parameters.put("Token", isWorldline() ? "ARQC:" : "Token:");
        parameters.put("Currency", eftTerminalData.getCurrency());
        parameters.put("ApplicationCryptoInfoData", eftTerminalData.getEMVCryptoInfoData());
        parameters.put("OperatorIdentifier", eftTerminalData.getOperatorIdentifier());
        return parameters;
    }

    @Override
    protected RacunDataSource createRacunDataSource() {
        return null;
    }

    /**
     * Lines come out in a fixed order. createLineValue returns "" for a null or empty value, but
     * the "\n" after it is still appended, so such a field leaves a blank line. The batch,
     * confirmation and reference lines are guarded by if blocks and leave no line at all.
     */
    private String buildString(boolean isPrinter80) {
        StringBuilder stringBuilder = new StringBuilder();
        String transactionType = getTransactionType();
        String brojPotvrde = getBrojPotvrde();
        String referentniBroj = eftTerminalData.getReferenceNumber();
        
        stringBuilder.append("\n\n");
        // When isWorldline() holds, the value is "", so this produces only a blank line and the
        // terminal name shows on the next line under the POS ID label.
        stringBuilder.append(createLineValue("report.label.idTerminala",  isWorldline() ? "" : eftTerminalData.getTerminalName(), isPrinter80)).append("\n");
        stringBuilder.append(createEftKeyValueLine(getTerminalIdLabela(),  getTerminalIdVrijednost(), isPrinter80)).append("\n");
        stringBuilder.append(createLineValue("report.label.mid", eftTerminalData.getMid(), isPrinter80)).append("\n\n");
        stringBuilder.append(createEftKeyValueLine(transactionType, getContactlessNaziv(), isPrinter80)).append("\n");
        stringBuilder.append(createEftKeyValueLine(eftTerminalData.getCardName(), "", isPrinter80)).append("\n");
        stringBuilder.append(createEftKeyValueLine(eftTerminalData.getPAN(), getContactlessOznaka(), isPrinter80)).append("\n");
        stringBuilder.append(createLineValue("report.label.exp", eftTerminalData.getCardExpirationDate(), isPrinter80)).append("\n");
        stringBuilder.append(createLineValue("report.label.aid", eftTerminalData.getAid(), isPrinter80)).append("\n");
        stringBuilder.append(createLineValue("report.label.apn", eftTerminalData.getApplicationName(), isPrinter80)).append("\n");
        stringBuilder.append(createLineValue("report.label.datum", eftTerminalData.getTransactionDate() + " " + eftTerminalData.getTransactionTime(), isPrinter80)).append("\n");
        if (!UtilitiesText.isNullOrEmpty(eftTerminalData.getBatchNumber())) {
            stringBuilder.append(createLineValue("report.label.brojPrometa", eftTerminalData.getBatchNumber(), isPrinter80)).append("\n");
        }
        if (!UtilitiesText.isNullOrEmpty(brojPotvrde)) {
            stringBuilder.append(createLineValue("report.label.brojPotvrde", brojPotvrde, isPrinter80)).append("\n");
        }
        if (!UtilitiesText.isNullOrEmpty(referentniBroj)) {
            stringBuilder.append(createLineValue("report.label.referentniBroj", eftTerminalData.getReferenceNumber(), isPrinter80)).append("\n");
        }
        stringBuilder.append(createLineValue("report.label.bankaPrihvatioc", eftTerminalData.getAcquirerDisplayName(), isPrinter80)).append("\n");
        stringBuilder.append(createLineValue("report.label.operatorIdentifier", eftTerminalData.getOperatorIdentifier(), isPrinter80)).append("\n");
        stringBuilder.append(createEftKeyValueLine(isWorldline() ? "ARQC:" : "Token:", eftTerminalData.getEMVCryptoInfoData(), isPrinter80)).append("\n");
        stringBuilder.append(createLineValue("report.label.autorizacijskiKod", eftTerminalData.getAuthorizationReturnCode(), isPrinter80)).append("\n\n");
        // The label is the bundle text, the currency and a colon, pushed to the left. The amount
        // is pushed to the right within 40 or 32 columns.
        String iznosLabel = BUNDLE_REPORTS.getString("report.label.stavke.iznos") + " " + eftTerminalData.getCurrency() + ":";
        stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(iznosLabel, getIznosPrikaz(transactionType), getWidth(isPrinter80))).append("\n\n");
        // Shown only for a non-null, non-zero tip. A tip of 0.00 compares equal to ZERO and is
        // skipped.
        if (hasTip()) {
            String iznosNapojnice = BUNDLE_REPORTS.getString("report.label.odCegaNapojnica") + " " + eftTerminalData.getCurrency() + ":";
            stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(iznosNapojnice, TextFormatter.getCurrency(eftTerminalData.getTipAmount()), getWidth(isPrinter80))).append("\n");
        }
        // The terminal's result text closes the slip, centred in 40 or 31 columns.
        stringBuilder.append(getCenteredText(eftTerminalData.getEftText(), isPrinter80)).append("\n\n");
        return stringBuilder.toString();
    }

    private boolean hasTip(){
        // compareTo ignores scale where equals does not, so 0, 0.00 and 0.000 all count as no tip.
        return Objects.nonNull(eftTerminalData.getTipAmount()) && eftTerminalData.getTipAmount().compareTo(BigDecimal.ZERO) != 0;
    }

    private String getBrojPotvrde(){
         // Null when isWorldline() holds, so the text slip drops the confirmation line and
         // EftTransId is null.
         return isWorldline() ? null : eftTerminalData.getInvoiceNumber();
       
    }

    private  String getTerminalIdLabela(){
        return  isWorldline() ? "POS ID" : "TID";
    }
    
    private String getTerminalIdVrijednost(){
        return isWorldline() ? eftTerminalData.getTerminalName() : eftTerminalData.getTid();
    }

    private String getContactlessOznaka(){
        // Placed beside the PAN: (CL) for contactless, (C) otherwise.
        return eftTerminalData.isContactlessPayment() ? "(CL)" : "(C)";
    }

    private String getContactlessNaziv(){
        return eftTerminalData.isContactlessPayment() ? "BESKONTAKTNO" : null;
    }

    /**
     * When isWorldline() holds, or for PRODAJA, this gives the formatted first amount. For any
     * other type the two raw amounts are joined with " -> ", so amounts of 10.00 and 0.00 print as
     * "10.00 -> 0.00" without currency formatting.
     */
    private String getIznosPrikaz(final String transactionType){
        if(isWorldline()){
            return TextFormatter.getCurrency(eftTerminalData.getTransactionAmount1());
        }

        if(transactionType.equals(PRODAJA)){
          return  TextFormatter.getCurrency(eftTerminalData.getTransactionAmount1());
        }else{
            return eftTerminalData.getTransactionAmount1() + " -> " + eftTerminalData.getTransactionAmount2();
        }
        
    }

    /**
     * For other providers, code "1" maps to PRODAJA and every other code to STORNO. When
     * isWorldline() holds, the terminal's own type string passes through unchanged.
     */
    private String getTransactionType(){
        String transactionType = eftTerminalData.getTransactionType();
        if(isWorldline()){
            return transactionType;
        }
        return transactionType.equals("1") ? PRODAJA : STORNO;
    }

    private boolean isWorldline(){
        // The provider identifier is compared case-insensitively with the enum constant's
        // toString().
        return eftTerminalData.getIdentifier().equalsIgnoreCase(PaymentProvider.WORLDLINE.toString());
    }

    @Override
    protected String getTextReportModel80(String printerName) throws JRException, UserException {
        // Only the first call looks up bold support. buildString does not read it.
        if (boldSupport == null) {
            boldSupport = PrintSupport.isBoldSupported(printerName);
        }
        return buildString(true);    
    }

    @Override
    protected String getTextReportModel60(String printerName) throws JRException, UserException{
        if (boldSupport == null) {
            boldSupport = PrintSupport.isBoldSupported(printerName);
        }
        return buildString(false);
    }

    /**
     * The label comes from the Reports bundle under the given key, followed by a colon. A null or
     * empty value yields "" rather than a bare label.
     */
    protected String createLineValue(final String key, final String value, final boolean isPrinter80 ) {
        return UtilitiesText.isNullOrEmpty(value) ? "" : createEftKeyValueLine(BUNDLE_REPORTS.getString(key) +":", value, isPrinter80);
    }

    /**
     * Passes 40 and 20 to the formatter when isPrinter80 is set, and 32 and 16 otherwise. The
     * first figure matches getWidth.
     */
    protected String createEftKeyValueLine(final String key, final String value, final boolean isPrinter80) {
        if(isPrinter80){
            return UtilitiesText.getStringFormatedAtIndex(key, value, 40, 20);
        }
        return UtilitiesText.getStringFormatedAtIndex(key, value, 32, 16);
    }

    protected int getWidth(final boolean isPrinter80) {
        return isPrinter80 ? 40 : 32;
    }

    public String getCenteredText(final String text, final boolean isPrinter80) {
        if(isPrinter80){
            return UtilitiesText.getCentered(text, 40);
        }
        // The narrow model centres in 31 columns, one fewer than getWidth gives for the same
        // printer.
        return UtilitiesText.getCentered(text, 31);
    }

    @Override
    protected JRDataSource getDataSource() throws PrinterException {
        return null;
    }

    @Override
    public void clearBuffer() {
        // Clears only printStringList, so the parameters map keeps its contents between slips.
        printStringList.clear();
    }

    @Override
    public void setTerminalData(TerminalEft terminalData) {
        this.eftTerminalData = terminalData;
    }
}
