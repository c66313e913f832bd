package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.TextFormatter;

import java.math.BigDecimal;

/**
 * Order line of the text order printout (TemplateNarudzba80/60); the printout lays the columns
 * out itself, so the quantity is given as formatted text only.
 */
public class TemplateNarudzbaStavka {

	private String grupa;
	private String naziv;
	private BigDecimal kolicina;
	private String komentar;
	private String slikovniKomentar;
	private Boolean storniranaStavka = false;
	private boolean hasSpecificPopust;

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

	/**
	 * The quantity with two decimals; "" when not set.
	 */
	public String getKolicina() {
		return null == kolicina ? "" : TextFormatter.getCurrency(kolicina, 2);
	}

	public void setKolicina(BigDecimal kolicina) {
		this.kolicina = kolicina;
	}

	public String getKomentar() {
		return komentar;
	}

	public void setKomentar(String komentar) {
		this.komentar = komentar;
	}

	public String getSlikovniKomentar() {
		return slikovniKomentar;
	}

	public void setSlikovniKomentar(String slikovniKomentar) {
		this.slikovniKomentar = slikovniKomentar;
	}

	public Boolean getStorniranaStavka() {
		return storniranaStavka;
	}

	public void setStorniranaStavka(Boolean storniranaStavka) {
		this.storniranaStavka = storniranaStavka;
	}

	/**
	 * A line of a discount given to the item above it: printed without its own quantity, joined
	 * to that item.
	 */
	public boolean isHasSpecificPopust() {
		return hasSpecificPopust;
	}

	public void setHasSpecificPopust(boolean hasSpecificPopust) {
		this.hasSpecificPopust = hasSpecificPopust;
	}
}
