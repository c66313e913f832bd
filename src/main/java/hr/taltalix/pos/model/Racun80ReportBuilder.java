/*
 * Builds the complete text of a fiscal receipt in a 40-column layout (20 columns for lines printed
 * bold) and returns it as one string. The caller fills the builder through its setters and then
 * calls buildString. buildString runs create80Racun, which appends fixed sections in order to a
 * single StringBuilder: header, head info, items, totals, payments, fiscal codes, tax recap, tip,
 * additional info, the optional KPD recap, the optional card approval and the order number, then
 * the footer. Labels come from a "Reports" resource bundle picked by the fiscal system's language
 * in the constructor. Several Boolean fields are unboxed during the build, so they must be set to
 * non-null values before it runs.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.eftpos.PaymentProvider;
import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.print.eft.EftTerminalData;
import hr.taltalix.pos.pms.opera.Subtotal;
import hr.taltalix.pos.pms.opera.SubtotalsMap;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;

/**
 * Holds receipt data set by the caller and turns it into text. Fields are read only while
 * buildString runs, so they can be set in any order before that call.
 */
public class Racun80ReportBuilder {

	/**
	 * Label source loaded once in the constructor for the fiscal system's language. Every
	 * BUNDLE.getString call throws MissingResourceException if a key is absent, which aborts the
	 * whole build.
	 */
	protected ResourceBundle BUNDLE;
	/**
	 * Passed to the item and KPD containers' buildString so they produce lines for this layout.
	 */
	private static final String PRINTER_80 = "80";
	/**
	 * Column where the value starts on key/value lines; createKeyValueLines, posIdLine and tidLine
	 * use it on a 40-column line.
	 */
	private static final Integer VALUES_POSITION_INDEX = 16;

	protected String racunHeader;
	protected String kasaSifra;
	protected String brojRacuna;
	/**
	 * Printed as the internal number only when isFiskalniNonATRacun holds and the value is
	 * non-null.
	 */
	protected String redniBrojRacuna;
	/**
	 * Key printed beside brojRacuna on the receipt number line built by getRacunLabel.
	 */
	protected String racunLabel;
	protected Date datumRacuna;
	protected Date datumIspisa;
	protected String racunKonobar;
	protected String vrstePlacanja;
	protected String kupac;
	protected String stol;
	protected boolean storno;
	protected boolean duplikat;
	/**
	 * Currency code printed on the total, subsidy and prepaid lines; getDomacaValutaString pads it
	 * to a fixed width.
	 */
	protected String domacaValutaString;
	protected BigDecimal iznosDomaca;
	protected String stranaValutaString;
	/**
	 * When non-null, the foreign-currency line is added under the total; when null, that line is
	 * skipped.
	 */
	protected BigDecimal iznosStrana;
	BigDecimal ukupnoPorez;
	String racunFooter;
	protected boolean r1;
	/**
	 * Discount or surcharge amount. It is printed negated, so a stored 5.00 appears as the
	 * formatted -5.00.
	 */
	protected BigDecimal popust;
	protected BigDecimal total;
	/**
	 * Receipt linked to a cancellation. Its id and stornoId decide which label and banner appear.
	 */
	protected Racun stornoRacun;
	protected StavkeReportBuilder[] stavke;
	protected PorezDataReportContainer[] porezi;
	protected KpdDataReportContainer[] kpdArray;
	protected String porezniDogadjaj;
	protected String napomena;
	/**
	 * When true, brojGostiju must be non-null because the head info calls toString on it.
	 */
	boolean brojGostijuPrikaz;
	protected Integer brojGostiju;
	protected boolean prikazOsnovice;
	/**
	 * Unboxed by create80Racun and isFiskalniNonATRacun, so it must be set before buildString.
	 */
	Boolean isPrateciDokument;
	String zastitniKod;
	protected String jir;
	protected String paragon;
	Boolean prikazPovratneNaknade;
	/**
	 * The three return-fee amounts start at zero, so getPovratnaNaknada prints zeros for any
	 * amount the caller does not set.
	 */
	BigDecimal povratnaNaknadaKolicina = BigDecimal.ZERO;
	BigDecimal povratnaNaknadaIznos = BigDecimal.ZERO;
	BigDecimal povratnaNaknadaTotal = BigDecimal.ZERO;
	String formatedNapomena;
	protected String so;
	protected String paragonSI;
	protected boolean kontrolnaTraka;
	protected boolean paycard;
	protected String loyaltyClan;
	protected Boolean prepaid;
	/**
	 * When true, the remaining prepaid balance gets the two-language label instead of the short
	 * one. It must be set whenever prepaid is true.
	 */
	Boolean prijevodDodInfo;
	protected String iznosNaKartici;
	protected String preostaliIznosNaKartici;
	/**
	 * Fixed at construction. When true, banners and totals are laid out 20 wide and wrapped in <b>
	 * tags; otherwise they use 40 columns with no tags.
	 */
	protected final boolean boldSupport;
	private String qrCode;
	private String iznosNaKarticiPaycard;
	/**
	 * Left-hand label of the total line; getIznosDomaca subtracts its length when padding.
	 */
	protected String totalNaziv = "TOTAL:";
	protected Boolean isSubvencija;
	protected Boolean isHnbSubvencija;
	private String iznosNeoporeziveSubvencijePrijeNaplate;
	private String iznosOporeziveSubvencijePrijeNaplate;
	private String iznosNeoporeziveSubvencijePoslije;
	private String iznosOporeziveSubvencijePoslije;
	/**
	 * When non-null, and totalBezPrepaidNaziv is also set, an extra total line excluding the
	 * prepaid amount is printed.
	 */
	BigDecimal totalIznosBezPrepaida;
	protected String totalBezPrepaidNaziv;
	/**
	 * Payments listed in the payment section and scanned for card approvals by createEftInfo. It
	 * must be non-null because both loops iterate it directly.
	 */
	protected List<NaplataRacuna> naplateRacuna;
	protected List<NaplataRacuna> sveNaplateRacuna;
	private Boolean isIspisEftPotvrdeAutorizacije;
	protected static final String STORNO = "STORNO";
	private String prepaidNaziv;
	protected String stornoAutorizirao;
	protected Boolean isPrintNapojnica;
	protected Boolean isIspisRekapitulacijeKpd;
	protected Boolean isPotpis;
	/**
	 * Defaults to true so the date line prints unless the caller turns it off. Setting it to null
	 * makes the head info throw on unboxing.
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
	/**
	 * Grouped amounts printed two per line in the additional info; a null map skips that block.
	 */
	protected SubtotalsMap subtotalsMap;
	protected String postociNapojnice;
	protected BigDecimal iznosNapojnice;
	protected String napojnicaVP;
	protected BigDecimal loyaltyPopust;
	protected String sifraKonobara;
	/**
	 * Card terminal result. When it is null or reports doesntExist, the approval block is built
	 * from the payments instead.
	 */
	protected TerminalEft terminalData;
	private Date vrijemeFiskalizacije;

	/**
	 * Keeps the fiscal system as its toString form; later checks compare that string with
	 * OznakaFiskalnogSustava constants. The label bundle follows the system's language, not the
	 * JVM default locale.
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
	 * Centers the header text in 40 columns.
	 */
	public String getRacunHeader() {
		return UtilitiesText.getCentrirano(racunHeader, 40);
	}

	public Boolean getIspisRekapitulacijeKpd() {
		return isIspisRekapitulacijeKpd;
	}

