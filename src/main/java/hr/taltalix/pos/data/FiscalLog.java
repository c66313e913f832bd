/*
 * Holds one log record about a fiscal message for a cash register. The fields are the register
 * code, a name, the receipt sequence number, the fiscal number, the message id, the processing
 * time, an error code with its message, and the register's fiscal date. The constructor that takes
 * the fiscal number as text parses it and delegates to the full constructor, which only assigns
 * fields. The error code and message are read back through getters that replace a null code with
 * an empty string and join the code and message.
 */
package hr.taltalix.pos.data;

import java.util.Date;

public class FiscalLog {

    private String sifraKase;
    private String naziv;

    private Integer redniBrojRacuna;

    private Integer fiskalniBroj;

    private String idFiskalnePoruke;

    private Date datumVrijemeObrade;

    private String sifraGreske;

    private String poruka;

    private Date datumBlagajneFiskalizacije;

    public FiscalLog() {
    }

    /** Racun keeps its fiscal number (rbrData) as text; FiscalLogServiceImpl selects it as such. */
    public FiscalLog(String sifraKase, String naziv, Integer redniBrojRacuna, String fiskalniBroj, String idFiskalnePoruke, Date datumVrijemeObrade, String sifraGreske, String poruka, Date datumBlagajneFiskalizacije) {
        // Trims the text and parses it with Integer.valueOf, so " 42 " becomes 42 and null stays
        // null. Empty, blank or non-numeric text, or a number outside the int range, throws
        // NumberFormatException before any field is set.
        this(sifraKase, naziv, redniBrojRacuna, null == fiskalniBroj ? null : Integer.valueOf(fiskalniBroj.trim()), idFiskalnePoruke, datumVrijemeObrade, sifraGreske, poruka, datumBlagajneFiskalizacije);
    }

    public FiscalLog(String sifraKase, String naziv, Integer redniBrojRacuna, Integer fiskalniBroj, String idFiskalnePoruke, Date datumVrijemeObrade, String sifraGreske, String poruka, Date datumBlagajneFiskalizacije) {
        this.sifraKase = sifraKase;
        this.naziv = naziv;
        this.redniBrojRacuna = redniBrojRacuna;
        this.fiskalniBroj = fiskalniBroj;
        this.idFiskalnePoruke = idFiskalnePoruke;
        // The Date arguments are stored as the same objects, and their getters return them as they
        // are. A caller that later changes such a Date changes this record too.
        this.datumVrijemeObrade = datumVrijemeObrade;
        this.sifraGreske = sifraGreske;
        this.poruka = poruka;
        this.datumBlagajneFiskalizacije = datumBlagajneFiskalizacije;
    }

    public String getSifraKase() {
        return sifraKase;
    }

    public void setSifraKase(String sifraKase) {
        this.sifraKase = sifraKase;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public Integer getRedniBrojRacuna() {
        return redniBrojRacuna;
    }

    public Integer getFiskalniBroj() {
        return fiskalniBroj;
    }

    public void setRedniBrojRacuna(Integer redniBrojRacuna) {
        this.redniBrojRacuna = redniBrojRacuna;
    }

    public String getIdFiskalnePoruke() {
        return idFiskalnePoruke;
    }

    public void setIdFiskalnePoruke(String idFiskalnePoruke) {
        this.idFiskalnePoruke = idFiskalnePoruke;
    }

    public Date getDatumVrijemeObrade() {
        return datumVrijemeObrade;
    }

    public void setDatumVrijemeObrade(Date datumVrijemeObrade) {
        this.datumVrijemeObrade = datumVrijemeObrade;
    }

    public String getSifraGreske() {
        // A null error code reads as an empty string, so callers and getPoruka never receive null
        // from this getter.
        return null != sifraGreske ? sifraGreske : "";
    }

    public void setSifraGreske(String sifraGreske) {
        this.sifraGreske = sifraGreske;
    }

    public String getPoruka() {
        // Joins the error code and the message with one space: code "E12" and message "Timeout"
        // give "E12 Timeout". A null code gives " Timeout" with a leading space, and a null
        // message gives "E12 null" through string concatenation.
        return getSifraGreske() + " " + poruka;
    }

    public void setPoruka(String poruka) {
        this.poruka = poruka;
    }

    public Date getDatumBlagajneFiskalizacije() {
        return datumBlagajneFiskalizacije;
    }

    public void setDatumBlagajneFiskalizacije(Date datumBlagajneFiskalizacije) {
        this.datumBlagajneFiskalizacije = datumBlagajneFiskalizacije;
    }
}
