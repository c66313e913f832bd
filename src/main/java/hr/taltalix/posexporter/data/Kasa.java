/*
 * Holds the full state exported for one till as a flat bean: scalar settings, nullable wrappers, a
 * nested GrupaKasa and PrintParametri, and arrays of child value objects such as menu layers,
 * users and customers. Setters store references as given and getters return the same references,
 * so no array is copied. values() lists every field, and equals and hashCode walk it with
 * Arrays.deepEquals and Arrays.deepHashCode, so comparing two tills recurses into every child
 * array and each child's own equals. Because the hash depends on mutable fields, a Kasa must not
 * be changed while it sits in a hash-based collection.
 */
package hr.taltalix.posexporter.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Export of one till (Kasa) with everything it needs to work: keyboard and menu, price lists, users, payment types, tax data, scheduled jobs, customers and parameters.
 * Value object: equal when all its values are equal.
 */
public class Kasa implements Serializable {

    /**
     * The fixed version number lets Java serialization read streams written before a field was
     * added; fields missing from the stream come back as false, 0 or null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Array fields like this one may be null or empty. deepEquals treats null as equal only to
     * null, so a null array on one side and an empty array on the other make two Kasa objects
     * unequal.
     */
    private ArtikalKeyboardItem[] artikalKeyboardItem;
    /**
     * Primitive flags such as this one default to false and cannot mark a missing value, unlike
     * the Boolean in uSustavuPdv.
     */
    private boolean automatskeNarudzbe;
    private ChronJob[] chronJob;
    private Cjenik[] cjenik;
    /**
     * This is the Date type from the Castor library; its own equals decides whether two exports
     * match on this field.
     */
    private org.exolab.castor.types.Date datum;
    /**
     * Plain sifra string. Nothing in this class checks that it names an entry of cjenik, and the
     * same holds for defaultVrstaNaplateSifra against vrstaNaplate.
     */
    private String defaultCjenikSifra;
    private String defaultSmjestajniObjekt;
    private String defaultVrstaNaplateSifra;
    private String domacaValuta;
    private boolean dozvoljenUnos;
    private FunkcijaKeyboardItem[] funkcijaKeyboardItem;
    /**
     * Primitive long, so an unset value reads as 0 and cannot be told apart from a real 0.
     */
    private long gasId;
    private int godina;
    private GrupaArtikala[] grupaArtikala;
    /**
     * A single nested object rather than an array; deepEquals calls GrupaKasa.equals on it, which
     * compares sifra and naziv.
     */
    private GrupaKasa grupaKasa;
    private GrupaStavaka[] grupaStavaka;
    /**
     * Boxed to Double in values(), and Double.equals compares bit patterns: NaN equals NaN, while
     * 0.0 and -0.0 are unequal, so a till with 0.0 here differs from one with -0.0.
     */
    private double korekcijaTecaja;
    private Korisnik[] korisnik;
    /**
     * Integer rather than int, so null is a separate state; unboxing a null from the getter into
     * an int throws NullPointerException.
     */
    private Integer maxBrojIspisaRacuna;
    private boolean prijenosOtvorenih;
    /**
     * Each MenuSloj carries its own MenuArtikal and MenuFunkcija arrays, so equality on this field
     * descends two more levels.
     */
    private MenuSloj[] menuSloj;
    private OrdermanScancodeAkcija[] ordermanScancodeAkcija;
    private PoreznaIsporuka[] poreznaIsporuka;
    private PoreznaIsporukaDogadjaja[] poreznaIsporukaDogadjaja;
    private String naziv;
    private boolean jedanCjenikPoRacunu;
    private boolean jednaNaplataPoRacunu;
    private boolean prijavaPriNaplati;
    private boolean prikazProtuvrijednosti;
    private boolean prikazOsnoviceNaRacunu;
    private boolean ispisGrupeStavaka;
    private boolean obavezanUnosStornoNapomene;
    /**
     * A single nested object, compared through its own equals.
     */
    private PrintParametri printParametri;
    private String sifra;
    /**
     * The same Double equality rules as for korekcijaTecaja apply here.
     */
    private double tecaj;
    private String valuta;
    private VrstaNaplate[] vrstaNaplate;
    private VrstaNaplateSlika[] vrstaNaplateSlika;
    /**
     * Counters are ordinary fields in equality: two exports of the same till that differ only
     * here, for example 41 against 42, are unequal.
     */
    private int slijedeciBrojNarudzbe;
    private int slijedeciBrojRacuna;
    /**
     * Nullable, like maxBrojIspisaRacuna.
     */
    private Integer brojIspisaKorekcija;
    private boolean izvozPriZatvaranju;
    private boolean internaKasa;
    private boolean radOtvorenimRacunima;
    private boolean viseKorisnikaPoStolu;
    private boolean naplataNaDanOdlaska;
    private OmanGrupaArtikla[] omanGrupaArtikla;
    private OmanGrupaArtikalaVeza[] omanGrupaArtikalaVeza;
    private Kupac[] kupac;
    private String oibObveznika;
    private String oznakaPoslovnogProstora;
    /**
     * Three-state Boolean (null, TRUE or FALSE). The accessors are named getUSustavuPdv and
     * setUSustavuPdv, and JavaBeans introspection maps them to the property USustavuPdv because
     * the name after get starts with two capitals.
     */
    private Boolean uSustavuPdv;
    /**
     * Holds a Castor Date, not a flag; null is a separate state from any date.
     */
    private org.exolab.castor.types.Date fiskalizacijaEnabled;
    private boolean ofline;
    private ParametarKase[] parametarKase;

