/*
 * Holds the data of one receipt and turns each value into a ready-to-print text piece. Most
 * getters pad, right-align or center a value to a fixed column count: 40 for full-width lines, and
 * narrower widths when the inherited boldSupport flag is set. Notes are wrapped at 40 columns, and
 * dates go through the shared formatters. Values come from the long constructor or from setters
 * and are formatted again on every read, so setters can run in any order before output.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Racun;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Model koji sadrzi podatke koji se mogu ispisati na racunu
 * nemoj mijenjati ime metoda, vec dodaj nove po potrebi
 */
public class TemplateRacun80 extends TemplateIzvjestaj80 {

    private String racunHeader;
    private String brojRacuna;
    private String kasa;
    private Date datumRacuna;
    private Date datumIspisa;
    private String racunKonobar;
    private String vrstePlacanja;
    private String kupac;
    private String stol;
    /**
     * getStornoText and getDuplikatText do not read these flags; isStorno and isDuplikat are the
     * only way to read them.
     */
    private boolean storno;
    private boolean duplikat;
    private String domacaValutaString;
    private BigDecimal iznosDomaca;
    private String stranaValutaString;
    private BigDecimal iznosStrana;
    private BigDecimal ukupnoPorez;
    private String racunFooter;
    /**
     * Off unless setR1 turns it on; while it is off, getR1 returns null instead of the marker.
     */
    private boolean r1 = false;
    /**
     * Stays null unless setPopust is called, and then getPopust and getPopustNaziv return null. A
     * positive value is labelled a discount, and a zero or negative one a bonus.
     */
    private BigDecimal popust;
    private BigDecimal total;
    private Racun stornoRacun;
    /**
     * Items and tax rows are stored and returned as the same array references, so later changes
     * the caller makes to an array show up here.
     */
    private TemplateStavka80[] stavke;
    private TemplatePorez80[] porezi;
    private String porezniDogadjaj;
    private String napomena;
    private boolean brojGostijuPrikaz;
    private Integer brojGostiju;
    private boolean irn;
    private boolean prikazOsnovice;
    private String zastitniKod;
    private String jir;
    private String paragon;
    /**
     * A Boolean rather than boolean, so it stays null until it is set, and readers of
     * getPrikazPovratneNaknade must allow for null.
     */
    private Boolean prikazPovratneNaknade;
    /**
     * The three refund values start at zero, so getPovratnaNaknada can format them before any
     * setter runs.
     */
    private BigDecimal povratnaNaknadaKolicina = BigDecimal.ZERO;
    private BigDecimal povratnaNaknadaIznos = BigDecimal.ZERO;
    private BigDecimal povratnaNaknadaTotal = BigDecimal.ZERO;
    private String formatedNapomena;
    
    
    /**
     * Sets only the inherited bold flag; every field here keeps its default until a setter fills
     * it, so getBrojRacuna fails on concat until brojRacuna is set.
     */
    public TemplateRacun80(boolean Bold) {
    	super(Bold);
    }

    /**
     * Fills the core receipt values. r1, popust, total, stavke, porezi, stornoRacun, paragon, the
     * guest data and the refund display flag are not parameters and must come from setters.
     */
    public TemplateRacun80(String racunHeader, String brojRacuna, String kasa, Date datumRacuna, Date datumIspisa,
            String racunKonobar, String vrstePlacanja, String kupac, String stol, boolean storno, boolean duplikat,
            String domacaValutaString, BigDecimal iznosDomaca, String stranaValutaString, BigDecimal iznosStrana,
            BigDecimal ukupnoPorez, String racunFooter, String porezniDogadjaj, String formatedNapomena, String napomena, boolean Bold, boolean irn, boolean prikazOsnovice,
            String zastitniKod, String jir) {
    	
    	super(Bold);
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
    }

    public String getRacunHeader() {
        return UtilitiesText.getCentrirano(this.racunHeader, 40);
    }

    public String getBrojRacuna() {
        // Eight leading columns are prepended. getR1 measures this padded length, so changing the
        // indent also moves the R1 marker.
        return UtilitiesText.getEmptyString(8).concat(brojRacuna);
    }

    @Override
    public String getKasa() {
        return kasa;
    }

    public String getDatumRacuna() {
        return TextFormatter.getDate(this.datumRacuna);
    }

