/*
 * Renders a point-of-sale receipt as one plain-text string laid out for 32-column lines. It reuses
 * the receipt state and helpers inherited from Racun80ReportBuilder and overrides its formatting
 * getters. buildString hands off to create60Racun, which appends the sections in a fixed order to
 * one StringBuilder: header, head info, items, totals, payments, fiscal codes, tax recap, tip,
 * additional info, the optional KPD recap and card-terminal slip, order number and footer.
 * Sections write either real line breaks or "{n}" markers, and the markers become line breaks only
 * once, at the very end. The fiscal-system code in oznakaFiskalnogSustava selects the tax-recap
 * builder and hides ZKI and JIR for AT.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;

import java.util.Objects;

/**
 * Every field read here (storno, stavke, porezi, terminalData and the rest) is inherited state,
 * and it must be filled before buildString is called.
 */
public class Racun60ReportBuilder extends Racun80ReportBuilder {

    /**
     * Layout key passed to the item and KPD row builders so that they format their rows for this
     * 32-column receipt.
     */
    private static final String PRINTER_60= "60";

    /**
     * Column where createKeyValueLines and the terminal key-value helpers start the value, so that
     * labels and values line up in two columns.
     */
    private static final Integer VALUES_POSITION_INDEX = 16;
    private static final int UTF8_NOWRAP_CORECTION = 1;

    /**
     * Both arguments go straight to the parent; boldSupport later switches banners between
     * 16-column bold centring and 32-column plain centring.
     */
    public Racun60ReportBuilder(boolean boldSupport, OznakaFiskalnogSustava oznakaFiskalnogSustava) {
        super(boldSupport, oznakaFiskalnogSustava);
    }

    /**
     * Each call rebuilds the full text from the current state and also prints it to standard
     * output.
     */
    @Override
    public String buildString() {
        return create60Racun();
    }

    /**
     * Centres text within the full 32-column width.
     */
    private String createCenteredColumn(String carectersString) {
        return UtilitiesText.getCentered(carectersString, 32);
    }

    /**
     * Centres text within 16 columns; used for text that is then wrapped in bold markers, as in
     * eftTextLine.
     */
    private String createBoldCenteredColumn(String carectersString) {
        return UtilitiesText.getCentered(carectersString, 16);
    }

    /**
     * Label at the left and value from column 16, within a 31-character line; most head-info rows
     * use this.
     */
    private String createKeyValueLines(String key,String value) {
        return UtilitiesText.getStringFormatedAtIndex(key, value, 31, VALUES_POSITION_INDEX);
    }

    /**
     * Three columns of 8, 11 and 13 characters, 32 in total; getPovratnaNaknada uses it for
     * quantity, unit amount and total.
     */
    private String createThreeColumnsLines(String firstColumnString, String secondColumnString, String thirdColumnString) {
        return UtilitiesText.getThreeColumnsFormatedString(firstColumnString, secondColumnString, thirdColumnString, 8, 11, 13);
    }

    private String createPrateciDokumentHeader() {
        return UtilitiesText.getCentered(
                BUNDLE.getString("report.label.ovoNijeFiskaliziraniRacun"),
                32);
    }

