/*
 * Implements the register controller by handing almost every query to service beans that the
 * constructor looks up by name from the application, and most queries are scoped to the register
 * that getKasa returns. At construction, and again on refreshKasa, it caches the default price
 * list, the menu layers with their items, and the keyboard items into fields. The other methods
 * read those fields instead of querying the services. The bill navigation methods share one rule:
 * a null table, or a table whose number is -1, means the query ignores tables. One
 * EventListenerList holds both the date listeners and the bill listeners, and the fire methods
 * call them synchronously on the caller's thread.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesDate;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;

/**
 * Kasa controller that keeps part of the data (default cjenik, menu, keyboard items) cached.
 */
@Deprecated
public class KasaControllerPartialCache implements KasaController {

	/**
	 * Written to only by blockInteractiveInput and unblockInteractiveInput, and by getFunkcija
	 * when a function bean cannot be loaded.
	 */
	private static final Log LOG = LogFactory.getLog(KasaControllerPartialCache2.class);
	
	/**
	 * Set once in the constructor, which rejects null. It supplies the service beans, the
	 * application context and the current register.
	 */
	private KagApplication application;
	/**
	 * Holds StanjeBlagajneListener and RacunListener entries side by side, keyed by their class.
	 * Each fire method picks out only its own kind.
	 */
	protected EventListenerList listenerList = new EventListenerList();
	
	private RacunService racunService;
	private KasaService kasaService;
	private ArtikalService artikalService;
	private KonobarService konobarService;
	private VrstaNaplateService vrstaNaplateService;
	private MaticniPodaciFinder gastroFinder;
	private CjenikService cjenikService;
	private MenuItemService menuItemService;
	private SecurityController securityController;
	/**
	 * Only refreshKasa sets this to true, and only setRefreshContext changes it. A caller that
	 * reacts to a refresh must reset it itself.
	 */
	private boolean refreshContext = false;
	
	/**
	 * Found by the register's default code in the constructor, then replaced by a reloaded copy in
	 * cacheAsortiman. setDefaultCjenik can also override it, and that setter rejects null.
	 */
	private Cjenik defaultCjenik;
	
	/**
	 * Non-permanent menu layers as of the last cacheMenu run. getSloj, getFirstSloj and
	 * getNestalniMenuSlojevi read this field and never query the service.
	 */
	private Set<? extends MenuSloj> slojevi;
	
	/**
	 * Menu items keyed by layer. It is filled for each non-permanent layer plus the permanent and
	 * small permanent layers, and getMenuItemByPosition reads from it.
	 */
	private Map<MenuSloj, List<MenuItem>> menuItems;
	private MenuSloj stalniSloj;
	private MenuSloj maliStalniSloj;
	
	/**
	 * Keyboard items cached by cacheMenu. getKeyboardItem scans it with a case-insensitive key
	 * match.
	 */
	protected Set<? extends KeyboardItem> keyboardItems;
	
	private KomponenteStolaService komponenteStolaService;
	
	/**
	 * Throws IllegalArgumentException for a null application. The order of the steps matters: the
	 * service fields must be set before the default price list lookup, before cacheAsortiman and
	 * before cacheMenu, because those read the fields directly.
	 */
	public KasaControllerPartialCache(KagApplication application) {
		if(null==application) {
			throw new IllegalArgumentException();
		}
		this.application = application;
		
		racunService = (RacunService)this.application.getBean("racunService");
		kasaService = (KasaService)this.application.getBean("kasaService");
		konobarService = (KonobarService)this.application.getBean("konobarService");
		vrstaNaplateService = (VrstaNaplateService)this.application.getBean("vrstaNaplateService");
		cjenikService = (CjenikService)this.application.getBean("cjenikService");
		artikalService = (ArtikalService)this.application.getBean("artikalService");
		gastroFinder = (MaticniPodaciFinder)this.application.getBean("gastroFinderDataService");
		// getKasa reads the application's register, so the default price list belongs to whichever
		// register the application holds at this point.
		defaultCjenik = cjenikService.findByKasaSifra(getKasa(), getKasa().getDefaultCjenikSifra());
		menuItemService = (MenuItemService)this.application.getBean("menuItemService");
		
		komponenteStolaService = (KomponenteStolaService) this.application.getBean("komponenteStolaService");
		
		// This runs before cacheAsortiman and cacheMenu. So while setKasaController executes, the
		// menu and keyboard fields of this controller are still null.
		securityController();
		
		cacheAsortiman();
		cacheMenu();
		loadFunkcijeMap();
	}
	
	
	/**
	 * Takes the bean from the application context rather than through application.getBean, and
	 * passes this controller to it.
	 */
	private void securityController() {
		securityController = (SecurityController) application.getApplicationContext().getBean("securityController");
		securityController.setKasaController(this);
	}


	@Override
	public boolean isAnyPMSEnabled() {
		return false;
	}
	
	@Override
	public boolean isLicenceValid(LicenceType type) {
		return application.isLicenceValid(type);
	}

	@Override
	public void removeKonobar(Konobar konobar) {
	}

	private void loadFunkcijeMap() {
	}

	/**
	 * Reloads the default price list by its id, but only when one is set and the service reports
	 * that it exists. Otherwise the field keeps its current value, which may be null. Because it
	 * starts from the current field, a price list chosen through setDefaultCjenik survives a
	 * refreshKasa.
	 */
	private void cacheAsortiman() {
		if(null!=defaultCjenik) {
			if(cjenikService.exists(defaultCjenik)) {
				defaultCjenik = (Cjenik)cjenikService.findById(defaultCjenik.getId());
			}
		}
	}

