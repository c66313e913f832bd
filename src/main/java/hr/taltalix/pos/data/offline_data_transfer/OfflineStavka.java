/*
 * Holds one line item as a set of nullable values that JAXB reads and writes as a Stavka XML
 * element, while StoredFPCall pairs each field with a named parameter and a java.sql.Types target
 * type. Under field access JAXB binds the fields themselves, so XML names come from the
 * annotations, and getters and setters play no part in the mapping. A value can thus be filled
 * from XML and then carried by its parameter name, with Id the only field kept out of XML. No
 * method computes or checks anything; every accessor reads or writes exactly one field.
 */
package hr.taltalix.pos.data.offline_data_transfer;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.pos.data.maticni.Slijed;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * JAXB builds instances through the implicit no-argument constructor, which leaves every field
 * null because none has an initializer.
 */
@XmlRootElement(name = "Stavka")
@XmlAccessorType(XmlAccessType.FIELD)
public class OfflineStavka {

  /**
   * Excluded from XML, so an item read by JAXB has a null Id until setId is called, even though
   * the field still carries the ID parameter mapping.
   */
  @XmlTransient
  @StoredFPCall(parametarName = "ID",
      targetType = Types.NUMERIC)
  private Long Id;

  /**
   * Each attribute field left null is left out of the written element, and an absent attribute
   * leaves its field null on reading, so every value here is optional in XML.
   */
  @StoredFPCall(parametarName = "CJENIK_SIFRA",
      targetType = Types.VARCHAR)
  @XmlAttribute(name = "cjenikSifra")
  private String cjenikSifra;

  /**
   * The XML attribute is artiklSifra while the paired parameter is ARTIKAL_SIFRA; the two names
   * are set independently and must each match their own side.
   */
  @StoredFPCall(parametarName = "ARTIKAL_SIFRA",
      targetType = Types.VARCHAR)
  @XmlAttribute(name = "artiklSifra")
  private String artiklSifra;

  /**
   * Bound as a child element rather than an attribute, and its annotation is the only one that
   * names an innerObject, Slijed, alongside a VARCHAR target type under the parameter SLIJEDOVI.
   */
  @StoredFPCall(parametarName = "SLIJEDOVI",
      targetType = Types.VARCHAR,
      innerObject = Slijed.class)
  @XmlElement(name = "Slijed")
  private Slijed slijed;

  /**
   * BigDecimal attributes are written as plain decimal text, so a value such as 12.50 keeps its
   * trailing zero in the XML.
   */
  @StoredFPCall(parametarName = "JEDINICNA_CIJENA",
      targetType = Types.NUMERIC)
  @XmlAttribute(name = "jedinicnaCijena")
  private BigDecimal jedinicnaCijena;

  @StoredFPCall(parametarName = "JEDINICNA_CIJENA_ORIGINAL",
      targetType = Types.NUMERIC)
  @XmlAttribute(name = "jedinicnaCijenaOriginal")
  private BigDecimal jedinicnaCijenaOriginal;

  @StoredFPCall(parametarName = "KOLICINA",
      targetType = Types.NUMERIC)
  @XmlAttribute(name = "kolicina")
  private BigDecimal kolicina;

  @StoredFPCall(parametarName = "KOMENTAR",
      targetType = Types.VARCHAR)
  @XmlAttribute(name = "komentar")
  private String komentar;

  @StoredFPCall(parametarName = "NAZIV",
      targetType = Types.VARCHAR)
  @XmlAttribute(name = "naziv")
  private String naziv;

  @StoredFPCall(parametarName = "KRACI_NAZIV",
      targetType = Types.VARCHAR)
  @XmlAttribute(name = "kraciNaziv")
  private String kraciNaziv;

  @StoredFPCall(parametarName = "POSLANA_NARUDZBA",
      targetType = Types.VARCHAR)
  @XmlAttribute(name = "poslanaNarudzba")
  private String poslanaNarudzba;

  /**
   * The attribute keeps the field name stornoRbr, the parameter is RBR_STORNA, and the accessors
   * are getStornoRedniBroj and setStornoRedniBroj; renaming the accessors leaves the XML
   * unchanged, renaming the attribute does not.
   */
  @StoredFPCall(parametarName = "RBR_STORNA",
      targetType = Types.NUMERIC)
  @XmlAttribute(name = "stornoRbr")
  private Long stornoRbr;

