/*
 * Holds the data of one receipt and returns it as text ready for a 32-character line, padding,
 * centring or wrapping each value inside its getter. Fields are filled through the long
 * constructor or the setters, and each getter formats again on every call, so a template reading
 * the getters sees the values set so far. Some getters build on others: getR1 measures the result
 * of getBrojRacuna, and the amount getters subtract the width of the padded currency label. Item
 * and tax lines are kept as TemplateStavka60 and TemplatePorez60 arrays and handed back as they
 * were set.
 */
package hr.taltalix.pos.orderman;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Racun;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * Template za model od pozadine "model" za racun. Preko javinih getera dohvaca se kakav treba biti racun i parametri.
 */
public class TemplateRacun60
{
	/**
	 * Loaded once for the class; it supplies the storno, duplikat, popust, bonus and stornoRacun
	 * labels used below.
	 */
	private final static ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName( "Reports" );
	private String racunHeader;
	private String brojRacuna;
	private String kasa;
	private Date datumRacuna;
	private Date datumIspisa;
	private String racunKonobar;
	private String vrstePlacanja;
	private String kupac;
	private String stol;
	private boolean storno;
	private boolean duplikat;
	private String domacaValutaString;
	private BigDecimal iznosDomaca;
	private String stranaValutaString;
	private BigDecimal iznosStrana;
	private BigDecimal ukupnoPorez;
	private String racunFooter;
	/**
	 * Stays false unless setR1(true) is called, and while false getR1 returns null.
	 */
	private boolean r1 = false;
	private BigDecimal popust;
	private BigDecimal total;
	private Racun stornoRacun;
	/**
	 * Both arrays are stored and returned by reference, so changes the caller makes to them later
	 * show in the output.
	 */
	private TemplateStavka60[] stavke;
	private TemplatePorez60[] porezi;
	private String porezniDogadjaj;
	private String napomena;
	private boolean brojGostijuPrikaz;
	private Integer brojGostiju;
	private boolean irn;
	private boolean prikazOsnovice;
	private String zastitniKod;
	private String jir;
	private String paragon;
	private final static int NORMAL_LINE_WIDTH_60 = 32; // sirina linije u znakovima
	private boolean boldSupport;
	//*** Za povratnu naknadu
	private Boolean prikazPovratneNaknade;
	/**
	 * Quantity, unit amount and total are formatted together by getPovratnaNaknada, so all three
	 * must be set before it is read.
	 */
	private BigDecimal povratnaNaknadaKolicina;
	private BigDecimal povratnaNaknadaIznos;
	private BigDecimal povratnaNaknadaTotal;
	private String formatedNapomena;
	
	/**
	 * Leaves every other field null or false, so the setters must fill any field whose getter
	 * reads it before the getter is called.
	 */
	public TemplateRacun60(boolean boldSupport)
	{
		this.boldSupport = boldSupport;
	}

	/**
	 * Fields without a parameter here, such as r1, popust, total, stornoRacun, stavke, porezi,
	 * brojGostiju, paragon and the return-fee values, must still come from their setters.
	 */
	public TemplateRacun60( String racunHeader, String brojRacuna, String kasa, Date datumRacuna, Date datumIspisa, String racunKonobar,
			String vrstePlacanja, String kupac, String stol, boolean storno, boolean duplikat, String domacaValutaString, BigDecimal iznosDomaca,
			String stranaValutaString, BigDecimal iznosStrana, BigDecimal ukupnoPorez, String racunFooter, String porezniDogadjaj, String formatedNapomena, String napomena,
			boolean nista, boolean irn, boolean prikazOsnovice, String zastitniKod, String jir, boolean boldSupport )
	{
		this.racunHeader = racunHeader;
		this.brojRacuna = brojRacuna;
		this.kasa = kasa;
		this.datumRacuna = datumRacuna;
		this.datumIspisa = datumIspisa;
		this.racunKonobar = racunKonobar;
		this.vrstePlacanja = vrstePlacanja;
		this.kupac = kupac;
		this.stol = stol;
		this.storno = storno;
		this.duplikat = duplikat;
		this.domacaValutaString = domacaValutaString;
		this.iznosDomaca = iznosDomaca;
		this.stranaValutaString = stranaValutaString;
		this.iznosStrana = iznosStrana;
		this.ukupnoPorez = ukupnoPorez;
		this.racunFooter = racunFooter;
		this.porezniDogadjaj = porezniDogadjaj;
		this.formatedNapomena = formatedNapomena;
		this.napomena = napomena;
		this.irn = irn;
		this.prikazOsnovice = prikazOsnovice;
		this.zastitniKod = zastitniKod;
		this.jir = jir;
		this.boldSupport = boldSupport;
	}

