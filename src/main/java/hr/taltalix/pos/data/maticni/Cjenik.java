/*
 * A price-list record that JAXB reads from and writes to XML through its fields. Each scalar field
 * is also tagged with a stored-call parameter name and a JDBC type. Its two child collections
 * appear in XML as wrapped lists. These collections stay null until a setter assigns them or
 * addArtikalCjenika creates the article set.
 */
package hr.taltalix.pos.data.maticni;

import hr.taltalix.common.data.StoredFPCall;

import java.sql.Types;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Field access means JAXB maps the annotated fields directly and does not use the getters and
 * setters.
 */
@XmlRootElement(name = "Cjenik")
@XmlAccessorType(XmlAccessType.FIELD)
public class Cjenik {
	/**
	 * Each StoredFPCall pairs a field with a parameter name and a java.sql.Types code, so VARCHAR
	 * here matches the String field.
	 */
	@StoredFPCall(parametarName = "SIFRA", targetType = Types.VARCHAR)
	@XmlAttribute(name = "Sifra")
	private String sifra;
	
	@StoredFPCall(parametarName = "NAZIV", targetType = Types.VARCHAR)
	@XmlAttribute(name = "Naziv")
	private String naziv;
	
	/**
	 * A Long wrapper rather than long lets a missing GasId attribute stay null instead of becoming
	 * 0.
	 */
	@StoredFPCall(parametarName = "GAS_ID", targetType = Types.NUMERIC)
	@XmlAttribute(name = "GasId")
	private Long gasId;
	
	/**
	 * A Boolean wrapper lets an absent attribute remain null, distinct from false.
	 */
	@StoredFPCall(parametarName = "AKTIVNO", targetType = Types.BOOLEAN)
	@XmlAttribute(name = "Aktivno")
	private Boolean aktivno;
	
	@StoredFPCall(parametarName = "MJESTO_PRIHODA", targetType = Types.VARCHAR)
	@XmlAttribute(name = "SifraMjestaPrihoda")
	private String sifraMjestaPrihoda;
	
	@StoredFPCall(parametarName = "OZNAKA_NAPOJNICE", targetType = Types.BOOLEAN)
	@XmlAttribute(name = "OznakaNapojnice")
	private Boolean oznakaNapojnice;

	/**
	 * The children sit inside one ArtikliCjenika element. They carry no StoredFPCall tag, so they
	 * are not among the tagged parameter fields.
	 */
	@XmlElementWrapper(name = "ArtikliCjenika")
	@XmlElement(name = "ArtikalCjenika")
	private Set<ArtikalCjenika> artikalCjenika;

	@XmlElementWrapper(name = "CjeniciVrsteNaplate")
	@XmlElement(name = "CjenikVrsteNaplate")
	private Set<CjenikVrsteNaplate> cjenikVrsteNaplate;

	public String getSifra() {
		return sifra;
	}

	public void setSifra(String sifra) {
		this.sifra = sifra;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public Long getGasId() {
		return gasId;
	}

	public void setGasId(Long gasId) {
		this.gasId = gasId;
	}

	public Boolean getAktivno() {
		return aktivno;
	}

	public Boolean getOznakaNapojnice() {
		return oznakaNapojnice;
	}

	public void setOznakaNapojnice(Boolean oznakaNapojnice) {
		this.oznakaNapojnice = oznakaNapojnice;
	}

	public void setAktivno(Boolean aktivno) {
		this.aktivno = aktivno;
	}

	public String getSifraMjestaPrihoda() {
		return sifraMjestaPrihoda;
	}

	public void setSifraMjestaPrihoda(String sifraMjestaPrihoda) {
		this.sifraMjestaPrihoda = sifraMjestaPrihoda;
	}
	
	/**
	 * Returns the held set itself, or null if none was set or added.
	 */
	public Set<ArtikalCjenika> getArtikalCjenika() {
		return artikalCjenika;
	}

	public void setArtikalCjenika(Set<ArtikalCjenika> artikalCjenika) {
		this.artikalCjenika = artikalCjenika;
	}

	public Set<CjenikVrsteNaplate> getCjenikVrsteNaplate() {
		return cjenikVrsteNaplate;
	}

	public void setCjenikVrsteNaplate(Set<CjenikVrsteNaplate> cjenikVrsteNaplate) {
		this.cjenikVrsteNaplate = cjenikVrsteNaplate;
	}
	
	@StoredFPCall(parametarName = "", targetType = Types.VARCHAR)
	public void addArtikalCjenika(ArtikalCjenika artikalCjenika) {
		// The set is created on the first add, so callers need no setup. HashSet drops an item
		// equal to one already present.
		if(this.artikalCjenika == null)
			this.artikalCjenika = new HashSet<>();
		this.artikalCjenika.add(artikalCjenika);
	}
}
