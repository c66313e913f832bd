/*
 * Holds one log entry for a cash register: naziv, nazivKonobara, the log text, its LogType and
 * three timestamps. The two shorter constructors identify the register by idKase and stamp
 * unosDatum and datumVrijeme with the current time; the second of them also stores logDatum. The
 * eight-argument constructor instead takes sifraKase and takes every timestamp as given.
 */
package hr.taltalix.pos.data;

import java.util.Date;

public class KasaLog {
    /**
     * Stays -1 until setId assigns a value.
     */
    private Long id = -1L;
    private Long idKase;
    private String naziv;
    private String nazivKonobara;
    private Date unosDatum;
    private String log;
    private LogType tip;

    private Date datumVrijeme;
    private Date logDatum;
    private String sifraKase;

    public KasaLog() {
    }

    public KasaLog(Long idKase, String naziv, String nazivKonobara, String log, LogType tip) {
        this.idKase = idKase;
        this.naziv = naziv;
        this.nazivKonobara = nazivKonobara;
        // Separate new Date() calls, so unosDatum and datumVrijeme can differ by a millisecond or
        // more.
        this.unosDatum = new Date();
        this.log = log;
        this.tip = tip;

        this.datumVrijeme = new Date();
    }

    public KasaLog(Long idKase, String naziv, String nazivKonobara, String log, LogType tip, Date logDatum) {
        this.idKase = idKase;
        this.naziv = naziv;
        this.nazivKonobara = nazivKonobara;
        this.unosDatum = new Date();
        this.log = log;
        this.tip = tip;

        this.datumVrijeme = new Date();
        this.logDatum = logDatum;
    }

    /**
     * tip is declared as Object and cast, so a non-LogType argument throws ClassCastException,
     * while null passes through. On this path idKase stays null and sifraKase is set, the reverse
     * of the other constructors.
     */
    public KasaLog(String sifraKase, String naziv, String nazivKonobara, Date unosDatum, String log, Object tip, Date datumVrijeme, Date logDatum) {
        this.sifraKase = sifraKase;
        this.naziv = naziv;
        this.nazivKonobara = nazivKonobara;
        this.unosDatum = unosDatum;
        this.log = log;
        this.tip = (LogType) tip;
        this.datumVrijeme = datumVrijeme;
        this.logDatum = logDatum;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdKase() {
        return idKase;
    }

    public String getNaziv() {
        return naziv;
    }

    public String getNazivKonobara() {
        return nazivKonobara;
    }

    public Date getUnosDatum() {
        return unosDatum;
    }

    public String getLog() {
        return log;
    }

    public LogType getTip() {
        return tip;
    }

    public Date getDatumVrijeme() {
        return datumVrijeme;
    }

    public Date getLogDatum() {
        return logDatum;
    }

    public void setIdKase(Long idKase) {
        this.idKase = idKase;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public void setNazivKonobara(String nazivKonobara) {
        this.nazivKonobara = nazivKonobara;
    }

    public void setUnosDatum(Date unosDatum) {
        this.unosDatum = unosDatum;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public void setTip(LogType tip) {
        this.tip = tip;
    }

    public void setDatumVrijeme(Date datumVrijeme) {
        this.datumVrijeme = datumVrijeme;
    }

    public void setLogDatum(Date logDatum) {
        this.logDatum = logDatum;
    }

    /**
     * There is no setter; only the eight-argument constructor assigns sifraKase.
     */
    public String getSifraKase() {
        return sifraKase;
    }
}
