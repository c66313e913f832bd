/*
 * Holds one report row, made of kpdSifra, grupa, stopa, nazivPorezneIsporuke and a BigDecimal
 * iznos, and renders it as fixed-width text. Values arrive through the constructor or the setters;
 * getIznos formats the amount on every read, and buildString picks a two-line or a one-line layout
 * from its char_len argument.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;

public class KpdDataReportContainer {

    private String kpdSifra;
    private String grupa;
    private String stopa;
    private String nazivPorezneIsporuke;
    /**
     * Stored unformatted; only getIznos turns it into text.
     */
    private BigDecimal iznos;

    public KpdDataReportContainer() {
        super();
    }

    public KpdDataReportContainer(String kpdSifra, String grupa, String stopa, String nazivPorezneIsporuke, BigDecimal iznos) {
        this.kpdSifra = kpdSifra;
        this.grupa = grupa;
        this.stopa = stopa;
        this.nazivPorezneIsporuke = nazivPorezneIsporuke;
        this.iznos = iznos;
    }

    public String getNazivPorezneIsporuke() {
        return nazivPorezneIsporuke;
    }

    public void setNazivPorezneIsporuke(String nazivPorezneIsporuke) {
        this.nazivPorezneIsporuke = nazivPorezneIsporuke;
    }

    public String getKpdSifra() {
        return kpdSifra;
    }

    public void setKpdSifra(String kpdSifra) {
        this.kpdSifra = kpdSifra;
    }

    public String getGrupa() {
        return grupa;
    }

    public void setGrupa(String grupa) {
        this.grupa = grupa;
    }

    /**
     * Returns text, not the BigDecimal, by passing iznos and 2 to TextFormatter.getCurrency; the
     * setter takes a BigDecimal, so the getter and setter types differ.
     */
    public String getIznos() {
        return TextFormatter.getCurrency(iznos, 2);
    }

    public void setIznos(BigDecimal iznos) {
        this.iznos = iznos;
    }

    /**
     * Reads the stopa field; its setter is setStopa, not setPdvStopa.
     */
    public String getPdvStopa() {
        return stopa;
    }

    public void setStopa(String stopa) {
        this.stopa = stopa;
    }

    /**
     * char_len is compared by equals, so a null argument throws NullPointerException. Exactly "60"
     * gives two lines: kpdSifra laid out to width 32, then grupa, stopa and iznos in three columns
     * with widths -8, 11 and 13. Any other value, such as "40", gives one line of four columns:
     * kpdSifra, grupa, stopa and iznos with widths -8, 5, 13 and 14. nazivPorezneIsporuke appears
     * in neither layout.
     */
    public String buildString(String char_len) {
        if (char_len.equals("60")) {
            return UtilitiesText.getLeftRightFormattedLine(getKpdSifra(), "", 32) + "\n"
                    + UtilitiesText.getThreeColumnsFormatedString(getGrupa(), getPdvStopa(), getIznos(), -8, 11, 13);
        } else {
            return UtilitiesText.getFourColumnsFormatedString(getKpdSifra(), getGrupa(), getPdvStopa(), getIznos(), -8, 5, 13, 14);
        }
    }
}
