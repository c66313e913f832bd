/*
 * Holds one offline line item as a mutable bean and carries it in two forms: as JAXB XML through
 * its fields, and as a set of named, typed parameters through the StoredFPCall tags on those
 * fields. Under field access, JAXB reads and writes the fields directly, so the getters and
 * setters play no part in the XML shape. The two mappings do not cover the same fields, so some
 * values appear only in XML, some only as parameters, and one in neither. An item can nest another
 * item of the same type, so the XML can form a chain of Stavka elements.
 */
package hr.taltalix.pos.data.offline_data_transfer;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.pos.data.maticni.Slijed;

import java.math.BigDecimal;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * JAXB creates instances through the no-argument constructor, which here is the implicit default
 * one; adding any constructor with parameters would also require declaring a no-argument one. With
 * field access and no propOrder, non-null fields are bound by their annotations, and null fields
 * are simply left out of the written XML.
 */
@XmlRootElement(name = "Stavka")
@XmlAccessorType(XmlAccessType.FIELD)
public class OfflineStavka {

	/**
	 * Kept out of the XML by XmlTransient, but still tagged as the ID parameter, so this value
	 * exists only on the parameter side.
	 */
	@XmlTransient
	@StoredFPCall(parametarName = "ID", targetType = java.sql.Types.NUMERIC)
	private Long Id;

	@StoredFPCall(parametarName = "CJENIK_SIFRA", targetType = java.sql.Types.VARCHAR)
	@XmlAttribute(name="cjenikSifra")
	private String cjenikSifra;

	/**
	 * The XML attribute is artiklSifra while the parameter is ARTIKAL_SIFRA; the two names are
	 * independent, so renaming one never changes the other.
	 */
	@StoredFPCall(parametarName = "ARTIKAL_SIFRA", targetType = java.sql.Types.VARCHAR)
	@XmlAttribute(name="artiklSifra")
	private String artiklSifra;

	/**
	 * Written as a child element named Slijed instead of an attribute, while the parameter side
	 * declares it VARCHAR with innerObject pointing at Slijed, so that single value is mapped
	 * differently on each side.
	 */
	@StoredFPCall(parametarName = "SLIJEDOVI", targetType = java.sql.Types.VARCHAR, innerObject = Slijed.class)
	@XmlElement(name="Slijed")
	private Slijed slijed;

	/**
	 * Has no annotation, so JAXB field access still binds it as a nested child element named
	 * prilog holding a full Stavka of its own, and it has no parameter mapping. Its link on the
	 * parameter side appears to be idStavkePriloga instead.
	 */
	private OfflineStavka prilog;


	@StoredFPCall(parametarName = "JEDINICNA_CIJENA", targetType = java.sql.Types.NUMERIC)
	@XmlAttribute(name="jedinicnaCijena")
	private BigDecimal jedinicnaCijena;

	/**
	 * Stored beside jedinicnaCijena as a separate attribute and parameter; nothing in this class
	 * keeps the two in step or derives one from the other.
	 */
	@StoredFPCall(parametarName = "JEDINICNA_CIJENA_ORIGINAL", targetType = java.sql.Types.NUMERIC)
	@XmlAttribute(name="jedinicnaCijenaOriginal")
	private BigDecimal jedinicnaCijenaOriginal;

	@StoredFPCall(parametarName = "KOLICINA", targetType = java.sql.Types.NUMERIC)
	@XmlAttribute(name="kolicina")
	private BigDecimal kolicina;

	@StoredFPCall(parametarName = "KOMENTAR", targetType = java.sql.Types.VARCHAR)
	@XmlAttribute(name="komentar")
	private String komentar;

	@StoredFPCall(parametarName = "NAZIV", targetType = java.sql.Types.VARCHAR)
	@XmlAttribute(name="naziv")
	private String naziv;

	@StoredFPCall(parametarName = "KRACI_NAZIV", targetType = java.sql.Types.VARCHAR)
	@XmlAttribute(name="kraciNaziv")
	private String kraciNaziv;

