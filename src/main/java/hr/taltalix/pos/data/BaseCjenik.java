/*
 * Carries a price list's code and name, both mapped to JSON through Gson, with constructors for
 * empty, given or copied values. Equality needs the same exact class and both name and code to
 * match. hashCode combines the two as 29 * code hash + name hash, which keeps it consistent with
 * equals.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseCjenik extends VersionControl {

    private static final String SIFRA = "nac_sifra";
    private static final String NAZIV = "nac_naziv";

    @Expose
    @SerializedName(SIFRA)
    protected String sifra;

    @Expose
    @SerializedName(NAZIV)
    protected String naziv;

    public BaseCjenik() {
    }

    public BaseCjenik(String sifra, String naziv) {
        this.sifra = sifra;
        this.naziv = naziv;
    }

    public BaseCjenik(BaseCjenik baseCjenik) {
        sifra = baseCjenik.sifra;
        naziv = baseCjenik.naziv;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseCjenik that = (BaseCjenik) o;

        if (naziv != null ? !naziv.equals(that.naziv) : that.naziv != null)
            return false;
        if (sifra != null ? !sifra.equals(that.sifra) : that.sifra != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null code or name contributes 0; for example, both null give 29 * 0 + 0 = 0.
        int result = sifra != null ? sifra.hashCode() : 0;
        result = 29 * result + (naziv != null ? naziv.hashCode() : 0);
        return result;
    }
}
