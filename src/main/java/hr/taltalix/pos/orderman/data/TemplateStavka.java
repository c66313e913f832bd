/*
 * Holds one receipt line (group, name, quantity, price, amount) and renders the numeric fields as
 * text with two decimals through TextFormatter.getCurrency. Price and amount are left-padded using
 * the formatted lengths of the columns before them, so quantity, price and amount together span a
 * fixed width for a template to print.
 */
package hr.taltalix.pos.orderman.data;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;

/**
 * Receipt line item whose getters return formatted, column-padded text.
 */
public class TemplateStavka{
    private String     grupa;
    private String     naziv;
    private BigDecimal kolicina;
    private BigDecimal cijena;
    private BigDecimal iznos;

    public TemplateStavka() {
    }

    public TemplateStavka(String grupa, String naziv, BigDecimal kolicina, BigDecimal cijena, BigDecimal iznos) {
        this.grupa    = grupa;
        this.naziv    = naziv;
        this.kolicina = kolicina;
        this.cijena   = cijena;
        this.iznos    = iznos;
    }

    public String getGrupa() {
        return grupa;
    }

    public String getNaziv() {
        return naziv;
    }

    public String getKolicina() {
        String     kolicina    = TextFormatter.getCurrency(this.kolicina, 2);

        return kolicina;
    }

    public String getCijena() {
        String     cijena    = TextFormatter.getCurrency(this.cijena, 2);

        // Pads the price so that quantity and price fill 13 characters together. For example,
        // "1.00" (4 characters) gets 9 spaces before the price.
        return UtilitiesText.getEmptyString(20 - 7 - getKolicina().length()).concat(cijena);
    }

    public String getIznos() {
        String     iznos    = TextFormatter.getCurrency(this.iznos, 2);

        // Pads the amount so that the three columns fill 28 characters. getCijena already brings
        // quantity plus price to 13, so the padded amount takes 15 minus the raw price length.
        // Example: quantity "1.00", price "12.50" (14 characters once padded), amount "12.50"
        // gives 28 - 4 - 14 - 5 = 5 spaces.
        return UtilitiesText.getEmptyString(20 + 8 - getKolicina().length() - getCijena().length() - iznos.length()).concat(iznos);
    }

    public void setGrupa(String grupa) {
        this.grupa = grupa;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public void setKolicina(BigDecimal kolicina) {
        this.kolicina = kolicina;
    }

    public void setCijena(BigDecimal cijena) {
        this.cijena = cijena;
    }

    public void setIznos(BigDecimal iznos) {
        this.iznos = iznos;
    }
}
