/*
 * Holds one tax line and renders its fields as fixed-width text, right-aligning formatted numbers
 * with leading spaces and padding the name with trailing spaces.
 */
package hr.taltalix.pos.orderman.data;

import hr.taltalix.common.utilities.TextFormatter;

import java.math.BigDecimal;

public class TemplatePorez{
    private String     naziv;
    private BigDecimal stopa;
    private BigDecimal osnovica;
    private BigDecimal iznos;

    public TemplatePorez(String naziv, BigDecimal stopa, BigDecimal osnovica, BigDecimal iznos) {
        this.naziv    = naziv;
        this.stopa    = stopa;
        this.osnovica = osnovica;
        this.iznos    = iznos;
    }

    public String getNaziv() {
        // Pads the name to four characters, e.g. PD becomes PD plus two spaces; a name longer than
        // four makes substring throw.
        return naziv.concat("    ".substring(naziv.length()));
    }

    public String getStopa() {
        // The rate is scaled by 100 first, so a stored 0.25 becomes 25.00 before formatting.
        String     kolicina    = TextFormatter.getCurrency(stopa.multiply(new BigDecimal(100)), 2);

        return "      ".substring(kolicina.length()).concat(kolicina + "%");
    }

    public String getOsnovica() {
        String     vrijednost    = TextFormatter.getCurrency(osnovica, 2);

        return "          ".substring(vrijednost.length()).concat(vrijednost);
    }

    public String getIznos() {
        String     iznos    = TextFormatter.getCurrency(this.iznos, 2);

        return "        ".substring(iznos.length()).concat(iznos);
    }
}
