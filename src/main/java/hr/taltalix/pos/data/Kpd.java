/*
 * Holds one tax entry with a sifra, grupa, pdvStopa rate, naziv of the taxable supply and an
 * amount as BigDecimal. It has no id, does not extend VersionControl and does not override equals,
 * so instances compare by identity.
 */
package hr.taltalix.pos.data;

import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;

public class Kpd {

    private String sifra;
    private String grupa;
    private BigDecimal pdvStopa;
    private String nazivPorezneIsporuke;
    private BigDecimal iznos;

    public Kpd(String sifra, String grupa, BigDecimal pdvStopa, String nazivPorezneIsporuke, BigDecimal iznos) {
        this.sifra =  sifra;
        this.grupa = grupa;
        this.pdvStopa = pdvStopa;
        this.nazivPorezneIsporuke = nazivPorezneIsporuke;
        this.iznos = iznos;
    }

    public String getSifra() {
        // When UtilitiesText.isNullOrEmpty reports the stored sifra as null or empty, the getter
        // returns "-" instead. setSifra still stores whatever it receives, so the field itself can
        // hold null.
        if(UtilitiesText.isNullOrEmpty(sifra)) {
            return "-";
        }
        return sifra;
    }

    public String getNazivPorezneIsporuke() {
        return nazivPorezneIsporuke;
    }

    public void setNazivPorezneIsporuke(String nazivPorezneIsporuke) {
        this.nazivPorezneIsporuke = nazivPorezneIsporuke;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public String getGrupa() {
        return grupa;
    }

    public void setGrupa(String grupa) {
        this.grupa = grupa;
    }

    public BigDecimal getPdvStopa() {
        return pdvStopa;
    }

    public void setPdvStopa(BigDecimal pdvStopa) {
        this.pdvStopa = pdvStopa;
    }

    public BigDecimal getIznos() {
        return iznos;
    }

    public void setIznos(BigDecimal iznos) {
        this.iznos = iznos;
    }
}
