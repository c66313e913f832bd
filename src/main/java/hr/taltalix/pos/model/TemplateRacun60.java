/*
 * Holds the data of one receipt and hands it back as text already padded, centred or wrapped to
 * fixed column widths, most of them fitting a 32-column line. Values arrive through the long
 * constructor or the setters, and each getter formats them again on every call, so the fields are
 * the only state. The inherited boldSupport flag picks narrower widths for the storno, duplikat
 * and home-currency amount texts. Several getters cut padding with substring, so a value longer
 * than its column throws StringIndexOutOfBoundsException instead of overflowing.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.orderman.TemplatePorez60;
import hr.taltalix.pos.orderman.TemplateStavka60;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TemplateRacun60 extends TemplateIzvjestaj60
{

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
     * Off by default; the long constructor leaves it unset, so only setR1 turns on the R1 marker.
     */
    private boolean r1 = false;
    private BigDecimal popust;
    private BigDecimal total;
    private Racun stornoRacun;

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
    
    /**
     * A Boolean object rather than a primitive, so it stays null until setPrikazPovratneNaknade is
     * called.
     */
    private Boolean prikazPovratneNaknade;
    private BigDecimal povratnaNaknadaKolicina;
    private BigDecimal povratnaNaknadaIznos;
    private BigDecimal povratnaNaknadaTotal;

    /**
     * Kept apart from napomena and returned exactly as set, without the 32-column wrapping that
     * getNapomena applies.
     */
    private String formatedNapomena;

    /**
     * Leaves every receipt field unset, so callers fill them through the setters before reading
     * any formatted getter.
     */
    public TemplateRacun60(boolean boldSupport)
    {
        super(boldSupport);
    }

    /**
     * Sets the header, amounts, flags and fiscal codes, but not r1, popust, total, stornoRacun,
     * stavke, porezi, paragon, the guest count or the deposit-return values, which still need
     * their setters.
     */
    public TemplateRacun60(
            String racunHeader,
            String brojRacuna,
            String kasa,
            Date datumRacuna,
            Date datumIspisa,
            String racunKonobar,
            String vrstePlacanja,
            String kupac,
            String stol,
            boolean storno,
            boolean duplikat,
            String domacaValutaString,
            BigDecimal iznosDomaca,
            String stranaValutaString,
            BigDecimal iznosStrana,
            BigDecimal ukupnoPorez,
            String racunFooter,
            String porezniDogadjaj,
            String napomena,
            boolean boldSupport,
            boolean irn,
            boolean prikazOsnovice,
            String zastitniKod,
            String jir)
    {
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
        this.irn = irn;
        this.prikazOsnovice = prikazOsnovice;
        this.zastitniKod = zastitniKod;
        this.jir = jir;
    }

    public String getRacunHeader()
    {
        return UtilitiesText.getCentrirano(racunHeader, 32);
    }

    /**
     * Indents the number by 8 spaces; getR1 uses the length of this padded result to place its
     * marker.
     */
    public String getBrojRacuna()
    {
        return UtilitiesText.getEmptyString(8).concat(brojRacuna);
    }

    @Override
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
        return UtilitiesDate.format(datumIspisa, new SimpleDateFormat("HH:mm:ss"));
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

    public void setR1(boolean r1)
    {
        this.r1 = r1;
    }

    /**
     * Pads so the number line and the marker together fill 22 columns: for brojRacuna "12/1/1" the
     * padded number is 14 long, 22 - 14 = 8 spaces, substring drops 2 for the marker, giving 6
     * spaces plus "R1". brojRacuna must be at most 12 characters, so that at least two padding
     * characters remain for substring.
     */
    public String getR1()
    {
        if (!r1)
        {
            return null;
        }
        return UtilitiesText.getEmptyString(22 - getBrojRacuna().length()).substring("R1".length()).concat("R1");
    }

    /**
     * Centred in 21 columns when boldSupport is on, otherwise in the full 32.
     */
    public String getStornoText()
    {
        return UtilitiesText.getCentrirano("STORNO", boldSupport ? 21 : 32);
    }

    public boolean isDuplikat()
    {
        return duplikat;
    }

    public String getDuplikatText()
    {
        return UtilitiesText.getCentrirano("DUPLIKAT", boldSupport ? 21 : 32);
    }

    /**
     * Right-pads the currency code to 3 columns; a code longer than 3 characters makes substring
     * throw.
     */
    public String getDomacaValutaString()
    {
        return domacaValutaString.concat(UtilitiesText.getEmptyString(3).substring(domacaValutaString.length()));
    }

    /**
     * Right-aligns the amount in 9 columns with bold, 15 without; an amount at least as long as
     * the field comes back unpadded. Example: a 6-character amount in bold mode gets 3 leading
     * spaces.
     */
    public String getIznosDomaca()
    {
        String currency = TextFormatter.getCurrency(iznosDomaca, 2);
        int length = currency.length();
        return length < (boldSupport ? 9 : 15) ? UtilitiesText.getEmptyString(boldSupport ? 9 : 15).substring(length).concat(currency) : currency;
    }

    /**
     * A null foreign currency yields 3 blanks, so the line keeps its layout when no second
     * currency is shown.
     */
    public String getStranaValutaString()
    {
        String emptyString = UtilitiesText.getEmptyString(3);
        return null != stranaValutaString ? stranaValutaString.concat(emptyString.substring(stranaValutaString.length())) : emptyString;
    }

    /**
     * A null amount yields a blank field of the same width (16 in bold, 17 otherwise) rather than
     * null, keeping later columns in place.
     */
    public String getIznosStrana()
    {
        String emptyString = UtilitiesText.getEmptyString(boldSupport ? 16 : 17);

        if (null == iznosStrana)
        {
            return emptyString;
        }
        String currency = TextFormatter.getCurrency(iznosStrana, 2);
        return emptyString.substring(currency.length()).concat(currency);
    }

    /**
     * Right-aligned in 17 columns; getTotal uses 20 in the same way.
     */
    public String getUkupnoPorez()
    {
        String currency = TextFormatter.getCurrency(ukupnoPorez, 2);
        return UtilitiesText.getEmptyString(17).substring(currency.length()).concat(currency);
    }

    public String getRacunFooter()
    {
        return UtilitiesText.getCentrirano(racunFooter, 32);
    }

    public void setRacunHeader(String racunHeader)
    {
        this.racunHeader = racunHeader;
    }

    public void setBrojRacuna(String brojRacuna)
    {
        this.brojRacuna = brojRacuna;
    }

    @Override
    public void setKasa(String kasa)
    {
        this.kasa = kasa;
    }

    public void setDatumRacuna(Date datumRacuna)
    {
        this.datumRacuna = datumRacuna;
    }

    public void setDatumIspisa(Date datumIspisa)
    {
        this.datumIspisa = datumIspisa;
    }

    public void setRacunKonobar(String racunKonobar)
    {
        this.racunKonobar = racunKonobar;
    }

    public void setVrstePlacanja(String vrstePlacanja)
    {
        this.vrstePlacanja = vrstePlacanja;
    }

    public void setKupac(String kupac)
    {
        this.kupac = kupac;
    }

    public void setStol(String stol)
    {
        this.stol = stol;
    }

    public void setStorno(boolean storno)
    {
        this.storno = storno;
    }

    public void setDuplikat(boolean duplikat)
    {
        this.duplikat = duplikat;
    }

    public void setDomacaValutaString(String domacaValutaString)
    {
        this.domacaValutaString = domacaValutaString;
    }

    public void setIznosDomaca(BigDecimal iznosDomaca)
    {
        this.iznosDomaca = iznosDomaca;
    }

    public void setStranaValutaString(String stranaValutaString)
    {
        this.stranaValutaString = stranaValutaString;
    }

    public void setIznosStrana(BigDecimal iznosStrana)
    {
        this.iznosStrana = iznosStrana;
    }

    public void setUkupnoPorez(BigDecimal ukupnoPorez)
    {
        this.ukupnoPorez = ukupnoPorez;
    }

    public void setRacunFooter(String racunFooter)
    {
        this.racunFooter = racunFooter;
    }

    public void setPopust(BigDecimal popust)
    {
        this.popust = popust;
    }

    public String getTotal()
    {
        String currency = TextFormatter.getCurrency(total, 2);
        return UtilitiesText.getEmptyString(20).substring(currency.length()).concat(currency);
    }

    public void setTotal(BigDecimal total)
    {
        this.total = total;
    }

    /**
     * Positive values are a discount, zero or negative a bonus; both labels are 7 characters, so
     * the amount after them lines up.
     */
    public String getPopustNaziv()
    {
        if (null == popust)
        {
            return null;
        }

        if (popust.signum() == 1)
        {
            return "Popust:";
        }
        else
        {
            return "Bonus: ";
        }

    }

    /**
     * The value is negated, so a discount prints as a deduction. The field is 15 columns minus the
     * home-currency code, so code plus amount fill 15: a 6-character amount with a 3-letter code
     * gets 6 spaces. domacaValutaString must be set or this throws.
     */
    public String getPopust()
    {
        if (null == popust)
        {
            return null;
        }
        String currency = TextFormatter.getCurrency(popust.negate(), 2);
        return UtilitiesText.getEmptyString(15).substring(currency.length() + domacaValutaString.length()).concat(currency);
    }

    /**
     * Gives an empty string when no reversed receipt is linked; otherwise the line carries its own
     * newline, so the caller adds nothing after it.
     */
    public String getStornoRacunText()
    {
        if (stornoRacun == null)
        {
            return "";
        }
        return "Storno racun:   " + stornoRacun.getRedniBrojRacuna().toString() + "\n";
    }

    /**
     * Takes the reversed receipt itself; only its ordinal number is printed.
     */
    public void setStornoRacunText(Racun stornoRacun)
    {
        this.stornoRacun = stornoRacun;
    }

    public void setStavke(TemplateStavka60[] stavke)
    {
        this.stavke = stavke;
    }

    public TemplateStavka60[] getStavke()
    {
        return stavke;
    }

    public void setPorezi(TemplatePorez60[] porezi)
    {
        this.porezi = porezi;
    }

    public TemplatePorez60[] getPorezi()
    {
        return porezi;
    }

    /**
     * Wrapped to 32 columns on each call; the stored text stays unwrapped.
     */
    public String getNapomena()
    {
        return null == napomena ? null : WrappedText.wrap(napomena, 32, true).getText();
    }

    public void setNapomena(String napomena)
    {
        this.napomena = napomena;
    }

    public boolean getIrn()
    {
        return irn;
    }

    public void setIrn(boolean irn)
    {
        this.irn = irn;
    }

    public String getPorezniDogadjaj()
    {
        return null == porezniDogadjaj ? null : WrappedText.wrap(porezniDogadjaj, 32, true).getText();
    }

    public void setPorezniDogadjaj(String porezniDogadjaj)
    {
        this.porezniDogadjaj = porezniDogadjaj;
    }

    public boolean isBrojGostijuPrikaz()
    {
        return brojGostijuPrikaz;
    }

    public void setBrojGostijuPrikaz(boolean brojGostijuPrikaz)
    {
        this.brojGostijuPrikaz = brojGostijuPrikaz;
    }

    public Integer getBrojGostiju()
    {
        return brojGostiju;
    }

    public void setBrojGostiju(Integer brojGostiju)
    {
        this.brojGostiju = brojGostiju;
    }

    public void setPrikazOsnoviceNaRacunu(boolean prikazOsnovice)
    {
        this.prikazOsnovice = prikazOsnovice;
    }

    public boolean isPrikazOsnoviceNaRacunu()
    {
        return prikazOsnovice;
    }

    /**
     * BigDecimal.equals compares scale as well as value, so only null, 0 and 0.00 count as no
     * discount; a zero at another scale, such as 0.000, still returns true.
     */
    public boolean isPopustDodatak()
    {
        if (null == popust || BigDecimal.ZERO.equals(popust) || BigDecimal.ZERO.setScale(2).equals(popust))
        {
            return false;
        }
        return true;
    }

    /**
     * The name is misspelled relative to the field, so callers must use setZastintiKod as written.
     */
    public void setZastintiKod(String zastitniKod)
    {
        this.zastitniKod = zastitniKod;
    }

    public String getZastitniKod()
    {
        return zastitniKod;
    }

    public void setJir(String jir)
    {
        this.jir = jir;
    }

    /**
     * Breaks the code after its 32nd character so it fits two printed lines; jir must be non-null
     * with at least 32 characters, while getImaJir only checks that it is non-empty.
     */
    public String getJir()
    {
        return jir.substring(0, 32).concat("\n").concat(jir.substring(32, jir.length()));
    }

    public String getParagon()
    {
        return paragon;
    }

    public void setParagon(String paragon)
    {
        this.paragon = paragon;
    }

    /**
     * True only for a non-null, non-empty code; getImaJir and getImaParagon apply the same test to
     * their fields.
     */
    public boolean getImaZk()
    {
        return null != zastitniKod && zastitniKod.length() >= 1;
    }

    public boolean getImaJir()
    {
        return null != jir && jir.length() >= 1;
    }
    
    public boolean getImaParagon()
    {
        return null != paragon && paragon.length() >= 1;
    }
    
    /**
     * Builds one line of three right-aligned columns, quantity in 6, unit amount in 5 and total in
     * 8, 19 characters in all. All three values must be set, since each is passed to getCurrency.
     */
    public String getPovratnaNaknada()
    {
        String currency1 = TextFormatter.getCurrency(povratnaNaknadaKolicina, 2);
        String currency2 = TextFormatter.getCurrency(povratnaNaknadaIznos, 2);
        String currency3 = TextFormatter.getCurrency(povratnaNaknadaTotal, 2);

        int i1 = 6 - currency1.length();
        int i2 = 5 - currency2.length();
        int i3 = 8 - currency3.length();
        return UtilitiesText.getEmptyString(i1) + currency1 + UtilitiesText.getEmptyString(i2) + currency2 + UtilitiesText.getEmptyString(i3) + currency3;
    }
    
    public void setPovratnaNaknadaTotal(BigDecimal i)
    {
        this.povratnaNaknadaTotal = i;
    }
    
    public BigDecimal getPovratnaNaknadaTotal()
    {
        return povratnaNaknadaTotal;
    }
    
    public Boolean getPrikazPovratneNaknade()
    {
        return prikazPovratneNaknade;
    }
    
    public void setPrikazPovratneNaknade(Boolean i)
    {
        this.prikazPovratneNaknade = i;
    }
    
    public BigDecimal getPovratnaNaknadaKolicina()
    {
        return povratnaNaknadaKolicina;
    }
    
    public void setPovratnaNaknadaKolicina(BigDecimal i)
    {
        this.povratnaNaknadaKolicina = i;
    }
    
    public BigDecimal getPovratnaNaknadaIznos()
    {
        return povratnaNaknadaIznos;
    }
    
    public void setPovratnaNaknadaIznos(BigDecimal i)
    {
        this.povratnaNaknadaIznos = i;
    }
    
    public void setFormatedNapomena(String napomena)
    {
        this.formatedNapomena = napomena;
    }
    
    public String getFormatedNapomena()
    {
        return formatedNapomena;
    }
    
}
