/*
 * A serving course that can be shown in the same lists as bill items: it implements DisplayStavka
 * by returning its name as both text and course, and null, -1 or false for every item-only value.
 * Only id, name and ordinal carry @Expose, under the three English keys below; kasaId does not.
 * Equality and hashing use kasaId and name, while sorting uses name alone.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Slijed posluživanja.
 *
 */
public class Slijed extends VersionControl implements DisplayStavka, Serializable, Comparable {

    private static final String ID_NAME = "id";
    private static final String NAZIV_NAME = "courseName";
    private static final String REDOSLIJED_NAME = "courseOrdinalNumber";

    @Expose
    @SerializedName(ID_NAME)
    protected long id = -1;

    @Expose
    @SerializedName(NAZIV_NAME)
    protected String naziv = null;

    @Expose
    @SerializedName(REDOSLIJED_NAME)
    private Integer redoslijed = 0;

    protected Long kasaId = null;

    public Slijed(){ }

    public Slijed(String naziv){
        this.naziv=naziv;
    }

    public Slijed(String naziv, Integer redoslijed){
        this.naziv=naziv;
        this.redoslijed=redoslijed;
    }

    /**
     * Copies only name and ordinal, so the copy has id -1 and a null kasaId, and it equals the
     * source only if the source's kasaId is also null.
     */
    public Slijed(Slijed slijed){
        this(slijed.getNaziv(), slijed.getRedoslijed());
    }

    public long getId() {
        return id;
    }

    @Override
    public int getRedniBroj(){
        return -1;
    }

    @Override
    public String getTekst(){
        return getNaziv();
    }

    @Override
    public String getKomentar() {
        return null;
    }

    @Override
    public BigDecimal getKolicina(){
        return null;
    }

    @Override
    public String getKolicinaString(){
        return null;
    }

    @Override
    public BigDecimal getIznos(){
        return null;
    }

    public Racun getRacun() {
        return null;
    }

    @Override
    public BigDecimal getJedinicnaCijena() {
        return null;
    }



    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getSlijed(){
        return getNaziv();
    }

    // A course header is no item: it has no code and no attached side item.
    public String getSifra() {
        return null;
    }

    /**
     * Delegates to the ordinal, so a header sorts by the same value as the course it opens.
     */
    public Integer getRedoslijedSljeda() {
        return getRedoslijed();
    }

    public Long getIdStavkePriloga() {
        return null;
    }

    public Boolean isPrilogStavke() {
        return false;
    }

    public Long getKasaId(){
        return kasaId;
    }

    public void setKasaId(Long kasaId){
        this.kasaId=kasaId;
    }

    public Integer getRedoslijed() {
        return redoslijed;
    }

    public void setRedoslijed(Integer redoslijed) {
        this.redoslijed = redoslijed;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof Slijed)) return false;

        Slijed slijed = (Slijed) o;

        // Both fields are compared null-safely, and id and ordinal are ignored, so two courses
        // with the same name and kasaId are equal even if their ids differ.
        if (kasaId != null ? !kasaId.equals(slijed.kasaId) : slijed.kasaId != null) return false;
        if (naziv != null ? !naziv.equals(slijed.naziv) : slijed.naziv != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = kasaId != null ? kasaId.hashCode() : 0;
        // Uses the same two fields as equals, so equal courses always give equal hashes.
        result = 29 * result + (naziv != null ? naziv.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder buffy = new StringBuilder("Slijed {");
        buffy.append("id=");
        buffy.append(id);
        buffy.append(", ");
        if (kasaId == null)
            buffy.append("kasaId=null");
        else {
            buffy.append("kasaId='");
            buffy.append(kasaId);
            buffy.append('\'');
        }
        buffy.append(", ");
        if (naziv == null)
            buffy.append("naziv=null");
        else {
            buffy.append("naziv='");
            buffy.append(naziv);
            buffy.append('\'');
        }
        buffy.append("}");
        return buffy.toString();
    }

    /**
     * Casts without a check and orders by name alone; both names must be non-null.
     */
    public int compareTo(Object o) {
        Slijed slijed = (Slijed)o;
        return getNaziv().compareTo(slijed.getNaziv());
    }
}
