/*
 * Holds one tax row of a receipt, with its name, rate, base and amount, and returns each value as
 * text padded to a fixed width so the tax rows line up in columns.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;

public class TemplatePorezSlip {
	
	private String naziv;
	private BigDecimal stopa;
	private BigDecimal osnovica;
	private BigDecimal iznos;
	
	public TemplatePorezSlip() {
		
	}
	
	public TemplatePorezSlip(final String naziv, final BigDecimal stopa, final BigDecimal osnovica, final BigDecimal iznos) {
		this.naziv = naziv;
		this.stopa = stopa;
		this.osnovica = osnovica;
		this.iznos = iznos;
	}
	
	public String getNaziv() {
		// Left-aligns the name in six columns by appending whatever part of the six-wide blank
		// string the name leaves uncovered.
		return naziv.concat(UtilitiesText.getEmptyString(6).substring(naziv.length()));
	}
	
	public String getStopa() {
		// The rate is stored as a fraction. For example, 0.25 becomes 25 before two-decimal
		// formatting, and the result is right-aligned in six columns with a percent sign added.
		final String s = TextFormatter.getCurrency(stopa.multiply(new BigDecimal(100)), 2);
		return UtilitiesText.getEmptyString(6).substring(s.length()).concat(s).concat("%");
	}
	
	public String getOsnovica() {
		final String s = TextFormatter.getCurrency(osnovica, 2);
		return UtilitiesText.getEmptyString(13).substring(s.length()).concat(s);
	}
	
	public String getIznos() {
		final String s = TextFormatter.getCurrency(iznos, 2);
		return UtilitiesText.getEmptyString(9).substring(s.length()).concat(s);
	}
	
	public void setNaziv(final String naziv) {
		this.naziv = naziv;
	}
	
	public void setStopa(final BigDecimal stopa) {
		this.stopa = stopa;
	}
	
	public void setOsnovica(final BigDecimal osnovica) {
		this.osnovica = osnovica;
	}
	
	public void setIznos(final BigDecimal iznos) {
		this.iznos = iznos;
	}
	
}
