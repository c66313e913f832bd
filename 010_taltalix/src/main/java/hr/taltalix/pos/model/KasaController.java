/*
 * Declares the operations a point-of-sale controller offers to the rest of the program. They cover
 * bill queries grouped by state and filtered by Konobar, BasicStol or Date, cursor-style stepping
 * through those groups, and lookups of Cjenik, ArtikalCjenika, VrstaNaplate and MenuSloj. They
 * also cover listener registration with matching fire methods for Stavka events, and a long run of
 * configuration getters. Every method is abstract, so null handling, ordering of returned
 * collections and caching are all decided by the implementing class. Several members come in pairs
 * that callers are expected to use together: add/remove for listeners, block/unblock for input,
 * is/set for the refresh flag, and get/add for menu-layer toggles.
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

/**
 * None of the methods has a default body, so a method added here must also be added to each
 * implementing class before the program compiles again.
 */
public interface KasaController {

    public SecurityController getSecurityController();

    /**
     * Open-bill queries filter by table and optionally by waiter and take no Date, while the
     * closed, storno and cancelled queries below filter by Date instead of table.
     */
    public Collection<Racun> getOtvoreniRacuni(Konobar konobar, BasicStol stol);

    public Collection<Racun> getZatvoreniRacuni(Konobar konobar, Date date);

    /**
     * Returns RacunSNaplatom elements rather than Racun for the same Konobar and Date filter, so
     * code that needs payment data must call this variant instead of the plain one above it.
     */
    public Collection<RacunSNaplatom> getZatvoreneRacuneSNaplatom(Konobar konobar, Date date);

    public Collection<Racun> getStorniraniRacuni(Konobar konobar, Date date);

    public Collection<RacunSNaplatom> getStorniraniRacuniSNaplatom(Konobar konobar, Date date);

    public Collection<Racun> getPonisteniRacuni(Konobar konobar, Date date);

    public Collection<Racun> getOtvoreniRacuni(BasicStol stol);

    public Collection<Racun> getSviZatvoreniRacuni(Date date);

    /**
     * Unlike most of the getSvi methods, this query also has an overload that accepts a Konobar.
     */
    public Collection<RacunSNaplatom> getSviZatvoreniRacuniSPrvomNaplatom(Date date);

    public Collection<RacunSNaplatom> getSviZatvoreniRacuniSPrvomNaplatom(Konobar konobar, Date date);

    public Collection<Racun> getSviStorniraniRacuni(Date date);

    public Collection<RacunSNaplatom> getSviStorniraniRacuniSNaplatom(Date date);

    public Collection<Racun> getSviPonisteniRacuni(Date date);

    public Collection<MjestoTroska> getValidMjestaTroska();

    /**
     * This listener registry takes StanjeBlagajneListener and is separate from the RacunListener
     * registry further down, so registering with one does not deliver the other's events.
     */
    public void addDatumListener(StanjeBlagajneListener l);

    public void removeDatumListener(StanjeBlagajneListener l);

    public Collection<VrstaNaplate> getCjeniciVrstaNaplate(Cjenik cjenik);

    /**
     * The namjena string and the ispis flag narrow the result compared with
     * getCjeniciVrstaNaplate, which takes only the price list.
     */
    public Collection<VrstaNaplate> getPrefferedVrsteNaplateCjenika(Cjenik cjenik, String namjena, boolean ispis);

    /**
     * The Cjenik-object and Long-id overloads let callers query with just an id; both forms exist
     * again for articles below.
     */
    public Collection<VrstaNaplate> getCjeniciVrstaNaplate(Long cjenikId);

    public VrstaNaplate getCjeniciVrstaNaplateById(Long cjenikId, Long vrstaNaplateId);

    public CjenikVrstaNaplate getCjenikVrstaNaplate(Cjenik cjenik, VrstaNaplate vrstaNaplate);

    public void ispisIzvjestaja(Konobar konobar, String selectedValue, Collection<Argument> args);

    /**
     * This is the only method in the interface that declares a checked exception, so every caller
     * must catch or rethrow UserException.
     */
    public void izvozPrometnihPodataka(Date date, boolean ukljuciStornirane, boolean ukljuciPonistene, boolean ukljuciNaplatu) throws UserException;

    public Kasa getKasa();

    /**
     * Gives an exact count as an int, while hasOtvoreniRacuni below only answers yes or no and
     * hasOtvoreniRacuniAllKase widens the check beyond this register.
     */
    public int countOtvoreniRacuni(Konobar konobar);

    public boolean canSetStol(Konobar konobar, Date date, BasicStol stol);

    public void removeKonobar(Konobar konobarDB);

    public Collection<Konobar> getKonobari();

    public boolean kasaExists(String kasa);

    public void refreshKasa();

    public void refreshDefaultValues();

    public String getStanjeBlagajne(Date date);

