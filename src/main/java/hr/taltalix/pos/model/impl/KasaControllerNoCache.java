/*
 * Gives the point-of-sale screens one entry point for the current cash register's data: bills,
 * waiters, price lists, payment types, menu layers, reports, export and backup. Nearly every
 * method resolves the register through getKasa, which reloads it from KasaService by the stored
 * register code, so results follow the current stored state and no entity is kept between calls.
 * The constructor must finish first: it pulls each service bean out of the application, resolves
 * the default price list code, and registers this controller with the SecurityController. Methods
 * that take a Stol treat null or a table number of -1 as "no table filter" and call the wider
 * service query. Listeners of two kinds share one EventListenerList, and the fire methods notify
 * them synchronously on the calling thread.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.licences.LicenceType;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.SecurityController;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.GrupaStavaka;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.KeyboardItem;
import hr.taltalix.pos.data.KomponentaStola;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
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

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;

/**
 * Aside from the two codes below, instances hold only service references, so there is no cache to
 * clear or refresh between calls.
 */
public class KasaControllerNoCache  implements KasaController {
  /**
   * One logger for all instances; in this class it is used only by getFunkcija, to record failed
   * bean lookups at debug level.
   */
  static Log logger = LogFactory.getLog(KasaControllerNoCache.class);


  /**
   * Code of the register this controller serves. It is read once in the constructor and not
   * reassigned, and getKasa uses it on every call to load the register again.
   */
  private String kasaSifra;
  /**
   * Only the code of the default price list is kept, not the Cjenik object, so getDefaultCjenik
   * always loads a fresh copy for the current register. It is set in the constructor and replaced
   * by setDefaultCjenik.
   */
  private String defaultCjenikSifra;

  /**
   * Source of the service beans, the Spring application context, licence checks and the Kasa
   * pushed back by refreshKasa.
   */
  private KagApplication application;

  /**
   * Holds both StanjeBlagajneListener and RacunListener entries, each stored under its own class
   * key. It is protected so subclasses can fire through it.
   */
  protected EventListenerList listenerList = new EventListenerList();
  private RacunService racunService;
  private KasaService kasaService;
  private ArtikalService artikalService;
  private KonobarService konobarService;
  private VrstaNaplateService vrstaNaplateService;
  private CjenikService cjenikService;
  private MjestoTroskaService mjestoTroskaService;
  private SecurityController securityController;
  private MenuItemService menuItemService;

  /**
   * A null application is rejected at once. The register code is taken before any service is used.
   * cjenikService must be assigned before the default price list lookup that follows it. If that
   * lookup finds no price list, calling getSifra on the null result throws NullPointerException
   * and construction fails.
   */
  public KasaControllerNoCache(KagApplication application) {
    if(null == application){
      throw new IllegalArgumentException();
    }
    kasaSifra = application.getKasa().getSifra();
    this.application = application;
    this.racunService = (RacunService)this.application.getBean("racunService");
    this.kasaService = (KasaService)this.application.getBean("kasaService");
    this.konobarService = (KonobarService)this.application.getBean("konobarService");
    this.vrstaNaplateService = (VrstaNaplateService)this.application.getBean("vrstaNaplateService");
    this.cjenikService = (CjenikService)this.application.getBean("cjenikService");
    this.artikalService = (ArtikalService)this.application.getBean("artikalService");
    // The lookup uses the register object held by the application, not getKasa, because
    // kasaService is already set but the application's own Kasa is the one the code in it refers
    // to.
    defaultCjenikSifra = cjenikService.findByKasaSifra(application.getKasa(), application.getKasa().getDefaultCjenikSifra()).getSifra();
    this.mjestoTroskaService = (MjestoTroskaService)this.application.getBean("mjestoTroskaService");
    this.menuItemService = (MenuItemService)this.application.getBean("menuItemService");
    // Runs last, so every service field is already assigned when the SecurityController receives
    // this controller.
    this.securityController();
  }
  
  /**
   * Fetched from the Spring context itself rather than through application.getBean, then given a
   * back-reference to this controller through setKasaController.
   */
  private void securityController(){
    this.securityController = (SecurityController)this.application.getApplicationContext().getBean("securityController");
    this.securityController.setKasaController(this);
  }

  public SecurityController getSecurityController() {
    return this.securityController;
  }
  
  
  //TODO: otipkavanje normativa za PMS-ove
  public boolean isAnyPMSEnabled(){
    // Returns the constant false, whatever the configuration.
    return false;
  }

  /**
   * Delegates the licence check to the application unchanged.
   */
  public boolean isLicenceValid(LicenceType licence) {
    return this.application.isLicenceValid(licence);
  }

  /**
   * A waiter is required. With no table, or table number -1, every open bill of that waiter on
   * this register is returned. Otherwise only that table's bills are returned.
   */
  public Collection<Racun> getOtvoreniRacuni(Konobar konobar, Stol stol) {
    if(null == konobar ){
        throw new IllegalArgumentException();
    }
    if (null == stol || stol.getBroj() == -1) {
        return this.racunService.findOtvoreni(getKasa(), konobar);
    }
    return this.racunService.findOtvoreni(getKasa(), konobar, stol);
  }