    /**
     * Appends the receipt head: optional R1 mark, receipt number, the reference to the linked
     * storno receipt, SI paragon, register, dates, guests, table, issuer and customer data, then
     * the STORNO, duplicate and not-a-receipt banners. Each optional row has its own flag or null
     * check, so unused rows are left out rather than printed empty. The block ends with a blank
     * line that separates it from the item list.
     */
    private void createReceiptHeadInfo(StringBuilder racun) {
        if (r1) {
            // The left text is empty, so only the R1 text appears, placed by the left-right layout
            // on a 32-column line.
            racun.append(UtilitiesText.getLeftRightFormattedLine("", this.getR1(), 32)).append("\n");
        }

        racun.append(getRacunLabel()).append("\n");

        // STORNO storniranog računa
        if (storno) {
            // getStornoRacunText returns "" when stornoRacun is null, which leaves only an empty
            // line here.
            racun.append(this.getStornoRacunText()).append("\n");
        }

        // Only the SI paragon is printed here; the general paragon is printed later in
        // createFiskalizacijaInfo.
        if (getImaParagonSI()) {
            racun.append(BUNDLE.getString("report.label.paragon")).append(":").append(paragonSI).append("\n");
        }

        String sifraKase = getKasaSifra();     
      		
        // The register row appears only when the code has text, because isNullOrEmpty covers both
        // null and "".
        if (!isNullOrEmpty(sifraKase))
        	racun.append(this.createKeyValueLines(BUNDLE.getString("report.label.kasa") + ":",sifraKase)).append("\n");

        if (isIspisDatumaNaRacunu) {
            racun.append(this.createKeyValueLines(BUNDLE.getString("report.label.datumRacuna") + ":",getDatumRacuna())).append("\n");
        }

        // The print time is always shown, while the receipt date above depends on
        // isIspisDatumaNaRacunu.
        racun.append(this.createKeyValueLines(BUNDLE.getString("report.label.vrijemeRacuna") + ":", getDatumIspisa())).append("\n");

        if (isFiskalniNonATRacun()) {
            racun.append(this.createKeyValueLines(BUNDLE.getString("report.label.interniBroj") + ":",redniBrojRacuna)).append("\n");
        }

        if (brojGostijuPrikaz) {
            // brojGostiju is dereferenced with toString, so it must be set whenever
            // brojGostijuPrikaz is true.
            racun.append(this.createKeyValueLines(BUNDLE.getString("report.label.brojGostiju") + ":",brojGostiju.toString())).append("\n");
        }

        // A null table and an empty table are treated alike: neither prints a row.
        if (stol != null && !stol.equals("")) {
            racun.append(this.createKeyValueLines(BUNDLE.getString("report.label.stol") + ":",stol)).append("\n");
        }

        racun.append(this.createKeyValueLines(BUNDLE.getString("report.label.izdao") + ":",racunKonobar)).append("\n");

        if (null != stornoAutorizirao) {
            String stornoTekst = BUNDLE.getString("report.label.autorizirao") + ":";
            racun.append(this.createKeyValueLines(stornoTekst, stornoAutorizirao)).append("\n");
        }

        // HNB subsidy balances before payment. The same two-row layout is printed again in
        // createAdditionalInfo with the balances after payment.
        if (isHnbSubvencija()) {
            racun.append(BUNDLE.getString("report.label.subvencijePrije") + ":").append("\n");
            String stavkaSubvencije1 = UtilitiesText.getThreeColumnsFormatedString(BUNDLE.getString("report.label.NeOporeziva") + ":", domacaValutaString, getIznosNeoporeziveSubvencijePrijeNaplate(), -13, 8, 11)  ;
            String stavkaSubvencije2 = UtilitiesText.getThreeColumnsFormatedString(BUNDLE.getString("report.label.oporeziva") + ":", domacaValutaString, getIznosOporeziveSubvencijePrijeNaplate(), -13, 8, 11) ;

            racun.append(stavkaSubvencije1);
            racun.append("\n");
            racun.append(stavkaSubvencije2);
            racun.append("\n");
        }

        if (so != null) {
            racun.append(this.createKeyValueLines(BUNDLE.getString("report.label.so") + ":", so)).append("\n");
        }
        if (kupac != null) {
            racun.append(this.createKeyValueLines(BUNDLE.getString("report.label.gostkupac") + ":", kupac)).append("\n");
        }

        // The STORNO banner needs both the storno flag and isStornoRacun, whereas the reference
        // line near the top needs only storno.
        if (storno&& isStornoRacun()) {
            racun.append("\n").append(getStornoText()).append("\n");
        }
        if (duplikat) {
            racun.append("\n").append(getDuplikatText()).append("\n");
        }
        if (kontrolnaTraka) {
            racun.append("\n").append(getNijeRacunText()).append("\n");
        }

        racun.append("\n");
    }

    /**
     * Prints the item column headers on two rows, a divider, one row per StavkeReportBuilder and a
     * closing divider. An empty stavke list leaves the two dividers next to each other.
     */
    private void createReceiptStavke(StringBuilder racun) {
        // Sections mix "{n}" markers with real "\n" breaks; create60Racun turns "{n}" into "\n".
        racun.append("\n").append(
                        UtilitiesText.getLeftRightFormattedLine(BUNDLE.getString("report.label.stavke.naziv"),
                                BUNDLE.getString("report.label.stavke.porez"), 32))
                .append("{n}");

        racun.append(UtilitiesText.getFourColumnsFormatedString(BUNDLE.getString("report.label.stavke.kolicina"),
                        BUNDLE.getString("report.label.stavke.cijena"), BUNDLE.getString("report.label.stavke.popustPostotak"),
                        BUNDLE.getString("report.label.stavke.iznos"), 8, 7, 9, 8))
                .append("{n}")
                .append("--------------------------------{n}");

        for (StavkeReportBuilder stavkeReportBuilder : stavke) {
            // PRINTER_60 lets each item builder choose its 32-column row layout.
            racun.append(stavkeReportBuilder.buildString(PRINTER_60)).append("{n}");
        }
        racun.append("--------------------------------{n}");
    }

