/*
 * Caches data for one point-of-sale register and answers the register's queries. On construction
 * it fetches service beans from the application. It then caches the active price lists with their
 * articles, the menu layers with their items, the keyboard items and the table graphics. Price,
 * article, key and menu-position lookups read those caches, while bill queries and bill navigation
 * (first, last, previous, next, empty) go straight to RacunService, scoped by getKasa().
 * refreshKasa reloads the register and rebuilds the price and menu caches, so references taken
 * earlier from cache getters can go stale. One EventListenerList carries both register-state and
 * bill listeners, and the daily export checks the day's bills before publishing export events
 * through the Spring context.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesCollection;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.licences.LicenceType;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.SecurityController;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.CjenikVrstaNaplateService;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.GrupaStavaka;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.KeyboardItem;
import hr.taltalix.pos.data.KomponentaStola;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.MenuItem;
import hr.taltalix.pos.data.MenuItemService;
import hr.taltalix.pos.data.MenuSloj;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.MjestoTroskaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.Stol;
import hr.taltalix.pos.data.Tekst;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateService;
import hr.taltalix.pos.data.persistence.KomponenteStolaService;
import hr.taltalix.pos.model.FileBackupProcessor;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.event.DatumEvent;
import hr.taltalix.pos.model.event.RacunEvent;
import hr.taltalix.pos.model.event.RacunListener;
import hr.taltalix.pos.model.event.RacunStavkeEvent;
import hr.taltalix.pos.model.event.StanjeBlagajneListener;
import hr.taltalix.pos.model.event.izvoz.IzvozEvent;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.print.reports.events.Argument;
import hr.taltalix.pos.print.reports.events.IzvjestajEvent;
import hr.taltalix.pos.print.reports.events.IzvjestajListener;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;

/**
 * The cache fields are assigned in the constructor and reassigned only by refreshKasa. Readers see
 * whichever sets and maps were assigned last.
 */
public class KasaControllerPartialCache2 implements KasaController {
  
  private static final Log LOG = LogFactory.getLog(KasaControllerPartialCache2.class);
  
  private KagApplication application;
  
  /**
   * Holds StanjeBlagajneListener and RacunListener entries together, each registered under its own
   * class key, so every fire method reaches only the kind it asks for by class.
   */
  protected EventListenerList listenerList = new EventListenerList();
  
  /**
   * Servisi koriteni u operacijama rada s kasom.
   */
  private RacunService racunService;
  
  private KasaService kasaService;
  
  private ArtikalService artikalService;
  
  private KonobarService konobarService;
  
  private VrstaNaplateService vrstaNaplateService;
  
  private MaticniPodaciFinder gastroFinder;
  
  
  /**
   * Default cjenik.
   */
  private Cjenik defaultCjenik;
  
  /**
   * Active price lists of this register, and also the key set of artikliCjenika and artikli, so
   * every lookup in those maps depends on Cjenik equality and hash codes.
   */
  private Set<Cjenik> cjenici;
  
  /**
   * For each active price list, the set of its priced article entries exactly as
   * ArtikalService.findArtikliCjenika returned them.
   */
  private Map<Cjenik, Set<ArtikalCjenika>> artikliCjenika;
  
  /**
   * For each active price list, the articles taken from its priced entries, kept apart so that
   * membership and id lookups do not have to unwrap each entry.
   */
  private HashMap<Cjenik, Set<Artikal>> artikli;
  
  private CjenikService cjenikService;
  
  /**
   * Menu slojevi cache-irani za jednostavniju dostupnost.
   */ 
  private Set<? extends MenuSloj> slojevi;
  
  /**
   * Layers fetched for article groups; their items are cached like the other layers, but getSloj
   * never searches this set.
   */
  private Set<? extends MenuSloj> slojeviGrupeArtikala;
  
  /**
   * Trenutni default menu sloj.  
   */
  private MenuSloj stalniSloj;
  
  /**
   * Second fixed layer, cached and returned like stalniSloj and also given its own entry in
   * menuItems.
   */
  private MenuSloj maliStalniSloj;
  
  /**
   * Key bindings of this register; getKeyboardItem searches them case-insensitively, and
   * refreshKasa replaces the whole set.
   */
  protected Set<? extends KeyboardItem> keyboardItems;
  
  private SecurityController securityController;
  
	/**
     * Indicates that the context should be refreshed on client.
     */
  private boolean refreshContext = false;
  
  /**
   * Servis za dohvat informacija o menu slozima.
   */
  private MenuItemService menuItemService;
  
  /**
   * Lista MenuItem cache-ja koji ukljucuju artikle, funkcije i podslojeve (build na temelju MenuSloj i x,y koordinata).
   */
  private HashMap<MenuSloj, List<MenuItem>> menuItems;
  
  private CjenikVrstaNaplateService cjenikVrstaNaplateService;
  
  private KomponenteStolaService komponenteStolaService;
  
  /**
   * Loaded once in the constructor together with graphicTableLayouts; refreshKasa does not reload
   * either list.
   */
  private List<KomponentaStola> grafickeKomponenteStola;
  
  private List<String> graphicTableLayouts;
  
  /**
   * The application must already hold a register, because getKasa() delegates to it and the
   * default price list lookup dereferences the register before any cache exists. A null
   * application throws IllegalArgumentException before anything is fetched.
   */
  public KasaControllerPartialCache2(KagApplication application) {
      if (null == application) {
          throw new IllegalArgumentException();
      }
      this.application = application;
      
      // Services are looked up by bean name and cast; a bean of another type fails construction
      // here with ClassCastException.
      racunService = (RacunService)this.application.getBean("racunService");
      kasaService = (KasaService)this.application.getBean("kasaService");
      konobarService = (KonobarService)this.application.getBean("konobarService");
      vrstaNaplateService = (VrstaNaplateService)this.application.getBean("vrstaNaplateService");
      cjenikService = (CjenikService)this.application.getBean("cjenikService");
      artikalService = (ArtikalService)this.application.getBean("artikalService");
      gastroFinder = (MaticniPodaciFinder)this.application.getBean("gastroFinderDataService");
      menuItemService = (MenuItemService)this.application.getBean("menuItemService");
      cjenikVrstaNaplateService = (CjenikVrstaNaplateService)this.application.getBean("cjenikVrstaNaplateService");
      komponenteStolaService = (KomponenteStolaService)this.application.getBean("komponenteStolaService");

      // Resolved before cacheAsortiman runs, because that method reconciles this object with the
      // matching entry of the active price list set.
      defaultCjenik = cjenikService.findByKasaSifra(getKasa(), getKasa().getDefaultCjenikSifra());
    
      // The security controller receives this controller first; then the price, menu and table
      // caches are filled in that order.
      securityController();
      cacheAsortiman();
      cacheMenu();
      cacheGrafickiStolovi();
      loadFunkcijeMap();
  }
  
  private void securityController() {
    // Taken from the Spring context directly rather than through application.getBean, then given a
    // back reference to this controller.
    securityController = (SecurityController)application.getApplicationContext().getBean("securityController");
    securityController.setKasaController(this);
  }
  
  
  
  private void loadFunkcijeMap() {
  }
  
