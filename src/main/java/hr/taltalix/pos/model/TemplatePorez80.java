/*
 * Formats one tax row of a 40-column receipt: after the name, the rate, base and amount are each
 * right-aligned so that they end at columns 16, 28 and 40.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;

/**
 * Redak poreza racuna od 40 znakova: naziv, stopa (do stupca 16), osnovica (do 28) i iznos (do 40),
 * svaka vrijednost poravnata udesno. Naziv mora biti postavljen prije citanja.
 */
public class TemplatePorez80 {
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

	public String getStopa() {
		String result = TextFormatter.getCurrency(stopa, 2);
		// Pads so that name plus rate fill 16 columns, so the name must be non-null. Example: a
		// 3-character name and a 5-character rate get 8 blanks.
		return UtilitiesText.getEmptyString(16 - (getNaziv().length() + result.length())).concat(result);
	}

	public String getOsnovica() {
		String result = TextFormatter.getCurrency(osnovica, 2);
		// getStopa() already reaches column 16, so the base is right-aligned in the next 12
		// columns and getIznos puts the amount in the last 12.
		return UtilitiesText.getEmptyString(28 - (getNaziv().length() + getStopa().length() + result.length())).concat(result);
	}

	public String getIznos() {
		String result = TextFormatter.getCurrency(iznos, 2);
		return UtilitiesText.getEmptyString(40 - (getNaziv().length() + getStopa().length() + getOsnovica().length() + result.length()))
				.concat(result);
	}
}