    /**
     * Totals block: the total line, the optional total without prepaid, the foreign-currency
     * equivalent, the discount or surcharge, the loyalty discount, and the centred PAYCARD or
     * prepaid-name banners.
     */
    private void createReceiptTotal(StringBuilder racun) {
        // getTotalLine is inherited; 16 and 32 are passed to it as layout widths.
        racun.append(this.getTotalLine(16,32));
        racun.append("\n");

        // Needs both the flag and a label; without a label the line is skipped even if the amount
        // is known.
        if(this.isTotalIznosBezPrepaida() && null != this.totalBezPrepaidNaziv){
            racun.append(this.getTotalIznosBezPrepaidaLine()).append("\n");
        }

        // The foreign-currency line is printed only when iznosStrana is set.
        if (null != iznosStrana) {
            racun.append(this.getStranaValutaString(5, 14, 13)).append("\n");
        }


        if(isPopustDodatak()) {
            String popustDodatak = createPopustDodatak();
            racun.append(popustDodatak);
            racun.append("\n");
        }

        if (this.isLoyaltyPopust()) {
            // With HNB subsidy, the loyalty amount is printed under the taxable-subsidy label
            // instead of the loyalty-discount label.
            String loyaltyLabel = isHnbSubvencija() ? BUNDLE.getString("report.label.oporezivaSubvencija") : BUNDLE.getString("report.label.loyaltyPopust");
            racun.append(UtilitiesText.getThreeColumnsFormatedString(loyaltyLabel, this.getDomacaValutaString(), getLoyaltyPopust(), -14, -5, 12)).append("\n");
        }

        if (paycard) {
            racun.append("\n").append(UtilitiesText.getCentered(BUNDLE.getString("report.label.paycard").toUpperCase(), 32)).append("\n");
        }

        if (prepaid) {
            // The prepaid banner is printed only when a prepaid name is filled in; the prepaid
            // flag alone is not enough.
            if (isPrepaidNazivNapunjen(getPrepaidNaziv())) {
                racun.append("\n").append(UtilitiesText.getCentered(getPrepaidNaziv().toUpperCase(), 32)).append("\n");
            }
        }

        racun.append("\n");
    }

	@Override
	protected String createPopustDodatak() {
		String popustDodatakaLabel = isHnbSubvencija() ? BUNDLE.getString("report.label.neoporezivaSubvencija"):BUNDLE.getString("report.label.popustDodatak");
		
		String neporezivaSubvencija = (UtilitiesText.getThreeColumnsFormatedString(
		                        popustDodatakaLabel + ":", this.getDomacaValutaString(), TextFormatter.getCurrency(this.popust.negate(), 2), -23, 3, 6));

		return isHnbSubvencija() ? neporezivaSubvencija : UtilitiesText.getLeftRightFormattedLine(popustDodatakaLabel, getPopust(), 32);
	}

	@Override
	protected void createReceiptKpdInfo(StringBuilder stringBuilder) {

    	stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(BUNDLE.getString("label.KPD"), "", 32))
                .append("\n")

                .append(UtilitiesText.getThreeColumnsFormatedString(BUNDLE.getString("report.label.formatedNapomena.grupa"),
                		BUNDLE.getString("label.pdv"),
                        BUNDLE.getString("report.label.stavke.iznos"),
                        -5,
                        12,
                        15
                ))
                .append("\n")
                .append("--------------------------------")
                .append("\n");

