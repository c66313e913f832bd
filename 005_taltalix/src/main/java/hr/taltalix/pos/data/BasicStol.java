/*
 * Holds a table number and a chair number, both -1 until set, plus a flag that has no @Expose
 * annotation, so a Gson instance set to honour @Expose leaves it out. Equality and hashing use the
 * table number and the flag only. The text form joins table and chair with a dot.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class BasicStol extends VersionControl {

    @Expose
    @SerializedName("table")
    private int broj = -1;

    @Expose
    @SerializedName("chair")
    private int stolica = -1;

    private boolean infoStol;

    public BasicStol(int broj, int stolica) {
        this.broj = broj;
        this.stolica = stolica;
    }

    public BasicStol() {
    }

    /**
     * A null source leaves both numbers at -1 and sets only the flag.
     */
    public BasicStol(BasicStol basicStol, boolean infoStol) {
        if (Objects.nonNull(basicStol)) {
            this.broj = basicStol.getBroj();
            this.stolica = basicStol.getStolica();
        }
        this.infoStol = infoStol;
    }

    public Integer getBroj() {
        return broj;
    }

    public void setBroj(int broj) {
        this.broj = broj;
    }

    public Integer getStolica() {
        return stolica;
    }

    public void setStolica(int stolica) {
        this.stolica = stolica;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (! (o instanceof BasicStol))
            return false;
        BasicStol basicStol = (BasicStol) o;
        if (broj != basicStol.broj)
            return false;
        if (infoStol != basicStol.infoStol)
            return false;
        return true;
    }

    public boolean isInfoStol() {
        return infoStol;
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[] { Float.valueOf(broj), Boolean.valueOf(infoStol) });
    }

    @Override
    public String toString() {
        // A table of zero or below gives an empty string; table 5 with chair 2 gives "5.2", and
        // with chair -1 just "5".
        if (broj <= 0)
            return "";
        return (stolica > 0) ? (broj + "." + stolica) : String.valueOf(broj);
    }
}
