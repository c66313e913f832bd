/*
 * Carries the whole setup of one kasa for the master-data transfer. Scalar settings are attributes
 * of a Kasa element, GrupaKasa and PrintParametar are child objects, and the Korisnik, Cjenik,
 * VrstaNaplate, Stol and other lists are wrapped sets or arrays. Most scalar fields also carry a
 * StoredFPCall parameter name and type code, so one object feeds both the XML and a procedure
 * call; brojIspisaKorekcija and all set and array fields carry none. Apart from two counters that
 * default to 1 and two array getters that never return null, the accessors pass values through
 * unchanged.
 */
package hr.taltalix.pos.data.maticni;

import hr.taltalix.common.data.StoredFPCall;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With FIELD access JAXB reads and writes the fields directly and never calls the getters or
 * setters. Logic in an accessor, such as the defaults in the two counter getters, therefore has no
 * effect on XML. Every non-static, non-transient field is bound, whether annotated or not. JAXB
 * also needs the implicit no-argument constructor, so adding a constructor with arguments means
 * keeping a no-argument one too.
 */
@XmlRootElement(name = "Kasa")
@XmlAccessorType(XmlAccessType.FIELD)
public class Kasa {

    /**
     * This field has no XML annotation, but FIELD access still binds it. It is written as a child
     * element named "id", not as an attribute like the other scalar fields.
     */
    @StoredFPCall(parametarName = "KASA_ID", targetType = 2)
    private Long id;

    /**
     * Here the type codes are bare ints rather than java.sql.Types constants. Across this class
     * each scalar Java type keeps one code: String fields use 12, Boolean fields 16, numeric
     * fields 2 and Date fields 91. A new field can therefore take the code its Java type already
     * uses.
     */
    @StoredFPCall(parametarName = "KASA_SIFRA", targetType = 12)
    @XmlAttribute(name = "Sifra")
    private String sifra;

    @StoredFPCall(parametarName = "KASA_NAZIV", targetType = 12)
    @XmlAttribute(name = "Naziv")
    private String naziv;

    /**
     * Godina is stored as given; nothing here ties it to the year of datum.
     */
    @StoredFPCall(parametarName = "KASA_GODINA", targetType = 2)
    @XmlAttribute(name = "Godina")
    private Integer godina;

    /**
     * JAXB writes a java.util.Date attribute in xsd:dateTime form by default, so the time of day
     * and the zone are included.
     */
    @StoredFPCall(parametarName = "KASA_DATUM", targetType = 91)
    @XmlAttribute(name = "Datum")
    private Date datum;

    /**
     * Parameter and attribute names differ in form here, KASA_DEFAULT_SO against
     * DefaultSmjestajniObjekt, so a rename must be checked on both sides; KASA_DEFAULT_VP and
     * KASA_DEFAULT_OJ below follow the same pattern.
     */
    @StoredFPCall(parametarName = "KASA_DEFAULT_SO", targetType = 12)
    @XmlAttribute(name = "DefaultSmjestajniObjekt")
    private String defaultSmjestajniObjekt;

    /**
     * A price list is named by its sifra string, not held as an object; nothing in this class
     * checks that it matches a Cjenik in the cjenik set.
     */
    @StoredFPCall(parametarName = "KASA_DEFAULT_CJENIK", targetType = 12)
    @XmlAttribute(name = "DefaultCjenikSifra")
    private String defaultCjenikSifra;

    /**
     * The flags are Boolean wrappers, so null, meaning the attribute was absent or the value was
     * never loaded, is a third state distinct from false. Unboxing a null into a boolean throws
     * NullPointerException.
     */
    @StoredFPCall(parametarName = "KASA_JEDAN_CJENIK_PO_RACUNU", targetType = 16)
    @XmlAttribute(name = "JedanCjenikPoRacunu")
    private Boolean jedanCjenikPoRacunu;

    /**
     * This is likewise a payment-type sifra, and it is not checked against the vrstaNaplate set.
     */
    @StoredFPCall(parametarName = "KASA_DEFAULT_VP", targetType = 12)
    @XmlAttribute(name = "DefaultVrstaNaplateSifra")
    private String defaultVrstaNaplateSifra;

    /**
     * Each of these Boolean settings is returned as stored by its getter; no getter here turns
     * null into false.
     */
    @StoredFPCall(parametarName = "KASA_PRIJENOS_OTVORENIH", targetType = 16)
    @XmlAttribute(name = "PrijenosOtvorenih")
    private Boolean prijenosOtvorenih;

    @StoredFPCall(parametarName = "KASA_PRIKAZ_OSNOVICE", targetType = 16)
    @XmlAttribute(name = "PrikazOsnoviceNaRacunu")
    private Boolean prikazOsnoviceNaRacunu;

    @StoredFPCall(parametarName = "KASA_ISPIS_SLIJEDOVA", targetType = 16)
    @XmlAttribute(name = "IspisSlijedova")
    private Boolean ispisSlijedova;

