/*
 * Holds an Aranzman record with a sifra and a naziv, which Gson reads from and writes to JSON
 * under the keys "sifra" and "naziv". The id is kept through the inherited PersistentData
 * accessors. equals and hashCode depend on sifra alone, while isFound depends only on whether an
 * id is present.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.model.data.Codable;
import hr.taltalix.common.model.data.PersistentData;
import hr.taltalix.multitenant.MultitenantResponseValidator;

public class Aranzman extends PersistentData implements Codable, MultitenantResponseValidator {

    private static final String SIFRA_SERIALIZED_NAME = "sifra";
    private static final String NAZIV_SERIALIZED_NAME = "naziv";

    @Expose
    @SerializedName(SIFRA_SERIALIZED_NAME)
    protected String sifra = null;

    @Expose
    @SerializedName(NAZIV_SERIALIZED_NAME)
    protected String naziv = null;

    /**
     * The id goes through the inherited setId, and isFound later reads it back through getId.
     */
    public Aranzman(Long id, String sifra, String naziv) {
        setId(id);
        this.sifra = sifra;
        this.naziv = naziv;
    }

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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Aranzman)) return false;

        // Equality ignores id and naziv, so two records with the same sifra are equal even if
        // their ids differ. Two records whose sifra is null are also equal.
        Aranzman smjestajniObjekt = (Aranzman) o;
        return sifra != null ? sifra.equals(smjestajniObjekt.sifra) : smjestajniObjekt.sifra == null;

    }

    @Override
    public int hashCode() {
        // Hashes sifra only, which keeps it consistent with equals; a null sifra hashes to 0.
        return sifra != null ? sifra.hashCode() : 0;
    }

    @Override
    public Boolean isFound() {
        // Any non-null id counts as found, including 0 or a negative value.
        return null != getId();
    }

    @Override
    public String toString() {
        return "SmjestajniObjekt{" +
                "id=" + getId() +
                ", sifra='" + sifra + '\'' +
                ", naziv='" + naziv + '\'' +
                '}';
    }
}
