/*
 * Builds a card terminal slip from the TerminalEft data given to setTerminalData, either as Jasper
 * parameters in getParameters or as fixed-width text for 80 and 60 wide printers. The text path
 * runs getTextReportModel80 or getTextReportModel60, then getParameters, then buildString. Both
 * paths share helpers that switch labels, amount format and the shown fields on isWorldline(),
 * which is true when the terminal identifier is empty. setTerminalData must come before any report
 * method, since most methods read eftTerminalData. The text models call getParameters first so
 * that buildString finds RacunHeader in the map. The slip has no bill lines: both data source
 * methods return null.
 */
package hr.taltalix.pos.print;

import hr.taltalix.common.print.PrinterException;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.data.UserException;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;

/**
 * Simple reporter koji printa eft potvrdu.
 * Sadrzi osnovne podatke vidljive kupacu.
 */
public class OdbijenoEftSlipPrinter extends RacunPrinter  {
    /**
     * Printed as the transaction type; PRODAJA also decides how the amount is formatted.
     */
    private static final String PRODAJA = "PRODAJA";
    private static final String STORNO = "STORNO";

    /**
     * Set only through setTerminalData; a null value makes most methods below throw.
     */
    protected TerminalEft eftTerminalData;
    private static final ResourceBundle BUNDLE_REPORTS = UtilitiesText.getResourceBundleForName("Reports");
        
    /**
     * Null until the first text model call, then kept for this instance.
     */
    private Boolean boldSupport;
    protected static final int UTF8_NOWRAP_CORECTION = 1;

    protected OdbijenoEftSlipPrinter(String report) throws PrinterException {
        super(report);
    }

