/*
 * Holds one user: name, sifra, password string, OIB, an active flag, and two string arrays of
 * allowed price-list sifre and action names. Equality and hashing compare every field, and the
 * arrays are compared by content.
 */
package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * User (waiter) in the export, with the price lists (sifre) and actions (names) allowed to him.
 * Value object: equal when all its values are equal.
 */
public class Korisnik implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean aktivno;
    /**
     * Compared by contents and order: {"A","B"} and {"B","A"} make two users unequal, and a null
     * array differs from an empty one.
     */
    private String[] dozvoljeniCjenik;
    private long gasId;
    private String ime;
    /**
     * The password string takes part in equals and hashCode like every other field, so changing it
     * makes the user unequal to an earlier copy.
     */
    private String lozinka;
    private String sifra;
    private String[] sifraAkcije;
    private String oib;

    public boolean isAktivno() {
        return aktivno;
    }

    public void setAktivno(boolean aktivno) {
        this.aktivno = aktivno;
    }

    public String[] getDozvoljeniCjenik() {
        return dozvoljeniCjenik;
    }

    /**
     * Stores the caller's array without copying it.
     */
    public void setDozvoljeniCjenik(String[] dozvoljeniCjenik) {
        this.dozvoljeniCjenik = dozvoljeniCjenik;
    }

    public long getGasId() {
        return gasId;
    }

    public void setGasId(long gasId) {
        this.gasId = gasId;
    }

    public String getIme() {
        return ime;
    }

    public void setIme(String ime) {
        this.ime = ime;
    }

    public String getLozinka() {
        return lozinka;
    }

    public void setLozinka(String lozinka) {
        this.lozinka = lozinka;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public String[] getSifraAkcije() {
        return sifraAkcije;
    }

    public void setSifraAkcije(String[] sifraAkcije) {
        this.sifraAkcije = sifraAkcije;
    }

    public String getOib() {
        return oib;
    }

    public void setOib(String oib) {
        this.oib = oib;
    }

    /**
     * Arrays placed in the outer array are compared element by element by deepEquals, not by
     * reference.
     */
    private Object[] values() {
        return new Object[] { aktivno, dozvoljeniCjenik, gasId, ime, lozinka, sifra, sifraAkcije, oib };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Korisnik && Arrays.deepEquals(values(), ((Korisnik) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
