/*
 * Builds the text of a receipt for the printer kind "80" as one string, laid out in 40 columns, or
 * 20 where bold text is supported. A caller fills the fields through the setters and then calls
 * buildString. buildString appends the sections in a fixed order: header, optional notices, head
 * info, items, totals, payments, fiscal codes, tax recap, tip, additional info, optional EFT
 * slips, order number and footer. Labels come from the "Reports" resource bundle in the fiscal
 * system's language. The tax recap is delegated to a builder chosen by the fiscal system code.
 * Several Boolean wrapper fields are unboxed during the build, so they must be set first.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.pms.opera.Subtotal;
import hr.taltalix.pos.pms.opera.SubtotalsMap;
import hr.taltalix.pos.print.eft.EftTerminalData;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mutable, single-use builder: every setter only stores a value, and all formatting happens when
 * getters or buildString read those values back.
 */
public class Racun80ReportBuilder {

    /**
     * Label source for every printed caption, loaded once in the constructor from the "Reports"
     * bundle for the fiscal system's language.
     */
    protected ResourceBundle BUNDLE;
    private static final String PRINTER_80 = "80";
    /**
     * Column at which createKeyValueLines places the value within a 40-character line, so
     * head-info values line up under each other.
     */
    private static final Integer VALUES_POSITION_INDEX = 16;
    protected String racunHeader;
    protected String kasaSifra;
    protected String brojRacuna;
    protected Date datumRacuna;
    protected Date datumIspisa;
    protected String racunKonobar;
    protected String vrstePlacanja;
    protected String kupac;
    protected String stol;
    protected boolean storno;
    protected boolean duplikat;
    protected String domacaValutaString;
    protected BigDecimal iznosDomaca;
    protected String stranaValutaString;
    protected BigDecimal iznosStrana;
    BigDecimal ukupnoPorez;
    String racunFooter;
    protected boolean r1;

    protected BigDecimal popust;
    protected BigDecimal total;

    protected Racun stornoRacun;
    /**
     * One builder per receipt item; createReceiptStavke iterates the array, so it must be non-null
     * before buildString, while an empty array prints only the headers and rulers.
     */
    protected StavkeReportBuilder[] stavke;
    protected PorezDataReportContainer[] porezi;
    protected String porezniDogadjaj;
    protected String napomena;
    boolean brojGostijuPrikaz;
    protected Integer brojGostiju;
    protected boolean prikazOsnovice;
    Boolean isPrateciDokument;
    String zastitniKod;
    protected String jir;
    protected String paragon;
    Boolean prikazPovratneNaknade;
    /**
     * These three start at zero, so getPovratnaNaknada formats zeros rather than failing when the
     * deposit values are never set.
     */
    BigDecimal povratnaNaknadaKolicina = BigDecimal.ZERO;
    BigDecimal povratnaNaknadaIznos = BigDecimal.ZERO;
    BigDecimal povratnaNaknadaTotal = BigDecimal.ZERO;
    String formatedNapomena;
    protected String so;
    private String paragonSI;
    protected boolean kontrolnaTraka;
    protected boolean paycard;
    protected String loyaltyClan;
    protected Boolean prepaid;
    Boolean prijevodDodInfo;
    protected String iznosNaKartici;
    protected String preostaliIznosNaKartici;
    protected final boolean boldSupport;
    private String qrCode;
    private String iznosNaKarticiPaycard;
    /**
     * Default label for the grand-total line; getTotalLine and getIznosDomaca both measure its
     * length when placing the amount.
     */
    protected String totalNaziv = "TOTAL:";
    protected Boolean isSubvencija;
    protected Boolean isHnbSubvencija;
    private String iznosNeoporeziveSubvencijePrijeNaplate;
    private String iznosOporeziveSubvencijePrijeNaplate;
    private String iznosNeoporeziveSubvencijePoslije;
    private String iznosOporeziveSubvencijePoslije;
    BigDecimal totalIznosBezPrepaida;
    protected String totalBezPrepaidNaziv;
    protected List<NaplataRacuna> naplateRacuna;
    protected List<NaplataRacuna> sveNaplateRacuna;
    private Boolean isIspisEftPotvrdeAutorizacije;
    protected static final String STORNO = "STORNO";
    private String prepaidNaziv;
    protected String stornoAutorizirao;
    protected Boolean isPrintNapojnica;
    protected Boolean isPotpis;
    /**
     * Defaults to true so the date line is printed unless a caller turns it off; the other Boolean
     * wrappers have no default and stay null until set.
     */
    protected Boolean isIspisDatumaNaRacunu = true;
    protected boolean ispisNarudzbeNaRn;
    protected String brojNarudzbe;
    protected String prijevodDodatniInfoLabel;
    private String preostaliIznosNaKarticiStrana;
    private boolean prikazProtuvrijednosti;
    private String iznosNaKarticiPaycardStrana;
    protected String oznakaFiskalnogSustava;
    protected Boolean isUredajZaPotpisivanjeUKvaru;
    protected SubtotalsMap subtotalsMap;
    protected String postociNapojnice;
    protected BigDecimal iznosNapojnice;
    protected String napojnicaVP;
    protected BigDecimal loyaltyPopust;
    protected String sifraKonobara;
    private Date vrijemeFiskalizacije;

    /**
     * The fiscal system is kept only as its toString text; getBuilder80 and
     * createFiskalizacijaInfo compare that text with the AT and HR constants. Its language selects
     * the resource bundle.
     */
    public Racun80ReportBuilder(boolean boldSupport, OznakaFiskalnogSustava oznakaFiskalnogSustava) {
        this.boldSupport = boldSupport;
        this.oznakaFiskalnogSustava = oznakaFiskalnogSustava.toString();
        BUNDLE = UtilitiesText.getResourceBundleForName("Reports", oznakaFiskalnogSustava.getJezik());
    }

    public void setRacunHeader(String racunHeader) {
        this.racunHeader = racunHeader;
    }

    protected String getKasaSifra() {
        return kasaSifra;
    }

    public void setKasaSifra(String kasaSifra) {
        this.kasaSifra = kasaSifra;
    }

    public void setBrojRacuna(String brojRacuna) {
        this.brojRacuna = brojRacuna;
    }

    public void setDatumRacuna(Date datumRacuna) {
        this.datumRacuna = datumRacuna;
    }

    public void setDatumIspisa(Date datumIspisa) {
        this.datumIspisa = datumIspisa;
    }

    public void setRacunKonobar(String racunKonobar) {
        this.racunKonobar = racunKonobar;
    }

    public void setVrstePlacanja(String vrstePlacanja) {
        this.vrstePlacanja = vrstePlacanja;
    }

    public void setNaplateRacuna(List<NaplataRacuna> naplateRacuna) {
        this.naplateRacuna = naplateRacuna;
    }

    public void setSveNaplateRacuna(List<NaplataRacuna> sveNaplateRacuna) {
        this.sveNaplateRacuna = sveNaplateRacuna;
    }

    public void setSubtotalsMap(SubtotalsMap subtotalsMap) {
        this.subtotalsMap = subtotalsMap;
    }

    public void setKupac(String kupac) {
        this.kupac = kupac;
    }

    public void setStol(String stol) {
        this.stol = stol;
    }

    public void setStorno(boolean storno) {
        this.storno = storno;
    }

    public void setDuplikat(boolean duplikat) {
        this.duplikat = duplikat;
    }