  /**
   * Neither the waiter nor the date is checked here; both are passed to the service as given.
   */
  public Collection<Racun> getZatvoreniRacuni(Konobar konobar, Date datum) {
    Kasa kasa = getKasa();
    return this.racunService.findZatvoreni(kasa, konobar, datum);
  }

  public Collection<Racun> getStorniraniRacuni(Konobar konobar, Date datum) {
    Kasa kasa = getKasa();
    return this.racunService.findStornirani(kasa, konobar, datum);
  }

  public Collection<Racun> getPonisteniRacuni(Konobar konobar, Date datum) {
    Kasa kasa = getKasa();
    return this.racunService.findPonisteni(kasa, konobar, datum);
  }

  /**
   * The variant without a waiter. The null or -1 table rule works as in the waiter overload, so a
   * null table lists every open bill on the register.
   */
  public Collection<Racun> getOtvoreniRacuni(Stol stol) {
    Kasa kasa = getKasa();
    if (null == stol || stol.getBroj() == -1) {
        return this.racunService.findOtvoreni(kasa);
    }
    return this.racunService.findOtvoreni(kasa, stol);
  }

  public Collection<Racun> getSviZatvoreniRacuni(Date datum) {
    Kasa kasa = getKasa();
    return this.racunService.findZatvoreni(kasa, datum);
  }

  public Collection<Racun> getSviStorniraniRacuni(Date datum) {
    Kasa kasa = getKasa();
    return this.racunService.findStornirani(kasa, datum);
  }

  public Collection<Racun> getSviPonisteniRacuni(Date datum) {
    Kasa kasa = getKasa();
    return this.racunService.findPonisteni(kasa, datum);
  }

  /**
   * Returns the cost centres that the service links to the current register.
   */
  public Collection<MjestoTroska> getValidMjestaTroska() {
    Kasa kasa = getKasa();
    return this.mjestoTroskaService.findByKasa(kasa);
  }


  /**
   * Despite the name, this registers a StanjeBlagajneListener under that class key.
   * fireStanjeBlagajneListeners, called from refreshKasa, is what reaches it.
   */
  public void addDatumListener(StanjeBlagajneListener listener) {
        this.listenerList.add(StanjeBlagajneListener.class, listener);
  }

  public void removeDatumListener(StanjeBlagajneListener listener) {
        this.listenerList.remove(StanjeBlagajneListener.class, listener);
  }

  /**
   * Takes a Cjenik object, while the Long overload below calls the service's ByRedosljed query
   * with only the price list id.
   */
  public Collection<VrstaNaplate> getCjeniciVrstaNaplate(Cjenik cjenik) {
      return this.vrstaNaplateService.findAktivniCjeniciVrsteNaplate(cjenik);
  }

  public Collection<VrstaNaplate> getCjeniciVrstaNaplate(Long cjenikId) {
      return this.vrstaNaplateService.findAktivniCjeniciVrsteNaplateByRedosljed(cjenikId);
  }

  /**
   * getListenerList returns class keys and listeners in alternating slots. The instanceof test
   * skips the class entries and picks the listeners. Because the test is by type rather than by
   * key, a RacunListener that also implements StanjeBlagajneListener is notified too. The event
   * carries the date of a register loaded fresh for this call.
   */
  protected void fireStanjeBlagajneListeners() {
    Object[] listenerList = this.listenerList.getListenerList();

    DatumEvent evt = new DatumEvent(this, getKasa().getDatum());
    for (Object obj : listenerList) {
        if (obj instanceof StanjeBlagajneListener) {
            ((StanjeBlagajneListener)obj).datumCahnged(evt);
        }
    }
  }

  public CjenikVrstaNaplate getCjenikVrstaNaplate(Cjenik cjenik, VrstaNaplate vrstaNaplate) {
    return this.vrstaNaplateService.findCjenikVrstaNaplate(cjenik, vrstaNaplate);
  }


  /**
   * A private id-based lookup whose only caller is isVrstaNaplateValid.
   */
  private CjenikVrstaNaplate getCjenikVrstaNaplate(Long cjenikId, VrstaNaplate vrstaNaplate) {
    return this.vrstaNaplateService.findCjenikVrstaNaplate(cjenikId, vrstaNaplate);
  }

  /**
   * Publishes the report request as a Spring event, and the default multicaster runs its listeners
   * synchronously. If none of them marks the event consumed, IllegalStateException is thrown, so a
   * request no listener handles always fails.
   */
  public void ispisIzvjestaja(Konobar konobar, String report, Collection<Argument> args) {
    IzvjestajEvent evt = new IzvjestajEvent(this, getKasa(), konobar, report, args);
    this.application.getApplicationContext().publishEvent(evt);
    if (evt.isConsumed()) {
        return;
    }
    throw new IllegalStateException();
  }