    public boolean hasOtvoreniRacuni(Konobar konobar);

    public boolean hasOtvoreniRacuniAllKase(Konobar konobar);

    public Cjenik getDefaultCjenik();

    /**
     * Paired with getDefaultCjenik, so a value set here is what later callers of the getter are
     * meant to see.
     */
    public void setDefaultCjenik(Cjenik cjenik);

    public Cjenik getPostDefaultCjenik();

    /**
     * The wildcard return type lets callers read elements as Cjenik, but the compiler rejects
     * adding to the collection; the Set<? extends Tekst> getters below behave the same way.
     */
    public Collection<? extends Cjenik> getAktivniCjenici();

    public Collection<Slijed> getSlijedove();

    public Set<? extends Tekst> getPoruke();

    public Set<? extends Tekst> getKomentariStavke();

    public Set<? extends Tekst> getNapomene();

    public MenuSloj getStalniMenuSloj();

    public MenuSloj getMaliStalniMenuSloj();

    public Set<VrstaNaplate> getVrsteNaplate();

    public Collection<? extends MenuSloj> getNestalniMenuSlojevi();

    public Collection<? extends MenuSloj> getGrupeArtikalaMenuSlojevi();

    public VrstaNaplate getDefaultVrstaNaplate();

    public Collection<ArtikalCjenika> getArtikliCjenika(Cjenik cjenik);

    public Collection<ArtikalCjenika> getArtikliCjenika(Long cjenikId);

    public ArtikalCjenika getArtikalCjenikaBySifra(Cjenik cjenik, String sifra);

    public ArtikalCjenika getArtikalCjenikaBySifra(Long cjenikId, String sifra);

    public boolean konobarExists(Konobar konobar);

    public Collection<MenuSloj> getMenuSlojevi();

    public Funkcija getFunkcija(String sifra, String vrsta);

    /**
     * Each bill state has the same seven cursor methods: get first/last, test first/last, test
     * empty, and step previous/next. For open bills the Racun argument comes first, followed by
     * the Konobar and BasicStol filters.
     */
    public Racun getLastOtvoreniRacun(Konobar konobar, BasicStol stol);

    public boolean isLastOtvoreniRacun(Racun racun, Konobar konobar, BasicStol stol);

    public Racun getFirstOtvoreniRacun(Konobar konobar, BasicStol stol);

    public boolean isOtvoreniRacuniEmpty(Konobar konobar, BasicStol stol);

    public boolean isFirstOtvoreniRacun(Racun racun, Konobar konobar, BasicStol stol);

    public Racun getPreviousOtvoreniRacun(Racun racun, Konobar konobar, BasicStol stol);

    public Racun getNextOtvoreniRacun(Racun racun, Konobar konobar, BasicStol stol);

    /**
     * Same cursor set without the waiter filter, scoped only by table.
     */
    public Racun getLastOtvoreniRacun(BasicStol stol);

    public boolean isLastOtvoreniRacun(Racun racun, BasicStol stol);

    public Racun getFirstOtvoreniRacun(BasicStol stol);

    public boolean isOtvoreniRacuniEmpty(BasicStol stol);

    public boolean isFirstOtvoreniRacun(Racun racun, BasicStol stol);

    public Racun getPreviousOtvoreniRacun(Racun racun, BasicStol stol);

    public Racun getNextOtvoreniRacun(Racun racun, BasicStol stol);

    /**
     * From here on the Racun argument moves to the last position, after Konobar and Date, which is
     * the opposite of the open-bill cursor methods above.
     */
    public Racun getLastZatvoreniRacun(Konobar konobar, Date date);

    public boolean isLastZatvoreniRacun(Konobar konobar, Date date, Racun racun);

    public Racun getFirstZatvoreniRacun(Konobar konobar, Date date);

    public boolean isZatvoreniRacuniEmpty(Konobar konobar, Date date);

    public boolean isFirstZatvoreniRacun(Konobar konobar, Date date, Racun racun);

    public Racun getPreviousZatvoreniRacun(Konobar konobar, Date date, Racun racun);

    public Racun getNextZatvoreniRacun(Konobar konobar, Date date, Racun racun);

    public Racun getLastZatvoreniRacun(Date date);

    public boolean isLastZatvoreniRacun(Date date, Racun racun);

    public Racun getFirstZatvoreniRacun(Date date);

    public boolean isZatvoreniRacuniEmpty(Date date);

    public boolean isFirstZatvoreniRacun(Date date, Racun racun);

    public Racun getPreviousZatvoreniRacun(Date date, Racun racun);

    public Racun getNextZatvoreniRacun(Date date, Racun racun);

    public Racun getLastPonisteniRacun(Konobar konobar, Date date);

    public boolean isLastPonisteniRacun(Konobar konobar, Date date, Racun racun);