	public void setIspisRekapitulacijeKpd(Boolean ispisRekapitulacijeKpd) {
		isIspisRekapitulacijeKpd = ispisRekapitulacijeKpd;
	}

	/**
	 * Formats only the receipt date; the time of printing comes from getDatumIspisa with the
	 * default date-time pattern.
	 */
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
	 * Returns "R1" for an R1 receipt and an empty string otherwise; the head info prints it
	 * right-aligned.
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

	/**
	 * Centers in 20 columns when bold is supported and in 40 otherwise, then adds <b> tags.
	 * Because the tags are added after centering, they do not count toward the width.
	 */
	public String getStornoText() {
		return getCenteredWithBoldSupport(BUNDLE.getString("report.storno"), boldSupport ? 20 : 40);
	}

	public String getDuplikatText() {
		return getCenteredWithBoldSupport(BUNDLE.getString("report.duplikat"), boldSupport ? 20 : 40);
	}

	/**
	 * Appends the tail of getEmptyString(3) that starts at the code's length. A two-letter code
	 * thus gets one pad character if that string is three long, and a code longer than the string
	 * makes substring throw.
	 */
	public String getDomacaValutaString() {
		return domacaValutaString
				+ UtilitiesText.getEmptyString(3).substring(domacaValutaString.length());
	}

	/**
	 * Puts the label, a space, the currency code and a space on the left and the amount with two
	 * decimals on the right, spread across printLineWidth.
	 */
	private String  generateTotalLine(String totalNaziv, String domacaValuta, BigDecimal iznos, int printLineWidth) {
		return UtilitiesText.getLeftRightFormattedLine(String.format("%1$s %2$s ", totalNaziv, domacaValuta), TextFormatter.getCurrency(iznos, 2), printLineWidth);
	}

	/**
	 * Pads the home-currency total so the label and amount fill 15 columns (bold) or 35 columns
	 * (normal). For example, a 6-character label and a 6-character amount give 15-6-6=3, which is
	 * not negative, so bold takes getEmptyString(9).substring(6). A 10-character amount gives -1.
	 * With bold, the amount then moves to a new line padded from 30 minus the label length;
	 * without bold, it falls through to the 35-column case.
	 */
	public String getIznosDomaca() {
		String iznosDomaca = TextFormatter.getCurrency(this.iznosDomaca, 2);
		int totalNazivlength = totalNaziv.length();
		int iznosDomacaLength = iznosDomaca.length();
		int emptySpaces = 15 - totalNazivlength - iznosDomacaLength;
		if (emptySpaces < 0){
			if (boldSupport){
				return "\n\r"+ (UtilitiesText.getEmptyString(30-totalNazivlength).substring(iznosDomacaLength)) +  iznosDomaca;
			}
		} else if (boldSupport){
			return (UtilitiesText.getEmptyString(15-totalNazivlength).substring(iznosDomacaLength)) +  iznosDomaca;
		} 
		return (UtilitiesText.getEmptyString(35-totalNazivlength).substring(iznosDomacaLength)) +  iznosDomaca;
	}

	/**
	 * Pads the no-prepaid total from 36 minus the label length given by the caller, then subtracts
	 * the amount's length, so label plus amount end at a fixed column.
	 */
	public String getIznosDomacaBezPrepaida(int totalNazivNoPrepaid) {
		String iznosDomaca = TextFormatter.getCurrency(totalIznosBezPrepaida, 2);
		int iznosDomacaLength = iznosDomaca.length();
		return UtilitiesText.getEmptyString(36-totalNazivNoPrepaid).substring(iznosDomacaLength)+ iznosDomaca;
	}

	/**
	 * Returns an empty string when no foreign currency code is set; otherwise puts the code on the
	 * left and the formatted amount on the right in 40 columns.
	 */
	public String getStranaValutaString() {
		if(null == stranaValutaString){
			return "";
		}
		return UtilitiesText.getLeftRightFormattedLine(stranaValutaString, getIznosStrana(), 40);
	}

	/**
	 * Returns an empty string rather than null when the foreign amount is missing, so the line
	 * still builds.
	 */
	protected String getIznosStrana() {
		if (null == this.iznosStrana) {return "";}
		String iznosStrana = TextFormatter.getCurrency(this.iznosStrana, 2);
		return iznosStrana;
	}

	/**
	 * Returns an empty string when no tip amount is set; otherwise the amount with two decimals.
	 */
	protected String getIznosNapojnice() {
		if (null == this.iznosNapojnice) {return "";}
		String iznosNapojnice = TextFormatter.getCurrency(this.iznosNapojnice, 2);
		return iznosNapojnice;
	}


	/**
	 * Right-aligns the formatted tax total by padding it to the length of getEmptyString(25).
	 */
	public String getUkupnoPorez() {
		String ukupnoPorez = TextFormatter.getCurrency(this.ukupnoPorez, 2);
		return (UtilitiesText.getEmptyString(25).substring(ukupnoPorez.length())) + ukupnoPorez;
	}

	public String getRacunFooter() {
		return UtilitiesText.getCenteredFormatedStringForTextualPrint(racunFooter, 40);
	}