    @StoredFPCall(parametarName = "KASA_OBV_UNOS_STO_NAPOMENE", targetType = 16)
    @XmlAttribute(name = "ObavezanUnosStornoNapomene")
    private Boolean obavezanUnosStornoNapomene;

    /**
     * The attribute name begins with Zabranjen while the parameter name has no such word; both
     * bind this one field and carry the same value.
     */
    @StoredFPCall(parametarName = "KASA_RAD_S_OTVORENIM_RACUNIMA", targetType = 16)
    @XmlAttribute(name = "ZabranjenRadSOtvorenimRacunima")
    private Boolean zabranjenRadSOtvorenimRacunima;

    @StoredFPCall(parametarName = "KASA_VISE_KORISNIKA_PO_STOLU", targetType = 16)
    @XmlAttribute(name = "ViseKorisnikaPoStolu")
    private Boolean viseKorisnikaPoStolu;

    /**
     * BigDecimal keeps the exact decimal digits and scale through XML, with no binary
     * floating-point rounding; for example 7.5345 stays 7.5345.
     */
    @StoredFPCall(parametarName = "KASA_TECAJ", targetType = 2)
    @XmlAttribute(name = "Tecaj")
    private BigDecimal tecaj;

    /**
     * The rate fields are stored and returned as given; this class does no arithmetic on tecaj,
     * korekcijaTecaja or tecajIzracun.
     */
    @StoredFPCall(parametarName = "KASA_KOREKCIJA_TECAJA", targetType = 2)
    @XmlAttribute(name = "KorekcijaTecaja")
    private BigDecimal korekcijaTecaja;

    /**
     * Valuta and domacaValuta are separate strings, and nothing here compares them.
     */
    @StoredFPCall(parametarName = "KASA_VALUTA", targetType = 12)
    @XmlAttribute(name = "Valuta")
    private String valuta;

    @StoredFPCall(parametarName = "KASA_PRIKAZ_PROTUVRIJEDNOSTI", targetType = 16)
    @XmlAttribute(name = "PrikazProtuvrijednosti")
    private Boolean prikazProtuvrijednosti;

    /**
     * An Integer whose getter has no default, unlike the two counters further down, so it can read
     * as null.
     */
    @StoredFPCall(parametarName = "KASA_MAXBROJISPISARACUNA", targetType = 2)
    @XmlAttribute(name = "MaxBrojIspisaRacuna")
    private Integer maxBrojIspisaRacuna;

    /**
     * This field has no StoredFPCall, so it travels in the XML but, unlike its neighbours, has no
     * procedure parameter name.
     */
    @XmlAttribute(name = "BrojIspisaKorekcija")
    private Integer brojIspisaKorekcija;

    /**
     * Parameter and attribute spellings follow no single rule: KASA_IZVOZ_PRIZATVARANJU joins two
     * words that the attribute IzvozPriZatvaranju keeps apart, so neither name can be derived from
     * the other.
     */
    @StoredFPCall(parametarName = "KASA_IZVOZ_PRIZATVARANJU", targetType = 16)
    @XmlAttribute(name = "IzvozPriZatvaranju")
    private Boolean izvozPriZatvaranju;

    @StoredFPCall(parametarName = "KASA_PRIJAVA_PRINAPLATI", targetType = 16)
    @XmlAttribute(name = "PrijavaPriNaplati")
    private Boolean prijavaPriNaplati;

    @StoredFPCall(parametarName = "KASA_AUTOMATSKE_NARUDZBE", targetType = 16)
    @XmlAttribute(name = "AutomatskeNarudzbe")
    private Boolean automatskeNarudzbe;

    /**
     * The counters are Integers. The getter supplies 1 only for this counter and
     * slijedeciBrojRacuna, while the IRN and fiscal counters read as null when unset.
     */
    @StoredFPCall(parametarName = "KASA_SLIJEDECI_BROJ_NARUDZBE", targetType = 2)
    @XmlAttribute(name = "SlijedeciBrojNarudzbe")
    private Integer slijedeciBrojNarudzbe;

    @StoredFPCall(parametarName = "KASA_SLIJEDECI_BROJ_RACUNA", targetType = 2)
    @XmlAttribute(name = "SlijedeciBrojRacuna")
    private Integer slijedeciBrojRacuna;

    @StoredFPCall(parametarName = "KASA_SLIJEDECI_BROJ_IRN_RACUNA", targetType = 2)
    @XmlAttribute(name = "SlijedeciBrojIRNRacuna")
    private Integer slijedeciBrojIRNRacuna;

    /**
     * The fiscal counter has a setter, yet its getter has no default, unlike the order and invoice
     * counters.
     */
    @StoredFPCall(parametarName = "KASA_SLIJEDECI_BROJ_FISK_RACUNA", targetType = 2)
    @XmlAttribute(name = "SlijedeciBrojFiskRacuna")
    private Integer slijedeciBrojFiskRacuna;

