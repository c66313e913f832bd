/*
 * One row made of a sredstvoNaplate label and an iznosNetto amount. The label is wrapped at 31
 * characters and the amount is right-aligned in 27. getIznosNettoValue gives the raw amount that
 * TemplatePrometKaseKonobariGrupa80 adds up.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;

public class TemplatePrometKaseKonobariDetalj80 {

    private String sredstvoNaplate;
    private BigDecimal iznosNetto;

    public TemplatePrometKaseKonobariDetalj80() {
    }

    public TemplatePrometKaseKonobariDetalj80(String sredstvoNaplate, BigDecimal iznosNetto, BigDecimal iznosBruto) {
        this.sredstvoNaplate = sredstvoNaplate;
        this.iznosNetto = iznosNetto;
    }

    public String getSredstvoNaplate() {
        // The text is wrapped on each call; the stored value keeps its original form.
        return WrappedText.wrap(sredstvoNaplate, 31, false).getText();
    }

    public void setSredstvoNaplate(String sredstvoNaplate) {
        this.sredstvoNaplate = sredstvoNaplate;
    }

    public String getIznosNetto() {
        String iznosNettoString = TextFormatter.getCurrency(iznosNetto, 2);
        // A 7-character formatted amount gets 20 filler characters.
        return UtilitiesText.getEmptyString(27 - iznosNettoString.length()).concat(iznosNettoString);
    }

    public void setIznosNetto(BigDecimal iznosNetto) {
        this.iznosNetto = iznosNetto;
    }

    public BigDecimal getIznosNettoValue(){
        return iznosNetto;
    }
}
