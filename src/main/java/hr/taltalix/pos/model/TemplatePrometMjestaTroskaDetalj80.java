/*
 * One row pairing a naziv wrapped at 25 with an iznos. The padding puts the amount after the
 * name's last wrapped line and fills out a 40-character line. getIznosAsNumber gives the raw
 * amount for the TemplatePrometMjestaTroskaGrupa80 total.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;

public class TemplatePrometMjestaTroskaDetalj80 {

    private String naziv;
    private BigDecimal iznos;

    public TemplatePrometMjestaTroskaDetalj80() {
    }

    public TemplatePrometMjestaTroskaDetalj80(String naziv, BigDecimal iznos) {
        this.naziv = naziv;
        this.iznos = iznos;
    }

    public String getNaziv() {
        return WrappedText.wrap(naziv, 25, true).getText();
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public String getIznos() {
        String iznosString = TextFormatter.getCurrency(iznos, 2);

        int razmak = 1;
        // Measures the wrapped name because the amount follows its last line; an empty name splits
        // into a single empty line of length 0.
        String[] redovi = this.getNaziv().split("\n");
        String zadnjiRedak = redovi[redovi.length - 1];
        // A 10-character last line, a 6-character amount and the 1-space gap give 40 - 17 = 23
        // filler, so 10 + 1 + 23 + 6 = 40.
        return UtilitiesText.getEmptyString(40 - (iznosString.length() + zadnjiRedak.length() + razmak)).concat(iznosString);
    }

    public BigDecimal getIznosAsNumber() {
        return this.iznos;
    }

    public void setIznos(BigDecimal iznos) {
        this.iznos = iznos;
    }

}
