/*
 * Represents one kasa's price list: it adds to BaseCjenik an own id, a kasa link, an active flag
 * and gas-linked fields. Gson reads and writes these under the annotated keys, and StoredFPCall
 * binds them to call parameters. Two comparisons coexist: equals and hashCode use only sifra and
 * kasaId, which is how lookups and the SAME_AS_POS marker match. compareTo checks every synced
 * field and drives updateNeeded. A price list counts as found once it has a gas id.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.common.data.SuperClass;
import hr.taltalix.multitenant.MultitenantResponseValidator;
import hr.taltalix.multitenant.StandardBooleanTypeAdapter;

@SuperClass(superClass = BaseCjenik.class)
@SuppressWarnings("ALL")
public class Cjenik extends BaseCjenik implements GasLinkedKasaDependent, MultitenantResponseValidator,ExportOptimizable{
    /**
     * Each constant serves as both the JSON key and the call parameter name, so the two stay in
     * step.
     */
    private static final String GAS_ID="gas_nac_id";
    private static final String SIFRA_MJESTA_PRIHODA="oj_sifra";
    protected Long id = -1l;
    protected Long kasaId;
    /**
     * deactivate leaves this flag untouched. Only setAktivno or the copy constructor change it.
     */
    protected boolean aktivno = true;
    @Expose
    @SerializedName(GAS_ID)
    @StoredFPCall(parametarName = GAS_ID, targetType = 2)
    private Long gasId;
    @Expose
    @SerializedName(SIFRA_MJESTA_PRIHODA)
    @StoredFPCall(parametarName = SIFRA_MJESTA_PRIHODA, targetType = 12)
    private String sifraMjestaPrihoda = "";
    @Expose
    @SerializedName("ozn_napojnice")
    @StoredFPCall(parametarName = "ozn_napojnice", targetType = 16)
    @JsonAdapter(StandardBooleanTypeAdapter.class)
    private boolean oznakaNapojnice;

    /**
     * Marks "the POST price list is the POS one" where a price list is expected; compared by equals.
     */
    public static final Cjenik SAME_AS_POS = new Cjenik("SAME_AS_POS", "SAME_AS_POS");

    public Cjenik() {
    }

    public Cjenik(Long id) {
        this.id = id;
    }

    public Cjenik(String sifra, String naziv) {
        super(sifra, naziv);
    }


    /**
     * Copies sifra, naziv, aktivno, kasaId and sifraMjestaPrihoda. id stays -1, gasId stays null
     * and oznakaNapojnice stays false.
     */
    public Cjenik(Cjenik cjenikNew) {
        super(cjenikNew.sifra, cjenikNew.naziv);
        this.aktivno = cjenikNew.aktivno;
        this.kasaId = cjenikNew.kasaId;
        this.sifraMjestaPrihoda = cjenikNew.sifraMjestaPrihoda;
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

    @Override
    public Long getGasId() {
        return gasId;
    }

    /**
     * Does nothing, so aktivno is not cleared here.
     */
    @Override
    public void deactivate() {
    }

    @Override
    public void setGasId(Long gasId) {
        this.gasId = gasId;
    }

    public void setSifraMjestaPrihoda(String sifraMjestaPrihoda){
        this.sifraMjestaPrihoda=sifraMjestaPrihoda;
    }

    /**
     * Whether a tip may be paid on a bill with this price list.
     */
    public boolean getOznakaNapojnice() {
        return oznakaNapojnice;
    }

    public void setOznakaNapojnice(boolean oznakaNapojnice) {
        this.oznakaNapojnice = oznakaNapojnice;
    }

    public String getSifraMjestaPrihoda(){
        return sifraMjestaPrihoda;
    }

    @Override
    public boolean updateNeeded(Object baseObject) {
        // True when any field that compareTo checks differs. Two lists differing only in
        // oznakaNapojnice or id give false.
        return !compareTo(baseObject);
    }

    /**
     * Not Comparable's compareTo: it returns a boolean after a null-safe comparison of aktivno,
     * kasaId, naziv, gasId, sifraMjestaPrihoda and sifra. It ignores id and oznakaNapojnice.
     */
    public boolean compareTo(Object baseObject) {
        if (this == baseObject)
            return true;
        if (!(baseObject instanceof Cjenik))
            return false;
        Cjenik cjenik = (Cjenik) baseObject;
        if (aktivno != cjenik.aktivno)
            return false;
        if (kasaId != null ? !kasaId.equals(cjenik.kasaId) : cjenik.kasaId != null)
            return false;
        if (naziv != null ? !naziv.equals(cjenik.naziv) : cjenik.naziv!=null)
            return false;        
        if (gasId != null ? !gasId.equals(cjenik.gasId) : cjenik.gasId != null) {
            return false;
        }
        if (sifraMjestaPrihoda != null ? !sifraMjestaPrihoda.equals(cjenik.sifraMjestaPrihoda) : cjenik.sifraMjestaPrihoda != null) {
            return false;
        }
        return sifra != null ? sifra.equals(cjenik.sifra) : cjenik.sifra == null;
    }

    public boolean equalsByGasId(Cjenik cjenik) {
        // Two null gas ids count as equal, and a null argument throws NullPointerException.
        return gasId != null ? gasId.equals(cjenik.gasId):cjenik.gasId == null;

    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Cjenik)) {
            return false;
        }

        final Cjenik cjenik = (Cjenik) o;

        // hashCode combines the same two fields as 29 * hash(sifra) + hash(kasaId), so equal lists
        // hash alike.
        if (kasaId != null ? !kasaId.equals(cjenik.kasaId) : cjenik.kasaId != null)
            return false;
        return sifra != null ? sifra.equals(cjenik.sifra) : cjenik.sifra == null;
    }

    @Override
    public int hashCode() {
        int result = sifra != null ? sifra.hashCode() : 0;
        result = 29 * result + (kasaId != null ? kasaId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // sifra and naziv are not included in the text.
        return "Cjenik{aktivno=" + aktivno + ", id=" + id + ", kasaId=" + kasaId+", gasId="+gasId + '}';
    }

    @Override
    public Boolean isFound() {
        // Returns true exactly when gasId is non-null.
        if(gasId!=null){
            return true;
        }else
            return false;

    }
}
