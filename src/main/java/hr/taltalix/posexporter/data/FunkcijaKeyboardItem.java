/*
 * Holds one keyboard binding as three strings (key, parametar and sifra), each with a getter and
 * setter. equals and hashCode both run over the array built by values(), so two items match only
 * when all three strings match, nulls included.
 */
package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Keyboard key bound to a till function in the export.
 * Value object: equal when all its values are equal.
 */
public class FunkcijaKeyboardItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String parametar;
    private String sifra;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getParametar() {
        return parametar;
    }

    public void setParametar(String parametar) {
        this.parametar = parametar;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    /**
     * A new array is built on every call, and equals and hashCode both read it, so a new field
     * takes part in comparison only once it is listed here.
     */
    private Object[] values() {
        return new Object[] { key, parametar, sifra };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FunkcijaKeyboardItem && Arrays.deepEquals(values(), ((FunkcijaKeyboardItem) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
