/*
 * Holds one collection agency: id, code, name, address parts and OIB. Each field that is stored
 * goes to Gson and to stored procedure parameters under the same snake_case name. Two instances
 * count as equal when their sifra matches, and isFound reports whether the record has an id.
 * ojSifra is kept separately and is neither serialized nor passed to stored procedures.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.multitenant.MultitenantResponseValidator;

import java.io.Serializable;
import java.sql.Types;

public class NaplataAgencija implements Serializable, MultitenantResponseValidator{

    /**
     * Each constant is both the JSON key and the stored procedure parameter name, so renaming one
     * changes both mappings.
     */
    private static final String ID_NAME = "id";
    private static final String SIFRA_NAME = "sifra";
    private static final String NAZIV_NAME = "naziv";

    private static final String ADRESA_NAME = "naz_ulice";

    private static final String POSTANSKI_BROJ_NAME = "pos_broj";

    private static final String MJESTO_NAME = "naz_mjesta";

    private static final String REGIJA_NAME = "naz_regije";

    private static final String ZEMLJA_NAME = "naz_zemlje";

    private static final String OIB_NAME = "oib";


    @Expose
    @SerializedName(ID_NAME)
    @StoredFPCall(parametarName = ID_NAME, targetType= Types.NUMERIC)
    private Long id=null;

    @Expose
    @SerializedName(SIFRA_NAME)
    @StoredFPCall(parametarName = SIFRA_NAME, targetType= Types.VARCHAR)
    private String sifra=null;

    @Expose
    @SerializedName(NAZIV_NAME)
    @StoredFPCall(parametarName = NAZIV_NAME, targetType= Types.VARCHAR)
    private String naziv=null;

    @Expose
    @SerializedName(ADRESA_NAME)
    @StoredFPCall(parametarName = ADRESA_NAME, targetType= Types.VARCHAR)
    private String adresa;

    @Expose
    @SerializedName(POSTANSKI_BROJ_NAME)
    @StoredFPCall(parametarName = POSTANSKI_BROJ_NAME, targetType= Types.VARCHAR)
    protected String postanskiBroj=null;

    @Expose
    @SerializedName(MJESTO_NAME)
    @StoredFPCall(parametarName = MJESTO_NAME, targetType= Types.VARCHAR)
    private String mjesto;


    @Expose
    @SerializedName(REGIJA_NAME)
    @StoredFPCall(parametarName = REGIJA_NAME, targetType= Types.VARCHAR)
    private String regija;

    @Expose
    @SerializedName(ZEMLJA_NAME)
    @StoredFPCall(parametarName = ZEMLJA_NAME, targetType= Types.VARCHAR)
    private String zemlja;

    @Expose
    @SerializedName(OIB_NAME)
    @StoredFPCall(parametarName = OIB_NAME, targetType= Types.VARCHAR)
    private String oib;

    /**
     * Not annotated, so it is set only through setOjSifra and no constructor fills it.
     */
    private String ojSifra;

    /**
     * Fills every annotated field; ojSifra stays null.
     */
    public NaplataAgencija(Long id, String sifra, String naziv, String adresa, String postanskiBroj, String mjesto, String regija, String zemlja, String oib) {
        this.id = id;
        this.sifra = sifra;
        this.naziv = naziv;
        this.adresa = adresa;
        this.postanskiBroj = postanskiBroj;
        this.mjesto = mjesto;
        this.regija = regija;
        this.zemlja = zemlja;
        this.oib = oib;
    }

    /**
     * Leaves every field null.
     */
    public NaplataAgencija(){}


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public String getPostanskiBroj() {
        return postanskiBroj;
    }

    public void setPostanskiBroj(String postanskiBroj) {
        this.postanskiBroj = postanskiBroj;
    }

    /**
     * Address fields have getters but no setters, so only the full constructor or reflection-based
     * deserialization such as Gson's can set them.
     */
    public String getMjesto() {
        return mjesto;
    }

    public String getAdresa() {
        return adresa;
    }

    public String getRegija() {
        return regija;
    }

    public String getZemlja() {
        return zemlja;
    }

    public String getOib() {
        return oib;
    }

    public String getOjSifra() {
        return ojSifra;
    }

    public void setOjSifra(String ojSifra) {
        this.ojSifra = ojSifra;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NaplataAgencija)) return false;

        NaplataAgencija that = (NaplataAgencija) o;

        // Equality uses sifra alone, so two agencies with the same code but different ids are
        // equal. The receiver's sifra must be non-null here and in hashCode.
        return sifra.equals(that.sifra);
    }

    @Override
    public int hashCode() {
        return sifra.hashCode();
    }

    @Override
    public Boolean isFound() {
        // Depends only on id; a record with a sifra but no id counts as not found.
        return null != id;
    }

}
