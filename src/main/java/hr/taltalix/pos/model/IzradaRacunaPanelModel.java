/*
 * Wraps one RacuniController for the racun entry screen. Reads and navigation go straight to the
 * controller, and actions that need a source pass GUI_TYPE. Private listeners relay controller
 * events into the model's own PropertyChangeSupport and into two EventListenerList listener types,
 * and spojen tracks whether those private listeners are registered. Keyboard state lives in two
 * buffers plus inputMode. keyTyped routes each character to a buffer, to the quantity held by the
 * controller, or to controller actions, and every finishing path ends in resetKeyboarInput.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.MenuFunkcija;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.event.RacunEvent;
import hr.taltalix.pos.model.event.RacunListener;
import hr.taltalix.pos.model.event.RacunStavkeEvent;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Model zaslona za unos racuna jednog konobara: racuni i stavke iz njegovog RacuniControllera,
 * cjenik, slijed i stanje blagajne, te unos s numericke tipkovnice.
 *
 * <p>Dogadjaji (PropertyChangeListener): "racun.changed" i "stavka.changed" (nova vrijednost je
 * racun odnosno stavka), "standard.typed" i "barcode.typed" (nova vrijednost je dosadasnji unos;
 * null znaci kraj unosa), "standard.finished" (unos je obradjen ili ponisten),
 * "input.mode.changed" i "status.text.changed". MenuDataListener slusaci dobivaju svaku promjenu
 * racuna, stavke, cjenika ili stanja blagajne, a RacunDataListener svaku promjenu stavaka racuna.
 *
 * <p>Unos: u standardnom nacinu znamenke i zarez cine broj (kolicinu ili sifru), '+' dodaje
 * artikl s upisanom sifrom, '*' ili 'x' postavlja upisani broj kao kolicinu sljedeceg artikla,
 * ostali znakovi cine tekstualni unos (npr. "/f/storno-stavke" ili "/s/1234"), a Enter izvrsava
 * tekstualni unos ili upisani broj postavlja kao kolicinu. U barcode nacinu svi znakovi cine
 * barkod, a Enter dodaje artikl s tom sifrom.
 */
public class IzradaRacunaPanelModel {

	private static final Log LOG = LogFactory.getLog(IzradaRacunaPanelModel.class);
	/**
	 * Used for the bundle key of the error thrown by executeMenuFunkcija.
	 */
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Racun");

	public static final String STANDARD_INPUT_MODE = "standard.input.mode";
	public static final String BARCODE_INPUT_MODE = "barcode.input.mode";

	/**
	 * Source type passed to every controller call here that takes one, such as createRacun,
	 * stornoStavka, setCjenik and decodeTextInput.
	 */
	private static final String GUI_TYPE = "FUNKCIJA";
	private static final char ARTIKAL_SIFRA_KEY = '+';
	private static final char ENTER_KEY = '\n';

	private final KagApplication application;
	private final RacuniController racuniController;
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private final EventListenerList listenerList = new EventListenerList();

	/**
	 * Holds the number typed in standard mode and the whole barcode in barcode mode.
	 */
	private final StringBuilder standardInput = new StringBuilder();
	/**
	 * Holds other characters typed in standard mode; once it is not empty, digits go here too.
	 */
	private final StringBuilder textInput = new StringBuilder();
	/**
	 * Only ever one of the two mode constants: the constructor and setInputMode assign nothing
	 * else.
	 */
	private String inputMode = STANDARD_INPUT_MODE;
	private String statusText;
	/**
	 * True while the private listeners below are registered with racuniController; keeps them from
	 * being added twice.
	 */
	private boolean spojen;

	/**
	 * A new current racun refreshes both menu and racun data listeners, after the property event
	 * has been fired.
	 */
	private final PropertyChangeListener racunChangedListener = evt -> {
		changeSupport.firePropertyChange("racun.changed", evt.getOldValue(), evt.getNewValue());
		fireMenuDataChanged();
		fireRacunDataChanged();
	};

	/**
	 * A new current stavka affects the menu data only; the racun data listeners are not told.
	 */
	private final PropertyChangeListener stavkaChangedListener = evt -> {
		changeSupport.firePropertyChange("stavka.changed", evt.getOldValue(), evt.getNewValue());
		fireMenuDataChanged();
	};

