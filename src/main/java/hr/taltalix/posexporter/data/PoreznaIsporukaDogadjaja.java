/*
 * Links a tax event to a tax supply, with an active flag and a boxed starting supply id. Equality
 * and hashing reach into the nested objects, so two links match only when both nested objects are
 * equal field by field.
 */
package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Tax supply change of a tax event in the export.
 * Value object: equal when all its values are equal.
 */
public class PoreznaIsporukaDogadjaja implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean aktivno;
    private Long pocetnaIsporukaId;
    private PoreznaIsporuka poreznaIsporuka;
    private PorezniDogadjaj porezniDogadjaj;

    public boolean isAktivno() {
        return aktivno;
    }

    public void setAktivno(boolean aktivno) {
        this.aktivno = aktivno;
    }

    public Long getPocetnaIsporukaId() {
        return pocetnaIsporukaId;
    }

    public void setPocetnaIsporukaId(Long pocetnaIsporukaId) {
        this.pocetnaIsporukaId = pocetnaIsporukaId;
    }

    public PoreznaIsporuka getPoreznaIsporuka() {
        return poreznaIsporuka;
    }

    public void setPoreznaIsporuka(PoreznaIsporuka poreznaIsporuka) {
        this.poreznaIsporuka = poreznaIsporuka;
    }

    public PorezniDogadjaj getPorezniDogadjaj() {
        return porezniDogadjaj;
    }

    public void setPorezniDogadjaj(PorezniDogadjaj porezniDogadjaj) {
        this.porezniDogadjaj = porezniDogadjaj;
    }

    private Object[] values() {
        // deepEquals calls the nested objects' own value-based equals, so a copied PoreznaIsporuka
        // counts as the same one. A null nested object only equals null.
        return new Object[] { aktivno, pocetnaIsporukaId, poreznaIsporuka, porezniDogadjaj };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PoreznaIsporukaDogadjaja && Arrays.deepEquals(values(), ((PoreznaIsporukaDogadjaja) o).values());
    }

    @Override
    public int hashCode() {
        // Changing a field of the nested supply or event also changes this hash.
        return Arrays.deepHashCode(values());
    }
}
