/*
 * Holds one article group: its name, its own sifra, its parent's sifra and an active flag. A group
 * refers to its parent only through a matching string, and equality and hashing come from the
 * array that values() builds.
 */
package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Article group in the export; the parent is given by its sifra.
 * Value object: equal when all its values are equal.
 */
public class GrupaArtikala implements Serializable {

    private static final long serialVersionUID = 1L;

    private String naziv;
    /**
     * Points to another group by its sifra string, not by reference. Nothing here checks that a
     * group with that sifra exists, and null is kept as given.
     */
    private String parentSifra;
    private String sifra;
    private boolean aktivno;

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public String getParentSifra() {
        return parentSifra;
    }

    public void setParentSifra(String parentSifra) {
        this.parentSifra = parentSifra;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public boolean isAktivno() {
        return aktivno;
    }

    public void setAktivno(boolean aktivno) {
        this.aktivno = aktivno;
    }

    /**
     * aktivno is autoboxed to Boolean here, so two groups that differ only in the flag are
     * unequal.
     */
    private Object[] values() {
        return new Object[] { naziv, parentSifra, sifra, aktivno };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GrupaArtikala && Arrays.deepEquals(values(), ((GrupaArtikala) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
