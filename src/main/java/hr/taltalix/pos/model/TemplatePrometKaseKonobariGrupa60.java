/*
 * Groups TemplatePrometKaseKonobariDetalj60 rows under a korisnik and prints the total of their
 * iznosNetto. The total is summed on the first getUkupnoNetto call and cached under summed.
 * setDetalji replaces the rows and clears the flag, so the next request recomputes.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;

public class TemplatePrometKaseKonobariGrupa60 {

    private String korisnik;
    private BigDecimal ukupnoNetto;
    private Collection<TemplatePrometKaseKonobariDetalj60> detalji;

    /**
     * Only setDetalji clears this flag; editing the current collection in place keeps the old
     * total.
     */
    private boolean summed = false;

    public TemplatePrometKaseKonobariGrupa60() {

    }

    public TemplatePrometKaseKonobariGrupa60(String korisnik, Collection<TemplatePrometKaseKonobariDetalj60> detalji) {
        this.korisnik = korisnik;
        this.setDetalji(detalji);
    }

    public void setKorisnik(String korisnik) {
        this.korisnik = korisnik;
    }

    public String getKorisnik() {
        // Wraps at 32 on each call; the stored korisnik is left as given.
        return WrappedText.wrap(korisnik, 32, true).getText();
    }

    public String getUkupnoNetto() {
        sumIfNeeded();
        int sirina = 12;
        String iznosString = TextFormatter.getCurrency(ukupnoNetto, 2);
        // Right-aligned in 12, so a 7-character total gets 5 filler.
        return UtilitiesText.getEmptyString(sirina - iznosString.length()).concat(iznosString);
    }

    public void setDetalji(Collection<TemplatePrometKaseKonobariDetalj60> detalji) {
        this.detalji = detalji;
        this.summed = false;
    }

    private void sumIfNeeded() {
        if (summed) {
            return;
        }
        // The flag is set before the loop, so if a detail's null amount throws, the partial total
        // stays cached until setDetalji.
        summed = true;
        // Zero with scale 2, so a null or empty detalji leaves the total at 0.00.
        this.ukupnoNetto = new BigDecimal(new BigInteger("0"), 2);
       
        if (null != detalji) {
            for (TemplatePrometKaseKonobariDetalj60 detalj : detalji) {
                this.ukupnoNetto = this.ukupnoNetto.add(detalj.getIznosNettoValue());
            }
        }
    }

    public Collection<TemplatePrometKaseKonobariDetalj60> getDetalji(){
        return detalji;
    }

}
