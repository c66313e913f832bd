/*
 * Models a tax delivery type tied to a cash register by kasaId and to a remote record by gasId. It
 * holds a code, a name, a rate and a separate code-list code szmpSifra. Its JSON form uses
 * prefixed key names, with the rate under pdv. equals and hashCode rely on kasaId and sifra.
 * compareTo checks every stored attribute except id and drives updateNeeded, while equalsByGasId
 * and isFound work on the remote key alone.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.multitenant.MultitenantResponseValidator;

import java.math.BigDecimal;

public class PoreznaIsporuka extends VersionControl implements GasLinkedKasaDependent, MultitenantResponseValidator {

    /**
     * JSON names for the exposed fields. stopa is read and written under the key pdv, not under
     * its own name.
     */
    private static final String GAS_ID = "gas_vpispz_id";
    private static final String SIFRA = "vpispz_sifra";
    private static final String NAZIV = "vpispz_naziv";
    private static final String SZMP_SIFRA = "zmpspisp_sifra";
    private static final String STOPA = "pdv";

    protected long id = -1;
    protected Long kasaId = null;
    @Expose
    @SerializedName(SIFRA)
    protected String sifra = null;
    @Expose
    @SerializedName(NAZIV)
    protected String naziv = null;
    @Expose
    @SerializedName(STOPA)
    protected BigDecimal stopa = null;

    @Expose
    @SerializedName(GAS_ID)
    private Long gasId = null;

    protected boolean aktivno = true;
    @Expose
    @SerializedName(SZMP_SIFRA)
    private String szmpSifra = null;

    public PoreznaIsporuka() {
    }

    /**
     * Sets only the code and name. id stays -1 and gasId stays null, so isFound returns false
     * until a key is assigned.
     */
    public PoreznaIsporuka(String sifra, String naziv) {
        this.naziv = naziv;
        this.sifra = sifra;
    }

    public PoreznaIsporuka(long id) {
        this.id = id;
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
        this.id = id;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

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
     * Builds a new Kasa from kasaId on every call instead of keeping a reference, so changes to
     * the returned object never reach this delivery. setKasa likewise stores only the id, or null
     * for a null argument.
     */
    public Kasa getKasa() {
        return new Kasa(kasaId);
    }

    public void setKasa(Kasa kasa) {
        if (null == kasa) {
            kasaId = null;
        } else {
            kasaId = kasa.getId();
        }
    }

    @Override
    public Long getGasId() {
        return gasId;
    }

    @Override
    public void setGasId(Long gasId) {
        this.gasId = gasId;
    }

    @Override
    public boolean updateNeeded(Object o) {
        return !compareTo(o);
    }

    /**
     * Metoda postavlja šifru šifrarnika porezne isporuke.
     *
     * @param szmpSifra
     *         šifra šifrarnika porezne isporuke
     */
    public void setSzmpSifra(String szmpSifra) {
        this.szmpSifra = szmpSifra;
    }

    /**
     * Metoda vraća šifru šifrarnika porezne isporuke.
     *
     * @return šifra šifrarnika porezne isporuke
     */
    public String getSzmpSifra() {
        return szmpSifra;
    }

    /**
     * Metoda uspoređuje poznate atribute objekta ove klase s atributima drugog objekta ove klase radi li se o istim
     * objektima.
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
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PoreznaIsporuka that = (PoreznaIsporuka) o;

        if (aktivno != that.aktivno) {
            return false;
        }
        // Unlike PoreznaGrupa.compareTo, kasaId is part of this check. The same delivery stored
        // under another cash register therefore makes updateNeeded return true.
        if (kasaId != null ? !kasaId.equals(that.kasaId) : that.kasaId != null) {
            return false;
        }
        if (naziv != null ? !naziv.equals(that.naziv) : that.naziv != null) {
            return false;
        }
        if (sifra != null ? !sifra.equals(that.sifra) : that.sifra != null) {
            return false;
        }
        if (szmpSifra != null ? !szmpSifra.equals(that.szmpSifra) : that.szmpSifra != null) {
            return false;
        }
        // BigDecimal.equals is scale-sensitive, so a stopa of 13 against 13.00 counts as a
        // difference here.
        if (stopa != null ? !stopa.equals(that.stopa) : that.stopa != null) {
            return false;
        }
        if (gasId != null ? !gasId.equals(that.gasId) : that.gasId != null) {
            return false;
        }

        return true;
    }

    /**
     * Only the remote key decides, and two null keys count as a match. o must not be null, because
     * its gasId is read directly.
     */
    public boolean equalsByGasId(PoreznaIsporuka o) {
        return gasId != null ? gasId.equals(o.gasId) : o.gasId == null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass check means a subclass never equals this class. PoreznaGrupa.equals, by
        // contrast, uses instanceof.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PoreznaIsporuka that = (PoreznaIsporuka) o;

        if (kasaId != null ? !kasaId.equals(that.kasaId) : that.kasaId != null) {
            return false;
        }
        return sifra != null ? sifra.equals(that.sifra) : that.sifra == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals. For example, kasaId 3 and sifra null gives 31 * 3 +
        // 0 = 93.
        int result = kasaId != null ? kasaId.hashCode() : 0;
        result = 31 * result + (sifra != null ? sifra.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PoreznaIsporuka{" +
                "aktivno=" + aktivno +
                ", id=" + id +
                ", kasaId=" + kasaId +
                ", sifra='" + sifra + '\'' +
                ", naziv='" + naziv + '\'' +
                ", stopa=" + stopa +
                ", gasId=" + gasId +
                '}';
    }

    @Override
    public Boolean isFound() {
        // Found only when gasId is set, and every constructor leaves it null.
        if (gasId == null) {
            return false;
        }
        return true;
    }
}