        for (KpdDataReportContainer kpdReportBuilder : kpdArray) {
        	stringBuilder.append(kpdReportBuilder.buildString(PRINTER_60)).append("\n");
        }
        stringBuilder.append("--------------------------------").append("\n");
	}

    /**
     * Payment table: a header, a divider, then one row per NaplataRacuna with the payment-method
     * name on the left and its total to two decimals on the right. Each row is preceded by "{n}"
     * rather than followed by one, so the trailing "{n}" closes the last row before the final
     * divider.
     */
    private void createReceptVrstePlacanja(StringBuilder stringBuilder) {
    	stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(BUNDLE.getString("report.label.vrstaPlacanja"),
                BUNDLE.getString("report.label.stavke.iznos"),
                32
        ));
        stringBuilder.append("{n}");

        stringBuilder.append("--------------------------------");

    	for (NaplataRacuna naplataRacuna : naplateRacuna) {
            String sredstvoNaplate = naplataRacuna.getSredstvoPlacanjaNaziv();
            String iznosNaplate = TextFormatter.getCurrency(naplataRacuna.getTotal(), 2);
            String tekst = UtilitiesText.getLeftRightFormattedLine(sredstvoNaplate, iznosNaplate, 32);
    		stringBuilder.append("{n}").append(tekst);
    	}
        stringBuilder.append("{n}--------------------------------{n}");
    }

    /**
     * Appends the recap from the builder chosen by fiscal system, then a divider, the total-tax
     * row and two line breaks.
     */
    private void createReceiptPorezInfo(StringBuilder racun) {
    	PorezReportBuilder builder = getBuilder60();
    	racun.append(builder.getRekapitulacijaPoreza(porezi, r1, prikazOsnovice));
        racun.append("--------------------------------").append("{n}")
        .append(UtilitiesText.getLeftRightFormattedLine(
                BUNDLE.getString("report.label.porezUkupno") + ":",
                this.getUkupnoPorez(), 32))
        .append("\n\n");
    }

	/**
	 * Compares oznakaFiskalnogSustava with the enum names: AT and HR get their own builders, and
	 * any other code, not only SI, gets the SI builder. equals is called on the field, so it must
	 * not be null.
	 */
	private PorezReportBuilder getBuilder60() {
		if (oznakaFiskalnogSustava.equals(OznakaFiskalnogSustava.AT.toString()))
			return new PorezReportBuilder60AT();
		else if(oznakaFiskalnogSustava.equals(OznakaFiskalnogSustava.HR.toString()))
			return new PorezReportBuilder60HR();
		else {
			return  new PorezReportBuilder60SI();
		}
	}

    private void createFiskalizacijaInfo(StringBuilder stringBuilder) {
        // ZKI i JIR se ne ispisuju za AT
        if(getImaZk() && !oznakaFiskalnogSustava.equals(OznakaFiskalnogSustava.AT.toString())) {
            stringBuilder.append(BUNDLE.getString("report.label.ZKI")).append(":").append("\n")
                    .append(zastitniKod).append("\n");
        }

        // The JIR value follows its label on the same line, while the ZKI value above goes on the
        // next line; neither is printed for AT.
        if(getImaJir() && !oznakaFiskalnogSustava.equals(OznakaFiskalnogSustava.AT.toString())) {
            stringBuilder.append(BUNDLE.getString("report.label.JIR")).append(":")
                    .append(jir).append("\n");
        }

        // This paragon line uses getImaParagon(). The head block prints the SI paragon under
        // getImaParagonSI().
        if(getImaParagon()) {
            stringBuilder.append("\n")
                    .append(BUNDLE.getString("report.label.paragon")).append(":")
                    .append(paragon).append("\n");
        }
        // QR code
        if(getImaQrCode()) {
        	// The QR payload is wrapped in "<fqr>" and "</fqr>" tags inside the receipt text.
        	stringBuilder.append("\n");
        	stringBuilder.append("<fqr>").append(getQrCode()).append("</fqr>").append("\n");
        }
    }

    /**
     * Trailing information in print order: return fee, tax-event text, Opera subtotals, loyalty
     * member, note, prepaid balance, HNB subsidy balances after payment, paycard limit, tip
     * write-in line and an optional signature line.
     */
    private void createAdditionalInfo(StringBuilder racun) {
        // povratna naknada
        if (prikazPovratneNaknade) {
            // The return-fee label is on one line, and the three-column quantity, amount and total
            // row is below it.
            racun.append(BUNDLE.getString("report.label.povratnaNaknada")).append("\n")
                    .append(getPovratnaNaknada()).append("\n");
        }

        if (porezniDogadjaj != null) {
            racun.append(this.getPorezniDogadjaj()).append("\n");
        }

        createOperaSubtotals(racun, subtotalsMap, 32);

        if (getImaLoyalty()) {
            racun.append(this.createKeyValueLines(
                    getLoyaltyText(),loyaltyClan)).append("\n");
        }

        // Napomena
        if (napomena != null) {
            racun.append(BUNDLE.getString("report.label.napomena")).append(":")
                    .append("\n").append(getNapomena()).append("\n");
        }

        if (prepaid) {
            if (!prijevodDodInfo) {
                // Without translation, a short label and the home currency are on the left and the
                // remaining card balance is on the right.
                racun.append(UtilitiesText.getLeftRightFormattedLine(getPreostaliIznosTekstSkrac()+ ": "+ domacaValutaString, getPreostaliIznosNaKartici(), 32));
            } else {
                // With prijevodDodInfo, the left part carries the local and English labels, split
                // by a line break.
                racun.append(UtilitiesText.getLeftRightFormattedLine(getPreostaliIznosTekst() + " \n" + getPreostaliIznosTekstEn() + ": " + domacaValutaString, getPreostaliIznosNaKartici(), 32));
            }
            // The foreign-currency equivalent of the remaining card balance is added only when
            // isPrikazProtuvrijednosti holds.
            if (isPrikazProtuvrijednosti()) {
                racun.append(UtilitiesText.getLeftRightFormattedLine(this.stranaValutaString , this.getPreostaliIznosNaKarticiStrana(), 32));
                racun.append("\n");
            }

            racun.append("\n");
        }
        //Subvencije pri kupovini
        if (isHnbSubvencija()) {
		        racun.append(BUNDLE.getString("report.label.subvencijeNakon") + ":").append("\n");
		        String stavkaSubvencije1 = UtilitiesText.getThreeColumnsFormatedString(BUNDLE.getString("report.label.NeOporeziva") + ":", domacaValutaString, getIznosNeoporeziveSubvencijePoslije(), -13, 8, 11);
		        String stavkaSubvencije2 = UtilitiesText.getThreeColumnsFormatedString(BUNDLE.getString("report.label.oporeziva") + ":", domacaValutaString, getIznosOporeziveSubvencijePoslije(), -13, 8, 11);

			    racun.append(stavkaSubvencije1);
			    racun.append("\n");
			    racun.append(stavkaSubvencije2);
			    racun.append("\n");
		}

        // PAYCARD
        if (paycard && this.getIznosNaKarticiPaycard() != null) {
            racun.append(UtilitiesText.getLeftRightFormattedLine(this.getLimitTekst(), this.getIznosNaKarticiPaycard(), 32)).append("\n");
        }
        
        // NAPOJNICA
        this.createNapojnica(racun, getIznosNapojniceLines());

        // POTPIS na kraju cijelog racuna
        if (isPotpis){
        	racun.append("\n");
        	racun.append(getPotpisLines()).append("\n\n");
        }
    }

	/**
	 * A full 32-character underline for writing in the tip, followed by the centred caption in
	 * parentheses; it is passed to the inherited createNapojnica.
	 */
	private String getIznosNapojniceLines() {
		return "________________________________" + UtilitiesText.getCentered(
		        "(" + BUNDLE.getString("report.label.iznosNapojnice") + ")", Integer.valueOf(32));
	}

	/**
	 * Same underline-and-caption shape for the customer's signature, used only when isPotpis is
	 * set.
	 */
	private String getPotpisLines() {
		return "________________________________" + UtilitiesText.getCentered(
				"(" + BUNDLE.getString("report.label.potpis") + ")", Integer.valueOf(32));
	}

    private String terminalLine(){
    	// createLineValue yields "" for a missing terminal name, so only the caller's line break
    	// is printed.
    	return createLineValue("report.label.idTerminala", terminalData.getTerminalName());
    }

    private String posIdLine(){
        // Used for Worldline in place of the terminal and TID rows: the terminal name under a
        // fixed "POS ID:" label, with the value at column 16.
        return UtilitiesText.getStringFormatedAtIndex(
                "POS ID:",terminalData.getTerminalName(), 32, VALUES_POSITION_INDEX);
    }

    private String tidLine(){
        return UtilitiesText.getStringFormatedAtIndex("TID:",terminalData.getTid(), 32, VALUES_POSITION_INDEX);
    }

    private String midLine(){
    	return createLineValue("report.label.mid",terminalData.getMid());
    }

    private String transactionTypeLine() {
    	// Bold transaction type on the left and the contactless name on the right, within 16
    	// columns.
    	return UtilitiesText.getLeftRightFormattedLine(
                setBoldMarkers(getTransactionType()), getContactlessNaziv(), 16);
    }

    private String cardNameLine() {
    	return terminalData.getCardName();
    }

    private String PANline() {
        // Card number on the left and the contactless mark on the right of a 32-column line.
        return UtilitiesText.getLeftRightFormattedLine(terminalData.getPAN(), getContactlessOznaka(), 32);
    }

    private String expDateLine() {
    	return createLineValue("report.label.exp", terminalData.getCardExpirationDate());
    }

    private String aidLine() {
    	return createLineValue("report.label.aid", terminalData.getAid());
    }

    private String apnLine() {
    	return createLineValue("report.label.apn", terminalData.getApplicationName());
    }

    private String dateLine() {
    	return createLineValue("report.label.datum", terminalData.getTransactionDate() + " " + 
																													terminalData.getTransactionTime());
    }

    private String brojPrometaLine() {
    	return createLineValue("report.label.brojPrometa", terminalData.getInvoiceNumber());
    }

    private String brojPotvrdeLine() {
    	return createLineValue("report.label.brojPotvrde", terminalData.getBatchNumber());
    }

    private String referenceNumberLine() {
    	return createLineValue("report.label.referentniBroj", terminalData.getReferenceNumber());
    }

    private String bankAcquirerLine() {
    	return createLineValue("report.label.bankaPrihvatioc", terminalData.getAcquirerDisplayName());
    }

    private String operatorIdLine() {
    	return createLineValue("report.label.operatorIdentifier", terminalData.getOperatorIdentifier());
    }

    private String tokenLine() {
        // The label comes from getTokenLabel; the value is the EMV cryptogram data from the
        // terminal.
        return UtilitiesText.getStringFormatedAtIndex(getTokenLabel(),terminalData.getEMVCryptoInfoData(), 32, VALUES_POSITION_INDEX);
    }

	@Override
	protected String getTokenLabel() {
		// Worldline slips use the ARQC label from the bundle; all other slips use the fixed label
		// "TOKEN:".
		return isWorldline() ? BUNDLE.getString("report.label.arqc") : "TOKEN:";
	}

    private String approvalCodeLine() {
    	return createLineValue("report.label.brojOdobrenja", terminalData.getApprovalCode());
    }

    private String authorizationReturnCodeLine() {
    	return createLineValue("report.label.autorizacijskiKod", terminalData.getAuthorizationReturnCode());
    }

    private String terminalEftIznosLine(){
    	// The amount shown depends on the transaction type (PRODAJA or STORNO), as worked out by
    	// getIznosPrikaz.
    	String iznos = terminalData.getCurrency() + " " + getIznosPrikaz(getTransactionType());
    	return UtilitiesText.getLeftRightFormattedLine(
                BUNDLE.getString("report.label.stavke.iznos") + ":",iznos, 32);
    }

    private String terminalEftNapojnicaLine() {
    	// Tip amount prefixed by the terminal's currency; createTerminalEftInfo prints it only
    	// when hasTip is true.
    	String napojnica = terminalData.getCurrency() + " " + TextFormatter.getCurrency((terminalData.getTipAmount()));
        return UtilitiesText.getLeftRightFormattedLine(BUNDLE.getString("report.label.odCegaNapojnica") + ":", napojnica, 32);
    }

    private String eftTextLine() {
    	// Centred in 16 columns, then wrapped in bold markers.
    	return setBoldMarkers(createBoldCenteredColumn(terminalData.getEftText()));
    }

    private String cardHolderVerificationMethodLine() {
    	return createCenteredColumn(terminalData.getCardholderVerificationMethod());
    }

    private String messageToGuestLine() {
    	return createCenteredColumn("TERETITE MOJ RAČUN ZA NAVEDENI IZNOS\nMOLIMO ZADRŽITE ZA OSOBNU EVIDENCIJU");
    }

    /**
     * Card-terminal slip, opened by a divider. Worldline terminals print POS ID instead of the
     * terminal name and TID, and skip the transaction number, confirmation number, reference
     * number and operator id; all other rows are shared. Optional values go through
     * createLineValue, which returns "" for a missing value, so such a row still leaves its line
     * break.
     */
    private void createTerminalEftInfo(StringBuilder stringBuilder){
    	stringBuilder.append("\n")
        .append("--------------------------------").append("\n");

    	if (!isWorldline()) {
            stringBuilder.append(this.terminalLine()).append("\n");
            stringBuilder.append(this.tidLine()).append("\n");
    	} else {
            stringBuilder.append(this.posIdLine()).append("\n");
    	}

        stringBuilder.append(this.midLine()).append("\n");

        stringBuilder.append(transactionTypeLine()).append("\n\n");

        stringBuilder.append(this.cardNameLine()).append("\n");

        stringBuilder.append(this.PANline()).append("\n");
        stringBuilder.append(this.expDateLine()).append("\n");

        stringBuilder.append(this.aidLine()).append("\n");

        stringBuilder.append(this.apnLine()).append("\n");

        stringBuilder.append(this.dateLine()).append("\n");

        if (!isWorldline()) {
            stringBuilder.append(this.brojPrometaLine()).append("\n");
            stringBuilder.append(this.brojPotvrdeLine()).append("\n");
            stringBuilder.append(this.referenceNumberLine()).append("\n");
        }

        stringBuilder.append(this.bankAcquirerLine()).append("\n");

        if (!isWorldline()) {
            stringBuilder.append(this.operatorIdLine()).append("\n");
        }

        stringBuilder.append(this.tokenLine()).append("\n");

        stringBuilder.append(this.approvalCodeLine()).append("\n");

        stringBuilder.append(this.authorizationReturnCodeLine()).append("\n\n");

        stringBuilder.append(this.terminalEftIznosLine()).append("\n");

        if (hasTip()) {
		        stringBuilder.append(this.terminalEftNapojnicaLine()).append("\n\n");
		}

        stringBuilder.append(this.eftTextLine()).append("\n\n");

        stringBuilder.append(this.cardHolderVerificationMethodLine()).append("\n\n");

        stringBuilder.append(this.messageToGuestLine()).append("\n\n");
    }

    private void createEftInfo(StringBuilder stringBuilder) {

    }

    private String idTerminalaLine(String terminals) {
    	return createKeyValueLines(BUNDLE.getString("report.label.idTerminala60")+ ":", terminals);
    }

    protected String createBoldEftKeyValueLine(String key,String value) {
    	return UtilitiesText.getStringFormatedAtIndex(key, value, 20, 10);
    }

    private String odobrenoLine(String text) {
    	if(storno) {
    		return boldSupport ?
                    setBoldMarkers(createBoldCenteredColumn("STORNO " + text)) :
                    createCenteredColumn("STORNO " + text);
          } else {
              return boldSupport ?
                      setBoldMarkers(createBoldCenteredColumn(text)) :
                      createCenteredColumn(text);
          }
    }

    /**
     * Builds the whole receipt, and the order of calls here is the print order. The
     * accompanying-document and signing-device-failure headers follow the receipt header only when
     * their flags are set. After the footer, every "{n}" marker is replaced by "\n"; the brace is
     * escaped because replaceAll takes a regular expression.
     */
    private String create60Racun() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.getRacunHeader()).append("\n\n")
        .append(isPrateciDokument ? this.createPrateciDokumentHeader() + "\n\n" : "")
        .append(isUredajZaPotpisivanjeUKvaru ? this.createUredajZaPotpisivanjeUKvaruHeader(32) + "\n\n" : "");

        // The head must come before the items, because it ends with the blank line that separates
        // them.
        createReceiptHeadInfo(stringBuilder);

        createReceiptStavke(stringBuilder);

        createReceiptTotal(stringBuilder);

        createReceptVrstePlacanja(stringBuilder);

        createFiskalizacijaInfo(stringBuilder);

        // Blank line between the fiscal block and the tax recap.
        stringBuilder.append("\n");

        createReceiptPorezInfo(stringBuilder);

        createNapojnicaInfo(stringBuilder);

        createAdditionalInfo(stringBuilder);

        // KPD info
        if (isIspisRekapitulacijeKpd) {
        	createReceiptKpdInfo(stringBuilder);
        }

        // EFT - Terminal
        if(this.getIspisEftPotvrdeAutorizacije()) {
        	prepareIspisEftPotvrdeAutorizacije(stringBuilder);
        }

        //Dodan broj narudzbe na kraju ispisa
        this.createBrojNarudzbe(stringBuilder,16);

        stringBuilder.append("\n");

        //Dodan footer
        stringBuilder.append(this.getRacunFooter());

        // The "{n}" markers of the sections become line breaks.
        String racun = stringBuilder.toString().replaceAll("\\{n}", "\n");
        // The finished receipt is also written to standard output on every build.
        System.out.println(racun);
        return racun;
    }

	/**
	 * Appends the terminal slip only when terminalData is present and does not report doesntExist.
	 * Otherwise the else branch calls createEftInfo, which appends nothing.
	 */
	private void prepareIspisEftPotvrdeAutorizacije(StringBuilder stringBuilder) {
		if (!Objects.isNull(terminalData) && !terminalData.doesntExist()) {
			this.createTerminalEftInfo(stringBuilder);
		} else {
			this.createEftInfo(stringBuilder);
		}
	}

	private void createNapojnicaInfo(StringBuilder stringBuilder) {
		// The tip table is printed only when a tip amount is set: a header, a divider and one row
		// pairing napojnicaVP with the amount.
		if(Objects.nonNull(iznosNapojnice)) {
			stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(BUNDLE.getString("report.label.napojnicaTip"),BUNDLE.getString("report.label.iznos"), 32));

			stringBuilder.append("{n}")
						 .append("--------------------------------")
						 .append("{n}");

			stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(napojnicaVP, this.getIznosNapojnice(), 32));
			stringBuilder.append("\n");
		}
	}

    /**
     * Appends the header centred with getCentrirano in 32 columns and returns the same builder.
     * create60Racun uses the no-argument getRacunHeader, which centres in 31 columns.
     */
    public StringBuilder getRacunHeader(StringBuilder racun) {
        return racun
                .append(UtilitiesText.getCentrirano(this.racunHeader, 32));
    }

    /*============================ VALUE GETTERS ============================*/

    private String createLineValue(String string, String value) {
        // Returns "" for a null or empty value, so callers can append the result without a check.
        // Otherwise it returns the bundle label plus ":" and the value at column 16.
        return isNullOrEmpty(value) ? "" : createEftKeyValueLine(BUNDLE.getString(string)+":",value) ;
    }

    private String createEftKeyValueLine(String key,String value) {
        // Same column-16 layout as createKeyValueLines, but on a 32-character line instead of 31.
        return UtilitiesText.getStringFormatedAtIndex(key,value, 32, 16);
    }

    /**
     * Right-aligns the amount so that it ends 17 minus the label length columns after the total
     * label. It takes that many blanks and cuts off as many leading characters as the amount is
     * long: a 6-character label leaves 11 columns, so a 6-character amount gets 5 blanks before
     * it. An amount longer than the pad makes substring throw.
     */
    @Override
    public String getIznosDomaca() {

        String iznosDomaca = TextFormatter.getCurrency(this.iznosDomaca, 2);

        // OUT LINE
        // RED: |***** (total) - (iznosDomaca) *****|

        int totalNazivyLength = getTotalNaziv().length();

        // ispunjavanje prazninama
        return UtilitiesText.getEmptyString(17 - totalNazivyLength).substring(iznosDomaca.length()) + iznosDomaca;
    }

    /**
     * Same right-alignment as getIznosDomaca, but within 28 minus the given label length. For
     * example, a label length of 20 leaves 8 columns, so a 6-character amount gets 2 leading
     * blanks.
     */
    @Override
    public String getIznosDomacaBezPrepaida(int totalNazivNoPrepaid) {

        String iznosDomaca = TextFormatter.getCurrency(this.totalIznosBezPrepaida, 2);

        // OUT LINE
        // RED: |***** (total bez prepaida) - (iznosDomaca) *****|
        int iznosDomacaLength = iznosDomaca.length();

        // ispunjavanje prazninama
        return UtilitiesText.getEmptyString(28 - totalNazivNoPrepaid).substring(iznosDomacaLength) + iznosDomaca;
    }

    @Override
    public String getIznosStrana() {
        return TextFormatter.getCurrency(this.iznosStrana, 2);
    }

    @Override
    public String getUkupnoPorez() {
        return TextFormatter.getCurrency(this.ukupnoPorez, 2);
    }

    /**
     * Centred in 31 columns, one less than the body width.
     */
    @Override
    public String getRacunHeader() {
        return UtilitiesText.getCentered(this.racunHeader, 31);
    }

    /**
     * The 60 variant of the tip percentages is stored through the parent's general setter.
     */
    @Override
    public void setPostociNapojnice60(String postociNapojnice60) {
        super.setPostociNapojnice(postociNapojnice60);
    }

    /**
     * Returns null when there is no discount. Otherwise it returns the negated amount to two
     * decimals, right-aligned in 13 columns, so a 6-character amount gets 7 leading blanks.
     */
    @Override
    public String getPopust() {
        if (null == this.popust)
            return null;

        String popust = TextFormatter.getCurrency(this.popust.negate(), 2);

        return UtilitiesText.getEmptyString(13).substring(popust.length()) + popust;
    }

    /**
     * Breaks long note text into lines of at most 32 columns through getStringWithNewLine; the two
     * getters below do the same.
     */
    @Override
    public String getNapomena() {
        return UtilitiesText.getStringWithNewLine(this.napomena, 32);
    }

    @Override
    public String getPorezniDogadjaj() {
        return UtilitiesText.getStringWithNewLine(this.porezniDogadjaj, 32);
    }

    @Override
    public String getFormatedNapomena() {
        return UtilitiesText.getStringWithNewLine(this.formatedNapomena, 32);
    }

    /**
     * Banners are centred in 16 columns with bold support and in 32 without it; the duplicate and
     * storno getters use the same rule.
     */
    @Override
    public String getNijeRacunText() {
        return this.getCenteredWithBoldSupport(BUNDLE.getString("report.nijeRacun"), (this.boldSupport? 16 : 32));
    }

    /**
     * Receipt label on the left and the receipt number from column 16.
     */
    @Override
    public String getRacunLabel() {
        return createKeyValueLines(this.racunLabel,this.brojRacuna);
    }

    /**
     * The label depends on which id is lower. With id 5 and stornoId 9 it prints the
     * cancelled-receipt label; with id 9 and stornoId 5 it prints the storno-receipt label. The
     * value is the sequence number and year joined by "/".
     */
    @Override
    public String getStornoRacunText() {
        return null == this.stornoRacun ? "" :
                createKeyValueLines((this.stornoRacun.getId() < this.stornoRacun.getStornoId()) ?
                                BUNDLE.getString("report.storniraniRacun") : BUNDLE.getString("report.stornoRacun"),
                        stornoRacun.getRedniBrojRacuna() + "/" + stornoRacun.getGodina());
    }

    /**
     * Quantity is formatted to three decimals and both amounts to two, then placed in the 8, 11
     * and 13 column layout.
     */
    @Override
    public String getPovratnaNaknada() {
        String kolicina = TextFormatter.getCurrency(this.povratnaNaknadaKolicina, 3);
        String iznos = TextFormatter.getCurrency(this.povratnaNaknadaIznos, 2);
        String total = TextFormatter.getCurrency(this.povratnaNaknadaTotal, 2);

        return createThreeColumnsLines(kolicina,iznos,total);
    }

    @Override
    public String getDuplikatText() {
        return this.getCenteredWithBoldSupport(BUNDLE.getString("report.duplikat"), (this.boldSupport ? 16 : 32));
    }

    @Override
    public String getStornoText() {
        return this.getCenteredWithBoldSupport(BUNDLE.getString("report.storno"), (this.boldSupport ? 16 : 32));
    }

    /**
     * With bold support the order number is centred in 16 columns with bold handling; otherwise it
     * is centred as plain text in 32 columns.
     */
    @Override
    public String getBrNarudzbeText() {
    	if (this.boldSupport) {
    		return this.getCenteredWithBoldSupport(this.brojNarudzbe, (this.boldSupport ? 16 : 32) );
    	} else {
    		return UtilitiesText.getCentered(this.brojNarudzbe, 32);
    	}
    }

    /**
     * Returns "" when no foreign-currency label is set; otherwise it returns that label on the
     * left and the foreign amount on the right of a 32-column line.
     */
    public String getStranaValutaString(int firstColumnLength, int secondColumnLength, int thirdColumnLength) {
        if (null == this.stranaValutaString) return "";
        return UtilitiesText.getLeftRightFormattedLine(this.stranaValutaString, this.getIznosStrana(), 32);
    }

    /**
     * The footer is centred in 31 columns by the textual-print helper.
     */
    @Override
    public String getRacunFooter() {
        return UtilitiesText.getCenteredFormatedStringForTextualPrint(this.racunFooter, 31);
    }
}
