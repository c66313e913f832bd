/*
 * Holds an article's values in a serializable bean whose equality covers every field. values()
 * packs all eleven fields into one array in a fixed order. equals and hashCode both run over that
 * array with Arrays.deepEquals and Arrays.deepHashCode, so two instances are equal exactly when
 * each pair of fields is equal, and equal instances share a hash.
 */
package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Article of a price list in the export.
 * Value object: equal when all its values are equal.
 */
public class Artikal implements Serializable {

    /**
     * Declared explicitly, so deserialization compares against this fixed value rather than one
     * computed from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String sifra;
    private String naziv;
    private boolean izmjenjivaCijena;
    private boolean postotakRacuna;
    private PoreznaGrupa poreznaGrupa;
    /**
     * This is nullable, and deepEquals treats two null ids as equal.
     */
    private Long idKalkulacije;
    private String barcode;
    /**
     * A primitive that defaults to 0, so two articles that never had it set agree on it.
     */
    private long gasId;
    private String knjigovodstvenaGrupa;
    private String tehnoloskaGrupa;
    private String parametar;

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

    public boolean isIzmjenjivaCijena() {
        return izmjenjivaCijena;
    }

    public void setIzmjenjivaCijena(boolean izmjenjivaCijena) {
        this.izmjenjivaCijena = izmjenjivaCijena;
    }

    public boolean isPostotakRacuna() {
        return postotakRacuna;
    }

    public void setPostotakRacuna(boolean postotakRacuna) {
        this.postotakRacuna = postotakRacuna;
    }

    public PoreznaGrupa getPoreznaGrupa() {
        return poreznaGrupa;
    }

    public void setPoreznaGrupa(PoreznaGrupa poreznaGrupa) {
        this.poreznaGrupa = poreznaGrupa;
    }

    public Long getIdKalkulacije() {
        return idKalkulacije;
    }

    public void setIdKalkulacije(Long idKalkulacije) {
        this.idKalkulacije = idKalkulacije;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public long getGasId() {
        return gasId;
    }

    public void setGasId(long gasId) {
        this.gasId = gasId;
    }

    public String getKnjigovodstvenaGrupa() {
        return knjigovodstvenaGrupa;
    }

    public void setKnjigovodstvenaGrupa(String knjigovodstvenaGrupa) {
        this.knjigovodstvenaGrupa = knjigovodstvenaGrupa;
    }

    public String getTehnoloskaGrupa() {
        return tehnoloskaGrupa;
    }

    public void setTehnoloskaGrupa(String tehnoloskaGrupa) {
        this.tehnoloskaGrupa = tehnoloskaGrupa;
    }

    public String getParametar() {
        return parametar;
    }

    public void setParametar(String parametar) {
        this.parametar = parametar;
    }

    /**
     * Primitive fields are boxed here, so the two booleans and gasId compare by value. A new field
     * must also be added to this array, or equals and hashCode will ignore it.
     */
    private Object[] values() {
        return new Object[] { sifra, naziv, izmjenjivaCijena, postotakRacuna, poreznaGrupa, idKalkulacije, barcode, gasId, knjigovodstvenaGrupa, tehnoloskaGrupa, parametar };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Artikal && Arrays.deepEquals(values(), ((Artikal) o).values());
    }

    @Override
    public int hashCode() {
        // The hash reads mutable fields. Calling a setter after an instance is stored in a HashSet
        // or used as a HashMap key leaves it in the wrong bucket.
        return Arrays.deepHashCode(values());
    }
}