    @Override
    public Map<String,Object> getParameters() throws PrinterException, UserException {
        // Base parameters are filled only once, but the EFT fields below are rewritten on every
        // call, so terminal data passed to setTerminalData later still appears. The slip belongs
        // to no bill (a bill's parameters need one), so its base is the till's receipt header.
        if(parameters.isEmpty()){
            setRacunHeader(parameters, kasa.getPrintParametri());
        }
        // Computed once here and used both as the printed type and to choose the amount format.
        String transactionType = getTransactionType();

        parameters.put("RacunHeader", parameters.get("RacunHeader"));
        // Under isWorldline() the terminal name moves into Tid and this field stays null.
        parameters.put("EftTerminalId1", isWorldline() ? null : eftTerminalData.getTerminalName());

        parameters.put("TidLabel", isWorldline() ? "POS ID:" : "TID:");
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

        // Null under isWorldline(), as getBrojPotvrde shows.
        parameters.put("EftTransId", getBrojPotvrde());
        parameters.put("ReferentniBroj", eftTerminalData.getReferenceNumber());
        parameters.put("BankaPrihvatioc", eftTerminalData.getAcquirerDisplayName());
        parameters.put("EftIznos", getIznosPrikaz(transactionType));
        // Always filled here, while the text slip prints the tip only when hasTip() is true.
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
    protected RacunDataSource createRacunDataSource(){
        // No bill lines feed this report.
        return null;
    }

    private String buildString(boolean isPrinter80){
        StringBuilder stringBuilder = new StringBuilder();
        String transactionType = getTransactionType();
        String brojPotvrde = getBrojPotvrde();
        String referentniBroj = eftTerminalData.getReferenceNumber();

        // Reads RacunHeader from the map, which is why both text models call getParameters before
        // this method.
        stringBuilder.append(getCenteredText((String) parameters.get("RacunHeader"), isPrinter80));
        stringBuilder.append("\n\n");
        // createLineValue returns "" for an empty value but the newline is still appended, so a
        // blank line remains, e.g. the terminal name line under isWorldline().
        stringBuilder.append(createLineValue("report.label.idTerminala",
            isWorldline() ? "" : eftTerminalData.getTerminalName(), isPrinter80)).append("\n");
        stringBuilder.append(createLineValue(getTerminalIdLabela(),
                getTerminalIdVrijednost(), isPrinter80)).append("\n");

        stringBuilder.append(createLineValue("report.label.mid",
            eftTerminalData.getMid(), isPrinter80)).append("\n");
        // The transaction type is used as a bundle key, and because getContactlessNaziv is null
        // for a chip payment, this line is printed only for contactless payments.
        stringBuilder.append(createLineValue(transactionType,
                getContactlessNaziv(), isPrinter80)).append("\n");
        // The card name is printed as the key itself, with no bundle lookup and no colon, and an
        // empty value beside it.
        stringBuilder.append(createEftKeyValueLine(eftTerminalData.getCardName(),
            "", isPrinter80)).append("\n");

        // the masked card number is printed as it is, not looked up in the bundle
        stringBuilder.append(createEftKeyValueLine(eftTerminalData.getPAN(),
                getContactlessOznaka(), isPrinter80)).append("\n");

        stringBuilder.append(createLineValue("report.label.exp",
            eftTerminalData.getCardExpirationDate(), isPrinter80)).append("\n");

        stringBuilder.append(createLineValue("report.label.aid",
            eftTerminalData.getAid(), isPrinter80)).append("\n");

        stringBuilder.append(createLineValue("report.label.apn",
            eftTerminalData.getApplicationName(), isPrinter80)).append("\n");

        stringBuilder.append(createLineValue("report.label.datum",
            eftTerminalData.getTransactionDate() + " " + eftTerminalData.getTransactionTime(),
            isPrinter80)).append("\n");

        stringBuilder.append(createLineValue("report.label.brojPrometa",
            eftTerminalData.getBatchNumber(), isPrinter80)).append("\n");

        // Unlike the other lines, these two are left out entirely when empty, with no blank line.
        if(!UtilitiesText.isNullOrEmpty(brojPotvrde)){
            stringBuilder.append(createLineValue("report.label.brojPotvrde", brojPotvrde, isPrinter80)).append("\n");
        }
        if(!UtilitiesText.isNullOrEmpty(referentniBroj)){
            stringBuilder.append(createLineValue("report.label.referentniBroj",
                eftTerminalData.getReferenceNumber(), isPrinter80)).append("\n");
        }

        stringBuilder.append(createLineValue("report.label.bankaPrihvatioc",
            eftTerminalData.getAcquirerDisplayName(), isPrinter80)).append("\n");

        stringBuilder.append(createLineValue("report.label.operatorIdentifier",
            eftTerminalData.getOperatorIdentifier(),
            isPrinter80)).append("\n");

        // "ARQC" and "Token" are looked up in the bundle like the other keys.
        stringBuilder.append(createLineValue(isWorldline() ? "ARQC" : "Token",
            eftTerminalData.getEMVCryptoInfoData(),
            isPrinter80)).append("\n");

        stringBuilder.append(createLineValue("report.label.autorizacijskiKod",
            eftTerminalData.getAuthorizationReturnCode(),
            isPrinter80)).append("\n");

        //Iznos
        String iznosLabel = BUNDLE_REPORTS.getString("report.label.stavke.iznos") + " " + eftTerminalData.getCurrency() + ":";
        // The label goes left and the amount right across the full width, 40 or 32 columns.
        stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(iznosLabel,
            getIznosPrikaz(transactionType), getWidth(isPrinter80))).append("\n");

        //Iznos tip
        if (hasTip()) {
            // Printed only for a non-zero tip; the label carries the bundle text and the currency
            // code.
            String iznosNapojnice = BUNDLE_REPORTS.getString("report.label.odCegaNapojnica") + " " + eftTerminalData.getCurrency() + ":";
            stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(iznosNapojnice,
                TextFormatter.getCurrency(eftTerminalData.getTipAmount()), getWidth(isPrinter80))).append("\n");
        }

        // The terminal's message closes the slip, centred and with no trailing newline.
        stringBuilder.append(getCenteredText(eftTerminalData.getEftText(), isPrinter80));

