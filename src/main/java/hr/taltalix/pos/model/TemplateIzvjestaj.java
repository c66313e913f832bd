/*
 * Common contract of report templates: a title, a header, a date range, a till and a timestamp.
 * getVrijeme returns formatted text, while setVrijeme accepts a Date.
 */
package hr.taltalix.pos.model;

import java.util.Date;

public interface TemplateIzvjestaj {

    public String getTitle();

    public void setTitle(String title);
    
    public String getHeader();

    public void setHeader(String header);

    public String getDatumOd();

    public void setDatumOd(String datumOd);

    public String getDatumDo();

    public void setDatumDo(String datumDo);

    public String getKasa();

    public void setKasa(String kasa);

    public String getVrijeme();

    public void setVrijeme(Date vrijeme);
    
}
