/*
 * An accommodation property that takes its id from PersistentData and has a code and a name, which
 * carry @Expose under property_code and property_name. Equality and hashing use the code alone.
 * isFound reports whether an id is present.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.model.data.Codable;
import hr.taltalix.common.model.data.PersistentData;
import hr.taltalix.multitenant.MultitenantResponseValidator;

public class SmjestajniObjekt extends PersistentData implements Codable, MultitenantResponseValidator {

    public static final String SO_ID_NAME = "property_id";
    public static final String SO_SIFRA_NAME = "property_code";
    public static final String SO_NAZIV_NAME = "property_name";

    public static final String SO_ID_NAME_HR = "so_id";
    public static final String SO_SIFRA_NAME_HR = "so_sifra";
    public static final String SO_NAZIV_NAME_HR = "so_naziv";

    private static final String SIFRA_SERIALIZED_NAME = "sifra";
    private static final String NAZIV_SERIALIZED_NAME = "naziv";

    @Expose
    @SerializedName(SO_SIFRA_NAME)
    protected String sifra = null;

    @Expose
    @SerializedName(SO_NAZIV_NAME)
    protected String naziv = null;

    public SmjestajniObjekt() {
    }

    /**
     * The id goes through the inherited setId; code and name are assigned directly.
     */
    public SmjestajniObjekt(Long id, String sifra, String naziv) {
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

        if (!(o instanceof SmjestajniObjekt)) return false;

        SmjestajniObjekt smjestajniObjekt = (SmjestajniObjekt) o;

        // Id and name are ignored, and two properties with null codes are equal to each other.
        return sifra != null ? sifra.equals(smjestajniObjekt.sifra) : smjestajniObjekt.sifra == null;
    }

    @Override
    public int hashCode() {
        return sifra != null ? sifra.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Null code or name prints as the quoted text 'null'.
        return "SmjestajniObjekt{" +
                "id=" + getId() +
                ", sifra='" + sifra + '\'' +
                ", naziv='" + naziv + '\'' +
                '}';
    }

    @Override
    public Boolean isFound(){
    	// Returns true exactly when the inherited id is non-null, so an object built with a null
    	// id reports false.
    	return null != getId();
    }
    
}