	/**
	 * Rebuilds the menu caches by assigning new collections, not by clearing the old ones. A
	 * collection already returned by getNestalniMenuSlojevi or getKeyboardItems therefore keeps
	 * its old contents after a refresh.
	 */
	private void cacheMenu() {
		slojevi = new HashSet<MenuSloj>(kasaService.findNestalniSlojevi(getKasa()));
		
		menuItems = new HashMap<MenuSloj, List<MenuItem>>();
		
		slojevi = new HashSet<MenuSloj>(kasaService.findNestalniSlojevi(getKasa()));
		
		// The permanent and small permanent layers are kept apart from slojevi, so getSloj and
		// getFirstSloj never return them. Their items still go into menuItems below.
		stalniSloj = kasaService.findStalniMenuSloj(getKasa());
		maliStalniSloj = kasaService.findMaliMenuSloj(getKasa());
		
		for(MenuSloj sloj:slojevi) {
			menuItems.put(sloj, menuItemService.findAll(sloj));
		}
		
		// Stored under their own layer keys, so getMenuItemByPosition can also answer for the
		// permanent layer grids.
		menuItems.put(stalniSloj, menuItemService.findAll(stalniSloj));
		menuItems.put(maliStalniSloj, menuItemService.findAll(maliStalniSloj));
		
		// Copying into a HashSet drops items that are equal by equals, and the iteration order is
		// left unspecified.
		keyboardItems = new HashSet<KeyboardItem>(kasaService.findKeyboardItems(getKasa()));
	}
	

	@Override
	public SecurityController getSecurityController() {
		return securityController;
	}

	/**
	 * Requires a waiter. A null table or table number -1 returns all of the waiter's open bills on
	 * this register. Any other table, for example number 5, selects the finder that also filters
	 * by that table.
	 */
	@Override
	public Collection<Racun> getOtvoreniRacuni(Konobar konobar, Stol stol) {
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		
		if(null==stol || stol.getBroj()==-1) {
			return racunService.findOtvoreni(getKasa(), konobar);
		} else {
			return racunService.findOtvoreni(getKasa(), konobar, stol);
		}
	}
	
	@Override
	public Collection<Racun> getZatvoreniRacuni(Konobar konobar, Date datum) {
		return racunService.findZatvoreni(getKasa(), konobar, datum);
	}

	@Override
	public Collection<Racun> getStorniraniRacuni(Konobar konobar, Date datum) {
		return racunService.findStornirani(getKasa(), konobar, datum);
	}

	@Override
	public Collection<Racun> getPonisteniRacuni(Konobar konobar, Date datum) {
		return racunService.findPonisteni(getKasa(), konobar, datum);
	}

	/**
	 * Uses the same table rule as the waiter overload but takes no waiter, so it returns open
	 * bills from every waiter on this register.
	 */
	@Override
	public Collection<Racun> getOtvoreniRacuni(Stol stol) {
		if(null==stol || stol.getBroj()==-1) {
			return racunService.findOtvoreni(getKasa());
		} else {
			return racunService.findOtvoreni(getKasa(), stol);
		}
	}

	@Override
	public Collection<Racun> getSviZatvoreniRacuni(Date datum) {
		return racunService.findZatvoreni(getKasa(), datum);
	}

	@Override
	public Collection<Racun> getSviStorniraniRacuni(Date datum) {
		return racunService.findStornirani(getKasa(), datum);
	}

	@Override
	public Collection<Racun> getSviPonisteniRacuni(Date datum) {
		return racunService.findPonisteni(getKasa(), datum);
	}

	/**
	 * Looks up mjestoTroskaService on every call instead of holding it in a field.
	 */
	@Override
	public Collection<MjestoTroska> getValidMjestaTroska() {
		MjestoTroskaService bean = (MjestoTroskaService)application.getBean("mjestoTroskaService");
		return bean.findByKasa(getKasa());
	}

	
	
	
	/**
	 * Registers a StanjeBlagajneListener whatever the method name says.
	 * fireStanjeBlagajneListeners notifies these listeners, and refreshKasa calls that method.
	 */
	@Override
	public void addDatumListener(StanjeBlagajneListener l) {
		listenerList.add(StanjeBlagajneListener.class, l);		
	}

	@Override
	public void removeDatumListener(StanjeBlagajneListener l) {
		listenerList.remove(StanjeBlagajneListener.class, l);		
	}
	
	@Override
	public Collection<VrstaNaplate> getCjeniciVrstaNaplate(Cjenik cjenik) {
		return vrstaNaplateService.findAktivniCjeniciVrsteNaplate(cjenik);
	}
	
	/**
	 * Calls findAktivniCjeniciVrsteNaplateByRedosljed, which is a different service finder from
	 * the one the Cjenik overload uses.
	 */
	@Override
	public Collection<VrstaNaplate> getCjeniciVrstaNaplate(Long cjenikId) {
		return vrstaNaplateService.findAktivniCjeniciVrsteNaplateByRedosljed(cjenikId);
	}
	