	public String getTotal() {
		String total = TextFormatter.getCurrency(this.total, 2);
		return (UtilitiesText.getEmptyString(25).substring(total.length())) + total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	/**
	 * Returns null when no discount is set. Otherwise negates it and pads it from
	 * getEmptyString(21), so it lines up under its label.
	 */
	public String getPopust() {
		if(null == this.popust){
			return null;
		}
		String popust = TextFormatter.getCurrency(this.popust.negate(), 2);
		return (UtilitiesText.getEmptyString(21).substring(popust.length())) + popust;
	}

	/**
	 * Returns an empty string when no linked receipt is set. Otherwise the label depends on
	 * isStornoRacun, and the value is the linked receipt's sequence number, a slash and its year.
	 */
	public String getStornoRacunText() {
		return null == stornoRacun ? "" : 
			createKeyValueLines((isStornoRacun() ? BUNDLE.getString("report.storniraniRacun") : BUNDLE.getString("report.stornoRacun")),
					stornoRacun.getRedniBrojRacuna()+"/"+ stornoRacun.getGodina());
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

	public void setKpdArray(KpdDataReportContainer[] kpdArray) {
		this.kpdArray = kpdArray;
	}

	public PorezDataReportContainer[] getPorezi() {
		return porezi;
	}

	public KpdDataReportContainer[] getKpdArray() {
		return kpdArray;
	}

	/**
	 * Breaks the note into lines no wider than 40 columns.
	 */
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

	/**
	 * True when a discount is set and is not the rounder's zero; otherwise falls back to the HNB
	 * subsidy case. A zero discount therefore prints no discount line unless the HNB subsidy
	 * applies.
	 */
	boolean isPopustDodatak() {
		if (null != popust && !isPopustZero() ) {
			return !isPopustZero();
		}
		return isHnbSubvencija();
	}

	/**
	 * Uses BigDecimal.equals, which also compares scale, so a zero discount counts as zero only if
	 * its scale matches the rounder's two-decimal zero.
	 */
	private boolean isPopustZero() {
		return new DefaultIznosRounder(2).round(BigDecimal.ZERO).equals(popust);
	}

	protected boolean isTotalIznosBezPrepaida() {
		return null != totalIznosBezPrepaida;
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

	/**
	 * A zero-length code counts as absent, the same as null.
	 */
	boolean getImaZk(){
		return null != zastitniKod && !zastitniKod.isEmpty();
	}

	boolean getImaJir() {
		return null != jir && !jir.isEmpty();
	}

	boolean getImaParagon() {
		return null != paragon && !paragon.isEmpty();
	}

	/**
	 * Formats quantity, unit amount and total with two decimals and lays them out as three narrow
	 * columns.
	 */
	public String getPovratnaNaknada() {
		String kolicina = TextFormatter.getCurrency(povratnaNaknadaKolicina, 2);
		String iznos = TextFormatter.getCurrency(povratnaNaknadaIznos, 2);
		String total = TextFormatter.getCurrency(povratnaNaknadaTotal, 2);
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

	/**
	 * Present when paragonSI holds at least one character.
	 */
	boolean getImaParagonSI() {
		return null != paragonSI && paragonSI.length() >= 1;
	}

	public void setKontrolnaTraka(boolean kontrolnaTraka) {
		this.kontrolnaTraka = kontrolnaTraka;
	}

	/**
	 * Banner for a control-strip copy, centered and bold in the same way as the storno and
	 * duplicate banners.
	 */
	public String getNijeRacunText() {
		return getCenteredWithBoldSupport(BUNDLE.getString("report.nijeRacun"), boldSupport ? 20 : 40);
	}

	/**
	 * Puts racunLabel at column 0 and the receipt number at column 16 of a 40-column line.
	 */
	public String getRacunLabel() {
		return createKeyValueLines(racunLabel, brojRacuna);
	}

	String getLoyaltyText() {
		return BUNDLE.getString("report.loyaltyClan");
	}

	public void setLoyaltyClan(String loyaltyClan) {
		this.loyaltyClan = loyaltyClan;
	}

	/**
	 * Only null counts as absent here, so an empty loyalty member string still prints its line.
	 */
	boolean getImaLoyalty() {
		return null != loyaltyClan;
	}

	public void setPrepaid(Boolean prepaid) {
		this.prepaid = prepaid;
	}

	public void setPrijevodDodInfo(boolean prijevodDodInfo){
		this.prijevodDodInfo = prijevodDodInfo; }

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




	/**
	 * Entry point for the finished text; all setters that feed unboxed Boolean fields must have
	 * run before this call.
	 */
	public String buildString(){
		return create80Racun();
	}

	/**
	 * Section order is fixed, and each helper appends its own trailing line breaks. Moving a call
	 * changes the printed layout but no values.
	 */
	private String create80Racun(){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(getRacunHeader()).append("\n");
		// Unboxes isPrateciDokument; null here throws NullPointerException.
		if (isPrateciDokument){
			stringBuilder.append(createPrateciDokumentHeader()).append("\n").append("\n");
		}
		// Unboxes isUredajZaPotpisivanjeUKvaru, so it must be set as well.
		if (isUredajZaPotpisivanjeUKvaru){
			stringBuilder.append(createUredajZaPotpisivanjeUKvaruHeader(40)).append("\n").append("\n");
		}
		// Head info, items, totals and payments come before the fiscal codes, so the QR tag
		// appended by createFiskalizacijaInfo sits after the payments.
		createReceiptHeadInfo(stringBuilder);
		createReceiptStavke(stringBuilder);
		createReceiptTotal(stringBuilder);
		createReceiptVrstePlacanja(stringBuilder);
		createFiskalizacijaInfo(stringBuilder);
		// Ends the fiscal block, whose QR tag adds no line break of its own.
		stringBuilder.append("\n");
		createReceiptPorezInfo(stringBuilder);
		createNapojnicaInfo(stringBuilder);
		createAdditionalInfo(stringBuilder);
		// Unboxes isIspisRekapitulacijeKpd; when true, kpdArray must be non-null.
		if (isIspisRekapitulacijeKpd){
			createReceiptKpdInfo(stringBuilder);
		}
		// Unboxes the card-approval flag; a null value throws.
		if(getIspisEftPotvrdeAutorizacije()){
			prepareIspisEftPotvrdeAutorizacije(stringBuilder);
		}
		// The order number is centered in 20 columns here, whatever the bold setting.
		createBrojNarudzbe(stringBuilder, 20);
		stringBuilder.append("\n");
		stringBuilder.append(getRacunFooter());
		String racun = stringBuilder.toString();
		// Also writes the whole receipt to standard output before returning it.
		System.out.println(racun);
		return racun;
	}

	/**
	 * Prefers the terminal data when present; otherwise builds one block per approved payment from
	 * naplateRacuna.
	 */
	private void prepareIspisEftPotvrdeAutorizacije(StringBuilder stringBuilder) {
		if(Objects.isNull(terminalData) || terminalData.doesntExist()){
			createEftInfo(stringBuilder);
		}else{
			createTerminalEftInfo(stringBuilder);
		}
	}

	/**
	 * The tip blank for handwriting appears only when tip printing is on and the receipt is not a
	 * cancellation. The tip percentages print whenever they are non-empty, including on
	 * cancellations. isPrintNapojnica must be non-null.
	 */
	protected void createNapojnica(StringBuilder stringBuilder, String iznosNapojniceLines){
		if(isPrintNapojnica && !storno){
			stringBuilder.append("\n").append(iznosNapojniceLines).append("\n").append("\n");
		}
		if (!UtilitiesText.isNullOrEmpty(postociNapojnice)){
			stringBuilder.append(postociNapojnice);
			stringBuilder.append("\n");
		}
	}

	private String createPrateciDokumentHeader() {
		return UtilitiesText.getCentered(BUNDLE.getString("report.label.ovoNijeFiskaliziraniRacun"), 40);
	}

	protected String createUredajZaPotpisivanjeUKvaruHeader(int printSupport) {
		return UtilitiesText.getCentered(BUNDLE.getString("report.label.sigurnosniUredajUKvaru"), printSupport);
	}

	/**
	 * Lines use key/value layout with the value at column 16. Only the receipt label, the time
	 * line and the issuer line appear on every receipt; the rest depend on their fields.
	 */
	private void createReceiptHeadInfo(StringBuilder stringBuilder) {
		if (r1){
			stringBuilder.append(UtilitiesText.getLeftRightFormattedLine("", getR1(), 40)).append("\n");
		}
		stringBuilder.append(getRacunLabel()).append("\n");
		// When storno is true, stornoRacun must be set, because the banner check below calls
		// isStornoRacun on it.
		if (storno){
			stringBuilder.append(getStornoRacunText()).append("\n");
		}
		if (getImaParagonSI()){
			stringBuilder.append(BUNDLE.getString("report.label.paragon")).append(":").append(paragonSI).append("\n");
		}
		String sifraKase = getKasaSifra();
		// Skips the cash register line when its code is null or empty.
		if (!isNullOrEmpty(sifraKase)){
			stringBuilder.append(createKeyValueLines(BUNDLE.getString("report.label.kasa") + ":", sifraKase)).append("\n");
		}
		// Unboxes isIspisDatumaNaRacunu; it defaults to true.
		if(isIspisDatumaNaRacunu) {
			stringBuilder.append(createKeyValueLines(BUNDLE.getString("report.label.datumRacuna") + ":", getDatumRacuna())).append("\n");
		}
		// The print time line is written on every receipt, even when the date line is turned off.
		stringBuilder.append(createKeyValueLines(BUNDLE.getString("report.label.vrijemeRacuna")+ ":", getDatumIspisa())).append("\n");
		// The internal number is shown for fiscal receipts outside AT that have one (the printer
		// hands it on for a bill with an HR fiscal number); an accompanying document never gets
		// it. isPrateciDokument must be non-null.
		if(isFiskalniNonATRacun() && null != redniBrojRacuna){
			stringBuilder.append(createKeyValueLines(BUNDLE.getString("report.label.interniBroj") + ":", redniBrojRacuna)).append("\n");
		}
		if(brojGostijuPrikaz){
			stringBuilder.append(createKeyValueLines(BUNDLE.getString("report.label.brojGostiju") + ":", brojGostiju.toString())).append("\n");
		}
		if(stol != null && !stol.equals("")) {
			stringBuilder.append(createKeyValueLines(BUNDLE.getString("report.label.stol") + ":", stol)).append("\n");
		}
		stringBuilder.append(createKeyValueLines(BUNDLE.getString("report.label.izdao") + ":", racunKonobar)).append("\n");
		if (null != stornoAutorizirao){
			stringBuilder.append(createKeyValueLines(BUNDLE.getString("report.label.autorizirao") + ":", stornoAutorizirao)).append("\n");
		}
		// In the HNB subsidy case, prints the non-taxable and taxable subsidy amounts before the
		// purchase as three columns with widths -13, 8 and 19.
		if (isHnbSubvencija()){
			stringBuilder.append(BUNDLE.getString("report.label.subvencijePrije") + ":").append("\n");
			String neOporezivaSubvencijaPrijeKupovine = UtilitiesText.getThreeColumnsFormatedString(BUNDLE.getString("report.label.NeOporeziva") +":", domacaValutaString, getIznosNeoporeziveSubvencijePrijeNaplate(), -13, 8, 19);
			String oporezivaSubvencijaPrijeKupovine = UtilitiesText.getThreeColumnsFormatedString(BUNDLE.getString("report.label.oporeziva") +":", domacaValutaString, getIznosOporeziveSubvencijePrijeNaplate(), -13, 8, 19);
			stringBuilder.append(neOporezivaSubvencijaPrijeKupovine);
			stringBuilder.append("\n");
			stringBuilder.append(oporezivaSubvencijaPrijeKupovine);
			stringBuilder.append("\n");
		}
		if(so != null) {
			stringBuilder.append(createKeyValueLines(BUNDLE.getString("report.label.so") + ":", so)).append("\n");
		}
		if(kupac != null) {
			stringBuilder.append(createKeyValueLines(BUNDLE.getString("report.label.gostkupac") + ":", kupac)).append("\n");
		}
		// The STORNO banner prints only when the linked receipt's id is lower than its stornoId.
		if (storno && isStornoRacun()){
			stringBuilder.append("\n").append(getStornoText()).append("\n");
		}
		if(duplikat) {
			stringBuilder.append("\n").append(getDuplikatText()).append("\n");
		}
		if (kontrolnaTraka) {
			stringBuilder.append("\n").append(getNijeRacunText()).append("\n");
		}
	}

	/**
	 * False for accompanying documents and for the AT system; the comparison ignores case.
	 */
	protected boolean isFiskalniNonATRacun() {
		return !isPrateciDokument && !oznakaFiskalnogSustava.equalsIgnoreCase(OznakaFiskalnogSustava.AT.toString());
	}

	/**
	 * Compares the linked receipt's id with its stornoId. For example, id 100 and stornoId 105
	 * give true, which selects the cancelled-receipt label and the banner. stornoRacun must be
	 * non-null.
	 */
	protected boolean isStornoRacun() {
		return stornoRacun.getId() < stornoRacun.getStornoId();
	}

	/**
	 * Prints the two heading rows, a 40-dash rule, one block per item in the 80 layout and a
	 * closing rule. An empty array leaves just the headings and both rules; a null array throws.
	 */
	private void createReceiptStavke(StringBuilder stringBuilder) {
		stringBuilder.append("\n").append(UtilitiesText.getLeftRightFormattedLine(BUNDLE.getString("report.label.stavke.naziv"), BUNDLE.getString("report.label.stavke.porez"), 40)).append("\n");
		stringBuilder.append(createFourColumnLines(BUNDLE.getString("report.label.stavke.kolicina"),
				BUNDLE.getString("report.label.stavke.cijena"),
				BUNDLE.getString("report.label.stavke.popustPostotak"),
				BUNDLE.getString("report.label.stavke.iznos"))).append("\n");
		stringBuilder.append("----------------------------------------").append("\n");
		for (StavkeReportBuilder stavkeReportBuilder : stavke) {
			stringBuilder.append(stavkeReportBuilder.buildString(PRINTER_80)).append("\n");
		}
		stringBuilder.append("----------------------------------------").append("\n");
	}

	/**
	 * Puts two subtotals per line, each half length = pageSize/2 - 2 wide, so 40 gives 18 columns
	 * per half. An odd count leaves the last right half empty. The header row spans only one half,
	 * and entries follow the map's key-set order.
	 */
	protected void createOperaSubtotals(StringBuilder sb, SubtotalsMap subtotalsMap, int pageSize) {
		if(Objects.isNull(subtotalsMap)){
			return;
		}
		Iterator<Integer> iterator = subtotalsMap.keySet().iterator();
		int length = pageSize/2 - 2;
		String headerLine =  UtilitiesText.getLeftRightFormattedLine(BUNDLE.getString("report.label.formatedNapomena.grupa"), BUNDLE.getString("report.label.formatedNapomena.iznos"), length);
		sb.append(headerLine).append("\n");
		while (iterator.hasNext()){
			Subtotal left = subtotalsMap.get(iterator.next());
			// Consumes a second key only if one remains, so every entry is printed exactly once.
			Subtotal right = iterator.hasNext() ?  subtotalsMap.get(iterator.next()) : null;
			String subtotalLine = getSubtotalLine(left, right, pageSize, length);
			sb.append(subtotalLine).append("\n");
		}
	}


	/**
	 * Each subtotal is first aligned within its half, then the two halves are placed at the left
	 * and right edges of pageSize.
	 */
	public String getSubtotalLine(Subtotal subtotal1, Subtotal subtotal2, int pageSize, int length) {

		String left = getStringForSubtotal(subtotal1, length);
		String right = getStringForSubtotal(subtotal2, length);
		return UtilitiesText.getLeftRightFormattedLine(left,right, pageSize );

	}

	/**
	 * A null subtotal yields an empty string, which leaves its half of the line blank.
	 */
	private String getStringForSubtotal(Subtotal subtotal, int length) {
		if (Objects.isNull(subtotal)) {
			return "";
		}
		return UtilitiesText.getLeftRightFormattedLine(subtotal.getName(), subtotal.getUkupniIznosPrint(), length);
	}

	/**
	 * Prints the total line (20 columns with bold, 40 without), then the optional lines:
	 * no-prepaid total, foreign currency, discount, loyalty discount, paycard banner and prepaid
	 * banner. A blank line closes the section.
	 */
	private void createReceiptTotal(StringBuilder stringBuilder) {
		stringBuilder.append(getTotalLine(20 ,40)).append("\n");
		if(isTotalIznosBezPrepaida() && null != totalBezPrepaidNaziv){
			stringBuilder.append(getTotalIznosBezPrepaidaLine()).append("\n");
		}
		if (null != iznosStrana){
			stringBuilder.append(getStranaValutaString()).append("\n");
		}
		if (isPopustDodatak()){
			stringBuilder.append("\n");
			String popustDodatak =createPopustDodatak();
			stringBuilder.append(popustDodatak);
		}
		if(isLoyaltyPopust()){
			stringBuilder.append("\n");
			// In the HNB subsidy case, the loyalty discount is labelled as the taxable subsidy.
			String loyaltyLabel = (isHnbSubvencija()) ? BUNDLE.getString("report.label.oporezivaSubvencija") : BUNDLE.getString("report.label.loyaltyPopust");
			// The loyalty amount is negated by getLoyaltyPopust, just as the discount is.
			stringBuilder.append(UtilitiesText.getThreeColumnsFormatedString(loyaltyLabel, getDomacaValutaString() ,getLoyaltyPopust(), -23, 5, 12)).append("\n");
		}
		if(paycard){
			stringBuilder.append("\n").append(UtilitiesText.getCentered(BUNDLE.getString("report.label.paycard").toUpperCase(), 40)).append("\n");
		}
		// Unboxes prepaid, so it must be set. The banner needs a non-empty prepaidNaziv and is
		// upper-cased.
		if(prepaid && isPrepaidNazivNapunjen(prepaidNaziv)){
			stringBuilder.append("\n").append(UtilitiesText.getCentered(prepaidNaziv.toUpperCase(), 40)).append("\n");
		}
		stringBuilder.append("\n");
	}

	/**
	 * In the HNB case, returns a three-column line (label with colon, currency, negated discount).
	 * Otherwise returns a plain left/right line built from getPopust. popust is negated
	 * unconditionally, so it must be set before this is reached.
	 */
	protected String createPopustDodatak() {
		String popustDodatakaLabel = (isHnbSubvencija()) ? BUNDLE.getString("report.label.neoporezivaSubvencija") : BUNDLE.getString("report.label.popustDodatak");
		String popust = TextFormatter.getCurrency(this.popust.negate(), 2);
		String neporezivaSubvencija = UtilitiesText.getThreeColumnsFormatedString(popustDodatakaLabel + ":", getDomacaValutaString(), popust, -24, 4, 12);
		if(isHnbSubvencija()){
			return neporezivaSubvencija;
		}
		return UtilitiesText.getLeftRightFormattedLine(popustDodatakaLabel, getPopust(), 40);
	}

	protected boolean isPrepaidNazivNapunjen(String prepaidNaziv) {
		return !UtilitiesText.isNullOrEmpty(prepaidNaziv);
	}

	/**
	 * One line per payment, with the payment method's name on the left and its total (two
	 * decimals) on the right, between 40-dash rules.
	 */
	private void createReceiptVrstePlacanja(StringBuilder stringBuilder) {
		stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(getVrstaPlacanjaText(), getStavkeIznosText(), 40)).append("\n");
		stringBuilder.append("----------------------------------------").append("\n");
		for (NaplataRacuna naplataRacuna : naplateRacuna) {
			String sredstvoNaplate = naplataRacuna.getSredstvoPlacanjaNaziv();
			String iznosNaplate = TextFormatter.getCurrency(naplataRacuna.getTotal(), 2);
			String tekst = UtilitiesText.getLeftRightFormattedLine(sredstvoNaplate, iznosNaplate, 40);
			stringBuilder.append(tekst).append("\n");
		}
		stringBuilder.append("----------------------------------------").append("\n");
	}

	/**
	 * ZKI and JIR are left out for the AT system; the paragon line is added for any system. The QR
	 * content is wrapped in <fqr> tags for the printing layer and gets no trailing line break.
	 */
	private void createFiskalizacijaInfo(StringBuilder stringBuilder) {

		if (getImaZk() && !oznakaFiskalnogSustava.equals(OznakaFiskalnogSustava.AT.toString())) {
			stringBuilder.append(BUNDLE.getString("report.label.ZKI")).append(" ").append(zastitniKod).append("\n");
		}
		if (getImaJir()&& !oznakaFiskalnogSustava.equals(OznakaFiskalnogSustava.AT.toString())) {
			stringBuilder.append(BUNDLE.getString("report.label.JIR")).append(" ").append(jir).append("\n");
		}
		if (getImaParagon()){
			stringBuilder.append(BUNDLE.getString("report.label.paragon")).append(":").append(paragon).append("\n");
		}
		if(getImaQrCode()){
			stringBuilder.append("\n").append("<fqr>").append(qrCode).append("</fqr>");
		}
	}

	/**
	 * Appends the tax recap from the system-specific builder, a rule, the total tax line and a
	 * blank line.
	 */
	private void createReceiptPorezInfo(StringBuilder stringBuilder) {
		PorezReportBuilder builder80 = getBuilder80();
		stringBuilder
				.append(builder80.getRekapitulacijaPoreza(porezi,r1,prikazOsnovice))
				.append("----------------------------------------").append("\n")
				.append(UtilitiesText.getLeftRightFormattedLine(BUNDLE.getString("report.label.porezUkupno") + ":", getUkupnoPorez(), 40)).append("\n")
				.append("\n");
	}

	/**
	 * Prints a four-column header (widths 4, 12, 10, 14), a rule, one line per KPD entry in the 80
	 * layout and a closing rule.
	 */
	protected void createReceiptKpdInfo(StringBuilder stringBuilder) {
		stringBuilder
				.append(UtilitiesText.getFourColumnsFormatedString(BUNDLE.getString("label.KPD" ),
						BUNDLE.getString("report.label.formatedNapomena.grupa"), BUNDLE.getString("label.pdv" ),
						BUNDLE.getString("report.label.stavke.iznos"),
						4,
						12, 10,
						14)).append("\n")
				.append("----------------------------------------").append("\n");
		for (KpdDataReportContainer kpdReportBuilder : kpdArray) {
			stringBuilder.append(kpdReportBuilder.buildString(PRINTER_80)).append("\n");
		}
		stringBuilder.append("----------------------------------------").append("\n");
	}


	/**
	 * AT and HR get their own tax builders. Any other system string, including an unexpected one,
	 * gets the SI builder.
	 */
	private PorezReportBuilder getBuilder80() {
		if (oznakaFiskalnogSustava.equals(OznakaFiskalnogSustava.AT.toString())) {
			return new PorezReportBuilder80AT();
		}
		else if (oznakaFiskalnogSustava.equals(OznakaFiskalnogSustava.HR.toString())) {
			return new PorezReportBuilder80HR();
		}
		return new PorezReportBuilder80SI();
	}

	/**
	 * Printed only when a tip amount is set. The tip's payment method name goes on the left and
	 * the amount on the right, under a header and a rule.
	 */
	private void createNapojnicaInfo(StringBuilder stringBuilder){
		if (Objects.nonNull(iznosNapojnice)) {
			stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(BUNDLE.getString("report.label.napojnicaTip"), BUNDLE.getString("report.label.iznos"), 40));
			stringBuilder.append("\n");
			stringBuilder.append("----------------------------------------").append("\n");
			stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(napojnicaVP, getIznosNapojnice(), 40));
			stringBuilder.append("\n").append("\n");
		}
	}

	/**
	 * Additional info in order: return fee, tax event, subtotals, loyalty member, note, prepaid
	 * balance, HNB subsidy after purchase, paycard limit, tip blank and signature blank.
	 */
	private void createAdditionalInfo(StringBuilder stringBuilder) {
		// Unboxes prikazPovratneNaknade; a null value throws before anything in this section is
		// written.
		if (prikazPovratneNaknade) {
			stringBuilder.append(BUNDLE.getString("report.label.povratnaNaknada"))
					.append(getPovratnaNaknada()).append("\n");
		}
		if(porezniDogadjaj != null) {
			stringBuilder.append(getPorezniDogadjaj()).append("\n");
		}
		createOperaSubtotals(stringBuilder, subtotalsMap, 40);
		if(getImaLoyalty()){
			stringBuilder.append(createKeyValueLines(getLoyaltyText(), loyaltyClan)).append("\n");
		}
		if(napomena != null) {
			stringBuilder.append(BUNDLE.getString("report.label.napomena")).append(":").append("\n").append(getNapomena()).append("\n");
		}

		//Ispis informacija vezanih uz prepaid karticu
		if(prepaid) {
			if(!prijevodDodInfo) {
				stringBuilder.append(UtilitiesText.getLeftRightFormattedLine((getPreostaliIznosTekstSkrac() + ": " + domacaValutaString), getPreostaliIznosNaKartici(), 40));
			}else {
				// The label holds a line break between the local and English texts before the
				// currency code.
				stringBuilder.append(UtilitiesText.getLeftRightFormattedLine((getPreostaliIznosTekst() + " \n" +getPreostaliIznosTekstEn() + ": " + domacaValutaString), getPreostaliIznosNaKartici(), 40));
			}
			stringBuilder.append("\n");
			// ispis protuvrijednosti
			if(isPrikazProtuvrijednosti()) {
				stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(stranaValutaString, getPreostaliIznosNaKarticiStrana(),40));
				stringBuilder.append("\n");
			}
			stringBuilder.append("\n");
		}
		// Mirrors the before-purchase subsidy block in the head info, using the after-purchase
		// amounts.
		if (isHnbSubvencija()){
			stringBuilder.append(BUNDLE.getString("report.label.subvencijeNakon") + ":").append("\n");
			String neOporezivaSubvencijaPoslijeKupovine = UtilitiesText.getThreeColumnsFormatedString(BUNDLE.getString("report.label.NeOporeziva") +":", domacaValutaString, getIznosNeoporeziveSubvencijePoslije(), -13, 8, 19);
			String oporezivaSubvencijaPoslijeKupovine = UtilitiesText.getThreeColumnsFormatedString(BUNDLE.getString("report.label.oporeziva") +":", domacaValutaString, getIznosOporeziveSubvencijePoslije(), -13, 8, 19);
			stringBuilder.append(neOporezivaSubvencijaPoslijeKupovine);
			stringBuilder.append("\n");
			stringBuilder.append(oporezivaSubvencijaPoslijeKupovine);
			stringBuilder.append("\n");
		}



		// The card limit line needs both the paycard flag and a non-null amount.
		if(paycard && getIznosNaKarticiPaycard() !=null) {
			stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(getLimitTekst(),	getIznosNaKarticiPaycard(), 40)).append("\n");
			// ispis protuvrijednosti
			if(isPrikazProtuvrijednosti()) {
				stringBuilder.append(UtilitiesText.getLeftRightFormattedLine(stranaValutaString, getIznosNaKarticiPaycardStrana(),40));
				stringBuilder.append("\n");
			}
		}

