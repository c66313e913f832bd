/*
 * Holds one Racun record, with its line items and payments, for offline transfer, and binds it two
 * ways at once. JAXB annotations under field access turn most scalar fields into attributes of the
 * Racun element and the two lists into wrapped child elements. Each StoredFPCall annotation pairs
 * a scalar field with a parameter name and a java.sql.Types code. Almost every method is a plain
 * accessor over its own field. The only logic is in hasFiskaliziranaNapojnica and isFiskaliziran,
 * which read the tip fields and three code pairs (zastitniKod/jir, pdZki/pdJir,
 * predracunZki/predracunJir) without changing any state.
 */
package hr.taltalix.pos.data.offline_data_transfer;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.dataSerilaizers.DateAdapter;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Field access means JAXB reads and writes the fields directly, bypassing the getters and setters,
 * and binds every non-static, non-transient field. Fields with no XML annotation are still
 * written, as child elements named after the field.
 */
@XmlRootElement(name = "Racun")
@XmlAccessorType(XmlAccessType.FIELD)
public class OfflineRacun {

	/**
	 * id, kasaSifra and idKaseOffline have no XML annotation, so under field access they appear as
	 * child elements rather than attributes. The parameter name for idKaseOffline is ID_KASE, not
	 * a spelling of the field name, so renaming either side must keep that pairing.
	 */
	@StoredFPCall(parametarName = "ID", targetType = Types.NUMERIC)
	private Long id;
	@StoredFPCall(parametarName = "KASA_SIFRA", targetType = Types.VARCHAR)
	private String kasaSifra;
	@StoredFPCall(parametarName = "ID_KASE", targetType = Types.NUMERIC)
	private Long idKaseOffline;
	/**
	 * godina is a primitive int, so a Racun element without this attribute unmarshals to 0 rather
	 * than null, and marshalling always writes it. brojIspisa, stol, stolica and brojGostiju
	 * behave the same way, while the Integer and Long fields can stay null and are then left out
	 * of the XML.
	 */
	@StoredFPCall(parametarName = "GODINA", targetType = Types.NUMERIC)
	@XmlAttribute(name = "godina")
	private int godina;
	@StoredFPCall(parametarName = "REDNI_BROJ_NARUDZBE", targetType = Types.NUMERIC)
	@XmlAttribute(name = "redniBrojNarudzbe")
	private Integer redniBrojNarudzbe;
	@StoredFPCall(parametarName = "REDNI_BROJ_RACUNA", targetType = Types.NUMERIC)
	@XmlAttribute(name = "redniBrojRacuna")
	private Integer redniBrojRacuna;
	@StoredFPCall(parametarName = "SIFRA_CJENIKA", targetType = Types.VARCHAR)
	@XmlAttribute(name = "cjenikSifra")
	private String sifraCjenika;
	/**
	 * The XML attribute korisnikSifra, the parameter SIFRA_KONOBARA and the field sifraKonobara
	 * are three different names for one value. Renaming the field is harmless, but the attribute
	 * and parameter strings must stay fixed for documents written with them to keep binding;
	 * creatorSifra and SIFRA_CREATORA below follow the same pattern.
	 */
	@StoredFPCall(parametarName = "SIFRA_KONOBARA", targetType = Types.VARCHAR)
	@XmlAttribute(name = "korisnikSifra")
	private String sifraKonobara;
	@StoredFPCall(parametarName = "SIFRA_CREATORA", targetType = Types.VARCHAR)
	@XmlAttribute(name = "creatorSifra")
	private String sifraCreator;
	@StoredFPCall(parametarName = "BROJ_ISPISA", targetType = Types.NUMERIC)
	@XmlAttribute(name = "brojIspisa")
	private int brojIspisa;
	/**
	 * These Date attributes have no adapter, so JAXB writes and reads them in its default
	 * xsd:dateTime text form and pairs them with Types.TIMESTAMP; only datum below goes through
	 * DateAdapter.
	 */
	@StoredFPCall(parametarName = "DATUM_I_VRIJEME", targetType = Types.TIMESTAMP)
	@XmlAttribute(name = "datumVrijeme")
	private Date datumVrijeme;
	@StoredFPCall(parametarName = "VRIJEME_OTVARANJA", targetType = Types.TIMESTAMP)
	@XmlAttribute(name = "vrijemeOtvaranja")
	private Date vrijemeOtvaranja;
	/**
	 * datum is the one Date whose attribute text is controlled by DateAdapter, and the one paired
	 * with Types.DATE instead of Types.TIMESTAMP.
	 */
	@StoredFPCall(parametarName = "DATUM", targetType = Types.DATE)
	@XmlAttribute(name = "datum")
	@XmlJavaTypeAdapter(DateAdapter.class)
	private Date datum;
	@StoredFPCall(parametarName = "STOL", targetType = Types.NUMERIC)
	@XmlAttribute(name = "stol")
	private int stol;
	@StoredFPCall(parametarName = "STOLICA", targetType = Types.NUMERIC)
	@XmlAttribute(name = "stolica")
	private int stolica;
	@StoredFPCall(parametarName = "BROJ_GOSTIJU", targetType = Types.NUMERIC)
	@XmlAttribute(name = "brojGostiju")
	private int brojGostiju;
	@StoredFPCall(parametarName = "KONOBAR_PODACI", targetType = Types.VARCHAR)
	@XmlAttribute(name = "konobarPodaci")
	private String konobarPodaci;
	@StoredFPCall(parametarName = "NAZIV_KON_ZA_ISPIS", targetType = Types.VARCHAR)
	@XmlAttribute(name = "nazivKonZaIspis")
	private String nazivKonZaIspis;
	@StoredFPCall(parametarName = "OIB_KONOBARA", targetType = Types.VARCHAR)
	@XmlAttribute(name = "konobarOib")
	private String konobarOib;
	@StoredFPCall(parametarName = "DOMACA_VALUTA", targetType = Types.VARCHAR)
	@XmlAttribute(name = "domacaValuta")
	private String domacaValuta;
	@StoredFPCall(parametarName = "STRANA_VALUTA", targetType = Types.VARCHAR)
	@XmlAttribute(name = "stranaValuta")
	private String stranaValuta;
	/**
	 * tecaj and tecajIzracun are separate values; nothing in this class derives one from the
	 * other, so each must be set on its own.
	 */
	@StoredFPCall(parametarName = "TECAJ", targetType = Types.NUMERIC)
	@XmlAttribute(name = "tecaj")
	private BigDecimal tecaj;
	@StoredFPCall(parametarName = "TECAJ_IZRACUN", targetType = Types.NUMERIC)
	@XmlAttribute(name = "tecajIzracun")
	private BigDecimal tecajIzracun;
	/**
	 * The storno fields are nullable wrappers. Their XML names (redniBrojStorno, godinaStorno,
	 * stornoTip) and parameter names (STORNO_RBN, STORNO_GODINA, STORNO_TIP) cannot be built from
	 * the field names, so each mapping has to be kept by hand.
	 */
	@StoredFPCall(parametarName = "STORNO_RBN", targetType = Types.NUMERIC)
	@XmlAttribute(name = "redniBrojStorno")
	private Integer redniBrojStorno;
	@StoredFPCall(parametarName = "STORNO_GODINA", targetType = Types.NUMERIC)
	@XmlAttribute(name = "godinaStorno")
	private Integer godinaStorno;
	@StoredFPCall(parametarName = "STORNO_TIP", targetType = Types.VARCHAR)
	@XmlAttribute(name = "stornoTip")
	private String tipStorna;
	@StoredFPCall(parametarName = "POREZNI_DOG_SIFRA", targetType = Types.VARCHAR)
	@XmlAttribute(name = "porezniDogadjajSifra")
	private String porezniDogadjajSifra;
	@StoredFPCall(parametarName = "POREZNI_DOG_NAZIV", targetType = Types.VARCHAR)
	@XmlAttribute(name = "porezniDogadjajNaziv")
	private String porezniDogadjajNaziv;
	@StoredFPCall(parametarName = "CJENIK_NAZIV", targetType = Types.VARCHAR)
	@XmlAttribute(name = "cjenikNaziv")
	private String cjenikNaziv;
	@StoredFPCall(parametarName = "NAPOMENA", targetType = Types.VARCHAR)
	@XmlAttribute(name = "napomena")
	private String napomena;
	/**
	 * total and the discount fields are stored as given; no method here checks them against each
	 * other or against the line items.
	 */
	@StoredFPCall(parametarName = "TOTAL", targetType = Types.NUMERIC)
	@XmlAttribute(name = "total")
	private BigDecimal total;
	@StoredFPCall(parametarName = "IZNOS_POPUST", targetType = Types.NUMERIC)
	@XmlAttribute(name = "popustIznos")
	private BigDecimal popustIznos;
	@StoredFPCall(parametarName = "STOPA_POPUST", targetType = Types.NUMERIC)
	@XmlAttribute(name = "popustStopa")
	private BigDecimal popustStopa;
	@StoredFPCall(parametarName = "POPUST_TIP", targetType = Types.VARCHAR)
	@XmlAttribute(name = "popustTip")
	private String popustTip;
	/**
	 * jir and zastitniKod form the first pair checked by isFiskaliziran. A non-empty zastitniKod
	 * with a null or empty jir makes the record count as not fiscalized, while any other
	 * combination passes that check.
	 */
	@StoredFPCall(parametarName = "JIR", targetType = Types.VARCHAR)
	@XmlAttribute(name = "jir")
	private String jir;
	@StoredFPCall(parametarName = "ZASTITNI_KOD", targetType = Types.VARCHAR)
	@XmlAttribute(name = "zastitniKod")
	private String zastitniKod;
	/**
	 * pdJir/pdZki is the second code pair checked the same way in isFiskaliziran;
	 * predracunJir/predracunZki further down is the third.
	 */
	@StoredFPCall(parametarName = "PD_JIR", targetType = Types.VARCHAR)
	@XmlAttribute(name = "pdJir")
	private String pdJir;
	@StoredFPCall(parametarName = "PD_ZKI", targetType = Types.VARCHAR)
	@XmlAttribute(name = "pdZki")
	private String pdZki;
	@StoredFPCall(parametarName = "PARAGON", targetType = Types.VARCHAR)
	@XmlAttribute(name = "paragonRbr")
	private String paragonRbr;
	@StoredFPCall(parametarName = "MJESTO_PRIHODA", targetType = Types.VARCHAR)
	@XmlAttribute(name = "sifraMjestaPrihoda")
	private String sifraMjestaPrihoda;
	/**
	 * Boolean rather than boolean, so null is a third state distinct from false, and a null value
	 * is left out of the XML.
	 */
	@StoredFPCall(parametarName = "FOREIGN_OPERATOR", targetType = Types.BOOLEAN)
	@XmlAttribute(name = "foreignOperator")
	private Boolean foreignOperator;
	@StoredFPCall(parametarName = "PARAGON_SI", targetType = Types.VARCHAR)
	@XmlAttribute(name = "paragonSI")
	private String paragonSI;
	@StoredFPCall(parametarName = "PARAGON_SET", targetType = Types.VARCHAR)
	@XmlAttribute(name = "paragonSet")
	private String paragonSet;
	@StoredFPCall(parametarName = "PARAGON_SERIJA", targetType = Types.VARCHAR)
	@XmlAttribute(name = "paragonSerija")
	private String paragonSerija;
	@StoredFPCall(parametarName = "LOYALTY_BROJ", targetType = Types.VARCHAR)
	@XmlAttribute(name = "loyaltyBroj")
	private String loyaltyBroj;
	@StoredFPCall(parametarName = "LOYALTY_IME_PREZIME", targetType = Types.VARCHAR)
	@XmlAttribute(name = "loyaltyImePrezime")
	private String loyaltyImePrezime;
	@StoredFPCall(parametarName = "PREPAID_CARD", targetType = Types.VARCHAR)
	@XmlAttribute(name = "prepaidCard")
	private String prepaidCard;
	@StoredFPCall(parametarName = "BROJ_NAPLATA", targetType = Types.NUMERIC)
	@XmlAttribute(name = "brojNaplata")
	private Integer brojNaplata;
	@StoredFPCall(parametarName = "VRIJEME_FISKALIZACIJE", targetType = Types.TIMESTAMP)
	@XmlAttribute(name = "vrijemeFiskalizacije")
	private Date vrijemeFiskalizacije;
	/**
	 * The line items carry no StoredFPCall annotation, so they are not among the parameters. In
	 * XML they sit under a Stavke wrapper with one Stavka element each, and a null list writes no
	 * wrapper at all.
	 */
	@XmlElementWrapper(name = "Stavke")
	@XmlElement(name = "Stavka")
	private List<OfflineStavka> stavkeRacuna;
	/**
	 * Payments follow the same pattern under NaplateRacuna/NaplataRacuna. brojNaplata above is a
	 * separate field and is not computed from this list's size.
	 */
	@XmlElementWrapper(name = "NaplateRacuna")
	@XmlElement(name = "NaplataRacuna")
	private List<OfflineNaplata> naplateRacuna;
	@StoredFPCall(parametarName = "VANJSKI_SUSTAV", targetType = Types.VARCHAR)
	@XmlAttribute(name = "vanjskiSustav")
	private String vanjskiSustav;
	@StoredFPCall(parametarName = "PAYCARD_ID", targetType = Types.VARCHAR)
	@XmlAttribute(name = "paycardId")
	private String paycardId;
	@StoredFPCall(parametarName = "KOMENTAR_NARUDZBE", targetType = Types.VARCHAR)
	@XmlAttribute(name = "komentarNarudzbe")
	private String komentarNarudzbe;
	@StoredFPCall(parametarName = "RBR_PREDRACUNA", targetType = Types.VARCHAR)
	@XmlAttribute(name = "predracunRBR")
	private String predracunRBR;
	/**
	 * This count is paired with Types.INTEGER, whereas the other counters use Types.NUMERIC.
	 */
	@StoredFPCall(parametarName = "BR_ISPISA_PREDRACUNA", targetType = Types.INTEGER)
	@XmlAttribute(name = "brojIspisaPredracuna")
	private Integer brojIspisaPredracuna;
	@StoredFPCall(parametarName = "ID_STORNO_AUTORIZIRAO", targetType = Types.NUMERIC)
	@XmlAttribute(name = "idStornoAutorizirao")
	private Long idStornoAutorizirao;
	@StoredFPCall(parametarName = "STORNO_AUTORIZIRAO", targetType = Types.VARCHAR)
	@XmlAttribute(name = "stornoAutorizirao")
	private String stornoAutorizirao;
	@StoredFPCall(parametarName = "PREDRACUN_JIR", targetType = Types.VARCHAR)
	@XmlAttribute(name = "predracunJir")
	private String predracunJir;
	@StoredFPCall(parametarName = "PREDRACUN_ZKI", targetType = Types.VARCHAR)
	@XmlAttribute(name = "predracunZki")
	private String predracunZki;
	@StoredFPCall(parametarName = "TIP_DOKUMENTA", targetType = Types.VARCHAR)
	@XmlAttribute(name = "tipDokumenta")
	private String tipDokumenta;
	@StoredFPCall(parametarName = "QR_TEKST", targetType = Types.VARCHAR)
	@XmlAttribute(name = "qrText")
	private String qrText;
	@StoredFPCall(parametarName = "RBR_DATA", targetType = Types.NUMERIC)
	@XmlAttribute(name = "rbrData")
	private Integer rbrData;
	/**
	 * napojnicaIznos and vrijemeFiskalizacijeNapojnice are read together.
	 * hasFiskaliziranaNapojnica needs both to be non-null, and isFiskaliziran fails when the
	 * amount is set but the time is null.
	 */
	@StoredFPCall(parametarName = "NAPOJNICA_IZNOS", targetType = Types.NUMERIC)
	@XmlAttribute(name = "napojnicaIznos")
	private BigDecimal napojnicaIznos;
	/**
	 * totalBezPrepaida is stored independently of total; no method here relates the two.
	 */
	@StoredFPCall(parametarName = "TOTAL_BEZ_PREPAIDA", targetType = Types.NUMERIC)
	@XmlAttribute(name = "totalBezPrepaida")
	private BigDecimal totalBezPrepaida;
	@StoredFPCall(parametarName = "VRIJEME_FISK_NAPOJNICE", targetType = Types.TIMESTAMP)
	@XmlAttribute(name = "vrijemeFiskalizacijeNapojnice")
	private Date vrijemeFiskalizacijeNapojnice;
	/**
	 * isFiskPotpis is written through setFiskPotpis, and field access lets JAXB fill and emit it
	 * directly under the attribute isFiskPotpis.
	 */
	@StoredFPCall(parametarName = "FISK_POTPIS", targetType = Types.BOOLEAN)
	@XmlAttribute(name = "isFiskPotpis")
	private Boolean isFiskPotpis;
	@StoredFPCall(parametarName = "LOY_STOPA_POPUST", targetType = Types.NUMERIC)
	@XmlAttribute(name = "loyaltyStopaPopust")
	private BigDecimal loyaltyStopaPopust;
	@StoredFPCall(parametarName = "LOY_IZNOS_POPUST", targetType = Types.NUMERIC)
	@XmlAttribute(name = "loyaltyIznosPopust")
	private BigDecimal loyaltyIznosPopust;
	@StoredFPCall(parametarName = "LOY_INVOICE", targetType = Types.VARCHAR)
	@XmlAttribute(name = "loyaltyInvoice")
	private String loyaltyInvoice;
	@StoredFPCall(parametarName = "NAPOJNICA_VEZA", targetType = Types.NUMERIC)
	@XmlAttribute(name = "napojnicaVeza")
	private Long napojnicaVeza;

