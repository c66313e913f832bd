/*
 * Holds one operator of a cash register: code (sifra) and name (ime), two passwords, owning
 * register id (kasaId), an external id (gasId), a printed name, an active flag and local/remote
 * and language settings. As a Principal it reports ime as its name. It has two notions of
 * sameness: equals and hashCode identify an operator by sifra and kasaId only, while compareTo
 * checks every synced field and drives updateNeeded. isFound reports whether gasId has been set.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.common.data.SuperClass;
import hr.taltalix.multitenant.MultitenantResponseValidator;

import java.security.Principal;
import java.sql.Types;

@SuperClass(superClass = BaseKonobar.class)
public class Konobar extends BaseKonobar implements Principal, CodableKasaDependent, GasLinkedKasaDependent, MultitenantResponseValidator, ExportOptimizable {

    /**
     * Starts at -1L. setId unboxes its Long argument into this primitive, so passing null throws
     * NullPointerException.
     */
    private long id = -1L;

    private static final String LOZINKA_NAME = "lozinka";
    /**
     * The Gson annotations give the JSON key "lozinka", and StoredFPCall maps the field to
     * parameter LOZINKA as VARCHAR; gasId and nazivZaIspis follow the same three-annotation
     * pattern.
     */
    @Expose
    @SerializedName(LOZINKA_NAME)
    @StoredFPCall(parametarName = "LOZINKA", targetType = Types.VARCHAR)
    private String lozinka;

    /**
     * Carries none of the Expose, SerializedName or StoredFPCall annotations that lozinka has.
     */
    private String omanLozinka;

    private Long kasaId;

    private boolean aktivno = true;

    private static final String GAS_ID_NAME = "gas_kon_id";
    @Expose
    @SerializedName(GAS_ID_NAME)
    @StoredFPCall(parametarName = "GAS_KON_ID", targetType = Types.NUMERIC)
    private Long gasId;

    private static final String NAZIV_ZA_ISPIS_NAME = "naziv_za_ispis";
    @Expose
    @SerializedName(NAZIV_ZA_ISPIS_NAME)
    @StoredFPCall(parametarName = "NAZIV_ZA_ISPIS", targetType = Types.VARCHAR)
    private String nazivZaIspis;

    /**
     * Defaults to true; isRemote returns its negation.
     */
    private boolean local = true;
    private String AndroidDevId = "";
    private String jezik;

    /**
     * Assigns the inherited sifra and ime directly instead of calling super(sifra, ime); kasaId
     * and gasId stay null and aktivno stays true.
     */
    public Konobar(final long id, final String sifra, final String ime, final String lozinka, final String omanLozinka) {
        this.id = id;
        this.sifra = sifra;
        this.ime = ime;
        this.lozinka = lozinka;
        this.omanLozinka = omanLozinka;
    }

    public Konobar(final String sifra, final String ime) {
        super(sifra, ime);
    }

    /**
     * Copies every field that compareTo checks, plus both passwords. id stays -1, and local,
     * AndroidDevId and jezik keep their defaults, so the copy looks like a new record.
     */
    public Konobar(final Konobar konobar) {
        super(konobar.sifra, konobar.ime);

        this.aktivno = konobar.aktivno;
        this.lozinka = konobar.lozinka;
        this.omanLozinka = konobar.omanLozinka;
        this.kasaId = konobar.kasaId;
        this.nazivZaIspis = konobar.nazivZaIspis;
        this.gasId = konobar.getGasId();
        this.oib = konobar.oib;
        this.foreignOperator = konobar.foreignOperator;
    }

    public Konobar() {
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(final Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return ime;
    }

    public String getLozinka() {
        return lozinka;
    }

    public void setLozinka(final String lozinka) {
        this.lozinka = lozinka;
    }

    public String getOmanLozinka() {
        return omanLozinka;
    }

    public void setOmanLozinka(final String omanLozinka) {
        this.omanLozinka = omanLozinka;
    }

    @Override
    public Long getKasaId() {
        return kasaId;
    }

    @Override
    public void setKasaId(final Long kasaId) {
        this.kasaId = kasaId;
    }

    @Override
    public boolean isAktivno() {
        return aktivno;
    }

    @Override
    public void setAktivno(final boolean aktivno) {
        this.aktivno = aktivno;
    }

    @Override
    public Long getGasId() {
        return gasId;
    }

    /**
     * Only overwrites lozinka with "-"; aktivno is left as it was.
     */
    @Override
    public void deactivate() {
        this.lozinka = "-";
    }

    @Override
    public void setGasId(final Long gasId) {
        this.gasId = gasId;
    }

    public String getNazivZaIspis() {
        return nazivZaIspis;
    }

    public void setNazivZaIspis(String nazivZaIspis) {
        this.nazivZaIspis = nazivZaIspis;
    }

    /**
     * @param local the local to set
     */
    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isLocal() {
        return local;
    }

    /**
     * vraca prosto boolean value - isto kao isLocal negiran
     */
    public boolean isRemote() {
        return !local;
    }

    public void setAndroidDevId(String AndroidDevId) {
        this.AndroidDevId = AndroidDevId;
    }

    public String getAndroidDevId() {
        return AndroidDevId;
    }

    /**
     * Returns the negation of compareTo: any difference in a synced field means an update is
     * needed.
     */
    @Override
    public boolean updateNeeded(Object compare) {
        if (compareTo(compare)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Not Comparable.compareTo: returns a boolean from a null-safe, field-by-field check of
     * aktivno, ime, kasaId, gasId, oib, foreignOperator, nazivZaIspis and sifra. It ignores id,
     * both passwords, local, AndroidDevId and jezik. Example: two operators with sifra "5", kasaId
     * 3 and names "Ana" and "Ivo" are equal under equals but give false here, so updateNeeded
     * returns true.
     */
    public boolean compareTo(Object compare) {

        if (this == compare) {
            return true;
        }
        if (!(compare instanceof Konobar)) {
            return false;
        }
        Konobar konobar = (Konobar) compare;

        if (aktivno != konobar.aktivno) {
            return false;
        }
        if (ime != null ? !ime.equals(konobar.ime) : konobar.ime != null) {
            return false;
        }
        if (kasaId != null ? !kasaId.equals(konobar.kasaId) : konobar.kasaId != null) {
            return false;
        }
        if (gasId != null ? !gasId.equals(konobar.gasId) : konobar.gasId != null) {
            return false;
        }
        if (oib != null ? !oib.equals(konobar.oib) : konobar.oib != null) {
            return false;
        }
        if (foreignOperator != null ? !foreignOperator.equals(konobar.foreignOperator) : konobar.foreignOperator != null) {
            return false;
        }
        if (nazivZaIspis != null ? !nazivZaIspis.equals(konobar.nazivZaIspis) : konobar.nazivZaIspis != null) {
            return false;
        }
        return sifra != null ? sifra.equals(konobar.sifra) : konobar.sifra == null;
    }

    /**
     * Identity is sifra plus kasaId, the same pair hashCode uses, so equal objects hash alike.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Konobar)) {
            return false;
        }

        final Konobar konobar = (Konobar) o;

        if (kasaId != null ? !kasaId.equals(konobar.kasaId) : konobar.kasaId != null) {
            return false;
        }
        return sifra != null ? sifra.equals(konobar.sifra) : konobar.sifra == null;

    }

    @Override
    public int hashCode() {
        int result = sifra != null ? sifra.hashCode() : 0;
        // Combines the two hashes with multiplier 29. Example: sifra null and kasaId null gives 29
        // * 0 + 0 = 0.
        result = 29 * result + (kasaId != null ? kasaId.hashCode() : 0);
        return result;
    }

    /**
     * Leaves out lozinka and omanLozinka.
     */
    @Override
    public String toString() {
        return "Konobar{"
                + ", id=" + id
                + ", sifra='" + sifra + '\''
                + ", ime='" + ime + '\''
                + ", kasaId=" + kasaId
                + ", aktivno=" + aktivno
                + ", gasId=" + gasId
                + ", nazivZaIspis=" + nazivZaIspis
                + '}';
    }

    /**
     * True exactly when gasId is non-null.
     */
    @Override
    public Boolean isFound() {
        if (gasId != null) {
            return true;
        }
        return false;
    }

    public String getJezik() {
        return jezik;
    }

    public void setJezik(String jezik) {
        this.jezik = jezik;
    }
}
