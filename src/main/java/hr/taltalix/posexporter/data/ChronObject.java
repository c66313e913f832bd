/*
 * A serializable bean for one object of a scheduled job. It is equal to another ChronObject
 * exactly when sifra, index and naziv all match, with two nulls counting as equal.
 */
package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Object of a scheduled job in the export.
 * Value object: equal when all its values are equal.
 */
public class ChronObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sifra;
    private int index;
    private String naziv;

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    private Object[] values() {
        // index is boxed to Integer, so it compares by value. A field left out of this array would
        // be ignored by equality.
        return new Object[] { sifra, index, naziv };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChronObject && Arrays.deepEquals(values(), ((ChronObject) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
