/*
 * A plain mutable bean for one row. Each setter stores the value as given and each getter returns
 * it, with no checks, defaults or derived values, so every field stays null until it is set.
 */
package hr.taltalix.pos.wellness_protrade.model.data;

import hr.taltalix.pos.data.Artikal;

import java.math.BigDecimal;

/**
 * Redak pregleda narukvice: artikal zapisan na narukvici (sifra i naziv, artikal kad je pronadjen u
 * cjeniku), kolicina i cijena.
 */
public class WellnessCheckStavka {

	private String sifraArtikla;
	private String nazivArtikla;
	/**
	 * This can stay null while sifraArtikla and nazivArtikla are set. Nothing here keeps the three
	 * fields in agreement.
	 */
	private Artikal artikal;
	private BigDecimal kolicina;
	private BigDecimal cijena;

	public String getSifraArtikla() {
		return sifraArtikla;
	}

	public void setSifraArtikla(String sifraArtikla) {
		this.sifraArtikla = sifraArtikla;
	}

	public String getNazivArtikla() {
		return nazivArtikla;
	}

	public void setNazivArtikla(String nazivArtikla) {
		this.nazivArtikla = nazivArtikla;
	}

	public Artikal getArtikal() {
		return artikal;
	}

	public void setArtikal(Artikal artikal) {
		this.artikal = artikal;
	}

	public BigDecimal getKolicina() {
		return kolicina;
	}

	public void setKolicina(BigDecimal kolicina) {
		this.kolicina = kolicina;
	}

	public BigDecimal getCijena() {
		return cijena;
	}

	public void setCijena(BigDecimal cijena) {
		this.cijena = cijena;
	}
}