  /**
   * Cacheiranje asortimana.
   */
  private void cacheAsortiman() {
    // Fetches the article service bean again into a local variable, and the loop below queries
    // through this local one.
    ArtikalService artikalService = (ArtikalService)application.getBean("artikalService");
      
    // Copying into a HashSet drops duplicates by Cjenik equality. An empty result leaves both maps
    // empty and makes getFirstCjenik throw NoSuchElementException.
    cjenici = new HashSet<Cjenik>(cjenikService.findAktivniByKasa(getKasa()));
    
    
    // Only when the default price list is among the active ones is it replaced by what
    // UtilitiesCollection.getFromSet returns for it. Otherwise it stays the object found in the
    // constructor or set through setDefaultCjenik, even if it is inactive.
    if (null != defaultCjenik && cjenici.contains(defaultCjenik)) {
      defaultCjenik = UtilitiesCollection.getFromSet(cjenici, defaultCjenik);
    }
    
    artikliCjenika = new HashMap<Cjenik, Set<ArtikalCjenika>>();
    artikli = new HashMap<Cjenik, Set<Artikal>>();
    
    Collection<ArtikalCjenika> artikliCjenikaList;
    
    for (Iterator<Cjenik> iter = cjenici.iterator(); iter.hasNext();) {
      Cjenik cjenik = iter.next();
      
      // One service call per active price list. The same returned collection feeds both maps, so
      // both hold the same entries for each list.
      artikliCjenikaList = artikalService.findArtikliCjenika(cjenik);
      
      artikliCjenika.put(cjenik, new HashSet<ArtikalCjenika>(artikliCjenikaList));
      
      {
        // Articles go into a set, so an article that appears in several entries of one list is
        // stored once; for example, three entries over two equal articles give a set of two.
        artikli.put(cjenik, new HashSet<Artikal>());
        
        Set<Artikal> artikliSet = artikli.get(cjenik);
        
        for (Iterator<ArtikalCjenika> iter1 = artikliCjenikaList.iterator(); iter1.hasNext();) {
          ArtikalCjenika cjenika = iter1.next();
          artikliSet.add(cjenika.getArtikal());
        }
      }
    }
  }
  
  private void cacheMenu() {
      
    // Each run builds new sets and a new map instead of merging, so a refresh drops layers the
    // service no longer returns.
    slojevi = new HashSet<MenuSloj>(kasaService.findNestalniSlojevi(getKasa()));
    slojeviGrupeArtikala = new HashSet<MenuSloj>(kasaService.findSlojeveZaGrupeArtikala(getKasa()));
      
    menuItems = new HashMap<MenuSloj, List<MenuItem>>();
      
    stalniSloj = kasaService.findStalniMenuSloj(getKasa());
    maliStalniSloj= kasaService.findMaliMenuSloj(getKasa());
      
    // cache prizemlja
    for (MenuSloj sloj : slojevi) {
        // Items are fetched once per layer. A layer present in both layer sets is fetched twice,
        // and the later put replaces the earlier list.
        menuItems.put(sloj, menuItemService.findAll(sloj));
    }
      
    // cache grupe artikala
    for (MenuSloj sloj : slojeviGrupeArtikala) {
        menuItems.put(sloj, menuItemService.findAll(sloj));
    }
    
    // cache stalni
    menuItems.put(stalniSloj, menuItemService.findAll(stalniSloj));
    menuItems.put(maliStalniSloj, menuItemService.findAll(maliStalniSloj));
    
    // Copied into a new HashSet, so duplicates by KeyboardItem equality collapse to one binding.
    keyboardItems = new HashSet<KeyboardItem>(kasaService.findKeyboardItems(getKasa()));
  }
  
  private void cacheGrafickiStolovi() {
      // Both lists are stored exactly as the service returns them, and the getters hand them out
      // without copying.
      grafickeKomponenteStola = komponenteStolaService.findAllByKasa(getKasa());
      graphicTableLayouts = komponenteStolaService.getLayoutsByKasa(getKasa());
  }
  
  public SecurityController getSecurityController() {
    return securityController;  
  }
  
  /**
   * A null stol or a table numbered -1 removes the table filter, so all open bills of the waiter
   * on this register are returned; any other table restricts the query to that table. A null
   * waiter is rejected first.
   */
  public Collection<Racun> getOtvoreniRacuni(Konobar konobar, Stol stol) {
    if (null == konobar) {
      throw new IllegalArgumentException();
    }
    
    if (null == stol || stol.getBroj() == -1) {
        return racunService.findOtvoreni(getKasa(), konobar);
    }
    
    return racunService.findOtvoreni(getKasa(), konobar, stol);
  }
  
  /**
   * These date queries pass konobar and datum on without null checks and always scope by the
   * current register.
   */
  public Collection<Racun> getZatvoreniRacuni(Konobar konobar, Date datum) {
      return racunService.findZatvoreni(getKasa(), konobar, datum);
  }
  
  public Collection<Racun> getStorniraniRacuni(Konobar konobar, Date datum) {
      return racunService.findStornirani(getKasa(), konobar, datum);
  }
  
  public Collection<Racun> getPonisteniRacuni(Konobar konobar, Date datum) {
      return racunService.findPonisteni(getKasa(), konobar, datum);
  }
  
  /**
   * Applies the same -1 or null table rule as the waiter overload, but across all waiters of the
   * register.
   */
  public Collection<Racun> getOtvoreniRacuni(Stol stol) {
    if (null == stol || stol.getBroj() == -1) {
      return racunService.findOtvoreni(getKasa());
    }
    
    return racunService.findOtvoreni(getKasa(), stol);
  }
   
  public Collection<Racun> getSviZatvoreniRacuni(Date datum) {
      return racunService.findZatvoreni(getKasa(), datum);
  }
  
  public Collection<Racun> getSviStorniraniRacuni(Date datum) {
      return racunService.findStornirani(getKasa(), datum);
  }
  
  public Collection<Racun> getSviPonisteniRacuni(Date datum) {
      return racunService.findPonisteni(getKasa(), datum);
  }
  
  public void addZatvoreniRacun(Racun racun) {
  }
  
  public void addStorniraniRacun(Racun racun) {
  }
  
  public void addPonisteniRacun(Racun racun) {
  }
  
  public void addOtvoreniRacun(Racun racun) {
  }
  
  public boolean removeOtvoreniRacun(Racun racun) {
      return true;
  }
  
  public boolean removeZatvoreniRacun(Racun racun) {
      return true;
  }
  
  public void noviRacun(Racun racun) {
  }
  
  public void stornoRacuna(Racun racun) {
  	
  }
  
  public void zatvaranjeRacuna(Racun racun) {
  }
  
  /**
   * Looks the cost-place service up on every call instead of keeping it in a field.
   */
  public Collection<MjestoTroska> getValidMjestaTroska() {
    return ((MjestoTroskaService)application.getBean("mjestoTroskaService")).findByKasa(getKasa());
  }
  
  /**
   * Registered under StanjeBlagajneListener.class, so fireStanjeBlagajneListeners reaches it;
   * adding the same listener twice makes it notified twice.
   */
  public void addDatumListener(StanjeBlagajneListener datumListener) {
    listenerList.add(StanjeBlagajneListener.class, datumListener);
  }
  
  public void removeDatumListener(StanjeBlagajneListener datumListener) {
    listenerList.remove(StanjeBlagajneListener.class, datumListener);
  }
  