    public void setDomacaValutaString(String domacaValutaString) {
        this.domacaValutaString = domacaValutaString;
    }

    public void setIznosDomaca(BigDecimal iznosDomaca) {
        this.iznosDomaca = iznosDomaca;
    }

    public void setStranaValutaString(String stranaValutaString) {
        this.stranaValutaString = stranaValutaString;
    }

    public void setIznosStrana(BigDecimal iznosStrana) {
        this.iznosStrana = iznosStrana;
    }

    public void setUkupnoPorez(BigDecimal ukupnoPorez) {
        this.ukupnoPorez = ukupnoPorez;
    }

    public void setRacunFooter(String racunFooter) {
        this.racunFooter = racunFooter;
    }

    public void setPopust(BigDecimal popust) {
        this.popust = popust;
    }

    /**
     * Centres the header in 40 columns; the header is never bolded, so it ignores boldSupport.
     */
    public String getRacunHeader() {
        return UtilitiesText.getCentrirano(racunHeader, 40);
    }

    public String getDatumRacuna() {
        return TextFormatter.getDate(datumRacuna);
    }

    public String getDatumIspisa() {
        return UtilitiesDate.format(datumIspisa, UtilitiesDate.DEFAULT_DATETIME_FORMAT);
    }

    public void setR1(boolean r1) {
        this.r1 = r1;
    }

    /**
     * Yields "R1" only when the flag is set, otherwise an empty string; createReceiptHeadInfo
     * prints it right-aligned.
     */
    public String getR1() {
        return !r1 ? "" : "R1";
    }

    public void setPaycard(boolean paycard) {
        this.paycard = paycard;
    }

    public boolean isPaycard() {
        return paycard;
    }

    public String getStornoText() {
        // Centres in 20 columns under bold support and 40 otherwise, then wraps the result in bold
        // markers when bold is supported; getDuplikatText and getNijeRacunText use the same rule.
        return getCenteredWithBoldSupport(BUNDLE.getString("report.storno"), boldSupport ? 20 : 40);
    }

    public String getDuplikatText() {
        return getCenteredWithBoldSupport(BUNDLE.getString("report.duplikat"), boldSupport ? 20 : 40);
    }

    public String getDomacaValutaString() {
        // Pads the currency label on the right to three characters, e.g. "KN" becomes "KN " and
        // "EUR" is unchanged. A label longer than three characters makes substring throw
        // StringIndexOutOfBoundsException, and a null label throws NullPointerException.
        return domacaValutaString + UtilitiesText.getEmptyString(3).substring(domacaValutaString.length());
    }

    private String generateTotalLine(String totalNaziv, String domacaValuta, BigDecimal iznos, int printLineWidth) {
        // Left part is the label, a space, the currency and a trailing space, e.g. "TOTAL: EUR ";
        // the formatted amount with two decimals is pushed to the right edge of printLineWidth.
        return UtilitiesText.getLeftRightFormattedLine(String.format("%1$s %2$s ", totalNaziv, domacaValuta),
                TextFormatter.getCurrency(iznos, 2), printLineWidth);
    }

    public String getIznosDomaca() {
        // Right-aligns the domestic amount after the total label. The padding comes from
        // getEmptyString with the label length taken away, after skipping as many characters as
        // the amount has.
        String iznosDomaca = TextFormatter.getCurrency(this.iznosDomaca, 2);
        int totalNazivlength = totalNaziv.length();
        int iznosDomacaLength = iznosDomaca.length();
        // Checks whether the label and amount fit in 15 characters. For example, a 6-character
        // "TOTAL:" and a 6-character amount leave 3, which is not negative. Under bold support the
        // amount is then placed using 15 - 6 = 9 padding characters minus the 6 of the amount.
        int emptySpaces = 15 - totalNazivlength - iznosDomacaLength;

        // When they do not fit, e.g. a 10-character amount gives 15 - 6 - 10 = -1, bold output
        // moves the amount to a new line with a 30-column budget. Without bold support it falls
        // through to the 35-column rule below.
        if (emptySpaces < 0) {
            if (boldSupport) {
                // The "\n\r" pair starts the amount on a fresh line; the amount is then
                // right-aligned using 30 minus the label length.
                return "\n\r" + UtilitiesText.getEmptyString(30 - totalNazivlength).substring(iznosDomacaLength) + iznosDomaca;
            }

        } else if (boldSupport) {
            return UtilitiesText.getEmptyString(15 - totalNazivlength).substring(iznosDomacaLength) + iznosDomaca;
        }
        // Non-bold placement: 35 minus the label length is the field the amount is right-aligned
        // in. An amount longer than that field throws StringIndexOutOfBoundsException.
        return UtilitiesText.getEmptyString(35 - totalNazivlength).substring(iznosDomacaLength) + iznosDomaca;
    }

    public String getIznosDomacaBezPrepaida(int totalNazivNoPrepaid) {
        // Same right-alignment for the total without prepaid, in a field of 36 minus the label
        // length. For a 10-character label that leaves 26 characters for the padding and the
        // amount together.
        String iznosDomaca = TextFormatter.getCurrency(totalIznosBezPrepaida, 2);
        int iznosDomacaLength = iznosDomaca.length();
        return UtilitiesText.getEmptyString(36 - totalNazivNoPrepaid).substring(iznosDomacaLength) + iznosDomaca;
    }

    public String getStranaValutaString() {
        // No foreign-currency label means no foreign line at all. With a label, the foreign
        // amount, or an empty string when it is null, goes to the right edge of 40 columns.
        if (null == stranaValutaString) {
            return "";
        }

        return UtilitiesText.getLeftRightFormattedLine(stranaValutaString, getIznosStrana(), 40);
    }

    protected String getIznosStrana() {
        if (null == this.iznosStrana) {
            return "";
        }
        String iznosStrana = TextFormatter.getCurrency(this.iznosStrana, 2);
        return iznosStrana;
    }

    protected String getIznosNapojnice() {
        if (null == this.iznosNapojnice) {
            return "";
        }
        String iznosNapojnice = TextFormatter.getCurrency(this.iznosNapojnice, 2);
        return iznosNapojnice;
    }

    public String getUkupnoPorez() {
        String ukupnoPorez = TextFormatter.getCurrency(this.ukupnoPorez, 2);
        // Right-aligns the tax total in a 25-character field; the caller then places that field at
        // the right edge of the 40-column line. getTotal below does the same for the total.
        return UtilitiesText.getEmptyString(25).substring(ukupnoPorez.length()) + ukupnoPorez;
    }

    public String getRacunFooter() {
        // The footer may carry <text>…</text> blocks that are centred separately; see
        // getFormatedStringForTextualPrint.
        return getFormatedStringForTextualPrint(racunFooter, 40);
    }

    protected String getFormatedStringForTextualPrint(String tekst, int pageSize) {
        // DOTALL lets one block span several lines, and the reluctant .*? stops each match at the
        // nearest closing tag, so two blocks stay separate.
        Pattern pattern = Pattern.compile("<text>(.*?)</text>", Pattern.DOTALL);
        Matcher matcher = pattern.matcher(racunFooter);
        StringBuilder sb = new StringBuilder();
        boolean matches = false;
        // Each block is centred on its own line preceded by a newline. If the footer has no block
        // at all, the whole footer is centred as one piece.
        while (matcher.find()) {
            sb.append("\n").append(UtilitiesText.getCentered(matcher.group(1), pageSize));
            matches = true;
        }
        return matches ? sb.toString() : UtilitiesText.getCentered(racunFooter, pageSize);
    }

