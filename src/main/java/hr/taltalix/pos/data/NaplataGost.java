/*
 * Holds a guest record: id, display name, accommodation unit, payer indicator and personal
 * discount rate, marked Serializable. Equality and hashing use only the id.
 */
package hr.taltalix.pos.data;

import java.io.Serializable;
import java.math.BigDecimal;

public class NaplataGost implements Serializable {

    /**
     * Key-name constants for guest id, name, payer indicator and discount rate, with separate _HR
     * spellings for the name and payer indicator keys.
     */
    public static final String GOST_ID_NAME = "guest_id";
    public static final String GOST_IME_PREZIME_NAME = "guest_name";
    public static final String GOST_OZN_PLATITELJ_NAME = "payer_indicator";
    public static final String GOST_IME_PREZIME_NAME_HR = "imeprezime";
    public static final String GOST_OZN_PLATITELJ_NAME_HR = "ozn_platitelj";

    public static final String POS_DISCOUNT_RATE = "pos_discount_rate";




    protected Long id =null;

    protected String naziv=null;

    private SmjestajnaJedinica smjestajnaJedinica;

    private BigDecimal stopaPopustGosta = BigDecimal.ZERO;

    /**
     * Defaults to 0; isPlatitelj treats only -1 as a payer, so 0 and any other value mean not a
     * payer.
     */
    protected int oznakaPlatitelja = 0;

    /**
     * Stores the rate as passed, so a null argument replaces the ZERO default.
     */
    public NaplataGost(Long id, String naziv, int oznakaPlatitelja, SmjestajnaJedinica gostSmjestajnaJedinica, BigDecimal stopaPopustGosta) {
        this.id = id;
        this.naziv = naziv;
        this.smjestajnaJedinica = gostSmjestajnaJedinica;
        this.oznakaPlatitelja = oznakaPlatitelja;
        this.stopaPopustGosta = stopaPopustGosta;
    }

    /**
     * Leaves oznakaPlatitelja at 0 and the discount rate at ZERO, so isPlatitelj returns false for
     * guests built this way.
     */
    public NaplataGost(Long id, String naziv, SmjestajnaJedinica gostSmjestajnaJedinica) {
        this.id = id;
        this.naziv = naziv;
        this.smjestajnaJedinica = gostSmjestajnaJedinica;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNaziv() {
        return this.naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public SmjestajnaJedinica getSmjestajnaJedinica() {
        return this.smjestajnaJedinica;
    }

    public void setSmjestajnaJedinica(SmjestajnaJedinica smjestajnaJedinica) {
        this.smjestajnaJedinica = smjestajnaJedinica;
    }

    public int getOznakaPlatitelja() {
        return oznakaPlatitelja;
    }

    public void setOznakaPlatitelja(int oznakaPlatitelja) {
        this.oznakaPlatitelja = oznakaPlatitelja;
    }

    public boolean isPlatitelj(){
        if(oznakaPlatitelja == -1) return true;
        else return false;
    }

    public BigDecimal getStopaPopustGosta() {
        return stopaPopustGosta;
    }

    public void setStopaPopustGosta(BigDecimal stopaPopustGosta) {
        this.stopaPopustGosta = stopaPopustGosta;
    }


    /**
     * Reads and writes the same smjestajnaJedinica field as getSmjestajnaJedinica and
     * setSmjestajnaJedinica.
     */
    public SmjestajnaJedinica getGostSmjestajnaJedinica() {
		return smjestajnaJedinica;
	}

	public void setGostSmjestajnaJedinica(SmjestajnaJedinica gostSmjestajnaJedinica) {
		this.smjestajnaJedinica = gostSmjestajnaJedinica;
	}

    /**
     * Compares with getClass, so a subclass instance never equals a plain NaplataGost even with
     * the same id; two guests whose ids are both null are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NaplataGost that = (NaplataGost) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Omits oznakaPlatitelja, so two guests differing only in payer indicator print the same.
     */
    @Override
    public String toString() {
        return "NaplataGost{" +
                "id=" + id +
                ", naziv='" + naziv + '\'' +
                ", smjestajnaJedinica=" + smjestajnaJedinica +
                ", stopaPopustGosta=" + stopaPopustGosta +
                '}';
    }



}
