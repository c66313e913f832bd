package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.model.data.Codable;
import hr.taltalix.common.model.data.PersistentData;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.multitenant.MultitenantResponseValidator;

import java.util.ResourceBundle;

/**
 * Implementacija modela organizacijske jedinice
 */
public class OrganizacijskaJedinica extends PersistentData implements Codable, MultitenantResponseValidator {

    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    private static final String SIFRA_SERIALIZED_NAME = "sifra";
    private static final String NAZIV_SERIALIZED_NAME = "naziv";

    /**
     * Marker id given to every unit built by the static factories below; isOfflineOj() checks for
     * it.
     */
    public static final Long OFFLINE_ORGANIZACIJSKA_JEDINICA_ID = -1L;

    @Expose
    @SerializedName(SIFRA_SERIALIZED_NAME)
    protected String sifra;
    @Expose
    @SerializedName(NAZIV_SERIALIZED_NAME)
    protected String naziv;

    public OrganizacijskaJedinica() {
    }

    public OrganizacijskaJedinica(Long id, String sifra, String naziv) {
        this.setId(id);
        this.sifra = sifra;
        this.naziv = naziv;
    }

    /**
     * Metoda generira offline objekt {@link OrganizacijskaJedinica} za kartično plaćanje
     *
     * @param sifra
     *         šifra organizacijske jedinice
     *
     * @return objekt ili null ako šifra nije zadana
     */
    public static OrganizacijskaJedinica karticnaNaplataOrganizacijskaJedinica(String sifra) {
        if (UtilitiesText.isNullOrEmpty(sifra)) {
            return null;
        }
        // Only the sifra is known offline, so naziv is set to an empty string rather than null.
        return new OrganizacijskaJedinica(OFFLINE_ORGANIZACIJSKA_JEDINICA_ID, sifra, "");
    }

    /**
     * Metoda generira offline {@link OrganizacijskaJedinica} entitet za vanjskog gosta
     *
     * @param sifra
     *         šifra organizacijske jedinice kao string
     *
     * @return objekt ili null ako šifra nije zadana
     */
    public static OrganizacijskaJedinica vanjskiGostOrganizacijskaJedinica(String sifra) {
        if (UtilitiesText.isNullOrEmpty(sifra)) {
            return null;
        }
        return new OrganizacijskaJedinica(OFFLINE_ORGANIZACIJSKA_JEDINICA_ID, sifra, "");
    }

    /**
     * Metoda generira offline {@link OrganizacijskaJedinica} entitet za NP kartice.
     *
     * @param sifra
     *         šifra organizacijske jedinice kao string
     * @param naziv
     *         naziv organizacijske jedinice kao string
     *
     * @return objekt ili null ako šifra ili naziv nisu zadani
     */
    public static OrganizacijskaJedinica npCardOrganizacijskaJedinica(String sifra, String naziv) {
        // Unlike the other factories, this one also requires a non-empty naziv and returns null
        // otherwise.
        if (!UtilitiesText.isNullOrEmpty(sifra) && !UtilitiesText.isNullOrEmpty(naziv)) {
            return new OrganizacijskaJedinica(OFFLINE_ORGANIZACIJSKA_JEDINICA_ID, sifra, naziv);
        }
        return null;
    }

    /**
     * Metoda vraća šifru organizacijske jedinice.
     *
     * @return šifra organizacijske jedinice
     */
    public String getSifra() {
        return sifra;
    }

    /**
     * Metoda vraća šifru organizacijske jedinice kao broj.
     *
     * @return šifra organizacijske jedinice
     *
     * @throws NumberFormatException
     *         ukoliko se šifra ne može pretvoriti u broj
     */
    public Integer getSifraNumeric() throws NumberFormatException {
        try {
            // A null sifra also ends here, because Integer.valueOf(null) throws
            // NumberFormatException.
            return Integer.valueOf(sifra);
        } catch (NumberFormatException e) {
            // The caught exception is replaced by the CommonsBundle message for error.sifraOJ, and
            // it is not attached as the cause.
            throw new NumberFormatException(BUNDLE.getString("error.sifraOJ"));
        }
    }

    /**
     * Metoda postavlja šifru organizacijske jedinice.
     *
     * @param sifra
     *         šifra organizacijske jedinice
     */
    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    /**
     * Metoda vraća naziv organizacijske jedinice.
     *
     * @return naziv organizacijske jedinice
     */
    public String getNaziv() {
        return naziv;
    }

    /**
     * Metoda postavlja naziv organizacijske jedinice.
     *
     * @param naziv
     *         naziv organizacijske jedinice
     */
    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OrganizacijskaJedinica)) return false;

        OrganizacijskaJedinica organizacijskaJedinica = (OrganizacijskaJedinica) o;

        // Identity is the sifra alone; id and naziv are ignored, so an offline instance with id -1
        // equals a loaded one with the same sifra. hashCode follows the same rule.
        return sifra != null ? sifra.equals(organizacijskaJedinica.sifra) : organizacijskaJedinica.sifra == null;

    }

    @Override
    public int hashCode() {
        return sifra != null ? sifra.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "OrganizacijskaJedinica{" +
                "id=" + this.getId() +
                ", sifra='" + sifra + '\'' +
                ", naziv='" + naziv + '\'' +
                '}';
    }

    @Override
    public Boolean isFound() {
        // Always true, whatever the id or sifra.
        return true;
    }

    public Boolean isOfflineOj() {
        // If getId() returns null, Long.compareTo throws NullPointerException instead of returning
        // false, so call this only on instances whose id is set.
        return (OFFLINE_ORGANIZACIJSKA_JEDINICA_ID.compareTo(this.getId()) == 0);
    }
}
