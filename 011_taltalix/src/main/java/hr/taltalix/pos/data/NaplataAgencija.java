/*
 * Serializable value object for one agency record read through Gson. The @SerializedName constants
 * map JSON keys such as naz_ulice or pos_broj onto the fields. equals and hashCode use sifra alone
 * as identity. isFound, required by MultitenantResponseValidator, reports whether the response
 * carried an id. Only id, sifra, naziv and postanskiBroj have setters; the other fields come from
 * the full constructor or from deserialisation.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.multitenant.MultitenantResponseValidator;

import java.io.Serializable;

public class NaplataAgencija implements Serializable, MultitenantResponseValidator {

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
    private Long id = null;

    @Expose
    @SerializedName(SIFRA_NAME)
    private String sifra = null;  // default: null

    @Expose
    @SerializedName(NAZIV_NAME)
    private String naziv = null;

    @Expose
    @SerializedName(ADRESA_NAME)
    private String adresa;

    @Expose
    @SerializedName(POSTANSKI_BROJ_NAME)
    protected String postanskiBroj = null;

    @Expose
    @SerializedName(MJESTO_NAME)
    private String mjesto;

    @Expose
    @SerializedName(REGIJA_NAME)
    private String regija;

    @Expose
    @SerializedName(ZEMLJA_NAME)
    private String zemlja;

    @Expose
    @SerializedName(OIB_NAME)
    private String oib;

    public NaplataAgencija(Long id, String sifra, String naziv, String adresa, String postanskiBroj,
                           String mjesto, String regija, String zemlja, String oib) {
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

    public NaplataAgencija() {
    }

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

    /**
     * Two agencies with the same sifra are equal even if their id, naziv or address differ. sifra
     * must be non-null on the receiver for this to return normally.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NaplataAgencija)) return false;

        NaplataAgencija naplataAgencija = (NaplataAgencija) o;

        return sifra.equals(naplataAgencija.sifra);

    }

    /**
     * Consistent with equals because both use only sifra.
     */
    @Override
    public int hashCode() {
        return sifra.hashCode();
    }

    /**
     * True exactly when id was set. Example: a response with "id": 5 gives true, while a response
     * without the id key leaves the field null and gives false.
     */
    @Override
    public Boolean isFound() {
        return null != id;
    }
}