  /**
   * The date is formatted to text and parsed back, so innerDate keeps only what TextFormatter's
   * date text holds. innerDate is used for the register-date comparison and for the event, while
   * the open-bill and closed-bill queries below receive the raw date.
   */
  public void izvozPrometnihPodataka(Date date) throws UserException {
    String prompt = TextFormatter.getDate(date);
    Date innerDate = TextFormatter.string2Date(prompt);

    Kasa kasa = getKasa();
    // The register check applies only when exporting the register's current day. If entry is still
    // allowed on that day, the export is refused as "register not closed". Earlier days skip this
    // check.
    if (innerDate.equals(kasa.getDatum())) {
        if (this.kasaService.findIsDozvoljenUnos(kasa)) {
            throw new UserException(BUNDLE.getString("error.kasa.nijezatvorena"));
        }
    }
    // Any open bill on that date blocks the export. For example, one open bill gives a size of 1
    // and a UserException.
    if (this.racunService.findOtvoreni(kasa, date).size() > 0) {
        throw new UserException(BUNDLE.getString("error.kasa.neSmijeImatiOtvoreneRc"));
    }
    // At least one closed or cancelled bill must exist, so a day with no completed bills cannot be
    // exported.
    if (this.racunService.findZatvoreniIStornirani(kasa, date).size() < 1) {
        throw new UserException(BUNDLE.getString("error.kasa.moraImatiBar1zatvoreniRc"));
    }
    IzvozEvent evt;
    try {
        // Any exception while building or publishing the event is replaced by a UserException
        // whose text ends with the formatted date and "!". The original exception is not kept.
        evt = new IzvozEvent(this, kasa, "0", application.getApplicationContext(), innerDate);
        application.getApplicationContext().publishEvent(evt);
    }
    catch (Exception ex) {
        throw new UserException(BUNDLE.getString("error.greskaUKomunikacijiNijeMogucePrenjetiPodatke")+prompt+"!");
    }
    // A consumed event means some export listener took the data. Otherwise the error reports that
    // no export add-on is present.
    if (evt.isConsumed()) {
        return;
    }
    throw new UserException(BUNDLE.getString("error.nePostojiDodatakZaIzvoz"));
  }

  /**
   * Queries the service on every call, with no caching. If no register has the stored code, it
   * returns the service's result for a missing code, and callers that dereference it, such as the
   * one in izvozPrometnihPodataka, then fail.
   */
  public Kasa getKasa() {
    return this.kasaService.findBySifra(kasaSifra);
  }

  /**
   * Counts by waiter alone; the register is not passed to the service here.
   */
  public int countOtvoreniRacuni(Konobar konobar) {
    return this.racunService.countOtvoreniRacuni(konobar);
  }

  public Collection<Racun> getOtvoreniRacuniZaStolove() {
    return this.racunService.findOtvoreniSaStolovima(getKasa());
  }

  /**
   * The register is loaded here and passed with the date, waiter and table, so the service decides
   * for this register only.
   */
  public boolean canSetStol(Konobar konobar, Date datum, Stol stol) {
    Kasa kasa = getKasa();
    return this.racunService.canSetStol(kasa, datum, konobar, stol);
  }
  public void removeKonobar(Konobar konobar) {
  }

  public Collection<Konobar> getKonobari() {
    return this.konobarService.findByKasaAktivni(getKasa());
  }

  /**
   * Checks the code passed in, not the stored kasaSifra, so it can test any register.
   */
  public boolean kasaExists(String kasaSifra) {
    return kasaService.findBySifra(kasaSifra) != null;
  }

  /**
   * The assortment may be refreshed only when the current register has no open bills.
   */
  public boolean canRefreshAsortiman() {
    return !this.racunService.hasOtvoreniRacuni(getKasa());
  }

  /**
   * Hands a freshly loaded register to the application first and only then notifies the listeners,
   * so anything they read from the application already sees the new state and date.
   */
  public void refreshKasa() {
    Kasa kasa = getKasa();
    this.application.setKasa(kasa);
    fireStanjeBlagajneListeners();
  }

  public String getStanjeBlagajne(Date datum) {
    return this.kasaService.findStanjeBlagajne(getKasa(), datum);
  }

  /**
   * A null directory is rejected before the bean is looked up. The processor gets the register and
   * the target directory before finish is called, and that order matters because finish works from
   * what the setters stored.
   */
  public void backup(String dir) {
    if (null == dir) {
        throw new IllegalArgumentException();
    }
    FileBackupProcessor backup = (FileBackupProcessor)application.getBean("fileBackupProcessor");

    backup.setKasa(getKasa());
    backup.setDirectory(new File(dir));
    backup.finish();
  }

  /**
   * Looks up a waiter on this register who already has this password. The password is allowed if
   * nobody has it or if the owner equals the given waiter. For example, if waiter A asks for a
   * password held by waiter B, the result is false. The newKonobar flag is only passed to the
   * service.
   */
  public boolean canSetLozinka(Konobar konobar, String lozinka, boolean newKonobar) {
    Konobar tempKonobar = this.konobarService.findByKasaLozinka(getKasa(), lozinka, newKonobar);
    if (null == tempKonobar || tempKonobar.equals(konobar)) {
        return true;
    }
    return false;
  }

  /**
   * Limited to this register and to its current year, which is passed as an Integer.
   */
  public boolean hasOtvoreniRacuni(Konobar konobar) {
    Kasa kasa = getKasa();

    return this.racunService.hasOtvoreniRacuni(kasa, Integer.valueOf(kasa.getGodina()), konobar);
  }

