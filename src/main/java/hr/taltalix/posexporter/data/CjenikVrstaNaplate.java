package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Payment type (by its sifra) allowed in a price list of the export.
 * Value object: equal when all its values are equal.
 */
public class CjenikVrstaNaplate implements Serializable {

    private static final long serialVersionUID = 1L;

    private String vrstaNaplateSifra;
    private boolean aktivno;

    public String getVrstaNaplateSifra() {
        return vrstaNaplateSifra;
    }

    public void setVrstaNaplateSifra(String vrstaNaplateSifra) {
        this.vrstaNaplateSifra = vrstaNaplateSifra;
    }

    public boolean isAktivno() {
        return aktivno;
    }

    public void setAktivno(boolean aktivno) {
        this.aktivno = aktivno;
    }

    private Object[] values() {
        return new Object[] { vrstaNaplateSifra, aktivno };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CjenikVrstaNaplate && Arrays.deepEquals(values(), ((CjenikVrstaNaplate) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