    /**
     * This is read through isOdvojeniIRNBrojac, which returns the Boolean wrapper; since JAXB
     * binds the field, the form of that accessor does not affect the XML.
     */
    @StoredFPCall(parametarName = "KASA_ODVOJENI_IRN_BROJAC", targetType = 16)
    @XmlAttribute(name = "OdvojeniIRNBrojac")
    private Boolean odvojeniIRNBrojac;

    /**
     * This class has no setter for this field; JAXB fills it directly from the TecajIzracun
     * attribute.
     */
    @StoredFPCall(parametarName = "KASA_TECAJ_IZRACUN", targetType = 2)
    @XmlAttribute(name = "TecajIzracun")
    private BigDecimal tecajIzracun;

    @StoredFPCall(parametarName = "KASA_GAS_ID", targetType = 2)
    @XmlAttribute(name = "GasId")
    private Long gasId;

    @StoredFPCall(parametarName = "KASA_NAPLATA_NA_DAN_ODLASKA", targetType = 16)
    @XmlAttribute(name = "NaplataNaDanOdlaska")
    private Boolean naplataNaDanOdlaska;

    /**
     * Held as a String, so any leading zeros are kept.
     */
    @StoredFPCall(parametarName = "KASA_OIB_OBVEZNIKA", targetType = 12)
    @XmlAttribute(name = "OibObveznika")
    private String oibObveznika;

    @StoredFPCall(parametarName = "KASA_OZNAKA_FISKALNOG_SUSTAVA", targetType = 12)
    @XmlAttribute(name = "OznakaFiskalnogSustava")
    private String oznakaFiskalnogSustava;

    /**
     * The two codes are separate strings, stored and returned as given; this class neither joins
     * nor checks them.
     */
    @StoredFPCall(parametarName = "KASA_OZNAKA_POSLOVNOG_PROSTORA", targetType = 12)
    @XmlAttribute(name = "OznakaPoslovnogProstora")
    private String oznakaPoslovnogProstora;

    /**
     * The attribute is USustavuPdv with a capital U while the field is uSustavuPdv; JAXB binds by
     * the annotation name, so the field's spelling does not change the XML.
     */
    @StoredFPCall(parametarName = "KASA_U_SUSTAVU_PDV", targetType = 16)
    @XmlAttribute(name = "USustavuPdv")
    private Boolean uSustavuPdv;

    /**
     * Despite its name this holds a Date rather than a flag, and it uses the same targetType as
     * datum. Its only states are null or a Date.
     */
    @StoredFPCall(parametarName = "KASA_FISKALIZACIJA_ENABLED", targetType = 91)
    @XmlAttribute(name = "FiskalizacijaEnabled")
    private Date fiskalizacijaEnabled;

    @StoredFPCall(parametarName = "KASA_OFLINE", targetType = 16)
    @XmlAttribute(name = "Ofline")
    private Boolean ofline;

    @StoredFPCall(parametarName = "KASA_LOYALTY_SUSTAV_ENABLED", targetType = 16)
    @XmlAttribute(name = "LoyaltySustavEnabled")
    private Boolean loyaltySustavEnabled;

    @StoredFPCall(parametarName = "KASA_CENTRALNI_KONOBARI", targetType = 16)
    @XmlAttribute(name = "CentralniKonobari")
    private Boolean centralniKonobari;

    @StoredFPCall(parametarName = "KASA_VERZIJA_BAZE", targetType = 2)
    @XmlAttribute(name = "VerzijaBaze")
    private Integer verzijaBaze;

    @StoredFPCall(parametarName = "KASA_VISE_NAPLATA", targetType = 16)
    @XmlAttribute(name = "ViseNaplata")
    private Boolean viseNaplata;

    @StoredFPCall(parametarName = "KASA_DEFAULT_OJ", targetType = 12)
    @XmlAttribute(name = "DefaultOrganizacijskaJedinica")
    private String defaultOrganizacijskaJedinica;

    @StoredFPCall(parametarName = "KASA_DOMACA_VALUTA", targetType = 12)
    @XmlAttribute(name = "DomacaValuta")
    private String domacaValuta;

    @StoredFPCall(parametarName = "KASA_OBV_UNOS_BR_GOSTIJU", targetType = 16)
    @XmlAttribute(name = "ObavezanUnosBrojaGostiju")
    private Boolean obavezanUnosBrojaGostiju;

    @StoredFPCall(parametarName = "KASA_OBAVEZAN_UNOS_BROJA_STOLA", targetType = 16)
    @XmlAttribute(name = "ObavezanUnosBrojaStola")
    private Boolean obavezanUnosBrojaStola;

    @StoredFPCall(parametarName = "KASA_PRIKAZ_BROJA_GOSTIJU", targetType = 16)
    @XmlAttribute(name = "PrikazBrojaGostiju")
    private Boolean prikazBrojaGostiju;

    /**
     * XML names are case-sensitive, and this is the only attribute here that starts with a
     * lowercase letter. Documents must spell it exactly "onlinePrijepisPrometa" or it is not read.
     */
    @StoredFPCall(parametarName = "KASA_ONLINE_PRIJEPIS_PROMETA", targetType = 16)
    @XmlAttribute(name = "onlinePrijepisPrometa")
    private Boolean onlinePrijepisPrometa;