	/**
	 * Builds one DatumEvent with the register's current date and passes it to each
	 * StanjeBlagajneListener. getListenerList returns class and listener entries in alternating
	 * slots. The instanceof test therefore skips the class objects and any listener that is not a
	 * StanjeBlagajneListener.
	 */
	protected void fireStanjeBlagajneListeners() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		DatumEvent event = new DatumEvent(this, getKasa().getDatum());
		for (Object listener : listeners) {
			if(listener instanceof StanjeBlagajneListener) {
				((StanjeBlagajneListener)listener).datumCahnged(event);
			}
		}
	}

	@Override
	public CjenikVrstaNaplate getCjenikVrstaNaplate(Cjenik cjenik, VrstaNaplate vrstaNaplate) {
		return vrstaNaplateService.findCjenikVrstaNaplate(cjenik, vrstaNaplate);
	}
	
	@Override
	public CjenikVrstaNaplate getCjenikVrstaNaplate(Long cjenikId, VrstaNaplate vrstaNaplate) {
		return vrstaNaplateService.findCjenikVrstaNaplate(cjenikId, vrstaNaplate);
	}


	/**
	 * Picks the first IzvjestajListener bean, in the map's iteration order, whose getType equals
	 * jasperOutput, and hands it a new event. It returns normally only if that listener marks the
	 * event consumed. It throws IllegalStateException if the matching listener leaves the event
	 * unconsumed or if no listener matches at all.
	 */
	@Override
	public void ispisIzvjestaja(Konobar konobar, String jasperOutput, Collection<Argument> arguments) {
		Map<String, IzvjestajListener> beansOfType = application.getApplicationContext().getBeansOfType(IzvjestajListener.class);
		
		for(String name:beansOfType.keySet()) {
			IzvjestajListener listener = beansOfType.get(name);
			if(listener.getType().equals(jasperOutput)) {
				IzvjestajEvent ie = new IzvjestajEvent(this, getKasa(), konobar, jasperOutput, arguments);
				listener.onApplicationEvent(ie);
				if(!ie.isConsumed()) {
					throw new IllegalStateException();
				} else {
					return;
				}
			}
		}
		
		throw new IllegalStateException();
	}
	
	/**
	 * Checks the day in four steps, and each failed step raises a UserException with a bundle
	 * message. The day must not be the register's current date while input is still allowed. It
	 * must have no open bills, must have at least one bill from findZatvoreniIStornirani, and must
	 * not already be exported. After that it publishes an IzvozEvent to the application context.
	 */
	@Override
	public void izvozPrometnihPodataka(Date datum) throws UserException {
		// date2 holds only what TextFormatter.getDate wrote into the string. That truncated value
		// is compared with the register date and carried in the event, while the raw datum goes to
		// the service queries below.
		String date = TextFormatter.getDate(datum);
		Date date2 = TextFormatter.string2Date(date);
		
		// Both conditions must hold, so an earlier day can be exported while input is still open
		// for the register's current date.
		if(date2.equals(getKasa().getDatum()) && kasaService.findIsDozvoljenUnos(getKasa())) {
			throw new UserException(BUNDLE.getString("error.kasa.nijezatvorena"));
		}
		
		// Any open bill on that day blocks the export, because the check is size greater than 0.
		if(racunService.findOtvoreni(getKasa(), datum).size()>0) {
			throw new UserException(BUNDLE.getString("error.kasa.neSmijeImatiOtvoreneRc"));
		}
		
		// A size below 1 means the day has no bills from findZatvoreniIStornirani, so there is
		// nothing to export.
		if(racunService.findZatvoreniIStornirani(getKasa(), datum).size()<1) {
			throw new UserException(BUNDLE.getString("error.kasa.moraImatiBar1zatvoreniRc"));						
		}
		
		if(gastroFinder.findPrometIzvezen(getKasa(), datum)) {
			throw new UserException(BUNDLE.getString("error.prometzaDatum")+
			UtilitiesDate.format(datum)+" "+BUNDLE.getString("error.vecIzvezen"));
		}
		
		IzvozEvent ie;
		try {
			// Any exception from building or publishing the event becomes a UserException. Its
			// message carries the text date and the cause's message, and the cause stays attached.
			ie = new IzvozEvent(this, getKasa(), "0", application.getApplicationContext(), date2);
			application.getApplicationContext().publishEvent(ie);
		} catch (Exception e) {
			throw new UserException(BUNDLE.getString("error.greskaUKomunikacijiNijeMogucePrenjetiPodatke")+date+"!\n"+e.getMessage(), e);
		}
		
		// Publishing can succeed with no handler. If no listener marked the event consumed, the
		// caller still gets a UserException.
		if(!ie.isConsumed()) {
			throw new UserException(BUNDLE.getString("error.nePostojiDodatakZaIzvoz"));
		}
	}

	/**
	 * Not cached here: each call reads the application's current register, so every query sees the
	 * result of refreshKasa at once.
	 */
	@Override
	public Kasa getKasa() {
		return application.getKasa();
	}

	/**
	 * Passes only the waiter to the service, so this count is not limited to this register.
	 */
	@Override
	public int countOtvoreniRacuni(Konobar konobar) {
		return racunService.countOtvoreniRacuni(konobar);
	}

	@Override
	public Collection<Racun> getOtvoreniRacuniZaStolove() {
		return racunService.findOtvoreniSaStolovima(getKasa());
	}

	@Override
	public boolean canSetStol(Konobar konobar, Date date, Stol stol) {
		return racunService.canSetStol(getKasa(), date, konobar, stol);
	}

	public Collection<Konobar> getKonobari() {
		return konobarService.findByKasaAktivni(getKasa());
	}

	/**
	 * True when the service finds any register with that code, not only the current one.
	 */
	@Override
	public boolean kasaExists(String sifra) {
		return null!=kasaService.findBySifra(sifra);
	}

	/**
	 * The assortment may be refreshed only while this register has no open bills.
	 */
	@Override
	public boolean canRefreshAsortiman() {
		return !racunService.hasOtvoreniRacuni(getKasa());
	}

	/**
	 * The register is reloaded and stored in the application first, because cacheAsortiman and
	 * cacheMenu read it through getKasa. Listeners are fired after the caches are rebuilt, and the
	 * DatumEvent carries the reloaded register's date. The last step raises the refresh flag.
	 */
	@Override
	public void refreshKasa() {
		Kasa kasa = getKasa();
		application.setKasa(kasaService.find(kasa));
		
		cacheAsortiman();
		cacheMenu();
		fireStanjeBlagajneListeners();
		setRefreshContext(true);
	}

	@Override
	public String getStanjeBlagajne(Date datetime) {
		return kasaService.findStanjeBlagajne(getKasa(), datetime);
	}

	/**
	 * Throws IllegalArgumentException for a null location. Otherwise it configures the
	 * fileBackupProcessor bean with this register and the target directory, then calls finish.
	 */
	@Override
	public void backup(String location) {
		if(null==location) {
			throw new IllegalArgumentException();
		}
		
		FileBackupProcessor fbp = (FileBackupProcessor)application.getBean("fileBackupProcessor");
		fbp.setKasa(getKasa());
		fbp.setDirectory(new File(location));
		fbp.finish();
	}

	/**
	 * The password is usable when no waiter on this register has it, or when the waiter who has it
	 * equals the given one. ukljuciDeaktivirane is passed straight to the lookup. Example: if the
	 * password belongs to another waiter, konobar2 is non-null and not equal to konobar, so the
	 * result is false.
	 */
	@Override
	public boolean canSetLozinka(Konobar konobar, String lozinka, boolean ukljuciDeaktivirane) {
		Konobar konobar2 = konobarService.findByKasaLozinka(getKasa(), lozinka, ukljuciDeaktivirane);
		return null==konobar2 || konobar2.equals(konobar);
	}

	/**
	 * Limited to this register and to its current year from getKasa().getGodina().
	 */
	@Override
	public boolean hasOtvoreniRacuni(Konobar konobar) {
		return racunService.hasOtvoreniRacuni(getKasa(), getKasa().getGodina(), konobar);
	}
	
	/**
	 * Passes only the year and the waiter, so open bills on any register count.
	 */
	@Override
	public boolean hasOtvoreniRacuniAllKase(Konobar konobar) {
		return racunService.hasOtvoreniRacuni(getKasa().getGodina(), konobar);
	}


	@Override
	public Cjenik getDefaultCjenik() {
		return defaultCjenik;
	}

	/**
	 * Overrides the cached default until the next refresh. At that point cacheAsortiman reloads
	 * this same price list by id if the service still finds it.
	 */
	@Override
	public void setDefaultCjenik(Cjenik defaultCjenik) {
		if(null==defaultCjenik) {
			throw new IllegalArgumentException(BUNDLE.getString("error.zadaniCjenikNeSmijeBitiNull"));
		}
		this.defaultCjenik = defaultCjenik;
	}

	@Override
	public Collection<? extends Cjenik> getAktivniCjenici() {
		return cjenikService.findAktivniByKasa(getKasa());
	}

	/**
	 * Linear search of the cached non-permanent layers by exact name. A null name, or a name with
	 * no match, returns null.
	 */
	@Override
	public MenuSloj getSloj(String naziv) {
		if(null!=naziv) {
			for(MenuSloj sloj:slojevi) {
				if(naziv.equals(sloj.getNaziv())) {
					return sloj;
				}
			}
		}
		return null;
	}


	/**
	 * slojevi is a HashSet, so "first" means whatever its iterator yields first, not any stored
	 * order. An empty set returns null.
	 */
	@Override
	public MenuSloj getFirstSloj() {
		Iterator<? extends MenuSloj> iterator = slojevi.iterator();
		if(iterator.hasNext()) {
			return iterator.next();
		} else {
			return null;
		}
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
	 * Builds a new HashSet from the service on every call. getVrstaNaplateByType scans this
	 * result.
	 */
	@Override
	public Set<VrstaNaplate> getVrsteNaplate() {
		return new HashSet<VrstaNaplate>(vrstaNaplateService.findByKasa(getKasa()));
	}

	/**
	 * Returns the cached set itself, not a copy. It reflects the last cacheMenu run.
	 */
	@Override
	public Collection<? extends MenuSloj> getNestalniMenuSlojevi() {
		return slojevi;
	}

	@Override
	public Collection<? extends MenuSloj> getGrupeArtikalaMenuSlojevi() {
		return null;
	}

	/**
	 * Queried on every call, using the default payment code stored on the register.
	 */
	@Override
	public VrstaNaplate getDefaultVrstaNaplate() {
		return vrstaNaplateService.findByKasaSifra(getKasa(), getKasa().getDefaultVrstaNaplateSifra());
	}

	@Override
	public boolean cjenikContains(Cjenik cjenik, Artikal artikal) {
		return artikalService.findCjenikContainsArtikal(cjenik, artikal);
	}

	@Override
	public boolean hasVrsteNaplate(Cjenik cjenik) {
		return !vrstaNaplateService.findByCjenik(cjenik).isEmpty();
	}

	@Override
	public Collection<ArtikalCjenika> getArtikliCjenika(Cjenik cjenik) {
		return artikalService.findArtikliCjenika(cjenik);
	}
	
	@Override
	public Collection<ArtikalCjenika> getArtikliCjenika(Long cjenikId) {
		return artikalService.findArtikliCjenika(cjenikId);
	}

	/**
	 * Both arguments must be non-null before the service is called. Otherwise the method returns
	 * null without a query.
	 */
	@Override
	public ArtikalCjenika getArtikalCjenikaBySifra(Cjenik cjenik, String sifra) {
		return null!=cjenik && null!=sifra ? artikalService.findArtikalCjenika(cjenik, sifra) : null;
	}
	
	@Override
	public ArtikalCjenika getArtikalCjenikaBySifra(Long cjenikId, String sifra) {
		return null;
	}

	/**
	 * Matches by the waiter's code on this register, not by identity. A null waiter throws
	 * NullPointerException at getSifra.
	 */
	@Override
	public boolean konobarExists(Konobar konobar) {
		return konobarService.konobarExists(getKasa(), konobar.getSifra());
	}

	/**
	 * Queries the service on every call, unlike getNestalniMenuSlojevi, which returns the cache.
	 */
	@Override
	public Collection<MenuSloj> getMenuSlojevi() {
		return kasaService.findSlojevi(getKasa());
	}

	@Override
	public Cjenik getFirstCjenik() {
		return cjenikService.findFirst(getKasa());
	}

	@Override
	public Collection<? extends KeyboardItem> getKeyboardItems() {
		return keyboardItems;
	}

	/**
	 * A null key throws IllegalArgumentException. Both sides are upper-cased with the default
	 * locale, so "a" matches an item keyed "A". The first match in set iteration order is
	 * returned, or null if none matches.
	 */
	@Override
	public KeyboardItem getKeyboardItem(String key) {
		if(null==key) {
			throw new IllegalArgumentException();
		}
		key = key.toUpperCase();
		for(KeyboardItem item:keyboardItems) {
			if(item.getKey().toUpperCase().equals(key)) {
				return item;
			}
		}
		return null;
	}

	@Override
	public Collection<? extends GrupaStavaka> getGrupeStavaka() {
		return kasaService.findGrupeStavaka(getKasa());
	}

	/**
	 * Returns a fresh copy from the service on each call, as does getKomentariStavke below.
	 */
	@Override
	public Set<? extends Tekst> getPoruke() {
		return new HashSet<Tekst>(kasaService.findPoruke(getKasa()));
	}

	@Override
	public Set<? extends Tekst> getKomentariStavke() {
		return new HashSet<Tekst>(kasaService.findKomentari(getKasa()));
	}

	/**
	 * The bean name is tip, an underscore, then funkcija. For example, tip "X" and funkcija "Y"
	 * look up "X_Y". Any failure, including a missing bean, a failed cast, or a
	 * NullPointerException from a null argument inside concat, is logged at info level and turned
	 * into null.
	 */
	@Override
	public Funkcija getFunkcija(String funkcija, String tip) {
		try {
			return (Funkcija)application.getBean(tip.concat("_").concat(funkcija));
		} catch(Exception e) {
			if(LOG.isInfoEnabled()) {
				LOG.info("Gre\u0161ka pri u\u010ditavanju funkcije: "+funkcija, e);
			}
			return null;
		}
	}

	/**
	 * Every waiter-based open-bill navigator below follows one pattern. A null bill or waiter
	 * throws IllegalArgumentException, and the table rule from getOtvoreniRacuni chooses between
	 * the finder with a table and the one without.
	 */
	@Override
	public Racun getLastOtvoreniRacun(Konobar konobar, Stol stol) {
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		if(null==stol || stol.getBroj()==-1) {
			return racunService.findLastOtvoreni(getKasa(), konobar);
		} else {
			return racunService.findLastOtvoreni(getKasa(), konobar, stol);
		}
	}

	/**
	 * racun is checked before konobar, so when both are null the exception comes from the racun
	 * check.
	 */
	@Override
	public boolean isLastOtvoreniRacun(Racun racun, Konobar konobar, Stol stol) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		if(null==stol || stol.getBroj()==-1) {
			return racunService.isLastOtvoreni(getKasa(), konobar, racun);
		} else {
			return racunService.isLastOtvoreni(getKasa(), konobar, stol, racun);
		}
	}

	@Override
	public Racun getFirstOtvoreniRacun(Konobar konobar, Stol stol) {
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		if(null==stol || stol.getBroj()==-1) {
			return racunService.findFirstOtvoreni(getKasa(), konobar);
		} else {
			return racunService.findFirstOtvoreni(getKasa(), konobar, stol);
		}
	}

	/**
	 * Inverts hasOtvoreni, so true means no open bill matches the waiter and table.
	 */
	@Override
	public boolean isOtvoreniRacuniEmpty(Konobar konobar, Stol stol) {
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		if(null==stol || stol.getBroj()==-1) {
			return !racunService.hasOtvoreni(getKasa(), konobar);
		} else {
			return !racunService.hasOtvoreni(getKasa(), konobar, stol);
		}
	}

	@Override
	public boolean isFirstOtvoreniRacun(Racun racun, Konobar konobar, Stol stol) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		if(null==stol || stol.getBroj()==-1) {
			return racunService.isFirstOtvoreni(getKasa(), konobar, racun);
		} else {
			return racunService.isFirstOtvoreni(getKasa(), konobar, stol, racun);
		}
	}

	/**
	 * Returns the bill before racun among the open bills that the table rule selects. The service
	 * defines the ordering and the result at the first bill.
	 */
	@Override
	public Racun getPreviousOtvoreniRacun(Racun racun, Konobar konobar, Stol stol) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		if(null==stol || stol.getBroj()==-1) {
			return racunService.findPreviousOtvoreni(getKasa(), konobar, racun);
		} else {
			return racunService.findPreviousOtvoreni(getKasa(), konobar, stol, racun);
		}
	}

	@Override
	public Racun getNextOtvoreniRacun(Racun racun, Konobar konobar, Stol stol) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		if(null==stol || stol.getBroj()==-1) {
			return racunService.findNextOtvoreni(getKasa(), konobar, racun);
		} else {
			return racunService.findNextOtvoreni(getKasa(), konobar, stol, racun);
		}
	}

	/**
	 * Variants without a waiter: they have no waiter check but use the same table rule. getLast,
	 * getFirst and isOtvoreniRacuniEmpty accept any table, including null.
	 */
	@Override
	public Racun getLastOtvoreniRacun(Stol stol) {
		if(null==stol || stol.getBroj()==-1) {
			return racunService.findLastOtvoreni(getKasa());
		} else {
			return racunService.findLastOtvoreni(getKasa(), stol);
		}
	}

	@Override
	public boolean isLastOtvoreniRacun(Racun racun, Stol stol) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==stol || stol.getBroj()==-1) {
			return racunService.isLastOtvoreni(getKasa(), racun);
		} else {
			return racunService.isLastOtvoreni(getKasa(), stol, racun);
		}
	}

	@Override
	public Racun getFirstOtvoreniRacun(Stol stol) {
		if(null==stol || stol.getBroj()==-1) {
			return racunService.findFirstOtvoreni(getKasa());
		} else {
			return racunService.findFirstOtvoreni(getKasa(), stol);
		}
	}

	@Override
	public boolean isOtvoreniRacuniEmpty(Stol stol) {
		if(null==stol || stol.getBroj()==-1) {
			return !racunService.hasOtvoreni(getKasa());
		} else {
			return !racunService.hasOtvoreni(getKasa(), stol);
		}
	}

	@Override
	public boolean isFirstOtvoreniRacun(Racun racun, Stol stol) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==stol || stol.getBroj()==-1) {
			return racunService.isFirstOtvoreni(getKasa(), racun);
		} else {
			return racunService.isFirstOtvoreni(getKasa(), stol, racun);
		}
	}

	@Override
	public Racun getPreviousOtvoreniRacun(Racun racun, Stol stol) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==stol || stol.getBroj()==-1) {
			return racunService.findPreviousOtvoreni(getKasa(), racun);
		} else {
			return racunService.findPreviousOtvoreni(getKasa(), stol, racun);
		}
	}

	@Override
	public Racun getNextOtvoreniRacun(Racun racun, Stol stol) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==stol || stol.getBroj()==-1) {
			return racunService.findNextOtvoreni(getKasa(), racun);
		} else {
			return racunService.findNextOtvoreni(getKasa(), stol, racun);
		}
	}

	/**
	 * In the waiter-based closed-bill methods only the waiter (and racun where present) is
	 * checked. datum goes to the service as given, even null. The variants without a waiter, from
	 * getLastZatvoreniRacun(Date) on, reject a null datum instead.
	 */
	@Override
	public Racun getLastZatvoreniRacun(Konobar konobar, Date datum) {
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		return racunService.findLastZatvoreni(getKasa(), konobar, datum);
	}

	@Override
	public boolean isLastZatvoreniRacun(Konobar konobar, Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		return racunService.isLastZatvoreni(getKasa(), konobar, datum, racun);
	}

	@Override
	public Racun getFirstZatvoreniRacun(Konobar konobar, Date datum) {
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		return racunService.findFirstZatvoreni(getKasa(), konobar, datum);
	}
	
	/**
	 * Inverts hasZatvoreni, so true means the waiter has no closed bill for that date.
	 */
	@Override
	public boolean isZatvoreniRacuniEmpty(Konobar konobar, Date datum) {
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		return !racunService.hasZatvoreni(getKasa(), konobar, datum);
	}

	@Override
	public boolean isFirstZatvoreniRacun(Konobar konobar, Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		return racunService.isFirstZatvoreni(getKasa(), konobar, datum, racun);
	}

	@Override
	public Racun getPreviousZatvoreniRacun(Konobar konobar, Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		return racunService.findPreviousZatvoreni(getKasa(), konobar, datum, racun);
	}

	@Override
	public Racun getNextZatvoreniRacun(Konobar konobar, Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		return racunService.findNextZatvoreni(getKasa(), konobar, datum, racun);
	}

	/**
	 * Without a waiter, the date is the required argument and is checked for null.
	 */
	@Override
	public Racun getLastZatvoreniRacun(Date datum) {
		if(null==datum) {
			throw new IllegalArgumentException();
		}
		return racunService.findLastZatvoreni(getKasa(), datum);
	}

	@Override
	public boolean isLastZatvoreniRacun(Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==datum) {
			throw new IllegalArgumentException();
		}
		return racunService.isLastZatvoreni(getKasa(), datum, racun);
	}

	@Override
	public Racun getFirstZatvoreniRacun(Date datum) {
		if(null==datum) {
			throw new IllegalArgumentException();
		}
		return racunService.findFirstZatvoreni(getKasa(), datum);
	}
	
	@Override
	public boolean isZatvoreniRacuniEmpty(Date datum) {
		if(null==datum) {
			throw new IllegalArgumentException();
		}
		return !racunService.hasZatvoreni(getKasa(), datum);
	}

	@Override
	public boolean isFirstZatvoreniRacun(Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==datum) {
			throw new IllegalArgumentException();
		}
		return racunService.isFirstZatvoreni(getKasa(), datum, racun);
	}

	@Override
	public Racun getPreviousZatvoreniRacun(Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==datum) {
			throw new IllegalArgumentException();
		}
		return racunService.findPreviousZatvoreni(getKasa(), datum, racun);
	}

	@Override
	public Racun getNextZatvoreniRacun(Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==datum) {
			throw new IllegalArgumentException();
		}
		return racunService.findNextZatvoreni(getKasa(), datum, racun);
	}

	/**
	 * The Ponisteni navigators mirror the closed-bill ones. The waiter variants check only waiter
	 * and racun, and the date variants check date and racun.
	 */
	@Override
	public Racun getLastPonisteniRacun(Konobar konobar, Date datum) {
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		return racunService.findLastPonisteni(getKasa(), konobar, datum);
	}

	@Override
	public boolean isLastPonisteniRacun(Konobar konobar, Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		return racunService.isLastPonisteni(getKasa(), konobar, datum, racun);
	}

	@Override
	public Racun getFirstPonisteniRacun(Konobar konobar, Date datum) {
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		return racunService.findFirstPonisteni(getKasa(), konobar, datum);
	}
	
	@Override
	public boolean isPonisteniRacuniEmpty(Konobar konobar, Date datum) {
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		return !racunService.hasPonisteni(getKasa(), konobar, datum);
	}

	@Override
	public boolean isFirstPonisteniRacun(Konobar konobar, Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		return racunService.isFirstPonisteni(getKasa(), konobar, datum, racun);
	}

	@Override
	public Racun getPreviousPonisteniRacun(Konobar konobar, Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		return racunService.findPreviousPonisteni(getKasa(), konobar, datum, racun);
	}

	@Override
	public Racun getNextPonisteniRacun(Konobar konobar, Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		return racunService.findNextPonisteni(getKasa(), konobar, datum, racun);
	}

	@Override
	public Racun getLastPonisteniRacun(Date datum) {
		if(null==datum) {
			throw new IllegalArgumentException();
		}
		return racunService.findLastPonisteni(getKasa(), datum);
	}

	@Override
	public boolean isLastPonisteniRacun(Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==datum) {
			throw new IllegalArgumentException();
		}
		return racunService.isLastPonisteni(getKasa(), datum, racun);
	}

	@Override
	public Racun getFirstPonisteniRacun(Date datum) {
		if(null==datum) {
			throw new IllegalArgumentException();
		}
		return racunService.findFirstPonisteni(getKasa(), datum);
	}
	
	/**
	 * True when hasPonisteni finds no such bill on this register for the date.
	 */
	@Override
	public boolean isPonisteniRacuniEmpty(Date datum) {
		if(null==datum) {
			throw new IllegalArgumentException();
		}
		return !racunService.hasPonisteni(getKasa(), datum);
	}

	@Override
	public boolean isFirstPonisteniRacun(Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==datum) {
			throw new IllegalArgumentException();
		}
		return racunService.isFirstPonisteni(getKasa(), datum, racun);
	}

	@Override
	public Racun getPreviousPonisteniRacun(Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==datum) {
			throw new IllegalArgumentException();
		}
		return racunService.findPreviousPonisteni(getKasa(), datum, racun);
	}

	@Override
	public Racun getNextPonisteniRacun(Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==datum) {
			throw new IllegalArgumentException();
		}
		return racunService.findNextPonisteni(getKasa(), datum, racun);
	}

	/**
	 * The Stornirani navigators follow the same checks, passing getKasa first and the date
	 * unchanged.
	 */
	@Override
	public Racun getLastStorniraniRacun(Konobar konobar, Date datum) {
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		return racunService.findLastStornirani(getKasa(), konobar, datum);
	}

	@Override
	public boolean isLastStorniraniRacun(Konobar konobar, Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		return racunService.isLastStornirani(getKasa(), konobar, datum, racun);
	}

	@Override
	public Racun getFirstStorniraniRacun(Konobar konobar, Date datum) {
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		return racunService.findFirstStornirani(getKasa(), konobar, datum);
	}

	@Override
	public boolean isStorniraniRacuniEmpty(Konobar konobar, Date datum) {
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		return !racunService.hasStornirani(getKasa(), konobar, datum);
	}

	@Override
	public boolean isFirstStorniraniRacun(Konobar konobar, Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		return racunService.isFirstStornirani(getKasa(), konobar, datum, racun);
	}

	@Override
	public Racun getPreviousStorniraniRacun(Konobar konobar, Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		return racunService.findPreviousStornirani(getKasa(), konobar, datum, racun);
	}

	@Override
	public Racun getNextStorniraniRacun(Konobar konobar, Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==konobar) {
			throw new IllegalArgumentException();
		}
		return racunService.findNextStornirani(getKasa(), konobar, datum, racun);
	}

	@Override
	public Racun getLastStorniraniRacun(Date datum) {
		if(null==datum) {
			throw new IllegalArgumentException();
		}
		return racunService.findLastStornirani(getKasa(), datum);
	}

	@Override
	public boolean isLastStorniraniRacun(Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==datum) {
			throw new IllegalArgumentException();
		}
		return racunService.isLastStornirani(getKasa(), datum, racun);
	}

	@Override
	public Racun getFirstStorniraniRacun(Date datum) {
		if(null==datum) {
			throw new IllegalArgumentException();
		}
		return racunService.findFirstStornirani(getKasa(), datum);
	}
	
	@Override
	public boolean isStorniraniRacuniEmpty(Date datum) {
		if(null==datum) {
			throw new IllegalArgumentException();
		}
		return !racunService.hasStornirani(getKasa(), datum);
	}

	@Override
	public boolean isFirstStorniraniRacun(Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==datum) {
			throw new IllegalArgumentException();
		}
		return racunService.isFirstStornirani(getKasa(), datum, racun);
	}

	@Override
	public Racun getPreviousStorniraniRacun(Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==datum) {
			throw new IllegalArgumentException();
		}
		return racunService.findPreviousStornirani(getKasa(), datum, racun);
	}

	@Override
	public Racun getNextStorniraniRacun(Date datum, Racun racun) {
		if(null==racun) {
			throw new IllegalArgumentException();
		}
		if(null==datum) {
			throw new IllegalArgumentException();
		}
		return racunService.findNextStornirani(getKasa(), datum, racun);
	}

	/**
	 * Uses the same finder as getAktivniCjenici, but with the narrower Collection<Cjenik> return
	 * type.
	 */
	@Override
	public Collection<Cjenik> getCjenici() {
		return cjenikService.findAktivniByKasa(getKasa());
	}

	/**
	 * Passes the waiter and the flag true to the service. The query is not scoped to this
	 * register.
	 */
	@Override
	public Collection<Cjenik> getAktivniCjeniciKonobara(Konobar konobar) {
		return konobarService.findDozvoljeniCjeniciZaKonobara(konobar, true);
	}

	/**
	 * Fetches each RacunPrinter bean by name, in the order getBeanNamesForType lists them, and
	 * returns the first whose isDefaultPrinter is true. Returns null when none is.
	 */
	@Override
	public RacunPrinter getDefaultRacunPrinter() {
		ApplicationContext applicationContext = application.getApplicationContext();
		String[] racunPrinters = applicationContext.getBeanNamesForType(RacunPrinter.class);
		for(String rp:racunPrinters) {
			RacunPrinter racunPrinter = (RacunPrinter)applicationContext.getBean(rp);
			if(racunPrinter.isDefaultPrinter()) {
				return racunPrinter;
			}
		}
		return null;
	}

	@Override
	public Racun getRacun(Racun racun) {
		return racunService.find(racun);
	}

	@Override
	public Racun getRacun(Racun racun, Konobar konobar) {
		return racunService.find(racun, konobar);
	}

	@Override
	public boolean containsRacunListener(RacunListener listener) {
		return false;
	}

	/**
	 * A null type throws IllegalArgumentException. The set is reloaded from the service on each
	 * call. If several payment types share the same plugin type, the one returned depends on
	 * HashSet order.
	 */
	@Override
	public VrstaNaplate getVrstaNaplateByType(Integer pluginTip) {
		if(null==pluginTip) {
			throw new IllegalArgumentException("tipNaplate == null");
		}
		for(VrstaNaplate vrstaNaplate:getVrsteNaplate()) {
			if(pluginTip.equals(vrstaNaplate.getPluginTip())) {
				return vrstaNaplate;
			}
		}
		return null;
	}

	/**
	 * Short-circuits: a null id or a null payment type gives false without a query. Otherwise the
	 * pair is valid when a CjenikVrstaNaplate link is found.
	 */
	@Override
	public boolean isVrstaNaplateValid(Long cjenikId, VrstaNaplate vrstaNaplate) {
		return null!=cjenikId && null!=vrstaNaplate && null!=getCjenikVrstaNaplate(cjenikId, vrstaNaplate); 
	}

	@Override
	public List<MenuItem> getMenuItemsBySloj(MenuSloj sloj) {
		return null;
	}

	@Override
	public Collection<? extends Artikal> getArtikli() {
		return artikalService.findByKasa(getKasa());
	}

	/**
	 * The service receives the arguments in reverse order, price list first. Unlike
	 * getArtikalCjenikaBySifra, there is no null guard here.
	 */
	@Override
	public ArtikalCjenika getArtikal(final String sifraArtikla, Cjenik cjenik) {
		return artikalService.findArtikalCjenika(cjenik, sifraArtikla);
	}
	
	@Override
	public ArtikalCjenika getArtikal(String sifraArtikla, Long cjenikId) {
		return artikalService.findArtikalCjenika(cjenikId, sifraArtikla);
	}

	@Override
	public Collection<ArtikalCjenika> getArtikliCjenikaByFilter(Cjenik cjenik, String filter) {
		return artikalService.findArtikalCjenikaByFilter(cjenik, filter);
	}

	/**
	 * This method, the array form of fireStavkeRemoved and fireNarudzbePrinted are synchronized on
	 * this controller, so those three do not interleave. The other fire methods are not
	 * synchronized. getListeners returns a new array, so a listener may register or remove
	 * listeners without affecting the current pass.
	 */
	@Override
	public synchronized void fireStavkeAdded(Racun racun, Stavka[] stavke) {
		RacunStavkeEvent race = new RacunStavkeEvent(this, racun, stavke);
		for(RacunListener listener:listenerList.getListeners(RacunListener.class)) {
			listener.stavkeAdded(race);
	    }
	}

	/**
	 * Wraps the single item in a one-element array and delegates, so listeners always receive the
	 * array form.
	 */
	@Override
	public void fireStavkeRemoved(Racun source_racun, Stavka stavka) {
		fireStavkeRemoved(source_racun, new Stavka[]{stavka});
	}
	
	@Override
	public synchronized void fireStavkeRemoved(Racun source_racun, Stavka[] stavke) {
		RacunStavkeEvent race = new RacunStavkeEvent(this, source_racun, stavke);
		for(RacunListener listener:listenerList.getListeners(RacunListener.class)) {
			listener.stavkeRemoved(race);
	    }
	}

	@Override
	public synchronized void fireNarudzbePrinted(Stavka[] stavkeNaKojimaSuPrintaneNarudzbe) {
		// This event carries no bill, only the items whose orders were printed.
		RacunStavkeEvent race = new RacunStavkeEvent(this, stavkeNaKojimaSuPrintaneNarudzbe);
		for(RacunListener listener:listenerList.getListeners(RacunListener.class)) {
			listener.narudzbePrinted(race);
	    }
	}

	@Override
	public void fireCjenikChanged(Racun racun) {
		RacunEvent event = new RacunEvent(this, racun);
		for(RacunListener listener:listenerList.getListeners(RacunListener.class)) {
			listener.cjenikChanged(event);
	    }
	}

	/**
	 * Delegates with a one-element array, so the komentarAdded listeners see the same event shape
	 * for one item as for many.
	 */
	@Override
	public void fireKomentarStavkeAdded(Stavka stavka) {
		fireKomentarStavkeAdded(new Stavka[]{stavka});
	}
	
	@Override
	public void fireKomentarStavkeAdded(Stavka[] stavke) {
		RacunStavkeEvent event = new RacunStavkeEvent(this, stavke);
		for(RacunListener listener:listenerList.getListeners(RacunListener.class)) {
			listener.komentarAdded(event);
	    }
	}

	/**
	 * The same single-to-array delegation as above, for quantity changes.
	 */
	@Override
	public void fireKolicinaStavkeChanged(Stavka stavka) {
		fireKolicinaStavkeChanged(new Stavka[]{stavka});
	}
	
	@Override
	public void fireKolicinaStavkeChanged(Stavka[] stavke) {
		RacunStavkeEvent event = new RacunStavkeEvent(this, stavke);
		for(RacunListener listener:listenerList.getListeners(RacunListener.class)) {
			listener.kolicinaChanged(event);
	    }
	}

	/**
	 * Same guard and lookup as getArtikalCjenikaBySifra(Cjenik, String): both arguments must be
	 * non-null, or the result is null without a query.
	 */
	@Override
	public ArtikalCjenika getArtikalCjenikaByArtikalSifra(Cjenik cjenik, String sifra) {
		return null!=cjenik && null!=sifra ? artikalService.findArtikalCjenika(cjenik, sifra) : null;
	}
	
	@Override
	public boolean hasCjenikVrsteNaplate(Long cjenikId) {
		return false;
	}

	@Override
	public void blockInteractiveInput() {
		LOG.info("Blocking interactive input...");
		
	}

	@Override
	public void unblockInteractiveInput() {
		LOG.info("Unblocking...");		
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


	/**
	 * Reads the cache, not the service, so it works for any layer stored by cacheMenu, including
	 * non-permanent ones, whatever the parameter name says. Returns the first item whose
	 * coordinates equal (x, y) exactly, for example (2, 0), or null if none does.
	 */
	@Override
	public MenuItem getMenuItemByPosition(MenuSloj stalniSloj, int x, int y) {
		List<MenuItem> tableCeluje = menuItems.get(stalniSloj);
		for(MenuItem item:tableCeluje) {
			if(item.getX()==x  && item.getY()==y) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Bill listeners share the list with the date listeners but are keyed by RacunListener.class.
	 * Each bill fire method asks for only this key.
	 */
	@Override
	public void addRacunListener(RacunListener l) {
		listenerList.add(RacunListener.class, l);		
	}

	@Override
	public void removeRacunListener(RacunListener l) {
		listenerList.remove(RacunListener.class, l);
	}

	
	/**
	 * Queried from komponenteStolaService on every call. The same holds for getGraphicTableLayouts
	 * below, and neither result is cached.
	 */
	@Override
	public List<KomponentaStola> getKomponenteStola() {
		return komponenteStolaService.findAllByKasa(getKasa());
	}

	@Override
	public List<String> getGraphicTableLayouts() {
		return komponenteStolaService.getLayoutsByKasa(getKasa());
	}
	
}
