/*
 * Holds the settings of one register: its code and name, fiscal data (tax number, business
 * premises mark, fiscal system mark, the date fiscalization applies from), behaviour flags for
 * taking orders and printing, currency values, and linked group and print parameters. Fields
 * marked with @Expose and @SerializedName map to the JSON keys in the constants below. Each such
 * field also carries a @StoredFPCall parameter name. The remaining fields are plain state filled
 * through setters or the copy constructor. Identity comes from sifra alone in equals and hashCode.
 * gasId and a few flags are compared only in compareTo and equalsByGasId.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.common.model.data.Codable;
import hr.taltalix.multitenant.MultitenantResponseValidator;
import hr.taltalix.multitenant.ReverseBooleanTypeAdapter;
import hr.taltalix.multitenant.StandardBooleanTypeAdapter;
import hr.taltalix.persistence.MISHSupport;
import hr.taltalix.pos.plugins.model.ConnectionType;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

/**
 * Implements the interfaces through getId, the gasId accessors, isFound, updateNeeded,
 * isAktivno/setAktivno and deactivate. Identity for collections is the register code only, so a
 * HashSet holds at most one Kasa per sifra.
 */
public class Kasa extends VersionControl implements Codable, IdResolvable, GasLinked, MultitenantResponseValidator {

    private static final String GAS_ID="gas_kase_id";
    private static final String SIFRA="kase_sifra";
    private static final String NAZIV="kase_naziv";
    private static final String OIB_OBVEZNIKA="oib";
    private static final String OZNAKA_POSLOVNOG_PROSTORA="poslovni_prostor";
    private static final String U_SUSTAVU_PDV="ozn_u_sus_pdv";
    private static final String DATUM_PRIMJENE="dat_primjene";
    private static final String OZNAKA_KASE="ozn_kase";
    private static final String LOYALITY="ozn_loyalty";
    private static final String CENTRALNI_KONOBARI="ozn_mish_prava";
    private static final String OZNAKA_FISK_SUSTAVA="ozn_fsustava";
    private static final String KASA_PODACI="kasa_podaci";
    private static final String VISE_NAPlATA="vise_placanja";
    private static final String ONLINE_PRIJEPIS_PROMETA="ozn_online_prijepisa";

    /**
     * Starts at -1 unless the long constructor or setId assigns it. The copy constructor does not
     * assign it, so a copy also starts at -1.
     */
    protected long id=-1;

    /**
     * The single field used by equals and hashCode. getOznakaNaplatnogUredjaja also returns it, so
     * changing sifra changes both the identity and that mark.
     */
    @Expose
    @SerializedName(SIFRA)
    @StoredFPCall(parametarName="KASE_SIFRA", targetType = 12)
    protected String sifra;

    @Expose
    @SerializedName(NAZIV)
    @StoredFPCall(parametarName="KASE_NAZIV", targetType = 12)
    protected String naziv;

    /**
     * Null until assigned. isFound reports whether it has been set. The copy constructor leaves it
     * null in the copy, so a fresh copy has isFound false.
     */
    @Expose
    @SerializedName(GAS_ID)
    @StoredFPCall(parametarName="GAS_KASE_ID", targetType = 2)
    private Long gasId;
    
    @Expose
    @SerializedName(OIB_OBVEZNIKA)
    @StoredFPCall(parametarName="OIB", targetType = 12)
    private String oibObveznika;

    /**
     * Defaults to "HR". setOznakaFiskalnogSustava ignores null, so this value or the last non-null
     * value set always remains.
     */
    @Expose
    @SerializedName(OZNAKA_FISK_SUSTAVA)
    @StoredFPCall(parametarName="OZN_FSUSTAVA", targetType = 12)
    private String oznakaFiskalnogSustava = "HR";

    @Expose
    @SerializedName(OZNAKA_POSLOVNOG_PROSTORA)
    @StoredFPCall(parametarName="POSLOVNI_PROSTOR", targetType = 12)
    private String oznakaPoslovnogProstora;
    
