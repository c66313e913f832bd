/*
 * Formats a receipt item for 40-column rows: the name prints alone, then quantity, price and
 * amount share a line that ends at column 30, and the discount rate gets its own right-aligned
 * line.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;

/**
 * Redak stavke racuna za retke od 40 znakova: naziv u svom retku, zatim kolicina i cijena (do
 * stupca 23) i iznos (do 30 znakova od kolicine), te popust poravnat na kraj retka.
 */
public class TemplateStavka80 {
	private String grupa;
	private String naziv;
	private BigDecimal kolicina;
	private String cijena;
	private BigDecimal iznos;
	private BigDecimal stopaPopust;

	public void setGrupa(String grupa) {
		this.grupa = grupa;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public void setKolicina(BigDecimal kolicina) {
		this.kolicina = kolicina;
	}

	public void setCijena(String cijena) {
		this.cijena = cijena;
	}

	public void setIznos(BigDecimal iznos) {
		this.iznos = iznos;
	}

	public void setStopaPopust(BigDecimal stopaPopust) {
		this.stopaPopust = stopaPopust;
	}

	public String getGrupa() {
		return grupa;
	}

	public String getNaziv() {
		return naziv;
	}

	public String getKolicina() {
		return TextFormatter.getCurrency(kolicina, 2);
	}

	public String getCijena() {
		// Pads the price so that quantity plus price end at column 23. cijena is preformatted text
		// and must be non-null. Example: a 4-character quantity and a 5-character price get 14
		// blanks.
		return UtilitiesText.getEmptyString(23 - (getKolicina().length() + cijena.length())).concat(cijena);
	}

	public String getIznos() {
		String tmp = TextFormatter.getCurrency(iznos, 2);
		// Quantity plus getCijena() already span 23 columns, so the amount is right-aligned in the
		// remaining 7.
		return UtilitiesText.getEmptyString(30 - (getKolicina().length() + getCijena().length() + tmp.length())).concat(tmp);
	}

	public String getStopaPopust() {
		String tmp = TextFormatter.getCurrency(stopaPopust, 2);
		// 39 columns plus the percent sign fill the 40-column line.
		return UtilitiesText.getEmptyString(39 - tmp.length()).concat(tmp).concat("%");
	}
}
