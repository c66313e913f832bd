/*
 * Holds one waiter or operator: login passwords, the cash register (kasa) it belongs to, an
 * optional link to a waiter in the PC system and a separate print name. Code and name come from
 * BaseKonobar. Fields marked @Expose go to Gson under the keys in the constants, and @StoredFPCall
 * fields go to stored procedure parameters. There are two kinds of sameness: equals and hashCode
 * use only sifra and kasaId to identify a record, while compareTo checks every business field and
 * drives updateNeeded. isFound reports whether the remote link gasId is set.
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
    private static final String GAS_ID_NAME = "gas_kon_id";
    private static final String NAZIV_ZA_ISPIS_NAME = "naziv_za_ispis";
    private static final String LOZINKA_NAME = "lozinka";

    /**
     * Stays -1 until setId or the four-argument constructor assigns it.
     */
    private long id = -1;

    @SerializedName(LOZINKA_NAME)
    @StoredFPCall(parametarName = "LOZINKA", targetType= Types.VARCHAR)
    @Expose
    private String lozinka;

    private String omanLozinka;

    private Long kasaId;

    private boolean aktivno = true;
    /**
     *
     * <p>
     *     ID u koji se upisuje veza na konobara u PC sustavu za remote konobare
     */
    @SerializedName(GAS_ID_NAME)
    @StoredFPCall(parametarName = "GAS_KON_ID", targetType= Types.NUMERIC)
    @Expose
    private Long gasId;
    /**
     *
     * <p>
     *     Zasebni naziv za ispis konobara
     */
    @SerializedName(NAZIV_ZA_ISPIS_NAME)
    @StoredFPCall(parametarName = "NAZIV_ZA_ISPIS", targetType= Types.VARCHAR)
    @Expose
    private String nazivZaIspis;

    /**
     *
     * dali se radi o lokalnom konobaru (nalazi se na kasi)
     */
    private boolean local = true;

    private String AndroidDevId = "";

    /**
     * Assigns the inherited sifra and ime directly instead of calling the superclass constructor,
     * and leaves kasaId and gasId null and aktivno true.
     */
    public Konobar(long id, String sifra, String ime, String lozinka, String oman_lozinka) {
        this.id = id;
        this.sifra = sifra;
        this.ime = ime;
        this.lozinka = lozinka;
        this.omanLozinka = oman_lozinka;
    }

    public Konobar(String sifra, String ime) {
        super(sifra, ime);
    }

    /**
     * Copies the business fields, so id stays -1, local stays true and AndroidDevId stays empty in
     * the copy.
     */
    public Konobar(Konobar konobar) {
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
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return ime;
    }

    public String getLozinka() {
        return lozinka;
    }

    public void setLozinka(String lozinka) {
        this.lozinka = lozinka;
    }

    public String getOmanLozinka() {
        return omanLozinka;
    }

    public void setOmanLozinka(String omanLozinka) {
        this.omanLozinka = omanLozinka;
    }

    @Override
    public Long getKasaId() {
        return kasaId;
    }

    @Override
    public void setKasaId(Long kasaId) {
        this.kasaId = kasaId;
    }

    @Override
    public boolean isAktivno() {
        return aktivno;
    }

    @Override
    public void setAktivno(boolean aktivno) {
        this.aktivno = aktivno;
    }

    @Override
    public Long getGasId() {
        return gasId;
    }


    /**
     * Only replaces the password with "-", which blocks logins with the old password; aktivno is
     * left as it was.
     */
    @Override
    public void deactivate(){
        this.lozinka = "-";
    }

    @Override
    public void setGasId(Long gasId) {
        this.gasId = gasId;
    }

    public String getNazivZaIspis() {
        return nazivZaIspis;
    }

    public void setNazivZaIspis(String nazivZaIspis) {
        this.nazivZaIspis = nazivZaIspis;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isRemote(){
        return !local;
    }

    public void setAndroidDevId(String AndroidDevId) {
        this.AndroidDevId = AndroidDevId;
    }

    public String getAndroidDevId() {
        return AndroidDevId;
    }

    @Override
    public boolean updateNeeded(Object obj){
        // Returns true when any field checked by compareTo differs, for example a changed ime on
        // an unchanged sifra and kasaId.
        return  !this.compareTo(obj);
    }

    /**
     * Checks aktivno, ime, kasaId, gasId, oib, foreignOperator, nazivZaIspis and sifra, with two
     * nulls counting as equal. It ignores id, both passwords, local and AndroidDevId, so a
     * password change alone does not make updateNeeded true.
     */
    public boolean compareTo(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Konobar)) return false;

        Konobar konobar = (Konobar) obj;

        if (aktivno != konobar.aktivno) return false;
        if (ime != null ? !ime.equals(konobar.ime) : konobar.ime != null) return false;
        if (kasaId != null ? !kasaId.equals(konobar.kasaId) : konobar.kasaId != null) return false;
        if (gasId != null ? !gasId.equals(konobar.gasId) : konobar.gasId != null) return false;
        if (oib != null ? !oib.equals(konobar.oib) : konobar.oib != null) return false;
        if (foreignOperator != null ? !foreignOperator.equals(konobar.foreignOperator) : konobar.foreignOperator != null) return false;
        if (nazivZaIspis != null ? !nazivZaIspis.equals(konobar.nazivZaIspis) : konobar.nazivZaIspis != null) return false;
        return !(sifra != null ? !sifra.equals(konobar.sifra) : konobar.sifra != null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof Konobar))
            return false;

        Konobar that = (Konobar) o;

        // Identity is the pair (kasaId, sifra): the same sifra on two registers gives two distinct
        // waiters, and two null values count as equal.
        if (kasaId != null ? !kasaId.equals(that.kasaId) : that.kasaId != null)
            return false;
        return !(sifra != null ? !sifra.equals(that.sifra) : that.sifra != null);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike; for example sifra hash
        // h and kasaId null give 29*h.
        int result = sifra != null ? sifra.hashCode() : 0;
        result = 29 * result + (kasaId != null ? kasaId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Konobar{" +
                ", id=" + id +
                ", sifra='" + sifra + '\'' +
                ", ime='" + ime + '\'' +
                ", kasaId=" + kasaId +
                ", aktivno=" + aktivno +
                ", gasId=" + gasId +
                ", nazivZaIspis=" + nazivZaIspis +
                '}';
    }

    @Override
    public Boolean isFound() {
        // Depends only on gasId; a waiter with a local id but no gasId counts as not found.
        if (gasId != null) {
            return true;
        }
        return false;
    }

}
