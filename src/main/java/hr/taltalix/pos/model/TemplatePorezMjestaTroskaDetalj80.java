/*
 * Carries one detail row: a naziv and three BigDecimal amounts (ukupanIznos, iznosPdv, iznosPpot).
 * Each amount has two getters. The String getter formats the amount and pads it on the left to a
 * fixed column width. The Value getter returns the raw BigDecimal, and
 * TemplatePorezMjestaTroskaGrupa80 adds these up into its group totals.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;

public class TemplatePorezMjestaTroskaDetalj80 {

    private String naziv;
    private BigDecimal ukupanIznos;
    private BigDecimal iznosPdv;
    private BigDecimal iznosPpot;

    public TemplatePorezMjestaTroskaDetalj80() {
    }

    public TemplatePorezMjestaTroskaDetalj80(String naziv, BigDecimal ukupanIznos, BigDecimal iznosPdv, BigDecimal iznosPpot) {
        this.naziv = naziv;
        this.ukupanIznos = ukupanIznos;
        this.iznosPdv = iznosPdv;
        this.iznosPpot = iznosPpot;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public String getUkupanIznos() {
        String ukupanIznosString = TextFormatter.getCurrency(ukupanIznos, 2);
        // Right-aligned in 13 characters, so a 9-character formatted total gets 4 filler. The
        // three amount columns are 13, 13 and 12 wide, 38 in all.
        return UtilitiesText.getEmptyString(13 - ukupanIznosString.length()).concat(ukupanIznosString);
    }
    
    public BigDecimal getUkupanIznosValue(){
        // The raw value is used for summing; the padded String getter is only for display.
        return this.ukupanIznos;
    }

    public String getIznosPdv() {
        String iznosPdvString = TextFormatter.getCurrency(iznosPdv, 2);
        return UtilitiesText.getEmptyString(13 - iznosPdvString.length()).concat(iznosPdvString);
    }
    
    public BigDecimal getIznosPdvValue() {
        return this.iznosPdv;
    }

    public String getIznosPpot() {
        String iznosPpotString = TextFormatter.getCurrency(iznosPpot, 2);
        // One character narrower than the other two amount columns.
        return UtilitiesText.getEmptyString(12 - iznosPpotString.length()).concat(iznosPpotString);
    }
    
    public BigDecimal getIznosPpotValue(){
        return this.iznosPpot;
    }

    public void setUkupanIznos(BigDecimal ukupanIznos) {
        this.ukupanIznos = ukupanIznos;
    }

    public void setIznosPdv(BigDecimal iznosPdv) {
        this.iznosPdv = iznosPdv;
    }

    public void setIznosPpot(BigDecimal iznosPpot) {
        this.iznosPpot = iznosPpot;
    }
    
}
