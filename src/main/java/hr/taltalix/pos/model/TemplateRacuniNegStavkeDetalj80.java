/*
 * Extends the receipt row with an item name and a narrower layout. The date starts at column 7,
 * and the amount is right-aligned so that the row again takes 38 of the 40 columns.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Detalj racuna s negativnim iznosom
 */
public class TemplateRacuniNegStavkeDetalj80 extends TemplateRacunDetalj80 {

    private String artikalNaziv;

    public TemplateRacuniNegStavkeDetalj80() {
        super();
    }

    public TemplateRacuniNegStavkeDetalj80(int racun, Date datum, String naziv, BigDecimal iznos) {
        super(racun, datum, iznos);
        // The name is wrapped to 40 columns once, here; setArtikalNaziv stores its value
        // unwrapped.
        this.artikalNaziv = WrappedText.wrap(naziv, 40, true).getText();
    }

    @Override
    public String getDatum() {
        String formated = TextFormatter.getDate(this.datum);
        // For number 12, five padding characters come before the date.
        formated = UtilitiesText.getEmptyString(7 - getRacun().length()).concat(formated);
        return formated;
    }

    @Override
    public String getIznos() {
        String formated = TextFormatter.getCurrency(iznos, 2);
        // Calls this class's getDatum, so the 7-column date offset is used when the amount padding
        // is computed.
        formated = UtilitiesText.getEmptyString(40 - (getRacun().length() + getDatum().length() + formated.length() + 2)).concat(formated);
        return formated;
    }

    /**
     * @return the artikalNaziv
     */
    public String getArtikalNaziv() {
        return artikalNaziv;
    }

    /**
     * @param artikalNaziv the artikalNaziv to set
     */
    public void setArtikalNaziv(String artikalNaziv) {
        this.artikalNaziv = artikalNaziv;
    }
}
