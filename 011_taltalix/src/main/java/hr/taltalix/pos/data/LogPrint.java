/*
 * Mutable record of one logged event: a LogType category, the idKase and idRacuna identifiers, the
 * rbrRacuna and brPrimjeraka counters, three dates, nazivKonobara and a free-text napomena. Each
 * field has a plain getter and setter that performs no checks.
 */
package hr.taltalix.pos.data;

import java.util.Date;

public class LogPrint {
    /**
     * -1 marks a record that has no assigned id yet. Neither constructor sets it, so it stays -1
     * until setId is called.
     */
    private Long id = -1L;
    /**
     * Stays null unless the full constructor or setIdKase supplies a value.
     */
    private Long idKase = null;
    private String nazivKonobara;
    private LogType tip;
    private Long idRacuna;
    private Integer rbrRacuna;
    private Integer brPrimjeraka;
    private Date datumKase;
    private Date datumIVrijemePrinta;
    private String napomena;
    private Date datumIVrijemeRacuna;

    public Date getDatumIVrijemeRacuna() {
        return datumIVrijemeRacuna;
    }

    public void setDatumIVrijemeRacuna(Date datumIVrijemeRacuna) {
        this.datumIVrijemeRacuna = datumIVrijemeRacuna;
    }

    public LogPrint() {
    }

    /**
     * The parameter order differs from the field order: idRacuna, rbrRacuna and tip come before
     * brPrimjeraka and nazivKonobara. Mixing up the two Integer arguments or the Long arguments
     * still compiles. The Date arguments are stored as passed, so later changes to those objects
     * show through the getters.
     */
    public LogPrint(Long idKase, Long idRacuna, Integer rbrRacuna, LogType tip, Integer brPrimjeraka, String nazivKonobara,
                    Date datumKase, Date datumIVrijemePrinta, Date datumIVrijemeRacuna, String napomena) {
        this.idKase = idKase;
        this.nazivKonobara = nazivKonobara;
        this.tip = tip;
        this.idRacuna = idRacuna;
        this.rbrRacuna = rbrRacuna;
        this.brPrimjeraka = brPrimjeraka;
        this.datumKase = datumKase;
        this.datumIVrijemePrinta = datumIVrijemePrinta;
        this.datumIVrijemeRacuna = datumIVrijemeRacuna;
        this.napomena = napomena;
    }

    public String getNapomena() {
        return napomena;
    }

    public void setNapomena(String napomena) {
        this.napomena = napomena;
    }

    public Date getDatumIVrijemePrinta() {
        return datumIVrijemePrinta;
    }

    public void setDatumIVrijemePrinta(Date datumIVrijemePrinta) {
        this.datumIVrijemePrinta = datumIVrijemePrinta;
    }

    public Date getDatumKase() {
        return datumKase;
    }

    public void setDatumKase(Date datumKase) {
        this.datumKase = datumKase;
    }

    public Integer getBrPrimjeraka() {
        return brPrimjeraka;
    }

    public void setBrPrimjeraka(Integer brPrimjeraka) {
        this.brPrimjeraka = brPrimjeraka;
    }

    public Long getIdRacuna() {
        return idRacuna;
    }

    public void setIdRacuna(Long idRacuna) {
        this.idRacuna = idRacuna;
    }

    public Long getId() {
        return id;
    }

    /**
     * Accepts null, which replaces the -1 default.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdKase() {
        return idKase;
    }

    public void setIdKase(Long idKase) {
        this.idKase = idKase;
    }

    public String getNazivKonobara() {
        return nazivKonobara;
    }

    public void setNazivKonobara(String nazivKonobara) {
        this.nazivKonobara = nazivKonobara;
    }

    public LogType getTip() {
        return tip;
    }

    public void setTip(LogType tip) {
        this.tip = tip;
    }

    public Integer getRbrRacuna() {
        return rbrRacuna;
    }

    public void setRbrRacuna(Integer rbrRacuna) {
        this.rbrRacuna = rbrRacuna;
    }
}
