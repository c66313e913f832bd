/*
 * Base report template for the 60 family. It keeps the report's title, header, date range, till
 * and timestamp. The title is wrapped and centred to a width that depends on whether bold printing
 * is supported, and the header is centred to 32. The timestamp is stored once as a Date and
 * formatted three ways: date-time, date and time. Subclasses such as the till report fill these
 * fields through the long constructor.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;

import java.util.Date;

public class TemplateIzvjestaj60 implements TemplateIzvjestaj {

    protected String title;
    protected String header;
    
    private String datumOd;
    private String datumDo;
    
    protected String kasa;
    protected Date vrijeme;
    /**
     * Final and set by both constructors, so the title width is fixed for the object's lifetime.
     */
    protected final boolean boldSupport;

    public TemplateIzvjestaj60(boolean boldSupport) {
        this.boldSupport = boldSupport;
    }
    
    /**
     * The short constructor leaves all text fields null; getTitle and the date getters then
     * receive null inputs.
     */
    public TemplateIzvjestaj60(String title, String header, String datumOd, String datumDo, String kasa, Date vrijeme, boolean boldSupport) {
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
        // The same width is used for wrapping and centring: 16 with bold support, 32 without. A
        // 20-character title therefore wraps onto two lines only when bold is supported.
        int charsPerLine = this.boldSupport ? 16 : 32;
        return UtilitiesText.getCentrirano(WrappedText.wrap(title, 
                                                            charsPerLine, 
                                                            true).
                                                            getText(),
                                           charsPerLine);                    
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getHeader() {
        // The header is centred to 32 without wrapping, whatever boldSupport is.
        return UtilitiesText.getCentrirano(header, 32);                    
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

    /**
     * getVrijeme, getDatum and getTime all format the same vrijeme field and differ only in the
     * UtilitiesDate pattern constant.
     */
    public String getVrijeme() {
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
