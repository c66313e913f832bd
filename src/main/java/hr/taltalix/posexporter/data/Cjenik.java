/*
 * Describes a price list, together with its priced articles and payment types, as a serializable
 * bean. equals and hashCode run Arrays.deepEquals and Arrays.deepHashCode over values(), so the
 * comparison descends into both arrays.
 */
package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Price list in the export, with its articles and allowed payment types.
 * Value object: equal when all its values are equal.
 */
public class Cjenik implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sifra;
    private String naziv;
    /**
     * Elements are compared by position using ArtikalCjenika.equals, which in turn compares each
     * Artikal. The same entries in a different order make two price lists unequal.
     */
    private ArtikalCjenika[] artikalCjenika;
    private CjenikVrstaNaplate[] cjenikVrstaNaplate;
    private boolean aktivno;
    private long gasId;
    private String sifraMjestaPrihoda;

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

    public ArtikalCjenika[] getArtikalCjenika() {
        return artikalCjenika;
    }

    public void setArtikalCjenika(ArtikalCjenika[] artikalCjenika) {
        this.artikalCjenika = artikalCjenika;
    }

    public CjenikVrstaNaplate[] getCjenikVrstaNaplate() {
        return cjenikVrstaNaplate;
    }

    public void setCjenikVrstaNaplate(CjenikVrstaNaplate[] cjenikVrstaNaplate) {
        this.cjenikVrstaNaplate = cjenikVrstaNaplate;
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

    public String getSifraMjestaPrihoda() {
        return sifraMjestaPrihoda;
    }

    public void setSifraMjestaPrihoda(String sifraMjestaPrihoda) {
        this.sifraMjestaPrihoda = sifraMjestaPrihoda;
    }

    private Object[] values() {
        // Hashing visits every element of both arrays and their nested articles, so its cost grows
        // with the number of articles in the price list.
        return new Object[] { sifra, naziv, artikalCjenika, cjenikVrstaNaplate, aktivno, gasId, sifraMjestaPrihoda };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Cjenik && Arrays.deepEquals(values(), ((Cjenik) o).values());
    }

    @Override
    public int hashCode() {
        // The arrays are held by reference, so changing one of their elements after this object
        // goes into a hashed collection changes its hash.
        return Arrays.deepHashCode(values());
    }
}