    /**
     * Boolean flags written through StandardBooleanTypeAdapter start as false. They are wrapper
     * types, so a JSON null can still leave a field null even though the declared default is
     * false.
     */
    @Expose
    @SerializedName(U_SUSTAVU_PDV)
    @JsonAdapter(StandardBooleanTypeAdapter.class)
    @StoredFPCall(parametarName="OZN_U_SUS_PDV", targetType = 16)
    private Boolean uSustavuPdv = false;

    /**
     * isFiskalizacijaPrimjenjena compares the current time against this Date. Null means
     * fiscalization is reported as not applied.
     */
    @Expose
    @SerializedName(DATUM_PRIMJENE)
    @StoredFPCall(parametarName="DAT_PRIMJENE", targetType = 91)
    private Date fiskalizacijaEnabled;


    /**
     * Unlike the other exposed flags, this one uses ReverseBooleanTypeAdapter and sets
     * invertBoolean on its stored call. The value under ozn_kase therefore does not pass through
     * the same conversion as the other flags. isOnline returns the negation of this field.
     */
    @Expose
    @ JsonAdapter(ReverseBooleanTypeAdapter.class)
    @SerializedName(OZNAKA_KASE)
    @StoredFPCall(parametarName="OZN_KASE", targetType = 16, invertBoolean = true)
    private Boolean ofline = false;

    @Expose
    @JsonAdapter(StandardBooleanTypeAdapter.class)
    @SerializedName(LOYALITY)
    @StoredFPCall(parametarName="OZN_LOYALTY", targetType = 16)
    private Boolean loyaltySustavEnabled = false;


    @Expose
    @JsonAdapter(StandardBooleanTypeAdapter.class)
    @SerializedName(CENTRALNI_KONOBARI)
    @StoredFPCall(parametarName="OZN_MISH_PRAVA", targetType = 16)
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
     * Not exposed and not copied by the copy constructor. It is a cache that isAlternativna fills
     * on its first call.
     */
    private Boolean  alternativnaVeza;

    /**
     * These fields have no JSON or stored-call annotations. Their values come only from setters or
     * the copy constructor. The defaults given here (for example godina -1, domacaValuta "kn")
     * hold until then.
     */
    protected GrupaKasa grupaKasa;
    protected int godina=-1;
    protected Date datum;
    protected String defaultSmjestajniObjekt;
    protected String defaultCjenikSifra;
    protected boolean jedanCjenikPoRacunu=true;
    protected String defaultVrstaNaplateSifra;
    protected BigDecimal tecaj;
    protected BigDecimal korekcijaTecaja;
    protected String valuta;
    protected String domacaValuta="kn";
    protected boolean prikazProtuvrijednosti;
    protected boolean dozvoljenUnos;
    protected boolean izvozPriZatvaranju=true;
    protected boolean prijavaPriNaplati=true;
    protected boolean automatskeNarudzbe=true;
    /**
     * Boxed Integer with default 9, so setMaxBrojIspisaRacuna(null) is possible and callers that
     * unbox it must allow for that.
     */
    protected Integer maxBrojIspisaRacuna=9;
    protected boolean prijenosOtvorenih;
    protected boolean obavezanUnosBrojaGostiju;
    protected boolean obavezanUnosBrojaStola;
    protected boolean prikazOsnoviceNaRacunu=true;
    protected boolean ispisSlijedova;
    protected boolean obavezanUnosStornoNapomene=true;
    protected boolean zabranjenRadSOtvorenimRacunima;
    protected boolean viseKorisnikaPoStolu;
    protected boolean aktivno=true;
    protected PrintParametri printParametri;
    private boolean podaciImportable;
    private String connectionKey;
    private String defaultOrganizacijskaJedinica;
    private boolean prikazBrojaGostiju;
    private boolean prikazBrojaStola;
    private boolean naplataNaDanOdlaska;
    private String kasaPodaci;
    private int verzijaBaze;


