/*
 * Models a stored record made of an id, a code and a name. Gson reads and writes the code and name
 * under the property_code and property_name keys, and StoredFPCall maps them to VARCHAR parameters
 * of the same names. Equality and hashing rest on the code alone, and isFound reports whether the
 * inherited id has been set.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.common.data.SuperClass;
import hr.taltalix.common.model.data.Codable;
import hr.taltalix.common.model.data.PersistentData;
import hr.taltalix.multitenant.MultitenantResponseValidator;

import java.sql.Types;

@SuperClass(superClass = PersistentData.class)
public class SmjestajniObjekt extends PersistentData implements Codable, MultitenantResponseValidator {

    public static final String SO_ID_NAME = "property_id";
    @Expose @SerializedName("property_code") @StoredFPCall(parametarName = "property_code", targetType = Types.VARCHAR) protected String sifra = null;
    public static final String SO_SIFRA_NAME = "property_code";
    @Expose @SerializedName("property_name") @StoredFPCall(parametarName = "property_name", targetType = Types.VARCHAR) protected String naziv = null;
    public static final String SO_NAZIV_NAME = "property_name";

    public SmjestajniObjekt() {
    }

    /**
     * Passes the id through the inherited setter while the code and name go straight into the
     * fields.
     */
    public SmjestajniObjekt(Long id, String sifra, String naziv) {
        setId(id);
        this.sifra = sifra;
        this.naziv = naziv;
    }

    @Override
    public String getSifra() {
        return sifra;
    }

    @Override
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
        SmjestajniObjekt that = (SmjestajniObjekt) o;
        // Only sifra decides equality. Codes "A" and "A" make two objects equal even when their
        // ids or names differ, and two null codes also count as equal; hashCode uses the same
        // field, so the two stay consistent.
        return sifra != null ? sifra.equals(that.sifra) : that.sifra == null;
    }

    @Override
    public int hashCode() {
        return sifra != null ? sifra.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "SmjestajniObjekt{" +
                "id=" + getId() +
                ", sifra='" + sifra + '\'' +
                ", naziv='" + naziv + '\'' +
                '}';
    }

    @Override
    public Boolean isFound() {
        // Returns true once an id is present, so an object built with the no-argument constructor
        // reports false until an id is set.
        return null != getId();
    }
}