    public String getDatumIspisa() {
        // Unlike getDatumRacuna, which uses TextFormatter.getDate, the print time uses the default
        // date-time pattern of UtilitiesDate.
        return UtilitiesDate.format(datumIspisa, UtilitiesDate.DEFAULT_DATETIME_FORMAT);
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
        if (!r1) {
            return null;
        }
        // Places the marker so that the number line plus R1 ends at column 30. The padding is 30
        // minus the padded number length, shortened by the two marker characters. For a
        // six-character number, getBrojRacuna is 14 long, so 16 padding characters shrink to 14
        // and R1 follows: 14 + 14 + 2 = 30. This assumes the padded number is at most 28
        // characters.
        return UtilitiesText.getEmptyString(30 - getBrojRacuna().length()).substring("R1".length()).concat("R1");
    }

    public String getStornoText() {
        // With bold support the centering width drops from 40 to 21 columns; getDuplikatText uses
        // the same two widths.
        return UtilitiesText.getCentrirano("STORNO", boldSupport ? 21 : 40);
    }

    public boolean isDuplikat() {
        return duplikat;
    }

    public String getDuplikatText() {
        return UtilitiesText.getCentrirano("DUPLIKAT", boldSupport ? 21 : 40);
    }

    public String getDomacaValutaString() {
        // Pads the currency code on the right to three columns by cutting the code's length off a
        // three-character padding. A code longer than three makes substring throw, and a null code
        // fails on concat.
        return domacaValutaString.concat(UtilitiesText.getEmptyString(3).substring(
                this.domacaValutaString.length()));
    }

    public String getIznosDomaca() {
        String formated = TextFormatter.getCurrency(iznosDomaca, 2);
        int length = formated.length();
        // The width is 9 columns with bold support and 29 without. A shorter amount is
        // right-aligned: a 6-character amount without bold gets 29 - 6 = 23 padding characters
        // first. An amount at or over the width is returned as it is, so a long value does not
        // throw here.
        int neededEmptyChars = boldSupport ? 9 : 29;
        if (length < neededEmptyChars) {
            String empty = UtilitiesText.getEmptyString(neededEmptyChars);
            empty = empty.substring(length); //remove first length characters from empty
            return empty.concat(formated);
        }
        return formated;
    }

    public String getStranaValutaString() {
        // A null foreign currency yields a blank three-column field instead of failing.
        String empty = UtilitiesText.getEmptyString(3);
        return null != stranaValutaString ? stranaValutaString.concat(empty
                .substring(this.stranaValutaString.length())) : empty;
    }

    public String getIznosStrana() {
        // The width is 16 columns with bold support and 29 without. A null amount returns the
        // blank field, so the line keeps its length. A formatted amount wider than the field makes
        // substring throw.
        String empty = UtilitiesText.getEmptyString(boldSupport ? 16 : 29);
        if (null == iznosStrana) {
            return empty;
        }
        String formated = TextFormatter.getCurrency(iznosStrana, 2);
        return empty.substring(formated.length()).concat(formated);
    }

    public String getUkupnoPorez() {
        String formated = TextFormatter.getCurrency(ukupnoPorez, 2);
        // Right-aligns the tax total in 25 columns; a formatted value over 25 characters makes
        // substring throw.
        formated = UtilitiesText.getEmptyString(25).substring(formated.length()).concat(formated);
        return formated;
    }

    public String getRacunFooter() {
        return UtilitiesText.getCentrirano(this.racunFooter, 40);
    }

    /**
     * @param racunHeader the racunHeader to set
     */
    public void setRacunHeader(String racunHeader) {
        this.racunHeader = racunHeader;
    }

    /**
     * @param brojRacuna the brojRacuna to set
     */
    public void setBrojRacuna(String brojRacuna) {
        this.brojRacuna = brojRacuna;
    }

    /**
     * @param kasa the kasa to set
     */
    @Override
    public void setKasa(String kasa) {
        this.kasa = kasa;
    }

    /**
     * @param datumRacuna the datumRacuna to set
     */
    public void setDatumRacuna(Date datumRacuna) {
        this.datumRacuna = datumRacuna;
    }

    /**
     * @param datumIspisa the datumIspisa to set
     */
    public void setDatumIspisa(Date datumIspisa) {
        this.datumIspisa = datumIspisa;
    }

    /**
     * @param racunKonobar the racunKonobar to set
     */
    public void setRacunKonobar(String racunKonobar) {
        this.racunKonobar = racunKonobar;
    }

    /**
     * @param vrstePlacanja the vrstePlacanja to set
     */
    public void setVrstePlacanja(String vrstePlacanja) {
        this.vrstePlacanja = vrstePlacanja;
    }

