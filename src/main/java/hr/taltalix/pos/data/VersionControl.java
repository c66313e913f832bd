package hr.taltalix.pos.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of the persisted POS entities: the optimistic-locking version and the audit fields
 * (who and when created, who and when last changed). Each entity keeps its own id.
 */
public class VersionControl implements Serializable {

    private Integer verzija;
    private String unosKorisnik;
    private Date unosDatum;
    private String izmjenaKorisnik;
    private Date izmjenaDatum;

    public Integer getVerzija() {
        return verzija;
    }

    public void setVerzija(Integer verzija) {
        this.verzija = verzija;
    }

    public String getUnosKorisnik() {
        return unosKorisnik;
    }

    public void setUnosKorisnik(String unosKorisnik) {
        this.unosKorisnik = unosKorisnik;
    }

    public Date getUnosDatum() {
        return unosDatum;
    }

    public void setUnosDatum(Date unosDatum) {
        this.unosDatum = unosDatum;
    }

    public String getIzmjenaKorisnik() {
        return izmjenaKorisnik;
    }

    public void setIzmjenaKorisnik(String izmjenaKorisnik) {
        this.izmjenaKorisnik = izmjenaKorisnik;
    }

    public Date getIzmjenaDatum() {
        return izmjenaDatum;
    }

    public void setIzmjenaDatum(Date izmjenaDatum) {
        this.izmjenaDatum = izmjenaDatum;
    }
}