	@StoredFPCall(parametarName = "POSLANA_NARUDZBA", targetType = java.sql.Types.VARCHAR)
	@XmlAttribute(name="poslanaNarudzba")
	private String poslanaNarudzba;

	/**
	 * Tagged as a parameter but carrying no XML annotation, so field access writes it as a child
	 * element named stornoId, not as an attribute like its neighbours.
	 */
	@StoredFPCall(parametarName = "ID_STORNA_NN", targetType = java.sql.Types.NUMERIC)
	private Long stornoId;
	
	/**
	 * The opposite case to stornoId: written as the stornoRbr attribute, but with no StoredFPCall
	 * tag, so it has no parameter counterpart.
	 */
	@XmlAttribute(name="stornoRbr")
	private Long stornoRedniBroj;
	

	@StoredFPCall(parametarName = "STORNO_TIP", targetType = java.sql.Types.VARCHAR)
	@XmlAttribute(name="stornoTip")
	private String stornoTip;

	/**
	 * As an attribute, java.util.Date is written in xs:dateTime lexical form; the parameter side
	 * declares it as a TIMESTAMP.
	 */
	@StoredFPCall(parametarName = "VRIJEME_DODAVANJA", targetType = java.sql.Types.TIMESTAMP)
	@XmlAttribute(name="vrijemeDodavanja")
	private Date vrijemeDodavanja;

	@StoredFPCall(parametarName = "POSTOTAK_RACUNA", targetType = java.sql.Types.NUMERIC)
	@XmlAttribute(name="postotakRacuna")
	private BigDecimal postotakRacuna;

	@StoredFPCall(parametarName = "REDNI_BROJ", targetType = java.sql.Types.NUMERIC)
	@XmlAttribute(name="redniBroj")
	private Long redniBroj;

	@StoredFPCall(parametarName = "POREZNA_ISPORUKA_SIFRA", targetType = java.sql.Types.VARCHAR)
	@XmlAttribute(name="poreznaIsporukaSifra")
	private String poreznaIsporukaSifra;

	@StoredFPCall(parametarName = "IZNOS", targetType = java.sql.Types.NUMERIC)
	@XmlAttribute(name="iznos")
	private BigDecimal iznos;

	@StoredFPCall(parametarName = "IZNOS_POPUST", targetType = java.sql.Types.NUMERIC)
	@XmlAttribute(name="iznosPopust")
	private BigDecimal iznosPopust;

	@StoredFPCall(parametarName = "IZNOS_PDV", targetType = java.sql.Types.NUMERIC)
	@XmlAttribute(name="iznosPdv")
	private BigDecimal iznosPdv;

	@StoredFPCall(parametarName = "IZNOS_PPOT", targetType = java.sql.Types.NUMERIC)
	@XmlAttribute(name="iznosPpot")
	private BigDecimal iznosPpot;
	
	@StoredFPCall(parametarName = "STOPA_POPUST_MAX", targetType = java.sql.Types.NUMERIC)
	@XmlAttribute(name="stopaPopustMax")
	private BigDecimal stopaPopustMax;

	@StoredFPCall(parametarName = "STOPA_POPUST", targetType = java.sql.Types.NUMERIC)
	@XmlAttribute(name="stopaPopust")
	private BigDecimal stopaPopust;

	@StoredFPCall(parametarName = "STOPA_PDV", targetType = java.sql.Types.NUMERIC)
	@XmlAttribute(name="stopaPdv")
	private BigDecimal stopaPdv;

	@StoredFPCall(parametarName = "STOPA_PPOT", targetType = java.sql.Types.NUMERIC)
	@XmlAttribute(name="stopaPpot")
	private BigDecimal stopaPpot;

	@StoredFPCall(parametarName = "MJESTO_TROSKA_GAS_ID", targetType = java.sql.Types.NUMERIC)
	@XmlAttribute(name="mjestoTroskaGasId")
	private Long mjestoTroskaGasId;

	@StoredFPCall(parametarName = "MJESTO_TROSKA_SIFRA", targetType = java.sql.Types.VARCHAR)
	@XmlAttribute(name="mjestoTroskaSifra")
	private String mjestoTroskaSifra;

