/*
 * Models an organisational unit identified by its sifra, with naziv as a display name. Its fields
 * are exposed to Gson and carry @StoredFPCall parameter names. The three static factories build
 * in-memory units that share the -1 id, and isOfflineOj recognises that id. Equality and hashing
 * depend on sifra alone, so a factory-built unit equals a stored unit with the same sifra.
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

import java.util.ResourceBundle;

@SuperClass(superClass = PersistentData.class)
public class OrganizacijskaJedinica extends PersistentData implements Codable, MultitenantResponseValidator {

    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    private static final String SIFRA_SERIALIZED_NAME = "sifra";
    private static final String NAZIV_SERIALIZED_NAME = "naziv";
    /**
     * Every unit built by the static factories gets this id, and isOfflineOj tests for it.
     */
    public static final Long OFFLINE_ORGANIZACIJSKA_JEDINICA_ID = -1L;

    @Expose
    @SerializedName(SIFRA_SERIALIZED_NAME)
	@StoredFPCall(parametarName = SIFRA_SERIALIZED_NAME, targetType = 12)
	protected String sifra = null;

    @Expose
    @SerializedName(NAZIV_SERIALIZED_NAME)
    @StoredFPCall(parametarName = NAZIV_SERIALIZED_NAME, targetType = 12)
	protected String naziv = null;

    public OrganizacijskaJedinica() {
		super();
	}

	public OrganizacijskaJedinica(Long id, String sifra, String naziv) {
		this.setId(id);
		this.sifra = sifra;
		this.naziv = naziv;
	}

	/**
	 * Returns null instead of a unit when sifra is null or empty; naziv is set to an empty string.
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

	/**
	 * Unlike the other two factories, this one also needs a non-empty naziv, so ("10", "") yields
	 * null.
	 */
	public static OrganizacijskaJedinica npCardOrganizacijskaJedinica(String sifra, String naziv) {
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
	 * Integer.valueOf throws NumberFormatException for null, "" or "1A". The catch rethrows it
	 * with the localised "error.sifraOJ" message, so the original text is dropped.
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

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof OrganizacijskaJedinica)) return false;

		OrganizacijskaJedinica that = (OrganizacijskaJedinica) o;

        // Only sifra is compared, so units with ids 5 and -1 and the same sifra are equal, and two
        // units with null sifra are equal too.
        return sifra != null ? sifra.equals(that.sifra) : that.sifra == null;
	}

	@Override
	public int hashCode() {
		return sifra != null ? sifra.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "OrganizacijskaJedinica{" +
				"id=" + getId() +
				", sifra='" + sifra + '\'' +
				", naziv='" + naziv + '\'' +
				'}';
	}

	public Boolean isOfflineOj(){
		// compareTo compares values, so any Long holding -1 matches, not only the constant's own
		// instance.
		return OFFLINE_ORGANIZACIJSKA_JEDINICA_ID.compareTo(getId()) == 0;
	}


    @Override
    public Boolean isFound() {
        return true;
    }
}
