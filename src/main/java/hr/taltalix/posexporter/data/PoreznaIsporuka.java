/*
 * Holds one tax supply with its codes, name, rate, active flag and gasId, compared and hashed by
 * value over all six fields.
 */
package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Tax supply in the export.
 * Value object: equal when all its values are equal.
 */
public class PoreznaIsporuka implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean aktivno;
    private long gasId;
    private String naziv;
    private String sifra;
    private String szmpSifra;
    /**
     * This is stored as a double, and equality uses Double.equals, so 25.0 and 25.00000001 are
     * different supplies.
     */
    private double stopa;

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

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public String getSzmpSifra() {
        return szmpSifra;
    }

    public void setSzmpSifra(String szmpSifra) {
        this.szmpSifra = szmpSifra;
    }

    public double getStopa() {
        return stopa;
    }

    public void setStopa(double stopa) {
        this.stopa = stopa;
    }

    /**
     * PoreznaIsporukaDogadjaja also reaches this array, because its equality calls this equals on
     * its nested supply.
     */
    private Object[] values() {
        return new Object[] { aktivno, gasId, naziv, sifra, szmpSifra, stopa };
    }

    @Override
    public boolean equals(Object o) {
        // Two nulls for naziv or szmpSifra compare equal, so partly filled objects can still
        // match.
        return o instanceof PoreznaIsporuka && Arrays.deepEquals(values(), ((PoreznaIsporuka) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