    public String getTotal() {
        String total = TextFormatter.getCurrency(this.total, 2);
        return UtilitiesText.getEmptyString(25).substring(total.length()) + total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public String getPopust() {
        // Returns null rather than an empty string when no discount is set. The discount is
        // negated for printing, so a stored 5.00 shows as a negative amount right-aligned in 21
        // characters.
        if (null == popust) {
            return null;
        }

        String popust = TextFormatter.getCurrency(this.popust.negate(), 2);
        return UtilitiesText.getEmptyString(21).substring(popust.length()) + popust;
    }

    public String getStornoRacunText() {
        // Prints the linked receipt as "number/year". The label depends on isStornoRacun, i.e.
        // whether this document is the cancelling one or the cancelled one. An unset linked
        // receipt gives an empty string.
        return null == stornoRacun ? "" : createKeyValueLines(isStornoRacun() ? BUNDLE.getString("report.storniraniRacun") : BUNDLE.getString("report.stornoRacun"), stornoRacun.getRedniBrojRacuna() + "/" + stornoRacun.getGodina());
    }

    public void setStornoRacunText(Racun stornoRacun) {
        this.stornoRacun = stornoRacun;
    }

    public void setStavke(StavkeReportBuilder[] stavke) {
        this.stavke = stavke;
    }

    public StavkeReportBuilder[] getStavke() {
        return stavke;
    }

    public void setPorezi(PorezDataReportContainer[] porezi) {
        this.porezi = porezi;
    }

    public PorezDataReportContainer[] getPorezi() {
        return porezi;
    }

    public String getNapomena() {
        return UtilitiesText.getStringWithNewLine(napomena, 40);
    }

    public void setNapomena(String napomena) {
        this.napomena = napomena;
    }

    public String getPorezniDogadjaj() {
        return UtilitiesText.getStringWithNewLine(porezniDogadjaj, 40);
    }

    public void setPorezniDogadjaj(String porezniDogadjaj) {
        this.porezniDogadjaj = porezniDogadjaj;
    }

    public void setBrojGostijuPrikaz(boolean brojGostijuPrikaz) {
        this.brojGostijuPrikaz = brojGostijuPrikaz;
    }

    public void setBrojGostiju(Integer brojGostiju) {
        this.brojGostiju = brojGostiju;
    }

    public void setPrikazOsnoviceNaRacunu(boolean prikazOsnovice) {
        this.prikazOsnovice = prikazOsnovice;
    }

    boolean isPopustDodatak() {
        // A missing or zero discount shows the discount/surcharge block only for a national-bank
        // subsidy. Any other discount value shows it. This method unboxes isSubvencija through
        // isHnbSubvencija, so that field must be set.
        if (null == this.popust || isPopustZero()) {
            return isHnbSubvencija();
        }
        return !isPopustZero();
    }

    private boolean isPopustZero() {
        // BigDecimal.equals compares scale as well as value, so only a zero with the same scale as
        // the rounder's result counts as zero here.
        return new DefaultIznosRounder(2).round(BigDecimal.ZERO).equals(this.popust);
    }

    protected boolean isTotalIznosBezPrepaida() {
        return null != this.totalIznosBezPrepaida;
    }

    public void setPrateciDokument(Boolean isPrateciDokument) {
        this.isPrateciDokument = isPrateciDokument;
    }

    public void setZastintiKod(String zastitniKod) {
        this.zastitniKod = zastitniKod;
    }

    public void setJir(String jir) {
        this.jir = jir;
    }

    public void setParagon(String paragon) {
        this.paragon = paragon;
    }

    boolean getImaZk() {
        // A JIR, protective code, paragon or QR code is printed only when the value is neither
        // null nor empty; the four checks share this rule.
        return null != zastitniKod && !zastitniKod.isEmpty();
    }

    boolean getImaJir() {
        return null != jir && !jir.isEmpty();
    }

    boolean getImaParagon() {
        return null != paragon && !paragon.isEmpty();
    }

    public String getPovratnaNaknada() {
        String kolicina = TextFormatter.getCurrency(povratnaNaknadaKolicina, 2);
        String iznos = TextFormatter.getCurrency(povratnaNaknadaIznos, 2);
        String total = TextFormatter.getCurrency(povratnaNaknadaTotal, 2);
        // Quantity, unit amount and total of the deposit charge, each with two decimals, laid out
        // in three narrow columns.
        return createThreeColumnLinesHalfWidth(kolicina, iznos, total);
    }

    public void setPovratnaNaknadaTotal(BigDecimal povratnaNaknadaTotal) {
        this.povratnaNaknadaTotal = povratnaNaknadaTotal;
    }

    public void setPovratnaNaknadaKolicina(BigDecimal povratnaNaknadaKolicina) {
        this.povratnaNaknadaKolicina = povratnaNaknadaKolicina;
    }

    public void setPovratnaNaknadaIznos(BigDecimal povratnaNaknadaIznos) {
        this.povratnaNaknadaIznos = povratnaNaknadaIznos;
    }

    public void setPrikazPovratneNaknade(Boolean prikazPovratneNaknade) {
        this.prikazPovratneNaknade = prikazPovratneNaknade;
    }

    public String getFormatedNapomena() {
        return UtilitiesText.getStringWithNewLine(formatedNapomena, 40);
    }

    public void setFormatedNapomena(String formatedNapomena) {
        this.formatedNapomena = formatedNapomena;
    }

    public void setSo(String so) {
        this.so = so;
    }

    public void setParagonSI(String paragonSI) {
        this.paragonSI = paragonSI;
    }

    boolean getImaParagonSI() {
        // Same as a non-empty check: length of at least one character.
        return null != paragonSI && paragonSI.length() >= 1;
    }

    public void setKontrolnaTraka(boolean kontrolnaTraka) {
        this.kontrolnaTraka = kontrolnaTraka;
    }

    public String getNijeRacunText() {
        return getCenteredWithBoldSupport(BUNDLE.getString("report.nijeRacun"), boldSupport ? 20 : 40);
    }

    public String getRacunTekst(String brojRacuna) {
        // A control-tape print is titled as a control report instead of a receipt; the number
        // itself is the value column either way.
        String leftColumn = kontrolnaTraka ? BUNDLE.getString("report.title.kontrolniIzvjestaj") : BUNDLE.getString("naziv.racun");
        return createKeyValueLines(leftColumn + ":", brojRacuna);
    }

    String getLoyaltyText() {
        return BUNDLE.getString("report.loyaltyClan");
    }

    public void setLoyaltyClan(String loyaltyClan) {
        this.loyaltyClan = loyaltyClan;
    }

    boolean getImaLoyalty() {
        // Only null suppresses the loyalty line; an empty member string still prints the label.
        return null != loyaltyClan;
    }

    public void setPrepaid(Boolean prepaid) {
        this.prepaid = prepaid;
    }

    public void setPrijevodDodInfo(boolean prijevodDodInfo) {
        this.prijevodDodInfo = prijevodDodInfo;
    }

    public String getPreostaliIznosNaKartici() {
        return preostaliIznosNaKartici;
    }

    public String getPreostaliIznosNaKarticiStrana() {
        return preostaliIznosNaKarticiStrana;
    }

    String getPreostaliIznosTekstSkrac() {
        return BUNDLE.getString("report.preostaliIznosNaKarticiSkrac");
    }

    String getPreostaliIznosTekst() {
        return BUNDLE.getString("report.preostaliIznosNaKartici");
    }

    String getPreostaliIznosTekstEn() {
        return BUNDLE.getString("report.preostaliIznosNaKarticiEn");
    }

    String getLimitTekst() {
        return BUNDLE.getString("report.limit");
    }

    public void setIznosNaKarticiPaycard(String iznosNaKarticiPaycard) {
        this.iznosNaKarticiPaycard = iznosNaKarticiPaycard;
    }

    String getIznosNaKarticiPaycard() {
        return iznosNaKarticiPaycard;
    }

    public String buildString() {
        return create80Racun();
    }

    private String create80Racun() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getRacunHeader()).append("\n");

