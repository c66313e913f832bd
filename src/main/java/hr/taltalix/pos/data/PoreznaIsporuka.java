/*
 * Holds one tax delivery of a kasa (code, name, rate, gas id, szmp code and label) for Gson JSON
 * through the Expose and SerializedName fields and for stored-procedure parameters through
 * StoredFPCall. Two comparisons coexist: equals and hashCode treat objects with the same kasaId
 * and sifra as one entry in sets and maps, while compareTo checks the content and decides
 * updateNeeded. PoreznaGrupa.compareTo matches its final delivery through equalsByGasId, so the
 * gas id is what links the two records.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.multitenant.MultitenantResponseValidator;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Objects;

/**
 * Tax delivery record. equals and hashCode use only kasaId and sifra, and compareTo drives
 * updateNeeded.
 */
public class PoreznaIsporuka
        extends VersionControl
        implements GasLinkedKasaDependent, MultitenantResponseValidator, ExportOptimizable {
    /**
     * Primitive long, so -1 marks an unassigned id; compareTo, equals and hashCode never read it.
     */
    protected long id = -1;
    /**
     * Neither exposed nor passed to the stored call, yet it takes part in equals, hashCode and
     * compareTo, so it must be set before these objects go into sets or maps.
     */
    protected Long kasaId;
    @Expose
    @SerializedName(value = SIFRA)
    @StoredFPCall(parametarName = SIFRA, targetType = Types.VARCHAR)
    protected String sifra;
    @Expose
    @SerializedName(value = NAZIV)
    @StoredFPCall(parametarName = NAZIV, targetType = Types.VARCHAR)
    protected String naziv;
    @Expose
    @SerializedName(value = STOPA)
    @StoredFPCall(parametarName = STOPA, targetType = Types.NUMERIC)
    protected BigDecimal stopa;
    @Expose
    @SerializedName(value = GAS_ID)
    @StoredFPCall(parametarName = GAS_ID, targetType = Types.NUMERIC)
    private Long gasId;
    /**
     * Not exposed or stored, but compareTo compares it, so toggling it alone makes updateNeeded
     * true.
     */
    protected boolean aktivno = true;
    @Expose
    @SerializedName(value = SZMP_SIFRA)
    @StoredFPCall(parametarName = SZMP_SIFRA, targetType = Types.VARCHAR)
    private String szmpSifra;
    @Expose
    @SerializedName(value = OZNAKA)
    @StoredFPCall(parametarName = OZNAKA, targetType = Types.VARCHAR)
    private String oznaka;

    public PoreznaIsporuka() {
    }

    /**
     * Parameter order is sifra, then naziv, the reverse of the assignment order below.
     */
    public PoreznaIsporuka(String sifra, String naziv) {
        this.naziv = naziv;
        this.sifra = sifra;
    }

    /**
     * Leaves kasaId null, so getKasa throws on an object built this way until a kasa is set.
     */
    public PoreznaIsporuka(long id) {
        this.id = id;
    }

    /**
     * Only the gas id is set, so isFound is true while every other field is null.
     */
    public static PoreznaIsporuka createPoreznaIsporukaWithGasId(Long gasId) {
        PoreznaIsporuka poreznaIsporuka = new PoreznaIsporuka();
        poreznaIsporuka.setGasId(gasId);
        return poreznaIsporuka;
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
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        // The Long argument is unboxed into the primitive field, so passing null throws
        // NullPointerException.
        this.id = id;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    @Override
    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public BigDecimal getStopa() {
        return stopa;
    }

    public void setStopa(BigDecimal stopa) {
        this.stopa = stopa;
    }

    /**
     * kasaId must be non-null here, or longValue throws NullPointerException.
     */
    public Kasa getKasa() {
        return new Kasa(kasaId.longValue());
    }

    public void setKasa(Kasa kasa) {
        // A null kasa stores -1 rather than null, and equals and compareTo treat -1 and null as
        // different.
        if (null == kasa) this.kasaId = -1L;
        else this.kasaId = kasa.getId();
    }

    public String getOznaka() {
        // Null reads as an empty string, but compareTo compares the raw field, so null and ""
        // still count as a change.
        if (Objects.isNull(oznaka)) {
            return "";
        }
        return oznaka;
    }

    public void setOznaka(String oznaka) {
        this.oznaka = oznaka;
    }

    @Override
    public Long getGasId() {
        return gasId;
    }

    @Override
    public void deactivate() {
    }

    @Override
    public void setGasId(Long gasId) {
        this.gasId = gasId;
    }

    @Override
    public boolean updateNeeded(Object o) {
        return !compareTo(o);
    }

    public void setSzmpSifra(String szmpSifra) {
        this.szmpSifra = szmpSifra;
    }

    public String getSzmpSifra() {
        return szmpSifra;
    }

    /**
     * Unlike PoreznaGrupa, kasaId takes part here. Only id is ignored.
     */
    public boolean compareTo(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PoreznaIsporuka that = (PoreznaIsporuka) o;

        if (aktivno != that.aktivno) return false;
        // A kasa cleared through setKasa(null) holds -1, which differs here from a record whose
        // kasaId was never set.
        if (kasaId != null ? !kasaId.equals(that.kasaId) : that.kasaId != null) return false;
        if (naziv != null ? !naziv.equals(that.naziv) : that.naziv != null) return false;
        if (sifra != null ? !sifra.equals(that.sifra) : that.sifra != null) return false;
        if (szmpSifra != null ? !szmpSifra.equals(that.szmpSifra) : that.szmpSifra != null) return false;
        // With stopa 13 on one side and 13.00 on the other, this check passes and does not force
        // an update.
        if (!isEqual(this.stopa, that.stopa)) return false;
        if (gasId != null ? !gasId.equals(that.gasId) : that.gasId != null) return false;
        if (oznaka != null ? !oznaka.equals(that.oznaka) : that.oznaka != null) return false;

        return true;
    }

    /**
     * Scale-insensitive: a stopa of 13 equals 13.0.
     */
    private boolean isEqual(BigDecimal thisValue, BigDecimal thatValue) {
        if (Objects.isNull(thisValue)) {
            return Objects.isNull(thatValue);
        }
        return Objects.nonNull(thatValue) && thisValue.compareTo(thatValue) == 0;
    }

    /**
     * o must be non-null.
     */
    public boolean equalsByGasId(PoreznaIsporuka o) {
        return gasId != null ? gasId.equals(o.gasId) : o.gasId == null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, unlike the instanceof check in PoreznaGrupa.
        if (o == null || getClass() != o.getClass()) return false;

        PoreznaIsporuka that = (PoreznaIsporuka) o;

        if (kasaId != null ? !kasaId.equals(that.kasaId) : that.kasaId != null) return false;
        return sifra != null ? sifra.equals(that.sifra) : that.sifra == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: two objects with the same kasaId and sifra give the same hash, and with
        // both null the result is 0.
        int result = kasaId != null ? kasaId.hashCode() : 0;
        result = 31 * result + (sifra != null ? sifra.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // szmpSifra is left out, so two objects that print the same can still differ in compareTo.
        return "PoreznaIsporuka{" +
                "aktivno=" + aktivno +
                ", id=" + id +
                ", kasaId=" + kasaId +
                ", sifra='" + sifra + '\'' +
                ", naziv='" + naziv + '\'' +
                ", stopa=" + stopa +
                ", gasId=" + gasId +
                ", oznaka=" + oznaka +
                '}';
    }

    @Override
    public Boolean isFound() {
        // Only the gas id matters here, so an object from createPoreznaIsporukaWithGasId counts as
        // found while every content field is null.
        if (this.gasId != null) {
            return true;
        }
        return false;
    }

    /**
     * The same key PoreznaGrupa uses for its final-delivery id, so the id a group carries lines up
     * with this record's gas id.
     */
    private static final String GAS_ID = "gas_vpispz_id";
    private static final String SIFRA = "vpispz_sifra";

    private static final String NAZIV = "vpispz_naziv";
    private static final String SZMP_SIFRA = "zmpspisp_sifra";
    /**
     * Serialized under "pdv", the same name PoreznaGrupa uses for its rate.
     */
    private static final String STOPA = "pdv";
    private static final String OZNAKA = "oznaka";
}