  public Collection<VrstaNaplate> getCjeniciVrstaNaplate(Cjenik cjenik) {
    return vrstaNaplateService.findAktivniCjeniciVrsteNaplate(cjenik);
  }
  
  public Collection<VrstaNaplate> getCjeniciVrstaNaplate(Long cjenikId) {
    return vrstaNaplateService.findAktivniCjeniciVrsteNaplateByRedosljed(cjenikId);
  }
  
  /**
   * getListenerList returns alternating class keys and listeners, so the instanceof test skips the
   * Class entries and any RacunListener, leaving only the register-state listeners. The event
   * carries the register date read at fire time, which is why refreshKasa fires only after
   * replacing the register.
   */
  protected void fireStanjeBlagajneListeners() {
    Object[] listeners = listenerList.getListenerList();
    DatumEvent event = new DatumEvent(this, getKasa().getDatum());
    
    for (int i = 0; i < listeners.length; i++) {
      if (listeners[i] instanceof StanjeBlagajneListener) {
        ((StanjeBlagajneListener)listeners[i]).datumCahnged(event);
      }
	  }
  }
  
  public CjenikVrstaNaplate getCjenikVrstaNaplate(Cjenik cjenik, VrstaNaplate vrstaNaplate) {
    return vrstaNaplateService.findCjenikVrstaNaplate(cjenik, vrstaNaplate);
  }
  
  public CjenikVrstaNaplate getCjenikVrstaNaplate(Long cjenikId, VrstaNaplate vrstaNaplate) {
    return vrstaNaplateService.findCjenikVrstaNaplate(cjenikId, vrstaNaplate);
  }
  
  /**
   * Takes the first IzvjestajListener bean whose getType equals tip, in the map order Spring
   * returns, and hands it one event. The method either returns after that listener consumed the
   * event or throws IllegalStateException, both when the listener left the event unconsumed and
   * when no listener matches.
   */
  public void ispisIzvjestaja(Konobar konobar, String tip, Collection<Argument> argumenti) {
    Map<String, IzvjestajListener> listeners = application.getApplicationContext().getBeansOfType(IzvjestajListener.class);
    IzvjestajListener listener;
    
    for (String name : listeners.keySet()) {
      listener = listeners.get(name);
      
      if (listener.getType().equals(tip)) {
        // A fresh event per dispatch carries this register, the waiter, the report type and the
        // caller's arguments unchanged.
        IzvjestajEvent event = new IzvjestajEvent(this, getKasa(), konobar, tip, argumenti);
        
        listener.onApplicationEvent(event);
        
        if (!event.isConsumed()) {
          throw new IllegalStateException();
        }
        
        return;
      }
    }
    
    throw new IllegalStateException();
  }
  
