/*
 * One payment-method row of the 60 till report: a name wrapped at 19 characters and an amount.
 * getIznos aligns the amount against whatever text is left on the name's last wrapped line.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;

public class TemplateBlagajnickiDetalj60 {
    
    private String sredstvoNaplate;
    private BigDecimal iznos;

    public TemplateBlagajnickiDetalj60() {
    }
    
    public TemplateBlagajnickiDetalj60(String sredstvoNaplate, BigDecimal iznos) {
        this.sredstvoNaplate = sredstvoNaplate;
        this.iznos = iznos;
    }            
    
    public String getSredstvoNaplate() {
        int charsPerLine = 19;
        // Wrapped on each call from the raw field. The false flag is passed unchanged to
        // WrappedText.
        return WrappedText.wrap(sredstvoNaplate, charsPerLine, false).getText();
    }

    public void setSredstvoNaplate(String sredstvoNaplate) {
        this.sredstvoNaplate = sredstvoNaplate;
    }

    public String getIznos() {
        String s1 = getSredstvoNaplate();
        // suffixLength is the length of the last wrapped line plus one. With no newline,
        // lastIndexOf is -1, so "Iso Karton" gives 10 + 1 = 11. For "ab\ncd", it is 5 - 2 = 3.
        int last = - s1.lastIndexOf((int)'\n');
        int suffixLength = s1.length() + last;
        
        String s = TextFormatter.getCurrency(iznos, 2);
        // With an 11-character suffix and a 6-character amount, the filler is 32 - 11 - 6 = 15.
        return UtilitiesText.getEmptyString(32 - suffixLength - s.length()) + s;
    }

    public void setIznos(BigDecimal iznos) {
        this.iznos = iznos;
    }

    /**
     * The raw amount, used by the report class to build its total.
     */
    public BigDecimal getIznosValue() {
        return iznos;
    }
    
    
}
