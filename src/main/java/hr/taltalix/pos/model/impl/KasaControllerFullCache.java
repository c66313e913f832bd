/*
 * Implements KasaController for the Kasa held by KagApplication. It loads that Kasa's Cjenik,
 * ArtikalCjenika, menu layers, table layouts, active Konobar entries, payment types and
 * ParametarKase values into memory, then answers most lookups from those maps. The constructor
 * fixes the load order: parameters first, then the default payment types, SecurityController,
 * asortiman, menus and the remaining caches. refreshKasa and refreshDefaultValues reload the Kasa
 * and rebuild all or part of that state. Bill queries and first/last/previous/next navigation go
 * to RacunService with the Kasa added, listener events share one EventListenerList, and data
 * export runs on its own thread.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.ErrorManager;
import hr.taltalix.common.ui.ProgressMonitor;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesCollection;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.SecurityController;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.CjenikVrstaNaplateService;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.LayoutStola;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.MenuItem;
import hr.taltalix.pos.data.MenuItemService;
import hr.taltalix.pos.data.MenuSloj;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.MjestoTroskaService;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.data.ParametarService;
import hr.taltalix.pos.data.Plugins;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunSNaplatom;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.Tekst;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateService;
import hr.taltalix.pos.data.persistence.KomponenteStolaService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.guestordering.PsoStornoService;
import hr.taltalix.pos.loyalty.OperaLoyaltyService;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.event.DatumEvent;
import hr.taltalix.pos.model.event.RacunEvent;
import hr.taltalix.pos.model.event.RacunListener;
import hr.taltalix.pos.model.event.RacunStavkeEvent;
import hr.taltalix.pos.model.event.StanjeBlagajneListener;
import hr.taltalix.pos.model.event.izvoz.IzvozEvent;
import hr.taltalix.pos.model.event.naplata.PreNaplataListener;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.orderspanel.InvoicePreviewService;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.print.reports.events.Argument;
import hr.taltalix.pos.print.reports.events.IzvjestajEvent;
import hr.taltalix.pos.print.reports.events.IzvjestajListener;
import hr.taltalix.pos.remote.ApacheRemoteLowVerApplicationServer;
import hr.taltalix.pos.ui.JToggleSloj2;

import java.awt.Frame;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;

/**
 * Getters such as getCjenici, getKonobari and getArtikliCjenika return the cached objects
 * themselves. cacheAsortiman, cacheMenu and cacheKonobari assign new collections, so after a
 * refresh a caller must call the getter again to see the new contents.
 */
public class KasaControllerFullCache implements KasaController {

    private static final Log LOG = LogFactory.getLog(KasaControllerFullCache.class);
    /**
     * Supplies the message keys for every UserException thrown here and the dialog texts of the
     * export thread. It is package-private, so other classes in the same package can use the same
     * bundle.
     */
    static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("KasaController");
    /**
     * A zero-length array, so one instance can be shared by every fireHoldStavkeChanged event,
     * which carries no items.
     */
    private static final Stavka[] STAVKE = new Stavka[0];

    private final ParametriKaseService parametriKaseService;
    private final ParametarService parametarService;
    private final KagApplication application;

    /**
     * Holds both StanjeBlagajneListener and RacunListener registrations, each keyed by its
     * listener class. The fire methods pick out their own class, so the two kinds never receive
     * each other's events.
     */
    protected final EventListenerList listenerList = new EventListenerList();

    private final RacunService racunService;
    private final KasaService kasaService;
    private final ArtikalService artikalService;
    private final KonobarService konobarService;
    private final VrstaNaplateService vrstaNaplateService;
    /**
     * Used only by izvozPrometnihPodataka, to check whether traffic for a date has already been
     * exported.
     */
    private final MaticniPodaciFinder gastroFinder;
    private final InvoicePreviewService invoicePreviewService;

    /**
     * Starts as the Cjenik found by the Kasa's default sifra. cacheAsortiman then swaps in the
     * equal instance held in cjenici. setDefaultCjenik may replace it until the next refresh.
     */
    private Cjenik defaultCjenik;
    /**
     * Either a Cjenik found from the POST/DEFAULT_CJENIK parameter or the Cjenik.SAME_AS_POS
     * marker. getPostDefaultCjenik resolves the marker to defaultCjenik.
     */
    private Cjenik postDefaultCjenik;
    /**
     * The active Cjenici of the Kasa. They are the keys of artikliCjenika, artikli and
     * aktivniCjeniciVrsteNaplate, and cacheCjeniciVrsteNaplate iterates them.
     */
    private Set<Cjenik> cjenici;
    private Map<Cjenik, Set<ArtikalCjenika>> artikliCjenika;
    /**
     * Per Cjenik, the distinct Artikal objects behind its ArtikalCjenika set. getArtikal(Cjenik,
     * Long) scans it by id.
     */
    private HashMap<Cjenik, Set<Artikal>> artikli;
    private final CjenikService cjenikService;

    /**
     * Layers returned by findNestalniSlojevi. Their menu items are cached in menuItems together
     * with the other layer groups.
     */
    private Set<? extends MenuSloj> slojevi;
    private Set<? extends MenuSloj> slojeviGrupeArtikala;
    private MenuSloj stalniSloj;
    private MenuSloj maliStalniSloj;

    private SecurityController securityController;
    private boolean refreshContext;

    private final MenuItemService menuItemService;
    /**
     * Menu items per layer for the nestalni, grupe-artikala, stalni, mali and daljinsko layers.
     * getMenuItemByPosition and getMenuItemsBySloj read only this map.
     */
    private HashMap<MenuSloj, List<MenuItem>> menuItems;

    private final CjenikVrstaNaplateService cjenikVrstaNaplateService;
    private final KomponenteStolaService komponenteStolaService;
    private List<LayoutStola> graphicTableLayouts;

    /**
     * Active payment types per Cjenik object. getCjeniciVrstaNaplate(Cjenik) falls back to the
     * service for a Cjenik missing here.
     */
    private final HashMap<Cjenik, List<VrstaNaplate>> aktivniCjeniciVrsteNaplate = new HashMap<>();
    /**
     * Same content keyed by Cjenik id, as ordered by findAktivniCjeniciVrsteNaplateByRedosljed. A
     * missing id yields null.
     */
    private final HashMap<Long, List<VrstaNaplate>> aktivniCjeniciVrsteNaplateByRedosljed = new HashMap<>();
    /**
     * CjenikVrstaNaplate links per Cjenik id. hasCjenikVrsteNaplate tests only whether the key
     * exists.
     */
    private final HashMap<Long, List<CjenikVrstaNaplate>> cjeniciVrsteNaplate = new HashMap<>();
    /**
     * CjenikVrstaNaplate entries indexed by each single card-issuer text taken from the comma list
     * of their VrstaNaplate. The list order follows the service query.
     */
    private final Map<String, List<CjenikVrstaNaplate>> cjeniciVrsteNaplateByCardIssuer = new HashMap<>();
    private List<Konobar> aktivniKonobari = new LinkedList<>();
    private final HashMap<Konobar, List<Cjenik>> dozvoljeniCjeniciKonobara = new HashMap<>();
    /**
     * Filled only from outside through addSlojZaGrupu. cacheMenu replaces it with an empty map, so
     * toggles must be registered again after every menu reload.
     */
    private HashMap<String, JToggleSloj2> grupeArtikalaHashMap = new HashMap<>();

    //parametrizacija
    private final Map<Integer, List<String>> sifreVNZaPrepaid = new HashMap<>();
    /**
     * Boxed value set by cacheParametreKase and unboxed by isDopustenaIzmjenaNarudzbePSO.
     */
    private Boolean dopustenaIzmjenaNarudzbePSO;
    private Boolean holdNacinRada;
    /**
     * Not read from parameters. It stays false until setInfoIspisNarudzbe changes it.
     */
    private boolean infoIspisNarudzbe;
    /**
     * Computed by initVazeciDatumRada from the Kasa datum, brDanaOdstupanja and the working-time
     * parameter.
     */
    private Date vazeciDatumRada;
    /**
     * Day offset added by initVazeciDatumRada. It must be set by cacheParametreKase before that
     * method runs, because the Integer is unboxed there.
     */
    private Integer brDanaOdstupanja;
    /**
     * A non-empty value puts the tip into item mode (isRadSNapojnicomPrekoStavke). Fiscal tip
     * addition is then refused for every payment type.
     */
    private String sifraProizvodaNapojnice;
    private boolean isIrnForPrepaidEnabled;
    /**
     * May be null when the Kasa's default sifra matches no VrstaNaplate. getSifraVNZaPrepaid and
     * getPrefferedVrstaNaplateForPanel handle that case.
     */
    private VrstaNaplate defaulVrstaNaplate;
    private String prefferedNaplataForPanel;
    /**
     * May be null and is exposed only wrapped in an Optional.
     */
    private VrstaNaplate prepaidIskoristenjeVrstaNaplate;
    /**
     * Ids of ArtikalCjenika whose Artikal sifra is listed in BEZ_ISPISA_NAR/SIFRA_PROIZVODA.
     * Collected across all active Cjenici.
     */
    private List<Long> nonPrintingArtikliCjenika = new ArrayList<>();
    /**
     * Starts empty. cacheParametreKase replaces it only when the PANSIONSKI_PROIZVODI parameter
     * has text.
     */
    private List<String> sifrePansionskihProizvoda = new ArrayList<>();
    private String invoicePreviewRacunMailTemplate;
    private String sifraFlexiIRN;
    /**
     * Loaded lazily on the first getSifraFlexiPansionProizvoda call and kept from then on.
     */
    private String sifraFlexiPansionProizvoda;
    /**
     * Codes from RAD_S_NAPOJNICOM/SIFRE_VP_ISPIS_MANCA split on commas without trimming.
     */
    private List<String> sifreVNZaIspisNapojnice;
    private BigDecimal defaultPostotakZaNapojnicu;
    private List<BigDecimal> postotciZaNapojnicu;
    /**
     * Built by cacheParametreKase. getNedozvoljeneVrsteNaplateZaNapojnicu also builds it if it is
     * still null.
     */
    private String[] nedozvoljeneVrsteNaplateZaNapojnicu;
    private boolean prijevodDodatnihInformacijaRacuna;
    private boolean dodatneInformacijeA4;
    private boolean opera;
    /**
     * Boxed flag from PREPAID/ENABLED_NAPOJNICA, unboxed by isPrepaidNapojnica.
     */
    private Boolean prepaidNapojnica;
    private boolean operaLoyaltyEnabled;
    private boolean irnPotpisRequired;
    private boolean prepaidPotpisRequired;
    /**
     * Minutes from REZERVACIJE_STOLA/VRIJEME_ISTEKLIH, 30 when the parameter gives none.
     */
    private int vrijemeIsteklihRezervacija;
    private boolean anyPMSEnabled;
    private String cjeniciSObaveznomNapomenom;
    /**
     * Lazily resolved. An empty string is cached when no matching Konobar exists, so the lookup is
     * not repeated.
     */
    private String sifraKonobaraForAsync;
    /**
     * Ids of cached Cjenici whose getOznakaNapojnice is false. The list is cleared and rebuilt by
     * cacheCjeniciVrsteNaplate.
     */
    private List<Long> nedozvoljeniCjeniciZaNapojnicu = new ArrayList<>();
    /**
     * Set once in the constructor from the plugin lookup in checkIsGantner.
     */
    private boolean isGantner;

    private String gartArtikli;
    private String gartPrepaidArtikl;
    private String gartLockerArtikl;
    /**
     * Filled by cacheGantner only when isGantner is true. Otherwise it stays null.
     */
    private List<String> gartArtikliList;
    private List<String> gartQrCodeArtikliList;

    /**
     * Read from PREPAID/SUBVENCIJA. isHnbSubvencija further needs the Kasa not to have
     * fiscalisation applied.
     */
    private boolean subvencija;

