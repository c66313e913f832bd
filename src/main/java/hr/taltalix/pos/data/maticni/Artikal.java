/*
 * Binds one article of the master data in two ways at once. JAXB reads and writes the fields as
 * attributes of an Artikal element, with PoreznaGrupa as a child element. Each field's
 * StoredFPCall gives the procedure parameter and the java.sql.Types code that field maps to. Under
 * FIELD access JAXB uses the fields directly, so the plain getters and setters serve Java callers
 * only, and no accessor logic reaches the XML.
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
 * The element name is fixed at Artikal, so renaming the class leaves documents unchanged; JAXB
 * also needs the implicit no-argument constructor.
 */
@XmlRootElement(name = "Artikal")
@XmlAccessorType(XmlAccessType.FIELD)
public class Artikal {
	/**
	 * Each field carries two independent names: the XML attribute and the StoredFPCall parameter
	 * with its java.sql.Types code. Renaming the Java field changes neither. Both must be kept in
	 * step with the XML schema and the procedure's parameter list.
	 */
	@StoredFPCall(parametarName = "A_SIFRA", targetType = Types.VARCHAR)
	@XmlAttribute(name = "Sifra")
	private String sifra;
	@StoredFPCall(parametarName = "A_NAZIV", targetType = Types.VARCHAR)
	@XmlAttribute(name = "Naziv")
	private String naziv;
	/**
	 * JAXB leaves out an attribute whose field is null rather than writing it empty, so unset
	 * names do not appear in the XML at all.
	 */
	@StoredFPCall(parametarName = "A_KRACI_NAZIV", targetType = Types.VARCHAR)
	@XmlAttribute(name = "KraciNaziv")
	private String kraciNaziv;
	/**
	 * Boxed types keep "absent" apart from false or zero. A missing XML attribute leaves the field
	 * null, so callers must allow for null.
	 */
	@StoredFPCall(parametarName = "A_IZMJENJIVA_CIJENA", targetType = Types.BOOLEAN)
	@XmlAttribute(name = "IzmjenjivaCijena")
	private Boolean izmjenjivaCijena;
	/**
	 * Like izmjenjivaCijena, this flag can be null as well as true or false, and unboxing a null
	 * into boolean throws NullPointerException.
	 */
	@StoredFPCall(parametarName = "A_POSTOTAK_RACUNA", targetType = Types.BOOLEAN)
	@XmlAttribute(name = "PostotakRacuna")
	private Boolean postotakRacuna;
	/**
	 * NUMERIC is used by the Long, Integer and BigDecimal fields alike, and by the nested
	 * PoreznaGrupa, so the type code does not tell them apart; the Java field type does.
	 */
	@StoredFPCall(parametarName = "A_ID_KALKULACIJE", targetType = Types.NUMERIC)
	@XmlAttribute(name = "IdKalkulacije")
	private Long idKalkulacije;
	@StoredFPCall(parametarName = "A_GAS_ID", targetType = Types.NUMERIC)
	@XmlAttribute(name = "GasId")
	private Long gasId;
	/**
	 * Held as a string, so leading zeros in a barcode survive both the XML and the VARCHAR
	 * parameter.
	 */
	@StoredFPCall(parametarName = "A_BARCODE", targetType = Types.VARCHAR)
	@XmlAttribute(name = "Barcode")
	private String barcode;
	/**
	 * BigDecimal keeps the amount exact on its way to NUMERIC. A double would turn 0.10 into a
	 * binary approximation.
	 */
	@StoredFPCall(parametarName = "A_POVRATNA_NAKNADA", targetType = Types.NUMERIC)
	@XmlAttribute(name = "PovratnaNaknada")
	private BigDecimal povratnaNaknada;
	@StoredFPCall(parametarName = "A_KNJIGOVODSTVENA_GRUPA", targetType = Types.VARCHAR)
	@XmlAttribute(name = "KnjigovodstvenaGrupa")
	private String knjigovodstvenaGrupa;
	@StoredFPCall(parametarName = "A_TEHNOLOSKA_GRUPA", targetType = Types.VARCHAR)
	@XmlAttribute(name = "TehnoloskaGrupa")
	private String tehnoloskaGrupa;
	@StoredFPCall(parametarName = "A_PARAMETAR", targetType = Types.VARCHAR)
	@XmlAttribute(name = "Parametar")
	private String parametar;
	@StoredFPCall(parametarName = "A_OZNAKA_PROIZVODA", targetType = Types.NUMERIC)
	@XmlAttribute(name = "OznakaProizvoda")
	private Integer oznakaProizvoda;
	@StoredFPCall(parametarName = "A_KOMENTARI", targetType = Types.VARCHAR)
	@XmlAttribute(name = "Komentari")
	private String komentari;
	/**
	 * Subtotal is an Integer with a NUMERIC parameter, not a flag, so it can carry any int value
	 * or null.
	 */
	@StoredFPCall(parametarName = "A_SUBTOTAL", targetType = Types.NUMERIC)
	@XmlAttribute(name = "Subtotal")
	private Integer subtotal;
	@StoredFPCall(parametarName = "A_PRILOZI", targetType = Types.VARCHAR)
	@XmlAttribute(name = "Prilozi")
	private String prilozi;
	/**
	 * This is the only nested object. It is written as a child element rather than an attribute,
	 * and its StoredFPCall names PoreznaGrupa through innerObject.
	 */
	@StoredFPCall(parametarName = "A_POREZNA_GRUPA", targetType = Types.NUMERIC, innerObject = PoreznaGrupa.class)
	@XmlElement(name = "PoreznaGrupa")
	private PoreznaGrupa poreznaGrupa;