    /**
     * Starts true. The copy constructor copies it through getDozvoljenRad.
     */
    private Boolean dozvoljenRad=true;


    public Kasa(){

    }

    /**
     * Sets only the id. Every other field keeps the declared defaults above.
     */
    public Kasa(long id) {
        this.id = id;
    }

    /**
     * Copies field by field from the source. Fields not named here keep their declared defaults in
     * the copy: id stays -1, gasId and connectionKey stay null, defaultOrganizacijskaJedinica and
     * verzijaBaze are not set, and alternativnaVeza stays empty. Date and BigDecimal fields
     * (datum, tecaj, korekcijaTecaja, fiskalizacijaEnabled) are assigned by reference, so both
     * objects share the same Date instances.
     */
    public Kasa(Kasa kasa) {
        aktivno=kasa.aktivno;
        automatskeNarudzbe=kasa.automatskeNarudzbe;
        datum=kasa.datum;
        defaultCjenikSifra=kasa.defaultCjenikSifra;;
        defaultSmjestajniObjekt=kasa.defaultSmjestajniObjekt;
        defaultVrstaNaplateSifra=kasa.defaultVrstaNaplateSifra;
        prijenosOtvorenih=kasa.prijenosOtvorenih;
        obavezanUnosBrojaGostiju=kasa.obavezanUnosBrojaGostiju;
        obavezanUnosBrojaStola=kasa.obavezanUnosBrojaStola;
        domacaValuta=kasa.domacaValuta;
        dozvoljenUnos=kasa.dozvoljenUnos;
        godina=kasa.godina;
        jedanCjenikPoRacunu=kasa.jedanCjenikPoRacunu;
        prikazOsnoviceNaRacunu=kasa.isPrikazOsnoviceNaRacunu();
        ispisSlijedova=kasa.isIspisSlijedova();
        obavezanUnosStornoNapomene=kasa.isObavezanUnosStornoNapomene();
        korekcijaTecaja=kasa.korekcijaTecaja;
        maxBrojIspisaRacuna=kasa.maxBrojIspisaRacuna;
        naziv=kasa.naziv;
        podaciImportable=kasa.podaciImportable;
        prijavaPriNaplati=kasa.prijavaPriNaplati;
        prikazProtuvrijednosti=kasa.prikazProtuvrijednosti;
        prikazBrojaGostiju=kasa.prikazBrojaGostiju;
        prikazBrojaStola=kasa.prikazBrojaStola;
        sifra=kasa.sifra;
        tecaj=kasa.tecaj;
        valuta=kasa.valuta;
        izvozPriZatvaranju=kasa.izvozPriZatvaranju;

        // Builds a new GrupaKasa from the source's one instead of sharing the reference. A null
        // group in the source stays null in the copy.
        if(null!=kasa.grupaKasa) {
            grupaKasa=new GrupaKasa(kasa.grupaKasa);
        }
        // The new PrintParametri is pointed back at this copy with setKasa. Without that step it
        // would still refer to whichever Kasa its constructor gave it, not to the copy.
        if(null!=kasa.printParametri) {
            printParametri=new PrintParametri(kasa.printParametri);
            printParametri.setKasa(this);
        }

        zabranjenRadSOtvorenimRacunima=kasa.zabranjenRadSOtvorenimRacunima;
        viseKorisnikaPoStolu=kasa.viseKorisnikaPoStolu;
        naplataNaDanOdlaska=kasa.naplataNaDanOdlaska;

        // These lines read through getters, but each getter shown returns its field unchanged. The
        // values match a direct field copy, including a "HR" default for the fiscal system mark.
        oibObveznika = kasa.getOibObveznika();
        oznakaFiskalnogSustava = kasa.getOznakaFiskalnogSustava();
        oznakaPoslovnogProstora = kasa.getOznakaPoslovnogProstora();
        uSustavuPdv = kasa.uSustavuPdv;
        loyaltySustavEnabled = kasa.loyaltySustavEnabled;
        centralniKonobari = kasa.centralniKonobari;
        fiskalizacijaEnabled = kasa.getFiskalizacijaEnabled();
        ofline = kasa.ofline;
        kasaPodaci = kasa.getKasaPodaci();
        dozvoljenRad = kasa.getDozvoljenRad();
        onlinePrijepisPrometa = kasa.getOnlinePrijepisPrometa();
        viseNaplata = kasa.viseNaplata;
    }

