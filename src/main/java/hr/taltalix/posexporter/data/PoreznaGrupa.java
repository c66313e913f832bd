/*
 * Carries a tax group's rates (pdv, ppot), codes, active flag, gasId, the starting supply by id
 * and the closing supply by code. It is a mutable bean whose equals and hashCode both read one
 * eight-element array.
 */
package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Tax group in the export; the closing tax supply is given by its sifra.
 * Value object: equal when all its values are equal.
 */
public class PoreznaGrupa implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean aktivno;
    private long gasId;
    private String naziv;
    private double pdv;
    /**
     * This is a primitive long, so an unset starting supply reads as 0 rather than null.
     */
    private long pocetnaPoreznaIsporukaId;
    private double ppot;
    private String sifra;
    private String zavrsnaPoreznaIsporukaSifra;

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

    public double getPdv() {
        return pdv;
    }

    public void setPdv(double pdv) {
        this.pdv = pdv;
    }

    public long getPocetnaPoreznaIsporukaId() {
        return pocetnaPoreznaIsporukaId;
    }

    public void setPocetnaPoreznaIsporukaId(long pocetnaPoreznaIsporukaId) {
        this.pocetnaPoreznaIsporukaId = pocetnaPoreznaIsporukaId;
    }

    public double getPpot() {
        return ppot;
    }

    public void setPpot(double ppot) {
        this.ppot = ppot;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public String getZavrsnaPoreznaIsporukaSifra() {
        return zavrsnaPoreznaIsporukaSifra;
    }

    public void setZavrsnaPoreznaIsporukaSifra(String zavrsnaPoreznaIsporukaSifra) {
        this.zavrsnaPoreznaIsporukaSifra = zavrsnaPoreznaIsporukaSifra;
    }

    /**
     * The doubles are boxed to Double, whose equals compares bit patterns. So 0.0 and -0.0 differ,
     * NaN equals NaN, and 0.1 + 0.2 does not equal 0.3, which means rates computed in different
     * ways may not match.
     */
    private Object[] values() {
        return new Object[] { aktivno, gasId, naziv, pdv, pocetnaPoreznaIsporukaId, ppot, sifra, zavrsnaPoreznaIsporukaSifra };
    }

    @Override
    public boolean equals(Object o) {
        // Two groups with the same sifra but a different pdv are unequal, because every field
        // counts, not just the code.
        return o instanceof PoreznaGrupa && Arrays.deepEquals(values(), ((PoreznaGrupa) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
