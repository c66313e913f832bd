/*
 * Holds the sifra and name of one till group. A Kasa refers to it through a single field, and
 * equality over both strings feeds that Kasa's own comparison.
 */
package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Group of tills in the export.
 * Value object: equal when all its values are equal.
 */
public class GrupaKasa implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sifra;
    private String naziv;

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

    /**
     * The order of entries changes hashCode values but not equality, because both sides of equals
     * build the array in the same order.
     */
    private Object[] values() {
        return new Object[] { sifra, naziv };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GrupaKasa && Arrays.deepEquals(values(), ((GrupaKasa) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
