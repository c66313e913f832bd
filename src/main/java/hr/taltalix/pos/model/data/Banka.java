/*
 * Bank record mapped by Gson: the three exposed fields are read from and written to JSON under the
 * same names. isFound reports whether the response carried an id. Equality and hashing depend only
 * on id, so two banks with the same id but different names compare equal.
 */
package hr.taltalix.pos.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.multitenant.MultitenantResponseValidator;

/**
 * A bank whose exchange rates (Valuta) can be listed. Equal by id.
 */
public class Banka implements MultitenantResponseValidator {

    @SerializedName("id")
    @Expose
    private Long id;

    @SerializedName("sifra")
    @Expose
    private String sifra;

    @SerializedName("naziv")
    @Expose
    private String naziv;

    public Banka(long id, String sifra, String naziv) {
        this.id = id;
        this.sifra = sifra;
        this.naziv = naziv;
    }

    public Long getId() {
        return id;
    }

    public String getSifra() {
        return sifra;
    }

    public String getNaziv() {
        return naziv;
    }

    /**
     * The constructor takes a primitive long, so a null id, and with it a not-found bank, can only
     * come from deserialization.
     */
    @Override
    public Boolean isFound() {
        return id != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Banka banka = (Banka) o;
        // Two banks with null ids are equal, which matches hashCode returning 0 for both.
        return id != null ? id.equals(banka.id) : banka.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return naziv;
    }
}
