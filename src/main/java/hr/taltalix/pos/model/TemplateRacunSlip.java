/*
 * Gathers every value printed on a receipt slip and returns each one as text that is already
 * centred or padded to fixed columns. This covers the header, number, till, dates, waiter,
 * payment, table, storno and duplicate marks, currency totals, discount, tax and item rows, note,
 * and fiscal codes. Most layout getters choose between the bold and normal widths using the
 * boldSupport flag passed to the superclass. The footer, note and tax-event text always use the
 * normal width. Item and tax rows are kept as arrays of the slip row types, which pad their own
 * columns. Values come from the long constructor or the setters, and each getter formats them
 * again on every call.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Racun;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Klasa TemplateRacunSlip sluzi za definiranje izgleda racuna koji se ispisuje
 * na printer sa sirinom 38 ili 18 mjesta.
 */
public class TemplateRacunSlip extends TemplateIzvjestaj80 {
	
	/**
	 * Line widths in characters. Header, storno and duplicate marks, and the R1 marker use the
	 * bold width when boldSupport is on and the normal width otherwise.
	 */
	private int normalWidth = 38;
	private int boldWidth = 18;
	
	/*
	 * Atributi
	 */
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
	private boolean r1 = false;
	private boolean prikazOsnovice = false;
	
	private BigDecimal postotakPopusta;
	private BigDecimal popust;
	private BigDecimal iznosBezPopusta;
	
	private Racun stornoRacun;
	
	/**
	 * Both arrays are stored and returned as the same references, so changes made by the caller
	 * show up in the printed receipt.
	 */
	private TemplateStavkaSlip[] stavke;
	private TemplatePorezSlip[] porezi;
	
	private String porezniDogadjaj;
	private String napomena;
	
	private boolean brojGostijuPrikaz;
	private Integer brojGostiju;  

	private String zastitniKod;
	private String jir;
	
	public TemplateRacunSlip(final boolean boldSupport) {
		super(boldSupport);
	}
	
	public TemplateRacunSlip(final String racunHeader, final String brojRacuna, final String kasa, final Date datumRacuna,
			final Date datumIspisa, final String racunKonobar, final String vrstePlacanja, final String kupac,
			final String stol, final boolean storno, final boolean duplikat, final String domacaValutaString,
			final BigDecimal iznosDomaca, final String stranaValutaString, final BigDecimal iznosStrana,
			final BigDecimal ukupnoPorez, final String racunFooter, final String porezniDogadjaj, final String napomena,
			final boolean boldSupport) {
		super(boldSupport);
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
		this.napomena = napomena;
	}
	
	public String getRacunHeader() {
		final int width;
		if (boldSupport) {
			width = boldWidth;
		} else {
			width = normalWidth;
		}
		// The header is wrapped to the active line width first and then centred within that same
		// width.
		final String title = WrappedText.wrap(racunHeader, width, true).getText();
		return UtilitiesText.getCentrirano(title, width);
	}
	
	public String getBrojRacuna() {
		return brojRacuna;
	}
	
	public String getKasa() {
		return kasa;
	}
	
	public String getDatumRacuna() {
		return TextFormatter.getDate(datumRacuna);
	}
	
	public String getDatumIspisa() {
		return TextFormatter.getDateTime(datumIspisa);
	}
	
	public String getRacunKonobar() {
		return racunKonobar;
	}
	
	public String getVrstePlacanja() {
		return vrstePlacanja;
	}
	
	public String getKupac() {
		return kupac;
	}
	
	public String getStol() {
		return stol;
	}
	
	public boolean isStorno() {
		return storno;
	}

	public void setR1(boolean r1) {
		this.r1 = r1;
	}

	public String getR1() {
	    if(!r1) {
		return null;
	    } else {
		// The R1 marker is right-aligned in the room left after a fixed 15 characters plus the
		// receipt number and the formatted date. For example, a width of 38, a 6-character number
		// and a 10-character date leave 7, which gives 5 blanks followed by "R1". That room must
		// be at least the two characters of the marker.
		int width = boldSupport ? boldWidth : normalWidth;		
		int spaceToAdd = width - 15 - this.getBrojRacuna().length() - this.getDatumRacuna().toString().length();
		String space = UtilitiesText.getEmptyString(spaceToAdd);
		String naziv = "R1";
		return space.substring(naziv.length()).concat(naziv);
	    }
	}

