/*
 * Groups one cashier's payment-type subgroups and totals their amounts for an 80-width report. The
 * total is computed lazily by sumIfNeeded and cached behind the summed flag. setPodgrupe clears
 * that flag, so the next getUkupno or getUkupnoAsNumber call recomputes from the current
 * subgroups. getUkupnoAsNumber exposes the raw sum for callers that add several cashiers together.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;

/**
 * Korisnik: 	blagajnik10
==============================================
Ostalo – Ostalo - Spoj                 9,90
Ostalo – Radni centar 01              11,70
Ostale kartice / dr.                 270,00
Prigradski vlak                      300,00
Sponzorstvo                            5,00
                              UKUPNO:596,60
 */
public class TemplateKorisniciGrupa80 {
    
    private String korisnik;
    private BigDecimal ukupno;
    
    /**
     * Each subgroup contributes its own getUkupnoAsNumber value to the cashier total.
     */
    private Collection<TemplateVrstePlacanjaGrupa80> podgrupe;
    
    /**
     * Changes made inside the collection after a sum are ignored until setPodgrupe is called
     * again.
     */
    private boolean summed = false;

    public TemplateKorisniciGrupa80() {
    }
    
    public TemplateKorisniciGrupa80(String korisnik, Collection<TemplateVrstePlacanjaGrupa80> podgrupe) {
        this.korisnik = korisnik;
        setPodgrupe(podgrupe);
    }        

    public void setKorisnik(String korisnik) {
        this.korisnik = korisnik;
    }

    public String getKorisnik() {
        return WrappedText.wrap(korisnik, 30, true).getText();
    }

    public String getUkupno() {
        sumIfNeeded();
        String s = TextFormatter.getCurrency(ukupno, 2);
        // The filler is 23 minus the amount length. A 6-character "596,60" gets 17.
        return UtilitiesText.getEmptyString(23 - s.length()) + s;
    }

    public BigDecimal getUkupnoAsNumber() {
        sumIfNeeded();
        return ukupno;
    }
    
    /**
     * The flag is cleared before the new collection is stored. Because both steps happen in this
     * single call, no getter can see the new collection with the old total.
     */
    public void setPodgrupe(Collection<TemplateVrstePlacanjaGrupa80> podgrupe) {
        invalidateSum();
        this.podgrupe = podgrupe;
    }

    public Collection<TemplateVrstePlacanjaGrupa80> getPodgrupe() {
        return podgrupe;
    }
    
    private void invalidateSum() {
        summed = false;
    }
    
    private void sumIfNeeded() {
        // Setting the flag before summing means a second getter call reuses ukupno instead of
        // walking the subgroups again.
        if (summed) return;
        summed = true;
        
        // A null or empty collection leaves the total at 0.00 with scale 2.
        ukupno = new BigDecimal(new BigInteger("0"), 2);
        if (null != podgrupe) {
            for (TemplateVrstePlacanjaGrupa80 d : podgrupe) {
                ukupno = ukupno.add(d.getUkupnoAsNumber());
            }
        }
    }
    
}