    /**
     * Returns the stored array itself, so writing into it changes this Kasa and its hashCode.
     */
    public ArtikalKeyboardItem[] getArtikalKeyboardItem() {
        return artikalKeyboardItem;
    }

    /**
     * Keeps the caller's array without copying it; later changes made by the caller show up here.
     */
    public void setArtikalKeyboardItem(ArtikalKeyboardItem[] artikalKeyboardItem) {
        this.artikalKeyboardItem = artikalKeyboardItem;
    }

    public boolean isAutomatskeNarudzbe() {
        return automatskeNarudzbe;
    }

    public void setAutomatskeNarudzbe(boolean automatskeNarudzbe) {
        this.automatskeNarudzbe = automatskeNarudzbe;
    }

    public ChronJob[] getChronJob() {
        return chronJob;
    }

    public void setChronJob(ChronJob[] chronJob) {
        this.chronJob = chronJob;
    }

    public Cjenik[] getCjenik() {
        return cjenik;
    }

    public void setCjenik(Cjenik[] cjenik) {
        this.cjenik = cjenik;
    }

    public org.exolab.castor.types.Date getDatum() {
        return datum;
    }

    public void setDatum(org.exolab.castor.types.Date datum) {
        this.datum = datum;
    }

    public String getDefaultCjenikSifra() {
        return defaultCjenikSifra;
    }

    public void setDefaultCjenikSifra(String defaultCjenikSifra) {
        this.defaultCjenikSifra = defaultCjenikSifra;
    }

    public String getDefaultSmjestajniObjekt() {
        return defaultSmjestajniObjekt;
    }

    public void setDefaultSmjestajniObjekt(String defaultSmjestajniObjekt) {
        this.defaultSmjestajniObjekt = defaultSmjestajniObjekt;
    }

    public String getDefaultVrstaNaplateSifra() {
        return defaultVrstaNaplateSifra;
    }

    public void setDefaultVrstaNaplateSifra(String defaultVrstaNaplateSifra) {
        this.defaultVrstaNaplateSifra = defaultVrstaNaplateSifra;
    }

    public String getDomacaValuta() {
        return domacaValuta;
    }

    public void setDomacaValuta(String domacaValuta) {
        this.domacaValuta = domacaValuta;
    }

    public boolean isDozvoljenUnos() {
        return dozvoljenUnos;
    }

    public void setDozvoljenUnos(boolean dozvoljenUnos) {
        this.dozvoljenUnos = dozvoljenUnos;
    }

    public FunkcijaKeyboardItem[] getFunkcijaKeyboardItem() {
        return funkcijaKeyboardItem;
    }

