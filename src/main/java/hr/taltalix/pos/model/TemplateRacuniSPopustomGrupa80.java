package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;

/**
 * Grupa korisnika sa racunima koji imaju popuste
 */
public class TemplateRacuniSPopustomGrupa80 {

    private String korisnik;
    private BigDecimal ukupno;
    private Collection<TemplateRacuniSPopustomDetalj80> detalji;
    /**
     * Both totals are computed together once and cached. Only setDetalji clears the cache, so
     * changes made inside the collection are not reflected.
     */
    private boolean summed = false;
    private BigDecimal ukupnoPopust;

    public TemplateRacuniSPopustomGrupa80() {
    }

    public TemplateRacuniSPopustomGrupa80(String korisnik, Collection<TemplateRacuniSPopustomDetalj80> detalji) {
        this.korisnik = korisnik;
        setDetalji(detalji);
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
        return WrappedText.wrap(this.korisnik, 30, true).getText();
    }

    /**
     * @return the ukupno
     */
    public String getUkupno() {
        sumIfNeeded();
        String formated = TextFormatter.getCurrency(ukupno, 2);
        // The total uses 21 columns and getUkupnoPopust uses 10, matching the discount column
        // width of the detail line.
        formated = UtilitiesText.getEmptyString(21 - formated.length()).concat(formated);
        return formated;
    }

    public String getUkupnoPopust() {
        sumIfNeeded();
        String formated = TextFormatter.getCurrency(ukupnoPopust, 2);
        formated = UtilitiesText.getEmptyString(10 - formated.length()).concat(formated);
        return formated;
    }

    /**
     * Dohvati iznos kao broj
     * @return ukupan iznos ovog korisnika
     */
    protected BigDecimal getUkupnoAsNumber() {
        sumIfNeeded();
        return ukupno;
    }

    protected BigDecimal getUkupnoPopustAsNumber() {
        sumIfNeeded();
        return ukupnoPopust;
    }

    /**
     * @param detalji the detalji to set
     */
    public void setDetalji(Collection<TemplateRacuniSPopustomDetalj80> detalji) {
        invalidateSum();
        this.detalji = detalji;
    }

    /**
     * @return the detalji
     */
    public Collection<TemplateRacuniSPopustomDetalj80> getDetalji() {
        return detalji;
    }

    /**
     * Operacija koja (eventualno) mijenja ukupnu sumu
     */
    private void invalidateSum() {
        summed = false;
    }

    /**
     * Operacija koja, ako treba racuna ukupnu sumu
     */
    private void sumIfNeeded() {

        if (summed) {
            return;
        }
        summed = true;

        // Both sums start at 0.00, so results keep two decimal places, and null detalji gives 0.00
        // for both. A null amount adds zero, and so does a null discount.
        this.ukupno = new BigDecimal(new java.math.BigInteger("0"), 2);
        this.ukupnoPopust = new BigDecimal(new java.math.BigInteger("0"), 2);

        if (null != detalji) {
            for (TemplateRacuniSPopustomDetalj80 detalj : detalji) {
                this.ukupno = this.ukupno.add(detalj.getIznosAsNumber());
                BigDecimal popust = detalj.getPopustAsNumber();
                if (null != popust) {
                    this.ukupnoPopust = this.ukupnoPopust.add(popust);
                }
            }
        }
    }
}
