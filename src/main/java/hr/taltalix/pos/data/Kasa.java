/*
 * Holds the settings of one point-of-sale till: its codes and name, tax and fiscalization data,
 * home and display currency with two exchange rates, and many flags for billing, printing and
 * table handling. Fields tagged with @Expose and @SerializedName are mapped to JSON by Gson under
 * the short keys declared below, and most of them also carry a @StoredFPCall parameter name and
 * type code. The untagged fields are local settings reached only through their getters and
 * setters. Most accessors read or write one field, but a few derive a value: the counter-value
 * display, the two scaled exchange rates, whether fiscalization has started and the fiscal system
 * enum. The copy constructor builds a separate till from another one, with its own copy of the
 * group and print settings.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.common.model.data.Codable;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.multitenant.MultitenantResponseValidator;
import hr.taltalix.multitenant.ReverseBooleanTypeAdapter;
import hr.taltalix.multitenant.StandardBooleanTypeAdapter;
import hr.taltalix.persistence.MISHSupport;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.plugins.model.ConnectionType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Objects;

/**
 * Each comparison uses a different key: equals and hashCode use only sifra, equalsByGasId uses
 * only gasId, and compareTo checks sifra, gasId, naziv and three flags together. The local id is
 * yet another key, returned by both getId and getKasaId.
 */
public class Kasa extends VersionControl implements Codable, IdResolvable, GasLinkedKasaDependent, MultitenantResponseValidator {

    private static final String GAS_ID = "gas_kase_id";
    private static final String SIFRA = "kase_sifra";
    private static final String NAZIV = "kase_naziv";
    private static final String OIB_OBVEZNIKA = "oib";
    private static final String OZNAKA_POSLOVNOG_PROSTORA = "poslovni_prostor";
    private static final String U_SUSTAVU_PDV = "ozn_u_sus_pdv";
    private static final String DATUM_PRIMJENE = "dat_primjene";
    private static final String OZNAKA_KASE = "ozn_kase";
    private static final String LOYALITY = "ozn_loyalty";
    private static final String CENTRALNI_KONOBARI = "ozn_mish_prava";
    private static final String OZNAKA_FISK_SUSTAVA = "ozn_fsustava";
    private static final String VISE_NAPlATA="vise_placanja";
    private static final String ONLINE_PRIJEPIS_PROMETA = "ozn_online_prijepisa";
    private static final String DOMACA_VALUTA = "domaca_val";
    private static final String VALUTA = "prikaz_val";
    private static final String TECAJ = "tecaj_prikaz";
    private static final String TECAJ_IZRACUN = "tecaj";
    private static final String ODVOJENI_IRN_BROJAC = "odvojeni_irn_brojac";

    /**
     * -1 means no local id has been assigned yet. Both setId and setKasaId unbox into this
     * primitive, so they need a non-null argument.
     */
    protected long id = -1;

    @Expose
    @SerializedName(SIFRA)
    @StoredFPCall(parametarName = "KASE_SIFRA", targetType = 12)
    protected String sifra;

    @Expose
    @SerializedName(NAZIV)
    @StoredFPCall(parametarName = "KASE_NAZIV", targetType = 12)
    protected String naziv;

    @Expose
    @SerializedName(GAS_ID)
    @StoredFPCall(parametarName = "GAS_KASE_ID", targetType = 2)
    private Long gasId;

    @Expose
    @SerializedName(OIB_OBVEZNIKA)
    @StoredFPCall(parametarName = "OIB", targetType = 12)
    private String oibObveznika;

    /**
     * Defaults to "HR". setOznakaFiskalnogSustava ignores null, so a null passed to the setter
     * leaves the previous value in place; isAT and getFiskalniSustav read this field without a
     * null check.
     */
    @Expose
    @SerializedName(OZNAKA_FISK_SUSTAVA)
    @StoredFPCall(parametarName = "OZN_FSUSTAVA", targetType = 12)
    private String oznakaFiskalnogSustava = "HR";

    @Expose
    @SerializedName(OZNAKA_POSLOVNOG_PROSTORA)
    @StoredFPCall(parametarName = "POSLOVNI_PROSTOR", targetType = 12)
    private String oznakaPoslovnogProstora;

    @Expose
    @SerializedName(U_SUSTAVU_PDV)
    @JsonAdapter(StandardBooleanTypeAdapter.class)
    @StoredFPCall(parametarName = "OZN_U_SUS_PDV", targetType = 16)
    private Boolean uSustavuPdv = false;

