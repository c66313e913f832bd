/*
 * Carries one PoreznaGrupa between XML and the database layer. Simple values are XML attributes
 * and StoredFPCall parameters with a java.sql.Types code. The closing tax supply is a nested
 * PoreznaIsporuka, marked innerObject for the parameter mapping and written as a child element in
 * XML. The accessors only read and write the fields, so marshalling follows the field annotations
 * alone.
 */
package hr.taltalix.pos.data.maticni;

import hr.taltalix.common.data.StoredFPCall;

import java.math.BigDecimal;
import java.sql.Types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A tax group in the master-data transfer: VAT and consumption-tax rates, the starting tax supply
 * by id and the closing one as a nested element.
 */
@XmlRootElement(name = "PoreznaGrupa")
@XmlAccessorType(XmlAccessType.FIELD)
public class PoreznaGrupa {

	/**
	 * Every field is a boxed or reference type, so an attribute missing from the XML unmarshals to
	 * null rather than to 0 or false.
	 */
	@StoredFPCall(parametarName = "PG_SIFRA", targetType = Types.VARCHAR)
	@XmlAttribute(name = "Sifra")
	private String sifra;

	@StoredFPCall(parametarName = "PG_NAZIV", targetType = Types.VARCHAR)
	@XmlAttribute(name = "Naziv")
	private String naziv;

	/**
	 * The rates are BigDecimal mapped as NUMERIC, so they keep the scale they arrive with and
	 * undergo no binary floating-point rounding.
	 */
	@StoredFPCall(parametarName = "PG_PDV", targetType = Types.NUMERIC)
	@XmlAttribute(name = "Pdv")
	private BigDecimal pdv;

	@StoredFPCall(parametarName = "PG_PPOT", targetType = Types.NUMERIC)
	@XmlAttribute(name = "Ppot")
	private BigDecimal ppot;

	@StoredFPCall(parametarName = "PG_GAS_ID", targetType = Types.NUMERIC)
	@XmlAttribute(name = "GasId")
	private Long gasId;

	@StoredFPCall(parametarName = "PG_AKTIVNO", targetType = Types.BOOLEAN)
	@XmlAttribute(name = "Aktivno")
	private Boolean aktivno;

	/**
	 * The starting supply travels only as an id. The receiving side must already hold a supply
	 * with that id, while the closing supply below is sent whole.
	 */
	@StoredFPCall(parametarName = "PG_POCETNA_POREZNA_ISPORUKA_ID", targetType = Types.NUMERIC)
	@XmlAttribute(name = "PocetnaPoreznaIsporukaId")
	private Long pocetnaPoreznaIsporukaId;

	/**
	 * It is an element rather than an attribute because an XML attribute can hold only a simple
	 * value, not a PoreznaIsporuka with its own fields.
	 */
	@StoredFPCall(parametarName = "PG_ZAVRSNA_POREZNA_ISPORUKA", targetType = Types.NUMERIC, innerObject = PoreznaIsporuka.class)
	@XmlElement(name = "ZavrsnaPoreznaIsporuka")
	private PoreznaIsporuka zavrsnaPoreznaIsporuka;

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

	public BigDecimal getPdv() {
		return pdv;
	}

	public void setPdv(BigDecimal pdv) {
		this.pdv = pdv;
	}

	public BigDecimal getPpot() {
		return ppot;
	}

	public void setPpot(BigDecimal ppot) {
		this.ppot = ppot;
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

	public Long getPocetnaPoreznaIsporukaId() {
		return pocetnaPoreznaIsporukaId;
	}

	public void setPocetnaPoreznaIsporukaId(Long pocetnaPoreznaIsporukaId) {
		this.pocetnaPoreznaIsporukaId = pocetnaPoreznaIsporukaId;
	}

	public PoreznaIsporuka getZavrsnaPoreznaIsporuka() {
		return zavrsnaPoreznaIsporuka;
	}

	public void setZavrsnaPoreznaIsporuka(PoreznaIsporuka zavrsnaPoreznaIsporuka) {
		this.zavrsnaPoreznaIsporuka = zavrsnaPoreznaIsporuka;
	}
}