    public void setFunkcijaKeyboardItem(FunkcijaKeyboardItem[] funkcijaKeyboardItem) {
        this.funkcijaKeyboardItem = funkcijaKeyboardItem;
    }

    public long getGasId() {
        return gasId;
    }

    public void setGasId(long gasId) {
        this.gasId = gasId;
    }

    public int getGodina() {
        return godina;
    }

    public void setGodina(int godina) {
        this.godina = godina;
    }

    public GrupaArtikala[] getGrupaArtikala() {
        return grupaArtikala;
    }

    public void setGrupaArtikala(GrupaArtikala[] grupaArtikala) {
        this.grupaArtikala = grupaArtikala;
    }

    public GrupaKasa getGrupaKasa() {
        return grupaKasa;
    }

    public void setGrupaKasa(GrupaKasa grupaKasa) {
        this.grupaKasa = grupaKasa;
    }

    public GrupaStavaka[] getGrupaStavaka() {
        return grupaStavaka;
    }

    public void setGrupaStavaka(GrupaStavaka[] grupaStavaka) {
        this.grupaStavaka = grupaStavaka;
    }

    public double getKorekcijaTecaja() {
        return korekcijaTecaja;
    }

    public void setKorekcijaTecaja(double korekcijaTecaja) {
        this.korekcijaTecaja = korekcijaTecaja;
    }

    public Korisnik[] getKorisnik() {
        return korisnik;
    }

