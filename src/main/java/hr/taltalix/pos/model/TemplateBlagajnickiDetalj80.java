/*
 * One payment-method row of the 80 till report. The name wraps at 31 characters, and the amount is
 * aligned within 40 columns after the name's last wrapped line.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ui.WrappedText;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;

public class TemplateBlagajnickiDetalj80 {
    
    private String sredstvoNaplate;
    private BigDecimal iznos;

    public TemplateBlagajnickiDetalj80() {
    }
    
    public TemplateBlagajnickiDetalj80(String sredstvoNaplate, BigDecimal iznos) {
        this.sredstvoNaplate = sredstvoNaplate;
        this.iznos = iznos;
    }            
    
    public String getSredstvoNaplate() {
        return WrappedText.wrap(sredstvoNaplate, 31, false).getText();
    }

    public void setSredstvoNaplate(String sredstvoNaplate) {
        this.sredstvoNaplate = sredstvoNaplate;
    }

    public String getIznos() {
        String s1 = getSredstvoNaplate();
        // Adding the negated index of the last newline gives the last line's length plus one.
        // Without a newline, lastIndexOf is -1, so the result is the length plus one.
        int last = - s1.lastIndexOf((int)'\n');
        int suffixLength = s1.length() + last;
        
        String s = TextFormatter.getCurrency(iznos, 2);
        // For a 10-character name and an 8-character amount, the filler is 40 - 11 - 8 = 21.
        return UtilitiesText.getEmptyString(40 - suffixLength - s.length()) + s;
    }

    public void setIznos(BigDecimal iznos) {
        this.iznos = iznos;
    }

    public BigDecimal getIznosValue() {
        return iznos;
    }
    
    
}
