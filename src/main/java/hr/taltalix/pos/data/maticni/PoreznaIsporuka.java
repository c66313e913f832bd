/*
 * Describes one tax-supply record as a flat JAXB element whose seven fields all map to attributes
 * of PoreznaIsporuka and to StoredFPCall parameters prefixed PI_. The accessors do no conversion:
 * getters and setters pass the stored references straight through. So stopa keeps whatever
 * BigDecimal scale the caller or the unmarshaller supplies.
 */
package hr.taltalix.pos.data.maticni;

import hr.taltalix.common.data.StoredFPCall;

import java.math.BigDecimal;
import java.sql.Types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="PoreznaIsporuka")
@XmlAccessorType(XmlAccessType.FIELD)
public class PoreznaIsporuka {

	@StoredFPCall(parametarName = "PI_SIFRA", targetType = Types.VARCHAR)
	@XmlAttribute(name="Sifra")
	private String sifra;

	@StoredFPCall(parametarName = "PI_SZMP_SIFRA", targetType = Types.VARCHAR)
	@XmlAttribute(name="SzmpSifra")
	private String szmpSifra;

	@StoredFPCall(parametarName = "PI_NAZIV", targetType = Types.VARCHAR)
	@XmlAttribute(name="Naziv")
	private String naziv;

	/**
	 * Kept as BigDecimal end to end, unlike ArtikalCjenika, which exposes Double. Comparisons
	 * should use compareTo, because BigDecimal equals treats 25 and 25.00 as different values.
	 */
	@StoredFPCall(parametarName = "PI_STOPA", targetType = Types.NUMERIC)
	@XmlAttribute(name="Stopa")
	private BigDecimal stopa;

	/**
	 * Typed Long but tagged NUMERIC; when the attribute is absent from XML it stays null rather
	 * than zero.
	 */
	@StoredFPCall(parametarName = "PI_GAS_ID", targetType = Types.NUMERIC)
	@XmlAttribute(name="GasId")
	private Long gasId;

	@StoredFPCall(parametarName = "PI_AKTIVNO", targetType = Types.BOOLEAN)
	@XmlAttribute(name="Aktivno")
	private Boolean aktivno;

	@StoredFPCall(parametarName = "PI_OZNAKA", targetType = Types.VARCHAR)
	@XmlAttribute(name="Oznaka")
	private String oznaka;

	public String getSifra() {
		return sifra;
	}

	public void setSifra(String sifra) {
		this.sifra = sifra;
	}

	public String getSzmpSifra() {
		return szmpSifra;
	}

	public void setSzmpSifra(String szmpSifra) {
		this.szmpSifra = szmpSifra;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public BigDecimal getStopa() {
		return stopa;
	}

	public void setStopa(BigDecimal stopa) {
		this.stopa = stopa;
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

	public void setAktivno(Boolean aktivno) {
		this.aktivno = aktivno;
	}

	public String getOznaka() {
		return oznaka;
	}

	public void setOznaka(String oznaka) {
		this.oznaka = oznaka;
	}

}