    /**
     * @param kupac the kupac to set
     */
    public void setKupac(String kupac) {
        this.kupac = kupac;
    }

    /**
     * @param stol the stol to set
     */
    public void setStol(String stol) {
        this.stol = stol;
    }

    /**
     * @param storno the storno to set
     */
    public void setStorno(boolean storno) {
        this.storno = storno;
    }

    /**
     * @param duplikat the duplikat to set
     */
    public void setDuplikat(boolean duplikat) {
        this.duplikat = duplikat;
    }

    /**
     * @param domacaValutaString the domacaValutaString to set
     */
    public void setDomacaValutaString(String domacaValutaString) {
        this.domacaValutaString = domacaValutaString;
    }

    /**
     * @param iznosDomaca the iznosDomaca to set
     */
    public void setIznosDomaca(BigDecimal iznosDomaca) {
        this.iznosDomaca = iznosDomaca;
    }

    /**
     * @param stranaValutaString the stranaValutaString to set
     */
    public void setStranaValutaString(String stranaValutaString) {
        this.stranaValutaString = stranaValutaString;
    }

    /**
     * @param iznosStrana the iznosStrana to set
     */
    public void setIznosStrana(BigDecimal iznosStrana) {
        this.iznosStrana = iznosStrana;
    }

    /**
     * @param ukupnoPorez the ukupnoPorez to set
     */
    public void setUkupnoPorez(BigDecimal ukupnoPorez) {
        this.ukupnoPorez = ukupnoPorez;
    }

    /**
     * @param racunFooter the racunFooter to set
     */
    public void setRacunFooter(String racunFooter) {
        this.racunFooter = racunFooter;
    }

    /**
     * @param popust the popust to set
     */
    public void setPopust(BigDecimal popust) {
        this.popust = popust;
    }

    public String getTotal() {
        String formated = TextFormatter.getCurrency(total, 2);
        // Uses the same 25-column right alignment as getUkupnoPorez, so the two totals line up. No
        // constructor fills total, so it is read as setTotal left it.
        formated = UtilitiesText.getEmptyString(25).substring(formated.length()).concat(formated);
        return formated;
    }

    /**
     * Setiraj ukupan totalni iznos racuna
     * @param total - ukupan iznos racuna
     */
    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public String getPopustNaziv() {
        if (null == popust) {
            return null;
        }
        // Only a strictly positive value gets the discount label; zero and negative values get the
        // bonus label. Both labels are seven characters long, so the amount from getPopust starts
        // in the same column either way.
        if (popust.signum() == 1) {
            return "Popust:";
        }
        return "Bonus: ";
    }

    public String getPopust() {
        if (null == popust) {
            return null;
        }
        // The value is negated before formatting, so a stored discount prints as its opposite. It
        // is right-aligned in 21 columns, which fills 28 together with the seven-character label.
        String formated = TextFormatter.getCurrency(popust.negate(), 2);
        formated = UtilitiesText.getEmptyString(21).substring(formated.length()).concat(formated);
        return formated;
    }

    /**
     * Formatiraj tekst koji prikazuje referentni racun storniranog racuna
     */
    public String getStornoRacunText() {
        // Returns an empty string rather than null when no reversed receipt was set; the non-empty
        // form carries its own trailing newline.
        if (stornoRacun == null) {
            return "";
        }
        return "Storno racun:   " + stornoRacun.getRedniBrojRacuna().toString() + "\n";
    }

    /**
     * Setiraj podatke na stornirani racun
     */
    public void setStornoRacunText(Racun stornoRacun) {
        this.stornoRacun = stornoRacun;
    }

    public void setStavke(TemplateStavka80[] stavke) {
        this.stavke = stavke;
    }

    public TemplateStavka80[] getStavke() {
        return stavke;
    }

    public void setPorezi(TemplatePorez80[] porezi) {
        this.porezi = porezi;
    }

    public TemplatePorez80[] getPorezi() {
        return porezi;
    }

    public String getNapomena() {
        // Long notes are wrapped at 40 columns on each read; a null note stays null rather than
        // becoming empty text.
        return null == napomena ? null : WrappedText.wrap(napomena, 40, true).getText();
    }

    public void setNapomena(String napomena) {
        this.napomena = napomena;
    }

    public boolean getIrn() {
        return irn;
    }

    public void setIrn(boolean irn) {
        this.irn = irn;
    }