  @StoredFPCall(parametarName = "STORNO_TIP",
      targetType = Types.VARCHAR)
  @XmlAttribute(name = "stornoTip")
  private String stornoTip;

  /**
   * JAXB writes a java.util.Date attribute in xs:dateTime form and parses that form back; the
   * paired target type is TIMESTAMP.
   */
  @StoredFPCall(parametarName = "VRIJEME_DODAVANJA",
      targetType = Types.TIMESTAMP)
  @XmlAttribute(name = "vrijemeDodavanja")
  private Date vrijemeDodavanja;

  @StoredFPCall(parametarName = "POSTOTAK_RACUNA",
      targetType = Types.NUMERIC)
  @XmlAttribute(name = "postotakRacuna")
  private BigDecimal postotakRacuna;

  @StoredFPCall(parametarName = "REDNI_BROJ",
      targetType = Types.NUMERIC)
  @XmlAttribute(name = "redniBroj")
  private Long redniBroj;

  @StoredFPCall(parametarName = "POREZNA_ISPORUKA_SIFRA",
      targetType = Types.VARCHAR)
  @XmlAttribute(name = "poreznaIsporukaSifra")
  private String poreznaIsporukaSifra;

  @StoredFPCall(parametarName = "IZNOS",
      targetType = Types.NUMERIC)
  @XmlAttribute(name = "iznos")
  private BigDecimal iznos;

  @StoredFPCall(parametarName = "IZNOS_POPUST",
      targetType = Types.NUMERIC)
  @XmlAttribute(name = "iznosPopust")
  private BigDecimal iznosPopust;

  @StoredFPCall(parametarName = "IZNOS_PDV",
      targetType = Types.NUMERIC)
  @XmlAttribute(name = "iznosPdv")
  private BigDecimal iznosPdv;

  @StoredFPCall(parametarName = "IZNOS_PPOT",
      targetType = Types.NUMERIC)
  @XmlAttribute(name = "iznosPpot")
  private BigDecimal iznosPpot;

  @StoredFPCall(parametarName = "STOPA_POPUST_MAX",
      targetType = Types.NUMERIC)
  @XmlAttribute(name = "stopaPopustMax")
  private BigDecimal stopaPopustMax;

  @StoredFPCall(parametarName = "STOPA_POPUST",
      targetType = Types.NUMERIC)
  @XmlAttribute(name = "stopaPopust")
  private BigDecimal stopaPopust;

  @StoredFPCall(parametarName = "STOPA_PDV",
      targetType = Types.NUMERIC)
  @XmlAttribute(name = "stopaPdv")
  private BigDecimal stopaPdv;

  @StoredFPCall(parametarName = "STOPA_PPOT",
      targetType = Types.NUMERIC)
  @XmlAttribute(name = "stopaPpot")
  private BigDecimal stopaPpot;

  @StoredFPCall(parametarName = "MJESTO_TROSKA_GAS_ID",
      targetType = Types.NUMERIC)
  @XmlAttribute(name = "mjestoTroskaGasId")
  private Long mjestoTroskaGasId;

  @StoredFPCall(parametarName = "MJESTO_TROSKA_SIFRA",
      targetType = Types.VARCHAR)
  @XmlAttribute(name = "mjestoTroskaSifra")
  private String mjestoTroskaSifra;

  @StoredFPCall(parametarName = "MJESTO_TROSKA_NAZIV",
      targetType = Types.VARCHAR)
  @XmlAttribute(name = "mjestoTroskaNaziv")
  private String mjestoTroskaNaziv;


  /**
   * Parameter POVRATNA_NAKNADA and attribute iznosPovratneNaknade differ in wording, so a search
   * by one name will not find the other.
   */
  @StoredFPCall(parametarName = "POVRATNA_NAKNADA",
      targetType = Types.NUMERIC)
  @XmlAttribute(name = "iznosPovratneNaknade")
  private BigDecimal iznosPovratneNaknade;

  @StoredFPCall(parametarName = "ID_KALKULACIJE",
      targetType = Types.NUMERIC)
  @XmlAttribute(name = "idKalkulacije")
  private Long idKalkulacije;

  @StoredFPCall(parametarName = "KNJIGOVODSTVENA_GRUPA",
      targetType = Types.VARCHAR)
  @XmlAttribute(name = "knjigovodstvenaGrupa")
  private String knjigovodstvenaGrupa;

