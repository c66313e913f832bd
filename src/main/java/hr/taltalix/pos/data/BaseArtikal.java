/*
 * Carries an article's code and name, both mapped to JSON through Gson, with a copy constructor
 * that takes both. Equality and hashing use the code only, so two articles with the same code and
 * different names are equal. The instanceof check lets a subclass instance compare equal to a base
 * instance with the same code.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseArtikal extends VersionControl implements Serializable {

    private static final String SIFRA = "pro_sifra";
    private static final String NAZIV = "pro_naziv";

    @Expose
    @SerializedName(SIFRA)
    protected String sifra = null;

    @Expose
    @SerializedName(NAZIV)
    protected String naziv = null;

    public BaseArtikal() {
    }

    public BaseArtikal(BaseArtikal baseArtikal){
        sifra = baseArtikal.sifra;
        naziv = baseArtikal.naziv;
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
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseArtikal)) {
            return false;
        }
        final BaseArtikal that = (BaseArtikal) o;
        if (sifra != null ? !sifra.equals(that.sifra) : that.sifra != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return (sifra != null ? sifra.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints the name, then the code, quoting non-null values, as in BaseArtikal
        // {naziv='Kava', sifra='01'}; null values appear unquoted as null.
        final StringBuilder buffy = new StringBuilder("BaseArtikal {");
        if (naziv == null) {
            buffy.append("naziv=null");
        } else {
            buffy.append("naziv='").append(naziv).append('\'');
        }
        buffy.append(", ");
        if (sifra == null) {
            buffy.append("sifra=null");
        } else {
            buffy.append("sifra='").append(sifra).append('\'');
        }
        buffy.append("}");
        return buffy.toString();
    }
}
