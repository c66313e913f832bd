/*
 * Holds one row of a receipt listing: a number, a date, an amount and an optional kasa value. It
 * lays the row out in 40 columns. Each getter returns its piece with leading padding computed from
 * the lengths of the pieces before it, so the pieces line up when joined.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Detalj jednog racuna
 */
public class TemplateRacunDetalj80 {

    protected int racun;
    protected Date datum;
    protected BigDecimal iznos;
    protected String kasa;

    public TemplateRacunDetalj80() {
    }

    public TemplateRacunDetalj80(int racun, Date datum, BigDecimal iznos) {
        this.racun = racun;
        this.datum = datum;
        this.iznos = iznos;
    }

    public TemplateRacunDetalj80(int racun, Date datum, BigDecimal iznos, String kasa) {
        this.racun = racun;
        this.datum = datum;
        this.iznos = iznos;
        this.kasa = kasa;
    }

    public String getRacun() {
        return String.valueOf(this.racun);
    }

    public void setRacun(int racun) {
        this.racun = racun;
    }

    public String getDatum() {
        String formated = TextFormatter.getDate(this.datum);
        // The date starts at column 11: the padding is 11 minus the number's length, so number 123
        // gets 8 padding characters.
        formated = UtilitiesText.getEmptyString(11 - getRacun().length()).concat(formated);
        return formated;
    }

    public void setDatum(Date datum) {
        this.datum = datum;
    }

    public java.math.BigDecimal getIznosAsNumber() {
        // A null amount counts as zero here, which the group sums rely on.
        return null == iznos ? java.math.BigDecimal.ZERO : iznos;
    }

    public String getIznos() {
        String formated = TextFormatter.getCurrency(iznos, 2);
        // Leaves two columns free: the number, the padded date and the padded amount add up to 38
        // characters.
        formated = UtilitiesText.getEmptyString(40 - (getRacun().length() + getDatum().length() + formated.length() + 2)).concat(formated);
        return formated;
    }

    public String getIznosKasaText() {
        String formated = TextFormatter.getCurrency(iznos, 2);
        formated = UtilitiesText.getEmptyString(40 - (getRacun().length() + getKasa().length() + formated.length() + 2)).concat(formated);
        return formated;
    }

    /**
     * @param iznos the iznos to set
     */
    public void setIznos(BigDecimal iznos) {
        this.iznos = iznos;
    }

    /**
     * @return the kasa
     */
    public String getKasa() {
        // Aligned like getDatum, at column 11. kasa must be set first, because the three-argument
        // constructor leaves it null and concat fails on null.
        return UtilitiesText.getEmptyString(11 - getRacun().length()).concat(kasa);
    }

    /**
     * @param kasa the kasa to set
     */
    public void setKasa(String kasa) {
        this.kasa = kasa;
    }
}