  /**
   * The same check as above for the register's year, but without the register argument, so it
   * covers open bills on all registers.
   */
  public boolean hasOtvoreniRacuniAllKase(Konobar konobar) {
    Kasa kasa = getKasa();
    return this.racunService.hasOtvoreniRacuni(Integer.valueOf(kasa.getGodina()), konobar);
  }

  /**
   * Reloads the price list by its stored code each time, so later edits to that price list are
   * seen.
   */
  public Cjenik getDefaultCjenik() {
    return this.cjenikService.findByKasaSifra(getKasa(), this.defaultCjenikSifra);
  }

  /**
   * Only the code is stored, and a null price list is refused with a message taken from BUNDLE.
   * The code is not checked against the current register here, but getDefaultCjenik looks it up
   * within the register.
   */
  public void setDefaultCjenik(Cjenik cjenik) {
    if (null == cjenik) {
        throw new IllegalArgumentException(BUNDLE.getString("error.zadaniCjenikNeSmijeBitiNull"));
    }
    this.defaultCjenikSifra = cjenik.getSifra();
  }

  public Collection<? extends Cjenik> getAktivniCjenici() {
    return this.cjenikService.findAktivniByKasa(getKasa());
  }

  /**
   * A null layer name returns null without querying the service.
   */
  public MenuSloj getSloj(String menuSloj) {
    if (null == menuSloj) {
        return null;
    }
    return this.kasaService.findMenuSloj(getKasa(), menuSloj);
  }

  public MenuSloj getFirstSloj() {
    return this.kasaService.findFirstMenuSloj(getKasa());
  }

  public MenuSloj getStalniMenuSloj() {
    return this.kasaService.findStalniMenuSloj(getKasa());
  }

  public MenuSloj getMaliStalniMenuSloj() {
    return this.kasaService.findMaliMenuSloj(getKasa());
  }

  /**
   *
   * @return Set vrsta naplate kase
   */
  public Set<VrstaNaplate> getVrsteNaplate() {
    // Copies the service result into a new HashSet, so entries that are equal collapse into one
    // and the iteration order is not defined.
    return new HashSet(this.vrstaNaplateService.findByKasa(getKasa()));
  }

  public Collection<? extends MenuSloj> getNestalniMenuSlojevi() {
    return this.kasaService.findSlojevi(getKasa());
  }

  /**
   * TODO: nije ista metoda ko i gore
   */
  public Collection<? extends MenuSloj> getGrupeArtikalaMenuSlojevi() {
    return null;
  }

  /**
   * Resolves the default payment type from the code stored on the freshly loaded register.
   */
  public VrstaNaplate getDefaultVrstaNaplate() {
    Kasa kasa = getKasa();
    return this.vrstaNaplateService.findByKasaSifra(kasa, kasa.getDefaultVrstaNaplateSifra());
  }

  public boolean cjenikContains(Cjenik cjenik, Artikal artikal) {
    return this.artikalService.findCjenikContainsArtikal(cjenik, artikal);
  }

  /**
   * True when the service lists at least one payment type for the price list.
   */
  public boolean hasVrsteNaplate(Cjenik cjenik) {
    return !this.vrstaNaplateService.findByCjenik(cjenik).isEmpty();
  }

  public Collection<ArtikalCjenika> getArtikliCjenika(Cjenik cjenik) {
    return this.artikalService.findArtikliCjenika(cjenik);
  }

  public Collection<ArtikalCjenika> getArtikliCjenika(Long cjenikId) {
    return this.artikalService.findArtikliCjenika(cjenikId);
  }

  /**
   * A null price list or code returns null at once and never reaches the service.
   */
  public ArtikalCjenika getArtikalCjenikaBySifra(Cjenik cjenik, String sifra) {
    if(null == cjenik || null == sifra){
      return null;
    }
    return this.artikalService.findArtikalCjenika(cjenik, sifra);
  }

  public ArtikalCjenika getArtikalCjenikaBySifra(Long cjenikId, String sifra) {
    //TODO: implementiraj
    return null;
  }

  /**
   * Matches by the waiter's code within the current register, so a null waiter fails on getSifra.
   */
  public boolean konobarExists(Konobar konobar) {
    return konobarService.konobarExists(getKasa(), konobar.getSifra());
  }

  //TODO: do ovih metoda biraj izmedju Collection i List
  public Collection<MenuSloj> getMenuSlojevi() {
    return kasaService.findSlojevi(getKasa());
  }

  public Cjenik getFirstCjenik() {
    return cjenikService.findFirst(getKasa());
  }

  public Collection<? extends KeyboardItem> getKeyboardItems() {
    return kasaService.findKeyboardItems(getKasa());
  }

  public KeyboardItem getKeyboardItem(String key) {
    // A null key returns null without a query.
    if(null == key) return null;
    return kasaService.findKeyboardItem(getKasa(),key);
  }

  public Collection<? extends GrupaStavaka> getGrupeStavaka() {
    return kasaService.findGrupeStavaka(getKasa());
  }

  public Set<? extends Tekst> getPoruke() {
    // Both text getters copy into a HashSet, which drops equal entries and leaves the order
    // undefined.
    return new HashSet(kasaService.findPoruke(getKasa()));
  }

  public Set<? extends Tekst> getKomentariStavke() {
    return new HashSet(kasaService.findKomentari(getKasa()));
  }

