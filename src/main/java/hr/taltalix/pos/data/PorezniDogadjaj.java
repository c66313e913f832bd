/*
 * Models a tax event bound to a cash register by kasaId and to a remote record by gasId, with a
 * code, a name and a description. Unlike the two tax classes beside it, its aktivno flag is
 * exposed to JSON. deactivate offers a shortcut to clear that flag. equals and hashCode depend on
 * kasaId and sifra. compareTo checks all stored attributes except id and drives updateNeeded, and
 * isFound reports whether gasId is set.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.multitenant.MultitenantResponseValidator;

public class PorezniDogadjaj extends VersionControl implements GasLinkedKasaDependent, MultitenantResponseValidator {

    /**
     * gasId is written under this key, which is the same key PoreznaGrupa uses for its own gasId.
     */
    private static final String GAS_ID = "gas_gpor_id";

    protected long id = -1;
    protected Long kasaId = null;
    @Expose
    protected String sifra = null;
    @Expose
    protected String naziv = null;
    @Expose
    protected String opis = null;
    @Expose
    @SerializedName(GAS_ID)
    private Long gasId = null;

    /**
     * Exposed, so a JSON payload can carry the active flag, and compareTo reports a change when
     * the flag differs.
     */
    @Expose
    protected boolean aktivno = true;

    public PorezniDogadjaj() {
    }

    public PorezniDogadjaj(String sifra, String naziv) {
        this.naziv = naziv;
        this.sifra = sifra;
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

    /**
     * Returns a fresh Kasa built from kasaId on each call. setKasa keeps only the id and clears it
     * for a null argument.
     */
    public Kasa getKasa() {
        return new Kasa(kasaId);
    }

    public void setKasa(Kasa kasa) {
        if (null != kasa) {
            kasaId = kasa.getId();
        } else {
            kasaId = null;
        }
    }

    @Override
    public Long getGasId() {
        return gasId;
    }

    /**
     * Same effect as setAktivno(false). Only setAktivno(true) turns the flag back on.
     */
    public void deactivate() {
        this.aktivno = false;
    }

    @Override
    public void setGasId(Long gasId) {
        this.gasId = gasId;
    }

    public String getOpis() {
        return opis;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }

    @Override
    public boolean updateNeeded(Object o) {
        return !compareTo(o);
    }

    /**
     * Checks every stored field except id, including opis. A difference in any of them makes
     * updateNeeded return true.
     */
    public boolean compareTo(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PorezniDogadjaj that = (PorezniDogadjaj) o;

        if (aktivno != that.aktivno) {
            return false;
        }
        if (kasaId != null ? !kasaId.equals(that.kasaId) : that.kasaId != null) {
            return false;
        }
        if (naziv != null ? !naziv.equals(that.naziv) : that.naziv != null) {
            return false;
        }
        if (opis != null ? !opis.equals(that.opis) : that.opis != null) {
            return false;
        }
        if (sifra != null ? !sifra.equals(that.sifra) : that.sifra != null) {
            return false;
        }
        if (gasId != null ? !gasId.equals(that.gasId) : that.gasId != null) {
            return false;
        }

        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PorezniDogadjaj that = (PorezniDogadjaj) o;

        if (kasaId != null ? !kasaId.equals(that.kasaId) : that.kasaId != null) {
            return false;
        }
        return sifra != null ? sifra.equals(that.sifra) : that.sifra == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. For example, kasaId 2 and sifra null yields 31 * 2 = 62.
        int result = kasaId != null ? kasaId.hashCode() : 0;
        result = 31 * result + (sifra != null ? sifra.hashCode() : 0);
        return result;
    }

    /**
     * Matches on gasId only, treating two null keys as equal. o must not be null.
     */
    public boolean equalsByGasId(PorezniDogadjaj o) {
        return gasId != null ? gasId.equals(o.gasId) : o.gasId == null;
    }

    @Override
    public String toString() {
        return "PorezniDogadjaj{" +
                "aktivno=" + aktivno +
                ", id=" + id +
                ", kasaId=" + kasaId +
                ", sifra='" + sifra + '\'' +
                ", naziv='" + naziv + '\'' +
                ", opis='" + opis + '\'' +
                ", gasId='" + gasId + '\'' +
                '}';
    }

    @Override
    public Boolean isFound() {
        // Found only once a remote gasId has been set, and neither constructor sets it.
        if (gasId == null) {
            return false;
        }
        return true;
    }
}