  /**
   * Has no XML annotation, yet field access still binds it, as a child element named
   * oznakaProizvoda rather than an attribute; unlike the Long identifiers it is an Integer, though
   * its target type is also NUMERIC.
   */
  @StoredFPCall(parametarName = "OZN_PROIZVODA",
      targetType = Types.NUMERIC)
  private Integer oznakaProizvoda;

  @StoredFPCall(parametarName = "ID_REZERVACIJE", targetType = Types.NUMERIC)
  @XmlAttribute(name = "idRezervacije")
  private Long idRezervacije;

  @StoredFPCall(parametarName = "ID_TERAPEUTA", targetType = Types.NUMERIC)
  @XmlAttribute(name = "idTerapeuta")
  private Long idTerapeuta;

  @StoredFPCall(parametarName = "IME_PREZIME_TERAPEUTA", targetType = Types.VARCHAR)
  @XmlAttribute(name = "imePrezimeTerapeuta")
  private String imePrezimeTerapeuta;

  @StoredFPCall(parametarName = "PREUZETA_CIJENA", targetType = Types.NUMERIC)
  @XmlAttribute(name = "preuzetaCijena")
  private BigDecimal preuzetaCijena;
  @StoredFPCall(parametarName = "ISKORISTENA_KOLICINA", targetType = Types.NUMERIC)
  @XmlAttribute(name = "iskoristenaKolicina")
  private BigDecimal iskoristenaKolicina;
  /**
   * Mapped to attribute redniBrojStavkePriloga and parameter RBR_PRILOGA; its getter is
   * getRedniBrojStavkePriloga and its setter setStavkePrilogaRbr, whose argument idStavkePriloga
   * is stored unchanged.
   */
  @StoredFPCall(parametarName = "RBR_PRILOGA", targetType = Types.NUMERIC)
  @XmlAttribute(name = "redniBrojStavkePriloga")
  private Long stavkaPrilogaRbr;

  @StoredFPCall(parametarName = "LOY_IZNOS_POPUST", targetType = Types.NUMERIC)
  @XmlAttribute(name = "loyaltyIznosPopust")
  private BigDecimal loyaltyIznosPopust;

  @StoredFPCall(parametarName = "LOY_STOPA_POPUST", targetType = Types.NUMERIC)
  @XmlAttribute(name = "loyaltyStopaPopust")
  private BigDecimal loyaltyStopaPopust;

  /**
   * Field and accessors spell tehnoloskGrupa, while the attribute is tehnoloskaGrupa and the
   * parameter TEHNOLOSKA_GRUPA; XML input must use the attribute spelling or the field stays null.
   */
  @StoredFPCall(parametarName = "TEHNOLOSKA_GRUPA", targetType = Types.VARCHAR)
  @XmlAttribute(name = "tehnoloskaGrupa")
  private String tehnoloskGrupa;

  @StoredFPCall(parametarName = "SIFRA", targetType = Types.VARCHAR)
  @XmlAttribute(name = "sifra")
  private String sifra;

  /**
   * Its accessors sit among the kolicina and komentar accessors rather than near the field.
   */
  @StoredFPCall(parametarName = "OSNOVICA_ZA_POREZ",
      targetType = Types.NUMERIC)
  @XmlAttribute(name = "osnovicaZaPorez")
  private BigDecimal osnovicaZaPorez;

  @StoredFPCall(parametarName = "KPD", targetType = Types.VARCHAR)
  @XmlAttribute(name = "kpd")
  private String kpd;

  @StoredFPCall(parametarName = "POREZNA_OZNAKA", targetType = Types.VARCHAR)
  @XmlAttribute(name = "poreznaOznaka")
  private String poreznaOznaka;

  /**
   * Returns null for any item built from XML until setId has run, since unmarshalling never fills
   * this field.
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

  /**
   * Returns the nested Slijed instance itself, so changes made through it show in this item.
   */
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

  public String getStornoTip() {
    return stornoTip;
  }

  /**
   * Returns the stored Date instance itself rather than a copy, so changing it through the
   * returned reference changes this item.
   */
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

  /**
   * Reads the one value besides Slijed that travels as a child element rather than an attribute.
   */
  public Integer getOznakaProizvoda() {
    return oznakaProizvoda;
  }