        // isPrateciDokument and isUredajZaPotpisivanjeUKvaru are Boolean wrappers; leaving either
        // unset makes unboxing throw NullPointerException.
        if (isPrateciDokument) {
            stringBuilder.append(createPrateciDokumentHeader())
                    .append("\n\n");
        }
        if (isUredajZaPotpisivanjeUKvaru) {
            stringBuilder.append(createUredajZaPotpisivanjeUKvaruHeader(40)).append("\n\n");
        }

        // Section order here is the printed order, and each helper appends straight into the
        // shared builder. Moving a call moves that block on paper.
        createReceiptHeadInfo(stringBuilder);
        createReceiptStavke(stringBuilder);
        createReceiptTotal(stringBuilder);
        createReceiptVrstePlacanja(stringBuilder);
        createFiskalizacijaInfo(stringBuilder);
        // Blank line separating the fiscal codes, or the QR block which ends without a newline,
        // from the tax recap.
        stringBuilder.append("\n");
        createReceiptPorezInfo(stringBuilder);
        createNapojnicaInfo(stringBuilder);
        createAdditionalInfo(stringBuilder);

        // Unboxes the EFT flag, so it must be set; with it true, an authorisation slip is printed
        // for each payment that has a transaction id.
        if (getIspisEftPotvrdeAutorizacije()) {
            createEftInfo(stringBuilder);
        }
        
        // Passes a 20-column width for the order number; getBrNarudzbeText has already centred it
        // once at its own width.
        createBrojNarudzbe(stringBuilder, 20);
        stringBuilder.append("\n");
        stringBuilder.append(this.getRacunFooter());

        String racun = stringBuilder.toString();
        
        // The finished receipt is also written to standard output before it is returned.
        System.out.println(racun);

