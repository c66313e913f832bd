/*
 * Carries a sifra and naziv that Gson reads and writes under those same keys, both marked @Expose,
 * on top of whatever VersionControl holds.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The code and name of a cost centre (where orders are printed or prepared).
 */
public class BaseMjestoTroska extends VersionControl {

    @Expose
    @SerializedName("sifra")
    protected String sifra;

    @Expose
    @SerializedName("naziv")
    protected String naziv;

    public BaseMjestoTroska() {
    }

    public BaseMjestoTroska(String sifra, String naziv) {
        this.sifra = sifra;
        this.naziv = naziv;
    }

    /**
     * Copies only the two strings. The argument must be non-null, and nothing inherited from
     * VersionControl is taken from it.
     */
    public BaseMjestoTroska(BaseMjestoTroska baseMjestoTroska) {
        this.sifra = baseMjestoTroska.sifra;
        this.naziv = baseMjestoTroska.naziv;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }
}
