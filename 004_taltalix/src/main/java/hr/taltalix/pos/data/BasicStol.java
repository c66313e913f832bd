/*
 * Holds a table number and a chair number, both -1 when unset, which Gson reads and writes under
 * the keys table and chair. It formats them as a label, and two instances are equal when their
 * table numbers match.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BasicStol extends VersionControl {
    @Expose
    @SerializedName("table")
    private int broj = -1;
    @Expose
    @SerializedName("chair")
    private int stolica = -1;

    public BasicStol(int broj, int stolica) {
        this.broj = broj;
        this.stolica = stolica;
    }

    public BasicStol() {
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

    /**
     * Returns empty when no table is set, "4.2" for table 4 chair 2, or "4" when the chair is -1.
     */
    public String getStolIStolica() {
        if (broj == -1) return "";
        if (stolica != -1) return broj + "." + stolica;
        return String.valueOf(broj);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof BasicStol)) return false;

        BasicStol basicStol = (BasicStol) object;

        // The chair is ignored, so 4.1 equals 4.2, and hashCode also uses only the table.
        if (broj != basicStol.broj) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The int is widened to float, so table 3 hashes to the bits of 3.0f and table 0 hashes to
        // 0.
        return broj != +0.0f ? Float.floatToIntBits(broj) : 0;
    }

    @Override
    public String toString() {
        return "Stol{" +
                "broj=" + broj +
                '}';
    }
}
