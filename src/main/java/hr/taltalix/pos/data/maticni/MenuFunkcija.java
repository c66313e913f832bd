/*
 * Holds one MenuFunkcija entry as a mutable bean bound to XML by field, with every value written
 * as an attribute of a MenuFunkcija element. Thirteen fields are bound as attributes. Twelve of
 * them also carry a StoredFPCall parameter name and SQL type. Parametar has neither that
 * annotation nor a setter, so Java callers can only read it. JAXB fills all fields directly after
 * calling the public no-argument constructor.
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
 * This class uses the same mapping scheme as MenuArtikal. It has Sifra and Akcija instead of
 * ArtikalSifra; its Parametar (the function's menu parameter) is text and comes only from the
 * file. Each XML name, parameter name and SQL type is set explicitly, so renaming a Java field
 * changes none of them.
 */
@XmlRootElement(name = "MenuFunkcija")
@XmlAccessorType(XmlAccessType.FIELD)
public class MenuFunkcija {
	/**
	 * Annotation order differs from MenuArtikal but has no effect; each field's XML name and
	 * StoredFPCall name are still paired by hand and must be kept in step.
	 */
	@XmlAttribute(name = "Naziv")
	@StoredFPCall(parametarName = "NAZIV", targetType = Types.VARCHAR)
	private String naziv;

	@XmlAttribute(name = "NazivEn")
	@StoredFPCall(parametarName = "NAZIV_EN", targetType = Types.VARCHAR)
	private String nazivEn;
	
	@XmlAttribute(name = "NazivGe")
	@StoredFPCall(parametarName = "NAZIV_GE", targetType = Types.VARCHAR)
	private String nazivGe;
	
	@XmlAttribute(name = "X")
	@StoredFPCall(parametarName = "X", targetType = Types.NUMERIC)
	private Integer x;
	
	@XmlAttribute(name = "Y")
	@StoredFPCall(parametarName = "Y", targetType = Types.NUMERIC)
	private Integer y;
	
	@XmlAttribute(name = "BgColor")
	@StoredFPCall(parametarName = "BG_COLOR", targetType = Types.NUMERIC)
	private Integer bgColor;

	@XmlAttribute(name = "FgColor")
	@StoredFPCall(parametarName = "FG_COLOR", targetType = Types.NUMERIC)
	private Integer fgColor;
	
	/**
	 * Because the attribute is named Sifra, an ArtikalSifra attribute inside a MenuFunkcija
	 * element matches no field here and is ignored during binding.
	 */
	@XmlAttribute(name = "Sifra")
	@StoredFPCall(parametarName = "SIFRA", targetType = Types.VARCHAR)
	private String sifra;

	@XmlAttribute(name = "Akcija")
	@StoredFPCall(parametarName = "AKCIJA", targetType = Types.VARCHAR)
	private String akcija;

	/**
	 * Lacking a StoredFPCall annotation, this field is outside the parameter-name mapping that the
	 * other twelve fields use, and it is a String where MenuArtikal uses an Integer.
	 */
	@XmlAttribute(name = "Parametar")
	private String parametar;
	
	/**
	 * BigDecimal keeps a fractional VelicinaFonta such as 10.5 exactly, unlike the Integer fields
	 * tagged NUMERIC.
	 */
	@XmlAttribute(name = "VelicinaFonta")
	@StoredFPCall(parametarName = "VELICINA_FONTA", targetType = Types.NUMERIC)
	private BigDecimal velicinaFonta;

	/**
	 * As a wrapper Boolean, FontBold stays null when the attribute is absent, which is distinct
	 * from false.
	 */
	@XmlAttribute(name = "FontBold")
	@StoredFPCall(parametarName = "FONT_BOLD", targetType = Types.BOOLEAN)
	private Boolean fontBold;

	@XmlAttribute(name = "DuljinaJednogRetka")
	@StoredFPCall(parametarName = "DULJINA_JEDNOG_RETKA", targetType = Types.NUMERIC)
	private Integer duljinaJednogRetka;
	
	/**
	 * JAXB needs a no-argument constructor to create instances during unmarshalling. If this one
	 * were removed while any other constructor was added, the class would have no no-argument
	 * constructor.
	 */
	public MenuFunkcija(){
		
	}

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

	public String getSifra() {
		return sifra;
	}

	public void setSifra(String sifra) {
		this.sifra = sifra;
	}

	public String getAkcija() {
		return akcija;
	}

	public void setAkcija(String akcija) {
		this.akcija = akcija;
	}

	/**
	 * This getter is the only accessor for Parametar. It returns whatever JAXB bound, or null when
	 * the attribute was absent.
	 */
	public String getParametar() {
		return parametar;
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
	
}