    /**
     * GrupaKasa and PrintParametar are the only single child objects. Each is written as a child
     * element, and each StoredFPCall names its class through innerObject while using code 12 like
     * the strings.
     */
    @StoredFPCall(parametarName = "KASA_GRUPAKASA", targetType = 12, innerObject = GrupaKasa.class)
    @XmlElement(name = "GrupaKasa")
    private GrupaKasa grupaKasa;

    /**
     * The field is printParametri while the type is PrintParametar; the element name
     * PrintParametri follows the field.
     */
    @StoredFPCall(parametarName = "KASA_PRINTPARAMETRI", targetType = 12, innerObject = PrintParametar.class)
    @XmlElement(name = "PrintParametri")
    private PrintParametar printParametri;

    /**
     * A null set writes no Korisnici wrapper at all. When the XML is read, each Korisnik element
     * inside the wrapper becomes one member of the set, and Set rules drop any member equal to one
     * already held.
     */
    @XmlElementWrapper(name = "Korisnici")
    @XmlElement(name = "Korisnik")
    private Set<Korisnik> korisnici;

    /**
     * Each Cjenik carries its own ArtikalCjenika and CjenikVrsteNaplate sets, so the price lists
     * nest one level deeper under this wrapper.
     */
    @XmlElementWrapper(name = "Cjenici")
    @XmlElement(name = "Cjenik")
    private Set<Cjenik> cjenik;

    @XmlElementWrapper(name = "VrsteNaplate")
    @XmlElement(name = "VrstaNaplate")
    private Set<VrstaNaplate> vrstaNaplate;

    /**
     * The wrapper and its items share the name, so the XML nests <Slijedovi> elements inside a
     * <Slijedovi> element. Renaming either one changes the shape existing documents must have.
     * MenuSlojevi, Stolovi and PorezneIsporukeDogadjaja follow the same pattern.
     */
    @XmlElementWrapper(name = "Slijedovi")
    @XmlElement(name = "Slijedovi")
    private Set<Slijed> slijedovi;

    @XmlElementWrapper(name = "MenuSlojevi")
    @XmlElement(name = "MenuSlojevi")
    private Set<MenuSloj> menuSlojevi;

    @XmlElementWrapper(name = "VrsteNaplateSlika")
    @XmlElement(name = "VrstaNaplateSlika")
    private Set<VrstaNaplateSlika> vrstaNaplateSlika;

    @XmlElementWrapper(name = "ChronJobs")
    @XmlElement(name = "ChronJob")
    private Set<ChronJob> chronJob;

    @XmlElementWrapper(name = "PorezneIsporuke")
    @XmlElement(name = "PoreznaIsporuka")
    private Set<PoreznaIsporuka> poreznaIsporuka;

    @XmlElementWrapper(name = "PorezneIsporukeDogadjaja")
    @XmlElement(name = "PorezneIsporukeDogadjaja")
    private Set<PoreznaIsporukaDogadjaja> porezneIsporukeDogadjaja;

    @XmlElementWrapper(name = "Kupci")
    @XmlElement(name = "Kupac")
    private Set<Kupac> kupac;

    @XmlElementWrapper(name = "ParametriKase")
    @XmlElement(name = "ParametarKase")
    private Set<ParametarKase> parametarKase;

    @XmlElementWrapper(name = "LayoutoviStola")
    @XmlElement(name = "LayoutStola")
    private Set<LayoutStola> layoutStola;

    /**
     * Stol items sit in a Stolovi wrapper. Layouts in LayoutoviStola are a separate set, and
     * nothing here links a Stol to a LayoutStola.
     */
    @XmlElementWrapper(name = "Stolovi")
    @XmlElement(name = "Stolovi")
    private Set<Stol> stolovi;

    /** Orderman scancode actions and article groups of the till (read by the Orderman FileImporter). */
    @XmlElementWrapper(name = "OrdermanScancodeAkcije")
    @XmlElement(name = "OrdermanScancodeAkcija")
    private hr.taltalix.posexporter.data.OrdermanScancodeAkcija[] ordermanScancodeAkcija = new hr.taltalix.posexporter.data.OrdermanScancodeAkcija[0];

    /**
     * Unlike the sets, which start null and are left out of the XML, both arrays start empty, so a
     * new Kasa writes an empty wrapper element for each one.
     */
    @XmlElementWrapper(name = "OmanGrupeArtikala")
    @XmlElement(name = "OmanGrupaArtikla")
    private hr.taltalix.posexporter.data.OmanGrupaArtikla[] omanGrupaArtikla = new hr.taltalix.posexporter.data.OmanGrupaArtikla[0];


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the sifra as held; null means the Sifra attribute was absent or never set.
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

    public Integer getGodina() {
        return godina;
    }

    public void setGodina(Integer godina) {
        this.godina = godina;
    }