    /**
     * Despite its name this is a date, not a flag: isFiskalizacijaPrimjenjena compares it with the
     * current time.
     */
    @Expose
    @SerializedName(DATUM_PRIMJENE)
    @StoredFPCall(parametarName = "DAT_PRIMJENE", targetType = 91)
    private Date fiskalizacijaEnabled;

    /**
     * Unlike the other flags, it uses ReverseBooleanTypeAdapter and invertBoolean = true, so its
     * JSON and parameter mappings are set to inversion; isOnline returns its negation.
     */
    @Expose
    @JsonAdapter(ReverseBooleanTypeAdapter.class)
    @SerializedName(OZNAKA_KASE)
    @StoredFPCall(parametarName = "OZN_KASE", targetType = 16, invertBoolean = true)
    private Boolean ofline = false;

    @Expose
    @JsonAdapter(StandardBooleanTypeAdapter.class)
    @SerializedName(LOYALITY)
    @StoredFPCall(parametarName = "OZN_LOYALTY", targetType = 16)
    private Boolean loyaltySustavEnabled = false;

    @Expose
    @JsonAdapter(StandardBooleanTypeAdapter.class)
    @SerializedName(CENTRALNI_KONOBARI)
    @StoredFPCall(parametarName = "OZN_MISH_PRAVA", targetType = 16)
    private Boolean centralniKonobari = false;

    @Expose
    @SerializedName(VISE_NAPlATA)
    @JsonAdapter(StandardBooleanTypeAdapter.class)
    @StoredFPCall(parametarName = "VISE_PLACANJA", targetType = 16)
    private Boolean viseNaplata = false;

    @Expose
    @SerializedName(ONLINE_PRIJEPIS_PROMETA)
    @JsonAdapter(StandardBooleanTypeAdapter.class)
    @StoredFPCall(parametarName = "OZN_ONLINE_PRIJEPISA", targetType = 16)
    private Boolean onlinePrijepisPrometa = false;

    /**
     * The display currency. isPrikazProtuvrijednosti compares it with domacaValuta, ignoring case.
     */
    @Expose
    @SerializedName(VALUTA)
    @StoredFPCall(parametarName = "prikaz_val", targetType = 12)
    private String valuta;

    @Expose
    @SerializedName(DOMACA_VALUTA)
    @StoredFPCall(parametarName = "domaca_val", targetType = 12)
    private String domacaValuta;

    /**
     * The display rate; the raw value may be null, while getTecaj always returns a number.
     */
    @Expose
    @SerializedName(TECAJ)
    @StoredFPCall(parametarName = "tecaj_prikaz", targetType = 2)
    private BigDecimal tecaj;

    /**
     * The calculation rate, kept at scale 10 when set through setTecajIzracun; the copy
     * constructor assigns it directly, so null is carried over as is.
     */
    @Expose
    @SerializedName(TECAJ_IZRACUN)
    @StoredFPCall(parametarName = "tecaj", targetType = 2)
    private BigDecimal tecajIzracun;

    @Expose
    @SerializedName(ODVOJENI_IRN_BROJAC)
    private Boolean odvojeniIRNBrojac = false;

    /**
     * Null until isAlternativna first runs and caches the connection-type answer; the copy
     * constructor does not copy it, so a copy asks again.
     */
    private Boolean alternativnaVeza;

    /**
     * getIdGrupe and getIdObjekta dereference this, so a group must be set before either is
     * called.
     */
    protected GrupaKasa grupaKasa;

    /**
     * -1 marks an unset year.
     */
    protected int godina = -1;

    protected Date datum;

    protected String defaultSmjestajniObjekt;

    protected String defaultCjenikSifra;

    protected boolean jedanCjenikPoRacunu = true;

    protected String defaultVrstaNaplateSifra;

    /**
     * Starts at zero instead of null; the copy constructor shares the same BigDecimal reference.
     */
    protected BigDecimal korekcijaTecaja = BigDecimal.ZERO;

    /**
     * The stored preference only; isPrikazProtuvrijednosti consults it after its currency checks
     * pass.
     */
    protected boolean prikazProtuvrijednosti = true;

    protected boolean dozvoljenUnos;

    protected boolean izvozPriZatvaranju = true;

    protected boolean prijavaPriNaplati = true;

    protected boolean automatskeNarudzbe = true;

    /**
     * Defaults to 9, and its getter passes a null through, unlike getBrojIspisaKorekcija.
     */
    protected Integer maxBrojIspisaRacuna = 9;