	@StoredFPCall(parametarName = "MJESTO_TROSKA_NAZIV", targetType = java.sql.Types.VARCHAR)
	@XmlAttribute(name="mjestoTroskaNaziv")
	private String mjestoTroskaNaziv;

	/**
	 * The field, getter and XML attribute use iznosPovratneNaknade, while the parameter is named
	 * POVRATNA_NAKNADA, so searching for one name will not find the other.
	 */
	@StoredFPCall(parametarName = "POVRATNA_NAKNADA", targetType = java.sql.Types.NUMERIC)
	@XmlAttribute(name="iznosPovratneNaknade")
	private BigDecimal iznosPovratneNaknade;

	@StoredFPCall(parametarName = "KNJIGOVODSTVENA_GRUPA", targetType = java.sql.Types.VARCHAR)
	@XmlAttribute(name="knjigovodstvenaGrupa")
	private String knjigovodstvenaGrupa;

	/**
	 * Like stornoId, it has no XML annotation and is therefore written as a child element named
	 * oznakaProizvoda; it is the only Integer among the numeric fields.
	 */
	@StoredFPCall(parametarName = "OZN_PROIZVODA", targetType = java.sql.Types.NUMERIC)
	private Integer oznakaProizvoda;

	
	
	@StoredFPCall(parametarName = "ID_REZERVACIJE", targetType = java.sql.Types.NUMERIC)
	@XmlAttribute(name="idRezervacije")
	private Long idRezervacije;
	
	@StoredFPCall(parametarName = "ID_TERAPEUTA", targetType = java.sql.Types.NUMERIC)
	@XmlAttribute(name="idTerapeuta")
	private Long idTerapeuta;

	@StoredFPCall(parametarName = "IME_PREZIME_TERAPEUTA", targetType = java.sql.Types.VARCHAR)
	@XmlAttribute(name="imePrezimeTerapeuta")
	private String imePrezimeTerapeuta;
	
	@StoredFPCall(parametarName = "PREUZETA_CIJENA", targetType = java.sql.Types.NUMERIC)
	@XmlAttribute(name="preuzetaCijena")
	private BigDecimal preuzetaCijena;
	
	
	@StoredFPCall(parametarName = "ISKORISTENA_KOLICINA", targetType = java.sql.Types.NUMERIC)
	@XmlAttribute(name="iskoristenaKolicina")
	private BigDecimal iskoristenaKolicina;
	
	/**
	 * Excluded from XML and carrying no StoredFPCall tag, so it appears in neither mapping and
	 * lives only in memory unless other code copies it somewhere.
	 */
	@XmlTransient
	private Long idStavkePriloga;

	/**
	 * The getters are not consulted by JAXB under field access; changing what one returns changes
	 * callers' view but not the XML output.
	 */
	public Long getId() {
		return Id;
	}

	public String getCjenikSifra() {
		return cjenikSifra;
	}

	public String getArtiklSifra() {
		return artiklSifra;
	}


	public Slijed getSlijed() {
		return slijed;
	}


	public BigDecimal getJedinicnaCijena() {
		return jedinicnaCijena;
	}


	public BigDecimal getJedinicnaCijenaOriginal() {
		return jedinicnaCijenaOriginal;
	}


	public BigDecimal getKolicina() {
		return kolicina;
	}


	public String getKomentar() {
		return komentar;
	}


	public String getNaziv() {
		return naziv;
	}


	public String getKraciNaziv() {
		return kraciNaziv;
	}


	public String getPoslanaNarudzba() {
		return poslanaNarudzba;
	}


	public Long getStornoId() {
		return stornoId;
	}


	public String getStornoTip() {
		return stornoTip;
	}


	public Date getVrijemeDodavanja() {
		return vrijemeDodavanja;
	}


	public BigDecimal getPostotakRacuna() {
		return postotakRacuna;
	}


	public Long getRedniBroj() {
		return redniBroj;
	}


	public String getPoreznaIsporukaSifra() {
		return poreznaIsporukaSifra;
	}