	public String getRacunHeader()
	{
			// Centred within the 32-character line width.
			return UtilitiesText.getCentrirano(racunHeader, NORMAL_LINE_WIDTH_60 );
	}

	public String getBrojRacuna()
	{
		// Eight leading spaces; getR1 counts these spaces in the length it pads against.
		return UtilitiesText.getEmptyString( 8 ).concat( brojRacuna );
	}

	public String getKasa()
	{
		return kasa;
	}

	public String getDatumRacuna()
	{
		return TextFormatter.getDate(datumRacuna);
	}
	
	public String getDatumIspisa()
	{
		return UtilitiesDate.format(datumIspisa, UtilitiesDate.DEFAULT_DATE_FORMAT);
	}
	
	public String getVrijemeIspisa()
	{
		// A new formatter is made on each call, giving only the time part of the print date next
		// to getDatumIspisa.
		return UtilitiesDate.format(datumIspisa, new SimpleDateFormat(
				"HH:mm:ss"));
	}
	
	public String getRacunKonobar()
	{
		return racunKonobar;
	}

	public String getVrstePlacanja()
	{
		return vrstePlacanja;
	}

	public String getKupac()
	{
		return kupac;
	}

	public String getStol()
	{
		return stol;
	}

	public boolean isStorno()
	{
		return storno;
	}

	public void setR1( boolean r1 )
	{
		this.r1 = r1;
	}

	public String getR1()
	{
		if ( !r1 )
		{
			return null;
		}
		else
		{
			// Pads so that the number line plus the marker spans 22 characters. Example:
			// brojRacuna "123" gives an 11-character number, 22 - 11 = 11 spaces, minus two for
			// "R1" leaves 9, then "R1", so 11 + 11 = 22. brojRacuna should have at most 12
			// characters so that the padding is at least two long for substring.
			return UtilitiesText.getEmptyString( 22 - ( getBrojRacuna().length() ) ).substring( "R1".length() ).concat( "R1" );
		}
	}

	public String getStornoText()
	{
		// Label comes from the bundle and is centred to the line width.
		return UtilitiesText.getCentrirano( BUNDLE.getString( "report.storno" ),NORMAL_LINE_WIDTH_60 );
	}

	public boolean isDuplikat()
	{
		return duplikat;
	}

	public String getDuplikatText()
	{
		return UtilitiesText.getCentrirano( BUNDLE.getString( "report.duplikat" ), NORMAL_LINE_WIDTH_60 );
	}

	public String getDomacaValutaString()
	{
		// Pads the code to three characters, so "KN" becomes "KN " and "EUR" stays as it is; a
		// code longer than three makes substring throw, and a null code throws too.
		return domacaValutaString.concat(UtilitiesText.getEmptyString(3).substring(domacaValutaString.length()));
	}

	public String getIznosDomaca()
	{
		String tmp = TextFormatter.getCurrency( iznosDomaca, 2 );
		// Right-aligns the amount so that label plus amount fill 30 columns. Example: a
		// 6-character amount with a 3-character label gets 30 - 6 - 3 = 21 spaces, and 21 + 6 = 27
		// characters follow the label.
		return UtilitiesText.getEmptyString( 30 ).substring( tmp.length() ).substring( getDomacaValutaString().length() ).concat( tmp );
	}

	public String getStranaValutaString()
	{
		String emptyStr = UtilitiesText.getEmptyString(3);
		// With no foreign currency it returns three blanks, so the label column keeps its width.
		return null != stranaValutaString ? stranaValutaString.concat( emptyStr.substring(stranaValutaString.length()) ) : emptyStr;
	}

	public String getIznosStrana()
	{
		// When iznosStrana is null, the blank result is 16 or 17 characters wide, depending on
		// boldSupport.
		String emptyStr = UtilitiesText.getEmptyString( boldSupport? 16: 17);
		if ( null == iznosStrana )
		{
			return emptyStr;
		}
		String tmp = TextFormatter.getCurrency( iznosStrana, 2 );
		// Same 30-column alignment as getIznosDomaca, measured against the foreign label.
		return UtilitiesText.getEmptyString( 30 ).substring( tmp.length() ).substring( getStranaValutaString().length() ).concat( tmp );
	}

	public String getUkupnoPorez()
	{
		String tmp = TextFormatter.getCurrency( ukupnoPorez, 2);
		// Right-aligned in a 17-character field.
		return UtilitiesText.getEmptyString( 17 ).substring( tmp.length() ).concat( tmp );
	}

	public String getRacunFooter()
	{
		return UtilitiesText.getCentrirano( racunFooter, NORMAL_LINE_WIDTH_60 );
	}

	/* setteri */
	public void setRacunHeader( String racunHeader )
	{
		this.racunHeader = racunHeader;
	}

