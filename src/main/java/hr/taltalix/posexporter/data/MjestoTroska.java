/*
 * Holds one cost centre's code, name, order-print flag, active flag and gasId as a mutable bean.
 * Its equality and hash are both computed from the same five-element array, so they always agree.
 */
package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Cost centre in the export.
 * Value object: equal when all its values are equal.
 */
public class MjestoTroska implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sifra;
    private String naziv;
    private boolean ispisNarudzbe;
    private boolean aktivno;
    private long gasId;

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

    public boolean isIspisNarudzbe() {
        return ispisNarudzbe;
    }

    public void setIspisNarudzbe(boolean ispisNarudzbe) {
        this.ispisNarudzbe = ispisNarudzbe;
    }

    public boolean isAktivno() {
        return aktivno;
    }

    public void setAktivno(boolean aktivno) {
        this.aktivno = aktivno;
    }

    public long getGasId() {
        return gasId;
    }

    public void setGasId(long gasId) {
        this.gasId = gasId;
    }

    /**
     * The primitives are boxed, so false and 0L take part as Boolean and Long. Adding a field here
     * changes both equals and hashCode together.
     */
    private Object[] values() {
        return new Object[] { sifra, naziv, ispisNarudzbe, aktivno, gasId };
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails the instanceof test and yields false.
        return o instanceof MjestoTroska && Arrays.deepEquals(values(), ((MjestoTroska) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
