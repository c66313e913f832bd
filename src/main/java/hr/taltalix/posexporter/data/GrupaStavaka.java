package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Group of bill items in the export.
 * Value object: equal when all its values are equal.
 */
public class GrupaStavaka implements Serializable {

    private static final long serialVersionUID = 1L;

    private String naziv;

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    private Object[] values() {
        return new Object[] { naziv };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GrupaStavaka && Arrays.deepEquals(values(), ((GrupaStavaka) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