    @Override
    public Long getId() {
        return id;
    }

    /**
     * Takes a boxed Long but stores into a primitive long field, so the argument must not be null.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public int getGodina() {
        return godina;
    }

    public void setGodina(int godina) {
        this.godina = godina;
    }

    public Date getDatum() {
        return datum;
    }

    public void setDatum(Date datum) {
        this.datum = datum;
    }
    
    public boolean isPrikazProtuvrijednosti() {
        return prikazProtuvrijednosti;
    }

    public void setPrikazProtuvrijednosti(boolean prikazProtuvrijednosti) {
        this.prikazProtuvrijednosti = prikazProtuvrijednosti;
    }
    
    public boolean isDozvoljenUnos() {
        return dozvoljenUnos;
    }

    public void setDozvoljenUnos(boolean dozvoljenUnos) {
        this.dozvoljenUnos = dozvoljenUnos;
    }
    
    public Integer getMaxBrojIspisaRacuna() {
        return maxBrojIspisaRacuna;
    }

    public void setMaxBrojIspisaRacuna(Integer maxBrojIspisaRacuna) {
        this.maxBrojIspisaRacuna = maxBrojIspisaRacuna;
    }

    public boolean isPrijenosOtvorenih() {
        return prijenosOtvorenih;
    }

    public void setPrijenosOtvorenih(boolean prijenosOtvorenih) {
        this.prijenosOtvorenih = prijenosOtvorenih;
    }
    
    public boolean isObavezanUnosBrojaGostiju() {
        return obavezanUnosBrojaGostiju;
    }

    public void setObavezanUnosBrojaGostiju(boolean obavezanUnosBrojaGostiju) {
        this.obavezanUnosBrojaGostiju = obavezanUnosBrojaGostiju;
    }

    public boolean isZabranjenRadSOtvorenimRacunima() {
        return zabranjenRadSOtvorenimRacunima;
    }

    public void setZabranjenRadSOtvorenimRacunima(boolean zabranjenRadSOtvorenimRacunima) {
        this.zabranjenRadSOtvorenimRacunima = zabranjenRadSOtvorenimRacunima;
    }

    public boolean isViseKorisnikaPoStolu() {
        return viseKorisnikaPoStolu;
    }

    public void setViseKorisnikaPoStolu(boolean viseKorisnikaPoStolu) {
        this.viseKorisnikaPoStolu = viseKorisnikaPoStolu;
    }

    public boolean isObavezanUnosBrojaStola() {
        return obavezanUnosBrojaStola;
    }

    public void setObavezanUnosBrojaStola(boolean obavezanUnosBrojaStola) {
        this.obavezanUnosBrojaStola = obavezanUnosBrojaStola;
    }
    
    public boolean isPrikazOsnoviceNaRacunu() {
        return prikazOsnoviceNaRacunu;
    }

    public void setPrikazOsnoviceNaRacunu(boolean prikazOsnoviceNaRacunu) {
        this.prikazOsnoviceNaRacunu = prikazOsnoviceNaRacunu;
    }
    
    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public PrintParametri getPrintParametri() {
        return printParametri;
    }

    public void setPrintParametri(PrintParametri printParametri) {
        this.printParametri = printParametri;
    }
    
    /**
     * Returns the constant 1 whatever the register's settings are. None of the fields affect it.
     */
    public Integer getBrojIspisaKorekcija() {
        return 1;
    }
    