	public void setBrojRacuna( String brojRacuna )
	{
		this.brojRacuna = brojRacuna;
	}

	public void setKasa( String kasa )
	{
		this.kasa = kasa;
	}

	public void setDatumRacuna( Date datumRacuna )
	{
		this.datumRacuna = datumRacuna;
	}
	
	public void setDatumIspisa(Date datumIspisa){
		this.datumIspisa = datumIspisa;
	}

	public void setRacunKonobar( String racunKonobar )
	{
		this.racunKonobar = racunKonobar;
	}

	public void setVrstePlacanja( String vrstePlacanja )
	{
		this.vrstePlacanja = vrstePlacanja;
	}

	public void setKupac( String kupac )
	{
		this.kupac = kupac;
	}

	public void setStol( String stol )
	{
		this.stol = stol;
	}

	public void setStorno( boolean storno )
	{
		this.storno = storno;
	}

	public void setDuplikat( boolean duplikat )
	{
		this.duplikat = duplikat;
	}

	public void setDomacaValutaString( String domacaValutaString )
	{
		this.domacaValutaString = domacaValutaString;
	}

	public void setIznosDomaca( BigDecimal iznosDomaca )
	{
		this.iznosDomaca = iznosDomaca;
	}

	public void setStranaValutaString( String stranaValutaString )
	{
		this.stranaValutaString = stranaValutaString;
	}

	public void setIznosStrana( BigDecimal iznosStrana )
	{
		this.iznosStrana = iznosStrana;
	}

	public void setUkupnoPorez( BigDecimal ukupnoPorez )
	{
		this.ukupnoPorez = ukupnoPorez;
	}

	public void setRacunFooter( String racunFooter )
	{
		this.racunFooter = racunFooter;
	}

	public void setPopust( BigDecimal popust )
	{
		this.popust = popust;
	}
	
	public String getTotal()
	{
		String tmp = TextFormatter.getCurrency( total, 2);
		// Right-aligned in a 20-character field.
		return UtilitiesText.getEmptyString( 20 ).substring( tmp.length() ).concat( tmp );
	}
	
	public void setTotal(BigDecimal total){
		this.total = total;
	}
	
	public String getPopustNaziv()
	{
		if ( null == popust )
		{
			return null;
		}
		else
		{
			// Only a strictly positive value gets the popust label; zero or negative gets the
			// bonus label followed by a space.
			if ( popust.signum() == 1 )
			{
				return BUNDLE.getString( "report.popust" );
			}
			else
			{
				return BUNDLE.getString( "report.bonus" )+" ";
			}
		}
	}

	public String getPopust()
	{
		if ( null == popust )
		{
			return null;
		}
		else
		{
			// The value is negated, so a positive discount prints with a minus sign. Width is 15
			// minus the amount and home-currency label, so domacaValutaString must be set.
			// Example: "-10,00" with "EUR" gets 15 - 6 - 3 = 6 spaces.
			String tmp = TextFormatter.getCurrency( popust.negate(), 2);
			return UtilitiesText.getEmptyString( 15 ).substring( tmp.length() + domacaValutaString.length() ).concat( tmp );
		}
	}

	public String getStornoRacunText()
	{
		if ( stornoRacun == null )
		{
			return "";
		}
		else
		{
			// The line ends with its own newline. When no storno receipt is set it returns an
			// empty string rather than null.
			return BUNDLE.getString( "report.stornoRacun" ) + "   " + stornoRacun.getRedniBrojRacuna().toString() + "\n";
		}
	}

	public void setStornoRacunText( Racun storno )
	{
		this.stornoRacun = storno;
	}

	public void setStavke( TemplateStavka60[] stavke )
	{
		this.stavke = stavke;
	}

	public TemplateStavka60[] getStavke()
	{
		return stavke;
	}

	public void setPorezi( TemplatePorez60[] porezi )
	{
		this.porezi = porezi;
	}

	public TemplatePorez60[] getPorezi()
	{
		return porezi;
	}

	public String getNapomena()
	{
		// Wraps the note into lines of 32 characters; a null note stays null.
		return null == napomena ? null : WrappedText.wrap( napomena, NORMAL_LINE_WIDTH_60, true ).getText();
	}

	public void setNapomena( String napomena )
	{
		this.napomena = napomena;
	}

	public boolean getIrn()
	{
		return irn;
	}

	public void setIrn( boolean irn )
	{
		this.irn = irn;
	}

	public String getPorezniDogadjaj()
	{
		return null == porezniDogadjaj ? null : WrappedText.wrap( porezniDogadjaj, NORMAL_LINE_WIDTH_60, true ).getText();
	}

	public void setPorezniDogadjaj( String porezniDogadjaj )
	{
		this.porezniDogadjaj = porezniDogadjaj;
	}