		createNapojnica(stringBuilder, getIznosNapojniceLines());

		// Unboxes isPotpis; when true, a 40-character underline with a centered caption is added
		// for the signature.
		if(isPotpis){
			stringBuilder.append("\n").append(getPotpisLines()).append("\n").append("\n");
		}
	}

	protected boolean isPrikazProtuvrijednosti() {
		return prikazProtuvrijednosti;
	}

	/**
	 * A 40-character rule followed by the centered caption, leaving room to write the tip by hand.
	 */
	private String getIznosNapojniceLines() {
		return "________________________________________\n" + UtilitiesText.getCentered("("+ BUNDLE.getString("report.label.iznosNapojnice") +")" , 40);
	}

	private String getPotpisLines() {
		return "________________________________________\n" + UtilitiesText.getCentered("("+BUNDLE.getString("report.label.potpis")+")" , 40);
	}

	/**
	 * Compares the terminal identifier with the Worldline provider name. terminalData and its
	 * identifier must be non-null.
	 */
	protected boolean isWorldline(){
		return terminalData.getIdentifier().equals(PaymentProvider.WORLDLINE.toString());
	}

	private String terminalLine() {
		return createLineValue("report.label.idTerminala", terminalData.getTerminalName());
	}

	/**
	 * Uses the terminal name, like terminalLine, but under a literal "POS ID:" label at column 16.
	 * Non-Worldline receipts show both lines.
	 */
	private String posIdLine() {
		return UtilitiesText.getStringFormatedAtIndex("POS ID:", terminalData.getTerminalName(), 40, VALUES_POSITION_INDEX);
	}
	private String tidLine() {
		return UtilitiesText.getStringFormatedAtIndex("TID:", terminalData.getTid(), 40, VALUES_POSITION_INDEX);
	}

	private String midLine() {
		return createLineValue("report.label.mid", terminalData.getMid());
	}

	/**
	 * The sale or cancellation word goes bold on the left and the contactless word on the right,
	 * in 20 columns.
	 */
	private String transactionTypeLine() {
		return UtilitiesText.getLeftRightFormattedLine(setBoldMarkers(getTransactionType()), getContactlessNaziv(), 20);
	}

	private String cardNameLine() {
		return terminalData.getCardName();
	}

	/**
	 * The card number is on the left; the right side shows (CL) for contactless payments and (C)
	 * otherwise.
	 */
	private String PANline() {
		return UtilitiesText.getLeftRightFormattedLine(terminalData.getPAN(), getContactlessOznaka(), 40);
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

	/**
	 * The joined date and time always contain a space, so this line is printed even when both
	 * parts are empty.
	 */
	private String dateLine() {
		return createLineValue("report.label.datum", terminalData.getTransactionDate() +" "+ terminalData.getTransactionTime());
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
		return createLineValue(getTokenLabel(), terminalData.getEMVCryptoInfoData());
	}

	private String approvalCodeLine() {
		return createLineValue("report.label.brojOdobrenja", terminalData.getApprovalCode());
	}

	private String authorizationReturnCodeLine() {
		return createLineValue("report.label.autorizacijskiKod", terminalData.getAuthorizationReturnCode());
	}

	/**
	 * Currency code, a space and the amount chosen by getIznosPrikaz, right-aligned across 40
	 * columns.
	 */
	private String terminalEftIznosLine() {
		String iznos =  terminalData.getCurrency() + " " + getIznosPrikaz(getTransactionType()) ;
		return UtilitiesText.getLeftRightFormattedLine(BUNDLE.getString("report.label.stavke.iznos")+":", iznos, 40);
	}

	private String terminalEftNapojnicaLine() {
		String napojnica = terminalData.getCurrency() + " "  + TextFormatter.getCurrency(terminalData.getTipAmount());
		return UtilitiesText.getLeftRightFormattedLine(BUNDLE.getString("report.label.odCegaNapojnica")+":", napojnica, 40);
	}

	private String eftTextLine() {
		return createBoldCenteredColumn(setBoldMarkers(terminalData.getEftText()));
	}

	private String cardHolderVerificationMethodLine() {
		return createCenteredColumn(terminalData.getCardholderVerificationMethod());
	}

	/**
	 * A fixed two-line message, centered in 40 columns and not taken from the bundle.
	 */
	private String messageToGuestLine() {
		return createCenteredColumn("TERETITE MOJ RAČUN ZA NAVEDENI IZNOS\nMOLIMO ZADRŽITE ZA OSOBNU EVIDENCIJU");
	}

	/**
	 * Uses compareTo, so a zero tip of any scale counts as no tip.
	 */
	protected boolean hasTip() {
		return Objects.nonNull(terminalData.getTipAmount()) && terminalData.getTipAmount().compareTo(BigDecimal.ZERO) !=0;
	}

	/**
	 * For Worldline or a sale, returns the first amount formatted. Otherwise returns both raw
	 * amounts joined by " -> ", without formatting.
	 */
	protected String getIznosPrikaz(String transactionType) {
		if(isWorldline()){
			return TextFormatter.getCurrency(terminalData.getTransactionAmount1());
		}
		if(transactionType.equals("PRODAJA")){
			return TextFormatter.getCurrency(terminalData.getTransactionAmount1());
		}
		else return  terminalData.getTransactionAmount1() + " -> " + terminalData.getTransactionAmount2();
	}

	protected String getTokenLabel() {
		return isWorldline()? "report.label.arqc" : "TOKEN:";
	}

	/**
	 * Used on the PAN line.
	 */
	protected String getContactlessOznaka() {
		return terminalData.isContactlessPayment() ? "(CL)" : "(C)";
	}

	/**
	 * Used on the transaction-type line; a non-contactless payment leaves that side blank.
	 */
	protected String getContactlessNaziv() {
		return terminalData.isContactlessPayment() ? "BESKONTAKTNO" : "";
	}

	/**
	 * Worldline marks a sale as "AUTH", other terminals as "1". Any other value, including an
	 * empty one, maps to STORNO. A null transaction type throws.
	 */
	protected String getTransactionType() {
		String transactionType = terminalData.getTransactionType();
		if(isWorldline()){
			return transactionType.equals("AUTH") ? "PRODAJA" : "STORNO";
		} else return transactionType.equals("1") ? "PRODAJA" : "STORNO";
	}

	/**
	 * Worldline receipts leave out the terminal name, TID, transaction number, batch number,
	 * reference number, operator id and approval code. A line whose value is empty still gets its
	 * line break, which leaves a blank line.
	 */
	private void createTerminalEftInfo(StringBuilder stringBuilder) {
		boolean worldline = isWorldline();
		stringBuilder.append("\n----------------------------------------").append("\n");
		if(!worldline){
			stringBuilder.append(terminalLine()).append("\n");
			stringBuilder.append(tidLine()).append("\n");
		}
		stringBuilder.append(posIdLine()).append("\n");
		stringBuilder.append(midLine()).append("\n");
		stringBuilder.append(transactionTypeLine()).append("\n");
		stringBuilder.append(cardNameLine()).append("\n");
		stringBuilder.append(PANline()).append("\n");
		stringBuilder.append(expDateLine()).append("\n");
		stringBuilder.append(aidLine()).append("\n");
		stringBuilder.append(apnLine()).append("\n");
		stringBuilder.append(dateLine()).append("\n");
		if(!worldline){
			stringBuilder.append(brojPrometaLine()).append("\n");
			stringBuilder.append(brojPotvrdeLine()).append("\n");
			stringBuilder.append(referenceNumberLine()).append("\n");
		}
		stringBuilder.append(bankAcquirerLine()).append("\n");
		if(!worldline){
			stringBuilder.append(operatorIdLine()).append("\n");
		}
		stringBuilder.append(tokenLine()).append("\n");
		if(!worldline){
			stringBuilder.append(approvalCodeLine()).append("\n");
		}
		stringBuilder.append(authorizationReturnCodeLine()).append("\n\n");
		stringBuilder.append(terminalEftIznosLine()).append("\n");
		// The tip line is added only when hasTip finds a non-zero amount.
		if(hasTip()){
			stringBuilder.append(terminalEftNapojnicaLine()).append("\n\n");
		}
		stringBuilder.append(eftTextLine()).append("\n\n");
		stringBuilder.append(cardHolderVerificationMethodLine()).append("\n\n");
		stringBuilder.append(messageToGuestLine()).append("\n\n");
	}

	private void createEftInfo(StringBuilder stringBuilder) {
		// One approval block per payment the card terminal approved (it has a transaction id).
		for (int i = 0; i < naplateRacuna.size(); i++) {
			// The second argument is the payment's 1-based position in the list.
			EftTerminalData eft = EftTerminalData.getData(naplateRacuna.get(i), i + 1);
			if (!isNullOrEmpty(eft.getTransactionId())) {
				stringBuilder.append("\n----------------------------------------\n");
				stringBuilder.append(odobrenoLine(eft.getErrorText())).append("\n\n");
				stringBuilder.append(cardIssuerLine(eft.getCardIssuer(), eft.getPAN())).append("\n");
				stringBuilder.append(iznosLine("report.label.iznos", eft.getIznos())).append("\n\n");
				stringBuilder.append(datumVrijemeLine(eft.getTransactionTime())).append("\n");
				if (!isNullOrEmpty(eft.getTerminalId())) {
					stringBuilder.append(idTerminalaLine(eft.getTerminalId())).append("\n");
				}
				stringBuilder.append(idTransakcijeLine(eft.getTransactionId())).append("\n");
				stringBuilder.append(createLineValue("report.label.brojOdobrenja", eft.getAuthCode())).append("\n");
			}
		}
	}

	/**
	 * Value at column 20 of a 40-column line, like the other card approval lines.
	 */
	private String idTerminalaLine( String terminalId){
		return createEftKeyValueLine(BUNDLE.getString("report.label.idTerminala") + ":", terminalId);
	}

	protected String idTransakcijeLine( String transakcijaId){
		return createEftKeyValueLine(BUNDLE.getString("report.label.brojPotvrde") + ":", transakcijaId );
	}

	protected String datumVrijemeLine(String datumVrijemeTransakcije){
		return createEftKeyValueLine(BUNDLE.getString("report.label.datum/Vrijeme") + ":", datumVrijemeTransakcije);
	}

	/** The issuer comes as a label with its colon (EftTerminalData.getCardIssuer). */
	protected String cardIssuerLine(String cardIssuer, String PAN) {
		// With bold support, the issuer and PAN share a 20-column line with the PAN at column 10,
		// wrapped in <b>. Otherwise the PAN sits at column 16 of 40, not at column 20 like the
		// other approval lines.
		return boldSupport ? setBoldMarkers(createBoldEftKeyValueLine(cardIssuer, PAN)) : createKeyValueLines(cardIssuer, PAN);
	}

	/**
	 * The label comes from the bundle key plus a colon. With bold support the line is 20 columns
	 * wide with the value at column 10; otherwise it is 40 wide with the value at column 20.
	 */
	protected String iznosLine(String key, String iznos){
		return boldSupport ? setBoldMarkers(createBoldEftKeyValueLine(BUNDLE.getString(key) + ":", iznos)) : createEftKeyValueLine(BUNDLE.getString(key) + ":", iznos);
	}

	/**
	 * On a cancellation, the terminal text is prefixed with "STORNO " before centering.
	 */
	private String odobrenoLine(String text){
		if (storno){
			return boldSupport ? setBoldMarkers(createBoldCenteredColumn(STORNO + " " + text)) : createCenteredColumn(STORNO +" "+ text);
		}
		return boldSupport ? setBoldMarkers(createBoldCenteredColumn(text)) : createCenteredColumn(text);
	}

	/**
	 * Returns an empty string when the value is null or empty, so terminal fields with no data
	 * print no label.
	 */
	private String createLineValue(String key, String value) {
		return isNullOrEmpty(value) ? "" : createEftKeyValueLine(BUNDLE.getString(key) + ":", value);
	}

	private String createCenteredColumn(String s) {
		return UtilitiesText.getCentered(s, 40);
	}

	private String createBoldCenteredColumn(String s) {
		return UtilitiesText.getCentered(s, 20);
	}

	/**
	 * Chooses widths 7, 9 and 9 when the JVM default locale language is "si", and 7, 7 and 7
	 * otherwise. This is independent of the bundle's language.
	 */
	private String createThreeColumnLinesHalfWidth(String s1, String s2, String s3) {
		return Locale.getDefault().getLanguage().equals("si") ? UtilitiesText.getThreeColumnsFormatedString(s1, s2, s3, 7, 9, 9):
				UtilitiesText.getThreeColumnsFormatedString(s1, s2, s3, 7, 7, 7);
	}

	/**
	 * Column widths 8, 11, 10 and 11 add up to the 40-column line.
	 */
	protected String createFourColumnLines(String s1, String s2, String s3, String s4) {
		return UtilitiesText.getFourColumnsFormatedString(s1, s2, s3, s4, 8, 11, 10, 11);
	}

	private String createKeyValueLines(String key, String value){
		return UtilitiesText.getStringFormatedAtIndex(key, value, 40, VALUES_POSITION_INDEX);
	}
	private String createEftKeyValueLine(String key, String value){
		return UtilitiesText.getStringFormatedAtIndex(key, value, 40, 20);
	}
	private String createBoldEftKeyValueLine(String key, String value){
		return UtilitiesText.getStringFormatedAtIndex(key, value, 20, 10);
	}

	boolean getImaQrCode(){
		return null != qrCode && !qrCode.isEmpty();
	}

	/**
	 * Bold receipts use the narrower width and wrap the line in <b> tags. For example, bold with
	 * widths 20 and 40 puts "TOTAL: " plus the currency on the left and the amount on the right
	 * within 20 columns.
	 */
	protected String getTotalLine(int boldLineWidth, int normaLineWidth) {
		int printLineWidth = boldSupport ? boldLineWidth : normaLineWidth;
		String totalLine = generateTotalLine(totalNaziv, domacaValutaString, iznosDomaca, printLineWidth);
		return UtilitiesText.wrapTextIfCondition(totalLine, "<b>", "</b>", boldSupport);
	}

	/**
	 * Builds the label, a space, the padded currency code and the amount padded by the label's
	 * length. totalBezPrepaidNaziv must be non-null.
	 */
	protected String getTotalIznosBezPrepaidaLine() {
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
		return totalNaziv;
	}

	public void setIsSubvencija(Boolean isSubvencija){
		this.isSubvencija = isSubvencija;
	}

	public void setIsHnbSubvencija(Boolean isHnbSubvencija){
		this.isHnbSubvencija = isHnbSubvencija;
	}

	public Boolean getIsSubvencija() {
		return isSubvencija;
	}

	public void setIznosNeoporeziveSubvencijePrijeNaplate(String iznosNeoporeziveSubvencijePrijeNaplate){
		this.iznosNeoporeziveSubvencijePrijeNaplate = iznosNeoporeziveSubvencijePrijeNaplate;
	}

	public void setIznosOporeziveSubvencijePrijeNaplate(String iznosOporeziveSubvencijePrijeNaplate){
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

	public void setTotalIznosBezPrepaida(BigDecimal totalIznosBezPrepaida){
		this.totalIznosBezPrepaida = totalIznosBezPrepaida;
	}

	public void setTotalBezPrepaidNaziv(String totalBezPrepaidNaziv){
		this.totalBezPrepaidNaziv = totalBezPrepaidNaziv;
	}

	/**
	 * Centers the text before adding the bold tags, so the tags do not shift the centering.
	 */
	String getCenteredWithBoldSupport(String text, Integer printWidth) {
		return setBoldMarkers(UtilitiesText.getCentered(text, printWidth));
	}

	protected Boolean getIspisEftPotvrdeAutorizacije() {
		return isIspisEftPotvrdeAutorizacije;
	}

	public void setIspisEftPotvrdeAutorizacije(Boolean ispisEftPotvrdeAutorizacije) {
		isIspisEftPotvrdeAutorizacije = ispisEftPotvrdeAutorizacije;
	}
	/**
	 * Adds <b> tags only when the printer supports bold; otherwise returns the text unchanged.
	 */
	protected String setBoldMarkers(String text){
		return boldSupport ? "<b>" + text + "</b>" : text;
	}

	public void setPrepaidNaziv(String prepaidNaziv){
		this.prepaidNaziv = prepaidNaziv;
	}

	public String getPrepaidNaziv() {
		return prepaidNaziv;
	}

	public void setStornoAutorizirao(String stornoAutorizirao){
		this.stornoAutorizirao = stornoAutorizirao;
	}

	protected boolean isNullOrEmpty(String data){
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

	/**
	 * With bold, centers the order number in 20 columns and adds tags; without bold, centers it in
	 * 40. createBrojNarudzbe then centers this result again in its own width.
	 */
	public String getBrNarudzbeText() {
		if(boldSupport){
			return getCenteredWithBoldSupport(brojNarudzbe, boldSupport ?  20 :  40);
		}
		return UtilitiesText.getCentered(brojNarudzbe, 40);
	}

	/**
	 * Adds the order number only when ispisNarudzbeNaRn is set, after a line break.
	 */
	protected void createBrojNarudzbe (StringBuilder stringBuilder, int lineWidth){
		if (ispisNarudzbeNaRn){
			stringBuilder.append("\n");
			stringBuilder.append(UtilitiesText.getCentered(getBrNarudzbeText(), lineWidth));
		}
	}

	public void setPrijevodDodatniInfoLabel(String prijevodDodatniInfoLabel) {
		this.prijevodDodatniInfoLabel =  prijevodDodatniInfoLabel;
	}

	public void setPreostaliIznosNaKarticiStrana(String preostaliIznosNaKarticiStrana){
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
		this.postociNapojnice = postociNapojnice ;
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

	/**
	 * Any non-null amount counts, so a zero loyalty discount still prints its line.
	 */
	protected boolean isLoyaltyPopust(){
		return Objects.nonNull(loyaltyPopust);
	}

	/**
	 * Negates the loyalty amount before formatting, matching how the discount is shown.
	 */
	protected String getLoyaltyPopust(){
		if(null == this.loyaltyPopust){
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

	/**
	 * isSubvencija must be non-null. isHnbSubvencija is unboxed only when isSubvencija is true, so
	 * it may stay null while the subsidy is off.
	 */
	public boolean isHnbSubvencija() {
		return isSubvencija && isHnbSubvencija;
	}

	public void setRedniBrojRacuna(String redniBrojRacuna){
		this.redniBrojRacuna = redniBrojRacuna;
	}

	public void setRacunLabel(String racunLabel){
		this.racunLabel = racunLabel;
	}

	public void  setTerminalData(TerminalEft terminalData){
		this.terminalData = terminalData;
	}

}