    public boolean isIzvozPriZatvaranju() {
        return izvozPriZatvaranju;
    }

    public void setIzvozPriZatvaranju(boolean izvozPriZatvaranju) {
        this.izvozPriZatvaranju = izvozPriZatvaranju;
    }
    
    @Override
    public boolean isAktivno() {
        return aktivno;
    }

    @Override
    public void setAktivno(boolean aktivno) {
        this.aktivno = aktivno;
    }

    public String getDefaultSmjestajniObjekt() {
        return defaultSmjestajniObjekt;
    }

    public void setDefaultSmjestajniObjekt(String smjestajniObjekt) {
        this.defaultSmjestajniObjekt = smjestajniObjekt;
    }
    /**
     * Stores only the code of the given object, or null when the object is null. The object itself
     * is not kept, so later changes to its code do not show here.
     */
    public void setDefaultSmjestajniObjekt(SmjestajniObjekt smjestajniObjekt) {
        this.defaultSmjestajniObjekt = null==smjestajniObjekt?null:smjestajniObjekt.getSifra();
    }

    /**
     * Same pattern as the overload above: keeps defaultCjenik.getSifra(), or null to clear the
     * default price list code.
     */
    public void setDefaultCjenik(Cjenik defaultCjenik) {
        this.defaultCjenikSifra = null==defaultCjenik?null:defaultCjenik.getSifra();
    }
    
    public String getDefaultCjenikSifra() {
        return defaultCjenikSifra;
    }

    public void setDefaultCjenikSifra(String cjenikSifra) {
        this.defaultCjenikSifra = cjenikSifra;
    }

    public boolean isJedanCjenikPoRacunu() {
        return jedanCjenikPoRacunu;
    }

    public void setJedanCjenikPoRacunu(boolean jedanCjenikPoRacunu) {
        this.jedanCjenikPoRacunu = jedanCjenikPoRacunu;
    }
    
    public String getDefaultVrstaNaplateSifra() {
        return defaultVrstaNaplateSifra;
    }

    public void setDefaultVrstaNaplateSifra(String vrstaNaplateSifra) {
        this.defaultVrstaNaplateSifra = vrstaNaplateSifra;
    }

    /**
     * Stores the payment type's code, or clears it when passed null. getDefaultVrstaNaplateSifra
     * then returns that code.
     */
    public void setDefaultVrstaNaplate(VrstaNaplate vrstaNaplate) {
        this.defaultVrstaNaplateSifra = null==vrstaNaplate?null:vrstaNaplate.getSifra();
    }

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

    public String getDomacaValuta() {
        return domacaValuta;
    }
    
    public void setDomacaValuta(String domacaValuta) {
        this.domacaValuta = domacaValuta;
    }

    public void setPodaciImportable(boolean podaciImportable) {
        this.podaciImportable= podaciImportable;
    }
    /**
     * Plain getter for podaciImportable. The copy constructor carries this value over.
     */
    public boolean arePodaciImportable() {
        return podaciImportable;
    }
    
    public boolean isPrijavaPriNaplati() {
        return prijavaPriNaplati;
    }
    
    public void setPrijavaPriNaplati(boolean prijavaPriNaplati) {
        this.prijavaPriNaplati = prijavaPriNaplati;
    }
    
    public boolean isAutomatskeNarudzbe() {
        return automatskeNarudzbe;
    }
    
    public void setAutomatskeNarudzbe(boolean automatskeNarudzbe) {
        this.automatskeNarudzbe = automatskeNarudzbe;
    }

    public GrupaKasa getGrupaKasa() {
        return grupaKasa;
    }

    public void setGrupaKasa(GrupaKasa grupaKasa) {
        this.grupaKasa = grupaKasa;
    }

    public String getConnectionKey() {
        return connectionKey;
    }

