package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Picture of a payment type button in the export; each byte of the image is one (signed) int.
 * Value object: equal when all its values are equal.
 */
public class VrstaNaplateSlika implements Serializable {

    private static final long serialVersionUID = 1L;

    private String vrstaNaplateSifra;
    private int[] slika;

    public String getVrstaNaplateSifra() {
        return vrstaNaplateSifra;
    }

    public void setVrstaNaplateSifra(String vrstaNaplateSifra) {
        this.vrstaNaplateSifra = vrstaNaplateSifra;
    }

    public int[] getSlika() {
        return slika;
    }

    public void setSlika(int[] slika) {
        this.slika = slika;
    }

    private Object[] values() {
        return new Object[] { vrstaNaplateSifra, slika };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VrstaNaplateSlika && Arrays.deepEquals(values(), ((VrstaNaplateSlika) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