	public BigDecimal getTotalBezPrepaida() {
		return totalBezPrepaida;
	}

	public void setTotalBezPrepaida(BigDecimal totalBezPrepaida) {
		this.totalBezPrepaida = totalBezPrepaida;
	}

	public Long getId() {
		return id;
	}

	public Long getIdKaseOffline() {
		return idKaseOffline;
	}

	public int getGodina() {
		return godina;
	}

	public Integer getRedniBrojNarudzbe() {
		return redniBrojNarudzbe;
	}

	public Integer getRedniBrojRacuna() {
		return redniBrojRacuna;
	}

	public String getKasaSifra() {
		return kasaSifra;
	}

	public String getSifraCjenika() {
		return sifraCjenika;
	}

	public String getSifraKonobara() {
		return sifraKonobara;
	}

	public String getSifraCreator() {
		return sifraCreator;
	}

	public Date getDatumVrijeme() {
		return datumVrijeme;
	}

	public int getBrojIspisa() {
		return brojIspisa;
	}

	public Date getVrijemeOtvaranja() {
		return vrijemeOtvaranja;
	}

	public Date getDatum() {
		return datum;
	}

	public int getStol() {
		return stol;
	}

	public int getStolica() {
		return stolica;
	}

	public int getBrojGostiju() {
		return brojGostiju;
	}