	public boolean isBrojGostijuPrikaz()
	{
		return brojGostijuPrikaz;
	}

	public void setBrojGostijuPrikaz( boolean brojGostijuPrikaz )
	{
		this.brojGostijuPrikaz = brojGostijuPrikaz;
	}

	public Integer getBrojGostiju()
	{
		return brojGostiju;
	}

	public void setBrojGostiju( Integer brojGostiju )
	{
		this.brojGostiju = brojGostiju;
	}

	public  void setPrikazOsnoviceNaRacunu(boolean prikazOsnovice){
		this.prikazOsnovice = prikazOsnovice;
	}
	
	public boolean isPrikazOsnoviceNaRacunu(){
		return prikazOsnovice;
	}
	
	public boolean isPopustDodatak() {
		// Both zeros are compared because BigDecimal.equals also compares scale, so 0 and 0.00 are
		// different. A zero with another scale, such as 0.0, still counts as a discount here.
		if ((null != popust )
				&& (!BigDecimal.ZERO.equals( popust ) )
				&& (!BigDecimal.ZERO.setScale( 2 ).equals( popust )) ){
			return true;
		}else{
			return false;
		}
	}
	
	public void setZastintiKod(String zastitniKod){
		this.zastitniKod = zastitniKod;
	}
	
	public String getZastitniKod(){
		return zastitniKod;
	}
	
	public void setJir(String jir){
		this.jir = jir;
	}
	
	public String getJir(){
		// Breaks the JIR after 32 characters to fit the line width. The value must have at least
		// 32 characters, otherwise substring throws; a null value throws too, so check getImaJir
		// before calling this.
		return jir.substring(0, 32).concat("\n").concat(jir.substring(32,jir.length()));
	}
	
	public String getParagon(){
		return paragon;
	}
	
	public void setParagon(String paragon){
		this.paragon = paragon;
	}
	
	public boolean getImaZk(){		
		// True for any non-null, non-empty code; the getIma checks let a template test for a value
		// before reading it.
		if (null != zastitniKod && zastitniKod.length()>=1){
			return true;
		}
		return false;
	}
	
	public boolean getImaJir(){		
		if (null != jir && jir.length()>=1){
			return true;
		}
		return false;
	}
	
	public boolean getImaParagon(){		
		if (null != paragon && paragon.length()>=1){
			return true;
		}
		return false;
	}
	
	public String getPovratnaNaknada(){
		String kol = TextFormatter.getCurrency(povratnaNaknadaKolicina, 2);
		String iz = TextFormatter.getCurrency(povratnaNaknadaIznos, 2);
		String tot = TextFormatter.getCurrency(povratnaNaknadaTotal, 2);
		// Fixed columns of 6, 5 and 8 characters for quantity, unit amount and total. Example:
		// three 4-character values get 2, 1 and 4 leading spaces, giving 19 characters in all.
		int k = 6 - kol.length();
		int i = 5 - iz.length();
		int t = 8 - tot.length();
		return UtilitiesText.getEmptyString( k ) + kol + UtilitiesText.getEmptyString( i ) + iz  + UtilitiesText.getEmptyString( t )+ tot;
	}
	
	public String getFormatedNapomena()
	{
		// Wrapped the same way as getNapomena; a null value stays null.
		return null == formatedNapomena ? null : WrappedText.wrap( formatedNapomena, NORMAL_LINE_WIDTH_60, true ).getText();
	}

	public void setFormatedNapomena( String fn )
	{
		this.formatedNapomena = fn;
	}

	/* Povratna naknada */
	public void setPovratnaNaknadaTotal(BigDecimal povratnaNaknadaTotal)
	{
		this.povratnaNaknadaTotal = povratnaNaknadaTotal;
	}

	public BigDecimal getPovratnaNaknadaTotal()
	{
		return povratnaNaknadaTotal;
	}

	public Boolean getPrikazPovratneNaknade()
	{
		return prikazPovratneNaknade;
	}

	public void setPrikazPovratneNaknade( Boolean prikazPovratneNaknade )
	{
		this.prikazPovratneNaknade = prikazPovratneNaknade;
	}

	public BigDecimal getPovratnaNaknadaKolicina()
	{
		return povratnaNaknadaKolicina;
	}

	public void setPovratnaNaknadaKolicina( BigDecimal povratnaNaknadaKolicina )
	{
		this.povratnaNaknadaKolicina = povratnaNaknadaKolicina;
	}

	public BigDecimal getPovratnaNaknadaIznos()
	{
		return povratnaNaknadaIznos;
	}

	public void setPovratnaNaknadaIznos( BigDecimal povratnaNaknadaIznos )
	{
		this.povratnaNaknadaIznos = povratnaNaknadaIznos;
	}
	
}// class