    /**
     * Returns the held Date itself; Date is mutable, so a change made through the returned object
     * alters this Kasa's datum.
     */
    public Date getDatum() {
        return datum;
    }

    /**
     * Stores the given Date object itself, so later changes to that object show through this Kasa.
     */
    public void setDatum(Date datum) {
        this.datum = datum;
    }

    public String getDefaultSmjestajniObjekt() {
        return defaultSmjestajniObjekt;
    }

    public void setDefaultSmjestajniObjekt(String defaultSmjestajniObjekt) {
        this.defaultSmjestajniObjekt = defaultSmjestajniObjekt;
    }

    public String getDefaultCjenikSifra() {
        return defaultCjenikSifra;
    }

    public void setDefaultCjenikSifra(String defaultCjenikSifra) {
        this.defaultCjenikSifra = defaultCjenikSifra;
    }

    public Boolean getJedanCjenikPoRacunu() {
        return jedanCjenikPoRacunu;
    }

    public void setJedanCjenikPoRacunu(Boolean jedanCjenikPoRacunu) {
        this.jedanCjenikPoRacunu = jedanCjenikPoRacunu;
    }

    public String getDefaultVrstaNaplateSifra() {
        return defaultVrstaNaplateSifra;
    }

    public void setDefaultVrstaNaplateSifra(String defaultVrstaNaplateSifra) {
        this.defaultVrstaNaplateSifra = defaultVrstaNaplateSifra;
    }

    public Boolean getPrijenosOtvorenih() {
        return prijenosOtvorenih;
    }

    public void setPrijenosOtvorenih(Boolean prijenosOtvorenih) {
        this.prijenosOtvorenih = prijenosOtvorenih;
    }

    public Boolean getPrikazOsnoviceNaRacunu() {
        return prikazOsnoviceNaRacunu;
    }

    public void setPrikazOsnoviceNaRacunu(Boolean prikazOsnoviceNaRacunu) {
        this.prikazOsnoviceNaRacunu = prikazOsnoviceNaRacunu;
    }

    public Boolean getIspisSlijedova() {
        return ispisSlijedova;
    }

    public void setIspisSlijedova(Boolean ispisSlijedova) {
        this.ispisSlijedova = ispisSlijedova;
    }

    /**
     * getObavezanUnosNapomeneKodStornoRacuna below reads the same field, so the two getters always
     * agree.
     */
    public Boolean getObavezanUnosStornoNapomene() {
        return obavezanUnosStornoNapomene;
    }

    /**
     * Isti podatak kao getObavezanUnosStornoNapomene, pod imenom koje koristi kasa.
     */
    public Boolean getObavezanUnosNapomeneKodStornoRacuna() {
        return obavezanUnosStornoNapomene;
    }

    /**
     * One setter serves both getters of this flag.
     */
    public void setObavezanUnosStornoNapomene(Boolean obavezanUnosStornoNapomene) {
        this.obavezanUnosStornoNapomene = obavezanUnosStornoNapomene;
    }

    public Boolean getZabranjenRadSOtvorenimRacunima() {
        return zabranjenRadSOtvorenimRacunima;
    }

    public void setZabranjenRadSOtvorenimRacunima(Boolean zabranjenRadSOtvorenimRacunima) {
        this.zabranjenRadSOtvorenimRacunima = zabranjenRadSOtvorenimRacunima;
    }

    public Boolean getViseKorisnikaPoStolu() {
        return viseKorisnikaPoStolu;
    }

    public void setViseKorisnikaPoStolu(Boolean viseKorisnikaPoStolu) {
        this.viseKorisnikaPoStolu = viseKorisnikaPoStolu;
    }

    /**
     * Returns the BigDecimal as held; BigDecimal is immutable, so the rate cannot be changed
     * through the returned reference.
     */
    public BigDecimal getTecaj() {
        return tecaj;
    }

    public void setTecaj(BigDecimal tecaj) {
        this.tecaj = tecaj;
    }

    public BigDecimal getKorekcijaTecaja() {
        return korekcijaTecaja;
    }

    public void setKorekcijaTecaja(BigDecimal korekcijaTecaja) {
        this.korekcijaTecaja = korekcijaTecaja;
    }

    public String getValuta() {
        return valuta;
    }

    public void setValuta(String valuta) {
        this.valuta = valuta;
    }

    public Boolean getPrikazProtuvrijednosti() {
        return prikazProtuvrijednosti;
    }

    public void setPrikazProtuvrijednosti(Boolean prikazProtuvrijednosti) {
        this.prikazProtuvrijednosti = prikazProtuvrijednosti;
    }

    public Integer getMaxBrojIspisaRacuna() {
        return maxBrojIspisaRacuna;
    }

    /**
     * Stores any Integer, including zero or a negative value; no limit is applied here.
     */
    public void setMaxBrojIspisaRacuna(Integer maxBrojIspisaRacuna) {
        this.maxBrojIspisaRacuna = maxBrojIspisaRacuna;
    }

