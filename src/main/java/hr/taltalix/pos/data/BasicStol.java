/*
 * Holds a table number and an optional chair number, each -1 when absent, which Gson writes under
 * the keys table and chair. Equality and hashing look at the table number alone.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BasicStol extends VersionControl {

    /**
     * Osnovni broj stola kojem se korisnik nalazi.
     */
    @Expose @SerializedName("table")
    private int broj = -1;
    /**
     * Broj stolica kojoj se korisnik nalazi 
     */
    @Expose @SerializedName("chair")
    private int stolica = -1;

    public BasicStol(int broj) {
        this.broj = broj;
    }

    public BasicStol(int broj, int stolica) {
        this.broj = broj;
        this.stolica = stolica;
    }
        /**
         * Unboxes its argument, so a null Integer throws NullPointerException.
         */
        public BasicStol(Integer broj) {
        this.broj = broj;
    
    }
        /**
         * intValue keeps only the low 32 bits, so a Long outside int range becomes a different
         * number, and a null Long throws.
         */
        public BasicStol(Long broj){
            this.broj = broj.intValue();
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
     * For example, broj 5 with stolica 2 gives "5.2", broj 5 with stolica -1 gives "5", and broj
     * -1 gives "" whatever the chair.
     */
    public String getStolIStolica() {
        if (broj == -1) {
            return ""; //ne postoji vrijednost, vrati prazan string
        } else if (stolica != -1) {
            return broj + "." + stolica; // postoji stolica i stol
        } else {
            return String.valueOf(broj); // postojsamo stol
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BasicStol)) {
            return false;
        }

        BasicStol basicStol = (BasicStol) o;

        // The chair is not compared, so seats 3.1 and 3.2 are equal.
        if (broj != basicStol.broj)
           {
               return false;
           }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the float bit pattern of broj, so 1 becomes 1065353216 and 0 maps to 0. It
        // depends only on broj, which keeps it consistent with equals.
        int result = broj != (0.0f) ? Float.floatToIntBits(broj) : 0;
        return result;
    }

    @Override
    public String toString() {
        return "Stol{" + "broj=" + broj + '}';
    }
}