  /**
   * Runs a chain of checks before publishing anything, and each failed check throws UserException
   * with a BUNDLE message. The date must not be the register's current date while new entries are
   * still allowed, it must have no open bill, it must have at least one closed or cancelled bill,
   * and it must not already be marked exported.
   */
  public void izvozPrometnihPodataka(Date datum) throws UserException {
    // Round-trips datum through TextFormatter's date text. The parsed date, not datum, is compared
    // with the register date and placed in the export events, while the bill checks below still
    // query with datum.
    String d = TextFormatter.getDate(datum);
    Date date = TextFormatter.string2Date(d);

    // ako se pokusava exportirati za danasnji dan i ukoliko je default dopustiti_unos_novih_stavaka_nakon_dnevnog_obracuna = true, tada je greska 
    if (date.equals(getKasa().getDatum()) && (kasaService.findIsDozvoljenUnos(getKasa())))  {            
      // Reached only when both hold: the parsed date equals the register date, and the service
      // still allows entry for this register.
      throw new UserException(BUNDLE.getString("error.kasa.nijezatvorena"));
    }
        
    // Any open bill on that date blocks the export.
    Collection r = racunService.findOtvoreni(getKasa(), datum);
    if (r.size() > 0) {
      throw new UserException(BUNDLE.getString("error.kasa.neSmijeImatiOtvoreneRc")); 
    }

    // At least one closed or cancelled bill is required; with none the export stops here.
    if (racunService.findZatvoreniIStornirani(getKasa(), datum).size() < 1) {
      throw new UserException(BUNDLE.getString("error.kasa.moraImatiBar1zatvoreniRc"));
    }

    // A date already recorded as exported by gastroFinder cannot be exported again, and the
    // message includes the formatted date.
    if (gastroFinder.findPrometIzvezen(getKasa(), datum)) {
      throw new UserException(BUNDLE.getString("error.prometzaDatum") + UtilitiesDate.format(datum) + " "  
          + BUNDLE.getString("error.vecIzvezen"));
    }
      
    IzvozEvent evt;
    
    try {
      // The first event, with argument "0", is published through the Spring context. Any exception
      // it raises is wrapped in UserException together with the date text and the cause message.
      evt = new IzvozEvent(this, getKasa(), "0", application.getApplicationContext(), date);
      application.getApplicationContext().publishEvent(evt);
    }
    catch (Exception ex) {
      throw new UserException(BUNDLE.getString("error.greskaUKomunikacijiNijeMogucePrenjetiPodatke") + d + "!\n" + ex.getMessage(), ex);
    }

    // An event that no listener marked consumed means no export handler took it, so the export is
    // reported as unsupported.
    if (!evt.isConsumed()) {
      throw new UserException(BUNDLE.getString("error.nePostojiDodatakZaIzvoz"));
    }

    // The number of bills not yet fiscalised goes into the success text; for example, 3 such bills
    // give the base text, then "3 ", then the trailing text.
    int n = racunService.getNeFiskaliziraniRacuni(getKasa()).size();
    String s = BUNDLE.getString("message.izvozUspjesnoIzvrsenSa") + n + " "
          + BUNDLE.getString("message.nefiskaliziranihRc");

    // A second event, with argument "1", is sent only when some PMS is enabled and the register is
    // online. It reuses evt, so the final check looks at this second event.
    if (application.isAnyPMSEnabled() && getKasa().isOnline()) {
      try {
        evt = new IzvozEvent(this, getKasa(), "1", application.getApplicationContext(), date);
        application.getApplicationContext().publishEvent(evt);
      }
      catch (Exception ex) {
        throw new UserException(BUNDLE.getString("error.greskaUKomunikacijiNijeMogucePrenjetiPodatke") + d + "!\n" + ex.getMessage(), ex);
      }

      if (!evt.isConsumed()) {
        throw new UserException(BUNDLE.getString("error.nePostojiDodatakZaIzvozOpera"));
      }
      
      // For example, 2 bills not yet passed on append "; 2 " and the matching text after the
      // fiscalisation count.
      int neprebaceni = racunService.countNeprebaceniOperaRacuni(getKasa());
      s += "; " + neprebaceni + " " + BUNDLE.getString("message.neizvezenihRcUOperu");
    }

    // Both branches above throw on an unconsumed event, so reaching this point means the last
    // published event was consumed, and the message dialog shows.
    if (evt.isConsumed()) {
      TouchscreenOptionDialog.showMessageDialog(s);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public Kasa getKasa() {
    // Every register-scoped query in this class reads the register through here, so after
    // refreshKasa all of them use the reloaded register.
    return application.getKasa();
  }
  
  /**
   * Counts by waiter alone; unlike most queries here, no register is passed to the service.
   */
  public int countOtvoreniRacuni(Konobar konobar) {
    return racunService.countOtvoreniRacuni(konobar);
  }
  
  public Collection<Racun> getOtvoreniRacuniZaStolove() {
    return racunService.findOtvoreniSaStolovima(getKasa());
  }
  
  /**
   * The service takes the register first and then the arguments in a different order: zatvoren,
   * konobar, stol.
   */
  public boolean canSetStol(Konobar konobar, Date zatvoren, Stol stol) {
    return racunService.canSetStol(getKasa(), zatvoren, konobar, stol);
  }
  
  public void removeKonobar(Konobar konobar) {
  }
  
  public Collection<Konobar> getKonobari() {
    return konobarService.findByKasaAktivni(getKasa());
  }
  
  /**
   * True when any register with this code exists; it is not compared with the current register.
   */
  public boolean kasaExists(String kasa) {
    return null != kasaService.findBySifra(kasa);
  }
  
  /**
   * Refreshing prices and menus is allowed only while this register has no open bill.
   */
  public boolean canRefreshAsortiman() {
    return !racunService.hasOtvoreniRacuni(getKasa());
  }
  
  /**
   * {@inheritDoc}
   */
  public void refreshKasa() {
    // The register is reloaded first, so the rebuilt caches and the fired event use its new data.
    // defaultCjenik is not looked up again, only reconciled with the new active set, and the table
    // graphics keep what the constructor loaded.
    Kasa kasa = getKasa();
    application.setKasa(kasaService.find(kasa));
      
    cacheAsortiman();
    cacheMenu();
      
     
    fireStanjeBlagajneListeners();
    
    // Stays true until setRefreshContext(false) is called; nothing in this class clears it.
    setRefreshContext(true);
  }
  
  public String getStanjeBlagajne(Date datum) {
    return kasaService.findStanjeBlagajne(getKasa(), datum);
  }
  
  /**
   * A null path throws IllegalArgumentException. Otherwise the processor bean gets this register
   * and the directory, and finish is called on it.
   */
  public void backup(String path) {
    if (null == path) {
      throw new IllegalArgumentException();
    }
    
    FileBackupProcessor processor = (FileBackupProcessor)application.getBean("fileBackupProcessor");
    processor.setKasa(getKasa());
    processor.setDirectory(new File(path));
    processor.finish();
  }
  
  /**
   * True when no waiter of this register holds that password, or when the one who holds it equals
   * konobar. For example, waiter A may keep A's own password, but may not take one that waiter B
   * already has. strictly is only forwarded to the lookup.
   */
  public boolean canSetLozinka(Konobar konobar, String lozinka, boolean strictly) {
    Konobar tmpKonobar = konobarService.findByKasaLozinka(getKasa(), lozinka, strictly);
    return null == tmpKonobar || tmpKonobar.equals(konobar);
  }
  
  /**
   * Restricted to this register and its year, whereas hasOtvoreniRacuniAllKase drops the register
   * and filters by year and waiter only.
   */
  public boolean hasOtvoreniRacuni(Konobar konobar) {
    return racunService.hasOtvoreniRacuni(getKasa(), getKasa().getGodina(), konobar);
  }
  
  public boolean hasOtvoreniRacuniAllKase(Konobar konobar) {
    return racunService.hasOtvoreniRacuni(getKasa().getGodina(), konobar);
  }
  
  public Cjenik getDefaultCjenik() {
    return defaultCjenik;
  }
  
  /**
   * The price list is not checked against the active set; a later refreshKasa replaces it with the
   * cached equal entry only if the set contains one.
   */
  public void setDefaultCjenik(Cjenik cjenik) {
    if (null == cjenik) {
      throw new IllegalArgumentException(BUNDLE.getString("error.zadaniCjenikNeSmijeBitiNull"));
    }
    defaultCjenik = cjenik;
  }
  
  /**
   * {@inheritDoc}
   */
  public Collection<? extends Cjenik> getAktivniCjenici() {
    // Returns the cached set itself rather than a copy, so a caller keeping it still holds the old
    // set after refreshKasa.
    return cjenici;
  }
  
  /**
   * Searches only the non-fixed layers and matches naziv exactly; a null or unknown name returns
   * null.
   */
  public MenuSloj getSloj(String naziv) {
      if (null != naziv) {
          for (MenuSloj sloj : slojevi) {
              if (naziv.equals(sloj.getNaziv())) {
                  return sloj;
              }
          }
      }
      return null;
  }
  
  
  /**
   * Returns whichever layer the HashSet iterator yields first, an order the set does not fix; null
   * only when there are no non-fixed layers.
   */
  public MenuSloj getFirstSloj() {
      Iterator<? extends MenuSloj> iter = slojevi.iterator();
      while (iter.hasNext()) {
          return iter.next();
      }
      return null;
  }
  
  public MenuSloj getStalniMenuSloj() {
    return stalniSloj;  
  }
  
    public MenuSloj getMaliStalniMenuSloj() {
    return maliStalniSloj;  
  }
  
  /**
   * Queries the service on every call and returns a new set each time.
   */
  public Set<VrstaNaplate> getVrsteNaplate() {
    return new HashSet<VrstaNaplate>(vrstaNaplateService.findByKasa(getKasa()));
  }
  
  /**
   * {@inheritDoc}
   */
  public Collection<? extends MenuSloj> getNestalniMenuSlojevi() {
    return slojevi;
  }
  
  public Collection<? extends MenuSloj> getGrupeArtikalaMenuSlojevi() {
    return slojeviGrupeArtikala;
  }
  
  /**
   * {@inheritDoc}
   */
  public VrstaNaplate getDefaultVrstaNaplate() {
    // Resolved on every call from the register's default code, not cached the way the default
    // price list is.
    return vrstaNaplateService.findByKasaSifra(getKasa(), getKasa().getDefaultVrstaNaplateSifra());
  }
  
  /**
   * The price list must be a cache key; for any other, get returns null and contains throws
   * NullPointerException.
   */
  public boolean cjenikContains(Cjenik cjenik, Artikal artikal) {
    return artikli.get(cjenik).contains(artikal);
  }
  
  public boolean hasVrsteNaplate(Cjenik cjenik) {
      return !(vrstaNaplateService.findByCjenik(cjenik).isEmpty());
  }
  
  /**
   * {@inheritDoc}
   */
  public Collection<ArtikalCjenika> getArtikliCjenika(Cjenik cjenik) {
    // Returns the cached set for an active price list and null for any price list not cached.
    return artikliCjenika.get(cjenik);
  }
  
  /**
   * Finds the price list by id in a linear scan; an unknown id returns an empty LinkedList rather
   * than the null the Cjenik overload gives.
   */
  public Collection<ArtikalCjenika> getArtikliCjenika(Long cjenik) {
    for (Cjenik c : artikliCjenika.keySet()) {
      if (c.getId().equals(cjenik)) {
          return artikliCjenika.get(c);
      }
    }
    return new LinkedList<ArtikalCjenika>();
  }
  
  /**
   * {@inheritDoc}
   */
  public ArtikalCjenika getArtikalCjenikaBySifra(Cjenik cjenik, String sifra) {
    if (null == cjenik || null == sifra) {
      throw new IllegalArgumentException(BUNDLE.getString("error.zadaniCjenikNeSmijeBitiNull"));
    }
    
    // The first entry in set order whose article code equals sifra, or whose non-null bar code
    // equals it, wins; for example, "123" matches an article coded "123" or one with bar code
    // "123". As in cjenikContains, the price list must be cached.
    for (ArtikalCjenika artikalCjenika : artikliCjenika.get(cjenik)) {
      Artikal artikal = artikalCjenika.getArtikal();
      if (artikal.getSifra().equals(sifra) || (null != artikal.getBarCode() && artikal.getBarCode().equals(sifra))) {
        return artikalCjenika;
      }
    }
    return null;
  }
  
  /**
   * Za razliku od {@link #getArtikalCjenikaBySifra(Cjenik,String)} ne pretrazuje po barcode-u, vec samo 
   * po sifri artikla.
   */
  public ArtikalCjenika getArtikalCjenikaByArtikalSifra(Cjenik cjenik, String sifra) {
    if (null == cjenik || null == sifra) {
      throw new IllegalArgumentException(BUNDLE.getString("error.zadaniCjenikNeSmijeBitiNull"));
    }
    
    // Compares only the article code, so an article whose bar code equals sifra is not matched
    // here.
    for (ArtikalCjenika artikalCjenika : artikliCjenika.get(cjenik)) {
      if (artikalCjenika.getArtikal().getSifra().equals(sifra)) {
        return artikalCjenika;
      }
    }
    return null;
  }
  
  public boolean hasCjenikVrsteNaplate(Long cjenikId) {
      return cjenikVrstaNaplateService.hasCjenikVrsteNaplate(cjenikId);
  }
  
  /**
   * Null arguments return null instead of throwing. A non-null price list that is not cached makes
   * the loop fail on the missing set.
   */
  public Artikal getArtikal(Cjenik ct, Long artikalId) {
    if (null == ct || null == artikalId) {
      return null;
    }
    for (Artikal artikal : artikli.get(ct)) {
      if (artikal.getId().equals(artikalId)) {
        return artikal;
      }
    }
    return null;
  }
  
  public ArtikalCjenika getArtikalCjenikaBySifra(Long cjenik, String sifra) {
    // An id with no active price list makes getCjenik return null, and the overload then rejects
    // it with IllegalArgumentException.
    return getArtikalCjenikaBySifra(getCjenik(cjenik), sifra);
  }
  
  private Cjenik getCjenik(Long id) {
    for (Cjenik cjenik : cjenici) {
      if (cjenik.getId().equals(id)) {
        return cjenik;
      }
    }
    return null;
  }
  
  /**
   * {@inheritDoc}
   */
  public boolean konobarExists(Konobar konobar) {
    // Checks the waiter's code against this register, so a null konobar throws
    // NullPointerException.
    return konobarService.konobarExists(getKasa(), konobar.getSifra());
  }
  
  /**
   * Queried fresh on every call, unlike the cached layer getters above.
   */
  public Collection<MenuSloj> getMenuSlojevi() {
    return kasaService.findSlojevi(getKasa());
  }
  
  /**
   * Returns the first element in HashSet order; with no active price lists it throws
   * NoSuchElementException.
   */
  public Cjenik getFirstCjenik() {
    return cjenici.iterator().next();
  }
  
  public Collection<? extends KeyboardItem> getKeyboardItems() {
    return keyboardItems;
  }
  
  /**
   * Both sides are upper-cased, so "f1" finds an item keyed "F1"; the first match in set order is
   * returned, and null if none matches. A null key throws IllegalArgumentException.
   */
  public KeyboardItem getKeyboardItem(String key) {
    if (null == key) {
      throw new IllegalArgumentException();
    }
    
    String upper = key.toUpperCase();
    
    for (Iterator<? extends KeyboardItem> iter = keyboardItems.iterator(); iter.hasNext();) {
      KeyboardItem item =  iter.next();
      if (item.getKey().toUpperCase().equals(upper)) {
        return item;
      }
    }
    
    return null;
  }
  
  public Collection<? extends GrupaStavaka> getGrupeStavaka() {
    return kasaService.findGrupeStavaka(getKasa());
  }
  
  public Set<? extends Tekst> getPoruke() {
    return new HashSet<Tekst>(kasaService.findPoruke(getKasa()));
  }
  
  public Set<? extends Tekst> getKomentariStavke() {
    return new HashSet<Tekst>(kasaService.findKomentari(getKasa()));
  }
  
  /**
   * The bean name is the method, an underscore, then the service bean name; for example, method
   * "otvori" and service "racunService" give "otvori_racunService". Any failure, such as a missing
   * bean or one that is not a Funkcija, is logged at info level when enabled, and null is
   * returned.
   */
  public Funkcija getFunkcija(String serviceBeanName, String method) {
    try {
      Object bean = application.getBean(method.concat("_").concat(serviceBeanName));
      
      return (Funkcija)bean;
    }
    catch (Exception ex) {
      if (LOG.isInfoEnabled()) {
        LOG.info("Gre\u0161ka pri u\u010ditavanju funkcije: " + serviceBeanName, ex);
      }
    }
    return null;
  }
  
  /**
   * Applies the same table rule as the list queries: a null stol or table -1 selects the overload
   * without a table.
   */
  public Racun getLastOtvoreniRacun(Konobar konobar, Stol stol) {
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      
      if (null == stol || stol.getBroj() == -1) {
          return racunService.findLastOtvoreni(getKasa(), konobar);
      }
      
      return racunService.findLastOtvoreni(getKasa(), konobar, stol);
  }
  
  /**
   * The navigation methods from here on share one pattern: a null bill or waiter throws
   * IllegalArgumentException before any query, and then the table rule picks the service overload.
   */
  public boolean isLastOtvoreniRacun(Racun racun, Konobar konobar, Stol stol) {
      if (null == racun) {
          throw new IllegalArgumentException();
      }
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      
      if (null == stol || stol.getBroj() == -1) {
          return racunService.isLastOtvoreni(getKasa(), konobar, racun);
      }
      
      return racunService.isLastOtvoreni(getKasa(), konobar, stol, racun);
  }
  
  public Racun getFirstOtvoreniRacun(Konobar konobar, Stol stol) {
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      
      if (null == stol || stol.getBroj() == -1) {
          return racunService.findFirstOtvoreni(getKasa(), konobar);
      }

      return racunService.findFirstOtvoreni(getKasa(), konobar, stol);
  }
  
  public boolean isOtvoreniRacuniEmpty(Konobar konobar, Stol stol) {
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      
      if (null == stol || stol.getBroj() == -1) {
          return !racunService.hasOtvoreni(getKasa(), konobar);
      }
      
      return !racunService.hasOtvoreni(getKasa(), konobar, stol);
  }
  
  public boolean isFirstOtvoreniRacun(Racun trenutniRacun, Konobar konobar, Stol stol) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      
      if (null == stol || stol.getBroj() == -1) {
          return racunService.isFirstOtvoreni(getKasa(), konobar, trenutniRacun);
      }
      
      return racunService.isFirstOtvoreni(getKasa(), konobar, stol, trenutniRacun);
  }
  
  public Racun getPreviousOtvoreniRacun(Racun trenutniRacun, Konobar konobar, Stol stol) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      
      if (null == stol || stol.getBroj() == -1) {
          return racunService.findPreviousOtvoreni(getKasa(), konobar, trenutniRacun);  
      }
      
      return racunService.findPreviousOtvoreni(getKasa(), konobar, stol, trenutniRacun);
  }
  
