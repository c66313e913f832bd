/*
 * Holds one bill with its item and payment lists as a flat bean that JAXB writes to and reads from
 * a Racun XML element. Three scalar fields become child elements, the other scalar fields become
 * attributes, and the two lists become wrapped child elements. Every field except the two lists
 * also carries a StoredFPCall annotation that pairs it with a parametarName and a java.sql.Types
 * code, so one object serves both the XML form and that parameter mapping. The class keeps no
 * logic or invariants of its own: each getter returns the stored field, each setter overwrites it,
 * and no call order is needed.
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

/**
 * XmlRootElement names the element Racun when this object is marshalled on its own. JAXB also
 * needs a no-argument constructor, which here is the implicit default one, so adding a constructor
 * with parameters needs an explicit no-argument one beside it or unmarshalling fails.
 * XmlAccessType.FIELD binds every non-static, non-transient field whether or not it has a getter,
 * so any new field appears in the XML unless it is marked XmlTransient.
 */
@XmlRootElement(name = "Racun")
@XmlAccessorType(XmlAccessType.FIELD)
public class OfflineRacun {
    /**
     * id, kasaSifra and idKaseOffline have no XmlAttribute, so under FIELD access JAXB writes them
     * as child elements named after the Java fields rather than as attributes, and a null value
     * leaves the element out. Renaming any of these three fields changes the XML. The
     * parametarName values are fixed strings that do not follow the field names: for example,
     * idKaseOffline maps to ID_KASE.
     */
    @StoredFPCall(parametarName = "ID", targetType = Types.NUMERIC)
    private Long id;
    
    @StoredFPCall(parametarName = "KASA_SIFRA", targetType = Types.VARCHAR)
    private String kasaSifra;
    
    @StoredFPCall(parametarName = "ID_KASE", targetType = Types.NUMERIC)
    private Long idKaseOffline;
    
    /**
     * godina is a primitive int, so it can never be absent: an unset bill writes godina="0", and
     * XML lacking the attribute unmarshals to 0, not null. The same holds for brojIspisa, stol,
     * stolica and brojGostiju, while the Integer fields such as redniBrojNarudzbe stay null and
     * their attributes are omitted.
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
    
    /**
     * Attribute names need not match field names: sifraCjenika is written as cjenikSifra and
     * sifraKonobara as korisnikSifra. Searching the XML by field name therefore misses them. To
     * change the XML, edit the XmlAttribute name, not the field.
     */
    @StoredFPCall(parametarName = "SIFRA_CJENIKA", targetType = Types.VARCHAR)
    @XmlAttribute(name = "cjenikSifra")
    private String sifraCjenika;
    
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
     * With no adapter, JAXB writes a java.util.Date attribute in the xs:dateTime lexical form,
     * including the time of day. datumVrijeme, vrijemeOtvaranja and vrijemeFiskalizacije use that
     * default and are all tagged TIMESTAMP.
     */
    @StoredFPCall(parametarName = "DATUM_I_VRIJEME", targetType = Types.TIMESTAMP)
    @XmlAttribute(name = "datumVrijeme")
    private Date datumVrijeme;
    
    @StoredFPCall(parametarName = "VRIJEME_OTVARANJA", targetType = Types.TIMESTAMP)
    @XmlAttribute(name = "vrijemeOtvaranja")
    private Date vrijemeOtvaranja;
    
    /**
     * datum alone goes through DateAdapter instead of the default dateTime mapping, and it is the
     * only field tagged Types.DATE. Its text form in the XML is whatever DateAdapter produces, and
     * reading it back relies on the same adapter.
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
     * tecaj, total, popustIznos and popustStopa are BigDecimal, so their exact decimal digits pass
     * through XML without binary floating-point rounding. A null value omits the attribute.
     */
    @StoredFPCall(parametarName = "TECAJ", targetType = Types.NUMERIC)
    @XmlAttribute(name = "tecaj")
    private BigDecimal tecaj;
    
    /**
     * The three storno fields are independent nullable values, and nothing here requires them to
     * be set together. For example, a bill with redniBrojStorno set but godinaStorno null still
     * marshals, with only the non-null attribute present.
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
    
    @StoredFPCall(parametarName = "JIR", targetType = Types.VARCHAR)
    @XmlAttribute(name = "jir")
    private String jir;
    
    @StoredFPCall(parametarName = "ZASTITNI_KOD", targetType = Types.VARCHAR)
    @XmlAttribute(name = "zastitniKod")
    private String zastitniKod;
    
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
     * foreignOperator is a Boolean tagged Types.BOOLEAN, so it has three states: true, false, or
     * null with the attribute omitted.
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
     * Items nest as a Stavke element holding one Stavka per list entry in list order, so two
     * entries give one Stavke with two Stavka children, and a null list writes no Stavke at all.
     * This list and naplateRacuna carry no StoredFPCall, so they take no part in the parametarName
     * mapping and must be handled apart from the other fields.
     */
    @XmlElementWrapper(name = "Stavke")
    @XmlElement(name = "Stavka")
    private List<OfflineStavka> stavkeRacuna;
    