    /**
     * These are plain accessors for the field that has no procedure parameter; a value set here
     * still reaches the XML.
     */
    public Integer getBrojIspisaKorekcija() {
        return brojIspisaKorekcija;
    }

    public void setBrojIspisaKorekcija(Integer brojIspisaKorekcija) {
        this.brojIspisaKorekcija = brojIspisaKorekcija;
    }

    public Boolean getIzvozPriZatvaranju() {
        return izvozPriZatvaranju;
    }

    public void setIzvozPriZatvaranju(Boolean izvozPriZatvaranju) {
        this.izvozPriZatvaranju = izvozPriZatvaranju;
    }

    public Boolean getPrijavaPriNaplati() {
        return prijavaPriNaplati;
    }

    public void setPrijavaPriNaplati(Boolean prijavaPriNaplati) {
        this.prijavaPriNaplati = prijavaPriNaplati;
    }

    public Boolean getAutomatskeNarudzbe() {
        return automatskeNarudzbe;
    }

    public void setAutomatskeNarudzbe(Boolean automatskeNarudzbe) {
        this.automatskeNarudzbe = automatskeNarudzbe;
    }

    /**
     * Never returns null: an unset counter reads as 1, so order numbering starts at 1 when no
     * value was loaded. Feeding this result back into the setter turns null into 1. JAXB reads the
     * field, not this getter, so a null value still leaves the SlijedeciBrojNarudzbe attribute out
     * of the XML.
     */
    public Integer getSlijedeciBrojNarudzbe() {
        // Example: with the field null this returns 1, and with 57 it returns 57; nothing here
        // advances the value.
        return null == this.slijedeciBrojNarudzbe ? 1 : this.slijedeciBrojNarudzbe;
    }

    /**
     * Stores null as given; only the getter substitutes 1.
     */
    public void setSlijedeciBrojNarudzbe(Integer slijedeciBrojNarudzbe) {
        this.slijedeciBrojNarudzbe = slijedeciBrojNarudzbe;
    }

    /**
     * Never returns null: an unset counter reads as 1, so invoice numbering starts at 1 when no
     * value was loaded. JAXB reads the field, so a null value still omits the SlijedeciBrojRacuna
     * attribute when marshalling.
     */
    public Integer getSlijedeciBrojRacuna() {
        // The same rule applies here, so a freshly built Kasa reads invoice number 1 and order
        // number 1 before any setter is called.
        return null == this.slijedeciBrojRacuna ? 1 : this.slijedeciBrojRacuna;
    }

    /**
     * As with the order counter, null is stored as given and only the getter substitutes 1. For
     * example, setSlijedeciBrojRacuna(null) reads back as 1, while setSlijedeciBrojRacuna(42)
     * reads back as 42.
     */
    public void setSlijedeciBrojRacuna(Integer slijedeciBrojRacuna) {
        this.slijedeciBrojRacuna = slijedeciBrojRacuna;
    }

    /**
     * No default here, unlike the two counters above: an unset IRN counter returns null, and
     * unboxing it into an int throws NullPointerException. This class has no setter for it.
     */
    public Integer getSlijedeciBrojIRNRacuna() {
        return slijedeciBrojIRNRacuna;
    }

    /**
     * This also returns null when unset; the setter below stores any Integer, including null.
     */
    public Integer getSlijedeciBrojFiskRacuna() {
        return slijedeciBrojFiskRacuna;
    }

    /**
     * Stores the value as given, and the getter then returns it unchanged.
     */
    public void setSlijedeciBrojFiskRacuna(Integer slijedeciBrojFiskRacuna) {
        this.slijedeciBrojFiskRacuna = slijedeciBrojFiskRacuna;
    }

    /**
     * Returns the wrapper as held, so null is possible; this class has no setter for it.
     */
    public Boolean isOdvojeniIRNBrojac() {
        return odvojeniIRNBrojac;
    }

    /**
     * This class has no setter for this field; when unset, the getter returns null.
     */
    public BigDecimal getTecajIzracun() {
        return tecajIzracun;
    }

    public Long getGasId() {
        return gasId;
    }

    public void setGasId(Long gasId) {
        this.gasId = gasId;
    }

    public Boolean getNaplataNaDanOdlaska() {
        return naplataNaDanOdlaska;
    }

    public void setNaplataNaDanOdlaska(Boolean naplataNaDanOdlaska) {
        this.naplataNaDanOdlaska = naplataNaDanOdlaska;
    }

    public String getOibObveznika() {
        return oibObveznika;
    }

    public void setOibObveznika(String oibObveznika) {
        this.oibObveznika = oibObveznika;
    }

    public String getOznakaFiskalnogSustava() {
        return oznakaFiskalnogSustava;
    }

    public void setOznakaFiskalnogSustava(String oznakaFiskalnogSustava) {
        this.oznakaFiskalnogSustava = oznakaFiskalnogSustava;
    }

    public String getOznakaPoslovnogProstora() {
        return oznakaPoslovnogProstora;
    }