	/**
	 * Each accessor here only reads or writes its field, with no default or check, so a getter
	 * returns null for any value that was never set or was absent from the XML.
	 */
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

	public String getKraciNaziv() {
		return kraciNaziv;
	}

	public void setKraciNaziv(String kraciNaziv) {
		this.kraciNaziv = kraciNaziv;
	}

	public Boolean getIzmjenjivaCijena() {
		return izmjenjivaCijena;
	}

	public void setIzmjenjivaCijena(Boolean izmjenjivaCijena) {
		this.izmjenjivaCijena = izmjenjivaCijena;
	}

	public Boolean getPostotakRacuna() {
		return postotakRacuna;
	}

	public void setPostotakRacuna(Boolean postotakRacuna) {
		this.postotakRacuna = postotakRacuna;
	}

	public Long getIdKalkulacije() {
		return idKalkulacije;
	}

	public void setIdKalkulacije(Long idKalkulacije) {
		this.idKalkulacije = idKalkulacije;
	}

	public Long getGasId() {
		return gasId;
	}

	public void setGasId(Long gasId) {
		this.gasId = gasId;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	/**
	 * Returns the same BigDecimal that was set; BigDecimal is immutable, so callers cannot change
	 * the amount through this reference.
	 */
	public BigDecimal getPovratnaNaknada() {
		return povratnaNaknada;
	}

	public void setPovratnaNaknada(BigDecimal povratnaNaknada) {
		this.povratnaNaknada = povratnaNaknada;
	}

	public String getKnjigovodstvenaGrupa() {
		return knjigovodstvenaGrupa;
	}

	public void setKnjigovodstvenaGrupa(String knjigovodstvenaGrupa) {
		this.knjigovodstvenaGrupa = knjigovodstvenaGrupa;
	}

	public String getTehnoloskaGrupa() {
		return tehnoloskaGrupa;
	}

	public void setTehnoloskaGrupa(String tehnoloskaGrupa) {
		this.tehnoloskaGrupa = tehnoloskaGrupa;
	}

	public String getParametar() {
		return parametar;
	}

	public void setParametar(String parametar) {
		this.parametar = parametar;
	}

	public Integer getOznakaProizvoda() {
		return oznakaProizvoda;
	}

	public void setOznakaProizvoda(Integer oznakaProizvoda) {
		this.oznakaProizvoda = oznakaProizvoda;
	}

	public String getKomentari() {
		return komentari;
	}

	public void setKomentari(String komentari) {
		this.komentari = komentari;
	}

	/**
	 * Returns the held PoreznaGrupa itself, so changes made through it alter this Artikal.
	 */
	public PoreznaGrupa getPoreznaGrupa() {
		return poreznaGrupa;
	}

	public void setPoreznaGrupa(PoreznaGrupa poreznaGrupa) {
		this.poreznaGrupa = poreznaGrupa;
	}

	public Integer getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(Integer subtotal) {
		this.subtotal = subtotal;
	}

	public String getPrilozi() {
		return prilozi;
	}

	/**
	 * Stores the string as given, including null or empty, with no trimming.
	 */
	public void setPrilozi(String prilozi) {
		this.prilozi = prilozi;
	}
}
