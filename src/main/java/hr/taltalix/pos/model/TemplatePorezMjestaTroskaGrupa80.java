/*
 * Groups TemplatePorezMjestaTroskaDetalj80 rows under a mjestoTroskaNaziv and prints the totals of
 * their three amounts. The totals are computed lazily. The first call to any sum getter runs
 * sumIfNeeded, which adds every detail's raw values and caches the result under the summed flag.
 * setDetalji clears the flag so the next getter recomputes. The sum getters pad to the same 13, 13
 * and 12 widths as the detail rows.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;

public class TemplatePorezMjestaTroskaGrupa80 {

    private String mjestoTroskaNaziv;
    private BigDecimal ukupanIznosSum;
    private BigDecimal iznosPdvSum;
    private BigDecimal iznosPpotSum;
    private Collection<TemplatePorezMjestaTroskaDetalj80> detalji;

    /**
     * Only setDetalji clears this flag; adding to or removing from the current collection in place
     * keeps the old totals until setDetalji is called again.
     */
    private boolean summed = false;

    public TemplatePorezMjestaTroskaGrupa80() {

    }

    public TemplatePorezMjestaTroskaGrupa80(String mjestoTroskaNaziv, Collection<TemplatePorezMjestaTroskaDetalj80> detalji) {
        this.mjestoTroskaNaziv = mjestoTroskaNaziv;
        // Goes through setDetalji, the same path later replacements take.
        this.setDetalji(detalji);
    }

    public String getMjestoTroskaNaziv() {
        return mjestoTroskaNaziv;
    }

    public void setMjestoTroskaNaziv(String mjestoTroskaNaziv) {
        this.mjestoTroskaNaziv = mjestoTroskaNaziv;
    }

    public String getUkupanIznosSum() {
        sumIfNeeded();
        String ukupanIznoSumString = TextFormatter.getCurrency(ukupanIznosSum, 2);
        return UtilitiesText.getEmptyString(13 - ukupanIznoSumString.length()).concat(ukupanIznoSumString);
    }

    public String getIznosPdvSum() {
        sumIfNeeded();
        String iznosPdvSumString = TextFormatter.getCurrency(iznosPdvSum, 2);
        return UtilitiesText.getEmptyString(13 - iznosPdvSumString.length()).concat(iznosPdvSumString);
    }
    
    public String getIznosPpotSum() {
        sumIfNeeded();
        String iznosPpotSumString = TextFormatter.getCurrency(iznosPpotSum, 2);
        return UtilitiesText.getEmptyString(12 - iznosPpotSumString.length()).concat(iznosPpotSumString);
    }

    public void setDetalji(Collection<TemplatePorezMjestaTroskaDetalj80> detalji) {
        invalidateSum();
        this.detalji = detalji;
    }

    public Collection<TemplatePorezMjestaTroskaDetalj80> getDetalji() {
        return detalji;
    }

    private void invalidateSum() {
        summed = false;
    }

    private void sumIfNeeded() {
        if (summed) {
            return;
        }
        // postavi summed prije izracuna, jer moze grmiti exceptionom
        summed = true;
        // Each total starts at zero with scale 2. BigDecimal.add keeps the larger scale, so totals
        // keep at least two decimals, and a null or empty detalji gives 0.00.
        this.ukupanIznosSum = new BigDecimal(new BigInteger("0"), 2);
        this.iznosPdvSum = new BigDecimal(new BigInteger("0"), 2);
        this.iznosPpotSum = new BigDecimal(new BigInteger("0"), 2);
        if (null != detalji) {
            for (TemplatePorezMjestaTroskaDetalj80 detalj : detalji) {
                // A detail with a null amount throws here; the totals then hold what was added so
                // far and stay cached until setDetalji resets the flag.
                this.ukupanIznosSum = this.ukupanIznosSum.add(detalj.getUkupanIznosValue());
                this.iznosPdvSum = this.iznosPdvSum.add(detalj.getIznosPdvValue());
                this.iznosPpotSum = this.iznosPpotSum.add(detalj.getIznosPpotValue());
            }
        }
    }

}
