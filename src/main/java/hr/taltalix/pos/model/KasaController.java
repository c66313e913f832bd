/*
 * Declares, without implementing, the contract the rest of the program calls to query and drive a
 * Kasa: Racun lookups by Konobar, BasicStol and Date; Cjenik, VrstaNaplate, ArtikalCjenika and
 * MenuSloj lookups; listener registration with matching fire methods for Racun and Stavka changes;
 * and many configuration getters. Navigation comes in four parallel families, for otvoreni,
 * zatvoreni, ponisteni and stornirani Racun, each offering first, last, previous, next, isFirst,
 * isLast and isEmpty, and each overloaded with and without a Konobar. No state, defaults or
 * required call order are defined here; those belong to implementations.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.SecurityController;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.LayoutStola;
import hr.taltalix.pos.data.MenuItem;
import hr.taltalix.pos.data.MenuSloj;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunSNaplatom;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.Tekst;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.event.RacunListener;
import hr.taltalix.pos.model.event.StanjeBlagajneListener;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.print.reports.events.Argument;
import hr.taltalix.pos.ui.JToggleSloj2;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.context.ApplicationContext;

public interface KasaController {

    SecurityController getSecurityController();

    /**
     * Open Racun lookups are keyed by BasicStol, while the zatvoreni, stornirani and ponisteni
     * lookups below are keyed by Date; the single-argument overload further down drops the
     * Konobar.
     */
    Collection<Racun> getOtvoreniRacuni(Konobar konobar, BasicStol stol);

    Collection<Racun> getZatvoreniRacuni(Konobar konobar, Date datum);

    /**
     * RacunSNaplatom variants exist beside the plain Racun lookups for zatvoreni and stornirani,
     * but ponisteni only has Racun results.
     */
    Collection<RacunSNaplatom> getZatvoreneRacuneSNaplatom(Konobar konobar, Date datum);

    Collection<Racun> getStorniraniRacuni(Konobar konobar, Date datum);

    Collection<RacunSNaplatom> getStorniraniRacuniSNaplatom(Konobar konobar, Date datum);

    Collection<Racun> getPonisteniRacuni(Konobar konobar, Date datum);

    Collection<Racun> getOtvoreniRacuni(BasicStol stol);

    Collection<Racun> getSviZatvoreniRacuni(Date datum);

    Collection<RacunSNaplatom> getSviZatvoreniRacuniSPrvomNaplatom(Date datum);

    /**
     * Despite the Svi prefix shared with the Date-only lookups, this overload also narrows by
     * Konobar.
     */
    Collection<RacunSNaplatom> getSviZatvoreniRacuniSPrvomNaplatom(Konobar konobar, Date datum);

    Collection<Racun> getSviStorniraniRacuni(Date datum);

    Collection<RacunSNaplatom> getSviStorniraniRacuniSNaplatom(Date datum);

    Collection<Racun> getSviPonisteniRacuni(Date datum);

    Collection<MjestoTroska> getValidMjestaTroska();

    /**
     * Takes a StanjeBlagajneListener even though the name says Datum, so trace callers by the
     * listener type; removeDatumListener is its counterpart.
     */
    void addDatumListener(StanjeBlagajneListener listener);

    void removeDatumListener(StanjeBlagajneListener listener);

    /**
     * Many Cjenik lookups here are declared twice, once with a Cjenik and once with a Long id
     * (also getArtikliCjenika, getArtikalCjenikaBySifra, getArtikal), so a change to one
     * overload's contract should be mirrored in the other.
     */
    Collection<VrstaNaplate> getCjeniciVrstaNaplate(Cjenik cjenik);

    Collection<VrstaNaplate> getPrefferedVrsteNaplateCjenika(Cjenik cjenik, String naplataFilter, boolean isCateringMod);

    Collection<VrstaNaplate> getCjeniciVrstaNaplate(Long cjenikId);

    /**
     * The Cjenik id comes first and the VrstaNaplate id second; both are boxed Long, so a null is
     * accepted by the signature.
     */
    VrstaNaplate getCjeniciVrstaNaplateById(Long cjenikId, Long vrstaId);

    CjenikVrstaNaplate getCjenikVrstaNaplate(Cjenik cjenik, VrstaNaplate vrstaNaplate);

    void ispisIzvjestaja(Konobar konobar, String naziv, Collection<Argument> parametri);

    /**
     * The only method in this interface with a throws clause, so callers of the export must handle
     * UserException.
     */
    void izvozPrometnihPodataka(Date datum, boolean realized, boolean unrealized, boolean pologUBlagajnu) throws UserException;

    Kasa getKasa();

    int countOtvoreniRacuni(Konobar konobar);

    boolean canSetStol(Konobar konobar, Date datum, BasicStol stol);

    void removeKonobar(Konobar konobar);

    Collection<Konobar> getKonobari();

    boolean kasaExists(String naziv);

    void refreshKasa();

    void refreshDefaultValues();

    String getStanjeBlagajne(Date datum);

    boolean hasOtvoreniRacuni(Konobar konobar);

    boolean hasOtvoreniRacuniAllKase(Konobar konobar);

    Cjenik getDefaultCjenik();

    void setDefaultCjenik(Cjenik cjenik);

    Cjenik getPostDefaultCjenik();

    /**
     * The wildcard return type lets callers read elements as Cjenik but, by Java's generics rules,
     * not add to the collection; the same holds for getPoruke, getNestalniMenuSlojevi,
     * getGrupeArtikalaMenuSlojevi and getArtikli.
     */
    Collection<? extends Cjenik> getAktivniCjenici();

    Collection<Slijed> getSlijedove();

    Set<? extends Tekst> getPoruke();

    Set<? extends Tekst> getKomentariStavke();

    Set<? extends Tekst> getNapomene();

    MenuSloj getStalniMenuSloj();

    MenuSloj getMaliStalniMenuSloj();

    Set<VrstaNaplate> getVrsteNaplate();

    Collection<? extends MenuSloj> getNestalniMenuSlojevi();

    Collection<? extends MenuSloj> getGrupeArtikalaMenuSlojevi();

    VrstaNaplate getDefaultVrstaNaplate();

    Collection<ArtikalCjenika> getArtikliCjenika(Cjenik cjenik);

    Collection<ArtikalCjenika> getArtikliCjenika(Long cjenikId);

    ArtikalCjenika getArtikalCjenikaBySifra(Cjenik cjenik, String sifra);

    ArtikalCjenika getArtikalCjenikaBySifra(Long cjenikId, String sifra);

    boolean konobarExists(Konobar konobar);

    Collection<MenuSloj> getMenuSlojevi();

    Funkcija getFunkcija(String sifra, String naziv);

    Racun getLastOtvoreniRacun(Konobar konobar, BasicStol stol);

    /**
     * In the otvoreni family the Racun argument comes first, whereas in the zatvoreni, ponisteni
     * and stornirani families it comes last, after Konobar and Date.
     */
    boolean isLastOtvoreniRacun(Racun racun, Konobar konobar, BasicStol stol);

    Racun getFirstOtvoreniRacun(Konobar konobar, BasicStol stol);

    boolean isOtvoreniRacuniEmpty(Konobar konobar, BasicStol stol);

    boolean isFirstOtvoreniRacun(Racun racun, Konobar konobar, BasicStol stol);

    /**
     * Previous and next take the current Racun as the anchor within the same Konobar and BasicStol
     * scope used by the first and last queries.
     */
    Racun getPreviousOtvoreniRacun(Racun racun, Konobar konobar, BasicStol stol);

    Racun getNextOtvoreniRacun(Racun racun, Konobar konobar, BasicStol stol);

    Racun getLastOtvoreniRacun(BasicStol stol);

    boolean isLastOtvoreniRacun(Racun racun, BasicStol stol);

    Racun getFirstOtvoreniRacun(BasicStol stol);

    boolean isOtvoreniRacuniEmpty(BasicStol stol);

    boolean isFirstOtvoreniRacun(Racun racun, BasicStol stol);

    Racun getPreviousOtvoreniRacun(Racun racun, BasicStol stol);

    Racun getNextOtvoreniRacun(Racun racun, BasicStol stol);

    Racun getLastZatvoreniRacun(Konobar konobar, Date datum);

    /**
     * Argument order here is Konobar, Date, Racun, unlike the otvoreni family; swapping Date and
     * Racun would not compile, but keep the order when adding new families.
     */
    boolean isLastZatvoreniRacun(Konobar konobar, Date datum, Racun racun);

    Racun getFirstZatvoreniRacun(Konobar konobar, Date datum);

    boolean isZatvoreniRacuniEmpty(Konobar konobar, Date datum);

    boolean isFirstZatvoreniRacun(Konobar konobar, Date datum, Racun racun);

    Racun getPreviousZatvoreniRacun(Konobar konobar, Date datum, Racun racun);

    Racun getNextZatvoreniRacun(Konobar konobar, Date datum, Racun racun);

    Racun getLastZatvoreniRacun(Date datum);

    boolean isLastZatvoreniRacun(Date datum, Racun racun);

    Racun getFirstZatvoreniRacun(Date datum);

    boolean isZatvoreniRacuniEmpty(Date datum);

    boolean isFirstZatvoreniRacun(Date datum, Racun racun);

    Racun getPreviousZatvoreniRacun(Date datum, Racun racun);

    Racun getNextZatvoreniRacun(Date datum, Racun racun);

    Racun getLastPonisteniRacun(Konobar konobar, Date datum);

    boolean isLastPonisteniRacun(Konobar konobar, Date datum, Racun racun);

    Racun getFirstPonisteniRacun(Konobar konobar, Date datum);

    boolean isPonisteniRacuniEmpty(Konobar konobar, Date datum);

    boolean isFirstPonisteniRacun(Konobar konobar, Date datum, Racun racun);

    Racun getPreviousPonisteniRacun(Konobar konobar, Date datum, Racun racun);

    Racun getNextPonisteniRacun(Konobar konobar, Date datum, Racun racun);

    Racun getLastPonisteniRacun(Date datum);

    boolean isLastPonisteniRacun(Date datum, Racun racun);

    Racun getFirstPonisteniRacun(Date datum);

    boolean isPonisteniRacuniEmpty(Date datum);

    boolean isFirstPonisteniRacun(Date datum, Racun racun);

    Racun getPreviousPonisteniRacun(Date datum, Racun racun);

    Racun getNextPonisteniRacun(Date datum, Racun racun);

    Racun getLastStorniraniRacun(Konobar konobar, Date datum);

    boolean isLastStorniraniRacun(Konobar konobar, Date datum, Racun racun);

    Racun getFirstStorniraniRacun(Konobar konobar, Date datum);

    boolean isStorniraniRacuniEmpty(Konobar konobar, Date datum);

    boolean isFirstStorniraniRacun(Konobar konobar, Date datum, Racun racun);

    Racun getPreviousStorniraniRacun(Konobar konobar, Date datum, Racun racun);

    Racun getNextStorniraniRacun(Konobar konobar, Date datum, Racun racun);

    Racun getLastStorniraniRacun(Date datum);

    boolean isLastStorniraniRacun(Date datum, Racun racun);

    Racun getFirstStorniraniRacun(Date datum);

    boolean isStorniraniRacuniEmpty(Date datum);

    boolean isFirstStorniraniRacun(Date datum, Racun racun);

    Racun getPreviousStorniraniRacun(Date datum, Racun racun);

    Racun getNextStorniraniRacun(Date datum, Racun racun);

    Collection<Cjenik> getCjenici();

    Collection<Cjenik> getAktivniCjeniciKonobara(Konobar konobar);

    RacunPrinter getDefaultRacunPrinter();

    RacunPrinter getRacunPrinterByName(String naziv);

    /**
     * Both getRacun overloads take a Racun and return a Racun, the second also scoped by Konobar.
     */
    Racun getRacun(Racun racun);

    Racun getRacun(Racun racun, Konobar konobar);

    /**
     * The only method here returning Optional, so callers must handle the empty case rather than
     * test for null.
     */
    Optional<VrstaNaplate> getPrepaidIskoristenjeVrstaNaplate();

    boolean isVrstaNaplateValid(Long cjenikId, VrstaNaplate vrstaNaplate);

    Collection<? extends Artikal> getArtikli();

    ArtikalCjenika getArtikal(String sifra, Cjenik cjenik);

    ArtikalCjenika getArtikal(String sifra, Long cjenikId);

    Collection<ArtikalCjenika> getArtikliCjenikaByFilter(Long cjenikId, String filter);

    void addRacunListener(RacunListener listener);

    void removeRacunListener(RacunListener listener);

    /**
     * The array holds Stavka objects despite the poruceneStavkeIds parameter name; single-Stavka
     * and array overloads exist for removal, komentar and kolicina events too.
     */
    void fireStavkeAdded(Racun racun, Stavka[] poruceneStavkeIds);

    void fireStavkeRemoved(Racun racun, Stavka stavka);

    void fireStavkeRemoved(Racun racun, Stavka[] poruceneStavkeIds);

    /**
     * Unlike the other Stavka events this one carries no Racun, only the Stavka array.
     */
    void fireNarudzbePrinted(Stavka[] stavke);

    void fireCjenikChanged(Racun racun);

    void fireKomentarStavkeAdded(Stavka stavka);

    void fireKomentarStavkeAdded(Stavka[] stavke);

    void fireKolicinaStavkeChanged(Stavka stavka);

    void fireKolicinaStavkeChanged(Stavka[] stavke);

    /**
     * Paired with unblockInteractiveInput; nothing in the interface enforces that each block is
     * followed by an unblock.
     */
    void blockInteractiveInput();

    void unblockInteractiveInput();

    /**
     * Getter of a boolean property whose setter is setRefreshContext below.
     */
    boolean isRefreshContext();

    void setRefreshContext(boolean refreshContext);

    /**
     * Exposes the Spring ApplicationContext, letting callers fetch beans directly instead of going
     * through this interface.
     */
    ApplicationContext getApplicationContext();

    /**
     * Reads a JToggleSloj2 keyed by the grupa String; addSlojZaGrupu further down is the matching
     * writer.
     */
    JToggleSloj2 getSlojZaGrupu(String grupa);

    /**
     * Looks up a MenuItem by int row (red) and column (stupac) inside one MenuSloj.
     */
    MenuItem getMenuItemByPosition(MenuSloj menuSloj, int red, int stupac);

    boolean containsRacunListener(RacunListener listener);

    List<MenuItem> getMenuItemsBySloj(MenuSloj menuSloj);

    ArtikalCjenika getArtikalCjenikaByArtikalSifra(Cjenik cjenik, String sifra);

    ArtikalCjenika getArtiklCjenikaByTip(Cjenik cjenik, Integer tip);

    boolean hasCjenikVrsteNaplate(Long cjenikId);

    boolean isAnyPMSEnabled();

    List<LayoutStola> getGraphicTableLayouts();

    void setVanjskiSustavStarted(boolean started);

    /**
     * gasCjenik is a primitive long, unlike the Long ids elsewhere, so passing a null Long throws
     * NullPointerException on unboxing at the call site; getCjenikByGasId below behaves the same.
     */
    ArtikalCjenika getArtikalCjenikaByGasCjenik(String sifraArtikal, long gasCjenik);

    Cjenik getCjenikByGasId(long gasId);

    MenuItem getMenuItemById(Long id);

    void addSlojZaGrupu(String grupa, JToggleSloj2 sloj);

    void initVazeciDatumRada();

    boolean isHoldNacinEnabled();

    /**
     * Informativni ispis narudzbe odmah po dodavanju stavke.
     */
    boolean isInfoIspisNarudzbeEnabled();

    /**
     * Some settings come back as List<String> and others, like
     * getNedozvoljeneVrsteNaplateZaNapojnicu, as String[], so callers cannot treat them
     * interchangeably.
     */
    List<String> getSifreVNZaIspisNapojnice();

    BigDecimal getDefaultPostotakZaNapojnicu();

    /**
     * Percentages are BigDecimal, avoiding binary floating-point rounding when a napojnica amount
     * is derived from them.
     */
    List<BigDecimal> getPostotciZaNapojnicu();

    boolean isDopustenaIzmjenaNarudzbePSO();

    String getPrefferedNaplataForPanel();

    Date getVazeceVrijemeRada();

    boolean isPromjenaVPBezStorna();

    boolean isNapojnicaEnabledForVrstaNaplate(String sifraVrsteNaplate);

    /**
     * Takes the VrstaNaplate object but the Cjenik only as a Long id.
     */
    boolean isDozvoljenoFiskalnoDodavanjeNapojniceZaVrstuNaplateICjenik(VrstaNaplate vrstaNaplate,
                                                                        Long cjenikId);

    String[] getNedozvoljeneVrsteNaplateZaNapojnicu();

    String getSifraProizvodaNapojnice();

    boolean isRadSNapojnicomPrekoStavke();

    String[] getObavezneVrsteNaplateZaTopliObrok();

    String[] getSifreProizvodaZaTopliObrok();

    String[] getZabranjeneVrsteNaplate();

    /**
     * tip is a boxed Integer, so the signature admits null.
     */
    List<String> getDozvoljeneVrsteNaplateZaPrepaid(Integer tip);

    boolean isIrnEnabledForPrepaid();

    List<Long> getNonPrintingArtikliCjenika();

    List<String> getSifrePansionskihProizvoda();

    /**
     * Takes no arguments, unlike the Stavka-specific fire methods around it.
     */
    void fireHoldStavkeChanged();

    boolean isAutomatskiHoldStavke();

    Date getMinDatumZaOtvaranje();

    void fireStolicaStavkeChanged(Stavka stavka);

    String getInvoicePreviewRacunMailTemplate();

    VrstaNaplate getVrstaNaplateBySifraForCjenik(String sifra, Cjenik cjenik);

    String getSifraNaplateZaFlexiProizvod();

    String getSifraFlexiPansionProizvoda();

    boolean isZaVezanuNaplatu(VrstaNaplate vrstaNaplate, String sifra);

    String getPrefferedVrstaNaplateForPanel();

    boolean isPrijevodDodatnihInformacijaRacuna();

    boolean isDodatneInformacijeA4();

    boolean isOpera();

    boolean isGantner();

    boolean isPrepaidNapojnica();

    boolean isOperaLoyaltyEnabled();

    /**
     * Takes a CjenikVrstaNaplate plus cardIssuer and cardType strings and returns a
     * CjenikVrstaNaplate.
     */
    CjenikVrstaNaplate getCjenikVrstaNaplateForCardIssuer(CjenikVrstaNaplate cjenikVrstaNaplate,
                                                          String cardIssuer, String cardType);

    boolean isInvoicePreviewServiceEnabled();

    boolean isIspisRacunaInvoicePreviewEnabled();

    boolean isIrnPotpisRequired();

    boolean isPrepaidPotpisRequired();

    Integer getVrijemeIsteklihRezervacija();

    String getCjeniciSObaveznomNapomenom();

    /**
     * String[] counterpart of getCjeniciSObaveznomNapomenom, which returns a single String.
     */
    String[] getCjeniciArraySObaveznomNapomenom();

    String getSifraKonobaraForAsync();

    Cjenik getCjenikByRacunId(Long racunId);

    boolean isNedozvoljenoDodavanjeNapojniceZaCjenik(Long cjenikId);

    List<String> getGartQrCodeArtikliList();

    List<String> getGartArtikliList();

    String getGartLockerArtikl();

    String getGartPrepaidArtikl();

    boolean isSubvencija();

    boolean isHnbSubvencija();

    boolean isDaljinskoDodavanjeNapojnicePredNaplatu();

    Cjenik getReplacedCjenik();

    Cjenik getCjenikZaIZvrsavanjePoreznogDogadjaja(Cjenik cjenik);

    boolean isCjenikZaZamjenuKodPoreznogDogadjajaNPCard(Cjenik cjenik, String sifra);

    PorezniDogadjaj getPorezniDogadjajZaNPCard();

    String getOjZaposlenikaZaPorezniDogadjaj();

    /**
     * Tables are identified by Integer values here, not by BasicStol objects as in the Racun
     * lookups.
     */
    Collection<Integer> getRezerviraniStolovi();
}
