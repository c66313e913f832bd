/*
 * Holds the figures for a per-cashier collection report laid out in the 60 family: a cashier name,
 * one detail row per payment method, and a count and amount still to be collected. setDetalji
 * stores the rows and sums their amounts into naplaceno. getNaplaceno reads that sum, and
 * getUkupno adds the uncollected amount to it, so setDetalji must run before either getter. Each
 * amount getter returns the formatted number prefixed by a filler whose length is a fixed column
 * width minus the text's length.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * Praznjenje blagajne
 *
 *                NAPLATA PO KORISNICIMA                      
 *
 * Korisnik:                                 545
 *                                         120                
 * Iso Karton                              160
 *                                         240 
 * Viza/Mastercard                         180
 *                                         260
 * Blagajnik 01                     proba proba 
 *                                         270                
 *
 *------------------------------------------
 * Naplaceno:                         1350,60 
 *               
 * Na naplatu:    3     86,00
 *
 *------------------------------------------
 * Ukupno:                            1345,60
 *
 */

public class TemplateBlagajnicki60 extends TemplateIzvjestaj60 {

    private String korisnik;
    /**
     * Set only by setDetalji, as the sum of the detail amounts; it stays null until then.
     */
    private BigDecimal naplaceno;
    protected Integer nenaplacenoRacuna;
    protected BigDecimal nenaplacenoIznos;
    
    private TemplateBlagajnickiDetalj60[] detalji;

    public TemplateBlagajnicki60 (boolean boldSupport) {
        super(boldSupport);
    }
    
    /**
     * The arguments are passed to the parent in this order: fiskalniSubjekt becomes title,
     * trgovina becomes header, poslovniProstor becomes datumOd, datumDo is empty and
     * naplatniUredaj becomes kasa.
     */
    public TemplateBlagajnicki60(String trgovina, String fiskalniSubjekt, String poslovniProstor, String naplatniUredaj, String korisnik, Date getVrijeme, Integer nenaplacenoRacuna, BigDecimal nenaplacenoIznos, boolean boldSupport) {
        super(fiskalniSubjekt, trgovina, poslovniProstor, "", naplatniUredaj, getVrijeme, boldSupport);
        
        this.korisnik = korisnik;
        this.nenaplacenoRacuna = nenaplacenoRacuna;
        this.nenaplacenoIznos = nenaplacenoIznos;
    }
	
    public String getKorisnik() {
        return korisnik;
    }

    public void setKorisnik(String korisnik) {
        this.korisnik = korisnik;
    }

    /**
     * The filler length is 15 minus the amount's length, so an 8-character amount gets a filler of
     * 7.
     */
    public String getNaplaceno() {
        String s = TextFormatter.getCurrency(naplaceno, 2);
        return UtilitiesText.getEmptyString(15 - s.length()) + s;
    }

    /**
     * nenaplacenoRacuna must be set, because toString on null throws NullPointerException.
     */
    public String getNenaplacenoRacuna() {
        return nenaplacenoRacuna.toString();
    }

    public void setNenaplacenoRacuna(Integer nenaplacenoRacuna) {
        this.nenaplacenoRacuna = nenaplacenoRacuna;
    }

    /**
     * The count and the amount share 11 columns. For count "3" and amount "86,00", the filler is
     * 11 - 1 - 5 = 5.
     */
    public String getNenaplacenoIznos() {
        String s = TextFormatter.getCurrency(nenaplacenoIznos, 2);
        return UtilitiesText.getEmptyString(11 - getNenaplacenoRacuna().length() - s.length()) + s;
    }

    public void setNenaplacenoIznos(BigDecimal nenaplacenoIznos) {
        this.nenaplacenoIznos = nenaplacenoIznos;
    }

    /**
     * Both naplaceno and nenaplacenoIznos must be non-null. The 32-column filler is computed from
     * the sum.
     */
    public String getUkupno() {
        String s = TextFormatter.getCurrency(naplaceno.add(nenaplacenoIznos), 2);
        return UtilitiesText.getEmptyString(32 - s.length()) + s;
    }

    public TemplateBlagajnickiDetalj60[] getDetalji() {
        return detalji;
    }

    /**
     * The array must not be null, because the for loop would throw. The sum is rebuilt from zero
     * on every call, so replacing the rows never leaves stale totals.
     */
    public void setDetalji(TemplateBlagajnickiDetalj60[] detalji) {
        this.detalji = detalji;
        
        // napuni iznos naplaceno iz po poljima u detaljima
        naplaceno = new BigDecimal(new BigInteger("0"), 2);
        for (TemplateBlagajnickiDetalj60 d : this.detalji) {
            naplaceno = naplaceno.add(d.getIznosValue());
        }
    }
    
    
}