    public void setOznakaPoslovnogProstora(String oznakaPoslovnogProstora) {
        this.oznakaPoslovnogProstora = oznakaPoslovnogProstora;
    }

    /**
     * The lowercase "u" after "get" keeps the JavaBeans property name equal to the field name
     * "uSustavuPdv". With getUSustavuPdv, bean introspection would report the property as
     * "USustavuPdv" instead.
     */
    public Boolean getuSustavuPdv() {
        return uSustavuPdv;
    }

    /**
     * The setter uses the same lowercase u as the getter, so bean introspection pairs the two as
     * one property.
     */
    public void setuSustavuPdv(Boolean uSustavuPdv) {
        this.uSustavuPdv = uSustavuPdv;
    }

    /**
     * Callers that need a yes or no must test this for null. The returned Date is the held object,
     * so changing it alters this Kasa.
     */
    public Date getFiskalizacijaEnabled() {
        return fiskalizacijaEnabled;
    }

    public void setFiskalizacijaEnabled(Date fiskalizacijaEnabled) {
        this.fiskalizacijaEnabled = fiskalizacijaEnabled;
    }

    public Boolean getOfline() {
        return ofline;
    }

    public void setOfline(Boolean ofline) {
        this.ofline = ofline;
    }

    public Boolean getLoyaltySustavEnabled() {
        return loyaltySustavEnabled;
    }

    public void setLoyaltySustavEnabled(Boolean loyaltySustavEnabled) {
        this.loyaltySustavEnabled = loyaltySustavEnabled;
    }

    public Boolean getCentralniKonobari() {
        return centralniKonobari;
    }

    public void setCentralniKonobari(Boolean centralniKonobari) {
        this.centralniKonobari = centralniKonobari;
    }

    public Integer getVerzijaBaze() {
        return verzijaBaze;
    }

    /**
     * The version number is stored as given; nothing in this class reads or compares it.
     */
    public void setVerzijaBaze(Integer verzijaBaze) {
        this.verzijaBaze = verzijaBaze;
    }

    public Boolean getViseNaplata() {
        return viseNaplata;
    }

    public void setViseNaplata(Boolean viseNaplata) {
        this.viseNaplata = viseNaplata;
    }

    public String getDefaultOrganizacijskaJedinica() {
        return defaultOrganizacijskaJedinica;
    }

    public void setDefaultOrganizacijskaJedinica(String defaultOrganizacijskaJedinica) {
        this.defaultOrganizacijskaJedinica = defaultOrganizacijskaJedinica;
    }

    public String getDomacaValuta() {
        return domacaValuta;
    }

    public void setDomacaValuta(String domacaValuta) {
        this.domacaValuta = domacaValuta;
    }

    public Boolean getObavezanUnosBrojaGostiju() {
        return obavezanUnosBrojaGostiju;
    }

    public void setObavezanUnosBrojaGostiju(Boolean obavezanUnosBrojaGostiju) {
        this.obavezanUnosBrojaGostiju = obavezanUnosBrojaGostiju;
    }

    public Boolean getObavezanUnosBrojaStola() {
        return obavezanUnosBrojaStola;
    }

    public void setObavezanUnosBrojaStola(Boolean obavezanUnosBrojaStola) {
        this.obavezanUnosBrojaStola = obavezanUnosBrojaStola;
    }

    public Boolean getPrikazBrojaGostiju() {
        return prikazBrojaGostiju;
    }

    public void setPrikazBrojaGostiju(Boolean prikazBrojaGostiju) {
        this.prikazBrojaGostiju = prikazBrojaGostiju;
    }

    /**
     * Returns the nested GrupaKasa itself; it is null when the GrupaKasa element was absent.
     */
    public GrupaKasa getGrupaKasa() {
        return grupaKasa;
    }

    public void setGrupaKasa(GrupaKasa grupaKasa) {
        this.grupaKasa = grupaKasa;
    }

    /**
     * The same holds for PrintParametar, kept under the field printParametri and the element
     * PrintParametri.
     */
    public PrintParametar getPrintParametri() {
        return printParametri;
    }

    /**
     * Replaces the nested object; passing null removes the PrintParametri element from any later
     * XML.
     */
    public void setPrintParametri(PrintParametar printParametri) {
        this.printParametri = printParametri;
    }

    /**
     * Returns the held set itself, not a copy, so changes made through it alter this Kasa. It is
     * null until set or unmarshalled. The collection setters likewise keep the caller's set rather
     * than copying it.
     */
    public Set<Korisnik> getKorisnici() {
        return korisnici;
    }

    public void setKorisnici(Set<Korisnik> korisnici) {
        this.korisnici = korisnici;
    }

    /**
     * Cjenik keeps Object's equals, so this set tells members apart by identity: two Cjenik
     * objects with the same sifra both stay in it.
     */
    public Set<Cjenik> getCjenik() {
        return cjenik;
    }

    public void setCjenik(Set<Cjenik> cjenik) {
        this.cjenik = cjenik;
    }

