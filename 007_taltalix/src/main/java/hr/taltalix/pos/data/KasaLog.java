package hr.taltalix.pos.data;

import java.util.Date;

/**
 * Klasa koja sadrzi podatke logova kase.
 *
 */
public class KasaLog extends VersionControl {

    /**
     * Starts at -1 rather than null. Because the field is a Long, setId also accepts null.
     */
    private Long id = -1L;
    /**
     * Logirana kasa.
     */
    private Long idKase;
    /**
     * Naziv logirane blagajne.
     */
    private String naziv;
    /**
     * Ime blagajnika koji je aktivirao operaciju.
     */
    private String nazivKonobara;
    /**
     * Datum kada je operacija odradena.
     */
    private Date unosDatum;
    /**
     * Log koji kazuje koja je operacija odradena.
     */
    private String log;
    /**
     * Tip logirane operacije.
     */
    private LogType tip;
    /**
     * Datum i vrijeme kada je operacija odradena.
     */
    private Date datumVrijeme;
    /**
     * Datum kada je logirana operacija obavljena.
     */
    private Date logDatum;
    /**
     * Šifra kase od koje se vrši logiranje operacija.
     */
    private String sifraKase;

    /**
     * Konstruktor za klasu KasaLog.
     */
    public KasaLog() {
    }

    /**
     * KasaLog konstruktor koji postavlja vrijednosti loga blagajne; datum unosa i datum i vrijeme postavlja na trenutno vrijeme.
     *
     * @param idKase        ID Blagajne
     * @param naziv         Naziv Blagajne
     * @param nazivKonobara Naziv korisnika
     * @param log           Poruka koja opisuje koja je operacija nad blagajnom napravljena
     * @param tip           Tip operacije odraden nad blagajnom
     */
    public KasaLog(Long idKase, String naziv, String nazivKonobara, String log, LogType tip) {
        this.idKase = idKase;
        this.naziv = naziv;
        this.nazivKonobara = nazivKonobara;
        // unosDatum and datumVrijeme come from two separate new Date() calls, so they can differ
        // by a few milliseconds and should not be compared for equality. This constructor sets
        // idKase, and sifraKase stays null.
        this.unosDatum = new Date();
        this.log = log;
        this.tip = tip;
        this.datumVrijeme = new Date();

    }

    /**
     * KasaLog konstruktor koji postavlja vrijednosti loga blagajne; datum unosa i datum i vrijeme postavlja na trenutno vrijeme.
     *
     * @param idKase        ID Blagajne
     * @param naziv         Naziv Blagajne
     * @param nazivKonobara Naziv korisnika
     * @param log           Poruka koja opisuje koja je operacija nad blagajnom napravljena
     * @param tip           Tip operacije odraden nad blagajnom
     * @param logDatum      Datum kada je logirana operacija obavljena.
     */
    public KasaLog(Long idKase, String naziv, String nazivKonobara,
                   String log, LogType tip, Date logDatum) {
        this.idKase = idKase;
        this.naziv = naziv;
        this.nazivKonobara = nazivKonobara;
        // Same as the five-argument constructor, plus logDatum, which is taken from the caller
        // rather than from the clock.
        this.unosDatum = new Date();
        this.log = log;
        this.tip = tip;
        this.datumVrijeme = new Date();
        this.logDatum = logDatum;

    }

    /**
     * KasaLog konstruktor koji postavlja sve vrijednosti loga blagajne.
     *
     * @param sifraKase     Šifra Blagajne
     * @param naziv         Naziv Blagajne
     * @param nazivKonobara Naziv korisnika
     * @param unosDatum     Datum unosa
     * @param log           Poruka koja opisuje koja je operacija nad blagajnom napravljena
     * @param tip           Tip operacije odraden nad blagajnom
     * @param datumVrijeme  Datum i vrijeme operacije
     * @param logDatum      Datum kada je logirana operacija obavljena.
     */
    public KasaLog(String sifraKase, String naziv, String nazivKonobara, Date unosDatum, String log, Object tip, Date datumVrijeme, Date logDatum) {
        // This constructor fills sifraKase instead of idKase, so idKase stays null. In this class
        // sifraKase is set nowhere else. All dates come from the caller.
        this.sifraKase = sifraKase;
        this.naziv = naziv;
        this.nazivKonobara = nazivKonobara;
        this.unosDatum = unosDatum;
        this.log = log;
        // tip is accepted as Object and cast, so any value other than a LogType or null throws
        // ClassCastException here.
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

    /**
     * Vraca ID logirane blagajne.
     *
     * @return ID blagajne
     */
    public Long getIdKase() {
        return idKase;
    }

    /**
     * Vraca naziv logirane blagajne.
     *
     * @return Naziv logirane blagajne
     */
    public String getNaziv() {
        return naziv;
    }

    /**
     * Vraca ime blagajnika koji je aktivirao operaciju.
     *
     * @return Naziv blagajnika
     */
    public String getNazivKonobara() {
        return nazivKonobara;
    }

    /**
     * Vraca logirani datum.
     *
     * @return Logirani datum
     */
    @Override
    public Date getUnosDatum() {
        // This overrides the VersionControl accessor, so code reading the entry date through the
        // base type gets this field.
        return unosDatum;
    }

    /**
     * Vraca logiranu poruku.
     *
     * @return Logirana poruka
     */
    public String getLog() {
        return log;
    }

    /**
     * Vraca tip odradene operacije.
     *
     * @return Tip odradene operacije
     */
    public LogType getTip() {
        return tip;
    }

    /**
     * Vraca datum i vrijeme kada je operacija obavljena.
     *
     * @return Datum i vrijeme
     */
    public Date getDatumVrijeme() {
        return datumVrijeme;
    }

    /**
     * Vraca datum kada je logirana operacija obavljena.
     *
     * @return Datum logova
     */
    public Date getLogDatum() {
        return logDatum;
    }

    /**
     * Postavlja ID.
     *
     * @param idKase ID
     */
    public void setIdKase(Long idKase) {
        this.idKase = idKase;
    }

    /**
     * Postavlja Naziv blagajne.
     *
     * @param naziv Naziv
     */
    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    /**
     * Postavlja Naziv korisnika.
     *
     * @param nazivKonobara Naziv
     */
    public void setNazivKonobara(String nazivKonobara) {
        this.nazivKonobara = nazivKonobara;
    }

    /**
     * Postavlja Datum unosa.
     *
     * @param unosDatum Datum
     */
    @Override
    public void setUnosDatum(Date unosDatum) {
        this.unosDatum = unosDatum;
    }

    /**
     * Postavlja log operacije.
     *
     * @param log Operacija
     */
    public void setLog(String log) {
        this.log = log;
    }

    /**
     * Postavlja logirani tip.
     *
     * @param tip Logirani tip
     */
    public void setTip(LogType tip) {
        this.tip = tip;
    }

    /**
     * Postavlja logirani datum i vrijeme.
     *
     * @param datumVrijeme Datum i vrijeme
     */
    public void setDatumVrijeme(Date datumVrijeme) {
        this.datumVrijeme = datumVrijeme;
    }

    /**
     * Postavlja logirani datum.
     *
     * @param logDatum Datum
     */
    public void setLogDatum(Date logDatum) {
        this.logDatum = logDatum;
    }

    public String getSifraKase() {
        return sifraKase;
    }

}
