/*
 * Holds one MenuArtikal entry as a mutable bean whose every field maps to an XML attribute of a
 * MenuArtikal element. Because access is by field, JAXB reads and writes the private fields
 * directly and bypasses the getters and setters, which serve other Java code. Each field also
 * carries a StoredFPCall parameter name and a java.sql.Types constant, giving the same value a
 * second naming next to its XML attribute name. All fields use wrapper types, so any attribute
 * missing from the XML leaves its field null.
 */
package hr.taltalix.pos.data.maticni;

import hr.taltalix.common.data.StoredFPCall;

import java.math.BigDecimal;
import java.sql.Types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The element name is fixed here, so renaming the class does not change the XML tag; JAXB creates
 * instances through the implicit no-argument constructor.
 */
@XmlRootElement(name = "MenuArtikal")
@XmlAccessorType(XmlAccessType.FIELD)
public class MenuArtikal {
	/**
	 * The XML attribute name and the StoredFPCall parameter name are separate strings, so renaming
	 * one leaves the other unchanged and both must be edited together.
	 */
	@StoredFPCall(parametarName = "NAZIV", targetType = Types.VARCHAR)
	@XmlAttribute(name = "Naziv")
	private String naziv;

	@StoredFPCall(parametarName = "NAZIV_EN", targetType = Types.VARCHAR)
	@XmlAttribute(name = "NazivEn")
	private String nazivEn;

	@StoredFPCall(parametarName = "NAZIV_GE", targetType = Types.VARCHAR)
	@XmlAttribute(name = "NazivGe")
	private String nazivGe;

	@StoredFPCall(parametarName = "X", targetType = Types.NUMERIC)
	@XmlAttribute(name = "X")
	private Integer x;

	@StoredFPCall(parametarName = "Y", targetType = Types.NUMERIC)
	@XmlAttribute(name = "Y")
	private Integer y;

	/**
	 * The colour fields are Java Integers but are tagged NUMERIC rather than INTEGER, like every
	 * other Integer field in this class.
	 */
	@StoredFPCall(parametarName = "BG_COLOR", targetType = Types.NUMERIC)
	@XmlAttribute(name = "BgColor")
	private Integer bgColor;

	@StoredFPCall(parametarName = "FG_COLOR", targetType = Types.NUMERIC)
	@XmlAttribute(name = "FgColor")
	private Integer fgColor;

	@StoredFPCall(parametarName = "ARTIKAL_SIFRA", targetType = Types.VARCHAR)
	@XmlAttribute(name = "ArtikalSifra")
	private String artikalSifra;

	/**
	 * VelicinaFonta is the only BigDecimal field, so it can hold a fractional value such as 10.5
	 * exactly, which the Integer fields cannot.
	 */
	@StoredFPCall(parametarName = "VELICINA_FONTA", targetType = Types.NUMERIC)
	@XmlAttribute(name = "VelicinaFonta")
	private BigDecimal velicinaFonta;

	/**
	 * As a wrapper Boolean, FontBold is null when the attribute is absent, which is a different
	 * state from false.
	 */
	@StoredFPCall(parametarName = "FONT_BOLD", targetType = Types.BOOLEAN)
	@XmlAttribute(name = "FontBold")
	private Boolean fontBold;

	@StoredFPCall(parametarName = "DULJINA_JEDNOG_RETKA", targetType = Types.NUMERIC)
	@XmlAttribute(name = "DuljinaJednogRetka")
	private Integer duljinaJednogRetka;

	/**
	 * Here Parametar is an Integer with a StoredFPCall mapping and a setter, unlike the text field
	 * of the same XML name in MenuFunkcija.
	 */
	@StoredFPCall(parametarName = "PARAMETAR", targetType = Types.NUMERIC)
	@XmlAttribute(name = "Parametar")
	private Integer parametar;

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public String getNazivEn() {
		return nazivEn;
	}

	public void setNazivEn(String nazivEn) {
		this.nazivEn = nazivEn;
	}

	public String getNazivGe() {
		return nazivGe;
	}

	public void setNazivGe(String nazivGe) {
		this.nazivGe = nazivGe;
	}

	public Integer getX() {
		return x;
	}

	public void setX(Integer x) {
		this.x = x;
	}

	public Integer getY() {
		return y;
	}

	public void setY(Integer y) {
		this.y = y;
	}

	public Integer getBgColor() {
		return bgColor;
	}

	public void setBgColor(Integer bgColor) {
		this.bgColor = bgColor;
	}

	public Integer getFgColor() {
		return fgColor;
	}

	public void setFgColor(Integer fgColor) {
		this.fgColor = fgColor;
	}

	public String getArtikalSifra() {
		return artikalSifra;
	}

	public void setArtikalSifra(String artikalSifra) {
		this.artikalSifra = artikalSifra;
	}

	public BigDecimal getVelicinaFonta() {
		return velicinaFonta;
	}

	public void setVelicinaFonta(BigDecimal velicinaFonta) {
		this.velicinaFonta = velicinaFonta;
	}

	public Boolean getFontBold() {
		return fontBold;
	}

	public void setFontBold(Boolean fontBold) {
		this.fontBold = fontBold;
	}

	public Integer getDuljinaJednogRetka() {
		return duljinaJednogRetka;
	}

	public void setDuljinaJednogRetka(Integer duljinaJednogRetka) {
		this.duljinaJednogRetka = duljinaJednogRetka;
	}

	public Integer getParametar() {
		return parametar;
	}

	public void setParametar(Integer parametar) {
		this.parametar = parametar;
	}

}