        return racun;
    }

    protected void createNapojnica(StringBuilder stringBuilder, String iznosNapojniceLines) {
        // The tip line with its signature rule is printed only when tip printing is enabled and
        // the receipt is not a cancellation. isPrintNapojnica must be non-null.
        if (isPrintNapojnica && !storno) {
            stringBuilder
                    .append("\n")
                    .append(iznosNapojniceLines)
                    .append("\n\n");
        }
        
        // Tip percentages are printed regardless of the cancellation state, whenever the text is
        // non-empty.
        if (!UtilitiesText.isNullOrEmpty(postociNapojnice)) {
            stringBuilder
                    .append(postociNapojnice)
                    .append("\n");
        }
    }

    private String createPrateciDokumentHeader() {
        return UtilitiesText.getCentered(BUNDLE.getString("report.label.ovoNijeFiskaliziraniRacun"), 40);
    }

    /**
     * Takes the line width so callers can centre the signing-device notice for layouts other than
     * 40 columns.
     */
    protected String createUredajZaPotpisivanjeUKvaruHeader(int printSupport) {
        return UtilitiesText.getCentered(BUNDLE.getString("report.label.sigurnosniUredajUKvaru"), printSupport);
    }

    private void createReceiptHeadInfo(StringBuilder stringBuilder) {
        // Head block lines are appended in printed order. Value lines use createKeyValueLines, so
        // every value starts at column 16.
        if (r1) {
            stringBuilder.append(UtilitiesText.getLeftRightFormattedLine("", this.getR1(), 40)).append("\n");
        }
        stringBuilder.append(this.getRacunTekst(brojRacuna)).append("\n");
        if (storno) {
            // A cancellation prints the linked receipt reference, which getStornoRacunText leaves
            // empty when no linked receipt was set.
            stringBuilder.append(this.getStornoRacunText()).append("\n");
        }
        if (this.getImaParagonSI()) {
            stringBuilder.append(BUNDLE.getString("report.label.paragon")).append(":").append(paragonSI).append("\n");
        }

        String sifraKase = this.getKasaSifra();
        if (!isNullOrEmpty(sifraKase)) {
            stringBuilder.append(this.createKeyValueLines(BUNDLE.getString("report.label.kasa") + ":", sifraKase)).append("\n");
        }

        if (isIspisDatumaNaRacunu) {
            stringBuilder.append(this.createKeyValueLines(BUNDLE.getString("report.label.datumRacuna") + ":", this.getDatumRacuna())).append("\n");
        }
        stringBuilder.append(this.createKeyValueLines(BUNDLE.getString("report.label.vrijemeRacuna") + ":", this.getDatumIspisa())).append("\n");
        if (brojGostijuPrikaz) {
            // brojGostiju is unboxed through toString when the guest count is shown, so it must be
            // set whenever brojGostijuPrikaz is true.
            stringBuilder.append(this.createKeyValueLines(BUNDLE.getString("report.label.brojGostiju") + ":", brojGostiju.toString())).append("\n");
        }
        if (stol != null && !stol.equals("")) {
            stringBuilder.append(this.createKeyValueLines(BUNDLE.getString("report.label.stol") + ":", stol)).append("\n");
        }
        stringBuilder.append(this.createKeyValueLines(BUNDLE.getString("report.label.izdao") + ":", racunKonobar)).append("\n");
        if (null != this.stornoAutorizirao) {
            stringBuilder.append(this.createKeyValueLines(BUNDLE.getString("report.label.autorizirao") + ":", stornoAutorizirao)).append("\n");
        }
        
        // For a national-bank subsidy, the non-taxable and taxable subsidy balances before
        // purchase are printed in three columns: label, currency and the preformatted amount
        // string as set.
        if (this.isHnbSubvencija()) {
            stringBuilder.append(BUNDLE.getString("report.label.subvencijePrije") + ":").append("\n");
            String neOporezivaSubvencijaPrijeKupovine = UtilitiesText.getThreeColumnsFormatedString(BUNDLE.getString("report.label.NeOporeziva") + ":", domacaValutaString, getIznosNeoporeziveSubvencijePrijeNaplate(), -13, 8, 19);
            String oporezivaSubvencijaPrijeKupovine = UtilitiesText.getThreeColumnsFormatedString(BUNDLE.getString("report.label.oporeziva") + ":", domacaValutaString, getIznosOporeziveSubvencijePrijeNaplate(), -13, 8, 19) ;
            stringBuilder.append(neOporezivaSubvencijaPrijeKupovine);
            stringBuilder.append("\n");
            stringBuilder.append(oporezivaSubvencijaPrijeKupovine);
            stringBuilder.append("\n");
        }
        
        if (so != null) {
            stringBuilder.append(this.createKeyValueLines(BUNDLE.getString("report.label.so") + ":", so)).append("\n");
        }
        if (kupac != null) {
            stringBuilder.append(this.createKeyValueLines(BUNDLE.getString("report.label.gostkupac") + ":", kupac)).append("\n");
        }
        // The bold cancellation banner appears only on the cancelling receipt. isStornoRacun
        // dereferences stornoRacun, so a cancellation needs the linked receipt set.
        if (storno && this.isStornoRacun()) {
            stringBuilder.append("\n").append(this.getStornoText()).append("\n");
        }
        if (duplikat) {
            stringBuilder.append("\n").append(this.getDuplikatText()).append("\n");
        }
        if (kontrolnaTraka) {
            stringBuilder.append("\n").append(this.getNijeRacunText()).append("\n");
        }
    }

    protected boolean isStornoRacun() {
        // The document counts as the cancelling one when its id is lower than its cancellation id.
        // Example: id 10 with stornoId 12 is true, while id 12 with stornoId 10 is false.
        return stornoRacun.getId() < stornoRacun.getStornoId();
    }

    private void createReceiptStavke(StringBuilder stringBuilder) {
        stringBuilder.append("\n").append(BUNDLE.getString("report.label.stavke.naziv")).append("\n");
        // Column captions are laid out in widths 8, 11, 10 and 11, totalling 40; each item then
        // formats itself for printer kind "80".
        stringBuilder.append(createFourColumnLines(BUNDLE.getString("report.label.stavke.kolicina"), BUNDLE.getString("report.label.stavke.cijena"), BUNDLE.getString("report.label.stavke.popustDodatakPostotak"), BUNDLE.getString("report.label.stavke.iznos"))).append("\n").append("----------------------------------------\n");

        for (StavkeReportBuilder stavkeReportBuilder : stavke) {
            stringBuilder.append(stavkeReportBuilder.buildString(PRINTER_80)).append("\n");
        }
        stringBuilder.append("----------------------------------------\n");
    }

    protected void createOperaSubtotals(StringBuilder sb, SubtotalsMap subtotalsMap, int pageSize) {

        // No subtotal map, and nothing is printed, not even the header.
        if (Objects.isNull(subtotalsMap)) {
            return;
        }

        Iterator<Integer> iterator = subtotalsMap.keySet().iterator();
        // Each subtotal gets half the page minus two characters: 40 / 2 - 2 = 18. This leaves room
        // between the two subtotals sharing a line.
        int length = pageSize / 2 - 2;

        String headerLine = UtilitiesText.getLeftRightFormattedLine(
                BUNDLE.getString("report.label.formatedNapomena.grupa"),
                BUNDLE.getString("report.label.formatedNapomena.iznos"), length);
        sb.append(headerLine).append("\n");

        // Subtotals are printed two per line
        while (iterator.hasNext()) {
            // Keys are consumed two at a time, one for the left and one for the right half. With
            // three subtotals the second line has only a left half. The order follows the map's
            // key set iteration.
            final Subtotal left = subtotalsMap.get(iterator.next());
            final Subtotal right = iterator.hasNext()
                    ? subtotalsMap.get(iterator.next())
                    : null;
            final String subtotalLine = getSubtotalLine(left, right, pageSize, length);
            sb.append(subtotalLine).append("\n");
        }
    }

    /**
     * Formats each subtotal as name and amount within length characters, then places the two
     * halves at the left and right edges of pageSize. A null subtotal becomes an empty half.
     */
    public String getSubtotalLine(final Subtotal subtotal1, final Subtotal subtotal2,
            int pageSize, int length) {
        final String left = getStringForSubtotal(subtotal1, length);
        final String right = getStringForSubtotal(subtotal2, length);
        return UtilitiesText.getLeftRightFormattedLine(left, right, pageSize);
    }

    private String getStringForSubtotal(Subtotal subtotal, int length) {
        if (Objects.isNull(subtotal)) {
            return "";
        }

        return UtilitiesText.getLeftRightFormattedLine(
                subtotal.getName(), subtotal.getUkupniIznosPrint(), length);
    }

    private void createReceiptTotal(StringBuilder stringBuilder) {
        // The total line is 20 columns wide under bold support and 40 otherwise, wrapped in bold
        // markers when supported.
        stringBuilder.append(this.getTotalLine(20, 40)).append("\n");
        // The total without prepaid is printed only when both its amount and its label are set;
        // getTotalIznosBezPrepaidaLine measures the label's length.
        if (isTotalIznosBezPrepaida() && null != this.totalBezPrepaidNaziv) {
            stringBuilder.append(this.getTotalIznosBezPrepaidaLine()).append("\n");
        }
        if (null != this.iznosStrana) {
            stringBuilder.append(this.getStranaValutaString()).append("\n");
        }
        if (this.isPopustDodatak()) {
            stringBuilder.append("\n");
            String popustDodatak = createPopustDodatak();
            stringBuilder.append(popustDodatak);
        }
        // For a national-bank subsidy, the loyalty amount is labelled as the taxable subsidy
        // instead of a loyalty discount. It is negated by getLoyaltyPopust.
        if (this.isLoyaltyPopust()) {
            stringBuilder.append("\n");
            String loyaltyLabel = this.isHnbSubvencija() ? BUNDLE.getString("report.label.oporezivaSubvencija") : BUNDLE.getString("report.label.loyaltyPopust");
            stringBuilder.append(UtilitiesText.getThreeColumnsFormatedString(loyaltyLabel, this.getDomacaValutaString(), this.getLoyaltyPopust(), -23, 5, 12)).append("\n");
        }
        if (paycard) {
            stringBuilder
                    .append("\n")
                    .append(UtilitiesText.getCentered(BUNDLE.getString("report.label.paycard").toUpperCase(), 40))
                    .append("\n");
        }
        // prepaid is unboxed here and again in createAdditionalInfo, so it must be set. The
        // prepaid name is printed only when it is non-empty.
        if (prepaid && this.isPrepaidNazivNapunjen(prepaidNaziv)) {
            stringBuilder
                    .append("\n")
                    .append(UtilitiesText.getCentered(prepaidNaziv.toUpperCase(), 40))
                    .append("\n");
        }
        stringBuilder.append("\n");
    }

    protected String createPopustDodatak() {
        // For a subsidy, the negated discount goes in three columns: label, currency and amount.
        // Otherwise it is label left and amount right across 40, using getPopust's right-aligned
        // text. The three-column text is built in both cases but returned only for a subsidy.
        String popustDodatakaLabel = this.isHnbSubvencija() ? BUNDLE.getString("report.label.neoporezivaSubvencija") : BUNDLE.getString("report.label.popustDodatak");
        String popust = TextFormatter.getCurrency(this.popust.negate(), 2);

        String neporezivaSubvencija = UtilitiesText.getThreeColumnsFormatedString(popustDodatakaLabel + ":", this.getDomacaValutaString(), popust, -24, 4, 12);
        if (this.isHnbSubvencija()) {
            return neporezivaSubvencija;
        } else {
            return UtilitiesText.getLeftRightFormattedLine(popustDodatakaLabel, this.getPopust(), 40);
        }
    }

    protected boolean isPrepaidNazivNapunjen(String prepaidNaziv) {
        return !UtilitiesText.isNullOrEmpty(prepaidNaziv);
    }

    private void createReceiptVrstePlacanja(StringBuilder stringBuilder) {
        // Caption line, then one line per collected payment with its means of payment and total
        // with two decimals. naplateRacuna must be non-null.
        stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(getVrstaPlacanjaText(), this.getStavkeIznosText(), 40)).append("\n").append("----------------------------------------\n");

        for (NaplataRacuna naplataRacuna : naplateRacuna) {
            String sredstvoNaplate = naplataRacuna.getSredstvoPlacanjaNaziv();
            String iznosNaplate = TextFormatter.getCurrency(naplataRacuna.getTotal(), 2);
            String tekst = UtilitiesText.getLeftRightFormattedLine(sredstvoNaplate, iznosNaplate, 40);
            stringBuilder.append(tekst).append("\n");
        }
        stringBuilder.append("----------------------------------------\n");
    }

    private void createFiskalizacijaInfo(StringBuilder stringBuilder) {
        // Protective code and JIR are left out when the fiscal system is AT; the paragon and QR
        // code do not depend on the system.
        if (this.getImaZk() && !oznakaFiskalnogSustava.equals(OznakaFiskalnogSustava.AT.toString())) {
            stringBuilder.append(BUNDLE.getString("report.label.ZKI")).append(" ").append(zastitniKod).append("\n");
        }

        if (this.getImaJir() && !oznakaFiskalnogSustava.equals(OznakaFiskalnogSustava.AT.toString())) {
            stringBuilder.append(BUNDLE.getString("report.label.JIR")).append(" ").append(jir).append("\n");
        }

        if (this.getImaParagon()) {
            stringBuilder.append(BUNDLE.getString("report.label.paragon")).append(":").append(paragon).append("\n");
        }

        if (this.getImaQrCode()) {
            // The QR payload is wrapped in <fqr> tags for the print layer, with no trailing
            // newline.
            stringBuilder.append("\n").append("<fqr>").append(qrCode).append("</fqr>");
        }
    }

    private void createReceiptPorezInfo(StringBuilder stringBuilder) {
        PorezReportBuilder builder80 = getBuilder80();
        // The chosen builder produces the per-rate tax recap from porezi, the R1 flag and whether
        // tax bases are shown; a ruler and the tax total line follow.
        stringBuilder.append(builder80.getRekapitulacijaPoreza(porezi, r1, prikazOsnovice))
                .append("----------------------------------------\n")
                .append(UtilitiesText.getLeftRightFormattedLine(BUNDLE.getString("report.label.porezUkupno") + ":", this.getUkupnoPorez(), 40))
                .append("\n\n");
    }

    private PorezReportBuilder getBuilder80() {
        // AT and HR get their own recap builders; any other system code falls back to the SI
        // builder.
        if (oznakaFiskalnogSustava.equals(OznakaFiskalnogSustava.AT.toString())) {
            return new PorezReportBuilder80AT();
        } else if (oznakaFiskalnogSustava.equals(OznakaFiskalnogSustava.HR.toString())) {
            return new PorezReportBuilder80HR();
        }
        return new PorezReportBuilder80SI();
    }

    private void createNapojnicaInfo(StringBuilder stringBuilder) {
        // The tip block appears only when a tip amount is set: caption, ruler, then the tip
        // payment name and amount.
        if (Objects.nonNull(iznosNapojnice)) {
            stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(BUNDLE.getString("report.label.napojnicaTip"), BUNDLE.getString("report.label.iznos"), 40));
            stringBuilder.append("\n");
            stringBuilder.append("----------------------------------------\n");
            stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(napojnicaVP, this.getIznosNapojnice(), 40));
            stringBuilder.append("\n").append("\n");
        }
    }

    private void createAdditionalInfo(StringBuilder stringBuilder) {
        // prikazPovratneNaknade is unboxed, so it must be set before building.
        if (prikazPovratneNaknade) {
            stringBuilder.append(BUNDLE.getString("report.label.povratnaNaknada")).append(this.getPovratnaNaknada()).append("\n");
        }
        if (porezniDogadjaj != null) {
            stringBuilder.append(this.getPorezniDogadjaj()).append("\n");
        }
        
        // Subtotals are laid out across the full 40 columns, two to a line.
        createOperaSubtotals(stringBuilder, subtotalsMap, 40);
        
        if (this.getImaLoyalty()) {
            stringBuilder.append(this.createKeyValueLines(this.getLoyaltyText(), loyaltyClan)).append("\n");
        }
        if (napomena != null) {
            stringBuilder.append(BUNDLE.getString("report.label.napomena")).append(":").append("\n").append(this.getNapomena()).append("\n");
        }
        if (prepaid) {
            // prijevodDodInfo is consulted only for prepaid receipts. When it is true, the
            // remaining-balance label is printed in two languages split by a line break, instead
            // of the short form.
            if (!prijevodDodInfo) {
                stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(this.getPreostaliIznosTekstSkrac() + ": " + domacaValutaString, this.getPreostaliIznosNaKartici(), 40));
            } else {
                stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(this.getPreostaliIznosTekst() + " \n" + this.getPreostaliIznosTekstEn() + ": " + domacaValutaString, this.getPreostaliIznosNaKartici(), 40));
            }
            stringBuilder.append("\n");
            // The foreign-currency counter-value of the remaining balance follows only when
            // counter-values are enabled.
            if (isPrikazProtuvrijednosti()) {
                stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(stranaValutaString, this.getPreostaliIznosNaKarticiStrana(), 40));
                stringBuilder.append("\n");
            }
            stringBuilder.append("\n");
        }
        
        // The after-purchase subsidy balances mirror the before-purchase block in
        // createReceiptHeadInfo, with the same column widths.
        if (this.isHnbSubvencija()) {
            stringBuilder.append(BUNDLE.getString("report.label.subvencijeNakon") + ":").append("\n");
            String neOporezivaSubvencijaPoslijeKupovine = UtilitiesText.getThreeColumnsFormatedString(BUNDLE.getString("report.label.NeOporeziva") + ":", domacaValutaString, getIznosNeoporeziveSubvencijePoslije(), -13, 8, 19);
            String oporezivaSubvencijaPoslijeKupovine = UtilitiesText.getThreeColumnsFormatedString(BUNDLE.getString("report.label.oporeziva") + ":", domacaValutaString, getIznosOporeziveSubvencijePoslije(), -13, 8, 19) ;
            stringBuilder.append(neOporezivaSubvencijaPoslijeKupovine);
            stringBuilder.append("\n");
            stringBuilder.append(oporezivaSubvencijaPoslijeKupovine);
            stringBuilder.append("\n");
        }
        
        // The card limit prints only for paycard receipts that have a limit string, followed by
        // its foreign counter-value when enabled.
        if (paycard && this.getIznosNaKarticiPaycard() != null) {
            stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(this.getLimitTekst(), this.getIznosNaKarticiPaycard(), 40)).append("\n");
            if (isPrikazProtuvrijednosti()) {
                stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(stranaValutaString, this.getIznosNaKarticiPaycardStrana(), 40));
                stringBuilder.append("\n");
            }
        }
        createNapojnica(stringBuilder, getIznosNapojniceLines());
        // isPotpis is unboxed; when it is true, a signature rule with its caption ends the block.
        if (isPotpis) {
            stringBuilder.append("\n").append(getPotpisLines()).append("\n\n");
        }
    }

    protected boolean isPrikazProtuvrijednosti() {
        return prikazProtuvrijednosti;
    }

    private String getIznosNapojniceLines() {
        return "________________________________________\n" + UtilitiesText.getCentered("("+ BUNDLE.getString("report.label.iznosNapojnice") +")", 40);
    }

    private String getPotpisLines() {
        return "________________________________________\n" + UtilitiesText.getCentered("(" + BUNDLE.getString("report.label.potpis") + ")", 40);
    }

    private void createEftInfo(StringBuilder stringBuilder) {
        // The payment's position, counted from 1, is passed to EftTerminalData.getData together
        // with the payment.
        for (int i = 0; i < naplateRacuna.size(); i++) {
            NaplataRacuna naplataRacuna = naplateRacuna.get(i);
            EftTerminalData terminalData = EftTerminalData.getData(naplataRacuna, i + 1);
            String terminalId = terminalData.getTerminalId();
            
            // A slip is printed only for payments carrying a transaction id. The terminal id line
            // is optional, and a missing auth code yields an empty line.
            if (!isNullOrEmpty(terminalData.getTransactionId())) {
                stringBuilder.append("\n").append("----------------------------------------").append("\n");
                stringBuilder.append(odobrenoLine(terminalData.getErrorText())).append("\n\n");
                stringBuilder.append(cardIssuerLine(terminalData.getCardIssuer(), terminalData.getPAN())).append("\n");
                stringBuilder.append(iznosLine(terminalData.getIznos())).append("\n\n");
                stringBuilder.append(datumVrijemeLine(terminalData.getTransactionTime())).append("\n");
                if (!isNullOrEmpty(terminalId)) {
                    stringBuilder.append(idTerminalaLine(terminalId)).append("\n");
                }
                stringBuilder.append(idTransakcijeLine(terminalData.getTransactionId())).append("\n");
                stringBuilder.append(brojOdobrenjaLine(terminalData.getAuthCode())).append("\n");
            }
        }
    }

    private String idTerminalaLine(String terminalId) {
        return this.createEftKeyValueLine(BUNDLE.getString("report.label.idTerminala") + ":", terminalId);
    }

    private String idTransakcijeLine(String transakcijaId) {
        return this.createEftKeyValueLine(BUNDLE.getString("report.label.idTransakcije") + ":", transakcijaId);
    }

    private String datumVrijemeLine(String datumVrijemeTransakcije) {
        return this.createEftKeyValueLine(BUNDLE.getString("report.label.vrijemeRacuna") + ":", datumVrijemeTransakcije);
    }

    private String cardIssuerLine(String cardIssuer, String PAN) {
        // Under bold support the issuer and PAN use the 20-column bold layout with the value at
        // column 10. Otherwise they use the head-info layout with the value at column 16, not the
        // EFT layout at column 20.
        return boldSupport ? setBoldMarkers(this.createBoldEftKeyValueLine(cardIssuer + ":", PAN)) : createKeyValueLines(cardIssuer + ":", PAN);
    }

    private String iznosLine(String iznos) {
        return boldSupport ? setBoldMarkers(this.createBoldEftKeyValueLine(BUNDLE.getString("report.label.iznosCaps") + ":", iznos)) : this.createEftKeyValueLine(BUNDLE.getString("report.label.iznosCaps") + ":", iznos);
    }

    private String odobrenoLine(String text) {
        if (storno) {
            // Cancellations prefix the approval text with "STORNO " and centre it in 20 columns
            // under bold, 40 otherwise.
            return boldSupport ? setBoldMarkers(createBoldCenteredColumn(STORNO + " " + text)) : createCenteredColumn(STORNO + " " + text);
        }
        return boldSupport ? setBoldMarkers(createBoldCenteredColumn(text)) : createCenteredColumn(text);
    }

    private String brojOdobrenjaLine(String brojOdobrenja) {
        return isNullOrEmpty(brojOdobrenja) ? "" : this.createEftKeyValueLine(BUNDLE.getString("report.label.brojOdobrenja") + ": ", brojOdobrenja);
    }

    private String createCenteredColumn(String s) {
        return UtilitiesText.getCentered(s, 40);
    }

    private String createBoldCenteredColumn(String s) {
        return UtilitiesText.getCentered(s, 20);
    }

    private String createThreeColumnLinesHalfWidth(String s1, String s2, String s3) {
        // The column widths depend on the JVM default locale, not on the bundle language. "si"
        // gets 7, 9 and 9; every other language gets 7, 7 and 7.
        return Locale.getDefault().getLanguage().equals("si")
                ? UtilitiesText.getThreeColumnsFormatedString(s1, s2, s3, 7, 9, 9)
                : UtilitiesText.getThreeColumnsFormatedString(s1, s2, s3, 7, 7, 7);
    }

    private String createFourColumnLines(String s1, String s2, String s3, String s4) {
        return UtilitiesText.getFourColumnsFormatedString(s1, s2, s3, s4, 8, 11, 10, 11);
    }

    private String createKeyValueLines(String key, String value) {
        // Places the value at column 16 of a 40-character line, whatever the key's length.
        return UtilitiesText.getStringFormatedAtIndex(key, value, 40, VALUES_POSITION_INDEX);
    }

    private String createEftKeyValueLine(String key, String value) {
        // EFT lines put values at column 20 of 40; the bold variant below uses column 10 of 20.
        return UtilitiesText.getStringFormatedAtIndex(key, value, 40, 20);
    }

    private String createBoldEftKeyValueLine(String key, String value) {
        return UtilitiesText.getStringFormatedAtIndex(key, value, 20, 10);
    }

    boolean getImaQrCode() {
        return null != qrCode && !qrCode.isEmpty();
    }

    protected String getTotalLine(int boldLineWidth, int normaLineWidth) {
        // Under bold support the total uses the narrower bold width; the label uses the current
        // totalNaziv and the unpadded currency string.
        int printLineWidth = boldSupport ? boldLineWidth : normaLineWidth;
        String totalLine = generateTotalLine(totalNaziv, domacaValutaString, iznosDomaca, printLineWidth);
        return UtilitiesText.wrapTextIfCondition(totalLine, "<b>", "</b>", boldSupport);
    }

    protected String getTotalIznosBezPrepaidaLine() {
        // Label, a space, the currency padded to three characters, then the amount. Example: a
        // 10-character label leaves 36 - 10 = 26 characters for the padding and the amount.
        return totalBezPrepaidNaziv + " " + getDomacaValutaString() + getIznosDomacaBezPrepaida(totalBezPrepaidNaziv.length());
    }

    protected String getVrstaPlacanjaText() {
        return BUNDLE.getString("report.label.vrstaPlacanja");
    }

    protected String getStavkeIznosText() {
        return BUNDLE.getString("report.label.stavke.iznos");
    }

    protected String getCijenaStavkeText() {
        return BUNDLE.getString("report.label.stavke.cijena");
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setTotalNaziv(String totalNaziv) {
        this.totalNaziv = totalNaziv;
    }

    protected String getTotalNaziv() {
        return this.totalNaziv;
    }

    public void setIsSubvencija(Boolean isSubvencija) {
        this.isSubvencija = isSubvencija;
    }

    public void setIsHnbSubvencija(Boolean isHnbSubvencija) {
        this.isHnbSubvencija = isHnbSubvencija;
    }

    public Boolean getIsSubvencija() {
        return isSubvencija;
    }

    public void setIznosNeoporeziveSubvencijePrijeNaplate(String iznosNeoporeziveSubvencijePrijeNaplate) {
        this.iznosNeoporeziveSubvencijePrijeNaplate = iznosNeoporeziveSubvencijePrijeNaplate;
    }

    public void setIznosOporeziveSubvencijePrijeNaplate(String iznosOporeziveSubvencijePrijeNaplate) {
        this.iznosOporeziveSubvencijePrijeNaplate = iznosOporeziveSubvencijePrijeNaplate;
    }
    
    String getIznosNeoporeziveSubvencijePrijeNaplate() {
        return iznosNeoporeziveSubvencijePrijeNaplate;
    }

    String getIznosOporeziveSubvencijePrijeNaplate() {
        return iznosOporeziveSubvencijePrijeNaplate;
    }
    
    public void setIznosNeOporeziveSubvencijePoslije(String iznosSubvencijePoslije) {
        this.iznosNeoporeziveSubvencijePoslije = iznosSubvencijePoslije;
    }
    
    public void setIznosOporeziveSubvencijePoslije(String iznosSubvencijePoslije) {
        this.iznosOporeziveSubvencijePoslije = iznosSubvencijePoslije;
    }
    
    String getIznosNeoporeziveSubvencijePoslije() {
        return iznosNeoporeziveSubvencijePoslije;
    }

    String getIznosOporeziveSubvencijePoslije() {
        return iznosOporeziveSubvencijePoslije;
    }
    
    public void setTotalIznosBezPrepaida(BigDecimal totalIznosBezPrepaida) {
        this.totalIznosBezPrepaida = totalIznosBezPrepaida;
    }

    public void setTotalBezPrepaidNaziv(String totalBezPrepaidNaziv) {
        this.totalBezPrepaidNaziv = totalBezPrepaidNaziv;
    }

    String getCenteredWithBoldSupport(String text, Integer printWidth) {
        // Centring happens before the markers are added, so the <b> tags do not count towards the
        // width.
        return setBoldMarkers(UtilitiesText.getCentered(text, printWidth));
    }

    protected Boolean getIspisEftPotvrdeAutorizacije() {
        return isIspisEftPotvrdeAutorizacije;
    }

    public void setIspisEftPotvrdeAutorizacije(Boolean ispisEftPotvrdeAutorizacije) {
        isIspisEftPotvrdeAutorizacije = ispisEftPotvrdeAutorizacije;
    }

    protected String setBoldMarkers(String text) {
        // Only wraps under bold support; otherwise the text is returned unchanged.
        return boldSupport ? "<b>" + text + "</b>" : text;
    }

    public void setPrepaidNaziv(String prepaidNaziv) {
        this.prepaidNaziv = prepaidNaziv;
    }

    public String getPrepaidNaziv() {
        return prepaidNaziv;
    }

    public void setStornoAutorizirao(String stornoAutorizirao) {
        this.stornoAutorizirao = stornoAutorizirao;
    }

    protected boolean isNullOrEmpty(String data) {
        return UtilitiesText.isNullOrEmpty(data);
    }

    public Boolean getPrintNapojnica() {
        return isPrintNapojnica;
    }

    public void setPrintNapojnica(Boolean printNapojnica) {
        isPrintNapojnica = printNapojnica;
    }

    public void setPotpis(Boolean potpis) {
        isPotpis = potpis;
    }

    public void setIspisDatumaNaRacunu(Boolean ispisDatumaNaRacunu) {
        isIspisDatumaNaRacunu = ispisDatumaNaRacunu;
    }

    public void setIspisNarudzbeNaRn(boolean ispisNarudzbeNaRn) {
        this.ispisNarudzbeNaRn = ispisNarudzbeNaRn;
    }

    public void setBrojNarudzbe(String brojNarudzbe) {
        this.brojNarudzbe = brojNarudzbe;
    }

    public String getBrojRacuna() {
        return brojRacuna;
    }

    public String getBrNarudzbeText() {
        // Under bold support the order number is centred in 20 columns and bolded. Otherwise it is
        // centred in 40, and createBrojNarudzbe then centres it again in the width it is given.
        if (boldSupport) {
            return getCenteredWithBoldSupport(brojNarudzbe, boldSupport ? 20 : 40);
        }
        return UtilitiesText.getCentered(brojNarudzbe, 40);
    }
    
    protected void createBrojNarudzbe(StringBuilder stringBuilder, int lineWidth) {
        // Nothing is printed, not even the leading newline, unless order-number printing is
        // enabled.
        if (ispisNarudzbeNaRn) {
            stringBuilder.append("\n");
            stringBuilder.append(UtilitiesText.getCentered(getBrNarudzbeText(), lineWidth));
        }
    }

    public void setPrijevodDodatniInfoLabel(String prijevodDodatniInfoLabel) {
        this.prijevodDodatniInfoLabel = prijevodDodatniInfoLabel;
    }

    public void setPreostaliIznosNaKarticiStrana(String preostaliIznosNaKarticiStrana) {
        this.preostaliIznosNaKarticiStrana = preostaliIznosNaKarticiStrana;
    }

    public void setPreostaliIznosNaKartici(String preostaliIznosNaKartici) {
        this.preostaliIznosNaKartici = preostaliIznosNaKartici;
    }

    public void setPrikazProtuvrijednosti(boolean prikazProtuvrijednosti) {
        this.prikazProtuvrijednosti = prikazProtuvrijednosti;
    }

    public void setIznosNaKarticiPaycardStrana(String iznosNaKarticiPaycardStrana) {
        this.iznosNaKarticiPaycardStrana = iznosNaKarticiPaycardStrana;
    }

    public String getIznosNaKarticiPaycardStrana() {
        return iznosNaKarticiPaycardStrana;
    }

    public void setUredajZaPotpisivanjeUKvaru(Boolean isUredajZaPotpisivanjeUKvaru) {
        this.isUredajZaPotpisivanjeUKvaru = isUredajZaPotpisivanjeUKvaru;
    }

    public void setPostociNapojnice(String postociNapojnice) {
        this.postociNapojnice = postociNapojnice;
    }

    public void setPostociNapojnice60(String postociNapojnice60) {

    }

    public void setIznosNapojnice(BigDecimal iznosNapojnice) {
        this.iznosNapojnice = iznosNapojnice;
    }

    public void setNapojniceVP(String napojnicaVP) {
        this.napojnicaVP = napojnicaVP;
    }

    public void setLoyaltyPopust(BigDecimal loyaltyPopust) {
        this.loyaltyPopust = loyaltyPopust;
    }
    
    protected boolean isLoyaltyPopust() {
        return Objects.nonNull(this.loyaltyPopust);
    }

    protected String getLoyaltyPopust() {
        // Null stays null; otherwise the loyalty discount is negated and formatted with two
        // decimals for the totals block.
        if (null == loyaltyPopust) {
            return null;
        }

        return TextFormatter.getCurrency(this.loyaltyPopust.negate(), 2);
    }

    public String getSifraKonobara() {
        return sifraKonobara;
    }

    public void setSifraKonobara(String sifraKonobara) {
        this.sifraKonobara = sifraKonobara;
    }

    public Date getVrijemeFiskalizacije() {
        return vrijemeFiskalizacije;
    }

    public void setVrijemeFiskalizacije(Date vrijemeFiskalizacije) {
        this.vrijemeFiskalizacije = vrijemeFiskalizacije;
    }

    public boolean isHnbSubvencija() {
        // Short-circuits: isHnbSubvencija is unboxed only when isSubvencija is true, but
        // isSubvencija must always be non-null or NullPointerException is thrown.
        return this.isSubvencija && this.isHnbSubvencija;
    }

}
