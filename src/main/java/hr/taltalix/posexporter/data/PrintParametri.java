/*
 * Holds the bill header and footer texts as a mutable bean compared and hashed by value.
 */
package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Bill header and footer texts in the export.
 * Value object: equal when all its values are equal.
 */
public class PrintParametri implements Serializable {

    private static final long serialVersionUID = 1L;

    private String racunFooter;
    private String racunHeader;

    public String getRacunFooter() {
        return racunFooter;
    }

    public void setRacunFooter(String racunFooter) {
        this.racunFooter = racunFooter;
    }

    public String getRacunHeader() {
        return racunHeader;
    }

    public void setRacunHeader(String racunHeader) {
        this.racunHeader = racunHeader;
    }

    /**
     * Footer comes before header, which only fixes the hash order. With both texts null, the hash
     * is 31 * 31 = 961.
     */
    private Object[] values() {
        return new Object[] { racunFooter, racunHeader };
    }

    @Override
    public boolean equals(Object o) {
        // The texts must match exactly, including line breaks.
        return o instanceof PrintParametri && Arrays.deepEquals(values(), ((PrintParametri) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
