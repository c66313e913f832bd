/*
 * Holds one customer as twelve strings covering name, address, contact data, identifiers and
 * sifra, each with plain accessors. Equality and hashing run over all twelve, so two customers
 * match only when every string matches, nulls included.
 */
package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Customer in the export.
 * Value object: equal when all its values are equal.
 */
public class Kupac implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every field is a String with no check or trimming, so "Zagreb" and "Zagreb " make two
     * customers unequal.
     */
    private String adresa;
    private String email;
    private String faks;
    private String grad;
    private String maticniBroj;
    private String naziv;
    private String odgovornaOsoba;
    private String oib;
    private String postanskiBroj;
    private String sifra;
    private String telefon;
    private String url;

    public String getAdresa() {
        return adresa;
    }

    public void setAdresa(String adresa) {
        this.adresa = adresa;
    }

    /**
     * The accessors for email are named getEMail and setEMail. JavaBeans introspection derives the
     * property name EMail from them, not email, which matters to anything that binds properties by
     * name.
     */
    public String getEMail() {
        return email;
    }

    public void setEMail(String email) {
        this.email = email;
    }

    public String getFaks() {
        return faks;
    }

    public void setFaks(String faks) {
        this.faks = faks;
    }

    public String getGrad() {
        return grad;
    }

    public void setGrad(String grad) {
        this.grad = grad;
    }

    public String getMaticniBroj() {
        return maticniBroj;
    }

    public void setMaticniBroj(String maticniBroj) {
        this.maticniBroj = maticniBroj;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public String getOdgovornaOsoba() {
        return odgovornaOsoba;
    }

    public void setOdgovornaOsoba(String odgovornaOsoba) {
        this.odgovornaOsoba = odgovornaOsoba;
    }

    public String getOib() {
        return oib;
    }

    public void setOib(String oib) {
        this.oib = oib;
    }

    public String getPostanskiBroj() {
        return postanskiBroj;
    }

    public void setPostanskiBroj(String postanskiBroj) {
        this.postanskiBroj = postanskiBroj;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public String getTelefon() {
        return telefon;
    }

    public void setTelefon(String telefon) {
        this.telefon = telefon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Entries follow the field declarations; reordering them changes hash values but not equality.
     */
    private Object[] values() {
        return new Object[] { adresa, email, faks, grad, maticniBroj, naziv, odgovornaOsoba, oib, postanskiBroj, sifra, telefon, url };
    }

    /**
     * Customers with the same sifra but a different telefon are unequal, because no field is
     * treated as a key.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Kupac && Arrays.deepEquals(values(), ((Kupac) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