    public void setConnectionKey(String connectionKey) {
        this.connectionKey = connectionKey;
    }

    /**
     * Matches on gasId only, using Objects.equals. Two registers that both have a null gasId
     * therefore count as equal here. Subclasses pass the instanceof check.
     */
    public boolean equalsByGasId(Object o) {
        if (this == o) return true;
        if (!(o instanceof Kasa)) return false;
        Kasa kasa = (Kasa) o;
        return Objects.equals(gasId, kasa.gasId);
    }

    @Override
    public boolean updateNeeded(Object update) {
        // uvijek vraca true, usporedba objekata se ne radi
        return true;
    }

    /**
     * Returns a boolean, not an ordering. It is true only when the classes are exactly the same
     * and naziv, gasId, ofline, centralniKonobari, loyaltySustavEnabled and sifra all match.
     * Example: two objects with the same sifra but different naziv are equal under equals yet give
     * false here.
     */
    public boolean compareTo(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Kasa kasa = (Kasa) o;
        if(!Objects.equals(naziv, kasa.naziv))
            return false;
        // Each of these lines treats two nulls as a match and a null against a non-null as a
        // mismatch. That is the same rule Objects.equals applies to naziv and sifra.
        if (gasId != null ? !gasId.equals(kasa.getGasId()) : kasa.gasId != null) return false;
        if(ofline != null ? !ofline.equals(kasa.isOfline()) : kasa.ofline != null) return false;
        if(centralniKonobari != null ? !centralniKonobari.equals(kasa.isCentralniKonobari()) : kasa.centralniKonobari != null) return false;
        if(loyaltySustavEnabled != null ? !loyaltySustavEnabled.equals(kasa.isLoyaltySustavEnabled()) : kasa.loyaltySustavEnabled != null) return false;
        return Objects.equals(sifra, kasa.sifra);
    }


    /**
     * Uses instanceof, so a subclass instance with the same sifra is equal. Two registers that
     * both have a null sifra are equal too, which keeps this consistent with hashCode returning 0
     * for null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Kasa)) return false;
        Kasa kasa = (Kasa) o;
        return Objects.equals(sifra, kasa.sifra);
    }

    /**
     * Must stay based on sifra alone to agree with equals. Adding fields here without adding them
     * to equals would break hash-based collections.
     */
    @Override
    public int hashCode() {
        return sifra != null ? sifra.hashCode() : 0;
    }

    @Override
    public void setGasId(Long gasId) {
        this.gasId = gasId;
    }

    @Override
    public Long getGasId() {
        return gasId;
    }

    /**
     * Empty body. Calling it does not touch aktivno or any other field.
     */
    @Override
    public void deactivate() {

    }

    public String getDefaultOrganizacijskaJedinica() {
        return defaultOrganizacijskaJedinica;
    }

    public void setDefaultOrganizacijskaJedinica(String defaultOrganizacijskaJedinica) {
        this.defaultOrganizacijskaJedinica = defaultOrganizacijskaJedinica;
    }

    public boolean isPrikazBrojaGostiju() {
        return prikazBrojaGostiju;
    }

    public void setPrikazBrojaGostiju(boolean prikazBrojaGostiju) {
        this.prikazBrojaGostiju = prikazBrojaGostiju;
    }

    public boolean isPrikazBrojaStola() {
        return prikazBrojaStola;
    }

    public void setPrikazBrojaStola(boolean prikazBrojaStola) {
        this.prikazBrojaStola = prikazBrojaStola;
    }
    
    public boolean isNaplataNaDanOdlaska() {
        return naplataNaDanOdlaska;
    }

    public void setNaplataNaDanOdlaska(boolean naplataNaDanOdlaska) {
        this.naplataNaDanOdlaska = naplataNaDanOdlaska;
    }

    public void setOibObveznika(String oibObveznika) {
        this.oibObveznika = oibObveznika;
    }

    public String getOibObveznika() {
        return oibObveznika;
    }

