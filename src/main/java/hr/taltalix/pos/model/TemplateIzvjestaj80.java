/*
 * Report header template for 40-character lines that stores raw values and formats them when read.
 * getTitle wraps and centres the title, and getHeader centres the header. The time getters format
 * vrijeme as date-time, date or time, while datumOd, datumDo and kasa come back exactly as stored.
 * Setters only replace fields.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;

import java.util.Date;

/**
 * Zaglavlje izvjestaja za retke od 40 znakova (papir 80 mm). boldSupport se zadaje pri stvaranju i
 * mijenja samo sirinu naslova (20 znakova podebljano).
 */
public class TemplateIzvjestaj80 implements TemplateIzvjestaj {

    protected String title;
    protected String header;

    private String datumOd;
    private String datumDo;

    protected String kasa;
    protected Date vrijeme;
    protected final boolean boldSupport;

    /**
     * Only boldSupport is set here; title, header, dates, till and time stay null until their
     * setters are called.
     */
    public TemplateIzvjestaj80(boolean boldSupport) {
        this.boldSupport = boldSupport;
    }

    public TemplateIzvjestaj80(String title, String header, String datumOd, String datumDo, String kasa, Date vrijeme, boolean boldSupport) {
        this.title = title;
        this.header = header;
        this.datumOd = datumOd;
        this.datumDo = datumDo;
        this.kasa = kasa;
        this.vrijeme = vrijeme;
        this.boldSupport = boldSupport;
    }

    @Override
    public String getTitle() {
        // Example: with bold support a 30-character title is wrapped at 20 characters and centred
        // in 20; without it the same title fits one 40-character line.
        int charsPerLine = this.boldSupport ? 20 : 40;
        return UtilitiesText.getCentrirano(WrappedText.wrap(title, charsPerLine, true).getText(), charsPerLine);
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getHeader() {
        // Always centred in 40 characters, whatever boldSupport is.
        return UtilitiesText.getCentrirano(header, 40);
    }

    @Override
    public void setHeader(String header) {
        this.header = header;
    }

    @Override
    public String getDatumOd() {
        return datumOd;
    }

    @Override
    public void setDatumOd(String datumOd) {
        this.datumOd = datumOd;
    }

    @Override
    public String getDatumDo() {
        return datumDo;
    }

    @Override
    public void setDatumDo(String datumDo) {
        this.datumDo = datumDo;
    }

    @Override
    public String getKasa() {
        return kasa;
    }

    @Override
    public void setKasa(String kasa) {
        this.kasa = kasa;
    }

    @Override
    public String getVrijeme() {
        // getVrijeme, getDatum and getTime all format the same vrijeme, which stays null until
        // setVrijeme or the full constructor sets it.
        return UtilitiesDate.format(vrijeme, UtilitiesDate.DEFAULT_DATETIME_FORMAT);
    }

    public String getDatum() {
        return UtilitiesDate.format(vrijeme, UtilitiesDate.DEFAULT_DATE_FORMAT);
    }

    public String getTime() {
        return UtilitiesDate.format(vrijeme, UtilitiesDate.DEFAULT_TIME_FORMAT);
    }

    @Override
    public void setVrijeme(Date vrijeme) {
        this.vrijeme = vrijeme;
    }
}
