/*
 * Builds the printable text of a receipt laid out for a 32-column line, using fields and helpers
 * inherited from Racun80ReportBuilder. buildString calls create60Racun, which appends sections in
 * a fixed order into one StringBuilder: header and notices, head info, items, totals, payment
 * methods, fiscal codes, tax recap, tip, additional info, optional card-terminal slips, order
 * number and footer. Each section helper writes its own trailing newlines, so the call order in
 * create60Racun is the printed order. Many parent getters are overridden to pad, center or wrap
 * values to this width, and inherited flags such as storno, boldSupport and oznakaFiskalnogSustava
 * decide which lines appear.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.print.eft.EftTerminalData;

import java.util.Objects;

public class Racun60ReportBuilder extends Racun80ReportBuilder {    
    /**
     * Printer code handed to every item builder's buildString, so each item is rendered for this
     * receipt type.
     */
    private static final String PRINTER_60 = "60";
    /**
     * Column at which the value starts in every key/value line, half of the 32-column width, so
     * labels get the left 16 columns and values the right 16.
     */
    private static final Integer VALUES_POSITION_INDEX = 16;
    
    public Racun60ReportBuilder(boolean bold_support, OznakaFiskalnogSustava oznakaFiskalnogSustava) {
        super(bold_support, oznakaFiskalnogSustava);
    }
    
    /**
     * Replaces the parent layout entirely; nothing from the parent's buildString is reused, only
     * its fields and helper methods.
     */
    @Override
    public String buildString() {
        return create60Racun();
    }
    
    private String createCenteredColumn(String string) {
        return UtilitiesText.getCentered(string, 32);
    }
    
    private String createBoldCenteredColumn(String string) {
        // Centers within 16 columns instead of 32; odobrenoLine uses this width whenever it wraps
        // the text in bold markers.
        return UtilitiesText.getCentered(string, 16);
    }
 
    private String createKeyValueLines(String first, String second) {
        return UtilitiesText.getStringFormatedAtIndex(first, second, 32, VALUES_POSITION_INDEX);
    }
    
    private String createThreeColumnsLines(String first, String second, String third) {
        // Column widths 8, 11 and 13 add up to the 32-column line; used for the
        // quantity/price/amount header and the return-fee line.
        return UtilitiesText.getThreeColumnsFormatedString(first, second, third, 8, 11, 13);
    }
    
    private String createPrateciDokumentHeader() {
        return UtilitiesText.getCentered(BUNDLE.getString("report.label.ovoNijeFiskaliziraniRacun"), 32);
    }
    
    private void createReceiptHeadInfo(StringBuilder sb){
        
        // The R1 text is right-aligned on the line, with an empty left part.
        if (r1){
            sb.append(UtilitiesText.getLeftRightFormattedLine("", getR1(), 32)).append("\n");
        }
        // The receipt number line always comes first in the head block; the storno, paragon and
        // key/value lines follow in this fixed order.
        sb.append(getRacunTekst(brojRacuna)).append("\n");
        if (storno){
            sb.append(getStornoRacunText()).append("\n");
        }
        if(getImaParagonSI()){
            sb.append(BUNDLE.getString("report.label.paragon")).append(":").append(paragon).append("\n");
        }
        
        String sifraKase = getKasaSifra();
        if (!isNullOrEmpty(sifraKase)) {
            sb.append(createKeyValueLines(BUNDLE.getString("report.label.kasa") + ":", sifraKase)).append("\n");
        }
        if(isIspisDatumaNaRacunu) {
            sb.append(createKeyValueLines(BUNDLE.getString("report.label.datumRacuna") + ":", getDatumRacuna())).append("\n");
        }
        sb.append(createKeyValueLines(BUNDLE.getString("report.label.vrijemeRacuna") + ":", getDatumIspisa())).append("\n");
        if (brojGostijuPrikaz) {
            sb.append(createKeyValueLines(BUNDLE.getString("report.label.brojGostiju") + ":", brojGostiju.toString())).append("\n");
        }
        // Both a null and an empty table value suppress the table line.
        if (stol != null && !stol.equals("")) {
            sb.append(createKeyValueLines(BUNDLE.getString("report.label.stol") + ":", stol)).append("\n");
        }
        sb.append(createKeyValueLines(BUNDLE.getString("report.label.izdao") + ":", racunKonobar)).append("\n");
        if (null != stornoAutorizirao) {
            sb.append(createKeyValueLines(BUNDLE.getString("report.label.autorizirao") + ":", stornoAutorizirao)).append("\n");
        }
        // Subsidy lines before the purchase call the three-column formatter directly, because
        // widths -13, 8 and 11 differ from those in createThreeColumnsLines.
        if (isHnbSubvencija()) {
            sb.append(BUNDLE.getString("report.label.subvencijePrije") + ":").append("\n");
            String neOporezivaSubvencijaPrijeKupovine = UtilitiesText.getThreeColumnsFormatedString(BUNDLE.getString("report.label.NeOporeziva") + ":", domacaValutaString, getIznosNeoporeziveSubvencijePrijeNaplate(), -13, 8, 11);
            String oporezivaSubvencijaPrijeKupovine = UtilitiesText.getThreeColumnsFormatedString(BUNDLE.getString("report.label.oporeziva") + ":", domacaValutaString, getIznosOporeziveSubvencijePrijeNaplate(), -13, 8, 11);
            sb.append(neOporezivaSubvencijaPrijeKupovine);
            sb.append("\n");
            sb.append(oporezivaSubvencijaPrijeKupovine);
            sb.append("\n");
        }
        if(so != null){
            sb.append(createKeyValueLines(BUNDLE.getString("report.label.so") + ":", so)).append("\n");
        }
        if(kupac != null){
            sb.append(createKeyValueLines(BUNDLE.getString("report.label.gostkupac") + ":", kupac)).append("\n");
        }
        // The centered storno notice needs both the storno flag and isStornoRacun(); the storno
        // number line above needs only the flag.
        if(storno && isStornoRacun()){
            sb.append("\n").append(getStornoText()).append("\n");
        }
        if(duplikat){
            sb.append("\n").append(getDuplikatText()).append("\n");
        }
        if (kontrolnaTraka){
            sb.append("\n").append(getNijeRacunText()).append("\n");
        }
        sb.append("\n");
    }
    
    private void createReceiptStavke(StringBuilder sb){
        // Writes the two column header lines (name with discount percent, then quantity, price and
        // amount) followed by a 32-dash divider, before any item.
        sb.append(UtilitiesText.getLeftRightFormattedLine(BUNDLE.getString("report.label.stavke.naziv"), 
                BUNDLE.getString("report.label.stavke.popustDodatakPostotak"), 32))
            .append("\n").append(createThreeColumnsLines(BUNDLE.getString("report.label.stavke.kolicina"), 
                BUNDLE.getString("report.label.stavke.cijena"), BUNDLE.getString("report.label.stavke.iznos")))
            .append("\n").append("--------------------------------").append("\n");
        
        // Each item builder renders its own lines, and each result is closed with a newline.
        for (StavkeReportBuilder stavkeReportBuilder : stavke) {
            sb.append(stavkeReportBuilder.buildString(PRINTER_60)).append("\n");
        }
        
        sb.append("--------------------------------").append("\n");
    }
    
    private void createReceiptTotal(StringBuilder sb){
        // Total label and amount laid out with 16 and 32 passed to the inherited getTotalLine.
        sb.append(getTotalLine(16, 32));
        sb.append("\n");
        // The total-without-prepaid line needs both the flag and a non-null label.
        if(isTotalIznosBezPrepaida() && null != totalBezPrepaidNaziv){
            sb.append(getTotalIznosBezPrepaidaLine()).append("\n");
        }
        // A foreign-currency line is printed only when a foreign amount exists;
        // getStranaValutaString still returns "" if the currency name is null.
        if(null != iznosStrana){
            sb.append(getStranaValutaString(5, 14, 13)).append("\n");
        }
        if(isPopustDodatak()){
            String popustDodatak = createPopustDodatak();
            sb.append(popustDodatak);
            sb.append("\n");
        }
        
        if (isLoyaltyPopust()){
            // With an HNB subsidy the loyalty amount is labelled as the taxable subsidy; otherwise
            // it is labelled as the loyalty discount.
            String loyaltyLabel = isHnbSubvencija() ? BUNDLE.getString("report.label.oporezivaSubvencija") : BUNDLE.getString("report.label.loyaltyPopust");
            sb.append(UtilitiesText.getThreeColumnsFormatedString(loyaltyLabel, 
                    getDomacaValutaString(), getLoyaltyPopust(), -23, 3, 6)).append("\n");
        }
        
        if (paycard){
            sb.append("\n").append(UtilitiesText.getCentered(BUNDLE.getString("report.label.paycard").toUpperCase(), 32)).append("\n");
        }
        // The prepaid name is printed in upper case, centered, only when isPrepaidNazivNapunjen
        // accepts it.
        if (prepaid && isPrepaidNazivNapunjen(getPrepaidNaziv())){
            sb.append("\n").append(UtilitiesText.getCentered(getPrepaidNaziv().toUpperCase(), 32)).append("\n");
        }
        sb.append("\n");
    }
    
    @Override
    protected String createPopustDodatak() {
        // With an HNB subsidy, returns a three-column line of label plus colon, currency and
        // discount. Otherwise returns a plain left/right line of label and discount with no colon.
        // The three-column string is built in both cases but returned only in the subsidy case.
        String popustDodatakaLabel = isHnbSubvencija() ? BUNDLE.getString("report.label.neoporezivaSubvencija") : BUNDLE.getString("report.label.popustDodatak");
        String neporezivaSubvencija = UtilitiesText.getThreeColumnsFormatedString(popustDodatakaLabel +":", getDomacaValutaString(), getPopust(), -23, 3, 6);
        if(isHnbSubvencija()){
            return neporezivaSubvencija;
        }
        return UtilitiesText.getLeftRightFormattedLine(popustDodatakaLabel, getPopust(), 32);
    }
    
    private void createReceptVrstePlacanja(StringBuilder sb){
        sb.append(UtilitiesText.getLeftRightFormattedLine(BUNDLE.getString("report.label.vrstaPlacanja"), 
                BUNDLE.getString("report.label.stavke.iznos"), 32));        
        sb.append("\n");
        sb.append("--------------------------------");
        // One left/right line per payment: the payment method name and its total, formatted by
        // TextFormatter.getCurrency with 2 decimals, each preceded by a newline because the
        // divider above has none.
        for(NaplataRacuna naplata : naplateRacuna){
            String sredstvoNaplate = naplata.getSredstvoPlacanjaNaziv();
            String iznosNaplate = TextFormatter.getCurrency(naplata.getTotal(), 2);
            String tekst = UtilitiesText.getLeftRightFormattedLine(sredstvoNaplate, iznosNaplate, 32);
            sb.append("\n").append(tekst);
        }
        sb.append("\n--------------------------------\n");
    }
    
    private void createReceiptPorezInfo(StringBuilder sb){
        // The tax recap comes from a country-specific builder, followed by a divider and the total
        // tax line.
        PorezReportBuilder builder60 = getBuilder60();
        sb.append(builder60.getRekapitulacijaPoreza(porezi, r1, prikazOsnovice))
                  .append("--------------------------------").append("\n")
                  .append(UtilitiesText.getLeftRightFormattedLine(BUNDLE.getString("report.label.porezUkupno") + ":", getUkupnoPorez(), 32))
                  .append("\n\n");
    }
    
    private PorezReportBuilder getBuilder60() {
        // Compares the stored system code with the enum names: AT and HR get their own builders,
        // and any other value falls through to the SI builder.
        if (oznakaFiskalnogSustava.equals(OznakaFiskalnogSustava.AT.toString())) {
            return new PorezReportBuilder60AT();
        } else if (oznakaFiskalnogSustava.equals(OznakaFiskalnogSustava.HR.toString())) {
            return new PorezReportBuilder60HR();
        }
        return new PorezReportBuilder60SI();
    }
    
    private void createFiskalizacijaInfo(StringBuilder sb){
        // Protective code and JIR lines are written for every system except AT.
        if (getImaZk() && !oznakaFiskalnogSustava.equals(OznakaFiskalnogSustava.AT.toString())){
            sb.append(BUNDLE.getString("report.label.ZKI")).append(":").append("\n").append(zastitniKod).append("\n");
        }
        if (getImaJir() && !oznakaFiskalnogSustava.equals(OznakaFiskalnogSustava.AT.toString())){
            sb.append(BUNDLE.getString("report.label.JIR")).append(":").append("\n").append(jir).append("\n");
        }
        if (getImaParagon()){
            sb.append("\n").append(BUNDLE.getString("report.label.paragon")).append(":").append(paragon).append("\n");
        }
        if (getImaQrCode()){
            // The QR payload is placed between <fqr> and </fqr> tags instead of being drawn here.
            sb.append("\n").append("<fqr>").append(getQrCode()).append("</fqr>").append("\n");
        }
    }
    
    private void createAdditionalInfo(StringBuilder sb){
        
        if (prikazPovratneNaknade) {
            sb.append(BUNDLE.getString("report.label.povratnaNaknada")).append("\n")
                .append(getPovratnaNaknada()).append("\n");
        }
        if(porezniDogadjaj != null){
            sb.append(getPorezniDogadjaj()).append("\n");
        }
        
        // Inherited subtotal lines, laid out at width 32, come before the loyalty member line.
        createOperaSubtotals(sb, subtotalsMap, 32);
        if (getImaLoyalty()){
            sb.append(createKeyValueLines(getLoyaltyText(), loyaltyClan)).append("\n");
        }
        if(napomena != null){
            sb.append(BUNDLE.getString("report.label.napomena")).append(":").append("\n").append(getNapomena()).append("\n");
        }
        if(prepaid){
            // Without the translation flag a short label is used. With it, the local and English
            // labels go into the left part with a line break between them, followed by the
            // currency and the card balance.
            if(!prijevodDodInfo){
                sb.append(UtilitiesText.getLeftRightFormattedLine(getPreostaliIznosTekstSkrac()
                        + ": " + domacaValutaString, getPreostaliIznosNaKartici(), 32));
            } else {
                sb.append(UtilitiesText.getLeftRightFormattedLine(getPreostaliIznosTekst() + " \n" 
                        + getPreostaliIznosTekstEn()  + ": " + domacaValutaString, getPreostaliIznosNaKartici(), 32));
            }
            sb.append("\n");
            // The balance in foreign currency is added only when showing the equivalent value is
            // enabled.
            if (isPrikazProtuvrijednosti()){
                sb.append(UtilitiesText.getLeftRightFormattedLine(stranaValutaString, getPreostaliIznosNaKarticiStrana(), 32));
                sb.append("\n");
            }
            sb.append("\n");
        }
        
        // Subsidy amounts after the purchase, in the same layout as the before-purchase lines in
        // createReceiptHeadInfo.
        if(isHnbSubvencija()){
            sb.append(BUNDLE.getString("report.label.subvencijeNakon") + ":").append("\n");
            String neOporezivaSubvencijaPoslijeKupovine = UtilitiesText.getThreeColumnsFormatedString(BUNDLE.getString("report.label.NeOporeziva") + ":", domacaValutaString, getIznosNeoporeziveSubvencijePoslije(), -13, 8, 11);
            String oporezivaSubvencijaPoslijeKupovine = UtilitiesText.getThreeColumnsFormatedString(BUNDLE.getString("report.label.oporeziva") + ":", domacaValutaString, getIznosOporeziveSubvencijePoslije(), -13, 8, 11);
            sb.append(neOporezivaSubvencijaPoslijeKupovine);
            sb.append("\n");
            sb.append(oporezivaSubvencijaPoslijeKupovine);
            sb.append("\n");
        }
        
        if (paycard && getIznosNaKarticiPaycard() != null){
            sb.append(UtilitiesText.getLeftRightFormattedLine(getLimitTekst(), getIznosNaKarticiPaycard(), 32)).append("\n");
        }
        
        // Passes a blank underline with a centered caption to the inherited createNapojnica, which
        // decides whether it is written.
        createNapojnica(sb, getIznosNapojniceLines());

        if (isPotpis){
            sb.append("\n").append(getPotpisLines()).append("\n\n");
        }
    }
    
    private String getIznosNapojniceLines(){
        // A 32-character underline to write on, with the caption in parentheses centered below it.
        return "________________________________\n" + 
                UtilitiesText.getCentered("(" + BUNDLE.getString("report.label.iznosNapojnice") + ")", 32);
    }
    
    private String getPotpisLines(){
        return "________________________________\n" + 
                UtilitiesText.getCentered("(" + BUNDLE.getString("report.label.potpis") + ")", 32);
    }
    
    private void createEftInfo(StringBuilder sb) {
        // Walks the payments by index because EftTerminalData.getData takes a 1-based position (i
        // + 1) together with the payment.
        for (int i = 0; i < naplateRacuna.size(); i++) {
            NaplataRacuna naplataRacuna = naplateRacuna.get(i);
            EftTerminalData terminalData = EftTerminalData.getData(naplataRacuna, i + 1);
            // Payments without a transaction id produce no slip.
            if (!isNullOrEmpty(terminalData.getTransactionId())) {
                String terminalId = terminalData.getTerminalId();
                // Expects the transaction time as date and time separated by a space. Index 0 is
                // printed as the date and index 1 as the time, so a value with no space has no
                // index 1 and throws ArrayIndexOutOfBoundsException.
                String[] transactionTime = terminalData.getTransactionTime().split(" ");
                sb.append("\n--------------------------------").append("\n");
                sb.append(odobrenoLine(terminalData.getErrorText())).append("\n\n");
                sb.append(cardIssuerLine(terminalData.getCardIssuer(), terminalData.getPAN())).append("\n");
                sb.append(iznosLine(terminalData.getIznos())).append("\n\n");
                sb.append(datumLine(transactionTime[0])).append("\n");
                sb.append(vrijemeLine(transactionTime[1])).append("\n");
                // The terminal id line is skipped when the id is null or empty; the transaction id
                // and authorisation code lines are always written.
                if (!isNullOrEmpty(terminalId)){
                    sb.append(idTerminalaLine(terminalId)).append("\n");
                }
                sb.append(idTransakcijeLine(terminalData.getTransactionId())).append("\n");
                sb.append(brojOdobrenjaLine(terminalData.getAuthCode())).append("\n");
            }
        }
    }
    
    private String idTerminalaLine(String terminalId) {
        return createKeyValueLines(BUNDLE.getString("report.label.idTerminala60") + ":", terminalId);
    }
    
    private String idTransakcijeLine(String transakcijaId) {
        return createKeyValueLines(BUNDLE.getString("report.label.idTransakcije") + ":", transakcijaId);
    }
    
    /**
     * The card issuer name itself is the label, and the PAN is the value.
     */
    private String cardIssuerLine(String cardIssuer, String PAN) {
        return createKeyValueLines(cardIssuer + ":", PAN);
    }

    private String iznosLine(String iznos) {
        return createKeyValueLines(BUNDLE.getString("report.label.iznosCaps") + ":", iznos);
    }
    
    private String datumLine(String datum) {
        return createKeyValueLines(BUNDLE.getString("report.label.datum") + ":", datum);
    }
    
    private String vrijemeLine(String vrijeme) {
        return createKeyValueLines(BUNDLE.getString("report.label.vrijemeRacuna") + ":", vrijeme);
    }
    
    private String odobrenoLine(String text) {
        // On a storno receipt the terminal result text gets a "STORNO " prefix. With bold support
        // it is centered in 16 columns and wrapped in bold markers; otherwise it is centered in
        // 32.
        if (storno) {            
            return boldSupport ? setBoldMarkers(createBoldCenteredColumn("STORNO " + text)) : 
                    createCenteredColumn("STORNO " + text);
        }
        return boldSupport ? setBoldMarkers(createBoldCenteredColumn(text)) : createCenteredColumn(text);
    }

    private String brojOdobrenjaLine(String brojOdobrenja) {
        // Unlike the other key/value labels, this one ends with a colon and a space.
        return createKeyValueLines(BUNDLE.getString("report.label.brojOdobrenja") + ": ", brojOdobrenja);
    }
    
    private String create60Racun() {
        StringBuilder stringBuilder = new StringBuilder();
        // Uses the no-argument getRacunHeader override, which centers the header at 32 columns.
        stringBuilder.append(getRacunHeader()).append("\n\n");
        if (isPrateciDokument){
            stringBuilder.append(createPrateciDokumentHeader()).append("\n\n");
        }
        // The notice for a failed signing device goes right under the header, before the receipt
        // head block.
        if (isUredajZaPotpisivanjeUKvaru) {
            stringBuilder.append(createUredajZaPotpisivanjeUKvaruHeader(32)).append("\n\n");
        }
        
        createReceiptHeadInfo(stringBuilder);
        createReceiptStavke(stringBuilder);
        createReceiptTotal(stringBuilder);
        createReceptVrstePlacanja(stringBuilder);
        createFiskalizacijaInfo(stringBuilder);
        // The extra blank line keeps the fiscal codes apart from the tax recap.
        stringBuilder.append("\n");
        createReceiptPorezInfo(stringBuilder);
        createNapojnicaInfo(stringBuilder);
        createAdditionalInfo(stringBuilder);

        // Card-terminal slips are appended only when printing authorisation confirmations is
        // enabled, and they come after the additional info.
        if (getIspisEftPotvrdeAutorizacije()){
            createEftInfo(stringBuilder);
        }
        
        // The order number is placed with 16 as the argument to the inherited createBrojNarudzbe,
        // just before the footer.
        createBrojNarudzbe(stringBuilder, 16);
        stringBuilder.append("\n");
        stringBuilder.append(getRacunFooter());
        String racun = stringBuilder.toString();
        // The finished receipt is also written to standard output before it is returned.
        System.out.println(racun);
        return racun;
    }
        
    private void createNapojnicaInfo(StringBuilder sb) {
        // The tip section is written only when a tip amount is set; it shows the tip payment
        // method and the amount under its own header and divider.
        if (Objects.nonNull(iznosNapojnice)) {
            sb.append(UtilitiesText.getLeftRightFormattedLine(BUNDLE.getString("report.label.napojnicaTip"),
                    BUNDLE.getString("report.label.iznos"), 32));
            sb.append("\n");
            sb.append("--------------------------------\n");
            sb.append(UtilitiesText.getLeftRightFormattedLine(napojnicaVP, getIznosNapojnice(), 32));
            sb.append("\n").append("\n");
        }
    }
    
    /**
     * Overload that appends the header to the caller's builder, using getCentrirano instead of
     * getCentered, and returns that same builder.
     */
    public StringBuilder getRacunHeader(StringBuilder sb) {
         return sb.append(UtilitiesText.getCentrirano(racunHeader, 32));
    }
    
    /**
    * Formatiranje iznosa koji je prikazan u domaćoj valuti
    * @return iznos formatiran prema zadanom formatu u domaćoj valuti
    */
    @Override
    public String getIznosDomaca(){
        String iznosDomaca = TextFormatter.getCurrency(this.iznosDomaca, 2);
        // The amount is right-aligned in a blank string of 17 minus the total label's length: as
        // many leading characters are dropped as the amount is long, and then the amount is
        // appended. For example, a 6-character label gives 11 blanks, and a 5-character amount
        // leaves 6 blanks before it.
        return UtilitiesText.getEmptyString(17 - getTotalNaziv().length()).substring(iznosDomaca.length()) + iznosDomaca;
    }
    
    /**
    * Formatiranje iznosa koji je prikazan u domaćoj valuti
    * @return iznos formatira prema zadanom formatu u domaćoj valuti, bez iznosa koji je plaćen karticom
    */
    @Override
    public String getIznosDomacaBezPrepaida(int totalNazivNoPrepaid){
        String iznosDomaca = TextFormatter.getCurrency(this.totalIznosBezPrepaida, 2);
        int iznosDomacaLength = iznosDomaca.length();
        // Same alignment as getIznosDomaca, but against 28 minus the given label length and using
        // the total without the prepaid part.
        return UtilitiesText.getEmptyString(28 - totalNazivNoPrepaid).substring(iznosDomacaLength) + iznosDomaca;
    }
    
    /**
    * Formatiranje iznosa koji je prikazan u stranoj valuti
    * @return iznos formatiran prema zadanom formatu u stranoj valuti
    */
    @Override
    public String getIznosStrana(){
        return TextFormatter.getCurrency(iznosStrana, 2);
    }
    
    @Override
    public String getUkupnoPorez() {
        return TextFormatter.getCurrency(ukupnoPorez, 2);
    }
    
    @Override
    public String getRacunHeader(){
        return UtilitiesText.getCentered(racunHeader, 32);
    }
    
    @Override
    public String getRacunFooter(){
        return getFormatedStringForTextualPrint(racunFooter, 32);
    }

    @Override
    public void setPostociNapojnice60(String postociNapojnice60){
        // Forwards to the parent's general setter, so both setters fill the same tip percentages.
        super.setPostociNapojnice(postociNapojnice60);
    }
    
    /**
    * Formatiranje iznosa popusta
    * @return null ako popust nije zadan, inače iznos formatiran prema zadanom formatu
    */
    @Override
    public String getPopust() {
        // Returns null when no discount is set, and callers pass that on into the line formatters.
        // Otherwise the value is negated and right-aligned in 13 characters, so a 5-character
        // formatted amount gets 8 leading blanks.
        if (null == popust){
            return null;
        }
        String popust = TextFormatter.getCurrency(this.popust.negate(), 2);
        return UtilitiesText.getEmptyString(13).substring(popust.length()) + popust;
    }
    
    @Override
    public String getNapomena() {
        // Wraps the note into lines of at most 32 columns.
        return UtilitiesText.getStringWithNewLine(napomena, 32);
    }
    
    @Override
    public String getPorezniDogadjaj() {
        return UtilitiesText.getStringWithNewLine(porezniDogadjaj, 32);
    }
    
    @Override
    public String getFormatedNapomena() {
        return UtilitiesText.getStringWithNewLine(formatedNapomena, 32);
    }
    
    @Override
    public String getNijeRacunText() {
        // With bold support the text is centered in 16 columns for bold output; otherwise it is
        // centered in 32.
        return (getCenteredWithBoldSupport(BUNDLE.getString("report.nijeRacun"), boldSupport ? 16 : 32));
    }
    
    @Override
    public String getRacunTekst(String brojRacuna){
        // A control tape is labelled as a control report instead of a receipt, with the number in
        // the value column.
        String leftColumn = kontrolnaTraka ? BUNDLE.getString("report.title.kontrolniIzvjestaj") : BUNDLE.getString("naziv.racun");
        return createKeyValueLines(leftColumn + ":", brojRacuna);
    }
    
    @Override
    public String getStornoRacunText(){
        // Without a linked storno record an empty string is returned, so the caller writes only a
        // newline.
        if(null == stornoRacun){
            return "";
        }
        // The label depends on whether the linked record's id is lower than its storno id. The
        // value is its sequence number and year, joined by a slash.
        String leftColumn = stornoRacun.getId() < stornoRacun.getStornoId() ? 
                BUNDLE.getString("report.storniraniRacun") : BUNDLE.getString("report.stornoRacun");
        return createKeyValueLines(leftColumn, stornoRacun.getRedniBrojRacuna() + "/" + stornoRacun.getGodina());
    }
    
    @Override
    public String getPovratnaNaknada() {
        // Quantity is formatted with 3 decimals and price and total with 2, all in the three
        // 8/11/13 columns.
        String povNakKolicina = TextFormatter.getCurrency(povratnaNaknadaKolicina, 3);
        String povNakCijena = TextFormatter.getCurrency(povratnaNaknadaIznos, 2);
        String povNakTotal = TextFormatter.getCurrency(povratnaNaknadaTotal, 2);
        return createThreeColumnsLines(povNakKolicina, povNakCijena, povNakTotal);
    }
    
    @Override
    public String getDuplikatText(){
        return getCenteredWithBoldSupport(BUNDLE.getString("report.duplikat"), boldSupport ? 16 : 32);
    }
    
    @Override
    public String getStornoText(){
        return getCenteredWithBoldSupport(BUNDLE.getString("report.storno"), boldSupport ? 16 : 32);
    }
    
    @Override
    public String getBrNarudzbeText(){
        // Inside this branch the ternary always picks 16; without bold support the order number is
        // centered plainly in 32 columns.
        if (boldSupport) {
            return getCenteredWithBoldSupport(brojNarudzbe, boldSupport ? 16 : 32);
        }
        return UtilitiesText.getCentered(brojNarudzbe, 32);
    }
    
    public String getStranaValutaString(int lengthLeft, int lengthSecond, int lengthThird){
        // Returns "" when no foreign currency name is set; otherwise it puts the name and the
        // formatted foreign amount on one 32-column left/right line.
        if(null == stranaValutaString){
            return "";
        }
        return UtilitiesText.getLeftRightFormattedLine(stranaValutaString, getIznosStrana(), 32);
    }
    
}
