/*
 * Holds one tax line (name, base, rate, amount) and formats each number with two decimals for a
 * fixed-width row. Each value is left-padded with spaces so that it ends at a set column counted
 * from the start of the name: the rate at 12, the base at 22 and the amount at 30.
 */
package hr.taltalix.pos.orderman;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;

public class TemplatePorez60 {
	private String naziv;
	private BigDecimal osnovica;
	private BigDecimal stopa;
	private BigDecimal iznos;
	
	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}
	public void setOsnovica(BigDecimal osnovica) {
		this.osnovica = osnovica;
	}
	public void setStopa(BigDecimal stopa) {
		this.stopa = stopa;
	}
	public void setIznos(BigDecimal iznos) {
		this.iznos = iznos;
	}
	
	public String getNaziv() {
		return naziv;
	}
	public String getOsnovica() {
		String result = TextFormatter.getCurrency(osnovica, 2);
		// For example, with name "PDV" (3 characters), a rate formatted to 5 characters and padded
		// to 9, and a base of "100.00" (6), the padding is 22-(3+9+6)=4 spaces.
		result = UtilitiesText.getEmptyString(22 - (getNaziv().length() + getStopa().length() + result.length())).concat(result);
		return result;
	}
	public String getStopa() {
		String result = TextFormatter.getCurrency(stopa, 2);
		result = UtilitiesText.getEmptyString(12 - (getNaziv().length() + result.length())).concat(result);
		return result;
	}
	public String getIznos() {
		String result = TextFormatter.getCurrency(iznos, 2);
		result = UtilitiesText.getEmptyString(30 - (getNaziv().length() + getStopa().length() + getOsnovica().length() + result.length())).concat(result);
		return result;
	}
}