    public Racun getFirstPonisteniRacun(Konobar konobar, Date date);

    public boolean isPonisteniRacuniEmpty(Konobar konobar, Date date);

    public boolean isFirstPonisteniRacun(Konobar konobar, Date date, Racun racun);

    public Racun getPreviousPonisteniRacun(Konobar konobar, Date date, Racun racun);

    public Racun getNextPonisteniRacun(Konobar konobar, Date date, Racun racun);

    public Racun getLastPonisteniRacun(Date date);

    public boolean isLastPonisteniRacun(Date date, Racun racun);

    public Racun getFirstPonisteniRacun(Date date);

    public boolean isPonisteniRacuniEmpty(Date date);

    public boolean isFirstPonisteniRacun(Date date, Racun racun);

    public Racun getPreviousPonisteniRacun(Date date, Racun racun);

    public Racun getNextPonisteniRacun(Date date, Racun racun);

    public Racun getLastStorniraniRacun(Konobar konobar, Date date);

    public boolean isLastStorniraniRacun(Konobar konobar, Date date, Racun racun);

    public Racun getFirstStorniraniRacun(Konobar konobar, Date date);

    public boolean isStorniraniRacuniEmpty(Konobar konobar, Date date);

    public boolean isFirstStorniraniRacun(Konobar konobar, Date date, Racun racun);

    public Racun getPreviousStorniraniRacun(Konobar konobar, Date date, Racun racun);

    public Racun getNextStorniraniRacun(Konobar konobar, Date date, Racun racun);

    public Racun getLastStorniraniRacun(Date date);

    public boolean isLastStorniraniRacun(Date date, Racun racun);

    public Racun getFirstStorniraniRacun(Date date);

    public boolean isStorniraniRacuniEmpty(Date date);

    public boolean isFirstStorniraniRacun(Date date, Racun racun);

    public Racun getPreviousStorniraniRacun(Date date, Racun racun);

    public Racun getNextStorniraniRacun(Date date, Racun racun);

    public Collection<Cjenik> getCjenici();

    public Collection<Cjenik> getAktivniCjeniciKonobara(Konobar konobar);

    public RacunPrinter getDefaultRacunPrinter();

    public RacunPrinter getRacunPrinterByName(String label);

    /**
     * Takes a Racun and returns a Racun, with an overload that also takes a Konobar.
     */
    public Racun getRacun(Racun racun);

    public Racun getRacun(Racun racun, Konobar konobar);

    /**
     * Absence is declared as an empty Optional, so callers should test isPresent rather than
     * compare with null.
     */
    public Optional<VrstaNaplate> getPrepaidIskoristenjeVrstaNaplate();

    public boolean isVrstaNaplateValid(Long cjenikId, VrstaNaplate vrstaNaplate);

    public Collection<? extends Artikal> getArtikli();

    /**
     * The article code comes first here, while getArtikalCjenikaBySifra above takes the price list
     * first, so argument order must be checked when switching between them.
     */
    public ArtikalCjenika getArtikal(String sifra, Cjenik cjenik);

    public ArtikalCjenika getArtikal(String sifra, Long cjenikId);

    public Collection<ArtikalCjenika> getArtikliCjenikaByFilter(Long cjenikId, String vrstaNaplate);

    /**
     * Registration is paired with removeRacunListener and can be checked beforehand with
     * containsRacunListener.
     */
    public void addRacunListener(RacunListener l);

    public void removeRacunListener(RacunListener l);

    /**
     * Additions, narudzbe-printed and hold/stolica events come in one form each, while removal,
     * comment and quantity changes have both single-Stavka and array overloads.
     */
    public void fireStavkeAdded(Racun racun, Stavka[] stavke);

    public void fireStavkeRemoved(Racun racun, Stavka stavka);

    public void fireStavkeRemoved(Racun racun, Stavka[] stavke);

    public void fireNarudzbePrinted(Stavka[] stavke);

    public void fireCjenikChanged(Racun racun);

    public void fireKomentarStavkeAdded(Stavka stavka);

    public void fireKomentarStavkeAdded(Stavka[] stavke);

    public void fireKolicinaStavkeChanged(Stavka stavka);

    public void fireKolicinaStavkeChanged(Stavka[] stavke);

    /**
     * Declared as a pair with unblockInteractiveInput, so each block is expected to be followed by
     * a matching unblock.
     */
    public void blockInteractiveInput();

    public void unblockInteractiveInput();

    public boolean isRefreshContext();

    public void setRefreshContext(boolean refresh);

    /**
     * Exposes the Spring ApplicationContext directly, which ties every implementation of this
     * interface to Spring.
     */
    public ApplicationContext getApplicationContext();

    /**
     * Looks up JToggleSloj2 toggles by group key, and addSlojZaGrupu is the only declared way to
     * put them in.
     */
    public JToggleSloj2 getSlojZaGrupu(String grupa);