    /**
     * Defaults to 0, and getBrojIspisaKorekcija also turns null into 0.
     */
    protected Integer brojIspisaKorekcija = 0;

    protected boolean prijenosOtvorenih;

    protected boolean obavezanUnosBrojaGostiju;
    
    protected boolean obavezanUnosBrojaStola;

    protected boolean prikazOsnoviceNaRacunu = true;
    
    protected boolean ispisSlijedova;
    /** Items are printed grouped (by item group) on the bill. */
    protected boolean ispisGrupeStavaka;
    /** A till for internal use (staff, house accounts), as the export marks it. */
    protected boolean internaKasa;
    
    protected boolean obavezanUnosNapomeneKodStornoRacuna = true;

    protected boolean zabranjenRadSOtvorenimRacunima;

    protected boolean viseKorisnikaPoStolu;
    
    protected boolean aktivno = true;

    /**
     * Owned by this till: the copy constructor makes a new PrintParametri and points it back at
     * the copy.
     */
    protected PrintParametri printParametri;

    
    /**
     * Not copied by the copy constructor.
     */
    private String connectionKey;
    
    private String defaultOrganizacijskaJedinica;

    private boolean prikazBrojaGostiju;
    
    private boolean prikazBrojaStola;

    private boolean naplataNaDanOdlaska;

    /**
     * An opaque string the class neither parses nor checks; it is only stored and copied.
     */
    private String kasaPodaci;

    /**
     * Not copied by the copy constructor, so a copy starts at 0.
     */
    private int verzijaBaze;
    
    /**
     * A Boolean defaulting to true, so a null is possible only through the setter.
     */
    private Boolean dozvoljenRad = true;

    /**
     * Code that marks the placeholder till built by createGenericKasa and recognised by isGeneric.
     */
    public static final String GENERIC_KASA = "-0000-";


    public Kasa()
    {

    }

    public Kasa(long id)
    {
        this.id = id;
    }

