/*
 * Groups TemplateRacuniNegStavkeDetalj80 rows under one korisnik and gives their total both as a
 * number and as right-aligned text. The total is computed lazily and cached. The summed flag marks
 * the cached value as valid, setDetalji clears it, and the next getter call recomputes it.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Iterator;

/**
 * Grupa negativnih stavki racuna
 */
public class TemplateRacuniNegStavkeGrupa80 {

    private String korisnik;
    private BigDecimal ukupno;
    private Collection<TemplateRacuniNegStavkeDetalj80> detalji;
    /**
     * Changes made to the collection itself after a sum are not seen; replace the collection
     * through setDetalji to force a new sum.
     */
    private boolean summed = false;

    public TemplateRacuniNegStavkeGrupa80() {
    }

    public TemplateRacuniNegStavkeGrupa80(String korisnik, Collection<TemplateRacuniNegStavkeDetalj80> detalji) {
        this.korisnik = korisnik;
        this.setDetalji(detalji);
    }

    /**
     * @param korisnik the korisnik to set
     */
    public void setKorisnik(String korisnik) {
        this.korisnik = korisnik;
    }

    /**
     * @return the korisnik
     */
    public String getKorisnik() {
        // Wrapped at 30 columns, narrower than the 40-column rows.
        return WrappedText.wrap(this.korisnik, 30, true).getText();
    }

    /**
     * @return the ukupno
     */
    public String getUkupno() {
        sumIfNeeded();
        int width = 32;
        String formated = TextFormatter.getCurrency(ukupno, 2);
        // The total is right-aligned in 32 columns, so a formatted sum of 7 characters gets 25
        // padding characters.
        formated = UtilitiesText.getEmptyString(width - formated.length()).concat(formated);
        return formated;
    }

    /**
     * Dohvati iznos kao broj
     * @return ukupan iznos ovog korisnika
     */
    java.math.BigDecimal getUkupnoAsNumber() {
        sumIfNeeded();
        return ukupno;
    }

    /**
     * @param detalji the detalji to set
     */
    public void setDetalji(Collection<TemplateRacuniNegStavkeDetalj80> detalji) {
        invalidateSum();
        this.detalji = detalji;
    }

    public Collection<TemplateRacuniNegStavkeDetalj80> getDetalji() {
        return this.detalji;
    }

    /**
     * Operacija koja (eventualno) mijenja ukupnu sumu
     */
    private void invalidateSum() {
        summed = false;
    }

    /**
     * Operacija koja, ako je trebaju, racuna ukupnu sumu
     */
    private void sumIfNeeded() {
        if (summed) {
            return;
        }
        // The flag is set before summing, and null detalji gives 0.00. The start value has scale
        // 2, so rows of -5.00 and -2.5 sum to -7.50, and a null row amount adds zero.
        summed = true;
        this.ukupno = new BigDecimal(new BigInteger("0"), 2);

        if (null != this.detalji) {
            for (Iterator it = this.detalji.iterator(); it.hasNext();) {
                TemplateRacuniNegStavkeDetalj80 detalj = (TemplateRacuniNegStavkeDetalj80) it.next();
                this.ukupno = this.ukupno.add(detalj.getIznosAsNumber());
            }
        }
    }
}