    public String getPorezniDogadjaj() {
        return null == porezniDogadjaj ? null : WrappedText.wrap(porezniDogadjaj, 40, true).getText();
    }

    /**
     * Dostavi tekst koji opisuje porezni dogadjaj
     */
    public void setPorezniDogadjaj(String porezniDogadjaj) {
        this.porezniDogadjaj = porezniDogadjaj;
    }

    public boolean isBrojGostijuPrikaz() {
        return brojGostijuPrikaz;
    }

    /**
     * Setiraj prikazuje li se broj gostiju na racunu.
     */
    public void setBrojGostijuPrikaz(boolean show) {
        this.brojGostijuPrikaz = show;
    }

    public Integer getBrojGostiju() {
        return brojGostiju;
    }

    public void setBrojGostiju(Integer brojGostiju) {
        this.brojGostiju = brojGostiju;
    }

    public void setPrikazOsnoviceNaRacunu(boolean prikazOsnovice) {
        this.prikazOsnovice = prikazOsnovice;
    }

    public boolean isPrikazOsnoviceNaRacunu() {
        return prikazOsnovice;
    }

    public boolean isPopustDodatak() {
        // The sign is compared rather than using equals, so a zero of any scale, such as 0, 0.0
        // or 0.00, counts as no discount.
        if ((null != popust)
                && popust.signum() != 0) {
            return true;
        }
        return false;
    }

    public void setZastintiKod(String zastitniKod) {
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

    public String getParagon() {
        return paragon;
    }

    public void setParagon(String paragon) {
        this.paragon = paragon;
    }

    public boolean getImaZk() {
        // True only for a non-null, non-empty code; getImaJir and getImaParagon apply the same
        // test to their own values.
        return null != zastitniKod && zastitniKod.length() >= 1 ? true : false;
    }

    public boolean getImaJir() {
        return null != jir && jir.length() >= 1 ? true : false;
    }

    public boolean getImaParagon() {
        return null != paragon && paragon.length() >= 1 ? true : false;
    }

    public String getPovratnaNaknada() {
        String formated1 = TextFormatter.getCurrency(povratnaNaknadaKolicina, 2);
        String formated2 = TextFormatter.getCurrency(povratnaNaknadaIznos, 2);
        String formated3 = TextFormatter.getCurrency(povratnaNaknadaTotal, 2);
        int el1 = formated1.length();
        int el2 = formated2.length();
        int el3 = formated3.length();
        // Right-aligns quantity, unit amount and total into columns of 6, 5 and 8 characters after
        // one leading space, 20 characters in all when each value fits. For a four-character
        // quantity, a four-character amount and a five-character total, the padding is 2, 1 and 3.
        String empty1 = UtilitiesText.getEmptyString(6 - el1);
        String empty2 = UtilitiesText.getEmptyString(5 - el2);
        String empty3 = UtilitiesText.getEmptyString(8 - el3);
        return " " + empty1 + formated1 + empty2 + formated2 + empty3 + formated3;
    }

    public void setPovratnaNaknadaTotal(BigDecimal povratnaNaknada) {
        this.povratnaNaknadaTotal = povratnaNaknada;
    }

    public BigDecimal getPovratnaNaknadaTotal() {
        return povratnaNaknadaTotal;
    }

    public BigDecimal getPovratnaNaknadaKolicina() {
        return povratnaNaknadaKolicina;
    }

    public void setPovratnaNaknadaKolicina(BigDecimal povratnaNaknadaKolicina) {
        this.povratnaNaknadaKolicina = povratnaNaknadaKolicina;
    }

    public BigDecimal getPovratnaNaknadaIznos() {
        return povratnaNaknadaIznos;
    }

    public void setPovratnaNaknadaIznos(BigDecimal povratnaNaknadaIznos) {
        this.povratnaNaknadaIznos = povratnaNaknadaIznos;
    }

	public Boolean getPrikazPovratneNaknade() {
		return prikazPovratneNaknade;
	}

	public void setPrikazPovratneNaknade(Boolean prikazPovratneNaknade) {
		this.prikazPovratneNaknade = prikazPovratneNaknade;
	}

    public String getFormatedNapomena() {
        // Uses the same 40-column wrapping and null pass-through as getNapomena, applied to the
        // separately stored formatted note.
        return null == formatedNapomena ? null : WrappedText.wrap(formatedNapomena, 40, true).getText();
    }

    public void setFormatedNapomena(String formatedNapomena) {
        this.formatedNapomena = formatedNapomena;
    }
    
}