  /**
   * The bean name is predmetSifra, an underscore, then key, so "RAC" and "F1" give "RAC_F1". Any
   * failure, including a missing bean, a bean of the wrong type or a null argument, is logged at
   * debug level and gives null, so callers must check for null.
   */
  public Funkcija getFunkcija(String key, String predmetSifra) {
    try {
      return (Funkcija) application.getBean(predmetSifra.concat("_").concat(key));
    } catch (Exception e) {
      logger.debug(e.getMessage(), e);
    }
    return null;
  }

  /**
   * The first of the open-bill navigation methods. A waiter is required, and the null or -1 table
   * rule picks between the whole-waiter and per-table queries. The last, first, previous and next
   * methods all follow this pattern.
   */
  public Racun getLastOtvoreniRacun(Konobar konobar, Stol stol) {
    if(null == konobar){
        throw new IllegalArgumentException();
    }
    if(null == stol || stol.getBroj() == -1) {
        return this.racunService.findLastOtvoreni(getKasa(), konobar);
    }
    return this.racunService.findLastOtvoreni(getKasa(), konobar, stol);
  }

  /**
   * Both the bill and the waiter must be non-null before the table rule decides which query is
   * asked.
   */
  public boolean isLastOtvoreniRacun(Racun racun, Konobar konobar, Stol stol) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    if (null == stol || stol.getBroj() == -1) {
        return this.racunService.isLastOtvoreni(getKasa(), konobar, racun);
    }
    return this.racunService.isLastOtvoreni(getKasa(), konobar, stol, racun);
  }

  public Racun getFirstOtvoreniRacun(Konobar konobar, Stol stol) {
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    if (null == stol || stol.getBroj() == -1) {
        return this.racunService.findFirstOtvoreni(getKasa(), konobar);
    }
    return this.racunService.findFirstOtvoreni(getKasa(), konobar, stol);
  }

  /**
   * Inverts the service's has-open-bills answer, so true means nothing is open for that waiter, or
   * for that waiter at that table.
   */
  public boolean isOtvoreniRacuniEmpty(Konobar konobar, Stol stol) {
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    if (null == stol || stol.getBroj() == -1) {
        return !this.racunService.hasOtvoreni(getKasa(), konobar);
    }
    return !this.racunService.hasOtvoreni(getKasa(), konobar, stol);
  }

  public boolean isFirstOtvoreniRacun(Racun racun, Konobar konobar, Stol stol) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    if (null == stol || stol.getBroj() == -1) {
        return this.racunService.isFirstOtvoreni(getKasa(), konobar, racun);
    }
    return this.racunService.isFirstOtvoreni(getKasa(), konobar, stol, racun);
  }

  /**
   * The bill given is the reference point, and the service returns the open bill before it.
   * Together with the next, first and last methods this gives paging through a waiter's open
   * bills.
   */
  public Racun getPreviousOtvoreniRacun(Racun racun, Konobar konobar, Stol stol) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    if (null == stol || stol.getBroj() == -1) {
        return this.racunService.findPreviousOtvoreni(getKasa(), konobar, racun);
    }
    return this.racunService.findPreviousOtvoreni(getKasa(), konobar, stol, racun);
  }

  public Racun getNextOtvoreniRacun(Racun racun, Konobar konobar, Stol stol) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    if (null == stol || stol.getBroj() == -1) {
        return this.racunService.findNextOtvoreni(getKasa(), konobar, racun);
    }
    return this.racunService.findNextOtvoreni(getKasa(), konobar, stol, racun);
  }

  /**
   * The waiter-less navigation family begins here. No argument is required here, and a null or -1
   * table means all open bills of the register.
   */
  public Racun getLastOtvoreniRacun(Stol stol) {
    if (null == stol || stol.getBroj() == -1) {
        return this.racunService.findLastOtvoreni(getKasa());
    }
    return this.racunService.findLastOtvoreni(getKasa(), stol);
  }

  /**
   * Only the bill is checked for null. The table may be null and then widens the query to the
   * whole register.
   */
  public boolean isLastOtvoreniRacun(Racun racun, Stol stol) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == stol || stol.getBroj() == -1) {
        return this.racunService.isLastOtvoreni(getKasa(), racun);
    }
    return this.racunService.isLastOtvoreni(getKasa(), stol, racun);
  }

  public Racun getFirstOtvoreniRacun(Stol stol) {
    if (null == stol || stol.getBroj() == -1) {
        return this.racunService.findFirstOtvoreni(getKasa());
    }
    return this.racunService.findFirstOtvoreni(getKasa(), stol);
  }

  public boolean isOtvoreniRacuniEmpty(Stol stol) {
    if (null == stol || stol.getBroj() == -1) {
        return !this.racunService.hasOtvoreni(getKasa());
    }
    return !this.racunService.hasOtvoreni(getKasa(), stol);
  }

  public boolean isFirstOtvoreniRacun(Racun racun, Stol stol) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == stol || stol.getBroj() == -1) {
        return this.racunService.isFirstOtvoreni(getKasa(), racun);
    }
    return this.racunService.isFirstOtvoreni(getKasa(), stol, racun);
  }

  public Racun getPreviousOtvoreniRacun(Racun racun, Stol stol) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == stol || stol.getBroj() == -1) {
        return this.racunService.findPreviousOtvoreni(getKasa(), racun);
    }
    return this.racunService.findPreviousOtvoreni(getKasa(), stol, racun);
  }

  public Racun getNextOtvoreniRacun(Racun racun, Stol stol) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == stol || stol.getBroj() == -1) {
        return this.racunService.findNextOtvoreni(getKasa(), racun);
    }
    return this.racunService.findNextOtvoreni(getKasa(), stol, racun);
  }

  /**
   * The closed-bill navigation methods that take a waiter check only the waiter and the bill. The
   * date goes to the service unchecked.
   */
  public Racun getLastZatvoreniRacun(Konobar konobar, Date datum) {
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findLastZatvoreni(kasa, konobar, datum);
  }

  public boolean isLastZatvoreniRacun(Konobar konobar, Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.isLastZatvoreni(kasa, konobar, datum, racun);
  }

  public Racun getFirstZatvoreniRacun(Konobar konobar, Date datum) {
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findFirstZatvoreni(kasa, konobar, datum);
  }

  public boolean isZatvoreniRacuniEmpty(Konobar konobar, Date datum) {
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return !this.racunService.hasZatvoreni(kasa, konobar, datum);
  }

  public boolean isFirstZatvoreniRacun(Konobar konobar, Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.isFirstZatvoreni(kasa, konobar, datum, racun);
  }

  public Racun getPreviousZatvoreniRacun(Konobar konobar, Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findPreviousZatvoreni(kasa, konobar, datum, racun);
  }

  public Racun getNextZatvoreniRacun(Konobar konobar, Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findNextZatvoreni(kasa, konobar, datum, racun);
  }

  /**
   * The date-only overloads of closed-bill navigation require a non-null date instead, because it
   * is their only filter.
   */
  public Racun getLastZatvoreniRacun(Date datum) {
    if (null == datum) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findLastZatvoreni(kasa, datum);
  }

  public boolean isLastZatvoreniRacun(Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == datum) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.isLastZatvoreni(kasa, datum, racun);
  }

  public Racun getFirstZatvoreniRacun(Date datum) {
    if (null == datum) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findFirstZatvoreni(kasa, datum);
  }

  /**
   * Returns true when the service reports no closed bills on that date for the register.
   */
  public boolean isZatvoreniRacuniEmpty(Date datum) {
    if (null == datum) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return !this.racunService.hasZatvoreni(kasa, datum);
  }

  public boolean isFirstZatvoreniRacun(Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == datum) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.isFirstZatvoreni(kasa, datum, racun);
  }

  public Racun getPreviousZatvoreniRacun(Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == datum) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findPreviousZatvoreni(kasa, datum, racun);
  }

  public Racun getNextZatvoreniRacun(Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == datum) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findNextZatvoreni(kasa, datum, racun);
  }

  /**
   * The cancelled-bill navigation methods start here and copy the closed-bill checks: the waiter
   * overloads require the waiter and bill, and the date overloads require the date and bill.
   */
  public Racun getLastPonisteniRacun(Konobar konobar, Date datum) {
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findLastPonisteni(kasa, konobar, datum);
  }

  public boolean isLastPonisteniRacun(Konobar konobar, Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.isLastPonisteni(kasa, konobar, datum, racun);
  }

  public Racun getFirstPonisteniRacun(Konobar konobar, Date datum) {
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findFirstPonisteni(kasa, konobar, datum);
  }

  public boolean isPonisteniRacuniEmpty(Konobar konobar, Date datum) {
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return !this.racunService.hasPonisteni(kasa, konobar, datum);
  }

  public boolean isFirstPonisteniRacun(Konobar konobar, Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.isFirstPonisteni(kasa, konobar, datum, racun);
  }

  public Racun getPreviousPonisteniRacun(Konobar konobar, Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findPreviousPonisteni(kasa, konobar, datum, racun);
  }

  public Racun getNextPonisteniRacun(Konobar konobar, Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findNextPonisteni(kasa, konobar, datum, racun);
  }

  public Racun getLastPonisteniRacun(Date datum) {
    if (null == datum) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findLastPonisteni(kasa, datum);
  }

  public boolean isLastPonisteniRacun(Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == datum) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.isLastPonisteni(kasa, datum, racun);
  }

  public Racun getFirstPonisteniRacun(Date datum) {
    if (null == datum) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findFirstPonisteni(kasa, datum);
  }

  public boolean isPonisteniRacuniEmpty(Date datum) {
    if (null == datum) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return !this.racunService.hasPonisteni(kasa, datum);
  }

  public boolean isFirstPonisteniRacun(Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == datum) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.isFirstPonisteni(kasa, datum, racun);
  }

  public Racun getPreviousPonisteniRacun(Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == datum) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findPreviousPonisteni(kasa, datum, racun);
  }

  public Racun getNextPonisteniRacun(Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == datum) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findNextPonisteni(kasa, datum, racun);
  }

  /**
   * The reversed-bill family follows the same checks as the closed and cancelled families, with
   * only the service method names changed.
   */
  public Racun getLastStorniraniRacun(Konobar konobar, Date datum) {
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findLastStornirani(kasa, konobar, datum);
  }

  public boolean isLastStorniraniRacun(Konobar konobar, Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.isLastStornirani(kasa, konobar, datum, racun);
  }

  public Racun getFirstStorniraniRacun(Konobar konobar, Date datum) {
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findFirstStornirani(kasa, konobar, datum);
  }

  public boolean isStorniraniRacuniEmpty(Konobar konobar, Date datum) {
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return !this.racunService.hasStornirani(kasa, konobar, datum);
  }

  public boolean isFirstStorniraniRacun(Konobar konobar, Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.isFirstStornirani(kasa, konobar, datum, racun);
  }

  public Racun getPreviousStorniraniRacun(Konobar konobar, Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findPreviousStornirani(kasa, konobar, datum, racun);
  }

  public Racun getNextStorniraniRacun(Konobar konobar, Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == konobar) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findNextStornirani(kasa, konobar, datum, racun);
  }

  public Racun getLastStorniraniRacun(Date datum) {
    if (null == datum) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findLastStornirani(kasa, datum);
  }

  public boolean isLastStorniraniRacun(Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == datum) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.isLastStornirani(kasa, datum, racun);
  }

  public Racun getFirstStorniraniRacun(Date datum) {
    if (null == datum) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findFirstStornirani(kasa, datum);
  }

  public boolean isStorniraniRacuniEmpty(Date datum) {
    if (null == datum) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return !this.racunService.hasStornirani(kasa, datum);
  }

  public boolean isFirstStorniraniRacun(Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == datum) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.isFirstStornirani(kasa, datum, racun);
  }

  public Racun getPreviousStorniraniRacun(Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == datum) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findPreviousStornirani(kasa, datum, racun);
  }

  public Racun getNextStorniraniRacun(Date datum, Racun racun) {
    if (null == racun) {
        throw new IllegalArgumentException();
    }
    if (null == datum) {
        throw new IllegalArgumentException();
    }
    Kasa kasa = getKasa();
    return this.racunService.findNextStornirani(kasa, datum, racun);
  }
  
  /**
   * Runs the same query as getAktivniCjenici, returned under a non-wildcard type.
   */
  public Collection<Cjenik> getCjenici(){
    return this.cjenikService.findAktivniByKasa(getKasa());
  }
  
  /**
   * Asks the waiter service for the price lists allowed to this waiter, with the flag set to true.
   * The register is not passed, so the result is not limited to the current register here.
   */
  public Collection<Cjenik> getAktivniCjeniciKonobara(Konobar konobar){
    return this.konobarService.findDozvoljeniCjeniciZaKonobara(konobar, true); 
  }
  
  /**
   * Goes through every RacunPrinter bean in the Spring context in the order getBeanNamesForType
   * gives and returns the first that reports itself as default. Each bean is fetched, and so
   * created if needed, until one matches. Null means none is marked default.
   */
  public RacunPrinter getDefaultRacunPrinter() {
    ApplicationContext context = this.application.getApplicationContext();
    String[] names = context.getBeanNamesForType(RacunPrinter.class);
    for (String name : names) {
      RacunPrinter printer = (RacunPrinter) context.getBean(name);
      if (printer.isDefaultPrinter()) return printer;
    }
    return null;    
  }
  
  /**
   * Both getRacun overloads pass the given bill, and with the second one also the waiter, to the
   * service, which returns a freshly loaded instance.
   */
  public Racun getRacun(Racun racun) {
    return this.racunService.find(racun);
  }
  
  public Racun getRacun(Racun racun, Konobar konobar) {
    return this.racunService.find(racun, konobar);
  }
  
  /**
   * A null type is refused. The loop scans the register's payment types for a matching plugin
   * type. Because the set comes from a HashSet, which of two types sharing one plugin type is
   * returned is not defined. Null means no match.
   */
  public VrstaNaplate getVrstaNaplateByType(Integer tipNaplate){
    if(null == tipNaplate){
        throw new IllegalArgumentException("tipNaplate == null");
    }
    for(VrstaNaplate vrstaNaplate : this.getVrsteNaplate()){
      if(tipNaplate.equals(vrstaNaplate.getPluginTip())){
        return  vrstaNaplate;
      }
    }
    return null;
  }

  /**
   * Short-circuits: a null id or payment type gives false without a query. Otherwise the pair is
   * valid only when the service finds the linking record.
   */
  public boolean isVrstaNaplateValid(Long cjenikId, VrstaNaplate vrnap) {
    return null != cjenikId && null != vrnap && null != getCjenikVrstaNaplate(cjenikId, vrnap);
  }

  public Collection<? extends Artikal> getArtikli() {
    return artikalService.findByKasa(getKasa());
  }

  /**
   * The parameter order is the reverse of the service call, which takes the price list first and
   * the code second.
   */
  public ArtikalCjenika getArtikal(String sifra, Cjenik cjenik) {
    return artikalService.findArtikalCjenika(cjenik, sifra);
  }

  public ArtikalCjenika getArtikal(String sifra, Long cjenikId) {
    return artikalService.findArtikalCjenika(cjenikId, sifra);
  }

  /**
   * Passes the filter text through as given; how it matches is left to the service.
   */
  public Collection<ArtikalCjenika> getArtikliCjenikaByFilter(Cjenik cjenik, String filter) {
    return artikalService.findArtikalCjenikaByFilter(cjenik, filter);
  }

  /**
   * getListeners returns a typed copy of the RacunListener entries, so listeners added or removed
   * during the loop do not affect this round. The method is synchronized on the controller, so it
   * does not interleave with the other synchronized fire methods.
   */
  public synchronized void fireStavkeAdded(Racun racun, Stavka[] stavke) {      
    RacunStavkeEvent e = new RacunStavkeEvent(this, racun, stavke);
    RacunListener[] list = (RacunListener[])listenerList.getListeners(RacunListener.class);      
    for (RacunListener k : list) k.stavkeAdded(e);            
  }

  /**
   * Wraps the single item in a one-element array and goes through the synchronized array version.
   */
  public void fireStavkeRemoved(Racun racun, Stavka stavka) {
    fireStavkeRemoved(racun, new Stavka[] {stavka});
  }

  public synchronized void fireStavkeRemoved(Racun racun, Stavka[] stavke) {    
    RacunStavkeEvent e = new RacunStavkeEvent(this, racun, stavke);
    RacunListener[] list = (RacunListener[])listenerList.getListeners(RacunListener.class);
    for (RacunListener k : list) k.stavkeRemoved(e);      
  }

  /**
   * This event is built without a bill, so listeners get only the printed items.
   */
  public synchronized void fireNarudzbePrinted(Stavka[] stavke) {    
    RacunStavkeEvent e = new RacunStavkeEvent(this, stavke);
    RacunListener[] list = (RacunListener[])listenerList.getListeners(RacunListener.class);      
    for (RacunListener k : list) k.narudzbePrinted(e);        
  }

  /**
   * Carries only the bill, since a price list change is not tied to particular items.
   */
  public void fireCjenikChanged(Racun racun) {
    RacunEvent e = new RacunEvent(this, racun);    
    RacunListener[] list = (RacunListener[])listenerList.getListeners(RacunListener.class);
    for (RacunListener k : list) k.cjenikChanged(e);
  }

  /**
   * The single-item overloads of the comment and quantity events wrap the item and fall through to
   * the array versions. Those array versions, like fireCjenikChanged, are not synchronized.
   */
  public void fireKomentarStavkeAdded(Stavka stavka) {
    fireKomentarStavkeAdded(new Stavka[] {stavka});
  }

  public void fireKomentarStavkeAdded(Stavka[] stavke) {
    RacunStavkeEvent e = new RacunStavkeEvent(this, stavke);      
    RacunListener[] list = (RacunListener[])listenerList.getListeners(RacunListener.class);         
    for (RacunListener k : list) k.komentarAdded(e);      
  }

  public void fireKolicinaStavkeChanged(Stavka stavka) {
    fireKolicinaStavkeChanged(new Stavka[] {stavka});
  }

  public void fireKolicinaStavkeChanged(Stavka[] stavke) {
    RacunStavkeEvent e = new RacunStavkeEvent(this, stavke);
    RacunListener[] list = (RacunListener[])listenerList.getListeners(RacunListener.class);
    for (RacunListener k : list) k.kolicinaChanged(e);    
  }

  public void blockInteractiveInput() {
    //TODO: implementation
  }

  public void unblockInteractiveInput() {
    //TODO: implementation tbd
  }

  public boolean isRefreshContext() {
    //TODO: implementation tbd    
    return false;
  }

  public void setRefreshContext(boolean refresh) {
    //TODO: implementation tbd        
  }

  /**
   * Returns the application's Spring context on each call, the same one used for events, printers
   * and the security bean.
   */
  public ApplicationContext getApplicationContext() {
    return application.getApplicationContext();
  }

  /**
   * Asks the menu item service for the item at column x and row y of the given layer.
   */
  public MenuItem getMenuItemByPosition(MenuSloj sloj, int x, int y) {
    return this.menuItemService.findMenuItemByPosition(sloj, x, y);
  }

  public boolean containsRacunListener(RacunListener l) {
    //TODO: implementation tbd            
    return false;
  }

  public List<MenuItem> getMenuItemsBySloj(MenuSloj sloj) {
    //TODO: implementation tbd                
    return null;
  }

  public ArtikalCjenika getArtikalCjenikaByArtikalSifra(Cjenik cjenik, String sifra) {
    //TODO: implementation tbd                    
    return null;
  }

  public boolean hasCjenikVrsteNaplate(Long cjenikId) {
    //TODO: implementation tbd                    
    return false;
  }

  /**
   * Registers under the RacunListener key of the same list that holds the StanjeBlagajneListener
   * entries. That key is what getListeners in the fire methods selects.
   */
  public void addRacunListener(RacunListener l) {
    this.listenerList.add(RacunListener.class, l);
  }

  /**
   * Removing a listener that was never added leaves the list unchanged, which is how
   * EventListenerList behaves.
   */
  public void removeRacunListener(RacunListener l) {
    this.listenerList.remove(RacunListener.class, l);
  }

  public List<KomponentaStola> getKomponenteStola() {
    //TODO: implementacija
    return null;
  }

  public List<String> getGraphicTableLayouts() {
    //TODO: implementacija
    return null;
  }  
}