    /**
     * Everything is loaded eagerly here, so building the controller costs many service queries.
     * The order of the calls below matters because each cache step reads fields set by an earlier
     * one.
     */
    public KasaControllerFullCache(KagApplication kagApplication) {
        // A null application is rejected before anything else, since every service and getKasa
        // call goes through it.
        if (null == kagApplication) {
            throw new IllegalArgumentException();
        }
        this.application = kagApplication;
        // Runs first among the loads because it only needs the Kasa from the application, and
        // later formatting then uses the adjusted default locale.
        setLocale();
        this.racunService = (RacunService) application.getBean("racunService");
        this.kasaService = (KasaService) application.getBean("kasaService");
        this.konobarService = (KonobarService) application.getBean("konobarService");
        this.vrstaNaplateService = (VrstaNaplateService) application.getBean("vrstaNaplateService");
        this.cjenikService = (CjenikService) application.getBean("cjenikService");
        this.artikalService = (ArtikalService) application.getBean("artikalService");
        this.gastroFinder = (MaticniPodaciFinder) application.getBean("gastroFinderDataService");
        this.menuItemService = (MenuItemService) application.getBean("menuItemService");
        this.cjenikVrstaNaplateService = (CjenikVrstaNaplateService) application.getBean("cjenikVrstaNaplateService");
        this.komponenteStolaService = (KomponenteStolaService) application.getBean("komponenteStolaService");
        this.parametriKaseService = (ParametriKaseService) application.getBean("parametriKaseService");
        this.invoicePreviewService = (InvoicePreviewService) application.getBean("invoicePreviewService");
        // findByKasaSifra gives a separate instance. cacheAsortiman swaps it for the equal one
        // inside cjenici.
        this.defaultCjenik = cjenikService.findByKasaSifra(getKasa(), getKasa().getDefaultCjenikSifra()); //inicijalizirati defaultCjenik prije cache
        // Must be assigned before cacheParametreKase, which calls initGantnerParametarsCache on
        // it.
        this.parametarService = (ParametarService) application.getBean("parametarService");
        // The parameter cache is filled here. The payment-type lookups on the next three lines
        // read parameters through parametriKaseService.
        cacheParametreKase();
        // Needed before the next two lines: getSifraVNZaPrepaid and
        // getPrefferedVrstaNaplateForPanel both read getDefaultVrstaNaplate.
        this.defaulVrstaNaplate = findDefaultVrstaNaplate();
        this.prepaidIskoristenjeVrstaNaplate = findPrepaidIskoristenjeVrstaNaplate();
        this.prefferedNaplataForPanel = getPrefferedVrstaNaplateForPanel();
        // Hands this controller to the SecurityController bean so it can call back into it.
        securityController();
        this.postDefaultCjenik = findPostDefaultCjenik();
        // Must precede cacheCjeniciVrsteNaplate, which iterates the cjenici set built here.
        cacheAsortiman();
        cacheMenu();
        cacheGrafickiStolovi();
        cacheKonobari();
        cacheCjeniciVrsteNaplate();
        // Uses brDanaOdstupanja, which cacheParametreKase has set above.
        initVazeciDatumRada();
        // operaLoyaltyEnabled comes from the parameters cached above, so this check has to follow
        // cacheParametreKase.
        if (isOperaLoyaltyEnabled()) {
            OperaLoyaltyService operaLoyaltyService = (OperaLoyaltyService) application.getBean("operaLoyaltyService");
            operaLoyaltyService.initialize();
        }
        if (parametriKaseService.isParametarKaseEnabled(ParametarKaseType.POS_STORNO)) {
            PsoStornoService psoStornoService = (PsoStornoService) application.getBean("psoStornoService");
            psoStornoService.initialize();
        }
        // Computed only in the constructor. refreshKasa leaves isGantner and the Gart fields
        // unchanged.
        this.isGantner = checkIsGantner();
        if (isGantner) {
            cacheGantner();
        }
    }

    /**
     * Reads from the Gantner parameter cache that cacheParametreKase started with
     * initGantnerParametarsCache.
     */
    private void cacheGantner() {
        gartArtikliList = parametarService.getParametarServiceGantnerList("GART_ARTIKLI");
        // Passing 3 selects the UPLATA key in getGantnerDebtArtikal.
        gartPrepaidArtikl = getGantnerDebtArtikal(3);
        gartLockerArtikl = getGantnerLockerArtikal();
        gartQrCodeArtikliList = parametarService.getParametarServiceGantnerList("GART_QRCODE");
    }

    /**
     * Returns the GART_DEBT_UPLATA_ARTIKL value when prepaidTip equals 3 and the
     * GART_DEBT_ISPLATA_ARTIKL value for any other number. prepaidTip must not be null, because
     * equals is called on it.
     */
    private String getGantnerDebtArtikal(Integer prepaidTip) {

        String key = prepaidTip.equals(3) ? "GART_DEBT_UPLATA_ARTIKL"
                : "GART_DEBT_ISPLATA_ARTIKL";

        String debtArtikl = parametarService.getParametarServiceGantnerString(key);

        return debtArtikl;
    }

    private String getGantnerLockerArtikal() {

        String lockerArtikl = parametarService.getParametarServiceGantnerString("GART_LOCKER_ARTIKL");

        return lockerArtikl;
    }

