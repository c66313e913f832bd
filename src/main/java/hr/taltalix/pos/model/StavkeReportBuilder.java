/*
 * Holds one bill item's display values and renders them as fixed-width text in buildString.
 * Quantity, amount and discount rate are kept as BigDecimal and turned into two-decimal text by
 * the string getters. The price arrives already as text, and its numeric value is held separately
 * in cijenaNumber. The output has an optional centred group line, a name line with the tax mark at
 * the right, and one four-column line, with no newline after that last line.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;

/**
 * Jedna stavka racuna za tekstualni ispis: naziv (i oznaka poreza) u prvom retku, zatim kolicina,
 * cijena, popust i iznos u stupcima. Ispred prve stavke slijeda ide naziv grupe.
 */
public class StavkeReportBuilder {

	/**
	 * Shared zero-length array; having no elements, it cannot be changed through any holder.
	 */
	public static final StavkeReportBuilder[] EMPTY_STAVKE_REPORT_BUILDER_ARRAY = new StavkeReportBuilder[0];

	private String grupa;
	private String naziv;
	private BigDecimal kolicina;
	/**
	 * Price as preformatted text, printed as is; cijenaNumber holds the numeric value and
	 * buildString does not read it.
	 */
	private String cijena;
	private BigDecimal cijenaNumber;
	private BigDecimal iznos;
	private BigDecimal stopaPopust;
	private String oznakaPopust;
	private Boolean hasSpecificPopust;
	private String poreznaOznaka;

	/**
	 * "60" daje ispis za uski (32 znaka) papir, svaka druga vrijednost za siroki (40 znakova).
	 */
	public String buildString(String charLen) {
		// "60" gives width 32 with columns 8+7+9+8 = 32; any other value, including null, gives
		// width 40 with columns 9+10+9+12 = 40.
		int width = "60".equals(charLen) ? 32 : 40;
		StringBuilder sb = new StringBuilder();
		// The group line appears only when grupa is set, centred as "-- grupa --".
		if (null != grupa) {
			sb.append(UtilitiesText.getCentered("-- " + grupa + " --", width)).append("\n");
		}
		// A null name or tax mark is printed as an empty string, so "null" never reaches the
		// receipt.
		sb.append(UtilitiesText.getLeftRightFormattedLine(null == naziv ? "" : naziv,
				null == poreznaOznaka ? "" : poreznaOznaka, width)).append("\n");
		String popust = getPopust();
		if (width == 32) {
			sb.append(UtilitiesText.getFourColumnsFormatedString(getKolicina(), getCijena(), popust, getIznos(), 8, 7, 9, 8));
		} else {
			sb.append(UtilitiesText.getFourColumnsFormatedString(getKolicina(), getCijena(), popust, getIznos(), 9, 10, 9, 12));
		}
		return sb.toString();
	}

	private String getPopust() {
		// compareTo treats 0 and 0.00 as equal, where equals would not, so any zero rate leaves
		// the discount column empty.
		if (null == stopaPopust || BigDecimal.ZERO.compareTo(stopaPopust) == 0) {
			return "";
		}
		String popust = TextFormatter.getCurrency(stopaPopust, 2);
		// The mark is appended straight after the formatted rate, with no space between them.
		return null == oznakaPopust ? popust : popust + oznakaPopust;
	}

	public String getKolicina() {
		// A null quantity gives an empty column; getKolicinaNumber returns the raw value instead.
		return null == kolicina ? "" : TextFormatter.getCurrency(kolicina, 2);
	}

	public String getCijena() {
		return null == cijena ? "" : cijena;
	}

	public String getIznos() {
		return null == iznos ? "" : TextFormatter.getCurrency(iznos, 2);
	}

	public String getGrupa() {
		return grupa;
	}

	public void setGrupa(String grupa) {
		this.grupa = grupa;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public BigDecimal getKolicinaNumber() {
		return kolicina;
	}

	public void setKolicina(BigDecimal kolicina) {
		this.kolicina = kolicina;
	}

	public void setCijena(String cijena) {
		this.cijena = cijena;
	}

	public BigDecimal getCijenaNumber() {
		return cijenaNumber;
	}

	public void setCijenaNumber(BigDecimal cijenaNumber) {
		this.cijenaNumber = cijenaNumber;
	}

	public BigDecimal getIznosNumber() {
		return iznos;
	}

	public void setIznos(BigDecimal iznos) {
		this.iznos = iznos;
	}

	public BigDecimal getStopaPopust() {
		return stopaPopust;
	}

	public void setStopaPopust(BigDecimal stopaPopust) {
		this.stopaPopust = stopaPopust;
	}

	public String getOznakaPopust() {
		return oznakaPopust;
	}

	public void setOznakaPopust(String oznakaPopust) {
		this.oznakaPopust = oznakaPopust;
	}

	public Boolean getHasSpecificPopust() {
		return hasSpecificPopust;
	}

	public void setHasSpecificPopust(Boolean hasSpecificPopust) {
		this.hasSpecificPopust = hasSpecificPopust;
	}

	public String getPoreznaOznaka() {
		return poreznaOznaka;
	}

	public void setPoreznaOznaka(String poreznaOznaka) {
		this.poreznaOznaka = poreznaOznaka;
	}
}
