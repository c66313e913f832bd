/*
 * Mutable record that ties a sifraKase, a DataTip, a DataStatus and a timestamp to a korisnik,
 * funkcija, poruka, verzija and napomena. The six-argument constructor fills everything except
 * sifraKase and napomena and stamps the current time. The empty constructor leaves every object
 * field null. Both leave id at -1 until setId is called.
 */
package hr.taltalix.common.data;

import java.util.Date;

public class PosData {

    /**
     * -1 marks a record without an assigned id; neither constructor changes it.
     */
    private long id = -1L;
    private String sifraKase;
    private DataTip tip;
    private String verzija;
    private String napomena;
    private String korisnik;
    private String funkcija;
    private String poruka;
    private DataStatus status;
    private Date datumIVrijeme;

    public PosData() {
    }

    /**
     * datumIVrijeme is taken from the clock here, so it records when the object was built, not
     * when it is stored or sent.
     */
    public PosData(String verzija, DataTip tip, String korisnik, String poruka, String funkcija, DataStatus status) {
        this.verzija = verzija;
        this.tip = tip;
        this.korisnik = korisnik;
        this.poruka = poruka;
        this.funkcija = funkcija;
        this.status = status;
        this.datumIVrijeme = new Date();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSifraKase() {
        return sifraKase;
    }

    public void setSifraKase(String sifraKase) {
        this.sifraKase = sifraKase;
    }

    public DataTip getTip() {
        return tip;
    }

    public void setTip(DataTip tip) {
        this.tip = tip;
    }

    public String getVerzija() {
        return verzija;
    }

    public void setVerzija(String verzija) {
        this.verzija = verzija;
    }

    public String getNapomena() {
        return napomena;
    }

    public void setNapomena(String napomena) {
        this.napomena = napomena;
    }

    public String getKorisnik() {
        return korisnik;
    }

    public void setKorisnik(String korisnik) {
        this.korisnik = korisnik;
    }

    public String getFunkcija() {
        return funkcija;
    }

    public void setFunkcija(String funkcija) {
        this.funkcija = funkcija;
    }

    /**
     * Collapses each run of whitespace, including tabs and newlines, into one space without
     * trimming: " a \t\n b" becomes " a b". A null argument throws NullPointerException, unlike
     * setFunkcija.
     */
    public void setRemovedSpaceFunkcija(String funkcija) {
        this.funkcija = funkcija.replaceAll("\\s+", " ");
    }

    public String getPoruka() {
        return poruka;
    }

    public void setPoruka(String poruka) {
        this.poruka = poruka;
    }

    public DataStatus getStatus() {
        return status;
    }

    public void setStatus(DataStatus status) {
        this.status = status;
    }

    public Date getDatumIVrijeme() {
        return datumIVrijeme;
    }

    public void setDatumIVrijeme(Date datumIVrijeme) {
        this.datumIVrijeme = datumIVrijeme;
    }

}
