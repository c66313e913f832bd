/*
 * Holds a customer record for the point of sale: code, name, address, region, country, tax numbers
 * and contact data. It is filled through constructors, through setters, or by two factory methods
 * that copy a NaplataAdresa or a NaplataAgencija. Annotated fields carry a Gson JSON name, plus a
 * StoredFPCall parameter name with a java.sql.Types code. Identity, hashing and sort order all
 * rest on sifra alone, so records with the same code count as one customer in sets, maps and
 * sorted lists.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.multitenant.MultitenantResponseValidator;

import java.io.Serializable;
import java.sql.Types;

public class Kupac extends VersionControl implements Serializable, Comparable<Kupac>,
        MultitenantResponseValidator {

    /**
     * Each constant is used by both SerializedName and StoredFPCall, so a field's JSON key and its
     * stored call parameter name are always the same text.
     */
    private static final String ID_SERIALIZED_NAME = "id";
    private static final String SIFRA_SERIALIZED_NAME = "sifra";
    private static final String NAZIV_SERIALIZED_NAME = "naziv";
    private static final String ADRESA_SERIALIZED_NAME = "naz_ulice";
    private static final String POSTANSKI_BROJ_NAME = "pos_broj";
    private static final String GRAD_SERIALIZED_NAME = "naz_mjesta";
    private static final String REGIJA_SERIALIZED_NAME = "naz_regije";
    private static final String ZEMLJA_SERIALIZED_NAME = "naz_zemlje";
    private static final String OIB_SERIALIZED_NAME = "oib";

    /**
     * Stays -1 when the no-argument constructor is used and setId is never called.
     */
    @Expose
    @SerializedName(ID_SERIALIZED_NAME)
    @StoredFPCall(parametarName = ID_SERIALIZED_NAME, targetType = Types.NUMERIC)
    protected long id = -1;

    @Expose
    @SerializedName(SIFRA_SERIALIZED_NAME)
    @StoredFPCall(parametarName = SIFRA_SERIALIZED_NAME, targetType = Types.VARCHAR)
    protected String sifra = null;

    @Expose
    @SerializedName(NAZIV_SERIALIZED_NAME)
    @StoredFPCall(parametarName = NAZIV_SERIALIZED_NAME, targetType = Types.VARCHAR)
    protected String naziv = null;

    @Expose
    @SerializedName(REGIJA_SERIALIZED_NAME)
    @StoredFPCall(parametarName = REGIJA_SERIALIZED_NAME, targetType = Types.VARCHAR)
    private String regija;

    @Expose
    @SerializedName(ZEMLJA_SERIALIZED_NAME)
    @StoredFPCall(parametarName = ZEMLJA_SERIALIZED_NAME, targetType = Types.VARCHAR)
    private String zemlja;

    @Expose
    @SerializedName(OIB_SERIALIZED_NAME)
    @StoredFPCall(parametarName = OIB_SERIALIZED_NAME, targetType = Types.VARCHAR)
    protected String oib = null;
    
    /**
     * Šifra porezna broja
     * Opis: šifra broja za PDV (EU VAT Mark for value added tax).
     */
    protected String vat = null;

    @Expose
    @SerializedName(ADRESA_SERIALIZED_NAME)
    @StoredFPCall(parametarName = ADRESA_SERIALIZED_NAME, targetType = Types.VARCHAR)
    protected String adresa = null;

    @Expose
    @SerializedName(POSTANSKI_BROJ_NAME)
    @StoredFPCall(parametarName = POSTANSKI_BROJ_NAME, targetType = Types.VARCHAR)
    protected String postanskiBroj = null;

    @Expose
    @SerializedName(GRAD_SERIALIZED_NAME)
    @StoredFPCall(parametarName = GRAD_SERIALIZED_NAME, targetType = Types.VARCHAR)
    protected String grad = null;

    /**
     * Kontakt podaci i maticni broj kupca; izvoze se s kupcem i upisuju u detalje naplate.
     */
    private String odgovornaOsoba;
    private String telefon;
    private String faks;
    private String eMail;
    private String url;
    private String maticniBroj;

    public Kupac() {
    }

    /**
     * Leaves vat null, and createFromAgencija goes through this constructor, so a customer built
     * from an agency has no VAT number unless setVat is called later.
     */
    public Kupac(long id, String sifra, String naziv, String adresa, String postanskiBroj,
            String grad, String regija, String zemlja, String oib) {
        this.id = id;
        this.sifra = sifra;
        this.naziv = naziv;
        this.adresa = adresa;
        this.postanskiBroj = postanskiBroj;
        this.grad = grad;
        this.regija = regija;
        this.zemlja = zemlja;
        this.oib = oib;
    }

    /**
     * Same as the nine-argument form, but also sets vat.
     */
    public Kupac(long id, String sifra, String naziv, String adresa, String postanskiBroj,
            String grad, String regija, String zemlja, String oib, String vat) {
        this.id = id;
        this.sifra = sifra;
        this.naziv = naziv;
        this.adresa = adresa;
        this.postanskiBroj = postanskiBroj;
        this.grad = grad;
        this.regija = regija;
        this.zemlja = zemlja;
        this.oib = oib;
        this.vat = vat;
    }
    
	/**
	 * Takes a boxed Long, which is unboxed into the primitive field, so a null id throws
	 * NullPointerException; zemlja, oib and vat stay null.
	 */
	private Kupac(Long id, String sifra, String naziv, String adresa, String postanskiBroj, String grad, String regija) {
		this.id = id;
		this.sifra = sifra;
		this.naziv = naziv;
		this.adresa = adresa;
		this.postanskiBroj = postanskiBroj;
		this.grad = grad;
		this.regija = regija;
	}

	/**
	 * Maps the address's rbr onto sifra, ulica onto adresa and mjesto onto grad; because equality
	 * uses sifra, two addresses with the same rbr produce equal customers.
	 */
	public static Kupac createFromAdresa(NaplataAdresa adresa) {
		return new Kupac(adresa.getId(), adresa.getRbr(), adresa.getNaziv(), adresa.getUlica(), adresa.getPostanskiBroj(), adresa.getMjesto(), adresa.getRegija());
	}
	
	/**
	 * Copies the agency fields one to one, with mjesto becoming grad.
	 */
	public static Kupac createFromAgencija(NaplataAgencija agencija) {
		return new Kupac(agencija.getId(), agencija.getSifra(), agencija.getNaziv(), agencija.getAdresa(), agencija.getPostanskiBroj(), agencija.getMjesto(), agencija.getRegija(), agencija.getZemlja(), agencija.getOib());
	}


    public long getId() {
        return id;
    }

    public void setId(long id) {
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

    public String getOib() {
        return oib;
    }

    public String getVat() {
        return vat;
    }
    
    public void setOib(String oib) {
        this.oib = oib;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }

    public String getAdresa() {
        return adresa;
    }

    public void setAdresa(String adresa) {
        this.adresa = adresa;
    }

    public String getPostanskiBroj() {
        return postanskiBroj;
    }

    public void setPostanskiBroj(String postanskiBroj) {
        this.postanskiBroj = postanskiBroj;
    }

    public String getGrad() {
        return grad;
    }

    public void setGrad(String grad) {
        this.grad = grad;
    }

    public String getZemlja() {
        return zemlja;
    }

    public void setZemlja(String zemlja) {
        this.zemlja = zemlja;
    }

    public String getOdgovornaOsoba() {
        return odgovornaOsoba;
    }

    public void setOdgovornaOsoba(String odgovornaOsoba) {
        this.odgovornaOsoba = odgovornaOsoba;
    }

    public String getTelefon() {
        return telefon;
    }

    public void setTelefon(String telefon) {
        this.telefon = telefon;
    }

    public String getFaks() {
        return faks;
    }

    public void setFaks(String faks) {
        this.faks = faks;
    }

    public String geteMail() {
        return eMail;
    }

    public void seteMail(String eMail) {
        this.eMail = eMail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMaticniBroj() {
        return maticniBroj;
    }

    public void setMaticniBroj(String maticniBroj) {
        this.maticniBroj = maticniBroj;
    }

    /**
     * Compares only sifra, null-safely: customers with sifra "A1" and ids 1 and 2 are equal, and
     * two customers with a null sifra are equal as well; instanceof lets a subclass instance equal
     * a plain Kupac.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof Kupac))
            return false;

        Kupac kupac = (Kupac) o;

        if (sifra != null ? !sifra.equals(kupac.sifra) : kupac.sifra != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes sifra alone to stay consistent with equals, so equal customers land in the same
        // hash bucket; a null sifra hashes to 0.
        return sifra != null ? sifra.hashCode() : 0;
    }

    @Override
    public String toString() {
        // For naziv "Hotel" and sifra "K7" this gives "Hotel - K7"; a null part prints as "null".
        return naziv + " - " + sifra;
    }


    @Override
    public int compareTo(Kupac kupac) {
        // Uses natural String order, so "K10" sorts before "K2"; a null sifra on either side
        // throws NullPointerException.
        return getSifra().compareTo(kupac.getSifra());
    }


    @Override
    public Boolean isFound() {
        // Always returns true, so every customer passes the multitenant validator's found check.
        return true;
    }


}