    /**
     * Row and column are primitive ints, so a position is always given in full and can never be
     * null.
     */
    public MenuItem getMenuItemByPosition(MenuSloj sloj, int red, int kolona);

    public boolean containsRacunListener(RacunListener l);

    public List<MenuItem> getMenuItemsBySloj(MenuSloj sloj);

    public ArtikalCjenika getArtikalCjenikaByArtikalSifra(Cjenik cjenik, String sifra);

    public ArtikalCjenika getArtiklCjenikaByTip(Cjenik cjenik, Integer tip);

    public boolean hasCjenikVrsteNaplate(Long cjenikId);

    public boolean isAnyPMSEnabled();

    public List<LayoutStola> getGraphicTableLayouts();

    public void setVanjskiSustavStarted(boolean b);

    /**
     * The price-list type is a primitive long, so it cannot be null, unlike the Long cjenikId
     * parameters elsewhere in the interface.
     */
    public ArtikalCjenika getArtikalCjenikaByGasCjenik(String artikl, long tipCjenika);

    public Cjenik getCjenikByGasId(long cjenikId);

    public MenuItem getMenuItemById(Long key);

    public void addSlojZaGrupu(String sifra, JToggleSloj2 sloj);

    public void initVazeciDatumRada();

    public boolean isHoldNacinEnabled();

    public List<String> getSifreVNZaIspisNapojnice();

    public BigDecimal getDefaultPostotakZaNapojnicu();

    public List<BigDecimal> getPostotciZaNapojnicu();

    public boolean isDopustenaIzmjenaNarudzbePSO();

    public String getPrefferedNaplataForPanel();

    public Date getVazeceVrijemeRada();

    public boolean isPromjenaVPBezStorna();

    /**
     * The price list is given as a boxed Long id here, not as a Cjenik object.
     */
    public boolean isDozvoljenoFiskalnoDodavanjeNapojniceZaVrstuNaplateICjenik(VrstaNaplate vrstaNaplate, Long cjenik);

    /**
     * Some sets of codes are returned as String[] and others as List<String>, so callers must
     * match the declared type of each getter.
     */
    public String[] getNedozvoljeneVrsteNaplateZaNapojnicu();

    public String getSifraProizvodaNapojnice();

    public boolean isRadSNapojnicomPrekoStavke();
    
    public String[] getObavezneVrsteNaplateZaTopliObrok();
    
    public String[] getSifreProizvodaZaTopliObrok();

    public String[] getZabranjeneVrsteNaplate();

    /**
     * Takes a boxed Integer price-list type, so a null argument compiles and the implementation
     * decides how to handle it.
     */
    public List<String> getDozvoljeneVrsteNaplateZaPrepaid(Integer tipCjenika);

    public boolean isIrnEnabledForPrepaid();

    public List<Long> getNonPrintingArtikliCjenika();

    public List<String> getSifrePansionskihProizvoda();

    public void fireHoldStavkeChanged();

    public boolean isAutomatskiHoldStavke();

    public Date getMinDatumZaOtvaranje();

    public void fireStolicaStavkeChanged(Stavka stavka);

    public String getInvoicePreviewRacunMailTemplate();

    public VrstaNaplate getVrstaNaplateBySifraForCjenik(String naplateProizvodAlgSifra, Cjenik cjenik);

    public String getSifraNaplateZaFlexiProizvod();

    public String getSifraFlexiPansionProizvoda();

    public boolean isZaVezanuNaplatu(VrstaNaplate vrstaNaplate, String sifraVrsteIzPosa);

    public String getPrefferedVrstaNaplateForPanel();

    public boolean isPrijevodDodatnihInformacijaRacuna();

    public boolean isDodatneInformacijeA4();

    public boolean isOpera();

    public boolean isGantner();

    public boolean isPrepaidNapojnica();

    public boolean isOperaLoyaltyEnabled();

    public CjenikVrstaNaplate getCjenikVrstaNaplateForCardIssuer(CjenikVrstaNaplate cjenikVrstaNaplate, String vrstaKartice, String izdavatelj);

    public boolean isInvoicePreviewServiceEnabled();

    public boolean isIrnPotpisRequired();

    public boolean isPrepaidPotpisRequired();

    public Integer getVrijemeIsteklihRezervacija();

    public String getCjeniciSObaveznomNapomenom();

    public String getSifraKonobaraForAsync();

    public Cjenik getCjenikByRacunId(Long racunId);

    public boolean isNedozvoljenoDodavanjeNapojniceZaCjenik(Long selectedItemId);

    public List<String> getGartQrCodeArtikliList();
    
    public List<String> getGartArtikliList();

    public String getGartLockerArtikl();

    public String getGartPrepaidArtikl();

    public boolean isSubvencija();

    public boolean isHnbSubvencija();
}
