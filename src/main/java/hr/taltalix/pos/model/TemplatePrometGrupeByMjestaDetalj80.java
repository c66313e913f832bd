/*
 * One detail row with three amounts, iznos, iznosPdv and iznosPpot, under a wrapped naziv, laid
 * out across a 40-character line. The String getters build on each other: getIznosPdv measures
 * getIznos, and getIznosPpot measures both, so each column's padding depends on the columns to its
 * left. The AsNumber getters return the raw values for summing.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;

public class TemplatePrometGrupeByMjestaDetalj80 {

    private String naziv;
    private BigDecimal iznos;
    private BigDecimal iznosPdv;
    private BigDecimal iznosPpot;

    public TemplatePrometGrupeByMjestaDetalj80() {
    }

    public TemplatePrometGrupeByMjestaDetalj80(String naziv, BigDecimal iznos, BigDecimal iznosPdv, BigDecimal iznosPpot) {
        this.naziv = naziv;
        this.iznos = iznos;
        this.iznosPdv = iznosPdv;
        this.iznosPpot = iznosPpot;
    }

    public String getNaziv() {
        // Wraps at 30 on every call; the stored naziv is left unchanged.
        return WrappedText.wrap(naziv, 30, true).getText();
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public String getIznos() {
        String iznosString = TextFormatter.getCurrency(iznos, 2);
        return UtilitiesText.getEmptyString(13 - iznosString.length()).concat(iznosString);
    }

    public BigDecimal getIznosAsNumber() {
        return this.iznos;
    }

    public void setIznos(BigDecimal iznos) {
        this.iznos = iznos;
    }

    public String getIznosPdv() {
        String iznosPdvString = TextFormatter.getCurrency(iznosPdv, 2);
        // The filler is 40 minus the 13-wide iznos column, this amount and 13 more. A 5-character
        // PDV gets 40 - 31 = 9, so the result is 14 characters wide whenever the amount fits.
        return UtilitiesText.getEmptyString(40 - (getIznos().length() + iznosPdvString.length() + 13)).concat(iznosPdvString);
    }

    public BigDecimal getIznosPdvAsNumber() {
        return this.iznosPdv;
    }

    public void setIznosPdv(BigDecimal iznosPdv) {
        this.iznosPdv = iznosPdv;
    }

    public String getIznosPpot() {
        String iznosPpotString = TextFormatter.getCurrency(iznosPpot, 2);
        // With the 13- and 14-character columns to its left and 2 more reserved, a 5-character
        // PPOT gets 40 - 34 = 6 filler, making this column 11 wide.
        return UtilitiesText.getEmptyString(40 - (getIznos().length() + getIznosPdv().length() + iznosPpotString.length() + 2)).concat(iznosPpotString);
    }

    public BigDecimal getIznosPpotAsNumber() {
        return this.iznosPpot;
    }

    public void setIznosPpot(BigDecimal iznosPpot) {
        this.iznosPpot = iznosPpot;
    }

}