    public String getOznakaFiskalnogSustava() {
        return oznakaFiskalnogSustava;
    }

    public void setOznakaFiskalnogSustava(String oznakaFiskalnogSustava) {

        // A null argument is ignored, so the previous value (by default "HR") is kept instead of
        // being cleared.
        if(null==oznakaFiskalnogSustava)
            return;
        this.oznakaFiskalnogSustava = oznakaFiskalnogSustava;
    }

    public Boolean getUSustavuPdv() {
        return uSustavuPdv;
    }

    public void setUSustavuPdv(Boolean uSustavuPdv) {
        this.uSustavuPdv = uSustavuPdv;
    }

    public String getOznakaPoslovnogProstora() {
        return oznakaPoslovnogProstora;
    }

    public void setOznakaPoslovnogProstora(String oznakaPoslovnogProstora) {
        this.oznakaPoslovnogProstora = oznakaPoslovnogProstora;
    }

    public String getOznakaNaplatnogUredjaja() {
        return sifra; // ovo je oznaka naplatnog uredaja!
    }

    /**
     * With no date set, returns false. Otherwise it returns true once the current time has reached
     * the stored date. Example: a date one day in the past gives true, and a date one millisecond
     * ahead gives false.
     */
    public boolean isFiskalizacijaPrimjenjena(){
        if(null==fiskalizacijaEnabled) {
            return false;
        }

        Date today = new Date();

        // Date.equals compares milliseconds, so the equality branch only matters when the current
        // time matches the stored instant exactly. In every other case the after check decides.
        return today.after(fiskalizacijaEnabled) || today.equals(fiskalizacijaEnabled);
    };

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

    public boolean isObavezanUnosStornoNapomene() {
        return obavezanUnosStornoNapomene;
    }

    public void setObavezanUnosStornoNapomene(boolean obavezanUnosStornoNapomene) {
        this.obavezanUnosStornoNapomene = obavezanUnosStornoNapomene;
    }

    public String getKasaPodaci() {
        return kasaPodaci;
    }

    public void setKasaPodaci(String kasaPodaci) {
        this.kasaPodaci = kasaPodaci;
    }

    /**
     * Unboxes the Boolean field. setOfline stores only primitive values, so a null can reach this
     * field only through other means, such as deserialization.
     */
    public boolean isOfline() {
        return ofline;
    }

    public boolean isOnline(){
        return !ofline;
    }

    /**
     * Fills the cache on the first call from MISHSupport's current connection type. Later calls
     * return the cached answer even if the connection type has since changed. A copy made by the
     * copy constructor starts with an empty cache.
     */
    public boolean isAlternativna() {
        if(null==alternativnaVeza) {
            alternativnaVeza = MISHSupport.getCurrentConnectionType().equals(ConnectionType.NOVA_VEZA);
        }
        return alternativnaVeza;
    }

    public void setOfline(boolean ofline){
        this.ofline = ofline;
    }

    /**
     * Returns the wrapper itself rather than a primitive, unlike isCentralniKonobari. Callers can
     * therefore receive null if the field was deserialized as null.
     */
    public Boolean isLoyaltySustavEnabled() {
        return loyaltySustavEnabled;
    }

    public void setLoyaltySustavEnabled(boolean loyaltySustavEnabled) {
        this.loyaltySustavEnabled = loyaltySustavEnabled;
    }

    public boolean isCentralniKonobari() {
        return centralniKonobari;
    }

    public void setCentralniKonobari(boolean centralniKonobari) {
        this.centralniKonobari = centralniKonobari;
    }
    /**
     * Reports true as soon as gasId holds any value, including 0. It does not depend on id or
     * sifra.
     */
    @Override
    public Boolean isFound() {
        return gasId!=null;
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
     * Defaults to true. Any Boolean can be stored through setDozvoljenRad, including null, so
     * callers that unbox the result must allow for that.
     */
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
}