	public BigDecimal getIznos() {
		return iznos;
	}


	public BigDecimal getIznosPopust() {
		return iznosPopust;
	}


	public BigDecimal getIznosPdv() {
		return iznosPdv;
	}


	public BigDecimal getIznosPpot() {
		return iznosPpot;
	}


	public BigDecimal getStopaPopustMax() {
		return stopaPopustMax;
	}


	public BigDecimal getStopaPopust() {
		return stopaPopust;
	}


	public BigDecimal getStopaPdv() {
		return stopaPdv;
	}


	public BigDecimal getStopaPpot() {
		return stopaPpot;
	}


	public Long getMjestoTroskaGasId() {
		return mjestoTroskaGasId;
	}


	public String getMjestoTroskaSifra() {
		return mjestoTroskaSifra;
	}


	public String getMjestoTroskaNaziv() {
		return mjestoTroskaNaziv;
	}


	public BigDecimal getIznosPovratneNaknade() {
		return iznosPovratneNaknade;
	}


	public String getKnjigovodstvenaGrupa() {
		return knjigovodstvenaGrupa;
	}


	public Integer getOznakaProizvoda() {
		return oznakaProizvoda;
	}


	/**
	 * The backing field is spelled Id with a capital letter, so the assignment needs no this
	 * qualifier; renaming the field to id would make this line assign the parameter to itself.
	 */
	public void setId(Long id) {
		Id = id;
	}


	public void setCjenikSifra(String cjenikSifra) {
		this.cjenikSifra = cjenikSifra;
	}


	public void setArtiklSifra(String artiklSifra) {
		this.artiklSifra = artiklSifra;
	}


	public void setSlijed(Slijed slijed) {
		this.slijed = slijed;
	}


	/**
	 * Like every setter here it assigns without checks, so null, negative or zero amounts are
	 * accepted as given; a null simply drops the attribute from the XML.
	 */
	public void setJedinicnaCijena(BigDecimal jedinicnaCijena) {
		this.jedinicnaCijena = jedinicnaCijena;
	}


	public void setJedinicnaCijenaOriginal(BigDecimal jedinicnaCijenaOriginal) {
		this.jedinicnaCijenaOriginal = jedinicnaCijenaOriginal;
	}


	public void setKolicina(BigDecimal kolicina) {
		this.kolicina = kolicina;
	}


