/*
 * Groups TemplatePrometMjestaTroskaDetalj80 rows under a mjestoTroskaNaziv and mjestoTroskaSifra
 * and prints the sum of their amounts. The sum is computed lazily by sumIfNeeded on the first
 * getUkupanIznosSum call and cached under summed. setDetalji clears the flag, so a replaced
 * collection is summed again on the next request.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;

public class TemplatePrometMjestaTroskaGrupa80 {

    private String mjestoTroskaNaziv;
    private String mjestoTroskaSifra;
    private BigDecimal ukupanIznosSum;
    private Collection<TemplatePrometMjestaTroskaDetalj80> detalji;

    /**
     * Only setDetalji resets this flag; editing the collection in place leaves the cached sum
     * unchanged.
     */
    private boolean summed = false;

    public TemplatePrometMjestaTroskaGrupa80() {

    }

    public TemplatePrometMjestaTroskaGrupa80(String mjestoTroskaNaziv, String mjestoTroskaSifra, Collection<TemplatePrometMjestaTroskaDetalj80> detalji) {
        this.mjestoTroskaNaziv = mjestoTroskaNaziv;
        this.mjestoTroskaSifra = mjestoTroskaSifra;
        this.setDetalji(detalji);
    }

    public String getMjestoTroskaNaziv() {
        return mjestoTroskaNaziv;
    }

    public void setMjestoTroskaNaziv(String mjestoTroskaNaziv) {
        this.mjestoTroskaNaziv = mjestoTroskaNaziv;
    }

    public String getMjestoTroskaSifra() {
        return mjestoTroskaSifra;
    }

    public void setMjestoTroskaSifra(String mjestoTroskaSifra) {
        this.mjestoTroskaSifra = mjestoTroskaSifra;
    }

    public String getUkupanIznosSum() {
        sumIfNeeded();
        String ukupanIznoSumString = TextFormatter.getCurrency(ukupanIznosSum, 2);

        // Reserves 15 columns at the left of the 40-wide line. An 8-character sum gets 40 - 23 =
        // 17 filler, so the sum column is 25 wide.
        return UtilitiesText.getEmptyString(40 - (ukupanIznoSumString.length() + 15)).concat(ukupanIznoSumString);
    }

    public void setDetalji(Collection<TemplatePrometMjestaTroskaDetalj80> detalji) {
        invalidateSum();
        this.detalji = detalji;
    }

    public Collection<TemplatePrometMjestaTroskaDetalj80> getDetalji() {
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
        // Zero with scale 2; a null or empty detalji gives 0.00, and add keeps at least two
        // decimals.
        this.ukupanIznosSum = new BigDecimal(new BigInteger("0"), 2);
        if (null != detalji) {
            for (TemplatePrometMjestaTroskaDetalj80 detalj : detalji) {
                // A detail with a null iznos throws here, leaving the partial sum cached until
                // setDetalji.
                this.ukupanIznosSum = this.ukupanIznosSum.add(detalj.getIznosAsNumber());
            }
        }
    }

}
