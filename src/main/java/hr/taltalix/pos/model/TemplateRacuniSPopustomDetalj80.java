/*
 * Receipt row with a discount column. The date starts at column 8, and the number, date and amount
 * take 27 columns. The discount is then right-aligned in 10 columns after 3 more, ending at column
 * 40.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Detalj racuna datog korisniku
 */
public class TemplateRacuniSPopustomDetalj80 extends TemplateRacunDetalj80 {

    private BigDecimal popust;

    public TemplateRacuniSPopustomDetalj80() {
        super();
    }

    public TemplateRacuniSPopustomDetalj80(int racun, Date datum, BigDecimal iznos, BigDecimal popust) {
        // Assigns the inherited fields directly after the implicit no-argument super call, so kasa
        // stays null.
        this.racun = racun;
        this.datum = datum;
        this.iznos = iznos;
        this.popust = popust;
    }

    @Override
    public String getDatum() {
        String formated = TextFormatter.getDate(this.datum);
        // Number 12 gets six padding characters before the date.
        formated = UtilitiesText.getEmptyString(8 - getRacun().length()).concat(formated);
        return formated;
    }

    @Override
    public String getIznos() {
        String formated = TextFormatter.getCurrency(iznos, 2);
        formated = UtilitiesText.getEmptyString(40 - (getRacun().length() + getDatum().length() + formated.length() + 13)).concat(formated);
        return formated;
    }

    public String getPopust() {
        String formated = TextFormatter.getCurrency(popust, 2);
        // Calls getIznos again to learn where the amount column ends; for a 5-character discount,
        // the padding is 10 - 5 = 5.
        formated = UtilitiesText.getEmptyString(40 - (getRacun().length() + getDatum().length() + formated.length() + getIznos().length() + 3)).concat(formated);
        return formated;
    }

    /**
     * @return the popust
     */
    public BigDecimal getPopustAsNumber() {
        // May be null. The group sum then adds nothing for it.
        return popust;
    }

    /**
     * @param popust the popust to set
     */
    public void setPopust(BigDecimal popust) {
        this.popust = popust;
    }
}