  /**
   * Writes the capitalised Id field, the only way within this class for Id to get a value.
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

  public void setJedinicnaCijena(BigDecimal jedinicnaCijena) {
    this.jedinicnaCijena = jedinicnaCijena;
  }

  public void setJedinicnaCijenaOriginal(BigDecimal jedinicnaCijenaOriginal) {
    this.jedinicnaCijenaOriginal = jedinicnaCijenaOriginal;
  }

  public void setKolicina(BigDecimal kolicina) {
    this.kolicina = kolicina;
  }

  public BigDecimal getOsnovicaZaPorez() {
    return osnovicaZaPorez;
  }

  public void setOsnovicaZaPorez(BigDecimal osnovicaZaPorez) {
    this.osnovicaZaPorez = osnovicaZaPorez;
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

  public void setStornoTip(String stornoTip) {
    this.stornoTip = stornoTip;
  }

  /**
   * Stores the given Date reference as is; later changes to that Date by the caller show here.
   */
  public void setVrijemeDodavanja(Date vrijemeDodavanja) {
    this.vrijemeDodavanja = vrijemeDodavanja;
  }

  public void setPostotakRacuna(BigDecimal postotakRacuna) {
    this.postotakRacuna = postotakRacuna;
  }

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

  /**
   * Reads stornoRbr under a longer name; the XML attribute still uses stornoRbr.
   */
  public Long getStornoRedniBroj() {
    return stornoRbr;
  }

  /**
   * Writes stornoRbr; the argument name differs from the field but the value is stored unchanged.
   */
  public void setStornoRedniBroj(Long stornoRedniBroj) {
    this.stornoRbr = stornoRedniBroj;
  }

  /**
   * Reads stavkaPrilogaRbr, which the XML names redniBrojStavkePriloga.
   */
  public Long getRedniBrojStavkePriloga() {
    return stavkaPrilogaRbr;
  }

  /**
   * The setter name does not mirror the getter name, so code that pairs accessors by name will not
   * match these two.
   */
  public void setStavkePrilogaRbr(Long idStavkePriloga) {
    this.stavkaPrilogaRbr = idStavkePriloga;
  }

  public BigDecimal getIskoristenaKolicina() {
    return iskoristenaKolicina;
  }

  public void setIskoristenaKolicina(BigDecimal iskoristenaKolicina) {
    this.iskoristenaKolicina = iskoristenaKolicina;
  }

  /**
   * Loyalty setters come before their getters; each pair reads and writes only its own field,
   * independent of iznosPopust and stopaPopust.
   */
  public void setLoyaltyIznosPopust(BigDecimal loyaltyIznosPopust) {
    this.loyaltyIznosPopust = loyaltyIznosPopust;
  }

  public void setLoyaltyStopaPopust(BigDecimal loyaltyStopaPopust) {
    this.loyaltyStopaPopust = loyaltyStopaPopust;
  }

  public BigDecimal getLoyaltyIznosPopust() {
    return loyaltyIznosPopust;
  }

  public BigDecimal getLoyaltyStopaPopust() {
    return loyaltyStopaPopust;
  }

  /**
   * Reads the field whose XML attribute is tehnoloskaGrupa; the accessor keeps the field's
   * spelling.
   */
  public String getTehnoloskGrupa() {
    return tehnoloskGrupa;
  }

  public void setTehnoloskGrupa(String tehnoloskGrupa) {
    this.tehnoloskGrupa = tehnoloskGrupa;
  }

  public void setSifra(String sifra) {
    this.sifra = sifra;
  }

  public String getSifra() {
    return sifra;
  }

  public Long getIdKalkulacije() {
    return idKalkulacije;
  }

  /**
   * Stores the Long as given; any value, including null, passes, and null leaves the idKalkulacije
   * attribute out of written XML.
   */
  public void setIdKalkulacije(Long idKalkulacije) {
    this.idKalkulacije = idKalkulacije;
  }

  public String getKpd() {
    return kpd;
  }

  /**
   * Stores the string as given; nothing here checks its length or format, so empty text is written
   * as an empty kpd attribute while null omits it.
   */
  public void setKpd(String kpd) {
    this.kpd = kpd;
  }

  public String getPoreznaOznaka() {
    return poreznaOznaka;
  }

  /**
   * Last of the mapped fields; like every setter it accepts null, which removes the poreznaOznaka
   * attribute from written XML.
   */
  public void setPoreznaOznaka(String poreznaOznaka) {
    this.poreznaOznaka = poreznaOznaka;
  }
}