    /**
     * Copies the other till's settings into this new object, but not id (stays -1), gasId,
     * connectionKey, the cached alternativnaVeza or verzijaBaze. Most fields are assigned by
     * reference; only grupaKasa and printParametri get new objects.
     */
    public Kasa(Kasa kasa)
    {
        this.aktivno = kasa.aktivno;
        this.automatskeNarudzbe = kasa.automatskeNarudzbe;
        this.datum = kasa.datum;
        this.defaultCjenikSifra = kasa.defaultCjenikSifra;
        this.defaultSmjestajniObjekt = kasa.defaultSmjestajniObjekt;
        this.defaultVrstaNaplateSifra = kasa.defaultVrstaNaplateSifra;
        this.prijenosOtvorenih = kasa.prijenosOtvorenih;
        this.obavezanUnosBrojaGostiju = kasa.obavezanUnosBrojaGostiju;
        this.obavezanUnosBrojaStola = kasa.obavezanUnosBrojaStola;
        this.domacaValuta = kasa.domacaValuta;
        this.dozvoljenUnos = kasa.dozvoljenUnos;
        this.godina = kasa.godina;
        this.jedanCjenikPoRacunu = kasa.jedanCjenikPoRacunu;
        this.prikazOsnoviceNaRacunu = kasa.isPrikazOsnoviceNaRacunu();
        this.ispisSlijedova = kasa.isIspisSlijedova();
        this.ispisGrupeStavaka = kasa.ispisGrupeStavaka;
        this.internaKasa = kasa.internaKasa;
        this.obavezanUnosNapomeneKodStornoRacuna = kasa.isObavezanUnosNapomeneKodStornoRacuna();
        this.korekcijaTecaja = kasa.korekcijaTecaja;
        this.maxBrojIspisaRacuna = kasa.maxBrojIspisaRacuna;
        this.brojIspisaKorekcija = kasa.brojIspisaKorekcija;
        this.naziv = kasa.naziv;
        this.prijavaPriNaplati = kasa.prijavaPriNaplati;
        this.prikazProtuvrijednosti = kasa.prikazProtuvrijednosti;
        this.prikazBrojaGostiju = kasa.prikazBrojaGostiju;
        this.prikazBrojaStola = kasa.prikazBrojaStola;
        this.sifra = kasa.sifra;
        this.tecaj = kasa.tecaj;
        this.valuta = kasa.valuta;
        this.izvozPriZatvaranju = kasa.izvozPriZatvaranju;
        // A null group stays null in the copy instead of being duplicated.
        if (null != kasa.grupaKasa)
        {
            this.grupaKasa = new GrupaKasa(kasa.grupaKasa);
        }
        if (null != kasa.printParametri)
        {
            // A new PrintParametri is built and then pointed at this till, so the copy does not
            // refer back to the source till.
            this.printParametri = new PrintParametri(kasa.printParametri);
            // Without this call the copied print settings would still refer to the source till.
            this.printParametri.setKasa(this);
        }
        this.zabranjenRadSOtvorenimRacunima = kasa.zabranjenRadSOtvorenimRacunima;
        this.viseKorisnikaPoStolu = kasa.viseKorisnikaPoStolu;
        this.naplataNaDanOdlaska = kasa.naplataNaDanOdlaska;
        this.oibObveznika = kasa.getOibObveznika();
        this.oznakaFiskalnogSustava = kasa.getOznakaFiskalnogSustava();
        this.oznakaPoslovnogProstora = kasa.getOznakaPoslovnogProstora();
        this.uSustavuPdv = kasa.uSustavuPdv;
        this.loyaltySustavEnabled = kasa.loyaltySustavEnabled;
        this.centralniKonobari = kasa.centralniKonobari;
        this.fiskalizacijaEnabled = kasa.getFiskalizacijaEnabled();
        this.ofline = kasa.ofline;
        this.kasaPodaci = kasa.getKasaPodaci();
        this.dozvoljenRad = kasa.getDozvoljenRad();
        this.onlinePrijepisPrometa = kasa.getOnlinePrijepisPrometa();
        this.odvojeniIRNBrojac = kasa.isOdvojeniIRNBrojac();
        this.defaultOrganizacijskaJedinica = kasa.getDefaultOrganizacijskaJedinica();
        this.tecajIzracun = kasa.getTecajIzracun();
        this.viseNaplata = kasa.isViseNaplata();
    }

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }
    
    @Override
    public String getSifra()
    {
        return sifra;
    }

    @Override
    public void setSifra(String sifra)
    {
        this.sifra = sifra;
    }

    public int getGodina()
    {
        return godina;
    }

    public void setGodina(int godina)
    {
        this.godina = godina;
    }

    public Date getDatum()
    {
        return datum;
    }

    public void setDatum(Date datum)
    {
        this.datum = datum;
    }

    /**
     * Shows the counter-value only when the display currency differs from the home currency,
     * ignoring case ("eur" and "EUR" count as the same). A home currency, a display currency and a
     * rate must also be present. Only then is the stored flag consulted.
     */
    public boolean isPrikazProtuvrijednosti()
    {
        // Example: domacaValuta "EUR" and valuta "eur" compare equal, so the result is false even
        // when the stored flag is true.
        if (null == domacaValuta || domacaValuta.equalsIgnoreCase(valuta))
            return false;
        // A null valuta passes the check above, since equalsIgnoreCase(null) is false, and is
        // caught here. Example: "EUR" with "USD" and a rate of 7.5 reaches the stored flag.
        if (UtilitiesText.isNullOrEmpty(valuta) || UtilitiesText.isNullOrEmpty(tecaj)) return false;
        return prikazProtuvrijednosti;
    }

    public void setPrikazProtuvrijednosti(boolean prikazProtuvrijednosti)
    {
        this.prikazProtuvrijednosti = prikazProtuvrijednosti;
    }

    public boolean isDozvoljenUnos()
    {
        return dozvoljenUnos;
    }

    public void setDozvoljenUnos(boolean dozvoljenUnos)
    {
        this.dozvoljenUnos = dozvoljenUnos;
    }

    public Integer getMaxBrojIspisaRacuna()
    {
        return maxBrojIspisaRacuna;
    }

    public void setMaxBrojIspisaRacuna(Integer maxBrojIspisaRacuna)
    {
        this.maxBrojIspisaRacuna = maxBrojIspisaRacuna;
    }

    public boolean isPrijenosOtvorenih()
    {
        return prijenosOtvorenih;
    }

    public void setPrijenosOtvorenih(boolean prijenosOtvorenih)
    {
        this.prijenosOtvorenih = prijenosOtvorenih;
    }

    public boolean isObavezanUnosBrojaGostiju()
    {
        return obavezanUnosBrojaGostiju;
    }

    public void setObavezanUnosBrojaGostiju(boolean obavezanUnosBrojaGostiju)
    {
        this.obavezanUnosBrojaGostiju = obavezanUnosBrojaGostiju;
    }

    public boolean isZabranjenRadSOtvorenimRacunima()
    {
        return zabranjenRadSOtvorenimRacunima;
    }

    public void setZabranjenRadSOtvorenimRacunima(boolean zabranjenRadSOtvorenimRacunima)
    {
        this.zabranjenRadSOtvorenimRacunima = zabranjenRadSOtvorenimRacunima;
    }

    /**
     * True when work with open bills is allowed, i.e. not forbidden.
     */
    public boolean isRadOtvorenimRacunima()
    {
        return !zabranjenRadSOtvorenimRacunima;
    }

    public boolean isViseKorisnikaPoStolu()
    {
        return viseKorisnikaPoStolu;
    }

    public void setViseKorisnikaPoStolu(boolean viseKorisnikaPoStolu)
    {
        this.viseKorisnikaPoStolu = viseKorisnikaPoStolu;
    }

    public boolean isObavezanUnosBrojaStola()
    {
        return obavezanUnosBrojaStola;
    }

    public void setObavezanUnosBrojaStola(boolean obavezanUnosBrojaStola)
    {
        this.obavezanUnosBrojaStola = obavezanUnosBrojaStola;
    }

    public boolean isPrikazOsnoviceNaRacunu()
    {
        return prikazOsnoviceNaRacunu;
    }

    public void setPrikazOsnoviceNaRacunu(boolean prikazOsnoviceNaRacunu)
    {
        this.prikazOsnoviceNaRacunu = prikazOsnoviceNaRacunu;
    }

    public String getNaziv()
    {
        return naziv;
    }

    public void setNaziv(String naziv)
    {
        this.naziv = naziv;
    }

    public PrintParametri getPrintParametri()
    {
        return printParametri;
    }

    public void setPrintParametri(PrintParametri printParametri)
    {
        this.printParametri = printParametri;
    }
    
    /**
     * Sheets printed at payment beyond the payment type's copy count; none when not set.
     */
    public Integer getBrojIspisaKorekcija()
    {
        // Null counts as zero extra sheets.
        return null == brojIspisaKorekcija ? 0 : brojIspisaKorekcija;
    }

    public void setBrojIspisaKorekcija(Integer brojIspisaKorekcija)
    {
        this.brojIspisaKorekcija = brojIspisaKorekcija;
    }

    public boolean isIzvozPriZatvaranju()
    {
        return izvozPriZatvaranju;
    }

    public void setIzvozPriZatvaranju(boolean izvozPriZatvaranju)
    {
        this.izvozPriZatvaranju = izvozPriZatvaranju;
    }

    @Override
    public boolean isAktivno()
    {
        return aktivno;
    }

    @Override
    public void setAktivno(boolean aktivno)
    {
        this.aktivno = aktivno;
    }

    public String getDefaultSmjestajniObjekt()
    {
        return defaultSmjestajniObjekt;
    }

    public void setDefaultSmjestajniObjekt(String defaultSmjestajniObjekt)
    {
        this.defaultSmjestajniObjekt = defaultSmjestajniObjekt;
    }

    public void setDefaultSmjestajniObjekt(SmjestajniObjekt defaultSmjestajniObjekt)
    {
        // Only the code of the lodging object is kept; null clears it.
        this.defaultSmjestajniObjekt = (null == defaultSmjestajniObjekt) ? null : defaultSmjestajniObjekt.getSifra();
    }

    public void setDefaultCjenik(Cjenik cjenik)
    {
        // Only the code of the price list is kept; null clears it.
        this.defaultCjenikSifra = (null == cjenik) ? null : cjenik.getSifra();
    }

    public String getDefaultCjenikSifra()
    {
        return defaultCjenikSifra;
    }

    public void setDefaultCjenikSifra(String defaultCjenikSifra)
    {
        this.defaultCjenikSifra = defaultCjenikSifra;
    }

    public boolean isJedanCjenikPoRacunu()
    {
        return jedanCjenikPoRacunu;
    }

    public void setJedanCjenikPoRacunu(boolean jedanCjenikPoRacunu)
    {
        this.jedanCjenikPoRacunu = jedanCjenikPoRacunu;
    }

    public String getDefaultVrstaNaplateSifra()
    {
        return defaultVrstaNaplateSifra;
    }

    public void setDefaultVrstaNaplateSifra(String defaultVrstaNaplateSifra)
    {
        this.defaultVrstaNaplateSifra = defaultVrstaNaplateSifra;
    }

    public void setDefaultVrstaNaplate(VrstaNaplate vrstaNaplate)
    {
        // Only the code of the payment type is kept; null clears it.
        this.defaultVrstaNaplateSifra = (null == vrstaNaplate) ? null : vrstaNaplate.getSifra();
    }

    public BigDecimal getTecaj()
    {
        // A null rate reads as zero. Otherwise the value is rounded away from zero to six
        // decimals, so 7.5345671 becomes 7.534568; the stored field keeps its full value.
        return (null == tecaj) ? BigDecimal.ZERO : tecaj.setScale(6, BigDecimal.ROUND_UP);
    }

    public String getFormatedTecaj() {
        // Uses five decimals, grouping by thousands and separators from the default locale. A
        // value below one prints with no leading zero, so zero prints as ".00000". Example:
        // 7.534568 prints as "7.53457".
        DecimalFormat df = new DecimalFormat("#,###.00000");
        return df.format(getTecaj());
    }

    public void setTecaj(BigDecimal tecaj)
    {
        this.tecaj = tecaj;
    }

    public BigDecimal getKorekcijaTecaja()
    {
        return korekcijaTecaja;
    }

    public void setKorekcijaTecaja(BigDecimal korekcijaTecaja)
    {
        this.korekcijaTecaja = korekcijaTecaja;
    }

    public String getValuta()
    {
        return valuta;
    }

    public void setValuta(String valuta)
    {
        this.valuta = valuta;
    }

    public String getDomacaValuta() {
        return domacaValuta;
    }

    public void setDomacaValuta(String domacaValuta) {
        this.domacaValuta = domacaValuta;
    }

    public boolean isPrijavaPriNaplati()
    {
        return prijavaPriNaplati;
    }

    public void setPrijavaPriNaplati(boolean prijavaPriNaplati)
    {
        this.prijavaPriNaplati = prijavaPriNaplati;
    }

    public boolean isAutomatskeNarudzbe()
    {
        return automatskeNarudzbe;
    }

    public void setAutomatskeNarudzbe(boolean automatskeNarudzbe)
    {
        this.automatskeNarudzbe = automatskeNarudzbe;
    }

    public GrupaKasa getGrupaKasa()
    {
        return grupaKasa;
    }

    public void setGrupaKasa(GrupaKasa grupaKasa)
    {
        this.grupaKasa = grupaKasa;
    }

    /**
     * Id of the kasa's group (the venue whose tills share tables, layouts and reservations).
     */
    public long getIdGrupe()
    {
        // Throws NullPointerException when no group is set.
        return grupaKasa.getId();
    }

    /**
     * The venue (objekt) is the kasa's group: the same id as getIdGrupe.
     */
    public long getIdObjekta()
    {
        return getIdGrupe();
    }

    public String getConnectionKey()
    {
        return connectionKey;
    }

    public void setConnectionKey(String connectionKey)
    {
        this.connectionKey = connectionKey;
    }

    public BigDecimal getTecajIzracun()
    {
        return tecajIzracun;
    }

    public void setTecajIzracun(BigDecimal tecajIzracun)
    {
        // Rounds half up to ten decimals, so 0.13272280841 is stored as 0.1327228084; a null
        // argument throws NullPointerException.
        this.tecajIzracun = tecajIzracun.setScale(10, RoundingMode.HALF_UP);
    }

    public boolean equalsByGasId(Object o)
    {
        // Two tills that both lack a gasId count as equal here.
        if (this == o) return true;
        if (!(o instanceof Kasa)) return false;
        Kasa kasa = (Kasa) o;
        return Objects.equals(gasId, kasa.gasId);
    }

    @Override
    public boolean updateNeeded(Object o) {
        // Returns true whatever is passed, so callers that ask always treat the till as needing an
        // update.
        return true;
    }

    /**
     * Returns a boolean, not an ordering, and needs the exact same runtime class, unlike equals,
     * which accepts subclasses through instanceof. Tills with the same sifra but a different name
     * or online flag are equal by equals yet differ here.
     */
    public boolean compareTo(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Kasa kasa = (Kasa) o;
        if (!Objects.equals(naziv, kasa.naziv)) return false;
        if (gasId != null ? !gasId.equals(kasa.getGasId()) : kasa.gasId != null) return false;
        // The getter on the other till unboxes its flag, while this till's side is null-checked
        // directly.
        if (ofline != null ? !ofline.equals(kasa.isOfline()) : kasa.ofline != null) return false;
        if (centralniKonobari != null ? !centralniKonobari.equals(kasa.isCentralniKonobari()) : kasa.centralniKonobari != null) return false;
        if (loyaltySustavEnabled != null ? !loyaltySustavEnabled.equals(kasa.isLoyaltySustavEnabled()) : kasa.loyaltySustavEnabled != null ) return false;
        return Objects.equals(sifra, kasa.sifra);
    }


    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof Kasa)) return false;
        Kasa kasa = (Kasa) o;
        // Only the code counts, so two tills with a null sifra are equal; hashCode keeps to the
        // same rule.
        return Objects.equals(sifra, kasa.sifra);
    }

    @Override
    public int hashCode()
    {
        return sifra != null ? sifra.hashCode() : 0;
    }

    @Override
    public void setGasId(Long gasId)
    {
        this.gasId = gasId;
    }

    @Override
    public Long getGasId()
    {
        return gasId;
    }

    @Override
    public void deactivate() {
    }

    public String getDefaultOrganizacijskaJedinica()
    {
        return defaultOrganizacijskaJedinica;
    }

    public void setDefaultOrganizacijskaJedinica(String defaultOrganizacijskaJedinica)
    {
        this.defaultOrganizacijskaJedinica = defaultOrganizacijskaJedinica;
    }

    public boolean isPrikazBrojaGostiju()
    {
        return prikazBrojaGostiju;
    }

    public void setPrikazBrojaGostiju(boolean prikazBrojaGostiju)
    {
        this.prikazBrojaGostiju = prikazBrojaGostiju;
    }

    public boolean isPrikazBrojaStola()
    {
        return prikazBrojaStola;
    }

    public void setPrikazBrojaStola(boolean prikazBrojaStola)
    {
        this.prikazBrojaStola = prikazBrojaStola;
    }

    public boolean isNaplataNaDanOdlaska()
    {
        return naplataNaDanOdlaska;
    }

    public void setNaplataNaDanOdlaska(boolean naplataNaDanOdlaska)
    {
        this.naplataNaDanOdlaska = naplataNaDanOdlaska;
    }

    public void setOibObveznika(String oibObveznika) {
        this.oibObveznika = oibObveznika;
    }

    public String getOibObveznika(){
        return oibObveznika;
    }

    public String getOznakaFiskalnogSustava(){
        return this.oznakaFiskalnogSustava;
    }

    public boolean isAT()
    {
        // Compares the string field with the enum constant's text.
        return oznakaFiskalnogSustava.equals(OznakaFiskalnogSustava.AT.toString());
    }

    public void setOznakaFiskalnogSustava(String oznakaFiskalnogSustava)
    {
        if (null == oznakaFiskalnogSustava) {
            return;
        }

        this.oznakaFiskalnogSustava = oznakaFiskalnogSustava;
    }

    public Boolean getUSustavuPdv(){
        return this.uSustavuPdv;
    }

    public void setUSustavuPdv(Boolean uSustavuPdv) {
        this.uSustavuPdv = uSustavuPdv;
    }

    public String getOznakaPoslovnogProstora(){
        return this.oznakaPoslovnogProstora;
    }

    public void setOznakaPoslovnogProstora(String oznakaPoslovnogProstora) {
        this.oznakaPoslovnogProstora = oznakaPoslovnogProstora;
    }

    public String getOznakaNaplatnogUredjaja(){
        // The billing device mark is the till's own code.
        return sifra;
    }

    public boolean isFiskalizacijaPrimjenjena() {
        // No date set means fiscalization has not started.
        if (null == this.fiskalizacijaEnabled) {
            return false;
        }

        Date today = new Date();

        // True from the stored instant on; because Date keeps milliseconds, the equals test only
        // matters at that exact instant. Example: a date at midnight is already reached later that
        // same day.
        return today.after(this.fiskalizacijaEnabled) || today.equals(this.fiskalizacijaEnabled);
    }

    public OznakaFiskalnogSustava getFiskalniSustav() {
        // Enum valueOf throws IllegalArgumentException when the stored text is not the name of a
        // constant.
        return OznakaFiskalnogSustava.valueOf(this.oznakaFiskalnogSustava);
    }

    public Date getFiskalizacijaEnabled() {
        return fiskalizacijaEnabled;
    }

    public void setFiskalizacijaEnabled(Date fiskalizacijaEnabled) {
        this.fiskalizacijaEnabled = fiskalizacijaEnabled;
    }

    public boolean isIspisSlijedova() {
        return ispisSlijedova;
    }

    public void setIspisSlijedova(boolean ispisSlijedova) {
        this.ispisSlijedova = ispisSlijedova;
    }

    public boolean isIspisGrupeStavaka() {
        return ispisGrupeStavaka;
    }

    public void setIspisGrupeStavaka(boolean ispisGrupeStavaka) {
        this.ispisGrupeStavaka = ispisGrupeStavaka;
    }

    public boolean isInternaKasa() {
        return internaKasa;
    }

    public void setInternaKasa(boolean internaKasa) {
        this.internaKasa = internaKasa;
    }

    /**
     * The older name of isObavezanUnosNapomeneKodStornoRacuna.
     */
    public boolean isObavezanUnosStornoNapomene() {
        return isObavezanUnosNapomeneKodStornoRacuna();
    }

    public boolean isObavezanUnosNapomeneKodStornoRacuna() {
        return obavezanUnosNapomeneKodStornoRacuna;
    }

    public void setObavezanUnosNapomeneKodStornoRacuna(boolean obavezanUnosNapomeneKodStornoRacuna) {
        this.obavezanUnosNapomeneKodStornoRacuna = obavezanUnosNapomeneKodStornoRacuna;
    }

    public String getKasaPodaci() {
        return this.kasaPodaci;
    }

    public void setKasaPodaci(String kasaPodaci) {
        this.kasaPodaci = kasaPodaci;
    }

    public boolean isOfline() {
        // Unboxes the Boolean field.
        return ofline;
    }

    public boolean isOnline() { return !ofline; }

    public boolean isAlternativna() {
        if (null == alternativnaVeza) {
            // Asks MISHSupport for the current connection type once; later calls return the cached
            // answer, even if the connection type has changed since.
            this.alternativnaVeza = MISHSupport.getCurrentConnectionType().equals(ConnectionType.NOVA_VEZA);
        }
        return alternativnaVeza;
    }

    public void setOfline(boolean ofline) {
        this.ofline = ofline;
    }

    /**
     * Returns the Boolean field, while the setter accepts only a primitive.
     */
    public Boolean isLoyaltySustavEnabled(){
        return loyaltySustavEnabled;
    }

    public void setLoyaltySustavEnabled(boolean ozn_loyalty) {
        this.loyaltySustavEnabled = ozn_loyalty;
    }

    public boolean isCentralniKonobari() {
        return centralniKonobari;
    }

    public void setCentralniKonobari(boolean centralniKonobari) {
        this.centralniKonobari = centralniKonobari;
    }

    @Override
    public Boolean isFound(){
        // True as soon as a gasId is set, whatever its value.
        return this.gasId != null;
    }

    public int getVerzijaBaze() {
        return verzijaBaze;
    }

    public void setVerzijaBaze(int verzijaBaze) {
        this.verzijaBaze = verzijaBaze;
    }

    public Boolean isViseNaplata() {
        return viseNaplata;
    }

    public void setViseNaplata(Boolean viseNaplata) {
        this.viseNaplata = viseNaplata;
    }

    /**
     * True when a bill takes only one payment, i.e. several payments are not allowed.
     */
    public boolean isJednaNaplataPoRacunu() {
        // A null viseNaplata counts as not allowed, so this returns true.
        return !Boolean.TRUE.equals(viseNaplata);
    }

    public Boolean getDozvoljenRad() {
        return dozvoljenRad;
    }

    public void setDozvoljenRad(Boolean dozvoljenRad) {
        this.dozvoljenRad = dozvoljenRad;
    }

    public Boolean getOnlinePrijepisPrometa() {
        return onlinePrijepisPrometa;
    }

    public void setOnlinePrijepisPrometa(Boolean onlinePrijepisPrometa) {
        this.onlinePrijepisPrometa = onlinePrijepisPrometa;
    }

    @Override
    public void setKasaId(Long kasaId) {
        // Writes the same field as setId, so the kasa id and the till id are one value.
        this.id = kasaId;
    }

    @Override
    public Long getKasaId() {
        return this.id;
    }

    public Boolean isOdvojeniIRNBrojac() {
        return odvojeniIRNBrojac;
    }

    public void setOdvojeniIRNBrojac(Boolean odvojeniIRNBrojac) {
        this.odvojeniIRNBrojac = odvojeniIRNBrojac;
    }

    public static Kasa createGenericKasa() {
        // Only the code is set; every other field keeps its default, including id -1.
        Kasa genericKasa = new Kasa();
        genericKasa.setSifra(GENERIC_KASA);
        return genericKasa;
    }

    public boolean isGeneric() {
        // Needs a non-null sifra; a till from createGenericKasa always has one.
        return sifra.equals(GENERIC_KASA);
    }
}