    public void setKorisnik(Korisnik[] korisnik) {
        this.korisnik = korisnik;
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

    public MenuSloj[] getMenuSloj() {
        return menuSloj;
    }

    public void setMenuSloj(MenuSloj[] menuSloj) {
        this.menuSloj = menuSloj;
    }

    public OrdermanScancodeAkcija[] getOrdermanScancodeAkcija() {
        return ordermanScancodeAkcija;
    }

    public void setOrdermanScancodeAkcija(OrdermanScancodeAkcija[] ordermanScancodeAkcija) {
        this.ordermanScancodeAkcija = ordermanScancodeAkcija;
    }

    public PoreznaIsporuka[] getPoreznaIsporuka() {
        return poreznaIsporuka;
    }

    public void setPoreznaIsporuka(PoreznaIsporuka[] poreznaIsporuka) {
        this.poreznaIsporuka = poreznaIsporuka;
    }

    public PoreznaIsporukaDogadjaja[] getPoreznaIsporukaDogadjaja() {
        return poreznaIsporukaDogadjaja;
    }

    public void setPoreznaIsporukaDogadjaja(PoreznaIsporukaDogadjaja[] poreznaIsporukaDogadjaja) {
        this.poreznaIsporukaDogadjaja = poreznaIsporukaDogadjaja;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public boolean isJedanCjenikPoRacunu() {
        return jedanCjenikPoRacunu;
    }

    public void setJedanCjenikPoRacunu(boolean jedanCjenikPoRacunu) {
        this.jedanCjenikPoRacunu = jedanCjenikPoRacunu;
    }

    public boolean isJednaNaplataPoRacunu() {
        return jednaNaplataPoRacunu;
    }

    public void setJednaNaplataPoRacunu(boolean jednaNaplataPoRacunu) {
        this.jednaNaplataPoRacunu = jednaNaplataPoRacunu;
    }

    public boolean isPrijavaPriNaplati() {
        return prijavaPriNaplati;
    }

    public void setPrijavaPriNaplati(boolean prijavaPriNaplati) {
        this.prijavaPriNaplati = prijavaPriNaplati;
    }

    public boolean isPrikazProtuvrijednosti() {
        return prikazProtuvrijednosti;
    }

    public void setPrikazProtuvrijednosti(boolean prikazProtuvrijednosti) {
        this.prikazProtuvrijednosti = prikazProtuvrijednosti;
    }

    public boolean isPrikazOsnoviceNaRacunu() {
        return prikazOsnoviceNaRacunu;
    }

    public void setPrikazOsnoviceNaRacunu(boolean prikazOsnoviceNaRacunu) {
        this.prikazOsnoviceNaRacunu = prikazOsnoviceNaRacunu;
    }

    public boolean isIspisGrupeStavaka() {
        return ispisGrupeStavaka;
    }

    public void setIspisGrupeStavaka(boolean ispisGrupeStavaka) {
        this.ispisGrupeStavaka = ispisGrupeStavaka;
    }

    public boolean isObavezanUnosStornoNapomene() {
        return obavezanUnosStornoNapomene;
    }

    public void setObavezanUnosStornoNapomene(boolean obavezanUnosStornoNapomene) {
        this.obavezanUnosStornoNapomene = obavezanUnosStornoNapomene;
    }

    public PrintParametri getPrintParametri() {
        return printParametri;
    }

    public void setPrintParametri(PrintParametri printParametri) {
        this.printParametri = printParametri;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public double getTecaj() {
        return tecaj;
    }

    public void setTecaj(double tecaj) {
        this.tecaj = tecaj;
    }

    public String getValuta() {
        return valuta;
    }

    public void setValuta(String valuta) {
        this.valuta = valuta;
    }

    public VrstaNaplate[] getVrstaNaplate() {
        return vrstaNaplate;
    }

    public void setVrstaNaplate(VrstaNaplate[] vrstaNaplate) {
        this.vrstaNaplate = vrstaNaplate;
    }

    public VrstaNaplateSlika[] getVrstaNaplateSlika() {
        return vrstaNaplateSlika;
    }

    public void setVrstaNaplateSlika(VrstaNaplateSlika[] vrstaNaplateSlika) {
        this.vrstaNaplateSlika = vrstaNaplateSlika;
    }

    public int getSlijedeciBrojNarudzbe() {
        return slijedeciBrojNarudzbe;
    }

    public void setSlijedeciBrojNarudzbe(int slijedeciBrojNarudzbe) {
        this.slijedeciBrojNarudzbe = slijedeciBrojNarudzbe;
    }

    public int getSlijedeciBrojRacuna() {
        return slijedeciBrojRacuna;
    }

    public void setSlijedeciBrojRacuna(int slijedeciBrojRacuna) {
        this.slijedeciBrojRacuna = slijedeciBrojRacuna;
    }

    public Integer getBrojIspisaKorekcija() {
        return brojIspisaKorekcija;
    }

    public void setBrojIspisaKorekcija(Integer brojIspisaKorekcija) {
        this.brojIspisaKorekcija = brojIspisaKorekcija;
    }

    public boolean isIzvozPriZatvaranju() {
        return izvozPriZatvaranju;
    }

    public void setIzvozPriZatvaranju(boolean izvozPriZatvaranju) {
        this.izvozPriZatvaranju = izvozPriZatvaranju;
    }

    public boolean isInternaKasa() {
        return internaKasa;
    }

    public void setInternaKasa(boolean internaKasa) {
        this.internaKasa = internaKasa;
    }

    public boolean isRadOtvorenimRacunima() {
        return radOtvorenimRacunima;
    }

    public void setRadOtvorenimRacunima(boolean radOtvorenimRacunima) {
        this.radOtvorenimRacunima = radOtvorenimRacunima;
    }

    public boolean isViseKorisnikaPoStolu() {
        return viseKorisnikaPoStolu;
    }

    public void setViseKorisnikaPoStolu(boolean viseKorisnikaPoStolu) {
        this.viseKorisnikaPoStolu = viseKorisnikaPoStolu;
    }

    public boolean isNaplataNaDanOdlaska() {
        return naplataNaDanOdlaska;
    }

    public void setNaplataNaDanOdlaska(boolean naplataNaDanOdlaska) {
        this.naplataNaDanOdlaska = naplataNaDanOdlaska;
    }

    public OmanGrupaArtikla[] getOmanGrupaArtikla() {
        return omanGrupaArtikla;
    }

    public void setOmanGrupaArtikla(OmanGrupaArtikla[] omanGrupaArtikla) {
        this.omanGrupaArtikla = omanGrupaArtikla;
    }

    public OmanGrupaArtikalaVeza[] getOmanGrupaArtikalaVeza() {
        return omanGrupaArtikalaVeza;
    }

    public void setOmanGrupaArtikalaVeza(OmanGrupaArtikalaVeza[] omanGrupaArtikalaVeza) {
        this.omanGrupaArtikalaVeza = omanGrupaArtikalaVeza;
    }

    public Kupac[] getKupac() {
        return kupac;
    }

    public void setKupac(Kupac[] kupac) {
        this.kupac = kupac;
    }

    public String getOibObveznika() {
        return oibObveznika;
    }

    public void setOibObveznika(String oibObveznika) {
        this.oibObveznika = oibObveznika;
    }

    public String getOznakaPoslovnogProstora() {
        return oznakaPoslovnogProstora;
    }

    public void setOznakaPoslovnogProstora(String oznakaPoslovnogProstora) {
        this.oznakaPoslovnogProstora = oznakaPoslovnogProstora;
    }

    /**
     * Returns the wrapper as stored; code that unboxes it in a plain condition must handle null
     * first.
     */
    public Boolean getUSustavuPdv() {
        return uSustavuPdv;
    }

    public void setUSustavuPdv(Boolean uSustavuPdv) {
        this.uSustavuPdv = uSustavuPdv;
    }

    public org.exolab.castor.types.Date getFiskalizacijaEnabled() {
        return fiskalizacijaEnabled;
    }

    public void setFiskalizacijaEnabled(org.exolab.castor.types.Date fiskalizacijaEnabled) {
        this.fiskalizacijaEnabled = fiskalizacijaEnabled;
    }

    public boolean isOfline() {
        return ofline;
    }

    public void setOfline(boolean ofline) {
        this.ofline = ofline;
    }

    public ParametarKase[] getParametarKase() {
        return parametarKase;
    }

    public void setParametarKase(ParametarKase[] parametarKase) {
        this.parametarKase = parametarKase;
    }

    /**
     * Lists every field of the class in declaration order; a field left out of this array is
     * ignored by both equals and hashCode. Primitives are autoboxed and a new array is allocated
     * on each call, so comparing or hashing a Kasa always costs a full pass over all fields.
     */
    private Object[] values() {
        return new Object[] { artikalKeyboardItem, automatskeNarudzbe, chronJob, cjenik, datum, defaultCjenikSifra, defaultSmjestajniObjekt, defaultVrstaNaplateSifra, domacaValuta, dozvoljenUnos, funkcijaKeyboardItem, gasId, godina, grupaArtikala, grupaKasa, grupaStavaka, korekcijaTecaja, korisnik, maxBrojIspisaRacuna, prijenosOtvorenih, menuSloj, ordermanScancodeAkcija, poreznaIsporuka, poreznaIsporukaDogadjaja, naziv, jedanCjenikPoRacunu, jednaNaplataPoRacunu, prijavaPriNaplati, prikazProtuvrijednosti, prikazOsnoviceNaRacunu, ispisGrupeStavaka, obavezanUnosStornoNapomene, printParametri, sifra, tecaj, valuta, vrstaNaplate, vrstaNaplateSlika, slijedeciBrojNarudzbe, slijedeciBrojRacuna, brojIspisaKorekcija, izvozPriZatvaranju, internaKasa, radOtvorenimRacunima, viseKorisnikaPoStolu, naplataNaDanOdlaska, omanGrupaArtikla, omanGrupaArtikalaVeza, kupac, oibObveznika, oznakaPoslovnogProstora, uSustavuPdv, fiskalizacijaEnabled, ofline, parametarKase };
    }

    /**
     * deepEquals compares the two arrays slot by slot. Child arrays such as Korisnik[] are
     * compared element by element with each element's equals, nested arrays are recursed into, and
     * two nulls count as equal. instanceof fails for null, so equals(null) returns false.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Kasa && Arrays.deepEquals(values(), ((Kasa) o).values());
    }

    /**
     * deepHashCode combines the hash of each slot, recursing into arrays, so equal Kasa objects
     * always hash alike; the value is recomputed on every call and not cached.
     */
    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }
}