	/**
	 * Shared by the cjenik and blagajna property events, which both change what the menu shows.
	 */
	private final PropertyChangeListener menuDataChangedListener = evt -> fireMenuDataChanged();

	private final RacunListener racunListener = new RacunListener() {

		public void stavkeAdded(RacunStavkeEvent e) {
			fireRacunDataChanged();
		}

		public void stavkeRemoved(RacunStavkeEvent e) {
			fireRacunDataChanged();
		}

		// A new cjenik is the one racun event that also refreshes menu data.
		public void cjenikChanged(RacunEvent e) {
			fireRacunDataChanged();
			fireMenuDataChanged();
		}

		public void narudzbePrinted(RacunStavkeEvent e) {
			fireRacunDataChanged();
		}

		public void komentarAdded(RacunStavkeEvent e) {
			fireRacunDataChanged();
		}

		public void kolicinaChanged(RacunStavkeEvent e) {
			fireRacunDataChanged();
		}

		public void napomenaNaNarudzbu(RacunEvent e) {
			fireRacunDataChanged();
		}

		public void holdStavkeChanged(RacunStavkeEvent e) {
			fireRacunDataChanged();
		}

		public void stolicaChanged(RacunStavkeEvent e) {
			fireRacunDataChanged();
		}
	};

	/**
	 * Connects to the controller at once; any default input mode other than barcode leaves the
	 * standard mode.
	 */
	public IzradaRacunaPanelModel(KagApplication application, RacuniController racuniController) {
		this.application = application;
		this.racuniController = racuniController;
		spojiSKontrolerom();
		if (BARCODE_INPUT_MODE.equals(racuniController.getDefaultInputMode())) {
			inputMode = BARCODE_INPUT_MODE;
		}
	}

	// ------------------------------------------------------------------ listeners

	/**
	 * Model slusa svoj RacuniController dok ga zaslon koristi: od izrade do removeAllListeners, i
	 * ponovo kad mu zaslon opet doda slusace (konobarov zaslon vracen nakon prijave).
	 */
	private void spojiSKontrolerom() {
		if (spojen) {
			return;
		}
		racuniController.addPropertyChangeListener("racun.current.changed", racunChangedListener);
		racuniController.addPropertyChangeListener("stavka.current.changed", stavkaChangedListener);
		racuniController.addPropertyChangeListener("cjenik.current.changed", menuDataChangedListener);
		racuniController.addPropertyChangeListener("blagajna.current.changed", menuDataChangedListener);
		racuniController.addRacunListener(racunListener);
		spojen = true;
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		// Each add method reconnects to the controller, so adding a listener after
		// removeAllListeners restores relaying.
		spojiSKontrolerom();
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void addMenuDataListener(MenuDataListener listener) {
		spojiSKontrolerom();
		listenerList.add(MenuDataListener.class, listener);
	}

	public void addRacunDataListener(RacunDataListener listener) {
		spojiSKontrolerom();
		listenerList.add(RacunDataListener.class, listener);
	}

	/**
	 * Odspaja model od RacuniControllera i brise sve slusace modela (kad se zaslon zatvara ili
	 * oslobadja).
	 */
	public void removeAllListeners() {
		// Cleared first so the next add method registers the private listeners again.
		spojen = false;
		racuniController.removePropertyChangeListener("racun.current.changed", racunChangedListener);
		racuniController.removePropertyChangeListener("stavka.current.changed", stavkaChangedListener);
		racuniController.removePropertyChangeListener("cjenik.current.changed", menuDataChangedListener);
		racuniController.removePropertyChangeListener("blagajna.current.changed", menuDataChangedListener);
		racuniController.removeRacunListener(racunListener);
		// getPropertyChangeListeners also returns listeners added for a single property name,
		// wrapped as PropertyChangeListenerProxy, and removePropertyChangeListener accepts such a
		// proxy, so this loop clears both kinds.
		for (PropertyChangeListener listener : changeSupport.getPropertyChangeListeners()) {
			changeSupport.removePropertyChangeListener(listener);
		}
		for (MenuDataListener listener : listenerList.getListeners(MenuDataListener.class)) {
			listenerList.remove(MenuDataListener.class, listener);
		}
		for (RacunDataListener listener : listenerList.getListeners(RacunDataListener.class)) {
			listenerList.remove(RacunDataListener.class, listener);
		}
	}

	private void fireMenuDataChanged() {
		// A fresh event per notification; each listener gets the same instance.
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "menu.data.changed");
		for (MenuDataListener listener : listenerList.getListeners(MenuDataListener.class)) {
			listener.actionPerformed(event);
		}
	}