    /**
     * True exactly when Plugins finds a PreNaplataListener registered under the tip written as the
     * literal below.
     */
    private boolean checkIsGantner() {
        PreNaplataListener pluginListener = Plugins.getPreNaplataListenerByTip(application.getApplicationContext(), "123");
        if (Objects.nonNull(pluginListener)) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the language of the JVM default locale and takes the country from the fiscal system's
     * jezik value. For example, default en_US and jezik HR give en_HR. Locale.setDefault changes
     * formatting for the whole JVM.
     */
    private void setLocale() {
        Locale locale = new Locale(Locale.getDefault().getLanguage(), getKasa().getFiskalniSustav().getJezik());
        Locale.setDefault(locale);
    }

    /**
     * An empty or missing sifra gives the Cjenik.SAME_AS_POS marker instead of a lookup.
     * getPostDefaultCjenik then follows defaultCjenik.
     */
    private Cjenik findPostDefaultCjenik() {
        String sifraCjenika = parametriKaseService.findByTypeAndKey(ParametarKaseType.POST, ParametarKaseKeyType.DEFAULT_CJENIK).getTextValue();
        if (UtilitiesText.isNullOrEmpty(sifraCjenika)) {
            return Cjenik.SAME_AS_POS;
        }
        Cjenik defaultPostCjenik = cjenikService.findByKasaSifra(getKasa(), sifraCjenika);
        return defaultPostCjenik;
    }

    private VrstaNaplate findDefaultVrstaNaplate() {
        Kasa kasa = getKasa();
        return vrstaNaplateService.findByKasaSifra(kasa, kasa.getDefaultVrstaNaplateSifra());
    }

    /**
     * The raw List casts assume the service returns List instances. The true argument is passed
     * through to the service unchanged.
     */
    private void cacheKonobari() {
        aktivniKonobari = (List) konobarService.findByKasaAktivni(getKasa());
        for (Konobar konobar : aktivniKonobari) {
            // One service query per active Konobar. getAktivniCjeniciKonobara returns null for a
            // Konobar not cached here.
            dozvoljeniCjeniciKonobara.put(konobar, (List) konobarService.findDozvoljeniCjeniciZaKonobara(konobar, true));
        }
    }

    private void securityController() {
        securityController = (SecurityController) application.getApplicationContext().getBean("securityController");
        securityController.setKasaController(this);
    }

    /**
     * Rebuilds cjenici, artikliCjenika and artikli, and refills nonPrintingArtikliCjenika. The
     * local artikalService comes from the same bean name as the field.
     */
    private void cacheAsortiman() {
        ArtikalService artikalService = (ArtikalService) application.getBean("artikalService");
        // The codes are fetched before the list is cleared, so the parameter is read once and not
        // once per Cjenik.
        List<String> nonPrintingArtikli = fetchNonprintingArtikliCjenika(getKasa());
        nonPrintingArtikliCjenika.clear();
        this.cjenici = new HashSet<>(cjenikService.findAktivniByKasa(getKasa()));
        // getFromSet returns the element of cjenici equal to defaultCjenik, so the default refers
        // to the cached instance. A default outside the active set is kept as found.
        if (null != defaultCjenik && cjenici.contains(defaultCjenik)) {
            this.defaultCjenik = UtilitiesCollection.getFromSet(cjenici, defaultCjenik);
        }
        this.artikliCjenika = new HashMap<>();
        this.artikli = new HashMap<>();
        // Every ArtikalCjenika is added to the Cjenik's set and its Artikal to the Artikal set, so
        // duplicates collapse by equals. One Artikal on two Cjenici contributes two ArtikalCjenika
        // ids to nonPrintingArtikliCjenika.
        for (Cjenik cjenik : cjenici) {
            Collection<ArtikalCjenika> artikliCjenika = artikalService.findArtikliCjenika(cjenik);
            this.artikliCjenika.put(cjenik, new HashSet<>(artikliCjenika));
            this.artikli.put(cjenik, new HashSet<Artikal>());
            Set<Artikal> artikals = this.artikli.get(cjenik);
            for (ArtikalCjenika artikalCjenika : artikliCjenika) {
                Artikal artikal = artikalCjenika.getArtikal();
                artikals.add(artikal);
                // Exact, case-sensitive match against the trimmed codes from
                // fetchNonprintingArtikliCjenika.
                if (nonPrintingArtikli.contains(artikal.getSifra())) {
                    nonPrintingArtikliCjenika.add(artikalCjenika.getId());
                }
            }
        }
    }

    /**
     * Every layer group gets fresh item lists from menuItemService. A layer that appears in more
     * than one group is queried again and the later list replaces the earlier one.
     */
    private void cacheMenu() {
        this.slojevi = new HashSet<>(kasaService.findNestalniSlojevi(getKasa()));
        this.slojeviGrupeArtikala = new HashSet<>(kasaService.findSlojeveZaGrupeArtikala(getKasa()));
        // The daljinsko layer set is only used to load items. Unlike slojevi it is not kept in a
        // field.
        Set<? extends MenuSloj> slojeviDaljinsko = new HashSet<>(kasaService.findSlojeveZaDaljinsko(getKasa()));
        // Reset together with the menus. UI code must call addSlojZaGrupu again after a reload.
        grupeArtikalaHashMap = new HashMap<>();
        menuItems = new HashMap<>();
        stalniSloj = kasaService.findStalniMenuSloj(getKasa());
        maliStalniSloj = kasaService.findMaliMenuSloj(getKasa());
        for (MenuSloj menuSloj : slojevi) {
            menuItems.put(menuSloj, menuItemService.findAll(menuSloj));
        }
        for (MenuSloj menuSloj : slojeviGrupeArtikala) {
            menuItems.put(menuSloj, menuItemService.findAll(menuSloj));
        }
        // The permanent and small layers are added as single keys after the sets.
        menuItems.put(this.stalniSloj, menuItemService.findAll(this.stalniSloj));
        menuItems.put(this.maliStalniSloj, menuItemService.findAll(this.maliStalniSloj));
        for (MenuSloj menuSloj : slojeviDaljinsko) {
            menuItems.put(menuSloj, menuItemService.findAll(menuSloj));
        }
    }

    private void cacheGrafickiStolovi() {
        this.graphicTableLayouts = komponenteStolaService.findAllLayoutsByKasa(getKasa());
    }

    /**
     * The three maps are overwritten key by key for each active Cjenik. The tip-exclusion list is
     * cleared first and rebuilt in the same loop.
     */
    private void cacheCjeniciVrsteNaplate() {
        nedozvoljeniCjeniciZaNapojnicu.clear();
        for (Cjenik cjenik : cjenici) {
            aktivniCjeniciVrsteNaplate.put(cjenik, (List) vrstaNaplateService.findAktivniCjeniciVrsteNaplate(cjenik));
            aktivniCjeniciVrsteNaplateByRedosljed.put(cjenik.getId(), (List) vrstaNaplateService.findAktivniCjeniciVrsteNaplateByRedosljed(cjenik.getId()));
            cjeniciVrsteNaplate.put(cjenik.getId(), cjenikVrstaNaplateService.findAktivneCjenikVrsteNaplateByCjenik(cjenik.getId()));

            // A Cjenik without the tip mark is recorded by id for
            // isNedozvoljenoDodavanjeNapojniceZaCjenik.
            if (!cjenik.getOznakaNapojnice()) {
                nedozvoljeniCjeniciZaNapojnicu.add(cjenik.getId());
            }
        }
        // Rebuilt last, from a separate per-Kasa query of links that have a card issuer.
        cacheCjeniciVrsteNaplateByCardIssuer();
    }

    private void cacheCjeniciVrsteNaplateByCardIssuer() {
        // The map is final, so it is cleared and refilled rather than replaced.
        cjeniciVrsteNaplateByCardIssuer.clear();
        List<CjenikVrstaNaplate> cjeniciVrsteNaplataKase = cjenikVrstaNaplateService.findAktivniCjeniciVrstaNaplateByKasaWithCardIssuer(getKasa().getId());
        for (CjenikVrstaNaplate cjenikVrstaNaplateKase : cjeniciVrsteNaplataKase) {
            cacheCjenikVrsteNaplateForCardIssuers(cjenikVrstaNaplateKase);
        }
    }

    /**
     * Splits the issuer text on commas with no trimming. "A,B" registers the link under "A" and
     * "B", while "A, B" registers it under "A" and " B".
     */
    private void cacheCjenikVrsteNaplateForCardIssuers(CjenikVrstaNaplate cjenikVrstaNaplateKase) {
        List<String> cardIssueriCjenikaVrsteNaplate = Arrays.asList(cjenikVrstaNaplateKase.getVrstaNaplate().getCardIssuer().split(","));
        for (String cardIssuer : cardIssueriCjenikaVrsteNaplate) {
            cacheCjenikForCardIssuer(cardIssuer, cjenikVrstaNaplateKase);
        }
    }

    /**
     * Appends to the existing list or to a new one. The put stores the new list when none existed,
     * so several links can share one issuer key.
     */
    private void cacheCjenikForCardIssuer(String cardIssuer, CjenikVrstaNaplate cjenikVrstaNaplate) {
        List<CjenikVrstaNaplate> cjeniciVrsteNaplateForCardIssuer = cjeniciVrsteNaplateByCardIssuer
                .getOrDefault(cardIssuer, new ArrayList<>());
        cjeniciVrsteNaplateForCardIssuer.add(cjenikVrstaNaplate);
        cjeniciVrsteNaplateByCardIssuer.put(cardIssuer, cjeniciVrsteNaplateForCardIssuer);
    }

    @Override
    public CjenikVrstaNaplate getCjenikVrstaNaplateForCardIssuer(CjenikVrstaNaplate odabraniCjenikVrstaNaplate, String cjenikSifra, String cardIssuer) {
        String odabraniCjenikVrstaNaplateCardIssuerList = odabraniCjenikVrstaNaplate.getVrstaNaplate().getCardIssuer();
        if (Objects.isNull(odabraniCjenikVrstaNaplateCardIssuerList)) {
            return getCjenikVrstaNaplate(odabraniCjenikVrstaNaplate, cjenikSifra, cardIssuer);
        }

        List<String> odabraniCjenikVrstaNaplateCardIssuers = Arrays.asList(odabraniCjenikVrstaNaplateCardIssuerList.split(","));
        if (odabraniCjenikVrstaNaplateCardIssuers.contains(cardIssuer)) {
            return odabraniCjenikVrstaNaplate;
        }
        return getCjenikVrstaNaplate(odabraniCjenikVrstaNaplate, cjenikSifra, cardIssuer);
    }

    /**
     * Takes the first indexed link for cardIssuer whose Cjenik sifra equals cjenikSifra ignoring
     * case, and falls back to the selected link. Example: "c1" matches a link of Cjenik "C1". With
     * no link for the issuer, the selection is returned.
     */
    private CjenikVrstaNaplate getCjenikVrstaNaplate(CjenikVrstaNaplate odabraniCjenikVrstaNaplate, String cjenikSifra, String cardIssuer) {
        List<CjenikVrstaNaplate> cjeniciVrsteNaplataForCardIssuer = cjeniciVrsteNaplateByCardIssuer.getOrDefault(cardIssuer, new ArrayList<>());
        CjenikVrstaNaplate cjenikVrstaNaplateForCardIssuer = cjeniciVrsteNaplataForCardIssuer.stream()
                .filter(cvn -> cvn.getCjenik().getSifra().equalsIgnoreCase(cjenikSifra))
                .findFirst()
                .orElse(odabraniCjenikVrstaNaplate);

        return cjenikVrstaNaplateForCardIssuer;
    }

    @Override
    public SecurityController getSecurityController() {
        return securityController;
    }

    /**
     * A Konobar is required. A null table or a table numbered -1 means no table filter, so the
     * broader service overload is used.
     */
    @Override
    public Collection<Racun> getOtvoreniRacuni(Konobar konobar, BasicStol basicStol) {
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        if (null == basicStol || basicStol.getBroj() == -1) {
            return racunService.findOtvoreni(getKasa(), konobar);
        } else {
            return racunService.findOtvoreni(getKasa(), konobar, basicStol);
        }
    }

    @Override
    public Collection<Racun> getZatvoreniRacuni(Konobar konobar, Date datum) {
        return racunService.findZatvoreni(getKasa(), konobar, datum);
    }

    /**
     * Makes the same service call as getSviZatvoreniRacuniSPrvomNaplatom(Konobar, Date).
     */
    @Override
    public Collection<RacunSNaplatom> getZatvoreneRacuneSNaplatom(Konobar konobar, Date datum) {
        return racunService.findZatvoreniRacuniSNaplatom(getKasa(), konobar, datum);
    }

    @Override
    public Collection<Racun> getStorniraniRacuni(Konobar konobar, Date datum) {
        return racunService.findStornirani(getKasa(), konobar, datum);
    }

    @Override
    public Collection<RacunSNaplatom> getStorniraniRacuniSNaplatom(Konobar konobar, Date datum) {
        return racunService.getStorniraniRacuniSNaplatom(getKasa(), konobar, datum);
    }

    @Override
    public Collection<Racun> getPonisteniRacuni(Konobar konobar, Date datum) {
        return racunService.findPonisteni(getKasa(), konobar, datum);
    }

    /**
     * The same -1 or null table convention as above, without a Konobar filter.
     */
    @Override
    public Collection<Racun> getOtvoreniRacuni(BasicStol basicStol) {
        if (null == basicStol || basicStol.getBroj() == -1) {
            return racunService.findOtvoreni(getKasa());
        } else {
            return racunService.findOtvoreni(getKasa(), basicStol);
        }
    }

    @Override
    public Collection<Racun> getSviZatvoreniRacuni(Date datum) {
        return racunService.findZatvoreni(getKasa(), datum);
    }

    @Override
    public Collection<RacunSNaplatom> getSviZatvoreniRacuniSPrvomNaplatom(Date datum) {
        return racunService.findZatvoreniRacuniSNaplatom(getKasa(), datum);
    }

    @Override
    public Collection<RacunSNaplatom> getSviZatvoreniRacuniSPrvomNaplatom(Konobar konobar, Date datum) {
        return racunService.findZatvoreniRacuniSNaplatom(getKasa(), konobar, datum);
    }

    @Override
    public Collection<Racun> getSviStorniraniRacuni(Date datum) {
        return racunService.findStornirani(getKasa(), datum);
    }

    @Override
    public Collection<RacunSNaplatom> getSviStorniraniRacuniSNaplatom(Date datum) {
        return racunService.findStorniraniSNaplatom(getKasa(), datum);
    }

    @Override
    public Collection<Racun> getSviPonisteniRacuni(Date datum) {
        return racunService.findPonisteni(getKasa(), datum);
    }

    /**
     * The bean is fetched on every call, and true is passed to the service as given.
     */
    @Override
    public Collection<MjestoTroska> getValidMjestaTroska() {
        MjestoTroskaService mjestoTroskaService = (MjestoTroskaService) application.getBean("mjestoTroskaService");
        return mjestoTroskaService.findByKasa(getKasa(), true);
    }

    /**
     * Listeners added here are notified by fireStanjeBlagajneListeners, which refreshKasa calls
     * twice.
     */
    @Override
    public void addDatumListener(StanjeBlagajneListener l) {
        listenerList.add(StanjeBlagajneListener.class, l);
    }

    @Override
    public void removeDatumListener(StanjeBlagajneListener l) {
        listenerList.remove(StanjeBlagajneListener.class, l);
    }

    /**
     * A Cjenik outside the cached active set falls through to a direct service query. The result
     * is not stored.
     */
    @Override
    public Collection<VrstaNaplate> getCjeniciVrstaNaplate(Cjenik cjenik) {
        Collection<VrstaNaplate> vrsteNaplate = aktivniCjeniciVrsteNaplate.get(cjenik);
        if (vrsteNaplate == null) {
            return vrstaNaplateService.findAktivniCjeniciVrsteNaplate(cjenik);
        }
        return vrsteNaplate;
    }

    /**
     * For a paid bill it narrows the list to the single type whose sifra equals
     * prefferedNaplataSifra. If nothing matches, or the bill is unpaid, the full list is returned.
     * Example: types G and K with preferred K and isPlaceno true give only K.
     */
    @Override
    public Collection<VrstaNaplate> getPrefferedVrsteNaplateCjenika(Cjenik cjenik, String prefferedNaplataSifra, boolean isPlaceno) {
        Collection<VrstaNaplate> vrsteNaplate = getCjeniciVrstaNaplate(cjenik);
        if (!isPlaceno) {
            return vrsteNaplate;
        }
        for (VrstaNaplate vrstaNaplate : vrsteNaplate) {
            if (vrstaNaplate.getSifra().equals(prefferedNaplataSifra)) {
                return Collections.singletonList(vrstaNaplate);
            }
        }
        return vrsteNaplate;
    }

    /**
     * Returns null for an id that is not one of the cached Cjenici.
     */
    @Override
    public Collection<VrstaNaplate> getCjeniciVrstaNaplate(Long cjenikId) {
        return aktivniCjeniciVrsteNaplateByRedosljed.get(cjenikId);
    }

    /**
     * cjenikId must belong to a cached Cjenik, because the list from the id-keyed map is iterated
     * directly. An unmatched vrstaNaplateId yields null.
     */
    @Override
    public VrstaNaplate getCjeniciVrstaNaplateById(Long cjenikId, Long vrstaNaplateId) {
        Collection<VrstaNaplate> vrstaNaplateList = getCjeniciVrstaNaplate(cjenikId);
        for (VrstaNaplate vrstaNaplate : vrstaNaplateList) {
            if (vrstaNaplateId.equals(vrstaNaplate.getId())) {
                return vrstaNaplate;
            }
        }
        return null;
    }

    /**
     * getListenerList returns alternating class and listener entries, and the instanceof test
     * keeps only the listener objects. Every event carries the Kasa datum read at the time of
     * firing.
     */
    protected void fireStanjeBlagajneListeners() {
        Object[] listeners = listenerList.getListenerList();
        DatumEvent datumEvent = new DatumEvent(this, getKasa().getDatum());
        for (Object listener : listeners) {
            if (listener instanceof StanjeBlagajneListener) {
                StanjeBlagajneListener stanjeBlagajneListener = (StanjeBlagajneListener) listener;
                stanjeBlagajneListener.datumCahnged(datumEvent);
            }
        }
    }

    /**
     * Not cached: each call queries the service.
     */
    @Override
    public CjenikVrstaNaplate getCjenikVrstaNaplate(Cjenik cjenik, VrstaNaplate vrstaNaplate) {
        return vrstaNaplateService.findCjenikVrstaNaplate(cjenik, vrstaNaplate);
    }

    /**
     * Uses the first IzvjestajListener bean whose type equals izvjestajType, in the map's
     * iteration order. A listener that leaves the event unconsumed causes an
     * IllegalStateException. When no type matches, a UserException reports an unknown report type.
     */
    @Override
    public void ispisIzvjestaja(Konobar konobar, String izvjestajType, Collection<Argument> args) {
        ApplicationContext applicationContext = application.getApplicationContext();
        Map<String, IzvjestajListener> izvjestaji = applicationContext.getBeansOfType(IzvjestajListener.class);
        for (String key : izvjestaji.keySet()) {
            IzvjestajListener izvjestajListener = izvjestaji.get(key);
            if (izvjestajListener.getType().equals(izvjestajType)) {
                IzvjestajEvent izEvent = new IzvjestajEvent(this, getKasa(), konobar, izvjestajType, args);
                izvjestajListener.onApplicationEvent(izEvent);
                if (!izEvent.isConsumed()) {
                    throw new IllegalStateException();
                }
                return;
            }
        }
        throw new UserException(BUNDLE, "error.izvjestaj.nepostojeciTipIzvjestaja");
    }

    /**
     * All four checks run on the caller's thread, so their UserExceptions reach the caller.
     * Exceptions raised inside the worker thread below do not.
     */
    @Override
    public void izvozPrometnihPodataka(Date datumZaIzvoz, boolean showFinishMessage, boolean ponoviPrijenos, boolean provjeraMaticnih) throws UserException {
        // date is the formatted text parsed back. It is compared with the Kasa datum and passed to
        // the events, while the service lookups below use datumZaIzvoz as given.
        String dateStr = TextFormatter.getDate(datumZaIzvoz);
        Date date = TextFormatter.string2Date(dateStr);
        // Exporting the Kasa's current day is refused while entry is still allowed for the Kasa.
        if (date.equals(getKasa().getDatum()) && kasaService.findIsDozvoljenUnos(getKasa())) {
            throw new UserException(BUNDLE, "error.kasa.nijezatvorena");
        }
        Collection<Racun> otvoreniRacuni = racunService.findOtvoreni(getKasa(), datumZaIzvoz);
        // Open bills block the export unless the Kasa allows open bills to be transferred.
        if (!otvoreniRacuni.isEmpty() && !getKasa().isPrijenosOtvorenih()) {
            throw new UserException(BUNDLE, "error.kasa.neSmijeImatiOtvoreneRc");
        }
        Collection<Racun> racuni = racunService.findZatvoreniIStornirani(getKasa(), datumZaIzvoz);
        if (racuni.isEmpty()) {
            throw new UserException(BUNDLE, "error.kasa.moraImatiBar1zatvoreniRc");
        }
        // A date already exported is accepted again only when ponoviPrijenos is set.
        if (gastroFinder.findPrometIzvezen(getKasa(), datumZaIzvoz) && !ponoviPrijenos) {
            throw new UserException(BUNDLE, "error.prometzaDatumJeVecIzvezen", UtilitiesDate.format(datumZaIzvoz));
        }
        // Declared final so the anonymous Runnable can publish it and check isConsumed afterwards.
        final IzvozEvent izvozEvent = new IzvozEvent(this, getKasa(), "0", application.getApplicationContext(), date, ponoviPrijenos, provjeraMaticnih);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The parent window is disabled while the event is published and re-enabled on
                // both the success and failure paths. The finally block closes the monitor once
                // more.
                ProgressMonitor progressMonitor = new ProgressMonitor((Frame) ErrorManager.getParentWindow(), BUNDLE.getString("funkcija.izvozPrometnihPodataka"), true);
                progressMonitor.setModal(true);
                try {
                    ErrorManager.getParentWindow().setEnabled(false);
                    application.getApplicationContext().publishEvent(izvozEvent);
                    progressMonitor.close();
                    ErrorManager.getParentWindow().setEnabled(true);
                } catch (Exception e) {
                    ErrorManager.getParentWindow().setEnabled(true);
                    // The error dialog is shown on the Swing event thread. The UserException
                    // thrown next only ends the worker thread.
                    SwingUtilities.invokeLater(() -> {
                        TouchscreenOptionDialog.showErrorDialog(e);
                    });
                    throw new UserException(BUNDLE, "error.greskaUKomunikacijiNijeMogucePrenjetiPodatke", e, dateStr, e.getMessage());
                } finally {
                    progressMonitor.close();
                }
                // An unconsumed event means no listener handled the export, so the thread stops
                // before any messages.
                if (!izvozEvent.isConsumed()) {
                    throw new UserException(BUNDLE, "error.nePostojiDodatakZaIzvoz");
                }
                int brNefiskaliziranih = racunService.getNeFiskaliziraniRacuni(getKasa()).size();
                String message = MessageFormat.format(BUNDLE.getString("message.izvozUspjesnoIzvrsenSaNefiskaliziranihRc"), brNefiskaliziranih);
                // A second event is published only when all four conditions hold, and its
                // unexported-bill count is appended to the message.
                if (application.getKasaController().isOpera() && application.isAnyPMSEnabled() && application.hasMishConnection() && application.isVanjskiSustavStarted()) {
                    IzvozEvent operaIzvozEvent;
                    try {
                        operaIzvozEvent = new IzvozEvent(KasaControllerFullCache.this, getKasa(), "1", application.getApplicationContext(), date, false, false);
                        application.getApplicationContext().publishEvent(operaIzvozEvent);
                    } catch (Exception e) {
                        throw new UserException(BUNDLE, "error.greskaUKomunikacijiNijeMogucePrenjetiPodatke", e, dateStr, e.getMessage());
                    }
                    if (!operaIzvozEvent.isConsumed()) {
                        throw new UserException(BUNDLE, "error.nePostojiDodatakZaIzvozOpera");
                    }
                    int operaNeprebaceni = racunService.countNeprebaceniOperaRacuni(getKasa());
                    message += "; " + operaNeprebaceni + " " + BUNDLE.getString("message.neizvezenihRcUOperu");
                }
                // Runs whether or not the second export happened, whenever a PMS is enabled but
                // the external system is not running.
                if (application.isAnyPMSEnabled() && !application.isVanjskiSustavStarted()) {
                    TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.opera.onemogucenaNePrebaceniracuni");
                }
                // izvozEvent has already been checked as consumed above, so showFinishMessage
                // alone decides whether the summary appears.
                if (izvozEvent.isConsumed() && showFinishMessage) {
                    TouchscreenOptionDialog.showMessageDialog(message);
                }
            }
        }).start();
    }

    /**
     * Read from the application on every call. refreshKasa replaces the application's Kasa, so
     * later calls see the reloaded one.
     */
    @Override
    public Kasa getKasa() {
        return application.getKasa();
    }

    @Override
    public int countOtvoreniRacuni(Konobar konobar) {
        return racunService.countOtvoreniRacuni(konobar);
    }

    @Override
    public boolean canSetStol(Konobar konobar, Date datum, BasicStol basicStol) {
        return racunService.canSetStol(getKasa(), datum, konobar, basicStol);
    }

    @Override
    public void removeKonobar(Konobar konobar) {
    }

    /**
     * Returns the cached list itself. cacheKonobari replaces it with a new one on refresh.
     */
    @Override
    public Collection<Konobar> getKonobari() {
        return aktivniKonobari;
    }

    @Override
    public boolean kasaExists(String sifra) {
        return null != kasaService.findBySifra(sifra);
    }

    /**
     * Rebuilds the full state on top of a freshly loaded Kasa and restarts the remote application
     * server with this controller. Unlike the constructor, parameters are re-cached only after the
     * Cjenik, payment-type, asortiman, menu and table caches are rebuilt.
     */
    @Override
    public void refreshKasa() {
        Kasa currentKasa = getKasa();
        application.setKasa(kasaService.find(currentKasa));
        this.defaultCjenik = cjenikService.findByKasaSifra(getKasa(), getKasa().getDefaultCjenikSifra());
        this.postDefaultCjenik = findPostDefaultCjenik();
        this.defaulVrstaNaplate = findDefaultVrstaNaplate();
        this.prepaidIskoristenjeVrstaNaplate = findPrepaidIskoristenjeVrstaNaplate();
        this.prefferedNaplataForPanel = getPrefferedVrstaNaplateForPanel();
        cacheAsortiman();
        cacheMenu();
        cacheGrafickiStolovi();
        // StanjeBlagajneListener objects are notified once here, after the asortiman, menus and
        // tables, and again once the working date is recalculated.
        fireStanjeBlagajneListeners();
        cacheKonobari();
        cacheCjeniciVrsteNaplate();
        cacheParametreKase();
        initVazeciDatumRada();
        fireStanjeBlagajneListeners();
        // Flags the refresh for whoever reads isRefreshContext. Nothing in this class resets the
        // flag.
        setRefreshContext(true);
        // The server is stopped and started with this controller after all caches are rebuilt.
        ApacheRemoteLowVerApplicationServer remoteAppServer = (ApacheRemoteLowVerApplicationServer) application.getBean("remoteAppServer");
        remoteAppServer.stop();
        remoteAppServer.start(this);
    }

    /**
     * A lighter reload: new Kasa, default and post-default Cjenik, default payment type and menus.
     * The asortiman, parameters, prepaid payment type and panel preference keep their earlier
     * values, and no listeners are fired.
     */
    @Override
    public void refreshDefaultValues() {
        Kasa currentKasa = getKasa();
        application.setKasa(kasaService.find(currentKasa));
        this.defaultCjenik = cjenikService.findByKasaSifra(getKasa(), getKasa().getDefaultCjenikSifra());
        this.postDefaultCjenik = findPostDefaultCjenik();
        this.defaulVrstaNaplate = findDefaultVrstaNaplate();
        cacheMenu();
    }

    @Override
    public String getStanjeBlagajne(Date datum) {
        return kasaService.findStanjeBlagajne(getKasa(), datum);
    }

    /**
     * Limited to the current Kasa and its current godina.
     */
    @Override
    public boolean hasOtvoreniRacuni(Konobar konobar) {
        return racunService.hasOtvoreniRacuni(getKasa(), getKasa().getGodina(), konobar);
    }

    /**
     * Checks each active Kasa with its own godina and the Konobar's sifra, and stops at the first
     * Kasa that has an open bill.
     */
    @Override
    public boolean hasOtvoreniRacuniAllKase(Konobar konobar) {
        for (Kasa kasa : kasaService.findAktivne()) {
            if (racunService.hasOtvoreniRacuni(kasa.getGodina(), konobar.getSifra())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Cjenik getDefaultCjenik() {
        return defaultCjenik;
    }

    /**
     * A null Cjenik is rejected. The value is not checked against the active set, and the next
     * refresh overwrites it.
     */
    @Override
    public void setDefaultCjenik(Cjenik defaultCjenik) {
        if (null == defaultCjenik) {
            throw new IllegalArgumentException(BUNDLE.getString("error.zadaniCjenikNeSmijeBitiNull"));
        }
        this.defaultCjenik = defaultCjenik;
    }

    /**
     * The marker is resolved at call time, so a later setDefaultCjenik also changes the post
     * default.
     */
    @Override
    public Cjenik getPostDefaultCjenik() {
        return postDefaultCjenik.equals(Cjenik.SAME_AS_POS) ? defaultCjenik : postDefaultCjenik;
    }

    @Override
    public Collection<? extends Cjenik> getAktivniCjenici() {
        return cjenici;
    }

    @Override
    public MenuSloj getStalniMenuSloj() {
        return stalniSloj;
    }

    @Override
    public MenuSloj getMaliStalniMenuSloj() {
        return maliStalniSloj;
    }

    /**
     * Queried on every call and wrapped in a new set, unlike the cached per-Cjenik lists.
     */
    @Override
    public Set<VrstaNaplate> getVrsteNaplate() {
        return new HashSet<>(vrstaNaplateService.findByKasa(getKasa()));
    }

    @Override
    public Collection<? extends MenuSloj> getNestalniMenuSlojevi() {
        return slojevi;
    }

    @Override
    public Collection<? extends MenuSloj> getGrupeArtikalaMenuSlojevi() {
        return slojeviGrupeArtikala;
    }

    @Override
    public VrstaNaplate getDefaultVrstaNaplate() {
        return defaulVrstaNaplate;
    }

    @Override
    public Optional<VrstaNaplate> getPrepaidIskoristenjeVrstaNaplate() {
        return Optional.ofNullable(prepaidIskoristenjeVrstaNaplate);
    }

    /**
     * Returns null for a Cjenik that is not a cached key.
     */
    @Override
    public Collection<ArtikalCjenika> getArtikliCjenika(Cjenik cjenik) {
        return artikliCjenika.get(cjenik);
    }

    /**
     * A linear scan over the cached Cjenici by id. An unknown id yields an empty list, not null as
     * in the Cjenik overload.
     */
    @Override
    public Collection<ArtikalCjenika> getArtikliCjenika(Long cjenikId) {
        for (Cjenik cjenik : artikliCjenika.keySet()) {
            if (cjenik.getId().equals(cjenikId)) {
                return artikliCjenika.get(cjenik);
            }
        }
        return new LinkedList<>();
    }

    /**
     * Matches the Artikal sifra or, when present, its bar code. The first hit in set iteration
     * order wins. cjenik must be a cached key, because its set is iterated without a null check.
     */
    @Override
    public ArtikalCjenika getArtikalCjenikaBySifra(Cjenik cjenik, String sifra) {
        if (null == cjenik) {
            throw new IllegalArgumentException(BUNDLE.getString("error.zadaniCjenikNeSmijeBitiNull"));
        }
        for (ArtikalCjenika artikalCjenika : artikliCjenika.get(cjenik)) {
            Artikal artikal = artikalCjenika.getArtikal();
            if (artikal.getSifra().equals(sifra) || (null != artikal.getBarCode() && artikal.getBarCode().equals(sifra))) {
                return artikalCjenika;
            }
        }
        return null;
    }

    /**
     * Like the bar-code-aware lookup above, but compares only the Artikal sifra.
     */
    @Override
    public ArtikalCjenika getArtikalCjenikaByArtikalSifra(Cjenik cjenik, String sifra) {
        if (null == cjenik) {
            throw new IllegalArgumentException(BUNDLE.getString("error.zadaniCjenikNeSmijeBitiNull"));
        }
        for (ArtikalCjenika artikalCjenika : artikliCjenika.get(cjenik)) {
            Artikal artikal = artikalCjenika.getArtikal();
            if (artikal.getSifra().equals(sifra)) {
                return artikalCjenika;
            }
        }
        return null;
    }

    /**
     * Objects.equals lets a null tip match an article with no oznaka. When nothing matches, a
     * UserException is thrown rather than null returned.
     */
    @Override
    public ArtikalCjenika getArtiklCjenikaByTip(Cjenik cjenik, Integer tip) {
        return getArtikliCjenika(cjenik).stream()
                .filter(a -> Objects.equals(a.getArtikal().getOznakaProizvoda(), tip))
                .findFirst().orElseThrow(() -> new UserException("Nije pronađen artikl"));
    }

    /**
     * cacheCjeniciVrsteNaplate puts every active Cjenik id, so this is true for each of them even
     * when its list is empty.
     */
    @Override
    public boolean hasCjenikVrsteNaplate(Long cjenikId) {
        return cjeniciVrsteNaplate.containsKey(cjenikId);
    }

    /**
     * Null arguments give null. A non-null cjenik must be a cached key, and the Artikal set is
     * scanned by id.
     */
    public Artikal getArtikal(Cjenik cjenik, Long artikalId) {
        if (null == cjenik || null == artikalId) {
            return null;
        }
        for (Artikal artikal : artikli.get(cjenik)) {
            if (artikal.getId().equals(artikalId)) {
                return artikal;
            }
        }
        return null;
    }

    /**
     * An unknown id makes getCjenik return null, so the overload throws IllegalArgumentException.
     */
    @Override
    public ArtikalCjenika getArtikalCjenikaBySifra(Long cjenikId, String artikalSifra) {
        return getArtikalCjenikaBySifra(getCjenik(cjenikId), artikalSifra);
    }

    /**
     * A linear scan of the cached active Cjenici. It returns null when no id matches.
     */
    private Cjenik getCjenik(Long cjenikId) {
        for (Cjenik cjenik : cjenici) {
            if (cjenik.getId().equals(cjenikId)) {
                return cjenik;
            }
        }
        return null;
    }

    @Override
    public boolean konobarExists(Konobar konobar) {
        return konobarService.konobarExists(getKasa(), konobar.getSifra());
    }

    @Override
    public Collection<MenuSloj> getMenuSlojevi() {
        return kasaService.findSlojevi(getKasa());
    }

    @Override
    public Collection<Slijed> getSlijedove() {
        return kasaService.findSlijedove(getKasa());
    }

    @Override
    public Set<? extends Tekst> getPoruke() {
        return new HashSet<>(kasaService.findPoruke(getKasa()));
    }

    @Override
    public Set<? extends Tekst> getKomentariStavke() {
        return new HashSet<>(kasaService.findKomentari(getKasa()));
    }

    @Override
    public Set<? extends Tekst> getNapomene() {
        return new HashSet<>(kasaService.findNapomene(getKasa()));
    }

    /**
     * The bean name is guiType, an underscore and name, so "t" and "f" give "t_f". Any failure,
     * including a missing bean, is logged at info level and turns into null.
     */
    @Override
    public Funkcija<FunctionArguments, ?> getFunkcija(String name, String guiType) {
        try {
            return (Funkcija<FunctionArguments, ?>) application.getBean(guiType.concat("_").concat(name));
        } catch (Exception e) {
            if (LOG.isInfoEnabled()) {
                LOG.info("Greška pri učitavanju funkcije: " + name, e);
            }
            return null;
        }
    }

    /**
     * The navigation methods below share one rule. Bill and Konobar arguments must be non-null,
     * and a null table or table number -1 selects the service overload without a table.
     */
    @Override
    public Racun getLastOtvoreniRacun(Konobar konobar, BasicStol basicStol) {
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        if (null == basicStol || basicStol.getBroj() == -1) {
            return racunService.findLastOtvoreni(getKasa(), konobar);
        } else {
            return racunService.findLastOtvoreni(getKasa(), konobar, basicStol);
        }
    }

    @Override
    public boolean isLastOtvoreniRacun(Racun racun, Konobar konobar, BasicStol basicStol) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        if (null == basicStol || basicStol.getBroj() == -1) {
            return racunService.isLastOtvoreni(getKasa(), konobar, racun);
        } else {
            return racunService.isLastOtvoreni(getKasa(), konobar, basicStol, racun);
        }
    }

    @Override
    public Racun getFirstOtvoreniRacun(Konobar konobar, BasicStol basicStol) {
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        if (null == basicStol || basicStol.getBroj() == -1) {
            return racunService.findFirstOtvoreni(getKasa(), konobar);
        } else {
            return racunService.findFirstOtvoreni(getKasa(), konobar, basicStol);
        }
    }

    @Override
    public boolean isOtvoreniRacuniEmpty(Konobar konobar, BasicStol basicStol) {
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        if (null == basicStol || basicStol.getBroj() == -1) {
            return !racunService.hasOtvoreni(getKasa(), konobar);
        } else {
            return !racunService.hasOtvoreni(getKasa(), konobar, basicStol);
        }
    }

    @Override
    public boolean isFirstOtvoreniRacun(Racun racun, Konobar konobar, BasicStol basicStol) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        if (null == basicStol || basicStol.getBroj() == -1) {
            return racunService.isFirstOtvoreni(getKasa(), konobar, racun);
        } else {
            return racunService.isFirstOtvoreni(getKasa(), konobar, basicStol, racun);
        }
    }

    @Override
    public Racun getPreviousOtvoreniRacun(Racun racun, Konobar konobar, BasicStol basicStol) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        if (null == basicStol || basicStol.getBroj() == -1) {
            return racunService.findPreviousOtvoreni(getKasa(), konobar, racun);
        } else {
            return racunService.findPreviousOtvoreni(getKasa(), konobar, basicStol, racun);
        }
    }

    @Override
    public Racun getNextOtvoreniRacun(Racun racun, Konobar konobar, BasicStol basicStol) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        if (null == basicStol || basicStol.getBroj() == -1) {
            return racunService.findNextOtvoreni(getKasa(), konobar, racun);
        } else {
            return racunService.findNextOtvoreni(getKasa(), konobar, basicStol, racun);
        }
    }

    @Override
    public Racun getLastOtvoreniRacun(BasicStol basicStol) {
        if (null == basicStol || basicStol.getBroj() == -1) {
            return racunService.findLastOtvoreni(getKasa());
        } else {
            return racunService.findLastOtvoreni(getKasa(), basicStol);
        }
    }

    @Override
    public boolean isLastOtvoreniRacun(Racun racun, BasicStol basicStol) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == basicStol || basicStol.getBroj() == -1) {
            return racunService.isLastOtvoreni(getKasa(), racun);
        } else {
            return racunService.isLastOtvoreni(getKasa(), basicStol, racun);
        }
    }

    @Override
    public Racun getFirstOtvoreniRacun(BasicStol basicStol) {
        if (null == basicStol || basicStol.getBroj() == -1) {
            return racunService.findFirstOtvoreni(getKasa());
        } else {
            return racunService.findFirstOtvoreni(getKasa(), basicStol);
        }
    }

    @Override
    public boolean isOtvoreniRacuniEmpty(BasicStol basicStol) {
        if (null == basicStol || basicStol.getBroj() == -1) {
            return !racunService.hasOtvoreni(getKasa());
        } else {
            return !racunService.hasOtvoreni(getKasa(), basicStol);
        }
    }

    @Override
    public boolean isFirstOtvoreniRacun(Racun racun, BasicStol basicStol) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == basicStol || basicStol.getBroj() == -1) {
            return racunService.isFirstOtvoreni(getKasa(), racun);
        } else {
            return racunService.isFirstOtvoreni(getKasa(), basicStol, racun);
        }
    }

    @Override
    public Racun getPreviousOtvoreniRacun(Racun racun, BasicStol basicStol) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == basicStol || basicStol.getBroj() == -1) {
            return racunService.findPreviousOtvoreni(getKasa(), racun);
        } else {
            return racunService.findPreviousOtvoreni(getKasa(), basicStol, racun);
        }
    }

    @Override
    public Racun getNextOtvoreniRacun(Racun racun, BasicStol basicStol) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == basicStol || basicStol.getBroj() == -1) {
            return racunService.findNextOtvoreni(getKasa(), racun);
        } else {
            return racunService.findNextOtvoreni(getKasa(), basicStol, racun);
        }
    }

    /**
     * With a Konobar only that argument is checked, and datum is passed through to the service as
     * given.
     */
    @Override
    public Racun getLastZatvoreniRacun(Konobar konobar, Date datum) {
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        return racunService.findLastZatvoreni(getKasa(), konobar, datum);
    }

    @Override
    public boolean isLastZatvoreniRacun(Konobar konobar, Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        return racunService.isLastZatvoreni(getKasa(), konobar, datum, racun);
    }

    @Override
    public Racun getFirstZatvoreniRacun(Konobar konobar, Date datum) {
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        return racunService.findFirstZatvoreni(getKasa(), konobar, datum);
    }

    @Override
    public boolean isZatvoreniRacuniEmpty(Konobar konobar, Date datum) {
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        return !racunService.hasZatvoreni(getKasa(), konobar, datum);
    }

    @Override
    public boolean isFirstZatvoreniRacun(Konobar konobar, Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        return racunService.isFirstZatvoreni(getKasa(), konobar, datum, racun);
    }

    @Override
    public Racun getPreviousZatvoreniRacun(Konobar konobar, Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        return racunService.findPreviousZatvoreni(getKasa(), konobar, datum, racun);
    }

    @Override
    public Racun getNextZatvoreniRacun(Konobar konobar, Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        return racunService.findNextZatvoreni(getKasa(), konobar, datum, racun);
    }

    /**
     * The date-only overloads require a non-null datum, because nothing else narrows the query.
     */
    @Override
    public Racun getLastZatvoreniRacun(Date datum) {
        if (null == datum) {
            throw new IllegalArgumentException();
        }
        return racunService.findLastZatvoreni(getKasa(), datum);
    }

    @Override
    public boolean isLastZatvoreniRacun(Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == datum) {
            throw new IllegalArgumentException();
        }
        return racunService.isLastZatvoreni(getKasa(), datum, racun);
    }

    @Override
    public Racun getFirstZatvoreniRacun(Date datum) {
        if (null == datum) {
            throw new IllegalArgumentException();
        }
        return racunService.findFirstZatvoreni(getKasa(), datum);
    }

    @Override
    public boolean isZatvoreniRacuniEmpty(Date datum) {
        if (null == datum) {
            throw new IllegalArgumentException();
        }
        return !racunService.hasZatvoreni(getKasa(), datum);
    }

    @Override
    public boolean isFirstZatvoreniRacun(Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == datum) {
            throw new IllegalArgumentException();
        }
        return racunService.isFirstZatvoreni(getKasa(), datum, racun);
    }

    @Override
    public Racun getPreviousZatvoreniRacun(Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == datum) {
            throw new IllegalArgumentException();
        }
        return racunService.findPreviousZatvoreni(getKasa(), datum, racun);
    }

    @Override
    public Racun getNextZatvoreniRacun(Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == datum) {
            throw new IllegalArgumentException();
        }
        return racunService.findNextZatvoreni(getKasa(), datum, racun);
    }

    /**
     * The same argument rules as the closed-bill navigation, applied to cancelled bills.
     */
    @Override
    public Racun getLastPonisteniRacun(Konobar konobar, Date datum) {
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        return racunService.findLastPonisteni(getKasa(), konobar, datum);
    }

    @Override
    public boolean isLastPonisteniRacun(Konobar konobar, Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        return racunService.isLastPonisteni(getKasa(), konobar, datum, racun);
    }

    @Override
    public Racun getFirstPonisteniRacun(Konobar konobar, Date datum) {
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        return racunService.findFirstPonisteni(getKasa(), konobar, datum);
    }

    @Override
    public boolean isPonisteniRacuniEmpty(Konobar konobar, Date datum) {
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        return !racunService.hasPonisteni(getKasa(), konobar, datum);
    }

    @Override
    public boolean isFirstPonisteniRacun(Konobar konobar, Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        return racunService.isFirstPonisteni(getKasa(), konobar, datum, racun);
    }

    @Override
    public Racun getPreviousPonisteniRacun(Konobar konobar, Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        return racunService.findPreviousPonisteni(getKasa(), konobar, datum, racun);
    }

    @Override
    public Racun getNextPonisteniRacun(Konobar konobar, Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        return racunService.findNextPonisteni(getKasa(), konobar, datum, racun);
    }

    @Override
    public Racun getLastPonisteniRacun(Date datum) {
        if (null == datum) {
            throw new IllegalArgumentException();
        }
        return racunService.findLastPonisteni(getKasa(), datum);
    }

    @Override
    public boolean isLastPonisteniRacun(Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == datum) {
            throw new IllegalArgumentException();
        }
        return racunService.isLastPonisteni(getKasa(), datum, racun);
    }

    @Override
    public Racun getFirstPonisteniRacun(Date datum) {
        if (null == datum) {
            throw new IllegalArgumentException();
        }
        return racunService.findFirstPonisteni(getKasa(), datum);
    }

    @Override
    public boolean isPonisteniRacuniEmpty(Date datum) {
        if (null == datum) {
            throw new IllegalArgumentException();
        }
        return !racunService.hasPonisteni(getKasa(), datum);
    }

    @Override
    public boolean isFirstPonisteniRacun(Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == datum) {
            throw new IllegalArgumentException();
        }
        return racunService.isFirstPonisteni(getKasa(), datum, racun);
    }

    @Override
    public Racun getPreviousPonisteniRacun(Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == datum) {
            throw new IllegalArgumentException();
        }
        return racunService.findPreviousPonisteni(getKasa(), datum, racun);
    }

    @Override
    public Racun getNextPonisteniRacun(Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == datum) {
            throw new IllegalArgumentException();
        }
        return racunService.findNextPonisteni(getKasa(), datum, racun);
    }

    /**
     * The same argument rules again, for storno bills.
     */
    @Override
    public Racun getLastStorniraniRacun(Konobar konobar, Date datum) {
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        return racunService.findLastStornirani(getKasa(), konobar, datum);
    }

    @Override
    public boolean isLastStorniraniRacun(Konobar konobar, Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        return racunService.isLastStornirani(getKasa(), konobar, datum, racun);
    }

    @Override
    public Racun getFirstStorniraniRacun(Konobar konobar, Date datum) {
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        return racunService.findFirstStornirani(getKasa(), konobar, datum);
    }

    @Override
    public boolean isStorniraniRacuniEmpty(Konobar konobar, Date datum) {
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        return !racunService.hasStornirani(getKasa(), konobar, datum);
    }

    @Override
    public boolean isFirstStorniraniRacun(Konobar konobar, Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        return racunService.isFirstStornirani(getKasa(), konobar, datum, racun);
    }

    @Override
    public Racun getPreviousStorniraniRacun(Konobar konobar, Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        return racunService.findPreviousStornirani(getKasa(), konobar, datum, racun);
    }

    @Override
    public Racun getNextStorniraniRacun(Konobar konobar, Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == konobar) {
            throw new IllegalArgumentException();
        }
        return racunService.findNextStornirani(getKasa(), konobar, datum, racun);
    }

    @Override
    public Racun getLastStorniraniRacun(Date datum) {
        if (null == datum) {
            throw new IllegalArgumentException();
        }
        return racunService.findLastStornirani(getKasa(), datum);
    }

    @Override
    public boolean isLastStorniraniRacun(Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == datum) {
            throw new IllegalArgumentException();
        }
        return racunService.isLastStornirani(getKasa(), datum, racun);
    }

    @Override
    public Racun getFirstStorniraniRacun(Date datum) {
        if (null == datum) {
            throw new IllegalArgumentException();
        }
        return racunService.findFirstStornirani(getKasa(), datum);
    }

    @Override
    public boolean isStorniraniRacuniEmpty(Date datum) {
        if (null == datum) {
            throw new IllegalArgumentException();
        }
        return !racunService.hasStornirani(getKasa(), datum);
    }

    @Override
    public boolean isFirstStorniraniRacun(Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == datum) {
            throw new IllegalArgumentException();
        }
        return racunService.isFirstStornirani(getKasa(), datum, racun);
    }

    @Override
    public Racun getPreviousStorniraniRacun(Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == datum) {
            throw new IllegalArgumentException();
        }
        return racunService.findPreviousStornirani(getKasa(), datum, racun);
    }

    @Override
    public Racun getNextStorniraniRacun(Date datum, Racun racun) {
        if (null == racun) {
            throw new IllegalArgumentException();
        }
        if (null == datum) {
            throw new IllegalArgumentException();
        }
        return racunService.findNextStornirani(getKasa(), datum, racun);
    }

    /**
     * Returns the same set as getAktivniCjenici.
     */
    @Override
    public Collection<Cjenik> getCjenici() {
        return cjenici;
    }

    /**
     * Returns null for a Konobar that cacheKonobari did not load.
     */
    @Override
    public Collection<Cjenik> getAktivniCjeniciKonobara(Konobar konobar) {
        return dozvoljeniCjeniciKonobara.get(konobar);
    }

    /**
     * Returns the first RacunPrinter bean marked as default in the order of bean names, or null
     * when none is marked.
     */
    @Override
    public RacunPrinter getDefaultRacunPrinter() {
        ApplicationContext applicationContext = application.getApplicationContext();
        String[] beanDefinitionNames = applicationContext.getBeanNamesForType(RacunPrinter.class);
        for (String bean : beanDefinitionNames) {
            RacunPrinter racunPrinter = (RacunPrinter) applicationContext.getBean(bean);
            if (racunPrinter.isDefaultPrinter()) {
                return racunPrinter;
            }
        }
        return null;
    }

    /**
     * printerName is used directly as the bean name, and Spring's getBean throws when no such bean
     * exists.
     */
    @Override
    public RacunPrinter getRacunPrinterByName(String printerName) {
        ApplicationContext applicationContext = application.getApplicationContext();
        return (RacunPrinter) applicationContext.getBean(printerName);
    }

    @Override
    public Racun getRacun(Racun racun) {
        return racunService.find(racun);
    }

    @Override
    public Racun getRacun(Racun racun, Konobar konobar) {
        return racunService.find(racun, konobar);
    }

    /**
     * The third filter depends only on sifra, so a sifra listed in RAZNO/NEDOZVOLJENE_VP makes the
     * result null for every element. Otherwise the first type with that sifra and no IRN payment
     * wins. Without a default payment type the sifra is empty.
     */
    private VrstaNaplate findPrepaidIskoristenjeVrstaNaplate() {
        String sifra = getSifraVNZaPrepaid();
        VrstaNaplate vrstaNaplate = getVrsteNaplate()
                .stream()
                .filter(vn -> vn.getSifra().equals(sifra))
                .filter(vn -> !vn.isNaplataIrn())
                .filter(vn -> !isZabranjenaVrstaNaplate(sifra))
                .findFirst()
                .orElse(null);

        return vrstaNaplate;
    }

    /**
     * Returns the NAPLATA/PREFFERED value if set. Otherwise it returns the default payment type's
     * sifra, or an empty string when there is no default type.
     */
    @Override
    public String getPrefferedVrstaNaplateForPanel() {
        ParametarKase prefferedNaplataParametar = parametriKaseService.findByTypeAndKey(ParametarKaseType.NAPLATA, ParametarKaseKeyType.PREFFERED);
        if (Objects.isNull(getDefaultVrstaNaplate())) {
            return prefferedNaplataParametar.getValueOrDefault("");
        }
        return prefferedNaplataParametar.getValueOrDefault(getDefaultVrstaNaplate().getSifra());
    }

    @Override
    public boolean isOperaLoyaltyEnabled() {
        return operaLoyaltyEnabled;
    }

    @Override
    public boolean isInvoicePreviewServiceEnabled() {
        return invoicePreviewService.isServiceEnabled();
    }

    @Override
    public boolean isIrnPotpisRequired() {
        return this.irnPotpisRequired;
    }

    @Override
    public boolean isPrepaidPotpisRequired() {
        return this.prepaidPotpisRequired;
    }

    /**
     * Falls back to the default payment type's sifra when the parameter holds no value. With no
     * default type the result is an empty string and no parameter value is used.
     */
    private String getSifraVNZaPrepaid() {
        ParametarKase prepaidIskoristenjeParametar = parametriKaseService.findByTypeAndKey(ParametarKaseType.PREPAID, ParametarKaseKeyType.VP_ISKORISTENJE);
        VrstaNaplate defaultVrstaNaplate = getDefaultVrstaNaplate();
        if (Objects.isNull(defaultVrstaNaplate)) {
            return "";
        }
        String sifra = prepaidIskoristenjeParametar.getValueOrDefault(defaultVrstaNaplate.getSifra());
        return sifra;
    }

    /**
     * Reads RAZNO/NEDOZVOLJENE_VP through getZabranjeneVrsteNaplate on every call.
     */
    private boolean isZabranjenaVrstaNaplate(String sifra) {
        String[] zabranjeneVrsteNaplate = getZabranjeneVrsteNaplate();
        boolean isSifraZabranjena = Arrays.asList(zabranjeneVrsteNaplate).contains(sifra);

        return isSifraZabranjena;
    }

    /**
     * The null checks short-circuit before the service call, which is made on every check.
     */
    @Override
    public boolean isVrstaNaplateValid(Long cjenikId, VrstaNaplate vrstaNaplate) { //validiraj cjenik/vrsta
        // naplate
        return null != cjenikId
                && null != vrstaNaplate
                && cjenikVrstaNaplateService.exists(cjenikId, vrstaNaplate);
    }

    @Override
    public Collection<? extends Artikal> getArtikli() {
        return artikalService.findByKasa(getKasa());
    }

    @Override
    public ArtikalCjenika getArtikal(String sifraArtikla, Cjenik cjenik) {
        return artikalService.findArtikalCjenika(cjenik, sifraArtikla);
    }

    @Override
    public ArtikalCjenika getArtikal(String sifraArtikla, Long cjenikId) {
        return artikalService.findArtikalCjenika(cjenikId, sifraArtikla);
    }

    @Override
    public Collection<ArtikalCjenika> getArtikliCjenikaByFilter(Long cjenikId, String filter) {
        return artikalService.findArtikalCjenikaByFilter(cjenikId, filter);
    }

    /**
     * Listeners come from getListeners, which returns an array, so adding or removing listeners
     * during dispatch does not disturb the loop. Holding the monitor keeps the added, removed and
     * printed events from interleaving with each other.
     */
    @Override
    public void fireStavkeAdded(Racun racun, Stavka[] stavke) {
        synchronized (this) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Fireing stavke added");
            }
            RacunStavkeEvent racunEvent = new RacunStavkeEvent(this, racun, stavke);
            for (RacunListener listener : listenerList.getListeners(RacunListener.class)) {
                listener.stavkeAdded(racunEvent);
            }
        }
    }

    /**
     * Wraps the single item so both overloads reach the same listener method.
     */
    @Override
    public void fireStavkeRemoved(Racun racun, Stavka stavka) {
        fireStavkeRemoved(racun, new Stavka[]{stavka});
    }

    @Override
    public void fireStavkeRemoved(Racun racun, Stavka[] stavke) {
        synchronized (this) {
            RacunStavkeEvent racunEvent = new RacunStavkeEvent(this, racun, stavke);
            for (RacunListener listener : listenerList.getListeners(RacunListener.class)) {
                listener.stavkeRemoved(racunEvent);
            }
        }
    }

    @Override
    public void fireNarudzbePrinted(Stavka[] stavke) {
        synchronized (this) {
            RacunStavkeEvent racunEvent = new RacunStavkeEvent(this, stavke);
            for (RacunListener listener : listenerList.getListeners(RacunListener.class)) {
                listener.narudzbePrinted(racunEvent);
            }
        }
    }

    /**
     * Unlike the add, remove and print events, this one and the events below are fired without
     * holding the monitor.
     */
    @Override
    public void fireCjenikChanged(Racun racun) {
        RacunEvent racunEvent = new RacunEvent(this, racun);
        for (RacunListener listener : listenerList.getListeners(RacunListener.class)) {
            listener.cjenikChanged(racunEvent);
        }
    }

    @Override
    public void fireKomentarStavkeAdded(Stavka stavka) {
        fireKomentarStavkeAdded(new Stavka[]{stavka});
    }

    @Override
    public void fireKomentarStavkeAdded(Stavka[] stavke) {
        RacunStavkeEvent racunEvent = new RacunStavkeEvent(this, stavke);
        for (RacunListener listener : listenerList.getListeners(RacunListener.class)) {
            listener.komentarAdded(racunEvent);
        }
    }

    @Override
    public void fireKolicinaStavkeChanged(Stavka stavka) {
        fireKolicinaStavkeChanged(new Stavka[]{stavka});
    }

    @Override
    public void fireKolicinaStavkeChanged(Stavka[] stavke) {
        RacunStavkeEvent racunEvent = new RacunStavkeEvent(this, stavke);
        for (RacunListener listener : listenerList.getListeners(RacunListener.class)) {
            listener.kolicinaChanged(racunEvent);
        }
    }

    /**
     * Uses the shared empty array, so listeners get no item data with this event.
     */
    @Override
    public void fireHoldStavkeChanged() {
        RacunStavkeEvent racunEvent = new RacunStavkeEvent(this, STAVKE);
        for (RacunListener listener : listenerList.getListeners(RacunListener.class)) {
            listener.holdStavkeChanged(racunEvent);
        }
    }

    /**
     * Only logs, and only when debug logging is on. Input is not otherwise blocked here.
     */
    @Override
    public void blockInteractiveInput() {
        if (LOG.isDebugEnabled()) {
            LOG.info("Blocking interactive input...");
        }
    }

    @Override
    public void unblockInteractiveInput() {
        if (LOG.isDebugEnabled()) {
            LOG.info("Unblocking...");
        }
    }

    @Override
    public boolean isRefreshContext() {
        return refreshContext;
    }

    @Override
    public void setRefreshContext(boolean refreshContext) {
        this.refreshContext = refreshContext;
    }

    @Override
    public ApplicationContext getApplicationContext() {
        return application.getApplicationContext();
    }

    @Override
    public boolean isPrijevodDodatnihInformacijaRacuna() {
        return prijevodDodatnihInformacijaRacuna;
    }

    @Override
    public boolean isDodatneInformacijeA4() {
        return dodatneInformacijeA4;
    }

    @Override
    public boolean isOpera() {
        return opera;
    }

    @Override
    public boolean isGantner() {
        return isGantner;
    }

    @Override
    public boolean isAnyPMSEnabled() {
        return this.anyPMSEnabled;
    }

    @Override
    public List<LayoutStola> getGraphicTableLayouts() {
        return graphicTableLayouts;
    }

    @Override
    public void setVanjskiSustavStarted(boolean started) {
        application.setVanjskiSustavStarted(started);
    }

    @Override
    public ArtikalCjenika getArtikalCjenikaByGasCjenik(String sifraArtikla, long gasIdCjenika) {
        Cjenik cjenik = cjenikService.findByGasId(application.getKasa(), gasIdCjenika);
        if (cjenik == null) {
            return null;
        }
        return artikalService.findArtikalCjenika(cjenik, sifraArtikla);
    }

    @Override
    public Cjenik getCjenikByRacunId(Long id) {
        return cjenikService.findCjenikByRacunId(id);
    }

    /**
     * Reads the id list rebuilt by cacheCjeniciVrsteNaplate. An unknown id counts as allowed.
     */
    @Override
    public boolean isNedozvoljenoDodavanjeNapojniceZaCjenik(Long cjenikId) {
        return nedozvoljeniCjeniciZaNapojnicu.contains(cjenikId);
    }

    /**
     * True only when the subvention parameter is on and the Kasa has not applied fiscalisation.
     */
    @Override
    public boolean isHnbSubvencija() {
        return subvencija && !getKasa().isFiskalizacijaPrimjenjena();
    }

    @Override
    public boolean isSubvencija() {
        return subvencija;
    }

    /**
     * A later put under the same group name replaces the earlier toggle.
     */
    @Override
    public void addSlojZaGrupu(String nazivGrupe, JToggleSloj2 toggleSloj) {
        grupeArtikalaHashMap.put(nazivGrupe, toggleSloj);
    }

    @Override
    public JToggleSloj2 getSlojZaGrupu(String nazivGrupe) {
        return grupeArtikalaHashMap.get(nazivGrupe);
    }

    @Override
    public Cjenik getCjenikByGasId(long gasId) {
        return cjenikService.findByGasId(application.getKasa(), gasId);
    }

    @Override
    public MenuItem getMenuItemById(Long id) {
        return menuItemService.findMenuItemById(id);
    }

    /**
     * sloj must be a cached layer, because its list is iterated without a null check. The first
     * item at (x, y) wins, and no match gives null.
     */
    @Override
    public MenuItem getMenuItemByPosition(MenuSloj sloj, int x, int y) {
        for (MenuItem menuItem : menuItems.get(sloj)) {
            if (menuItem.getX() == x && menuItem.getY() == y) {
                return menuItem;
            }
        }
        return null;
    }

    @Override
    public List<MenuItem> getMenuItemsBySloj(MenuSloj sloj) {
        return menuItems.get(sloj);
    }

    /**
     * Compares with equals rather than identity, over a snapshot of the registered RacunListener
     * entries.
     */
    @Override
    public boolean containsRacunListener(RacunListener racunListener) {
        List<RacunListener> listeners = Arrays.asList(listenerList.getListeners(RacunListener.class));
        for (RacunListener listener : listeners) {
            if (listener.equals(racunListener)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addRacunListener(RacunListener l) {
        listenerList.add(RacunListener.class, l);
    }

    @Override
    public void removeRacunListener(RacunListener l) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Removing racun listener");
        }
        listenerList.remove(RacunListener.class, l);
    }

    /**
     * Without a Kasa it returns before touching any field, so all parameter fields keep their
     * earlier values.
     */
    private void cacheParametreKase() {

        Kasa kasa = getKasa();
        if (Objects.isNull(kasa)) {
            return;
        }

        parametriKaseService.initParametarsCache(kasa); //populate map

        // Starts the cache that cacheGantner later reads through getParametarServiceGantnerString
        // and getParametarServiceGantnerList.
        parametarService.initGantnerParametarsCache();

        ParametarKase brojDanaOdstupanjaParametarKase = parametriKaseService.findByTypeAndKey(ParametarKaseType.RAZNO, ParametarKaseKeyType.BR_DANA_ODSTUPANJA);
        // One day is used when the parameter has no integer value.
        brDanaOdstupanja = brojDanaOdstupanjaParametarKase.getIntegerValueOrDefault(1);
        sifraProizvodaNapojnice = parametriKaseService.findByTypeAndKey(ParametarKaseType.RAD_S_NAPOJNICOM, ParametarKaseKeyType.SIFRA_PROIZVODA).getTextValue();
        cacheVNZaPrepaidParametre();
        isIrnForPrepaidEnabled = parametriKaseService.findByTypeAndKey(ParametarKaseType.PREPAID, ParametarKaseKeyType.IRN).getBooleanValue();
        // Both signature flags default to true when their parameters are unset.
        this.irnPotpisRequired = parametriKaseService.findByTypeAndKey(ParametarKaseType.IRN_NAPLATA, ParametarKaseKeyType.POTPIS).getBooleanValueOrDefault(true);
        this.prepaidPotpisRequired = parametriKaseService.findByTypeAndKey(ParametarKaseType.PREPAID, ParametarKaseKeyType.POTPIS).getBooleanValueOrDefault(true);
        ParametarKase parametarKase = parametriKaseService.findByTypeAndKey(ParametarKaseType.PANSIONSKI_PROIZVODI, ParametarKaseKeyType.SIFRA_PROIZVODA);
        if (!UtilitiesText.isNullOrEmpty(parametarKase.getTextValue())) {
            sifrePansionskihProizvoda = Arrays.asList(parametarKase.getSplitedValues(","));
        }
        dopustenaIzmjenaNarudzbePSO = parametriKaseService.findByTypeAndKey(ParametarKaseType.NARUDZBE_GOSTA, ParametarKaseKeyType.IZMJENA_NARUDZBE_PSO).getBooleanValueOrDefault(true);
        holdNacinRada = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.HOLD_STAVKA);
        invoicePreviewRacunMailTemplate = parametriKaseService.findByTypeAndKey(ParametarKaseType.INVOICE_PREVIEW, ParametarKaseKeyType.TEMPLATE).getTextValue();
        // An empty parameter becomes a list holding one empty string, because splitting "" gives
        // [""].
        sifreVNZaIspisNapojnice = collectSifreVNZaIspisNapojnice(parametriKaseService.findByTypeAndKey(ParametarKaseType.RAD_S_NAPOJNICOM, ParametarKaseKeyType.SIFRE_VP_ISPIS_MANCA).getValueOrDefault(""));
        cachePostotciZaNapojnicu();
        // Rebuilt on every parameter reload, so getNedozvoljeneVrsteNaplateZaNapojnicu normally
        // returns this value.
        nedozvoljeneVrsteNaplateZaNapojnicu = findSveVrsteNaplateNedozvoljeneZaNapojnicu();
        prijevodDodatnihInformacijaRacuna = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PRIJEVOD_DOD_INFO_RN);
        dodatneInformacijeA4 = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.DOD_INFO_RACUNA);
        opera = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.OPERA);
        this.prepaidNapojnica = parametriKaseService.findByTypeAndKey(ParametarKaseType.PREPAID, ParametarKaseKeyType.ENABLED_NAPOJNICA).getBooleanValue();
        this.operaLoyaltyEnabled = parametriKaseService.findByTypeAndKey(ParametarKaseType.OPERA, ParametarKaseKeyType.LOYALTY_ENABLED).getBooleanValue();
        this.vrijemeIsteklihRezervacija = parametriKaseService.findByTypeAndKey(ParametarKaseType.REZERVACIJE_STOLA, ParametarKaseKeyType.VRIJEME_ISTEKLIH).getIntegerValueOrDefault(30);
        // Asked of the service for the whole Kasa rather than through a single type and key.
        this.anyPMSEnabled = parametriKaseService.hasAnyPMSEnabled(kasa);
        this.cjeniciSObaveznomNapomenom = parametriKaseService.findByTypeAndKey(ParametarKaseType.CJENIK_NAPOMENA, ParametarKaseKeyType.SIFRE_CJENIKA).getTextValue();
        this.sifraFlexiIRN = parametriKaseService.findByTypeAndKey(ParametarKaseType.OPERA, ParametarKaseKeyType.SIFRA_FLEXI_IRN).getTextValue();
        this.subvencija = parametriKaseService.findByTypeAndKey(ParametarKaseType.PREPAID, ParametarKaseKeyType.SUBVENCIJA).getBooleanValue();
    }

    /**
     * No trimming or filtering: "G,K" gives [G, K] and "G, K" gives [G, " K"].
     */
    private List<String> collectSifreVNZaIspisNapojnice(String sifre) {
        String[] vnArray = sifre.split(",");
        List<String> sifreVN = Arrays.asList(vnArray);
        return sifreVN;
    }

    /**
     * Both values come from NAPOJNICA parameters. An empty default becomes zero through
     * extractPostotakZaNapojnicu.
     */
    private void cachePostotciZaNapojnicu() {
        String defaultPostotakStringed = parametriKaseService.findByTypeAndKey(ParametarKaseType.NAPOJNICA, ParametarKaseKeyType.DEFAULT_POSTOTAK).getTextValue();
        this.defaultPostotakZaNapojnicu = extractPostotakZaNapojnicu(defaultPostotakStringed);
        String postotciStringed = parametriKaseService.findByTypeAndKey(ParametarKaseType.NAPOJNICA, ParametarKaseKeyType.POSTOTCI).getTextValue();
        this.postotciZaNapojnicu = extractPostotciZaNapojnicu(postotciStringed);
    }

    /**
     * Zero percentages are dropped, and an empty field between commas parses to zero. Example:
     * "10,,15,0" gives [10.00, 15.00]. A non-numeric or space-padded field makes new BigDecimal
     * throw NumberFormatException.
     */
    private List<BigDecimal> extractPostotciZaNapojnicu(String fullPostotciString) {
        if (fullPostotciString.isEmpty()) {
            return new ArrayList<>();
        }
        String[] postotciStringed = fullPostotciString.split(",");
        List<BigDecimal> postotci = new ArrayList<>();
        for (String postotakStringed : postotciStringed) {
            BigDecimal postotak = extractPostotakZaNapojnicu(postotakStringed);
            if (BigDecimal.ZERO.compareTo(postotak) != 0) {
                postotci.add(postotak);
            }
        }
        return postotci;
    }

    /**
     * Rounds to two decimals half up: "12.345" becomes 12.35, and an empty string gives zero.
     */
    private BigDecimal extractPostotakZaNapojnicu(String postotakStringed) {
        if (postotakStringed.isEmpty()) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(postotakStringed)
                .setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Both parameters go through convertArrayToList, so empty codes are removed before the lists
     * are stored.
     */
    private void cacheVNZaPrepaidParametre() {
        ParametarKase dozvoljeneVNPrepaidIskoristenjeParametar = parametriKaseService.findByTypeAndKey(ParametarKaseType.PREPAID, ParametarKaseKeyType.VP_ISKORISTENJE);
        ParametarKase dozvoljeneVNPrepaidUplateIsplateParametar = parametriKaseService.findByTypeAndKey(ParametarKaseType.PREPAID, ParametarKaseKeyType.VP_UPLATA_ISPLATA);

        List<String> dozvoljeneVNZaPrepaidIskoristenje = convertArrayToList(dozvoljeneVNPrepaidIskoristenjeParametar);
        List<String> dozvoljeneVNZaPrepaidUplatuIsplatu = convertArrayToList(dozvoljeneVNPrepaidUplateIsplateParametar);

        sifreVNZaPrepaid.put(Stavka.PREPAID_POVRAT, dozvoljeneVNZaPrepaidUplatuIsplatu);
        sifreVNZaPrepaid.put(Stavka.PREPAID_UPLATA, dozvoljeneVNZaPrepaidUplatuIsplatu);
        sifreVNZaPrepaid.put(Stavka.PREPAID_PAKET, dozvoljeneVNZaPrepaidUplatuIsplatu);
        sifreVNZaPrepaid.put(Stavka.PREPAID, dozvoljeneVNZaPrepaidIskoristenje);
    }

    /**
     * Empty codes are filtered out, so "G,,K" gives [G, K].
     */
    private List<String> convertArrayToList(ParametarKase vrsteNaplatePrepaidParametar) {
        String[] dozvoljeneVNPrepaid = vrsteNaplatePrepaidParametar.getSplitedValues(",");
        List<String> dozvoljeneVNZaPrepaid = Arrays.stream(dozvoljeneVNPrepaid)
                .filter(vp -> !UtilitiesText.isNullOrEmpty(vp))
                .collect(Collectors.toList());
        return dozvoljeneVNZaPrepaid;
    }

    /**
     * Codes are trimmed, so "A, B" gives [A, B]. An empty parameter gives an immutable empty list.
     */
    private List<String> fetchNonprintingArtikliCjenika(Kasa kasa) {
        ParametarKase parametar = parametriKaseService.findByTypeAndKey(ParametarKaseType.BEZ_ISPISA_NAR, ParametarKaseKeyType.SIFRA_PROIZVODA);
        String sifreArtikala = parametar.getTextValue();
        if (UtilitiesText.isNullOrEmpty(sifreArtikala)) {
            return Collections.emptyList();
        }
        return Arrays.stream(sifreArtikala.split(","))
                .map(String::trim)
                .collect(Collectors.toList());
    }

    @Override
    public void initVazeciDatumRada() {
        Calendar kasaCal = Calendar.getInstance();
        Kasa kasa = getKasa();
        Date datumBlagajne = kasa.getDatum();
        kasaCal.setTime(datumBlagajne);
        kasaCal.add(Calendar.DAY_OF_YEAR, brDanaOdstupanja);

        String vrijemeRada = UtilitiesDate.isLastDayOfYear(datumBlagajne)
                ? "00:00"
                : parametriKaseService.findByTypeAndKey(ParametarKaseType.RAZNO, ParametarKaseKeyType.VRIJEME_RADA).getValueOrDefault(
                        "03:00");

        // The value must have the form hours:minutes, since both parts are parsed as integers.
        // Seconds are not reset and keep those of the Kasa datum.
        String[] valueList = vrijemeRada.split(":");
        kasaCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(valueList[0]));
        kasaCal.set(Calendar.MINUTE, Integer.parseInt(valueList[1]));
        kasaCal.set(Calendar.MILLISECOND, 0);

        this.vazeciDatumRada = kasaCal.getTime();
    }

    /**
     * Unboxes the flag set by cacheParametreKase.
     */
    @Override
    public boolean isHoldNacinEnabled() {
        return holdNacinRada;
    }

    @Override
    public boolean isInfoIspisNarudzbeEnabled() {
        return infoIspisNarudzbe;
    }

    public void setInfoIspisNarudzbe(boolean infoIspisNarudzbe) {
        this.infoIspisNarudzbe = infoIspisNarudzbe;
    }

    @Override
    public boolean isDopustenaIzmjenaNarudzbePSO() {
        return dopustenaIzmjenaNarudzbePSO;
    }

    @Override
    public String getPrefferedNaplataForPanel() {
        return prefferedNaplataForPanel;
    }

    @Override
    public Date getVazeceVrijemeRada() {
        return vazeciDatumRada;
    }

    @Override
    public boolean isPromjenaVPBezStorna() {
        return parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PRO_VP_BEZ_STORNA);
    }

    /**
     * Normally filled by cacheParametreKase. The null branch builds and keeps the array on first
     * use.
     */
    @Override
    public String[] getNedozvoljeneVrsteNaplateZaNapojnicu() {
        if (Objects.nonNull(this.nedozvoljeneVrsteNaplateZaNapojnicu)) {
            return nedozvoljeneVrsteNaplateZaNapojnicu;
        }

        this.nedozvoljeneVrsteNaplateZaNapojnicu = findSveVrsteNaplateNedozvoljeneZaNapojnicu();
        return nedozvoljeneVrsteNaplateZaNapojnicu;
    }

    /**
     * Concatenates three sources without removing duplicates: RAZNO/NEDOZVOLJENE_VP, the
     * tip-specific exclusions (plus IRN types under PROTEL), and the service's codes for this
     * Kasa.
     */
    private String[] findSveVrsteNaplateNedozvoljeneZaNapojnicu() {
        String[] nedozvoljeneVP = parametriKaseService.findByTypeAndKey(ParametarKaseType.RAZNO, ParametarKaseKeyType.NEDOZVOLJENE_VP).getSplitedValues(",");
        String[] nedozvoljeneVPNapojnice = parametriKaseService.findByTypeAndKey(ParametarKaseType.RAD_S_NAPOJNICOM, ParametarKaseKeyType.NEDOZVOLJENE_VP).getSplitedValues(",");
        List<String> nedozvoljeneVnZaNapojnicu = getNedozvoljeneVnZaNapojnicu(
                nedozvoljeneVPNapojnice
        );

        String[] vnBezOznakeNapojnice = vrstaNaplateService.findNedozvoljeneSifreByKasaWithGasIdForNapojnica(getKasa())
                .toArray(new String[]{});

        Stream<String> nedozvoljeneKasa = Stream.concat(Stream.of(nedozvoljeneVP), nedozvoljeneVnZaNapojnicu.stream());
        return Stream.concat(nedozvoljeneKasa, Stream.of(vnBezOznakeNapojnice))
                .toArray(String[]::new);
    }

    /**
     * Checks in order: item-mode tips refuse everything, then an excluded Cjenik id, then the
     * payment type's sifra in the exclusion array. Example: sifra G listed anywhere in that array
     * gives false.
     */
    @Override
    public boolean isDozvoljenoFiskalnoDodavanjeNapojniceZaVrstuNaplateICjenik(VrstaNaplate vrstaNaplate, Long cjenikId) {
        if (isRadSNapojnicomPrekoStavke()) {
            return false;
        }

        boolean nedozvoljenoDodavanjeNapojniceZaCjenik = isNedozvoljenoDodavanjeNapojniceZaCjenik(cjenikId);
        if (nedozvoljenoDodavanjeNapojniceZaCjenik) {
            return false;
        }

        String[] nedozvoljeneVrsteNaplateZaNapojnicu = getNedozvoljeneVrsteNaplateZaNapojnicu();
        boolean isDozvoljena = Arrays.stream(nedozvoljeneVrsteNaplateZaNapojnicu)
                .noneMatch(sifraVn -> vrstaNaplate.getSifra().equals(sifraVn));

        return isDozvoljena;
    }

    /**
     * Without the PROTEL parameter the tip-specific list is used as it is.
     */
    private List<String> getNedozvoljeneVnZaNapojnicu(String[] nedozvoljeneVPNapojnice) {
        boolean isProtel = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PROTEL);
        if (!isProtel) {
            return Arrays.asList(nedozvoljeneVPNapojnice);
        }

        //isProtel == true -- vrste naplate koje zahtijevaju IRN takoder su nedozvoljene za napojnicu
        List<VrstaNaplate> vrstaNaplateList = vrstaNaplateService.findByKasa(getKasa());
        // Every payment type of the Kasa that needs IRN is appended by sifra.
        List<String> irnNaplataList = vrstaNaplateList.stream()
                .filter(VrstaNaplate::isNaplataIrn)
                .map(VrstaNaplate::getSifra)
                .collect(Collectors.toList());

        List<String> nedozvoljeneVNZaNapojnica = Stream.concat(Stream.of(nedozvoljeneVPNapojnice), irnNaplataList.stream())
                .collect(Collectors.toList());
        return nedozvoljeneVNZaNapojnica;
    }

    @Override
    public String getSifraProizvodaNapojnice() {
        return sifraProizvodaNapojnice;
    }

    /**
     * Tip handling is in item mode whenever a product sifra for the tip is configured.
     */
    @Override
    public boolean isRadSNapojnicomPrekoStavke() {
        return !UtilitiesText.isNullOrEmpty(sifraProizvodaNapojnice);
    }

    @Override
    public List<String> getSifreVNZaIspisNapojnice() {
        return sifreVNZaIspisNapojnice;
    }

    @Override
    public BigDecimal getDefaultPostotakZaNapojnicu() {
        return defaultPostotakZaNapojnicu;
    }

    @Override
    public List<BigDecimal> getPostotciZaNapojnicu() {
        return postotciZaNapojnicu;
    }

    /**
     * This and the next two getters read their parameter on every call and split it on commas.
     */
    @Override
    public String[] getObavezneVrsteNaplateZaTopliObrok() {
        ParametarKase parametarKase = parametriKaseService.findByTypeAndKey(ParametarKaseType.TOPLI_OBROK, ParametarKaseKeyType.OBAVEZNE_VP);
        return parametarKase.getSplitedValues(",");
    }

    @Override
    public String[] getSifreProizvodaZaTopliObrok() {
        ParametarKase parametarKase = parametriKaseService.findByTypeAndKey(ParametarKaseType.TOPLI_OBROK, ParametarKaseKeyType.SIFRA_PROIZVODA);
        return parametarKase.getSplitedValues(",");
    }

    @Override
    public String[] getZabranjeneVrsteNaplate() {
        ParametarKase parametarKase = parametriKaseService.findByTypeAndKey(ParametarKaseType.RAZNO, ParametarKaseKeyType.NEDOZVOLJENE_VP);
        return parametarKase.getSplitedValues(",");
    }

    /**
     * A prepaid type outside the four cached keys gets an immutable empty list.
     */
    @Override
    public List<String> getDozvoljeneVrsteNaplateZaPrepaid(Integer prepaidType) {
        return this.sifreVNZaPrepaid.getOrDefault(prepaidType, Collections.emptyList());
    }

    @Override
    public boolean isIrnEnabledForPrepaid() {
        return this.isIrnForPrepaidEnabled;
    }

    @Override
    public List<Long> getNonPrintingArtikliCjenika() {
        return this.nonPrintingArtikliCjenika;
    }

    @Override
    public List<String> getSifrePansionskihProizvoda() {
        return this.sifrePansionskihProizvoda;
    }

    /**
     * Returns the later of the day after the last paid bill and the Kasa datum. Example: last paid
     * bill on 5 May and Kasa datum 3 May give 6 May.
     */
    @Override
    public Date getMinDatumZaOtvaranje() {
        Kasa kasa = getKasa();
        Date datumBlagajne = kasa.getDatum();
        Date maxDatumNaplacenogRacuna = racunService.getMaxDatumNaplacenogRacuna(kasa);
        return UtilitiesDate.getMaxDate(new Date[]{UtilitiesDate.add(maxDatumNaplacenogRacuna, Calendar.DAY_OF_YEAR, 1), datumBlagajne});
    }

    @Override
    public void fireStolicaStavkeChanged(Stavka stavka) {
        fireStolicaStavkeChanged(new Stavka[]{stavka});
    }

    public void fireStolicaStavkeChanged(Stavka[] stavke) {
        RacunStavkeEvent racunEvent = new RacunStavkeEvent(this, stavke);
        for (RacunListener listener : listenerList.getListeners(RacunListener.class)) {
            listener.stolicaChanged(racunEvent);
        }
    }

    /**
     * Read from the parameter service on every call rather than cached.
     */
    @Override
    public boolean isAutomatskiHoldStavke() {
        return this.parametriKaseService.findByTypeAndKey(ParametarKaseType.HOLD_STAVKA, ParametarKaseKeyType.AUTO_HOLD).getBooleanValue();
    }

    @Override
    public String getInvoicePreviewRacunMailTemplate() {
        // An empty template is reported as null, so callers only need a null check.
        return UtilitiesText.isNullOrEmpty(invoicePreviewRacunMailTemplate) ? null : invoicePreviewRacunMailTemplate;
    }

    /**
     * Looks up the link by Kasa id, Cjenik sifra and payment sifra. A missing link gives null.
     */
    @Override
    public VrstaNaplate getVrstaNaplateBySifraForCjenik(String sifraNaplate, Cjenik cjenik) {
        CjenikVrstaNaplate cjenikVrstaNaplate = this.cjenikVrstaNaplateService.findByKasaCjenikSifraAndVrstaNaplateSifra(getKasa().getId(), cjenik.getSifra(), sifraNaplate);
        if (Objects.isNull(cjenikVrstaNaplate)) {
            return null;
        }
        return cjenikVrstaNaplate.getVrstaNaplate();
    }

    @Override
    public String getSifraNaplateZaFlexiProizvod() {
        return this.sifraFlexiIRN;
    }

    /**
     * Loaded on first use and kept, so it is not re-read after a refresh.
     */
    @Override
    public String getSifraFlexiPansionProizvoda() {
        if (Objects.isNull(sifraFlexiPansionProizvoda)) {
            this.sifraFlexiPansionProizvoda = parametriKaseService.findByTypeAndKey(ParametarKaseType.OPERA, ParametarKaseKeyType.SIFRA_FLEXI_PROIZVODA).getTextValue();
        }
        return sifraFlexiPansionProizvoda;
    }

    /**
     * An empty result from getFlexiKonobarOmanLozinka is cached as well, so the lookup runs only
     * once.
     */
    @Override
    public String getSifraKonobaraForAsync() {
        if (Objects.isNull(this.sifraKonobaraForAsync)) {
            this.sifraKonobaraForAsync = getFlexiKonobarOmanLozinka();
        }
        return this.sifraKonobaraForAsync;
    }

    /**
     * Returns the sifra only when the configured Konobar exists for this Kasa. A missing parameter
     * or Konobar gives an empty string.
     */
    private String getFlexiKonobarOmanLozinka() {
        String sifraKonobara = parametriKaseService.findByKasaTypeAndKey(getKasa(), ParametarKaseType.DALJINSKO, ParametarKaseKeyType.SIFRA_ASYNC_KONOBARA).getTextValue();
        if (UtilitiesText.isNullOrEmpty(sifraKonobara)) {
            return "";
        }
        Konobar konobar = this.konobarService.findByKasaSifra(getKasa(), sifraKonobara);
        if (Objects.isNull(konobar)) {
            return "";
        }
        return konobar.getSifra();
    }

    /**
     * The parameter must hold two codes separated by '-', the first internal and the second
     * external. A payment matching either counts only when reference3 differs from the Kasa's OIB.
     * Example: "A-B", payment B and a different OIB give true. reference3 must be non-null.
     */
    @Override
    public boolean isZaVezanuNaplatu(VrstaNaplate vrstaNaplate, String reference3) {
        ParametarKase parametarKase = this.parametriKaseService.findByTypeAndKey(ParametarKaseType.OPERA, ParametarKaseKeyType.SIFRE_VEZANIH_VN);
        if (UtilitiesText.isNullOrEmpty(parametarKase.getTextValue())) {
            return false;
        }
        String[] splitted = parametarKase.getTextValue().split("-");
        String interna = splitted[0];
        String vanjska = splitted[1];
        if (!vrstaNaplate.getSifra().equals(interna) && !vrstaNaplate.getSifra().equals(vanjska)) {
            return false;
        }
        return !reference3.equals(getKasa().getOibObveznika());
    }

    /**
     * Unboxes the flag read from PREPAID/ENABLED_NAPOJNICA.
     */
    @Override
    public boolean isPrepaidNapojnica() {
        return prepaidNapojnica;
    }

    @Override
    public Integer getVrijemeIsteklihRezervacija() {
        return this.vrijemeIsteklihRezervacija;
    }

    @Override
    public String getCjeniciSObaveznomNapomenom() {
        return this.cjeniciSObaveznomNapomenom;
    }

    @Override
    public String getGartPrepaidArtikl() {
        return gartPrepaidArtikl;
    }

    @Override
    public String getGartLockerArtikl() {
        return gartLockerArtikl;
    }

    @Override
    public List<String> getGartArtikliList() {
        return gartArtikliList;
    }

    @Override
    public List<String> getGartQrCodeArtikliList() {
        return gartQrCodeArtikliList;
    }


    /**
     * Numbers of the tables with a reservation not yet consumed (NEODRADJENO) on the kasa's
     * current business day.
     */
    @Override
    public Collection<Integer> getRezerviraniStolovi() {
        // The reservation service bean is fetched on every call.
        hr.taltalix.pos.data.persistence.RezervacijaStolaService rezervacijaStolaService =
                (hr.taltalix.pos.data.persistence.RezervacijaStolaService) application.getBean("rezervacijaStolaService");
        Calendar od = Calendar.getInstance();
        od.setTime(TextFormatter.date2Date(getKasa().getDatum()));
        // doDana ends one millisecond before od plus one day, so the query covers exactly one day
        // starting at od.
        Calendar doDana = (Calendar) od.clone();
        doDana.add(Calendar.DAY_OF_MONTH, 1);
        doDana.add(Calendar.MILLISECOND, -1);
        // A TreeSet returns the table numbers sorted and removes duplicates when one table has
        // several reservations.
        java.util.Set<Integer> stolovi = new java.util.TreeSet<>();
        for (hr.taltalix.pos.data.RezervacijaStola rezervacija : rezervacijaStolaService.findAllByRangeAndStatus(getKasa(), od.getTime(),
                doDana.getTime(), hr.taltalix.pos.data.StatusRezervacijeStola.NEODRADJENO)) {
            // Reservations without a table number are skipped.
            if (null != rezervacija.getBrojStola()) {
                stolovi.add(rezervacija.getBrojStola());
            }
        }
        return stolovi;
    }

    /**
     * Uses the same exclusion array as
     * isDozvoljenoFiskalnoDodavanjeNapojniceZaVrstuNaplateICjenik, but ignores item-mode tips and
     * Cjenik exclusions.
     */
    @Override
    public boolean isNapojnicaEnabledForVrstaNaplate(String sifraVrsteNaplate) {
        return !Arrays.asList(getNedozvoljeneVrsteNaplateZaNapojnicu()).contains(sifraVrsteNaplate);
    }

    /**
     * Whether a bill sent to the invoice preview is also printed (INVOICE_PREVIEW/PRINT_ENABLED).
     */
    @Override
    public boolean isIspisRacunaInvoicePreviewEnabled() {
        return parametriKaseService.findByTypeAndKey(ParametarKaseType.INVOICE_PREVIEW, ParametarKaseKeyType.PRINT_ENABLED).getBooleanValue();
    }

    @Override
    public String[] getCjeniciArraySObaveznomNapomenom() {
        String sifre = getCjeniciSObaveznomNapomenom();
        // An empty or missing value gives an empty array. Codes are split on commas without
        // trimming.
        return UtilitiesText.isNullOrEmpty(sifre) ? new String[0] : sifre.split(",");
    }

    /**
     * Whether remote devices add the tip before the payment (DALJINSKO/NAPOJ_PRED_NAPLATU).
     */
    @Override
    public boolean isDaljinskoDodavanjeNapojnicePredNaplatu() {
        return parametriKaseService.findByTypeAndKey(ParametarKaseType.DALJINSKO, ParametarKaseKeyType.NAPOJ_PRED_NAPLATU).getBooleanValue();
    }

    /**
     * The price list that replaces another one for a tax event (parameter REPLACED_CJENIK).
     */
    @Override
    public Cjenik getReplacedCjenik() {
        // Not cached: the replacing Cjenik sifra and its lookup are read on every call.
        return cjenikService.findByKasaSifra(getKasa(), parametarService.getReplacedCjenikSifra());
    }

    /**
     * The price list the tax event is carried out with: the replacing one for the price list to be
     * replaced (parameter CJENIK_TO_REPLACE), otherwise the given one.
     */
    @Override
    public Cjenik getCjenikZaIZvrsavanjePoreznogDogadjaja(Cjenik cjenik) {
        // A null Cjenik, or one whose sifra differs from CJENIK_TO_REPLACE, is returned unchanged.
        if (null != cjenik && Objects.equals(cjenik.getSifra(), parametarService.getCjenikToReplaceSifra())) {
            return getReplacedCjenik();
        }
        return cjenik;
    }

    /**
     * The price list is the one to be replaced and the NP card belongs to the employee unit of the
     * tax event.
     */
    @Override
    public boolean isCjenikZaZamjenuKodPoreznogDogadjajaNPCard(Cjenik cjenik, String sifra) {
        return null != cjenik && Objects.equals(cjenik.getSifra(), parametarService.getCjenikToReplaceSifra())
                && Objects.equals(sifra, getOjZaposlenikaZaPorezniDogadjaj());
    }

    @Override
    public PorezniDogadjaj getPorezniDogadjajZaNPCard() {
        hr.taltalix.pos.data.PorezniDogadjajService porezniDogadjajService =
                (hr.taltalix.pos.data.PorezniDogadjajService) application.getBean("porezniDogadjajService");
        // The bean and the sifra are fetched on every call, so parameter changes are seen without
        // a refresh.
        return porezniDogadjajService.findByKasaAndSifra(getKasa(), parametarService.getSifraPoreznogDogadjaja());
    }

    @Override
    public String getOjZaposlenikaZaPorezniDogadjaj() {
        return parametarService.getOjZaposlenika();
    }
}