  public Racun getNextOtvoreniRacun(Racun trenutniRacun, Konobar konobar, Stol stol) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      
      if (null == stol || stol.getBroj() == -1) {
          return racunService.findNextOtvoreni(getKasa(), konobar, trenutniRacun);
      }
      
      return racunService.findNextOtvoreni(getKasa(), konobar, stol, trenutniRacun);
  }
  
  /**
   * The overloads without a waiter apply the same table rule across all waiters of the register.
   */
  public Racun getLastOtvoreniRacun(Stol stol) {
      if (null == stol || stol.getBroj() == -1) {
          return racunService.findLastOtvoreni(getKasa());
      }
      
      return racunService.findLastOtvoreni(getKasa(), stol);
  }
  
  public boolean isLastOtvoreniRacun(Racun racun, Stol stol) {
      if (null == racun) {
          throw new IllegalArgumentException();
      }
      
      if (null == stol || stol.getBroj() == -1) {
          return racunService.isLastOtvoreni(getKasa(), racun);
      }
      
      return racunService.isLastOtvoreni(getKasa(), stol, racun);
  }
  
  public Racun getFirstOtvoreniRacun(Stol stol) {
      if (null == stol || stol.getBroj() == -1) {
          return racunService.findFirstOtvoreni(getKasa());
      }

      return racunService.findFirstOtvoreni(getKasa(), stol);
  }
  
  public boolean isOtvoreniRacuniEmpty(Stol stol) {
      if (null == stol || stol.getBroj() == -1) {
          return !racunService.hasOtvoreni(getKasa());
      }
      
      return !racunService.hasOtvoreni(getKasa(), stol);
  }
  
  public boolean isFirstOtvoreniRacun(Racun trenutniRacun, Stol stol) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == stol || stol.getBroj() == -1) {
          return racunService.isFirstOtvoreni(getKasa(), trenutniRacun);
      }
      return racunService.isFirstOtvoreni(getKasa(), stol, trenutniRacun);
  }
  
  public Racun getPreviousOtvoreniRacun(Racun trenutniRacun, Stol stol) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == stol || stol.getBroj() == -1) {
          return racunService.findPreviousOtvoreni(getKasa(), trenutniRacun);  
      }
      return racunService.findPreviousOtvoreni(getKasa(), stol, trenutniRacun);
  }
  
  public Racun getNextOtvoreniRacun(Racun trenutniRacun, Stol stol) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == stol || stol.getBroj() == -1) {
          return racunService.findNextOtvoreni(getKasa(), trenutniRacun);
      }
      return racunService.findNextOtvoreni(getKasa(), stol, trenutniRacun);
  }
  
  /**
   * Closed-bill navigation takes a date instead of a table. In the waiter overloads datum goes to
   * the service unchecked, while the date-only overloads below reject a null datum.
   */
  public Racun getLastZatvoreniRacun(Konobar konobar, Date datum) {
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      return racunService.findLastZatvoreni(getKasa(), konobar, datum);
  }
  
  public boolean isLastZatvoreniRacun(Konobar konobar, Date datum, Racun racun) {
      if (null == racun) {
          throw new IllegalArgumentException();
      }
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      return racunService.isLastZatvoreni(getKasa(), konobar, datum, racun);
  }
  
  public Racun getFirstZatvoreniRacun(Konobar konobar, Date datum) {
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      return racunService.findFirstZatvoreni(getKasa(), konobar, datum);
  }
  
  public boolean isZatvoreniRacuniEmpty(Konobar konobar, Date datum) {
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      return !racunService.hasZatvoreni(getKasa(), konobar, datum);
  }
  
  
  public boolean isFirstZatvoreniRacun(Konobar konobar, Date datum, Racun trenutniRacun) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      return racunService.isFirstZatvoreni(getKasa(), konobar, datum, trenutniRacun);
  }
  
  public Racun getPreviousZatvoreniRacun(Konobar konobar, Date datum, Racun trenutniRacun) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      return racunService.findPreviousZatvoreni(getKasa(), konobar, datum, trenutniRacun);
  }
  
  public Racun getNextZatvoreniRacun(Konobar konobar, Date datum, Racun trenutniRacun) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      return racunService.findNextZatvoreni(getKasa(), konobar, datum, trenutniRacun);
  }
  
  public Racun getLastZatvoreniRacun(Date datum) {
      if (null == datum) {
          throw new IllegalArgumentException();
      }
      return racunService.findLastZatvoreni(getKasa(), datum);
  }
  
  public boolean isLastZatvoreniRacun(Date datum, Racun racun) {
      if (null == racun) {
          throw new IllegalArgumentException();
      }
      if (null == datum) {
          throw new IllegalArgumentException();
      }
      return racunService.isLastZatvoreni(getKasa(), datum, racun);
  }
  
  public Racun getFirstZatvoreniRacun(Date datum) {
      if (null == datum) {
          throw new IllegalArgumentException();
      }
      return racunService.findFirstZatvoreni(getKasa(), datum);
  }
  
  public boolean isZatvoreniRacuniEmpty(Date datum) {
      if (null == datum) {
          throw new IllegalArgumentException();
      }
      return !racunService.hasZatvoreni(getKasa(), datum);
  }
  
  public boolean isFirstZatvoreniRacun(Date datum, Racun trenutniRacun) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == datum) {
          throw new IllegalArgumentException();
      }
      return racunService.isFirstZatvoreni(getKasa(), datum, trenutniRacun);
  }
  
  public Racun getPreviousZatvoreniRacun(Date datum, Racun trenutniRacun) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == datum) {
          throw new IllegalArgumentException();
      }
      return racunService.findPreviousZatvoreni(getKasa(), datum, trenutniRacun);
  }
  
  public Racun getNextZatvoreniRacun(Date datum, Racun trenutniRacun) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == datum) {
          throw new IllegalArgumentException();
      }
      return racunService.findNextZatvoreni(getKasa(), datum, trenutniRacun);
  }
  
  /**
   * These methods follow the closed-bill methods above argument for argument, calling the matching
   * Ponisteni queries of RacunService.
   */
  public Racun getLastPonisteniRacun(Konobar konobar, Date datum) {
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      return racunService.findLastPonisteni(getKasa(), konobar, datum);
  }
  
  public boolean isLastPonisteniRacun(Konobar konobar, Date datum, Racun racun) {
      if (null == racun) {
          throw new IllegalArgumentException();
      }
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      return racunService.isLastPonisteni(getKasa(), konobar, datum, racun);
  }
  
  public Racun getFirstPonisteniRacun(Konobar konobar, Date datum) {
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      return racunService.findFirstPonisteni(getKasa(), konobar, datum);
  }
  
  public boolean isPonisteniRacuniEmpty(Konobar konobar, Date datum) {
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      return !racunService.hasPonisteni(getKasa(), konobar, datum);
  }
  
  public boolean isFirstPonisteniRacun(Konobar konobar, Date datum, Racun trenutniRacun) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      return racunService.isFirstPonisteni(getKasa(), konobar, datum, trenutniRacun);
  }
  
  public Racun getPreviousPonisteniRacun(Konobar konobar, Date datum, Racun trenutniRacun) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      return racunService.findPreviousPonisteni(getKasa(), konobar, datum, trenutniRacun);
  }
  
  public Racun getNextPonisteniRacun(Konobar konobar, Date datum, Racun trenutniRacun) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      return racunService.findNextPonisteni(getKasa(), konobar, datum, trenutniRacun);
  }
  
  public Racun getLastPonisteniRacun(Date datum) {
      if (null == datum) {
          throw new IllegalArgumentException();
      }
      return racunService.findLastPonisteni(getKasa(), datum);
  }
  
  public boolean isLastPonisteniRacun(Date datum, Racun racun) {
      if (null == racun) {
          throw new IllegalArgumentException();
      }
      if (null == datum) {
          throw new IllegalArgumentException();
      }
      return racunService.isLastPonisteni(getKasa(), datum, racun);
  }
  
  public Racun getFirstPonisteniRacun(Date datum) {
      if (null == datum) {
          throw new IllegalArgumentException();
      }
      return racunService.findFirstPonisteni(getKasa(), datum);
  }
  
  public boolean isPonisteniRacuniEmpty(Date datum) {
      if (null == datum) {
          throw new IllegalArgumentException();
      }
      return !racunService.hasPonisteni(getKasa(), datum);
  }
  
  public boolean isFirstPonisteniRacun(Date datum, Racun trenutniRacun) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == datum) {
          throw new IllegalArgumentException();
      }
      return racunService.isFirstPonisteni(getKasa(), datum, trenutniRacun);
  }
  
  public Racun getPreviousPonisteniRacun(Date datum, Racun trenutniRacun) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == datum) {
          throw new IllegalArgumentException();
      }
      return racunService.findPreviousPonisteni(getKasa(), datum, trenutniRacun);
  }
  
  public Racun getNextPonisteniRacun(Date datum, Racun trenutniRacun) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == datum) {
          throw new IllegalArgumentException();
      }
      return racunService.findNextPonisteni(getKasa(), datum, trenutniRacun);
  }
  
  /**
   * These methods follow the same argument checks again, calling the Stornirani queries of
   * RacunService.
   */
  public Racun getLastStorniraniRacun(Konobar konobar, Date datum) {
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      return racunService.findLastStornirani(getKasa(), konobar, datum);
  }
  
  public boolean isLastStorniraniRacun(Konobar konobar, Date datum, Racun racun) {
      if (null == racun) {
          throw new IllegalArgumentException();
      }
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      return racunService.isLastStornirani(getKasa(), konobar, datum, racun);
  }
  
  public Racun getFirstStorniraniRacun(Konobar konobar, Date datum) {
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      return racunService.findFirstStornirani(getKasa(), konobar, datum);
  }
  
  public boolean isStorniraniRacuniEmpty(Konobar konobar, Date datum) {
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      return !racunService.hasStornirani(getKasa(), konobar, datum);
  }
  
  public boolean isFirstStorniraniRacun(Konobar konobar, Date datum, Racun trenutniRacun) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      return racunService.isFirstStornirani(getKasa(), konobar, datum, trenutniRacun);
  }
  
  public Racun getPreviousStorniraniRacun(Konobar konobar, Date datum, Racun trenutniRacun) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      return racunService.findPreviousStornirani(getKasa(), konobar, datum, trenutniRacun);
  }
  
  public Racun getNextStorniraniRacun(Konobar konobar, Date datum, Racun trenutniRacun) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == konobar) {
          throw new IllegalArgumentException();
      }
      return racunService.findNextStornirani(getKasa(), konobar, datum, trenutniRacun);
  }
  
  public Racun getLastStorniraniRacun(Date datum) {
      if (null == datum) {
          throw new IllegalArgumentException();
      }
      return racunService.findLastStornirani(getKasa(), datum);
  }
  
  public boolean isLastStorniraniRacun(Date datum, Racun racun) {
      if (null == racun) {
          throw new IllegalArgumentException();
      }
      if (null == datum) {
          throw new IllegalArgumentException();
      }
      return racunService.isLastStornirani(getKasa(), datum, racun);
  }
  
  public Racun getFirstStorniraniRacun(Date datum) {
      if (null == datum) {
          throw new IllegalArgumentException();
      }
      return racunService.findFirstStornirani(getKasa(), datum);
  }
  
  public boolean isStorniraniRacuniEmpty(Date datum) {
      if (null == datum) {
          throw new IllegalArgumentException();
      }
      return !racunService.hasStornirani(getKasa(), datum);
  }
  
  public boolean isFirstStorniraniRacun(Date datum, Racun trenutniRacun) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == datum) {
          throw new IllegalArgumentException();
      }
      return racunService.isFirstStornirani(getKasa(), datum, trenutniRacun);
  }
  
  public Racun getPreviousStorniraniRacun(Date datum, Racun trenutniRacun) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == datum) {
          throw new IllegalArgumentException();
      }
      return racunService.findPreviousStornirani(getKasa(), datum, trenutniRacun);
  }
  
  public Racun getNextStorniraniRacun(Date datum, Racun trenutniRacun) {
      if (null == trenutniRacun) {
          throw new IllegalArgumentException();
      }
      if (null == datum) {
          throw new IllegalArgumentException();
      }
      return racunService.findNextStornirani(getKasa(), datum, trenutniRacun);
  }
  
  
  
  /**
   * {@inheritDoc}
   */
  public Collection<Cjenik> getCjenici() {
    // Queries the service each time, so the result can differ from the cached set of
    // getAktivniCjenici until refreshKasa rebuilds it.
    return cjenikService.findAktivniByKasa(getKasa());
  }
  
  public Collection<Cjenik> getAktivniCjeniciKonobara(Konobar konobar) {
    return konobarService.findDozvoljeniCjeniciZaKonobara(konobar, true);
  }
  
  /**
   * Fetches every RacunPrinter bean in the order getBeanNamesForType returns and gives back the
   * first one flagged as default; null when none is.
   */
  public RacunPrinter getDefaultRacunPrinter() {
    ApplicationContext applicationContext = application.getApplicationContext();
      
    String[] names = applicationContext.getBeanNamesForType(RacunPrinter.class);
    RacunPrinter printer;
    for (String name : names) {
      printer = (RacunPrinter)applicationContext.getBean(name);
      if (printer.isDefaultPrinter()) {
        return printer;
      }
    }
    return null;
  }
  
  public Racun getRacun(Racun racun) {
    return racunService.find(racun);
  }
  
  public Racun getRacun(Racun racun, Konobar konobar) {
      return racunService.find(racun, konobar);
  }
  
  /**
   * Loads the payment types fresh through getVrsteNaplate and compares with Integer.equals, so a
   * payment type with a null plugin type never matches; the first match in set order wins.
   */
  public VrstaNaplate getVrstaNaplateByType(Integer type) {
    if (null == type) {
      throw new IllegalArgumentException("tipNaplate == null");
    }
    for (VrstaNaplate vrstaNaplate : getVrsteNaplate()) {
      if (type.equals(vrstaNaplate.getPluginTip())) {
        return vrstaNaplate;
      }
    }
    return null;
  }
  
  /**
   * A null id or payment type returns false without calling the service.
   */
  public boolean isVrstaNaplateValid(Long cjenikId, VrstaNaplate vrstaNaplate) {
    return null != cjenikId && null != vrstaNaplate && 
              cjenikVrstaNaplateService.exists(cjenikId, vrstaNaplate);
  }
  
  public Collection<? extends Artikal> getArtikli() {
      return artikalService.findByKasa(getKasa());
  }
  
  /**
   * Asks the service directly, bypassing the cached entries that getArtikalCjenikaBySifra
   * searches; the string goes to the service as given.
   */
  public ArtikalCjenika getArtikal(String artikalBarcode, Cjenik cjenik) {
     return artikalService.findArtikalCjenika(cjenik, artikalBarcode);
  }
  
  public ArtikalCjenika getArtikal(String artikalId, Long cjenik) {
     return artikalService.findArtikalCjenika(cjenik, artikalId);
  }
  
    public Collection<ArtikalCjenika> getArtikliCjenikaByFilter(Cjenik cjenik, String filter) {
        return artikalService.findArtikalCjenikaByFilter(cjenik, filter);
    }
  
  /**
   * getListeners returns a new array, so a listener added or removed during dispatch does not
   * change this loop. The synchronized modifier serialises this method with the other synchronized
   * fire methods on this controller.
   */
  public synchronized void fireStavkeAdded(Racun racun, Stavka[] stavka) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Fireing stavke added");
    }
      
    RacunStavkeEvent evt = new RacunStavkeEvent(this, racun, stavka);
    
    RacunListener[] listeners = listenerList.getListeners(RacunListener.class);
    for (RacunListener listener : listeners) {
      listener.stavkeAdded(evt);
    }
  }
  
  /**
   * Wraps the single item in an array and delegates, so listeners always receive the array form.
   */
  public void fireStavkeRemoved(Racun racun, Stavka stavka) {
    fireStavkeRemoved(racun, new Stavka[]{stavka});
  }
  
  public synchronized void fireStavkeRemoved(Racun racun, Stavka[] stavke) {
    RacunStavkeEvent evt = new RacunStavkeEvent(this, racun, stavke);
    
    RacunListener[] listeners = listenerList.getListeners(RacunListener.class);
    for (RacunListener listener : listeners) {
      listener.stavkeRemoved(evt);
      
    }
  }
  
  /**
   * @param stavke -  narudzbe koje je potrebno ispisati
   */
  public synchronized void fireNarudzbePrinted(Stavka[] stavke) {
    // This event carries only the items and no bill.
    RacunStavkeEvent evt = new RacunStavkeEvent(this, stavke);
    
    RacunListener[] listeners = listenerList.getListeners(RacunListener.class);
    for (RacunListener listener : listeners) {
      listener.narudzbePrinted(evt);
    }
  }
  
  /**
   * Unlike the item add, remove and print events, this dispatch is not synchronized.
   */
  public void fireCjenikChanged(Racun racun) {
    RacunEvent evt = new RacunEvent(this, racun);
    RacunListener[] listeners = listenerList.getListeners(RacunListener.class);
    for (RacunListener listener : listeners) {
      listener.cjenikChanged(evt);
    }
  }
  
  
  /**
   * Wraps the single item in an array and delegates, the same way as fireStavkeRemoved.
   */
  public void fireKomentarStavkeAdded(Stavka stavka) {
    fireKomentarStavkeAdded(new Stavka[]{stavka});
  }
  
  public void fireKomentarStavkeAdded(Stavka[] stavke) {
    RacunStavkeEvent evt = new RacunStavkeEvent(this, stavke);
    
    RacunListener[] listeners = listenerList.getListeners(RacunListener.class);
    for (RacunListener listener : listeners) {
      listener.komentarAdded(evt);
    }
  }
  
  public void fireKolicinaStavkeChanged(Stavka stavka) {
    fireKolicinaStavkeChanged(new Stavka[]{stavka});
  }
  
  public void fireKolicinaStavkeChanged(Stavka[] stavke) {
    RacunStavkeEvent evt = new RacunStavkeEvent(this, stavke);
    
    RacunListener[] listeners = listenerList.getListeners(RacunListener.class);
    for (RacunListener listener : listeners) {
      listener.kolicinaChanged(evt);
    }
  }
  
  public void blockInteractiveInput() {
    if (LOG.isDebugEnabled()) {  
      LOG.info("Blocking interactive input...");
    }
  }
  
  public void unblockInteractiveInput() {
    if (LOG.isDebugEnabled()) {
      LOG.info("Unblocking...");
    }
  }
  
  /**
   * Set true by refreshKasa; only setRefreshContext clears it again.
   */
  public boolean isRefreshContext() {
    return refreshContext;
  }
  
  public void setRefreshContext(boolean refreshContext) {
    this.refreshContext = refreshContext;
  }
  
  public ApplicationContext getApplicationContext() {
    return application.getApplicationContext();
  }
  
  public boolean isAnyPMSEnabled() {
    return application.isAnyPMSEnabled();
  }
  
  public boolean isLicenceValid(LicenceType type) {
    return application.isLicenceValid(type);
  }
  
  public List<KomponentaStola> getKomponenteStola() {
      return grafickeKomponenteStola;
  }
  
  public List<String> getGraphicTableLayouts() {
      return graphicTableLayouts;
  }
  
  /**
   * Scans the layer's cached items for the first one with both coordinates equal; for example, (2,
   * 3) matches only an item at x 2 and y 3. A layer that is not cached makes get return null and
   * the loop throw NullPointerException.
   */
  public MenuItem getMenuItemByPosition(MenuSloj sloj, int x, int y) {
      for (MenuItem item : menuItems.get(sloj)) {
          if (item.getX() == x) {
              if (item.getY() == y) {
                  return item;
              }
          }
      }
      return null;
  }
  
  /**
   * Returns the cached list itself, or null for a layer that is not cached.
   */
  public List<MenuItem> getMenuItemsBySloj(MenuSloj sloj) {
    return menuItems.get(sloj);
  }
  
  /**
   * Compares with equals rather than identity, so an equal but distinct listener counts as
   * present.
   */
  public boolean containsRacunListener(RacunListener racunListener) {
    RacunListener[] listeners = listenerList.getListeners(RacunListener.class);
    
    for (RacunListener listener : listeners) {
      if (listener.equals(racunListener)) {
          return true;
      }
    }
    return false;
  }
  
  /**
   * EventListenerList does not reject duplicates, so adding the same listener twice makes it
   * receive each bill event twice.
   */
  public void addRacunListener(RacunListener racunListener) {
    listenerList.add(RacunListener.class, racunListener);
  }
  
  /**
   * Each call removes at most one registration of the listener, so a listener added twice needs
   * two removals.
   */
  public void removeRacunListener(RacunListener l) {
      if (LOG.isDebugEnabled()) {
          LOG.debug("Removing racun listener");
      }
    listenerList.remove(RacunListener.class, l);
  }
}