	private void fireRacunDataChanged() {
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "racun.data.changed");
		for (RacunDataListener listener : listenerList.getListeners(RacunDataListener.class)) {
			listener.actionPerformed(event);
		}
	}

	// ------------------------------------------------------------------ racuni

	public RacuniController getRacuniController() {
		return racuniController;
	}

	public Racun getRacun() {
		return racuniController.getRacun();
	}

	public boolean isFirstRacun() {
		return racuniController.isFirstRacun();
	}

	public boolean isLastRacun() {
		return racuniController.isLastRacun();
	}

	public void firstRacun() {
		racuniController.firstRacun();
	}

	public void previousRacun() {
		racuniController.previousRacun();
	}

	public void nextRacun() {
		racuniController.nextRacun();
	}

	public void lastRacun() {
		racuniController.lastRacun();
	}

	public boolean canDoNoviRacun() {
		return racuniController.canCreateRacun(GUI_TYPE);
	}

	public void noviRacun(int brojGostiju) {
		racuniController.createRacun(GUI_TYPE, brojGostiju);
	}

	public boolean canDoStornoRacuna() {
		// Without a current racun, storno is refused before the controller is asked.
		return null != getRacun() && racuniController.canStornoRacun();
	}

	public void stornoRacuna() {
		racuniController.stornoRacuna(GUI_TYPE);
	}

	public void prijava() {
		racuniController.prijava();
	}

	public void executeFunkcija(MenuFunkcija funkcija) {
		racuniController.executeFunkcija(funkcija.getSifra(), GUI_TYPE, funkcija.getParametar());
	}

	/**
	 * Funkcija s gumba izbornika: kao u Orderman izbornicima izvrsava se samo ako je omogucena za
	 * konobara i racun (canExecuteFunkcija).
	 */
	public void executeMenuFunkcija(MenuFunkcija funkcija) {
		// Unlike executeFunkcija, which calls the controller unchecked, this refuses a function
		// the controller reports as not executable.
		if (!racuniController.canExecuteFunkcija(funkcija.getSifra(), GUI_TYPE, funkcija.getParametar())) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}
		executeFunkcija(funkcija);
	}

	public Integer getRedniBrojNarudzbe() {
		Racun racun = getRacun();
		return null == racun ? null : racun.getRedniBrojNarudzbe();
	}

	public String getRedniBrojNarudzbeText() {
		Racun racun = getRacun();
		// The label is used only when the racun has an order number; otherwise the text is empty.
		return null == racun || null == racun.getRedniBrojNarudzbe() ? "" : racun.getRedniBrojNarudzbeLabelForPanel();
	}

	public Integer getRedniBrojRacuna() {
		Racun racun = getRacun();
		return null == racun ? null : racun.getRedniBrojRacuna();
	}

	public String getBrojStolaPrikaz() {
		Racun racun = getRacun();
		return null == racun ? "" : racun.getStolZaIspis();
	}

	public Integer getBrojGostiju() {
		Racun racun = getRacun();
		return null == racun ? null : racun.getBrojGostiju();
	}

	/**
	 * Total prikazanog racuna; bez racuna nula.
	 */
	public BigDecimal getIznosRacuna() {
		Racun racun = getRacun();
		return null == racun || null == racun.getTotal() ? BigDecimal.ZERO : racun.getTotal();
	}

	public boolean isObavezanUnosBrojaGostiju() {
		return racuniController.getKasa().isObavezanUnosBrojaGostiju();
	}

	public boolean isObavezanUnosBrojaStola() {
		return racuniController.getKasa().isObavezanUnosBrojaStola();
	}

	// ------------------------------------------------------------------ stavke

	public Stavka getStavka() {
		return racuniController.getStavka();
	}

	public void setStavka(Stavka stavka) {
		racuniController.setStavka(stavka);
	}

	public List<Stavka> getDisplayStavke() {
		// A fresh copy on each call, so the navigation methods below work on a snapshot of the
		// controller's stavke.
		return new ArrayList<Stavka>(racuniController.getStavke());
	}

	public boolean isStavkeEmpty() {
		return racuniController.isStavkeEmpty();
	}

	public Stavka getLastStavka() {
		List<Stavka> stavke = getDisplayStavke();
		return stavke.isEmpty() ? null : stavke.get(stavke.size() - 1);
	}

	public boolean isFirstStavka() {
		List<Stavka> stavke = getDisplayStavke();
		// indexOf uses equals; with no current stavka the index is -1 and both the first and last
		// checks are false.
		return !stavke.isEmpty() && stavke.indexOf(getStavka()) == 0;
	}

	public boolean isLastStavka() {
		List<Stavka> stavke = getDisplayStavke();
		return !stavke.isEmpty() && stavke.indexOf(getStavka()) == stavke.size() - 1;
	}

	public void firstStavka() {
		List<Stavka> stavke = getDisplayStavke();
		if (!stavke.isEmpty()) {
			setStavka(stavke.get(0));
		}
	}

	public void lastStavka() {
		Stavka stavka = getLastStavka();
		if (null != stavka) {
			setStavka(stavka);
		}
	}

	/**
	 * Bez odabrane stavke prethodna je zadnja.
	 */
	public void previousStavka() {
		List<Stavka> stavke = getDisplayStavke();
		// For three stavke: index 2 moves to 1, index 0 stays, and no selection (-1) jumps to the
		// last one.
		int index = stavke.indexOf(getStavka());
		if (index < 0) {
			lastStavka();
		} else if (index > 0) {
			setStavka(stavke.get(index - 1));
		}
	}

	/**
	 * Bez odabrane stavke sljedeca je prva.
	 */
	public void nextStavka() {
		List<Stavka> stavke = getDisplayStavke();
		int index = stavke.indexOf(getStavka());
		// Mirror of previousStavka: with three stavke, index 0 moves to 1, index 2 stays, and -1
		// jumps to the first.
		if (index < 0) {
			firstStavka();
		} else if (index < stavke.size() - 1) {
			setStavka(stavke.get(index + 1));
		}
	}

	public boolean canDoStornoStavke() {
		return null != getStavka() && racuniController.canStornoStavka(GUI_TYPE);
	}

	public void stornoStavke() {
		racuniController.stornoStavka(GUI_TYPE);
	}

	// ------------------------------------------------------------------ cjenik, slijed, blagajna

	public Cjenik getCjenik() {
		return racuniController.getCjenik();
	}

	/**
	 * The price lists the waiter may use.
	 */
	public List<Cjenik> getCjenici() {
		Collection<Cjenik> cjenici = racuniController.getAktivniCjeniciKonobara();
		// A null collection becomes an empty list; otherwise a copy is returned.
		return null == cjenici ? new ArrayList<Cjenik>() : new ArrayList<Cjenik>(cjenici);
	}

	public List<Cjenik> getNedozvoljeniCjenici() {
		List<Cjenik> disabled = racuniController.getDisabledCjenici();
		// A non-null list from the controller is returned as it is, not copied.
		return null == disabled ? new ArrayList<Cjenik>() : disabled;
	}

	public boolean canSetCjenik() {
		return racuniController.canSetCjenik();
	}

	public void setCjenik(Cjenik cjenik) {
		racuniController.setCjenik(cjenik, GUI_TYPE);
	}

	public Slijed getSlijed() {
		return racuniController.getSlijed();
	}

	public List<Slijed> getSlijedove() {
		return new ArrayList<Slijed>(racuniController.getSlijedoveStavaka());
	}

	public void setSlijed(Slijed slijed) {
		racuniController.setSlijed(slijed);
		// Slijed changes have no controller event among those listened to above, so menu listeners
		// are notified here.
		fireMenuDataChanged();
	}

	public Date getDatum() {
		return racuniController.getDatum();
	}

	public String getStanjeBlagajne() {
		return racuniController.getStanjeBlagajne();
	}

	public void setStatusText(String statusText) {
		String old = this.statusText;
		this.statusText = statusText;
		// PropertyChangeSupport skips the event when old and new text are equal and not null.
		changeSupport.firePropertyChange("status.text.changed", old, statusText);
	}

	public String getStatusText() {
		return statusText;
	}

	public KagApplication getApplication() {
		return application;
	}

	// ------------------------------------------------------------------ tipkovnica

	public boolean isKolicinaInputMode() {
		// True exactly in standard mode, where digits may set a quantity.
		return STANDARD_INPUT_MODE.equals(inputMode);
	}

	public void setInputMode(String inputMode) {
		if (!STANDARD_INPUT_MODE.equals(inputMode) && !BARCODE_INPUT_MODE.equals(inputMode)) {
			throw new IllegalArgumentException("Nepoznat nacin unosa: " + inputMode);
		}
		String old = this.inputMode;
		this.inputMode = inputMode;
		// The buffers are cleared and standard.finished fires before input.mode.changed.
		resetKeyboarInput();
		changeSupport.firePropertyChange("input.mode.changed", old, inputMode);
	}

	public String getStandardKeyboardInput() {
		return standardInput.toString();
	}

	public String getTextKeyboardInput() {
		return textInput.toString();
	}

	/**
	 * Brise unos i javlja kraj unosa.
	 */
	public void resetKeyboarInput() {
		standardInput.setLength(0);
		textInput.setLength(0);
		// The old value is null, so this event is always delivered.
		changeSupport.firePropertyChange("standard.finished", null, Boolean.TRUE);
	}

	public void keyTyped(char c) {
		if (BARCODE_INPUT_MODE.equals(inputMode)) {
			barcodeKeyTyped(c);
			return;
		}
		// Digits, comma and dot count as a number only while no text has been typed; in "/s/12"
		// every character, including 1 and 2, goes to textInput.
		if (textInput.length() == 0 && (Character.isDigit(c) || ',' == c || '.' == c)) {
			standardInput.append(c);
			fireTyped("standard.typed");
		} else if (ARTIKAL_SIFRA_KEY == c) {
			String sifra = standardInput.toString().trim();
			try {
				// Nothing is added for an empty code, but the quantity and the buffers are still
				// reset.
				if (!sifra.isEmpty()) {
					racuniController.addStavka(sifra, racuniController.getKolicina());
				}
			} finally {
				// Runs even when addStavka throws, so a failed add never leaves the quantity or
				// the typed code behind.
				racuniController.setKolicina(null);
				resetKeyboarInput();
			}
		} else if ('*' == c || 'x' == c || 'X' == c) {
			// Typing 3 then * sets quantity 3 for the next article, so 3*12+ adds three of article
			// 12. A * with nothing typed sets null and clears the quantity. textInput is kept.
			racuniController.setKolicina(parseKolicina(standardInput.toString()));
			standardInput.setLength(0);
			fireTyped("standard.typed");
		} else if (ENTER_KEY == c) {
			try {
				// Typed text wins over a typed number; a number alone becomes the quantity, so 2,5
				// then Enter sets 2.5.
				if (textInput.length() > 0) {
					racuniController.decodeTextInput(textInput.toString(), GUI_TYPE);
				} else if (standardInput.length() > 0) {
					racuniController.setKolicina(parseKolicina(standardInput.toString()));
				}
			} finally {
				// Both buffers are cleared even when decoding or parsing fails.
				resetKeyboarInput();
			}
		} else {
			// Letters, '/' and other characters end up here, plus digits once text has started.
			textInput.append(c);
			fireTyped("standard.typed");
		}
	}

	private void barcodeKeyTyped(char c) {
		if (ENTER_KEY == c) {
			String barcode = standardInput.toString().trim();
			try {
				if (!barcode.isEmpty()) {
					// A barcode reuses the text command path: 12345 then Enter is decoded as
					// "/s/12345".
					racuniController.decodeTextInput("/s/" + barcode, GUI_TYPE);
				}
			} finally {
				// Cleared even when decoding throws; Enter with nothing typed only resets.
				resetKeyboarInput();
			}
		} else {
			standardInput.append(c);
			fireTyped("barcode.typed");
		}
	}

	private void fireTyped(String propertyName) {
		// The new value is both buffers joined; with null as the old value the event always fires.
		changeSupport.firePropertyChange(propertyName, null, standardInput.toString() + textInput.toString());
	}

	private static BigDecimal parseKolicina(String text) throws UserException {
		// Comma becomes a dot: " 2,5 " parses to 2.5, while "1,2,3" becomes "1.2.3" and fails.
		String normalized = text.trim().replace(',', '.');
		if (normalized.isEmpty()) {
			// Blank input means no quantity, which callers store as null.
			return null;
		}
		try {
			return new BigDecimal(normalized);
		} catch (NumberFormatException e) {
			LOG.debug("Neispravna kolicina: " + text, e);
			// The message keeps the text as typed, before trimming and comma replacement.
			throw new UserException("Neispravna kolicina: " + text);
		}
	}
}
