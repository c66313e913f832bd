/*
 * Holds an organisational unit identified by its code (sifra), with a display name (naziv). Gson
 * and StoredFPCall annotations map both fields for serialisation and stored calls. The static
 * factories build offline units that carry the fixed id -1, and isOfflineOj tests for that id.
 * Equality and hashing depend on sifra alone.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.common.data.SuperClass;
import hr.taltalix.common.model.data.Codable;
import hr.taltalix.common.model.data.PersistentData;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.multitenant.MultitenantResponseValidator;

import java.sql.Types;
import java.util.ResourceBundle;

@SuperClass(superClass = PersistentData.class)
public class OrganizacijskaJedinica extends PersistentData implements Codable, MultitenantResponseValidator {

    /**
     * Loaded once per instance when the object is constructed. It is read only for the error text
     * in getSifraNumeric.
     */
    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    private static final String SIFRA_SERIALIZED_NAME = "sifra";
    private static final String NAZIV_SERIALIZED_NAME = "naziv";
    /**
     * Id given to every unit built by the three static factories.
     */
    public static final Long OFFLINE_ORGANIZACIJSKA_JEDINICA_ID = -1L;

    @Expose
    @SerializedName(SIFRA_SERIALIZED_NAME)
    @StoredFPCall(parametarName = "sifra", targetType = Types.VARCHAR)
    protected String sifra = null;

    @Expose
    @SerializedName(NAZIV_SERIALIZED_NAME)
    @StoredFPCall(parametarName = "naziv", targetType = Types.VARCHAR)
    protected String naziv = null;

    public OrganizacijskaJedinica() {
    }

    public OrganizacijskaJedinica(Long id, String sifra, String naziv) {
        setId(id);
        this.sifra = sifra;
        this.naziv = naziv;
    }

    /**
     * Returns null for a null or empty code; otherwise builds an offline unit with an empty name.
     * vanjskiGostOrganizacijskaJedinica behaves the same way.
     */
    public static OrganizacijskaJedinica karticnaNaplataOrganizacijskaJedinica(String sifra) {
        if (UtilitiesText.isNullOrEmpty(sifra)) {
            return null;
        }
        return new OrganizacijskaJedinica(OFFLINE_ORGANIZACIJSKA_JEDINICA_ID, sifra, "");
    }

    public static OrganizacijskaJedinica vanjskiGostOrganizacijskaJedinica(String sifra) {
        if (UtilitiesText.isNullOrEmpty(sifra)) {
            return null;
        }
        return new OrganizacijskaJedinica(OFFLINE_ORGANIZACIJSKA_JEDINICA_ID, sifra, "");
    }

    public static OrganizacijskaJedinica npCardOrganizacijskaJedinica(String sifra, String naziv) {
        // Both code and name must be non-empty, otherwise null is returned.
        if (UtilitiesText.isNullOrEmpty(sifra) || UtilitiesText.isNullOrEmpty(naziv)) {
            return null;
        }
        return new OrganizacijskaJedinica(OFFLINE_ORGANIZACIJSKA_JEDINICA_ID, sifra, naziv);
    }

    @Override
    public String getSifra() {
        return sifra;
    }

    /**
     * Example: "007" gives 7, while "A1" or a null sifra throws. The exception is rethrown with
     * the localized "error.sifraOJ" text, and the original message is dropped.
     */
    public Integer getSifraNumeric() throws NumberFormatException {
        try {
            return Integer.valueOf(sifra);
        } catch (NumberFormatException e) {
            throw new NumberFormatException(BUNDLE.getString("error.sifraOJ"));
        }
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

    /**
     * Ignores id and naziv, so an offline unit with code "12" equals a stored unit with code "12".
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OrganizacijskaJedinica)) {
            return false;
        }

        OrganizacijskaJedinica organizacijskaJedinica = (OrganizacijskaJedinica) o;

        return sifra != null ? sifra.equals(organizacijskaJedinica.sifra) : organizacijskaJedinica.sifra == null;
    }

    @Override
    public int hashCode() {
        return sifra != null ? sifra.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "OrganizacijskaJedinica{"
                + "id=" + getId()
                + ", sifra='" + sifra + '\''
                + ", naziv='" + naziv + '\''
                + '}';
    }

    /**
     * Compares by value through compareTo, so any Long holding -1 counts as offline, not just the
     * constant instance.
     */
    public Boolean isOfflineOj() {
        return OFFLINE_ORGANIZACIJSKA_JEDINICA_ID.compareTo(getId()) == 0;
    }

    /**
     * Always reports true.
     */
    @Override
    public Boolean isFound() {
        return true;
    }
}