        return stringBuilder.toString();
    }

    private boolean hasTip() {
        // compareTo ignores scale, so 0.00 also counts as no tip, as does null.
        return Objects.nonNull(eftTerminalData.getTipAmount()) && eftTerminalData.getTipAmount().compareTo(BigDecimal.ZERO) != 0;
    }

    private String getBrojPotvrde() {
        //Za Worldline transakcije broj potvrde se ne ispisuje
        return isWorldline() ? null : eftTerminalData.getInvoiceNumber();
    }
    
    private String getTerminalIdLabela(){
        return isWorldline() ? "POS ID" : "TID";
    }
    
    private String getTerminalIdVrijednost(){
        return isWorldline() ? eftTerminalData.getTerminalName() : eftTerminalData.getTid();
    }
    
    private String getContactlessOznaka(){
        return eftTerminalData.isContactlessPayment() ? "(CL)" : "(C)";
    }
    
    private String getContactlessNaziv(){
        return eftTerminalData.isContactlessPayment() ? "BESKONTAKTNO" : null;
    }

    private String getIznosPrikaz(String transactionType){
        // Under isWorldline() and for a sale, amount 1 is formatted as currency; any other type
        // prints the raw values as "A -> B".
        if(isWorldline()){
            return TextFormatter.getCurrency(eftTerminalData.getTransactionAmount1());
        }

        if(transactionType.equals(PRODAJA)){
            return TextFormatter.getCurrency(eftTerminalData.getTransactionAmount1());
        }
        return eftTerminalData.getTransactionAmount1() + " -> " + eftTerminalData.getTransactionAmount2();
    }

    private String getTransactionType(){
        String transactionType = eftTerminalData.getTransactionType();
    
        //Worldline prodaju oznacava s AUTH, ostali terminali s "1"; sve drugo se ispisuje kao STORNO
        if(isWorldline()){
            // "AUTH" gives PRODAJA here and "1" gives PRODAJA on the other branch; every other
            // code, null excepted, prints as STORNO.
            return transactionType.equals("AUTH") ? PRODAJA : STORNO;
        }

        return  transactionType.equals("1") ? PRODAJA : STORNO;
    }

    private boolean isWorldline() {
        return eftTerminalData.getIdentifier().isEmpty();
    }

    @Override
    protected String getTextReportModel80(String printerName) throws JRException, UserException {
        // Bold support is checked only for the first printer name seen, then cached.
        if(boldSupport == null){
            boldSupport = PrintSupport.isBoldSupported(printerName);
        }
        getParameters();
        return buildString(true);
    }

    @Override
    protected String getTextReportModel60(String printerName) throws JRException, UserException {
        if(boldSupport == null){
            boldSupport = PrintSupport.isBoldSupported(printerName);
        }
        getParameters();
        return buildString(false);
    }

    @Override
    protected JRDataSource getDataSource() throws PrinterException {
        return null;
    }
    
    /**
     * An empty value yields "" with no bundle lookup; otherwise the bundle text plus ":" is the
     * key.
     */
    protected String createLineValue(String key, String value, boolean isPrinter80){
        return  UtilitiesText.isNullOrEmpty(value) ? "" : 

        createEftKeyValueLine(BUNDLE_REPORTS.getString(key) + ":", value, isPrinter80);
    }
    
    /**
     * The second number is half the width in each case: 40 and 20 for the 80 printer, 32 and 16
     * otherwise.
     */
    protected String createEftKeyValueLine(String key, String value, boolean isPrinter80){
        if(isPrinter80){
            return UtilitiesText.getStringFormatedAtIndex(key, value, 40, 20);
        }
        return UtilitiesText.getStringFormatedAtIndex(key, value, 32, 16);
    }

    protected int getWidth(boolean isPrinter80){
        return isPrinter80 ? 40 : 32;
    }

    /**
     * The 60 printer centres on 31 columns, while the other 60 lines use 32.
     */
    public String getCenteredText(String text, boolean isPrinter80){
        if(isPrinter80){
            return UtilitiesText.getCentered(text, 40);
        }
        return UtilitiesText.getCentered(text, 31);        
    }

    @Override
    public void clearBuffer() {
        // Empties the inherited print text list.
        printStringList.clear();
    }

    @Override
    public void setTerminalData(TerminalEft terminalData) {
        // Replaces the data; the next getParameters call rewrites the EFT entries but keeps the
        // header already filled.
        eftTerminalData = terminalData;
    }
}