    /**
     * Payments use the same wrapping under NaplateRacuna, with one NaplataRacuna per entry.
     * brojNaplata is a separate field, and nothing keeps it equal to this list's size: a bill with
     * three payments can still carry a null brojNaplata or any other number.
     */
    @XmlElementWrapper(name = "NaplateRacuna")
    @XmlElement(name = "NaplataRacuna")
    private List<OfflineNaplata> naplateRacuna;

    /**
     * These fields are declared after the two lists, but as attributes they still appear on the
     * Racun element itself, not inside the Stavke or NaplateRacuna wrappers.
     */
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
     * brojIspisaPredracuna is the only field tagged Types.INTEGER; every other numeric field,
     * including the Integer-typed ones, uses Types.NUMERIC.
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
    
    /**
     * Getters return each field as stored, with no copy or default, so a null field returns null.
     * A returned Date or List is the same object the bill holds.
     */
    public Long getId() {
        return id;
    }

    public Long getIdKaseOffline() {
        return idKaseOffline;
    }

    /**
     * Returns 0 when the year was never set, because the primitive field cannot be null.
     */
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

    public Integer getRedniBrojStorno() {
        return redniBrojStorno;
    }

    public Integer getGodinaStorno() {
        return godinaStorno;
    }

    public String getTipStorna() {
        return tipStorna;
    }

    /**
     * This setter sits among the getters. It only overwrites tipStorna and leaves redniBrojStorno
     * and godinaStorno as they were.
     */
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

    /**
     * May return null. Writing if (racun.getForeignOperator()) unboxes the value and throws
     * NullPointerException when the field was never set or the attribute was missing from the XML.
     */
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
     * Returns the held list itself, so adding a payment to it changes what is marshalled under
     * NaplateRacuna. Returns null until a list has been set or unmarshalled.
     */
    public List<OfflineNaplata> getNaplateRacuna() {
        return naplateRacuna;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list also show
     * up in this bill. Passing null drops the NaplateRacuna wrapper from the XML.
     */
    public void setNaplateRacuna(List<OfflineNaplata> naplateRacuna) {
        this.naplateRacuna = naplateRacuna;
    }

    /**
     * Returns the held item list itself, so changes to it are what gets marshalled under Stavke.
     */
    public List<OfflineStavka> getStavkeRacuna() {
        return stavkeRacuna;
    }

    /**
     * Stores the caller's reference, with the same sharing as setNaplateRacuna. Passing null drops
     * the Stavke wrapper from the XML.
     */
    public void setStavkeRacuna(List<OfflineStavka> stavkeRacuna) {
        this.stavkeRacuna = stavkeRacuna;
    }

    /**
     * Each setter overwrites one field and checks nothing. Nulls, negative numbers and
     * inconsistent combinations are all accepted and later marshalled as given.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setKasaSifra(String kasaSifra) {
        this.kasaSifra = kasaSifra;
    }

    public void setIdKaseOffline(Long idKaseOffline) {
        this.idKaseOffline = idKaseOffline;
    }

    /**
     * Takes a primitive, so a caller passing a null Integer gets NullPointerException from
     * unboxing at the call site, before this body runs. setBrojIspisa, setStol, setStolica and
     * setBrojGostiju behave the same way.
     */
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

    /**
     * Sets only the count field. It does not touch naplateRacuna, and naplateRacuna does not
     * update it.
     */
    public void setBrojNaplata(Integer brojNaplata) {
        this.brojNaplata = brojNaplata;
    }

    /**
     * Stores the Date reference, so mutating the passed Date afterwards also changes this bill's
     * fiscalisation time.
     */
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

    /**
     * pdJir and pdZki are separate from jir and zastitniKod, with their own attributes and
     * parametarNames, so setting one pair leaves the other unchanged.
     */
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

    /**
     * idStornoAutorizirao (Long, NUMERIC) and stornoAutorizirao (String, VARCHAR) are stored
     * independently: setting one leaves the other as it was, and each is omitted from the XML when
     * null.
     */
    public Long getIdStornoAutorizirao() {
        return idStornoAutorizirao;
    }

    public void setIdStornoAutorizirao(Long idStornoAutorizirao) {
        this.idStornoAutorizirao = idStornoAutorizirao;
    }
}
