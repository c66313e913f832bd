/*
 * Holds a tax group as a mutable record with a local id, a cash-register id, a remote key gasId,
 * and the rate values pdv and ppot. Three notions of sameness are kept apart. equals and hashCode
 * use sifra and kasaId. compareTo checks the synchronised attributes and drives updateNeeded.
 * equalsByGasId matches on the remote key only. isFound reports whether a remote key is present.
 * The end delivery is held as an object, while the start delivery is kept only as an id.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.multitenant.MultitenantResponseValidator;

import java.io.Serializable;
import java.math.BigDecimal;

public class PoreznaGrupa extends VersionControl implements GasLinkedKasaDependent, Serializable,
        MultitenantResponseValidator, ExportOptimizable {

    private static final String GAS_ID = "gas_gpor_id";
    private static final String POCETNA_POREZNA_ISPORUKA = "gas_vpispp_id";

    /**
     * Primitive long that starts at -1 for an object without an id. setId unboxes its Long
     * argument, so passing null throws NullPointerException.
     */
    protected long id = -1;
    @Expose
    protected String sifra = null;
    @Expose
    protected String naziv = null;
    @Expose
    protected BigDecimal pdv = null;
    @Expose
    protected BigDecimal ppot = null;
    protected Long kasaId = null;
    @Expose
    @SerializedName(POCETNA_POREZNA_ISPORUKA)
    protected Long pocetnaPoreznaIsporukaId = null;
    protected PoreznaIsporuka zavrsnaPoreznaIsporuka = null;

    @Expose
    @SerializedName(GAS_ID)
    private Long gasId = null;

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
     * Copies id, sifra, naziv, pdv, ppot and kasaId only. gasId, pocetnaPoreznaIsporukaId and
     * zavrsnaPoreznaIsporuka stay null, and aktivno stays true. BigDecimal is immutable, so
     * sharing pdv and ppot lets neither object change the other's values.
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
     * Builds an inactive placeholder with id -1 and no gasId, so isFound returns false for it. It
     * equals any group whose sifra is DUMMY and whose kasaId is null.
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

    public PoreznaIsporuka getZavrsnaPoreznaIsporuka() {
        return zavrsnaPoreznaIsporuka;
    }

    public void setZavrsnaPoreznaIsporuka(PoreznaIsporuka zavrsnaPoreznaIsporuka) {
        this.zavrsnaPoreznaIsporuka = zavrsnaPoreznaIsporuka;
    }

    /**
     * Creates an instance with only gasId set; id is -1 and sifra and kasaId are null. equals
     * therefore matches it against any group lacking both, while equalsByGasId compares the key
     * alone.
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
    public void setGasId(Long gasId) {
        this.gasId = gasId;
    }

    /**
     * Inverts compareTo, so this is true as soon as any attribute checked there differs.
     */
    @Override
    public boolean updateNeeded(Object o) {
        return !compareTo(o);
    }

    /**
     * Metoda uspoređuje poznate atribute dva objekta ove klase radi li se o istim objektima.
     *
     * @param o
     *         druga instanca objekta koji se uspoređuje
     *
     * @return true, ako su objekti isti sa stajališta poznatih atributa, u protivnom false
     */
    public boolean compareTo(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means a subclass instance never matches here. equals, in
        // contrast, accepts subclasses through instanceof.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PoreznaGrupa that = (PoreznaGrupa) o;

        if (aktivno != that.aktivno) {
            return false;
        }
        if (gasId != null ? !gasId.equals(that.gasId) : that.gasId != null) {
            return false;
        }
        if (naziv != null ? !naziv.equals(that.naziv) : that.naziv != null) {
            return false;
        }
        // BigDecimal.equals also compares scale. A pdv of 25.0 against 25.00 therefore counts as
        // different, and updateNeeded returns true although the rates are numerically equal.
        if (pdv != null ? !pdv.equals(that.pdv) : that.pdv != null) {
            return false;
        }
        if (pocetnaPoreznaIsporukaId != null ? !pocetnaPoreznaIsporukaId.equals(
                that.pocetnaPoreznaIsporukaId) : that.pocetnaPoreznaIsporukaId != null) {
            return false;
        }
        if (ppot != null ? !ppot.equals(that.ppot) : that.ppot != null) {
            return false;
        }
        if (sifra != null ? !sifra.equals(that.sifra) : that.sifra != null) {
            return false;
        }
        // The end delivery is compared by its gasId alone, so differing names or rates on two
        // deliveries with the same key do not make the groups differ. id and kasaId are not
        // compared anywhere in this method.
        if (zavrsnaPoreznaIsporuka != null ? !zavrsnaPoreznaIsporuka.equalsByGasId(that.zavrsnaPoreznaIsporuka) :
                that.zavrsnaPoreznaIsporuka != null) {
            return false;
        }

        return true;
    }

    /**
     * Matches on the remote key only, and two groups that both lack gasId count as equal. o must
     * not be null, because its gasId is read directly.
     */
    public boolean equalsByGasId(PoreznaGrupa o) {
        return gasId != null ? gasId.equals(o.gasId) : o.gasId == null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof lets subclass instances compare equal. Only kasaId and sifra decide, so
        // groups with the same code in different cash registers are distinct.
        if (!(o instanceof PoreznaGrupa)) {
            return false;
        }

        PoreznaGrupa poreznaGrupa = (PoreznaGrupa) o;

        if (kasaId != null ? !kasaId.equals(poreznaGrupa.kasaId) : poreznaGrupa.kasaId != null) {
            return false;
        }
        if (sifra != null ? !sifra.equals(poreznaGrupa.sifra) : poreznaGrupa.sifra != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal objects get equal hashes. For
        // example, sifra null and kasaId 7 gives 29 * 0 + 7 = 7.
        int result = sifra != null ? sifra.hashCode() : 0;
        result = 29 * result + (kasaId != null ? kasaId.hashCode() : 0);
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

    @Override
    public Boolean isFound() {
        // A group counts as found only when it carries a remote gasId. Instances from getDummy and
        // from every constructor leave gasId null, so they are not found.
        if (gasId == null) {
            return false;
        }
        return true;
    }
}