	public void setKomentar(String komentar) {
		this.komentar = komentar;
	}


	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}


	public void setKraciNaziv(String kraciNaziv) {
		this.kraciNaziv = kraciNaziv;
	}


	public void setPoslanaNarudzba(String poslanaNarudzba) {
		this.poslanaNarudzba = poslanaNarudzba;
	}


	public void setStornoId(Long stornoId) {
		this.stornoId = stornoId;
	}


	public void setStornoTip(String stornoTip) {
		this.stornoTip = stornoTip;
	}


	/**
	 * Stores the caller's Date object itself, not a copy, so mutating that Date afterwards changes
	 * the value this item reports and serializes.
	 */
	public void setVrijemeDodavanja(Date vrijemeDodavanja) {
		this.vrijemeDodavanja = vrijemeDodavanja;
	}


	public void setPostotakRacuna(BigDecimal postotakRacuna) {
		this.postotakRacuna = postotakRacuna;
	}


	/**
	 * redniBroj and stornoRedniBroj are separate fields with separate attributes; setting one
	 * never touches the other.
	 */
	public void setRedniBroj(Long redniBroj) {
		this.redniBroj = redniBroj;
	}


	public void setPoreznaIsporukaSifra(String poreznaIsporukaSifra) {
		this.poreznaIsporukaSifra = poreznaIsporukaSifra;
	}


	public void setIznos(BigDecimal iznos) {
		this.iznos = iznos;
	}


	public void setIznosPopust(BigDecimal iznosPopust) {
		this.iznosPopust = iznosPopust;
	}


	public void setIznosPdv(BigDecimal iznosPdv) {
		this.iznosPdv = iznosPdv;
	}


	public void setIznosPpot(BigDecimal iznosPpot) {
		this.iznosPpot = iznosPpot;
	}


	public void setStopaPopustMax(BigDecimal stopaPopustMax) {
		this.stopaPopustMax = stopaPopustMax;
	}


	public void setStopaPopust(BigDecimal stopaPopust) {
		this.stopaPopust = stopaPopust;
	}


	public void setStopaPdv(BigDecimal stopaPdv) {
		this.stopaPdv = stopaPdv;
	}


	public void setStopaPpot(BigDecimal stopaPpot) {
		this.stopaPpot = stopaPpot;
	}


	public void setMjestoTroskaGasId(Long mjestoTroskaGasId) {
		this.mjestoTroskaGasId = mjestoTroskaGasId;
	}


	public void setMjestoTroskaSifra(String mjestoTroskaSifra) {
		this.mjestoTroskaSifra = mjestoTroskaSifra;
	}


	public void setMjestoTroskaNaziv(String mjestoTroskaNaziv) {
		this.mjestoTroskaNaziv = mjestoTroskaNaziv;
	}


	public void setIznosPovratneNaknade(BigDecimal iznosPovratneNaknade) {
		this.iznosPovratneNaknade = iznosPovratneNaknade;
	}


	public void setKnjigovodstvenaGrupa(String knjigovodstvenaGrupa) {
		this.knjigovodstvenaGrupa = knjigovodstvenaGrupa;
	}


	public void setOznakaProizvoda(Integer oznakaProizvoda) {
		this.oznakaProizvoda = oznakaProizvoda;
	}

	/**
	 * The reservation and therapist fields below follow the same pattern as the earlier ones: each
	 * is both an XML attribute and a parameter.
	 */
	public Long getIdRezervacije() {
		return idRezervacije;
	}
	public void setIdRezervacije(Long idRezervacije) {
		this.idRezervacije = idRezervacije;
	}
	public Long getIdTerapeuta() {
		return idTerapeuta;
	}
	public void setIdTerapeuta(Long idTerapeuta) {
		this.idTerapeuta = idTerapeuta;
	}
	public BigDecimal getPreuzetaCijena() {
		return preuzetaCijena;
	}
	public void setPreuzetaCijena(BigDecimal preuzetaCijena) {
		this.preuzetaCijena = preuzetaCijena;
	}
	public String getImePrezimeTerapeuta() {
		return imePrezimeTerapeuta;
	}
	public void setImePrezimeTerapeuta(String imePrezimeTerapeuta) {
		this.imePrezimeTerapeuta = imePrezimeTerapeuta;
	}
	public Long getStornoRedniBroj() {
		return stornoRedniBroj;
	}
	public void setStornoRedniBroj(Long stornoRedniBroj) {
		this.stornoRedniBroj = stornoRedniBroj;
	}
	/**
	 * Returns the same nested item that was set, so edits through the returned reference change
	 * this item's XML output.
	 */
	public OfflineStavka getPrilog() {
		return prilog;
	}
	/**
	 * Accepts any Stavka, including null, which omits the prilog element. Passing this item or one
	 * that already links back to it creates a cycle that the recursive element mapping would
	 * follow when marshalling.
	 */
	public void setPrilog(OfflineStavka prilog) {
		this.prilog = prilog;
	}
	
	public Long getIdStavkePriloga() {
		return idStavkePriloga;
	}
	/**
	 * Setting this does not set prilog, and setting prilog does not fill this in, so callers must
	 * keep the two consistent themselves.
	 */
	public void setIdStavkePriloga(Long idStavkePriloga) {
		this.idStavkePriloga = idStavkePriloga;
	}

	public BigDecimal getIskoristenaKolicina() {
		return iskoristenaKolicina;
	}

	/**
	 * Like every other BigDecimal here, the value is kept exactly as passed, with no rounding or
	 * scale change, and it is written both as the iskoristenaKolicina attribute and as its
	 * parameter.
	 */
	public void setIskoristenaKolicina(BigDecimal iskoristenaKolicina) {
		this.iskoristenaKolicina = iskoristenaKolicina;
	}
}
