/*
 * Carries a cash register's state for offline transfer as one KasaPromet XML document. Header
 * attributes hold identity, year, date, exchange rates, database version and the next order and
 * receipt numbers, and the receipts themselves follow as nested Racun elements. The scalar fields
 * also carry StoredFPCall parameter names, but the receipt list has none, so it travels only
 * through XML. Accessors pass values straight through with no validation.
 */
package hr.taltalix.pos.data.offline_data_transfer;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.dataSerilaizers.DateAdapter;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "KasaPromet")
@XmlAccessorType(XmlAccessType.FIELD)
public class OfflineKasa {
	
	@XmlAttribute(name = "id")
	@StoredFPCall(parametarName = "ID", targetType = Types.NUMERIC)
	private Long id;
	
	@XmlAttribute(name = "sifra")
	@StoredFPCall(parametarName = "SIFRA", targetType = Types.VARCHAR)
	private String sifra;
	
	@XmlAttribute(name = "godina")
	@StoredFPCall(parametarName = "GODINA", targetType = Types.NUMERIC)
	private Integer godina;
	
	/**
	 * DateAdapter converts this field to and from its XML text instead of JAXB's default date
	 * handling, so the attribute's format is whatever that adapter defines.
	 */
	@XmlAttribute(name = "datum")
	@XmlJavaTypeAdapter(DateAdapter.class)
	@StoredFPCall(parametarName = "DATUM", targetType = Types.DATE)
	private Date datum;
	
	@XmlAttribute(name = "tecaj")
	@StoredFPCall(parametarName = "TECAJ", targetType = Types.NUMERIC)
	private BigDecimal tecaj;
	
	@XmlAttribute(name = "tecajIzracun")
	@StoredFPCall(parametarName = "TECAJ_IZRACUN", targetType = Types.NUMERIC)
	private BigDecimal tecajIzracun;
	
	/**
	 * The Java name says redniBroj, but both the XML attribute and the parameter use sljedeciBroj,
	 * and renaming the field changes neither. An attribute sljedeciBrojNarudzbe with value 42
	 * fills this field with 42.
	 */
	@XmlAttribute(name = "sljedeciBrojNarudzbe")
	@StoredFPCall(parametarName = "SLJEDECI_BROJ_NARUDZBE", targetType = Types.NUMERIC)
	private Integer redniBrojNarudzbe;
	
	@XmlAttribute(name = "sljedeciBrojRacuna")
	@StoredFPCall(parametarName = "SLJEDECI_BROJ_RACUNA", targetType = Types.NUMERIC)
	private Integer redniBrojRacuna;

	@XmlAttribute(name = "verzijaBaze")
	@StoredFPCall(parametarName = "VERZIJA_BAZE", targetType = Types.NUMERIC)
	private Integer verzijaBaze;
	
	/**
	 * The wrapper writes the list as one Racuni element holding a Racun element per entry. When
	 * the list is null, JAXB leaves the wrapper out entirely, and an empty list gives an empty
	 * Racuni element.
	 */
	@XmlElementWrapper(name = "Racuni")
	@XmlElement(name = "Racun")
	private List<OfflineRacun> offlineRacuni;
	
	/**
	 * Follows the same naming split as the other counters: the field is redniBrojIRNRacuna, while
	 * the XML attribute is sljedeciBrojIRNRacuna.
	 */
	@XmlAttribute(name="sljedeciBrojIRNRacuna")
	@StoredFPCall(parametarName = "SLJEDECI_BROJ_IRN_RACUNA", targetType = Types.NUMERIC)
	private Integer redniBrojIRNRacuna;
	
	@XmlAttribute(name="sljedeciBrojFiskRacuna")
	@StoredFPCall(parametarName = "SLJEDECI_BROJ_FISK_RACUNA", targetType = Types.NUMERIC)
	private Integer redniBrojFiskRacuna;
	
	/**
	 * Returns the field's own list, so changes made through it alter what this object marshals.
	 */
	public List<OfflineRacun> getOfflineRacuni() {
		return offlineRacuni;
	}
	
	public void setOfflineRacuni(List<OfflineRacun> offlineRacuni) {
		this.offlineRacuni = offlineRacuni;
	}
	
	public String getSifra() {
		return sifra;
	}
	
	public void setSifra(String sifra) {
		this.sifra = sifra;
	}
	
	public Integer getGodina() {
		return godina;
	}
	
	public void setGodina(Integer godina) {
		this.godina = godina;
	}
	
	public Date getDatum() {
		return datum;
	}
	
	public void setDatum(Date datum) {
		this.datum = datum;
	}
	
	public BigDecimal getTecaj() {
		return tecaj;
	}
	
	public void setTecaj(BigDecimal tecaj) {
		this.tecaj = tecaj;
	}
	
	public BigDecimal getTecajIzracun() {
		return tecajIzracun;
	}
	
	public void setTecajIzracun(BigDecimal tecajIzracun) {
		this.tecajIzracun = tecajIzracun;
	}
	
	public Integer getRedniBrojNarudzbe() {
		return redniBrojNarudzbe;
	}
	
	public void setRedniBrojNarudzbe(Integer redniBrojNarudzbe) {
		this.redniBrojNarudzbe = redniBrojNarudzbe;
	}
	
	public Integer getRedniBrojRacuna() {
		return redniBrojRacuna;
	}
	
	public void setRedniBrojRacuna(Integer redniBrojRacuna) {
		this.redniBrojRacuna = redniBrojRacuna;
	}
	
	public Integer getVerzijaBaze() {
		return verzijaBaze;
	}
	
	public void setVerzijaBaze(Integer verzijaBaze) {
		this.verzijaBaze = verzijaBaze;
	}
	
	public Integer getRedniBrojIRNRacuna() {
		return redniBrojIRNRacuna;
	}
	
	public void setRedniBrojIRNRacuna(Integer redniBrojIRNRacuna) {
		this.redniBrojIRNRacuna = redniBrojIRNRacuna;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getRedniBrojFiskRacuna() {
		return redniBrojFiskRacuna;
	}

	public void setRedniBrojFiskRacuna(Integer redniBrojFiskRacuna) {
		this.redniBrojFiskRacuna = redniBrojFiskRacuna;
	}
}
