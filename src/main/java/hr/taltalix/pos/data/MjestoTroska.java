/*
 * Kasa-scoped MjestoTroska entity holding a local id, kasaId, the aktivno and ispisNarudzbe flags,
 * and a gasId read from the JSON key gas_mt_id. It keeps two notions of sameness. equals and
 * hashCode use kasaId and sifra. compareTo, and through it updateNeeded, compares aktivno, naziv,
 * gasId and sifra. equalsByGasId matches on gasId alone.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.multitenant.MultitenantResponseValidator;

public class MjestoTroska extends BaseMjestoTroska implements GasLinkedKasaDependent, MultitenantResponseValidator, ExportOptimizable {

    private static final String GAS_ID = "gas_mt_id";

    /**
     * -1 marks no local id. setId(null) throws NullPointerException when the value is unboxed into
     * this primitive.
     */
    protected long id = -1L;
    protected boolean ispisNarudzbe = true;
    protected Long kasaId = null;
    protected boolean aktivno = true;
    @Expose
    @SerializedName(GAS_ID)
    private Long gasId = null;

    public MjestoTroska() {
        super();
    }

    public MjestoTroska(long id) {
        super();
        this.id = id;
    }

    public MjestoTroska(String sifra, String naziv) {
        super(sifra, naziv);
    }

    /**
     * After the superclass copy, copies only the flags and kasaId declared here; id and gasId keep
     * their defaults of -1 and null.
     */
    public MjestoTroska(MjestoTroska mjestoTroska) {
        super(mjestoTroska);
        this.aktivno = mjestoTroska.aktivno;
        this.ispisNarudzbe = mjestoTroska.ispisNarudzbe;
        this.kasaId = mjestoTroska.kasaId;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }


    public boolean isIspisNarudzbe() {
        return ispisNarudzbe;
    }

    public void setIspisNarudzbe(boolean ispisNarudzbe) {
        this.ispisNarudzbe = ispisNarudzbe;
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

    public void deactivate() {
        this.aktivno = false;
    }

    @Override
    public void setGasId(Long gasId) {
        this.gasId = gasId;
    }

    @Override
    public boolean updateNeeded(Object o) {
        // Example: two instances with equal naziv, gasId and sifra but aktivno true and false make
        // compareTo false, so this returns true.
        return !compareTo(o);
    }

    /**
     * Not an ordering: returns true when the four listed fields match, treating null as equal to
     * null. id, kasaId and ispisNarudzbe are ignored.
     */
    public boolean compareTo(Object o) {
        if (this == o) return true;
        if (!(o instanceof MjestoTroska)) return false;

        MjestoTroska mjestoTroska = (MjestoTroska) o;

        if (aktivno != mjestoTroska.aktivno) return false;
        if (naziv != null ? !naziv.equals(mjestoTroska.naziv) : mjestoTroska.naziv != null) return false;
        if (gasId != null ? !gasId.equals(mjestoTroska.gasId) : mjestoTroska.gasId != null) return false;
        if (sifra != null ? !sifra.equals(mjestoTroska.sifra) : mjestoTroska.sifra != null) return false;

        return true;
    }

    public boolean equalsByGasId(MjestoTroska o) {
        // o must be non-null. Two instances that both lack a gasId count as equal.
        return gasId != null ? gasId.equals(o.gasId) : o.gasId == null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MjestoTroska)) return false;

        MjestoTroska mjestoTroska = (MjestoTroska) o;

        if (kasaId != null ? !kasaId.equals(mjestoTroska.kasaId) : mjestoTroska.kasaId != null) return false;
        return sifra != null ? sifra.equals(mjestoTroska.sifra) : mjestoTroska.sifra == null;
    }

    /**
     * Example: sifra "A" (hashCode 65) and kasaId 3 give 29*65+3 = 1888. This stays consistent
     * with equals because both use the same two fields.
     */
    @Override
    public int hashCode() {
        int result = sifra != null ? sifra.hashCode() : 0;
        result = 29 * result + (kasaId != null ? kasaId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MjestoTroska{" +
                "aktivno=" + aktivno +
                ", id=" + id +
                ", ispisNarudzbe=" + ispisNarudzbe +
                ", kasaId=" + kasaId +
                ", gasId=" + gasId +
                '}';
    }

    /**
     * Only gasId is set and everything else keeps constructor defaults, so equalsByGasId is the
     * comparison that tells such objects apart.
     */
    public static MjestoTroska createMjestoTroskaFromGasId(Long gasId) {
        MjestoTroska mjestoTroska = new MjestoTroska();
        mjestoTroska.setGasId(gasId);
        return mjestoTroska;
    }

    /**
     * True exactly when gasId is non-null.
     */
    @Override
    public Boolean isFound() {
        if (gasId != null) {
            return true;
        } else {
            return false;
        }
    }
}