    public String getStornoText() {
	return UtilitiesText.getCentrirano("STORNO", boldSupport ? boldWidth : normalWidth);
    }
	
    public boolean isDuplikat() {
	return duplikat;
    }
    
    public String getDuplikatText() {
	return UtilitiesText.getCentrirano("DUPLIKAT", boldSupport ? boldWidth : normalWidth);
    }
    
    public String getDomacaValutaString() {
	// Left-aligns the home currency label in three columns. Unlike the foreign label, it has no
	// null check.
	return domacaValutaString.concat(UtilitiesText.getEmptyString(3).substring(domacaValutaString.length()));
    }
    
    public String getIznosDomaca() {
	final String s = TextFormatter.getCurrency(iznosDomaca, 2);
	final int len = s.length();
	// Pads to 9 columns in bold mode or 27 otherwise, right-aligned. For example, a 6-character
	// amount gets 21 leading blanks in normal mode. An amount already at or over the width is
	// returned unpadded.
	if (len < (boldSupport ? 9 : 27)) {
	    final String emptySpace = UtilitiesText.getEmptyString(boldSupport ? 9 : 27);
	    return emptySpace.substring(len).concat(s);
	} else {
	    return s;
	}
    }
    
    public String getStranaValutaString() {
	final String emptySpace = UtilitiesText.getEmptyString(3);
	// With no foreign currency, three blanks are returned so the columns that follow keep their
	// position.
	return null != stranaValutaString ? stranaValutaString.concat(emptySpace.substring(stranaValutaString.length())) : emptySpace;
    }
    
    public String getIznosStrana() {
	// A missing foreign amount prints as a full blank column of the active width. A present one is
	// right-aligned with no length check, unlike the home amount.
	final String emptySpace = UtilitiesText.getEmptyString(boldSupport ? 9 : 27);
	if (null == iznosStrana) {
	    return emptySpace;
	}
	final String s = TextFormatter.getCurrency(iznosStrana, 2);
	return emptySpace.substring(s.length()).concat(s);
    }
    
    public String getUkupnoPorez() {
	final String s = TextFormatter.getCurrency(ukupnoPorez, 2);
	// The tax total is right-aligned in 23 columns.
	return UtilitiesText.getEmptyString(23).substring(s.length()).concat(s);
    }
    
    public String getRacunFooter() {
	// The footer is centred in the normal width even in bold mode.
	return UtilitiesText.getCentrirano(racunFooter, normalWidth);
    }

    public void setRacunHeader(String racunHeader) {
        this.racunHeader = racunHeader;
    }
	
    public void setBrojRacuna(String brojRacuna) {
        this.brojRacuna = brojRacuna;
    }
    
