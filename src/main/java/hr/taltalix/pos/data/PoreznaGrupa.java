/*
 * Models a tax group with a code, a name, two BigDecimal rates (pdv and ppot), a kasa link, links
 * to starting and ending tax delivery records, and a gas id. @Expose and @SerializedName control
 * Gson mapping, and StoredFPCall binds fields to named stored-call parameters of the given JDBC
 * types. Two equality notions coexist: equals and hashCode use only sifra and kasaId, while
 * compareTo checks synced content and drives updateNeeded. The gas id acts as the external
 * identity for isFound and equalsByGasId.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.multitenant.MultitenantResponseValidator;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.Objects;

public class PoreznaGrupa
        extends VersionControl
        implements GasLinkedKasaDependent, Serializable, MultitenantResponseValidator, ExportOptimizable {
    @Expose
    @StoredFPCall(parametarName = SIFRA, targetType = Types.VARCHAR)
    protected String sifra;
    @Expose
    @StoredFPCall(parametarName = NAZIV, targetType = Types.VARCHAR)
    protected String naziv;
    @Expose
    @StoredFPCall(parametarName = PDV, targetType = Types.NUMERIC)
    protected BigDecimal pdv;
    @Expose
    @StoredFPCall(parametarName = PPOT, targetType = Types.NUMERIC)
    protected BigDecimal ppot;
    protected Long kasaId;

    @Expose
    @SerializedName(value = POCETNA_POREZNA_ISPORUKA)
    @StoredFPCall(parametarName = POCETNA_POREZNA_ISPORUKA, targetType = Types.NUMERIC)
    protected Long pocetnaPoreznaIsporukaId;

    @Expose
    @SerializedName(value = ZAVRSNA_POREZNA_ISPORUKA)
    @StoredFPCall(parametarName = ZAVRSNA_POREZNA_ISPORUKA, targetType = Types.NUMERIC)
    protected Long zavrsnaPoreznaIsporukaId;

    /**
     * Held separately from zavrsnaPoreznaIsporukaId, and neither setter updates the other;
     * compareTo looks at this object, by its gas id, not at the id field.
     */
    protected PoreznaIsporuka zavrsnaPoreznaIsporuka;

    @Expose
    @SerializedName(value = GAS_ID)
    @StoredFPCall(parametarName = GAS_ID, targetType = Types.NUMERIC)
    private Long gasId;

    /**
     * New groups start active; only getDummy or setAktivno turns this off.
     */
    protected boolean aktivno = true;

    public PoreznaGrupa() {
    }

    public PoreznaGrupa(long id) {
        this.id = id;
    }

    public PoreznaGrupa(long id, String sifra, String naziv, BigDecimal pdv, BigDecimal ppot) {
        this.id = id;
        this.sifra = sifra;
        this.naziv = naziv;
        this.pdv = pdv;
        this.ppot = ppot;
    }

    /**
     * Declared after the constructors, but field initializers run before constructor bodies, so
     * constructors that take an id overwrite this -1 default. setId unboxes its Long, so passing
     * null throws NullPointerException.
     */
    protected long id = -1;

    /**
     * Copies id, sifra, naziv, both rates and kasaId only; the delivery links and gasId stay null
     * and aktivno is true, whatever the source holds.
     */
    public PoreznaGrupa(PoreznaGrupa poreznaGrupa) {
        this.id = poreznaGrupa.id;
        this.sifra = poreznaGrupa.sifra;
        this.naziv = poreznaGrupa.naziv;
        this.pdv = poreznaGrupa.pdv;
        this.ppot = poreznaGrupa.ppot;
        this.kasaId = poreznaGrupa.kasaId;
    }

    /**
     * Returns an inactive placeholder with id -1, code and name "DUMMY", and null rates, gasId and
     * links.
     */
    public static PoreznaGrupa getDummy() {
        PoreznaGrupa pg = new PoreznaGrupa();
        pg.sifra = "DUMMY";
        pg.naziv = "DUMMY";
        pg.aktivno = false;
        return pg;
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

    public BigDecimal getPdv() {
        return pdv;
    }

    public void setPdv(BigDecimal pdv) {
        this.pdv = pdv;
    }

    public BigDecimal getPpot() {
        return ppot;
    }

    public void setPpot(BigDecimal ppot) {
        this.ppot = ppot;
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
    public Long getKasaId() {
        return kasaId;
    }

    @Override
    public void setKasaId(Long kasaId) {
        this.kasaId = kasaId;
    }

    public Long getPocetnaPoreznaIsporukaId() {
        return pocetnaPoreznaIsporukaId;
    }

    public void setPocetnaPoreznaIsporukaId(Long pocetnaPoreznaIsporukaId) {
        this.pocetnaPoreznaIsporukaId = pocetnaPoreznaIsporukaId;
    }

    public Long getZavrsnaPoreznaIsporukaId() {
        return zavrsnaPoreznaIsporukaId;
    }

    public void setZavrsnaPoreznaIsporukaId(Long zavrsnaPoreznaIsporukaId) {
        this.zavrsnaPoreznaIsporukaId = zavrsnaPoreznaIsporukaId;
    }

    public PoreznaIsporuka getZavrsnaPoreznaIsporuka() {
        return zavrsnaPoreznaIsporuka;
    }

    public void setZavrsnaPoreznaIsporuka(PoreznaIsporuka zavrsnaPoreznaIsporuka) {
        this.zavrsnaPoreznaIsporuka = zavrsnaPoreznaIsporuka;
    }

    /**
     * Builds a group with only gasId set; every other field keeps its default (id -1, aktivno
     * true), so isFound on it depends only on the argument.
     */
    public static PoreznaGrupa poreznaGrupaForGasId(Long gasId) {
        PoreznaGrupa poreznaGrupa = new PoreznaGrupa();
        poreznaGrupa.setGasId(gasId);
        return poreznaGrupa;
    }

    @Override
    public Long getGasId() {
        return gasId;
    }

    @Override
    public void deactivate() {
    }

    /**
     * True only for a strictly positive ppot; compareTo ignores scale, so 0.00 gives false and
     * 0.01 gives true. ppot must be non-null or this throws NullPointerException.
     */
    public boolean hasPpot() {
        return this.ppot.compareTo(BigDecimal.ZERO) > 0;
    }

    @Override
    public void setGasId(Long gasId) {
        this.gasId = gasId;
    }

    /**
     * An update is needed exactly when compareTo reports a content difference.
     */
    @Override
    public boolean updateNeeded(Object o) {
        return !compareTo(o);
    }

    /**
     * Requires the exact same class, so a subclass instance never matches. Compares aktivno,
     * gasId, naziv, pdv, the starting delivery id, ppot, sifra and the ending delivery object, and
     * ignores id, kasaId and zavrsnaPoreznaIsporukaId.
     */
    public boolean compareTo(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PoreznaGrupa that = (PoreznaGrupa) o;

        if (aktivno != that.aktivno) return false;
        if (gasId != null ? !gasId.equals(that.gasId) : that.gasId != null) return false;
        if (naziv != null ? !naziv.equals(that.naziv) : that.naziv != null) return false;
        if (!isEqual(this.pdv, that.pdv)) return false;
        if (pocetnaPoreznaIsporukaId != null ? !pocetnaPoreznaIsporukaId.equals(that.pocetnaPoreznaIsporukaId) : that.pocetnaPoreznaIsporukaId != null)
            return false;
        if (!isEqual(this.ppot, that.ppot)) return false;
        if (sifra != null ? !sifra.equals(that.sifra) : that.sifra != null) return false;
        // Both null counts as equal and exactly one null as different; otherwise the two
        // deliveries match only when their gas ids do.
        if (zavrsnaPoreznaIsporuka != null ? (that.zavrsnaPoreznaIsporuka == null || !zavrsnaPoreznaIsporuka.equalsByGasId(that.zavrsnaPoreznaIsporuka)) : that.zavrsnaPoreznaIsporuka != null)
            return false;

        return true;
    }

    /**
     * Null-safe and scale-insensitive, unlike BigDecimal.equals: 25.0 and 25.00 compare to 0 and
     * count as equal, null matches only null.
     */
    private boolean isEqual(BigDecimal thisValue, BigDecimal thatValue) {
        if (Objects.isNull(thisValue)) {
            return Objects.isNull(thatValue);
        }
        if (Objects.isNull(thatValue)) {
            return false;
        }
        return thisValue.compareTo(thatValue) == 0;
    }

    /**
     * o must be non-null; two groups that both lack a gasId count as equal here.
     */
    public boolean equalsByGasId(PoreznaGrupa o) {
        return gasId != null ? gasId.equals(o.gasId) : o.gasId == null;
    }

    /**
     * Uses instanceof, so subclass instances can match. Two groups with the same code in the same
     * kasa are equal even when their rates or names differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PoreznaGrupa)) return false;

        PoreznaGrupa poreznaGrupa = (PoreznaGrupa) o;

        if (this.kasaId != null ? !this.kasaId.equals(poreznaGrupa.kasaId) : poreznaGrupa.kasaId != null) return false;
        if (this.sifra != null ? !this.sifra.equals(poreznaGrupa.sifra) : poreznaGrupa.sifra != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields equals compares, keeping hash codes consistent with it;
        // with both null the result is 0.
        int result = this.sifra != null ? this.sifra.hashCode() : 0;
        result = 29 * result + (this.kasaId != null ? this.kasaId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PoreznaGrupa{" +
                "aktivno=" + aktivno +
                ", id=" + id +
                ", sifra='" + sifra + '\'' +
                ", naziv='" + naziv + '\'' +
                ", pdv=" + pdv +
                ", ppot=" + ppot +
                ", kasaId=" + kasaId +
                ", pocetnaPoreznaIsporukaId=" + pocetnaPoreznaIsporukaId +
                ", zavrsnaPoreznaIsporuka=" + zavrsnaPoreznaIsporuka +
                ", gasId=" + gasId +
                '}';
    }

    /**
     * Returns a boxed Boolean that is never null: true exactly when gasId is set.
     */
    @Override
    public Boolean isFound() {
        if (this.gasId != null) {
            return true;
        }
        return false;
    }

    private static final String SIFRA = "sifra";
    private static final String NAZIV = "naziv";
    private static final String PDV = "pdv";
    private static final String PPOT = "ppot";
    private static final String GAS_ID = "gas_gpor_id";
    private static final String POCETNA_POREZNA_ISPORUKA = "gas_vpispp_id";
    private static final String ZAVRSNA_POREZNA_ISPORUKA = "gas_vpispz_id";
}