	public String getKonobarPodaci() {
		return konobarPodaci;
	}

	public String getNazivKonZaIspis() {
		return nazivKonZaIspis;
	}

	public String getKonobarOib() {
		return konobarOib;
	}

	public String getDomacaValuta() {
		return domacaValuta;
	}

	public String getStranaValuta() {
		return stranaValuta;
	}

	public BigDecimal getTecaj() {
		return tecaj;
	}

	public BigDecimal getTecajIzracun() {
		return tecajIzracun;
	}

	public void setTecajIzracun(BigDecimal tecajIzracun) {
		this.tecajIzracun = tecajIzracun;
	}

	public Integer getRedniBrojStorno() {
		return redniBrojStorno;
	}

	public Integer getGodinaStorno() {
		return godinaStorno;
	}

	public String getTipStorna() {
		return tipStorna;
	}

	public void setTipStorna(String tipStorna) {
		this.tipStorna = tipStorna;
	}

	public String getPorezniDogadjajSifra() {
		return porezniDogadjajSifra;
	}

	public String getPorezniDogadjajNaziv() {
		return porezniDogadjajNaziv;
	}

	public String getCjenikNaziv() {
		return cjenikNaziv;
	}

	public String getNapomena() {
		return napomena;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public BigDecimal getPopustIznos() {
		return popustIznos;
	}

	public BigDecimal getPopustStopa() {
		return popustStopa;
	}

	public String getPopustTip() {
		return popustTip;
	}

	public String getJir() {
		return jir;
	}

	public String getZastitniKod() {
		return zastitniKod;
	}

	public String getParagonRbr() {
		return paragonRbr;
	}

	public String getSifraMjestaPrihoda() {
		return sifraMjestaPrihoda;
	}

	public Boolean getForeignOperator() {
		return foreignOperator;
	}

	public String getParagonSI() {
		return paragonSI;
	}

	public String getParagonSet() {
		return paragonSet;
	}

	public String getParagonSerija() {
		return paragonSerija;
	}

	public String getLoyaltyBroj() {
		return loyaltyBroj;
	}

	public String getLoyaltyImePrezime() {
		return loyaltyImePrezime;
	}

	public String getPrepaidCard() {
		return prepaidCard;
	}

	public Integer getBrojNaplata() {
		return brojNaplata;
	}

	public Date getVrijemeFiskalizacije() {
		return vrijemeFiskalizacije;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it change this record and what
	 * is marshalled next.
	 */
	public List<OfflineNaplata> getNaplateRacuna() {
		return naplateRacuna;
	}

	/**
	 * Stores the given reference without copying; passing null makes the NaplateRacuna wrapper
	 * disappear from marshalled XML.
	 */
	public void setNaplateRacuna(List<OfflineNaplata> naplateRacuna) {
		this.naplateRacuna = naplateRacuna;
	}

	/**
	 * Like getNaplateRacuna, this hands out the stored list itself rather than a copy.
	 */
	public List<OfflineStavka> getStavkeRacuna() {
		return stavkeRacuna;
	}

	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list show up
	 * here; null drops the Stavke wrapper from the XML.
	 */
	public void setStavkeRacuna(List<OfflineStavka> stavkeRacuna) {
		this.stavkeRacuna = stavkeRacuna;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setKasaSifra(String kasaSifra) {
		this.kasaSifra = kasaSifra;
	}

	public void setIdKaseOffline(Long idKaseOffline) {
		this.idKaseOffline = idKaseOffline;
	}

	public void setGodina(int godina) {
		this.godina = godina;
	}

	public void setRedniBrojNarudzbe(Integer redniBrojNarudzbe) {
		this.redniBrojNarudzbe = redniBrojNarudzbe;
	}

	public void setRedniBrojRacuna(Integer redniBrojRacuna) {
		this.redniBrojRacuna = redniBrojRacuna;
	}

	public void setSifraCjenika(String sifraCjenika) {
		this.sifraCjenika = sifraCjenika;
	}

	public void setSifraKonobara(String sifraKonobara) {
		this.sifraKonobara = sifraKonobara;
	}

	public void setSifraCreator(String sifraCreator) {
		this.sifraCreator = sifraCreator;
	}

	public void setBrojIspisa(int brojIspisa) {
		this.brojIspisa = brojIspisa;
	}

	public void setDatumVrijeme(Date datumVrijeme) {
		this.datumVrijeme = datumVrijeme;
	}

	public void setVrijemeOtvaranja(Date vrijemeOtvaranja) {
		this.vrijemeOtvaranja = vrijemeOtvaranja;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

	public void setStol(int stol) {
		this.stol = stol;
	}

	public void setStolica(int stolica) {
		this.stolica = stolica;
	}

	public void setBrojGostiju(int brojGostiju) {
		this.brojGostiju = brojGostiju;
	}

	public void setKonobarPodaci(String konobarPodaci) {
		this.konobarPodaci = konobarPodaci;
	}

	public void setNazivKonZaIspis(String nazivKonZaIspis) {
		this.nazivKonZaIspis = nazivKonZaIspis;
	}

	public void setKonobarOib(String konobarOib) {
		this.konobarOib = konobarOib;
	}

	public void setDomacaValuta(String domacaValuta) {
		this.domacaValuta = domacaValuta;
	}

	public void setStranaValuta(String stranaValuta) {
		this.stranaValuta = stranaValuta;
	}

	public void setTecaj(BigDecimal tecaj) {
		this.tecaj = tecaj;
	}

	public void setRedniBrojStorno(Integer redniBrojStorno) {
		this.redniBrojStorno = redniBrojStorno;
	}

	public void setGodinaStorno(Integer godinaStorno) {
		this.godinaStorno = godinaStorno;
	}

	public void setPorezniDogadjajSifra(String porezniDogadjajSifra) {
		this.porezniDogadjajSifra = porezniDogadjajSifra;
	}

	public void setPorezniDogadjajNaziv(String porezniDogadjajNaziv) {
		this.porezniDogadjajNaziv = porezniDogadjajNaziv;
	}

	public void setCjenikNaziv(String cjenikNaziv) {
		this.cjenikNaziv = cjenikNaziv;
	}

	public void setNapomena(String napomena) {
		this.napomena = napomena;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public void setPopustIznos(BigDecimal popustIznos) {
		this.popustIznos = popustIznos;
	}

	public void setPopustStopa(BigDecimal popustStopa) {
		this.popustStopa = popustStopa;
	}

	public void setPopustTip(String popustTip) {
		this.popustTip = popustTip;
	}

	public void setJir(String jir) {
		this.jir = jir;
	}

	public void setZastitniKod(String zastitniKod) {
		this.zastitniKod = zastitniKod;
	}

	public void setParagonRbr(String paragonRbr) {
		this.paragonRbr = paragonRbr;
	}

	public void setSifraMjestaPrihoda(String sifraMjestaPrihoda) {
		this.sifraMjestaPrihoda = sifraMjestaPrihoda;
	}

	public void setForeignOperator(Boolean foreignOperator) {
		this.foreignOperator = foreignOperator;
	}

	public void setParagonSI(String paragonSI) {
		this.paragonSI = paragonSI;
	}

	public void setParagonSet(String paragonSet) {
		this.paragonSet = paragonSet;
	}

	public void setParagonSerija(String paragonSerija) {
		this.paragonSerija = paragonSerija;
	}

	public void setLoyaltyBroj(String loyaltyBroj) {
		this.loyaltyBroj = loyaltyBroj;
	}

	public void setLoyaltyImePrezime(String loyaltyImePrezime) {
		this.loyaltyImePrezime = loyaltyImePrezime;
	}

	public void setPrepaidCard(String prepaidCard) {
		this.prepaidCard = prepaidCard;
	}

	public void setBrojNaplata(Integer brojNaplata) {
		this.brojNaplata = brojNaplata;
	}

	public void setVrijemeFiskalizacije(Date vrijemeFiskalizacije) {
		this.vrijemeFiskalizacije = vrijemeFiskalizacije;
	}

	public String getVanjskiSustav() {
		return vanjskiSustav;
	}

	public void setVanjskiSustav(String vanjskiSustav) {
		this.vanjskiSustav = vanjskiSustav;
	}

	public String getPaycardId() {
		return paycardId;
	}

	public void setPaycardId(String paycardId) {
		this.paycardId = paycardId;
	}

	public String getPdJir() {
		return pdJir;
	}

	public void setPdJir(String pdJir) {
		this.pdJir = pdJir;
	}

	public String getPdZki() {
		return pdZki;
	}

	public void setPdZki(String pdZki) {
		this.pdZki = pdZki;
	}

	public String getKomentarNarudzbe() {
		return komentarNarudzbe;
	}

	public void setKomentarNarudzbe(String komentarNarudzbe) {
		this.komentarNarudzbe = komentarNarudzbe;
	}

	public Integer getBrojIspisaPredracuna() {
		return brojIspisaPredracuna;
	}

	public void setBrojIspisaPredracuna(Integer brojIspisaPredracuna) {
		this.brojIspisaPredracuna = brojIspisaPredracuna;
	}

	public String getPredracunRBR() {
		return predracunRBR;
	}

	public void setPredracunRBR(String predracunRBR) {
		this.predracunRBR = predracunRBR;
	}

	public String getStornoAutorizirao() {
		return stornoAutorizirao;
	}

	public void setStornoAutorizirao(String stornoAutorizirao) {
		this.stornoAutorizirao = stornoAutorizirao;
	}

	public Long getIdStornoAutorizirao() {
		return idStornoAutorizirao;
	}

	public void setIdStornoAutorizirao(Long idStornoAutorizirao) {
		this.idStornoAutorizirao = idStornoAutorizirao;
	}

	public String getPredracunJir() {
		return predracunJir;
	}

	public void setPredracunJir(String predracunJir) {
		this.predracunJir = predracunJir;
	}

	public String getPredracunZki() {
		return predracunZki;
	}

	public void setPredracunZki(String predracunZki) {
		this.predracunZki = predracunZki;
	}

	public String getQrText() {
		return qrText;
	}

	public void setQrText(String qrText) {
		this.qrText = qrText;
	}

	public String getTipDokumenta() {
		return tipDokumenta;
	}

	public void setTipDokumenta(String tipDokumenta) {
		this.tipDokumenta = tipDokumenta;
	}

	public Integer getRbrData() {
		return rbrData;
	}

	public void setRbrData(Integer rbrData) {
		this.rbrData = rbrData;
	}
	/**
	 * The setter name drops the "is" prefix of the field. It writes isFiskPotpis directly and
	 * accepts null.
	 */
	public void setFiskPotpis(Boolean fiskPotpis) {
		isFiskPotpis = fiskPotpis;
	}

	public BigDecimal getNapojnicaIznos() {
		return napojnicaIznos;
	}

	public void setNapojnicaIznos(BigDecimal napojnicaIznos) {
		this.napojnicaIznos = napojnicaIznos;
	}

	public Date getVrijemeFiskalizacijeNapojnice() {
		return vrijemeFiskalizacijeNapojnice;
	}

	public void setVrijemeFiskalizacijeNapojnice(Date vrijemeFiskalizacijeNapojnice) {
		this.vrijemeFiskalizacijeNapojnice = vrijemeFiskalizacijeNapojnice;
	}

	/**
	 * True only when both the tip amount and its fiscalization time are non-null. For example, an
	 * amount of 5.00 with a time set gives true, an amount with no time gives false, and no amount
	 * gives false whatever the time. The amount's value is not inspected, so an amount of 0 with a
	 * time set still gives true.
	 */
	public boolean hasFiskaliziranaNapojnica(){
		return Objects.nonNull(napojnicaIznos) && Objects.nonNull(vrijemeFiskalizacijeNapojnice);
	}

	public void setNapojnicaVeza(Long napojnicaVeza) {
		this.napojnicaVeza = napojnicaVeza;
	}

	public Long getNapojnicaVeza() {
		return napojnicaVeza;
	}

	public void setLoyaltyStopaPopust(BigDecimal loyaltyStopaPopust) {
		this.loyaltyStopaPopust = loyaltyStopaPopust;
	}

	public BigDecimal getLoyaltyStopaPopust() {
		return loyaltyStopaPopust;
	}

	public BigDecimal getLoyaltyIznosPopust() {
		return loyaltyIznosPopust;
	}

	public String getLoyaltyInvoice() {
		return loyaltyInvoice;
	}

	public void setLoyaltyInvoice(String loyaltyInvoice) {
		this.loyaltyInvoice = loyaltyInvoice;
	}

	public void setLoyaltyIznosPopust(BigDecimal loyaltyIznosPopust) {
		this.loyaltyIznosPopust = loyaltyIznosPopust;
	}

	/**
	 * Runs four checks and returns false at the first failure, true only if all pass. Each check
	 * treats a missing first value as a pass, so a record with no codes and no tip at all counts
	 * as fiscalized. Example: zastitniKod Z1 with jir J1, no tip, pdZki null, and predracunZki Z2
	 * with an empty predracunJir passes three checks and returns false at the last one.
	 */
	public boolean isFiskaliziran(){
		// The checks have no side effects, so their order only decides which failing check ends
		// the method first, never the result.
		if(fiscalPairFails(zastitniKod, jir)) return false;
		// Unlike hasFiskaliziranaNapojnica, a record with no tip amount passes here; only an
		// amount without a time fails.
		if(fiscalNapojnicaFails(napojnicaIznos, vrijemeFiskalizacijeNapojnice)) return false;
		if(fiscalPairFails(pdZki, pdJir)) return false;
		if(fiscalPairFails(predracunZki, predracunJir)) return false;
		return true;
	}
	// A ZKI without a matching JIR means fiscalization did not complete
	private boolean fiscalPairFails(String zki, String jir){
		if(UtilitiesText.isNullOrEmpty(zki)){
			return false;
		}
		if(UtilitiesText.isNullOrEmpty(jir)){
			return true;
		}
		return false;
	}
	// A tip amount without a fiscalization time means the tip was not fiscalized
	private boolean fiscalNapojnicaFails(BigDecimal iznos, Date vrijemeFiskalizacije){
		if(Objects.isNull(iznos)){
			return false;
		}
		if(Objects.isNull(vrijemeFiskalizacije)){
			return true;
		}
		return false;
	}
}