    public void setKasa(String kasa) {
        this.kasa = kasa;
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
    
    public void setPostotakPopusta(BigDecimal postotakPopusta) {
    	this.postotakPopusta = postotakPopusta;
    }
    
    public void setPopust(final BigDecimal popust) {
    	this.popust = popust;
    }
    
    public void setIznosBezPopusta(final BigDecimal iznosBezPopusta) {
    	this.iznosBezPopusta = iznosBezPopusta;
    }

    /**
     * All four discount getters return null while popust is null, whatever the rate or
     * pre-discount amount hold, so popust alone decides whether discount lines appear. Once popust
     * is set, postotakPopusta must be set too, because it is multiplied here.
     */
    public String getPostotakPopusta() {
    	if (null == popust) {
    		return null;
    	}
		// The rate is a fraction scaled by 100, as in the tax rows. It is right-aligned in 15
		// columns and followed by a percent sign.
		final String s = TextFormatter.getCurrency(postotakPopusta.multiply(new BigDecimal(100)), 2);
    	return UtilitiesText.getEmptyString(15).substring(s.length()).concat(s).concat("%");
    }

    public String getPopustNaziv() {
    	if (null == popust) {
    		return null;
    	}
    	// A positive popust is labelled as a discount. A zero or negative one is labelled "Bonus:
    	// ", whose trailing blank keeps both labels seven characters wide.
    	if (popust.signum() == 1) {
    		return "Popust:";
    	}
    	return "Bonus: ";
    }
    
    public String getPopust() {
    	if (null == popust) {
    		return null;
    	}
		// The sign is flipped for printing: a discount of 10 shows as -10 with two decimals, and a
		// negative value (bonus) shows as positive.
		final String s = TextFormatter.getCurrency(popust.negate(), 2);
    	return UtilitiesText.getEmptyString(15).substring(s.length()).concat(s);
    }
    
    public String getIznosBezPopusta() {
    	if (null == popust) {
    		return null;
    	}
		final String s = TextFormatter.getCurrency(iznosBezPopusta, 2);
    	// The amount before discount is right-aligned in 26 columns.
    	return UtilitiesText.getEmptyString(26).substring(s.length()).concat(s);
    }
    
    public String getStornoRacunText() {
    	// With no linked storno receipt, an empty string is returned so no line is printed.
    	if (stornoRacun == null) {
    		return "";
    	}
		// The label's trailing blanks line the number up with other label/value rows. The appended
		// newline makes this text a complete line by itself.
		final StringBuilder stornoRacunText = new StringBuilder("Storno racun:   ");
		final String redniBrojRacuna = stornoRacun.getRedniBrojRacuna().toString();
		
		stornoRacunText.append(redniBrojRacuna);
		stornoRacunText.append("\n");
    	
		return stornoRacunText.toString();
    }
    
    /**
     * Despite its name, this setter stores the linked Racun itself. Its text is built only when
     * getStornoRacunText is called.
     */
    public void setStornoRacunText(Racun storno) {
    	this.stornoRacun = storno;
    }
    
    public void setStavke(TemplateStavkaSlip[] stavke) {
    	this.stavke = stavke;
    }
    
    public TemplateStavkaSlip[] getStavke() {
    	return stavke;
    }
    
    public void setPorezi(TemplatePorezSlip[] porezi) {
    	this.porezi = porezi;
    }
    
    public TemplatePorezSlip[] getPorezi() {
    	return porezi;
    }
    
    public String getNapomena() {
    	// The note and the tax-event text below are wrapped at the normal width even in bold mode.
    	// Null passes through so the caller can skip the line.
    	return null == napomena ? null : WrappedText.wrap(napomena, normalWidth, true).getText();
    }
    
    public void setNapomena(String napomena) {
    	this.napomena = napomena;
    }
    
    public String getPorezniDogadjaj() {
        return null == porezniDogadjaj ? null : WrappedText.wrap(porezniDogadjaj, normalWidth, true).getText();
    }
    
    public void setPorezniDogadjaj(String porezniDogadjaj) {
        this.porezniDogadjaj = porezniDogadjaj;
    }
    
	public boolean isBrojGostijuPrikaz() {
		return brojGostijuPrikaz;
	}
	
	public void setBrojGostijuPrikaz(boolean brojGostijuPrikaz) {
		this.brojGostijuPrikaz = brojGostijuPrikaz;
	}
	
	public Integer getBrojGostiju() {
		return brojGostiju;
	}
	
	public void setBrojGostiju(Integer brojGostiju) {
		this.brojGostiju = brojGostiju;
	}

	public void setPrikazOsnoviceNaRacunu(final boolean prikazOsnovice) {
		this.prikazOsnovice = prikazOsnovice;
	}
	
	public boolean isPrikazOsnoviceNaRacunu() {
		return prikazOsnovice;
	}

	public void setZastitiKod(String zastitniKod) {
		this.zastitniKod = zastitniKod;
	}

	public String getZastitniKod() {
		return zastitniKod;
	}

	public void setJir(String jir) {
		this.jir = jir;
	}
	
	public String getJir() {
		return jir;
	}
	
}