    public Set<VrstaNaplate> getVrstaNaplate() {
        return vrstaNaplate;
    }

    public void setVrstaNaplate(Set<VrstaNaplate> vrstaNaplate) {
        this.vrstaNaplate = vrstaNaplate;
    }

    public Set<Slijed> getSlijedovi() {
        return slijedovi;
    }

    public void setSlijedovi(Set<Slijed> slijedovi) {
        this.slijedovi = slijedovi;
    }

    public Set<MenuSloj> getMenuSlojevi() {
        return menuSlojevi;
    }

    public void setMenuSlojevi(Set<MenuSloj> menuSlojevi) {
        this.menuSlojevi = menuSlojevi;
    }

    public Set<VrstaNaplateSlika> getVrstaNaplateSlika() {
        return vrstaNaplateSlika;
    }

    /**
     * Held under VrsteNaplateSlika, apart from the vrstaNaplate set; nothing here links an entry
     * to a VrstaNaplate.
     */
    public void setVrstaNaplateSlika(Set<VrstaNaplateSlika> vrstaNaplateSlika) {
        this.vrstaNaplateSlika = vrstaNaplateSlika;
    }

    /**
     * ChronJob also keeps Object's equals, so two jobs with equal fields are both held.
     */
    public Set<ChronJob> getChronJob() {
        return chronJob;
    }

    public void setChronJob(Set<ChronJob> chronJob) {
        this.chronJob = chronJob;
    }

    /**
     * PoreznaIsporuka and PoreznaIsporukaDogadjaja are separate sets with separate wrappers.
     */
    public Set<PoreznaIsporuka> getPoreznaIsporuka() {
        return poreznaIsporuka;
    }

    public void setPoreznaIsporuka(Set<PoreznaIsporuka> poreznaIsporuka) {
        this.poreznaIsporuka = poreznaIsporuka;
    }

    public Set<PoreznaIsporukaDogadjaja> getPorezneIsporukeDogadjaja() {
        return porezneIsporukeDogadjaja;
    }

    public void setPorezneIsporukeDogadjaja(Set<PoreznaIsporukaDogadjaja> porezneIsporukeDogadjaja) {
        this.porezneIsporukeDogadjaja = porezneIsporukeDogadjaja;
    }

    public Set<Kupac> getKupac() {
        return kupac;
    }

    public void setKupac(Set<Kupac> kupac) {
        this.kupac = kupac;
    }

    public Set<ParametarKase> getParametarKase() {
        return parametarKase;
    }

    public void setParametarKase(Set<ParametarKase> parametarKase) {
        this.parametarKase = parametarKase;
    }

    public Set<LayoutStola> getLayoutStola() {
        return layoutStola;
    }

    public void setLayoutStola(Set<LayoutStola> layoutStola) {
        this.layoutStola = layoutStola;
    }

    public Boolean getOnlinePrijepisPrometa() {
        return onlinePrijepisPrometa;
    }

    public void setOnlinePrijepisPrometa(Boolean onlinePrijepisPrometa) {
        this.onlinePrijepisPrometa = onlinePrijepisPrometa;
    }

    public Set<Stol> getStolovi() {
        return stolovi;
    }

    /**
     * Replaces the whole set with the caller's one; members of the old set are not merged in.
     */
    public void setStolovi(Set<Stol> stolovi) {
        this.stolovi = stolovi;
    }

    /**
     * Never returns null. When the field is set, the held array itself is returned, so elements
     * replaced through the result change this Kasa.
     */
    public hr.taltalix.posexporter.data.OrdermanScancodeAkcija[] getOrdermanScancodeAkcija() {
        // An empty wrapper element is read back as null: it holds no actions.
        return ordermanScancodeAkcija != null ? ordermanScancodeAkcija : new hr.taltalix.posexporter.data.OrdermanScancodeAkcija[0];
    }

    /**
     * Stores the array as given, including null; the getter then returns a new empty array in its
     * place.
     */
    public void setOrdermanScancodeAkcija(hr.taltalix.posexporter.data.OrdermanScancodeAkcija[] ordermanScancodeAkcija) {
        this.ordermanScancodeAkcija = ordermanScancodeAkcija;
    }

    /**
     * Follows the same null rule as getOrdermanScancodeAkcija: a null field yields a new empty
     * array on each call.
     */
    public hr.taltalix.posexporter.data.OmanGrupaArtikla[] getOmanGrupaArtikla() {
        return omanGrupaArtikla != null ? omanGrupaArtikla : new hr.taltalix.posexporter.data.OmanGrupaArtikla[0];
    }

    /**
     * Accepts null like the other array setter. Reading back then gives an empty array, but JAXB
     * writes from the field, so a null field leaves out the OmanGrupeArtikla wrapper.
     */
    public void setOmanGrupaArtikla(hr.taltalix.posexporter.data.OmanGrupaArtikla[] omanGrupaArtikla) {
        this.omanGrupaArtikla = omanGrupaArtikla;
    }
}
