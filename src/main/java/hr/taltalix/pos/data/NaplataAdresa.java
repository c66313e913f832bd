package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.multitenant.MultitenantResponseValidator;

import java.io.Serializable;

/**
 * Adresa (korisnik usluge) organizacijske jedinice na koju se naplacuje racun. Puni se iz kursora
 * PKA funkcija (3, 4 ili 7 stupaca) ili iz JSON odgovora multitenant servisa; kljucevi JSON-a su
 * isti kao za Kupca s iste adrese servisa (rbr dolazi kao "rbr" ili "sifra").
 */
public class NaplataAdresa implements Serializable, MultitenantResponseValidator {

    private static final long serialVersionUID = 1L;

    private static final String ID_NAME = "id";
    private static final String RBR_NAME = "rbr";
    private static final String SIFRA_NAME = "sifra";
    private static final String NAZIV_NAME = "naziv";
    private static final String ULICA_NAME = "naz_ulice";
    private static final String POSTANSKI_BROJ_NAME = "pos_broj";
    private static final String MJESTO_NAME = "naz_mjesta";
    private static final String REGIJA_NAME = "naz_regije";

    @Expose
    @SerializedName(ID_NAME)
    private Long id;

    /**
     * Redni broj adrese (njezina sifra unutar organizacijske jedinice).
     */
    @Expose
    @SerializedName(value = RBR_NAME, alternate = {SIFRA_NAME})
    private String rbr;

    @Expose
    @SerializedName(NAZIV_NAME)
    private String naziv;

    @Expose
    @SerializedName(ULICA_NAME)
    private String ulica;

    @Expose
    @SerializedName(POSTANSKI_BROJ_NAME)
    private String postanskiBroj;

    @Expose
    @SerializedName(MJESTO_NAME)
    private String mjesto;

    @Expose
    @SerializedName(REGIJA_NAME)
    private String regija;

    public NaplataAdresa() {
    }

    public NaplataAdresa(Long id, String rbr, String naziv) {
        this.id = id;
        this.rbr = rbr;
        this.naziv = naziv;
    }

    public NaplataAdresa(Long id, String rbr, String naziv, String ulica) {
        this(id, rbr, naziv);
        this.ulica = ulica;
    }

    public NaplataAdresa(Long id, String rbr, String naziv, String ulica, String postanskiBroj, String mjesto,
            String regija) {
        this(id, rbr, naziv, ulica);
        this.postanskiBroj = postanskiBroj;
        this.mjesto = mjesto;
        this.regija = regija;
    }

    public Long getId() {
        return id;
    }

    public String getRbr() {
        return rbr;
    }

    public String getNaziv() {
        return naziv;
    }

    public String getUlica() {
        return ulica;
    }

    public String getPostanskiBroj() {
        return postanskiBroj;
    }

    public String getMjesto() {
        return mjesto;
    }

    public String getRegija() {
        return regija;
    }

    /**
     * Odgovor servisa sadrzi adresu ako ima id.
     */
    @Override
    public Boolean isFound() {
        return null != id;
    }

    @Override
    public String toString() {
        return naziv + " - " + rbr;
    }
}
