/*
 * An abstract handheld screen for editing one order (Racun). It shows the order's items in a list,
 * puts six buttons along the bottom, binds menu-card keys to article actions and decides what the
 * fax key does. It only collects the waiter's input from numpads, keyboards, device lists and
 * swipes. Every real change (adding or removing items, quantities, price list, payment, printing)
 * goes to abstract hooks that a subclass implements. The field faxControl is shared state: a
 * selection listener on the item model sets it, and faxPressed reads it. While an item comment is
 * being taken, komentarListener replaces the fax support's target listener, and the listener saved
 * at construction is put back afterwards.
 */
package hr.taltalix.pos.orderman.ui;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderman.framework.DeviceListRenderer;
import hr.taltalix.orderman.framework.Entry;
import hr.taltalix.orderman.framework.FaxListener;
import hr.taltalix.orderman.framework.FaxReceivedEvent;
import hr.taltalix.orderman.framework.FaxSupport;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.SimpleTextEntry;
import hr.taltalix.orderman.framework.TextFaxSupport;
import hr.taltalix.orderman.framework.event.OmanDeviceListCancelledEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListItemSelectedEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListListener;
import hr.taltalix.orderman.framework.event.OmanMessageBoxAdapter;
import hr.taltalix.orderman.framework.event.OmanNumpadEvent;
import hr.taltalix.orderman.framework.event.OmanNumpadListener;
import hr.taltalix.orderman.framework.event.OmanTouchEvent;
import hr.taltalix.orderman.framework.event.PressListener;
import hr.taltalix.orderman.framework.gui.MenuCardEvent;
import hr.taltalix.orderman.framework.gui.MenuCardListener;
import hr.taltalix.orderman.framework.gui.OmanCommitTouchButton;
import hr.taltalix.orderman.framework.gui.OmanDeviceList;
import hr.taltalix.orderman.framework.gui.OmanFrame;
import hr.taltalix.orderman.framework.gui.OmanMenuCard;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.orderman.framework.gui.OmanNumpad;
import hr.taltalix.orderman.framework.gui.OmanScreenControl;
import hr.taltalix.orderman.framework.gui.customcomponents.DefaultListController;
import hr.taltalix.orderman.framework.gui.customcomponents.KeyboardCancelEvent;
import hr.taltalix.orderman.framework.gui.customcomponents.KeyboardCommitEvent;
import hr.taltalix.orderman.framework.gui.customcomponents.KeyboardListener;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanKeyboard;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanList;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanTextField;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.OmanGrupaArtikalaVeza;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ScancodeAkcija;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.Tekst;
import hr.taltalix.pos.orderman.OrdermanApplicationServer;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.data.OrdermanService;
import hr.taltalix.pos.orderman.model.NarudzbaAkcija;
import hr.taltalix.pos.orderman.model.NarudzbaAkcijaExecutorContext;
import hr.taltalix.pos.orderman.model.NarudzbaAkcijaExecutorStavkaContext;
import hr.taltalix.pos.orderman.model.StavkaListModel;
import hr.taltalix.pos.orderman.model.StavkaRenderer;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Passes itself as the NarudzbaAkcijaExecutorContext when the actions button runs a chosen
 * NarudzbaAkcija, so an executed action can read the selected item through getStavka.
 */
public abstract class NarudzbaFrame extends ContextFrame implements NarudzbaAkcijaExecutorStavkaContext {

	/**
	 * All captions, labels and messages come from the bundle of OmanFrame, not this class. Each
	 * key read below must exist there, or ResourceBundle.getString throws
	 * MissingResourceException.
	 */
	private static final ResourceBundle OMAN_BUNDLE = UtilitiesText
	    .getResourceBundleForClass(OmanFrame.class);

	private static final Log LOG = LogFactory.getLog(NarudzbaFrame.class);

	/**
	 * Action codes bound to menu-card keys: "/s/" adds an article, "/g/" opens a group, "/f/" runs
	 * a filter. matches() requires the whole string, and group 1 is everything after the prefix,
	 * so "/s/1234" yields "1234" and "/s/" alone yields an empty code.
	 */
	public static final Pattern PATTERN_SIFRA = Pattern.compile("/s/(.*)");
	public static final Pattern PATTERN_GRUPA = Pattern.compile("/g/(.*)");

	public static final Pattern PATTERN_FILTER = Pattern.compile("/f/(.*)");

	/**
	 * Passed to setFilename of the item-comment list, in the same way as CJEN, ARTK and NAAK are
	 * passed for the other device lists.
	 */
	private static final String LIST_KOMENTARI_STAVKE_FILENAME = "KOST";
	/**
	 * A resolved item name longer than this many characters gets an extra blank line in the item
	 * info frame.
	 */
	private final int TEXT_LENGTH = 15;
	/**
	 * Platform line separator, appended to every text line placed in the info frames.
	 */
	private String endofline = System.getProperty("line.separator");
	/**
	 * Selects what faxPressed does. KOMENTAR opens the comment list for the selected item, PORUKA
	 * uses the superclass behaviour, and DISABLE refuses because the selected item belongs to an
	 * order already sent.
	 */
	private enum FaxControl {KOMENTAR, PORUKA, DISABLE};
	
	/**
	 * Comment texts offered for items, loaded once at construction; initKomentariStavke guarantees
	 * they are non-null.
	 */
	private Collection<? extends Tekst> poruke;
	
	private OmanCommitTouchButton akcijeButton;
	private OmanCommitTouchButton sifraButton;
	private OmanCommitTouchButton backButton;
	private OmanCommitTouchButton artikalButton;
	private OmanCommitTouchButton cjenikButton;
	private OmanCommitTouchButton naplataButton;
	private OmanCommitTouchButton closeInfoButton;
	private OmanList stavkeList;
	private StavkaListModel stavkeListModel;
	private OmanDeviceList<Cjenik> cjeniciList;
	private OmanDeviceList<ArtikalCjenika> artikliList;
	/**
	 * The order shown; setCaption reads it during construction, and its cjenikId selects the price
	 * list for every article lookup.
	 */
	private Racun racun;
	protected OrdermanRacuniController controller;
	private OrdermanService ordermanService;
	/**
	 * Target listener the fax support had before this frame existed. It is put back after each
	 * item comment and again in _dispose.
	 */
	private FaxListener originalTargetListener;
	/**
	 * Turns a received fax (image or text) into a comment on the currently selected item, then
	 * hands the fax support back to originalTargetListener.
	 */
	private FaxListener komentarListener;
	/**
	 * Starts as PORUKA and afterwards changes only in the item model's selection listener.
	 */
	private FaxControl faxControl;
	
	public NarudzbaFrame(
	    OrdermanKonobar konobar,
	    Racun racun,
	    OrdermanRacuniController controller,
	    OrdermanService ordermanService) {
		super(konobar);
		
		// Only controller and ordermanService are checked here. The check comes after
		// super(konobar) because Java requires the superclass call first.
		if (controller == null) {
			throw new IllegalArgumentException("controller = null");
		}
		if (ordermanService == null) {
			throw new IllegalArgumentException("ordermanService = null");
		}

		this.controller = controller;
		this.ordermanService = ordermanService;
		this.racun = racun;
		// The order of these calls matters. setCaption needs racun, layoutComponents builds the
		// list model from controller, the original fax listener must be saved before anything
		// replaces it, and initMenuCard needs ordermanService.
		setCaption();
		layoutComponents();
		backupOriginalFaxListener();
		createStavkaKomentarListener();
		initMenuCard();
		initKomentariStavke();
		// No item is selected yet, so the fax key starts in its default mode.
		faxControl = FaxControl.PORUKA;
		
	}

	private void setCaption() {
		// Builds a caption such as "<rbr> 12   <stol> 5   <brGostiju> 3", with three spaces
		// between the three parts.
		setCaption(OMAN_BUNDLE.getString("label.rbr") + " "
		    + racun.getRedniBrojNarudzbe() + "   "
		    + OMAN_BUNDLE.getString("label.stol") + " " + racun.getStol()
		    + "   "
		    + OMAN_BUNDLE.getString("label.brGostiju") + " "
		    + racun.getBrojGostiju());
		if (LOG.isDebugEnabled()) {
			LOG.debug("New caption set: " + caption);
		}
	}

	private void initKomentariStavke() {
		// A null collection makes construction fail with IllegalArgumentException, even though the
		// layout and menu-card bindings are already in place by then.
		poruke = ordermanKonobar.getKomentariStavke();
		
		if (poruke == null) {
			throw new IllegalArgumentException("poruke = null");
		}
		
	}
	
	private void backupOriginalFaxListener() {
		// Reads whatever listener the controller's fax support holds now; a null one is handled
		// when it is restored in _dispose.
		originalTargetListener = controller.getFaxSupport().getTargetListener();
	}

	private void createStavkaKomentarListener() {

		// The listener reads the selection when the fax arrives, not when the comment was started,
		// so the item selected at that moment receives the comment.
		komentarListener = new FaxListener() {

			@Override
			public void faxReceived(FaxReceivedEvent event) {
				LOG.info("Fax received!");

				Stavka s = (Stavka) stavkeList.getModel().getElementAt(stavkeList
				    .getSelectedIndex());

				// The static setting picks the graphic form: when it is on, the received image is
				// passed; otherwise the recognised text is.
				if (OrdermanApplicationServer.isUseGrafickiUnosPoruke())
					faxComment(s, event.getImage());
				else
					faxComment(s, event.getText());

				// Clears the selection, points the event's fax source back at the saved listener
				// so later faxes go to their earlier target, and then lets the subclass redraw.
				stavkeList.setSelectedIndex(-1);
				event.getSource().setTargetListener(originalTargetListener);
				refresh();
			}

		};

	}

	private void layoutComponents() {

		// The item list is added without a position. The buttons sit in one row at y 128, at x 1,
		// 27, 52, 77, 102 and 127.
		add(getStavkeList());

		add(getBackButton(), 1, 128);
		add(getArtikalButton(), 27, 128);
		add(getSifraButton(), 52, 128);
		add(getCjenikButton(), 77, 128);
		add(getAkcijeButton(), 102, 128);
		add(getNaplataButton(), 127, 128);

	}

	@Override
	protected void xPressed() {
		// The X key triggers the conditional printing of orders implemented by the subclass.
		LOG.info("X pressed - uvjetni ispis narudzbi");
		uvjetniIspisNarudzbi();
	}

	@Override
	protected void faxPressed() {

		controller.getFaxSupport();

		// faxControl reflects the last selection change. See the selection listener in
		// getStavkeListModel.
		switch (faxControl) {
			case KOMENTAR:
				// A new comment list is built on every press, from a fresh copy of poruke.
				OmanDeviceList desniList = createKomentariStavkeList();
				desniList.show();
				break;
			case PORUKA:
				super.faxPressed();
				break;
			case DISABLE:
				// A sent order's item cannot be commented, so only an error message is shown.
				OmanMessageBox.showMessage(orderman,
				    OMAN_BUNDLE.getString("message.greska.poslanaNarudzba"));
				break;
			default:
				// do nothing - should not get here
				break;
		}
		

	}

	/**
	 * Builds the list of stored comment texts for the selected item. Choosing one feeds it through
	 * komentarListener as if it had been faxed. Cancelling opens free fax input with
	 * komentarListener as target, so a handwritten comment follows the same path.
	 */
	private OmanDeviceList<Tekst> createKomentariStavkeList() {

		final OmanDeviceList<Tekst> porukeList = new OmanDeviceList<Tekst>();
		porukeList.setOrderman(orderman);
		porukeList.setCaption(OMAN_BUNDLE.getString("title.poruke"));
		porukeList.setFilename(LIST_KOMENTARI_STAVKE_FILENAME);
		List<Tekst> par = new ArrayList<Tekst>(poruke);
		porukeList.setData(par);

		porukeList.setDeviceListRenderer(new DeviceListRenderer<Tekst>() {

			@Override
			public Entry<Tekst> getEntryForRow(int row) {
				// Each row is rendered as the Tekst's own text.
				return new SimpleTextEntry<Tekst>() {
					@Override
					public String getText(Tekst data) {
						return data.getTekst();
					}
				};
			}

		});

		// The data is uploaded before the listener is added and before the caller shows the list.
		porukeList.upload();

		porukeList.addListListener(new OmanDeviceListListener<Tekst>() {

			@Override
			public void onListItemSelected(
			    OmanDeviceListItemSelectedEvent<Tekst> event) {

				List<Tekst> items = event.getItems();
				// Only the first chosen text is used.
				String poruka = items.get(0).getTekst();
				LOG.debug("Poruka: " + poruka);

				// The chosen text is wrapped in a FaxReceivedEvent with a new TextFaxSupport as
				// source, so the same comment, deselect and refresh steps run as for a real fax.
				komentarListener.faxReceived(new FaxReceivedEvent(
				        new TextFaxSupport(), orderman, poruka));

				porukeList.dispose();
				enableTouch();

			}

			@Override
			public void onListCancelled(
			    OmanDeviceListCancelledEvent<Tekst> event) {
				porukeList.dispose();
				// Cancelling the stored texts falls back to free fax input aimed at
				// komentarListener, which restores the original listener once a fax arrives.
				FaxSupport faxSupport = controller.getFaxSupport();
				faxSupport.setTargetListener(komentarListener);
				faxSupport.show();
				enableTouch();
				LOG.debug("Poruke list cancelled.");
			}
		});

		return porukeList;

	}

	@Override
	protected void printerPressed() {
		// An empty order cannot be confirmed: an error box is shown and touch is re-enabled;
		// otherwise the subclass confirms the order.
		if(stavkeListModel.getSize() <= 0)
		{
			OmanMessageBox.showMessage(orderman, OMAN_BUNDLE.getString("message.greska.praznaNarudzba"), OMAN_BUNDLE.getString("label.greska"));
			enableTouch();
		} else
		{
		LOG.info("Print narudzba");
		confirmNarudzba();
		}
	}

	/**
	 * Turns touch input back on. Handlers call this at the end of each path, after a dialog closes
	 * or an action finishes.
	 */
	private void enableTouch() {
		
		orderman.getTouchScreen().setTouchEnabled(true);		
	}

	private void initMenuCard() {

		// Binds one menu-card scancode for each ScancodeAkcija defined for this cash register. A
		// null result leaves the menu card without bindings.
		OmanMenuCard mc = orderman.getMenuCard();

		Kasa kasa = ordermanKonobar.getOrdermanRacuniController().getKasa();
		Collection<ScancodeAkcija> coll = ordermanService.findByKasa(kasa);

		if (coll == null) {
			return;
		}

		for (final ScancodeAkcija scancodeAkcija : coll) {
			mc.setScancodeListener(scancodeAkcija.getScancode(),
			    new MenuCardListener() {

				    public void menucardButtonPressed(MenuCardEvent e) {
					    LOG.info("Menucard: " + e.getKeycode());
					    // Each key runs its action, and touch is re-enabled afterwards, even when
					    // a group or filter list has just been shown.
					    NarudzbaFrame.this.getAkcijaFromSifraAkcije(scancodeAkcija);
					    enableTouch();
				    }
			    });
		}
	}
		
	private void getAkcijaFromSifraAkcije(ScancodeAkcija scancodeAkcija) {

		// Dispatches on the prefix of the action code. A code that matches none of the three
		// patterns is silently ignored.
		if (PATTERN_SIFRA.matcher(scancodeAkcija.getSifraAkcije()).matches()) {

			addArtikal(scancodeAkcija);

		} else if (PATTERN_GRUPA.matcher(scancodeAkcija.getSifraAkcije())
		    .matches()) {

			// pozvati metodu koja vraca listu artikala grupe

			getGroupList(scancodeAkcija);

		} else if (PATTERN_FILTER.matcher(scancodeAkcija.getSifraAkcije())
		    .matches()) {

			getFilteredList(scancodeAkcija);

		}

	}

	private void getGroupList(ScancodeAkcija scancodeAkcija) {

		// Stays null when the suffix is not a number, such as "/g/abc", because new Long throws.
		// The failure is only logged and the method returns with no message.
		Long grupaId = null;
		try {

			grupaId = new Long(getGrupaFromSifraAkcije(scancodeAkcija.getSifraAkcije()));

		} catch (Exception e) {

			LOG.info("Invalid filter: " + scancodeAkcija);

		}

		if (grupaId == null) {
			return;
		}

		// The progress message appears only once the id is valid, and each branch below stops it
		// before showing anything.
		ProgressMessage.progressMessage(ordermanKonobar,
		    OMAN_BUNDLE.getString("message.ucitavamArtikle"));

		Collection<ArtikalCjenika> artikliCjenika = getArtikliCjenikaByGrupa(grupaId);

		// The shared artikliList is refilled with a fresh copy of the group's articles. This frame
		// is shown first, then the list.
		if (artikliCjenika.size() > 0) {

			final OmanDeviceList<ArtikalCjenika> artikliList = getArtikliList();
			List<ArtikalCjenika> par = new ArrayList<ArtikalCjenika>(
			    artikliCjenika);
			artikliList.setData(par);
			artikliList.upload();

			ProgressMessage
			    .stopProgress(ordermanKonobar, false);

			this.show();
			artikliList.show();
		} else {
			ProgressMessage
			    .stopProgress(ordermanKonobar, false);
			// An empty group shows only a "not found" message.
			this.show();
			OmanMessageBox.showMessage(orderman,
			    OMAN_BUNDLE.getString("message.notFound"));
		}

	}

	private void getFilteredList(ScancodeAkcija scancodeAkcija) {

		// Stays empty when the suffix is empty ("/f/"), and the method then returns quietly.
		String filter = "";
		try {

			filter = getFilterFromSifraAkcije(scancodeAkcija.getSifraAkcije());

		} catch (Exception e) {

			LOG.info("Invalid filter: " + scancodeAkcija);

		}

		if (filter.equals("")) {
			return;
		}

		ProgressMessage.progressMessage(ordermanKonobar,
		    OMAN_BUNDLE.getString("message.ucitavamArtikle"));

		// Same matching as the keyboard search. The HashSet gives no defined order in the list.
		Set<ArtikalCjenika> artikliCjenika = getArtikliCjenikaByFilter(filter);

		if (artikliCjenika.size() > 0) {

			final OmanDeviceList<ArtikalCjenika> artikliList = getArtikliList();
			List<ArtikalCjenika> par = new ArrayList<ArtikalCjenika>(
			    artikliCjenika);
			artikliList.setData(par);
			artikliList.upload();

			ProgressMessage
			    .stopProgress(ordermanKonobar, false);

			this.show();
			artikliList.show();
		} else {
			ProgressMessage
			    .stopProgress(ordermanKonobar, false);
			this.show();
			OmanMessageBox.showMessage(orderman,
			    OMAN_BUNDLE.getString("message.notFound"));
		}

	}

	/**
	 * For "/s/1234", looks up article 1234 in the order's price list and adds it with quantity 1;
	 * an unknown code shows an error.
	 */
	private void addArtikal(ScancodeAkcija scancodeAkcija) {
		
		try {
			ArtikalCjenika artikalCjenika = getArtikalFromSifraAkcije(scancodeAkcija
			    .getSifraAkcije());

			if (artikalCjenika != null) {
				addStavka(artikalCjenika, 1);
			} else {
				OmanMessageBox.showMessage(orderman,
				    OMAN_BUNDLE.getString("message.notFound.artikal"),
				    OMAN_BUNDLE.getString("label.greska"));
			}

			enableTouch();
		} catch (Exception e) {
			// Any failure is only logged; no message is shown
			// and touch is not re-enabled here.
			LOG.info("Invalid scancodeakcija: " + scancodeAkcija);
		}
		
	}

	private String getGrupaFromSifraAkcije(String sifraAkcije) throws Exception {

		// Callers have already matched PATTERN_GRUPA, so in practice this returns group 1. The
		// exception covers a direct call with another code.
		Matcher m = PATTERN_GRUPA.matcher(sifraAkcije);
		if (!m.matches()) {
			throw new Exception(OMAN_BUNDLE.getString("error.krivaGrupa"));
		}

		return m.group(1);
	}

	private String getFilterFromSifraAkcije(String sifraAkcije) throws Exception {

		// Same as above, for the filter prefix.
		Matcher m = PATTERN_FILTER.matcher(sifraAkcije);
		if (!m.matches()) {
			throw new Exception(OMAN_BUNDLE.getString("error.kriviFilter"));
		}

		return m.group(1);
	}

	private ArtikalCjenika getArtikalFromSifraAkcije(String sifraAkcije)
	    throws Exception {

		String sifraArtikla =
		    getSifraArtiklaFromSifraAkcije(sifraAkcije);

		// The lookup uses the article code together with the order's own price list; a null result
		// means the code is absent from that list.
		ArtikalCjenika artikalCjenika = ordermanKonobar.getKasaController()
		    .getArtikal(sifraArtikla, racun.getCjenikId());

		return artikalCjenika;
	}

	private String getSifraArtiklaFromSifraAkcije(String sifraAkcije)
	    throws Exception {

		Matcher m = PATTERN_SIFRA.matcher(sifraAkcije);
		if (!m.matches()) {
			throw new Exception(
			    OMAN_BUNDLE.getString("error.krivaSifraAkcije"));
		}

		return m.group(1);
	}

	/**
	 * Built once and then reused. A press calls the normal payment hook; a swipe in either
	 * direction asks a yes/no question before quick payment.
	 */
	private OmanCommitTouchButton getNaplataButton() {
		if (naplataButton != null) {
			return naplataButton;
		}

		naplataButton = new OmanCommitTouchButton("$");
		naplataButton.addTouchListener(new PressListener() {
			@Override
			public void pressed(OmanTouchEvent e) {

				LOG.info("Naplata");

				{
					
					
					naplata();
				}
			}

			@Override
			public void wedeledLeft(OmanTouchEvent e) {
				naplatiBrzo();
			}

			@Override
			public void wedeledRight(OmanTouchEvent e) {
				naplatiBrzo();
			}

			private void naplatiBrzo() {
				OmanMessageBox box = new OmanMessageBox();
				box.setOrderman(orderman);
				// Yes runs quick payment. No only re-enables touch, leaving the order as it was.
				box.addMessageBoxListener(new OmanMessageBoxAdapter() {
					@Override
					public void onYes() {
							LOG.info("Brza naplata");
							brzaNaplata();
					}

					@Override
					public void onNo() {
							enableTouch();
					}
				});

				box.setCaption(OMAN_BUNDLE
				    .getString("title.naplata"));
				box.setMessage(OMAN_BUNDLE
				    .getString("message.brzaNaplata"));
				box.setType(3);
				box.show();
			}
		});
		
		return naplataButton;
	}

	private OmanCommitTouchButton getBackButton() {
		if (backButton != null) {
			return backButton;
		}
		backButton = new OmanCommitTouchButton("<");
		backButton.addTouchListener(new PressListener() {
			@Override
			public void pressed(OmanTouchEvent e) {
				
				// Returning to the table's orders is refused while this order has no items.
				if(stavkeListModel.getSize() <= 0)
				{
					OmanMessageBox.showMessage(orderman, OMAN_BUNDLE.getString("message.greska.praznaNarudzba"), OMAN_BUNDLE.getString("label.greska"));
					enableTouch();
				} else
				{

				povratakNaNarudzbeZaStol();
				enableTouch();
				}
			}
		});
		return backButton;
	}

	/**
	 * The price-list button shows the lazily built cjeniciList; the same list object is reused on
	 * every press.
	 */
	private OmanCommitTouchButton getCjenikButton() {
		if (cjenikButton != null) {
			return cjenikButton;
		}
		cjenikButton = new OmanCommitTouchButton("C");
		cjenikButton.addTouchListener(new PressListener() {
			@Override
			public void pressed(OmanTouchEvent e) {
				getCjeniciList().show();
			}
		});
		return cjenikButton;
	}

	private OmanDeviceList<Cjenik> getCjeniciList() {

		if (cjeniciList != null) {
			return cjeniciList;
		}

		cjeniciList = new OmanDeviceList<Cjenik>();
		cjeniciList.setOrderman(orderman);
		cjeniciList.setFilename("CJEN");
		cjeniciList.setCaption(OMAN_BUNDLE.getString("title.cjenici"));
		cjeniciList.addListListener(new OmanDeviceListListener<Cjenik>() {

			@Override
			public void onListItemSelected(
			    OmanDeviceListItemSelectedEvent<Cjenik> e) {

				// The progress message is started and touch re-enabled before the selection is
				// examined.
				ProgressMessage
				    .progressMessage(ordermanKonobar,
				        OMAN_BUNDLE.getString("message.mijenjamCjenik"));
				enableTouch();

				List<Cjenik> l = e.getItems();
				// An empty selection returns at once. More than one chosen price list is an error,
				// and the exception is rethrown wrapped by ExceptionUtils.
				if (l.isEmpty()) {
					return;
				} else if (l.size() > 1) {
					throw ExceptionUtils.wrap(new IllegalStateException(
					    OMAN_BUNDLE.getString("error.viseCjenika")));
				}

				Cjenik cjenik = l.get(0);

				LOG.info("Change cjenik: " + cjenik.getNaziv());
				// The subclass applies the single chosen price list.
				cjenikChanged(cjenik);
			}

			@Override
			public void onListCancelled(
			    OmanDeviceListCancelledEvent<Cjenik> e) {
				LOG.info("Cjenik list cancelled.");
				enableTouch();
			}
		});
		return cjeniciList;
	}

	private OmanCommitTouchButton getSifraButton() {
		if (sifraButton != null) {
			return sifraButton;
		}
		sifraButton = new OmanCommitTouchButton("S");
		sifraButton.addTouchListener(new PressListener() {
			@Override
			public void pressed(OmanTouchEvent e) {
				// A new numpad is created on each press for entering an article code.
				final OmanNumpad numpad = new OmanNumpad(10,
				    OMAN_BUNDLE.getString("button.sifraArtikla"));
				numpad.setOrderman(orderman);
				numpad.addOmanNumpadListener(new OmanNumpadListener() {

					@Override
					public void onNumpadSelection(OmanNumpadEvent e) {
						// Only an OK close performs a lookup. A null entry, or any other close
						// reason, just re-enables touch.
						if (e.getCloseReason() == OmanNumpad.CLOSE_REASON_OK) {
							LOG.info(MessageFormat.format(
							    OMAN_BUNDLE
							        .getString("message.sifraArtikla"),
							    e.getNumpadSelection()));

							String sifraArtikla = e.getNumpadSelection();
							if (sifraArtikla == null) {
								enableTouch();
								return;
							}

							// The entered code is looked up in the order's price list and added
							// with quantity 1, or a "not found" error is shown.
							ArtikalCjenika ac =
							    NarudzbaFrame.this.ordermanKonobar.getKasaController()
							        .getArtikal(sifraArtikla, racun.getCjenikId());
							if (ac != null) {
								addStavka(ac, 1);
							} else {
								OmanMessageBox.showMessage(orderman,
								    OMAN_BUNDLE
								        .getString("message.notFound.artikal"),
								    OMAN_BUNDLE
								        .getString("label.greska"));
							}

							numpad.dispose();
							enableTouch();
						} else {
							enableTouch();
						}
					}
				});
				numpad.show();

			}
		});
		return sifraButton;
	}

	/**
	 * The item list is built once with 9 visible lines, and its controller maps gestures to item
	 * actions. A press selects the row in the model, which in turn switches faxControl through the
	 * model's selection listener.
	 */
	private OmanList getStavkeList() {
		if (stavkeList != null) {
			return stavkeList;
		}
		stavkeList = new OmanList(getStavkeListModel());
		stavkeList.setOrderman(orderman);
		stavkeList.setVisibleLines(9);
		stavkeList.setController(new DefaultListController() {
			@Override
			public void pressed(OmanList list, int idx) {
				LOG.info("Set select index");
				getStavkeListModel().setSelectedIndex(idx);
			}

			@Override
			public void draggedLeft(OmanList list, int idx) {
				LOG.info("Storno stavka");
				
				// The selection moves up one row before the removal: index 3 becomes 2, 0 becomes
				// -1, and -1 stays -1.
				int index = stavkeList.getSelectedIndex();
				
				stavkeList.setSelectedIndex(index == -1 ? -1 : index - 1);
				
				// The dragged row idx is removed, not the selected one; the subclass then redraws.
				stavkaRemove(stavkeListModel.getElementAt(idx));
				refresh();
			}

			@Override
			public void draggedRight(OmanList list, final int idx) {

				// Selects the dragged row before asking for its new quantity.
				stavkeList.setSelectedIndex(idx);
				
				final OmanNumpad numpad = new OmanNumpad(6,
				    OMAN_BUNDLE.getString("button.unesiteKolicinu"));
				numpad.setOrderman(orderman);
				
				numpad.addOmanNumpadListener(new OmanNumpadListener() {
					
					@Override
					public void onNumpadSelection(OmanNumpadEvent e) {

							if (e.getCloseReason() == OmanNumpad.CLOSE_REASON_OK) {
								
								// An OK close with no entered text closes the numpad without
								// changing anything.
								if(e.getNumpadSelection() == null)
								{
									numpad.dispose();
									enableTouch();
									return;
								}
											
								// This repeats the close-reason test already made above, so it is
								// always true here.
								if (e.getCloseReason() == OmanNumpad.CLOSE_REASON_OK) {
									BigDecimal kolicina = null;
									
									try
									{
										// currency2BigDecimal turns the entered text into the
										// quantity. If it throws, an error box is shown and the
										// numpad closes.
										kolicina = TextFormatter.currency2BigDecimal(e
										        .getNumpadSelection());
									} catch(Exception ex){
										OmanMessageBox.showMessage(orderman,
										    OMAN_BUNDLE.getString("message.greska.nepravilanUnos"));
										numpad.dispose();
										enableTouch();
										return;
									}

									// A null result shows the invalid-input message but still
									// closes the numpad below.
									if (kolicina == null) {
										OmanMessageBox.showMessage(orderman,
										    OMAN_BUNDLE.getString("message.greska.nepravilanUnos"));
									} else {
										
										// Rounds to 3 decimals with HALF_UP, as the desktop does:
										// 1.2345 becomes 1.235, 12.34 stays 12.340 and 1234 stays
										// 1234.000.
										setKolicina(idx, kolicina.setScale(3, BigDecimal.ROUND_HALF_UP));
									}
									numpad.dispose();
									enableTouch();
								}
							} else {
								
								numpad.dispose();
								enableTouch();
							}
					}
				});

				
				numpad.show();
				
			}

			@Override
			public void wedeledLeft(OmanList list, int idx, int x) {
				// A swipe in either direction selects the row and opens its info frame.
				stavkeList.setSelectedIndex(idx);
				createStavkaInfoFrame(idx);
			}

			@Override
			public void wedeledRight(OmanList list, int idx, int x) {
				stavkeList.setSelectedIndex(idx);
				createStavkaInfoFrame(idx);
			}

		});
		stavkeList.setRenderer(new StavkaRenderer());
		return stavkeList;
	}

	/**
	 * Builds a 150 by 120 info frame for one item: a name label, the name, a blank line when the
	 * name is long, then quantity, unit price and amount. The close button is added after
	 * setVisible.
	 */
	private void createStavkaInfoFrame(int idx) {

		Stavka stavka = stavkeListModel.getElementAt(idx);

		OmanFrame frame = new OmanFrame();
		frame.setOrderman(orderman);
		frame.setSize(150, 120);
		frame.setCaption(OMAN_BUNDLE.getString("title.infoStavke"));

		frame.add(getNazivText());

		frame.add(getNazivStavkeText(stavka));
		if(textLengthTooLong(stavka))
		{
			frame.add(getEmptyText());
		}
		
		frame.add(getKolicinaText(stavka));
		
		frame.add(getJedinicnaCijenaText(stavka));

		frame.add(getIznosText(stavka));
		
				
		frame.centerOnScreen();
		frame.setVisible(true);
		frame.add(getCloseInfoButton(frame));

		frame.show();
	}

	
	/**
	 * compareTo is needed because the quantity arrives with scale 3. For 0.000,
	 * equals(BigDecimal.ZERO) would be false, since the scales differ, while compareTo returns 0,
	 * so the item is removed. Any other value, including a negative one, goes to the quantity
	 * hook.
	 */
	private void setKolicina(int idx, BigDecimal kolicina) {
		if (BigDecimal.ZERO.compareTo(kolicina) == 0) {
			stavkaRemove(stavkeListModel.getElementAt(idx));
		} else {
			stavkaKolicinaChange(stavkeListModel.getElementAt(idx), kolicina);
		}
	}

	private StavkaListModel getStavkeListModel() {
		
		if (stavkeListModel != null) {
			return stavkeListModel;
		}
		// The model is built from controller once; the selection listener below is the only place
		// that sets faxControl.
		stavkeListModel = new StavkaListModel(controller);
		stavkeListModel.addListSelectionListener(new ListSelectionListener() {

			private int indexOfStavka = -1;

			@Override
			public void valueChanged(ListSelectionEvent e) {

				// The event's first index is taken as the item whose state decides the fax mode.
				indexOfStavka = e.getFirstIndex();

				faxSetup();
				
				stavkeList.refresh();
				
			}

			private void faxSetup() {
				
								
				// The && short-circuits, so isPoslanaNarudzba reads an item only when the index is
				// above -1. For example, -1 gives PORUKA, a sent item gives DISABLE, and an unsent
				// item gives KOMENTAR.
				boolean somethingSelected = (indexOfStavka > -1) ? true : false;
												
				if (somethingSelected && !isPoslanaNarudzba()) {
					
					faxControl = FaxControl.KOMENTAR;
					
				}
				else if (somethingSelected && isPoslanaNarudzba())
				{
					faxControl = FaxControl.DISABLE;
				}
				else
				{
					faxControl = FaxControl.PORUKA;					
				}
				
			}

			private boolean isPoslanaNarudzba() {
				
				return getStavkeListModel().getElementAt(indexOfStavka).isPoslanaNarudzba();
			}
		});
		
		return stavkeListModel;
	}

	/**
	 * The article button opens a keyboard search.
	 */
	private OmanCommitTouchButton getArtikalButton() {
		if (artikalButton != null) {
			return artikalButton;
		}
		artikalButton = new OmanCommitTouchButton("A");
		artikalButton.addTouchListener(new PressListener() {

			@Override
			public void pressed(OmanTouchEvent e) {
				
				OmanKeyboard artikalSelectKeyboard = createArtikalSelectKeyboard();
				artikalSelectKeyboard.show();

			}

		});
		return artikalButton;
	}

	private OmanKeyboard createArtikalSelectKeyboard() {

		final OmanKeyboard result = new OmanKeyboard();
		result.setOrderman(orderman);
		result.addKeyboardListener(new KeyboardListener() {

			@Override
			public void commit(KeyboardCommitEvent e) {

				String filter = e.getCommitedString();
				// Filters shorter than 3 characters are refused. The message box's OK reactivates
				// the same keyboard so the waiter can type again.
				if (filter.length() < 3) {
					requestNewEntry(e.getSource());
					return;
				}

				// The keyboard is closed before the search runs; matches fill the shared article
				// list, otherwise a "not found" message is shown.
				e.getSource().dispose();

				ProgressMessage.progressMessage(ordermanKonobar,
				    OMAN_BUNDLE.getString("message.ucitavamArtikle"));

				Set<ArtikalCjenika> artikliCjenika = getArtikliCjenikaByFilter(filter);
				if (artikliCjenika.size() > 0) {

					final OmanDeviceList<ArtikalCjenika> artikliList = getArtikliList();
					List<ArtikalCjenika> par = new ArrayList<ArtikalCjenika>(
					    artikliCjenika);
					artikliList.setData(par);
					artikliList.upload();

					ProgressMessage.stopProgress(ordermanKonobar, false);

					NarudzbaFrame.this.show();
					artikliList.show();
					
				} else {
					ProgressMessage.stopProgress(ordermanKonobar, false);
					NarudzbaFrame.this.show();
					OmanMessageBox.showMessage(orderman,
					    OMAN_BUNDLE.getString("message.notFound"));
				}
			}

			@Override
			public void cancel(KeyboardCancelEvent e) {
				// Cancelling the keyboard only shows this frame again.
				NarudzbaFrame.this.show();
			}

			private void requestNewEntry(final OmanKeyboard keyboard) {

				OmanMessageBox mb = new OmanMessageBox();
				mb.addMessageBoxListener(new OmanMessageBoxAdapter() {
					@Override
					public void onOK() {
						keyboard.reactivate();
					}
				});
				mb.setOrderman(orderman);
				mb.setMessage(OMAN_BUNDLE.getString("message.bar3znaka"));
				mb.show();
			}
		});
		return result;
	}

	/**
	 * Case-insensitive search over the order's price list. An article matches when its code
	 * contains the filter, or when its translated, upper-cased name does. For example, "cola"
	 * becomes "COLA", which matches code "COLA1" or name "Coca-Cola". The set drops entries that
	 * are equal to one already added.
	 */
	private Set<ArtikalCjenika> getArtikliCjenikaByFilter(String filter) {

		Collection<ArtikalCjenika> artikliCjenika = ordermanKonobar
		    .getKasaController().getArtikliCjenika(racun.getCjenikId());

		Set<ArtikalCjenika> result = new HashSet<ArtikalCjenika>();

		filter = filter.toUpperCase();

		for (ArtikalCjenika ac : artikliCjenika) {
			if (ac.getArtikal().getSifra().toUpperCase().contains(filter)
			    || OrdermanDevice.translateString(ac.getArtikal().getNaziv()
			        .toUpperCase()).contains(filter)) {
				result.add(ac);
			}

		}

		return result;
	}

	private Collection<ArtikalCjenika> getArtikliCjenikaByGrupa(Long grupaArtikalaId) {

		Collection<ArtikalCjenika> artikliCjenika = ordermanKonobar
		    .getKasaController().getArtikliCjenika(racun.getCjenikId());

		Collection<OmanGrupaArtikalaVeza> veze = ordermanService
		    .findByGrupaOmanGrupaArtikalaVeza(grupaArtikalaId);

		// rezultat je poredan po redosljedu iz veze grupe
		TreeMap<Long, ArtikalCjenika> tm = new TreeMap<Long, ArtikalCjenika>();

		// Keeps only price-list articles that have a link in the group, keyed by the link's order
		// number. Links with ids 7 (order 2) and 3 (order 1) give [article 3, article 7]. Two
		// links with the same order number keep only the one put last.
		for (ArtikalCjenika ac : artikliCjenika) {

			for (OmanGrupaArtikalaVeza gav : veze) {

				if (ac.getId().equals(gav.getArtikalCjenikaId())) {
					tm.put(gav.getRedosljed(), ac);
				}
			}

		}

		return tm.values();
	}

	/**
	 * Built once and reused by the group, filter and keyboard searches, each of which replaces its
	 * data before showing it.
	 */
	private OmanDeviceList<ArtikalCjenika> getArtikliList() {
		if (artikliList != null) {
			return artikliList;
		}

		artikliList = new OmanDeviceList<ArtikalCjenika>();
		artikliList.setOrderman(orderman);
		artikliList.setCaption(OMAN_BUNDLE.getString("title.artikli"));
		artikliList.setFilename("ARTK");
		artikliList
		    .setDeviceListRenderer(new DeviceListRenderer<ArtikalCjenika>() {
			    @Override
			    public Entry<ArtikalCjenika> getEntryForRow(int row) {
				    return new SimpleTextEntry<ArtikalCjenika>() {
					    @Override
					    public String getText(ArtikalCjenika data) {
							return resolveNazivArtikla(data.getArtikal());
					    }
					    
					    private String resolveNazivArtikla(Artikal artikal) {

							// The short name is used only when the server setting is on and the
							// short name is non-empty; otherwise the full name is shown.
							if(OrdermanApplicationServer.isUseKraciNazivArtikla() && !UtilitiesText.isNullOrEmpty(artikal.getKraciNaziv()))
							{
								return artikal.getKraciNaziv();
					}

							return artikal.getNaziv();

						}
				    };
			    }
		    });
		artikliList.addListListener(new OmanDeviceListListener<ArtikalCjenika>() {
			@Override
			public void onListItemSelected(
			    OmanDeviceListItemSelectedEvent<ArtikalCjenika> e) {

				int i = 0;
				Map<ArtikalCjenika, BigDecimal> m =
				    new HashMap<ArtikalCjenika, BigDecimal>();
				for (ArtikalCjenika ac : e.getItems()) {
					// The quantities array runs parallel to the chosen items, and a quantity of 0
					// counts as 1. Items A and B with quantities [0, 2] become {A: 1, B: 2}. The
					// HashMap does not keep the selection order.
					int k = e.getQuantities()[i++];
					m.put(ac, new BigDecimal((k != 0) ? k : 1));
				}

				stavkeAdd(m);

			}

			@Override
			public void onListCancelled(
			    OmanDeviceListCancelledEvent<ArtikalCjenika> e) {
				
				enableTouch();
			}
		});
		return artikliList;
	}

	/**
	 * Clears the selection first, then passes a one-entry map to the subclass, with a quantity of
	 * 0 counted as 1.
	 */
	private void addStavka(ArtikalCjenika selected, int qty) {

		stavkeList.setSelectedIndex(-1);
		
		Map<ArtikalCjenika, BigDecimal> m =
		    new HashMap<ArtikalCjenika, BigDecimal>();
		m.put(selected, new BigDecimal((qty != 0) ? qty : 1));
		stavkeAdd(m);

	}

	private OmanCommitTouchButton getAkcijeButton() {

		if (akcijeButton != null) {
			return akcijeButton;
		}

		akcijeButton = new OmanCommitTouchButton("^");
		akcijeButton.addTouchListener(new PressListener() {

			@Override
			public void pressed(OmanTouchEvent e) {

				OrdermanDevice device = ordermanKonobar.getOrdermanDevice();
				// A new actions list is created on each press. Choosing an action runs execute
				// with this frame as the context.
				OmanDeviceList<NarudzbaAkcija> list =
				    narudzbaAkcijeList(device);
				list.addListListener(new OmanDeviceListListener<NarudzbaAkcija>() {

					@Override
					public void onListItemSelected(
					    OmanDeviceListItemSelectedEvent<NarudzbaAkcija> e) {
						NarudzbaAkcija selected = e.getItems().get(0);
						NarudzbaFrame.this.execute(controller, selected,
						    NarudzbaFrame.this);
						enableTouch();

					}

					@Override
					public void onListCancelled(
					    OmanDeviceListCancelledEvent<NarudzbaAkcija> e) {
						// On cancel the list is closed and touch is re-enabled.
						e.getSource().dispose();
						enableTouch();
					}
				});
				list.show();
				enableTouch();
			}

			@Override
			public void wedeledLeft(OmanTouchEvent e) {
				infoNarudzbe();
			}

			@Override
			public void wedeledRight(OmanTouchEvent e) {
				infoNarudzbe();
			}

			// Shows order info: the cash register code, table, order number, item count, selected
			// item price and total.
			private void infoNarudzbe() {

				OmanFrame frames = new OmanFrame();
				frames.setOrderman(orderman);
				frames.setSize(150, 120);
				frames.setCaption(OMAN_BUNDLE.getString("title.infoNarudzbe"));

				frames.add(getKasaText());
				frames.add(getStolText());
				frames.add(getNarudzbaText());
				frames.add(getBrojStavkiText());
				frames.add(getCijenaStavkeText());
				frames.add(getUkupanIznosText());
				
				frames.centerOnScreen();
				frames.setVisible(true);
				frames.add(getCloseInfoButton(frames));

				frames.show();
			}

			;
		});

		return akcijeButton;
	}
	
	/**
	 * Creates a new close button on every call and stores it in closeInfoButton, replacing the
	 * previous one. Pressing it closes the info frame and shows this frame again.
	 */
	private OmanCommitTouchButton getCloseInfoButton(final OmanFrame frame) {

		closeInfoButton = new OmanCommitTouchButton(OMAN_BUNDLE.getString("button.close"));
		closeInfoButton.setContainer(frame);
		closeInfoButton.setPosition(43, 90);
		closeInfoButton.addTouchListener(new PressListener() {
			@Override
			public void pressed(OmanTouchEvent e) {
								
				frame.dispose();
								
				show();
								
			}
			
		});
		return closeInfoButton;
	}	
	
	/**
	 * Measures the same translated name that the info frame displays; a name of 16 or more
	 * characters counts as too long.
	 */
	private boolean textLengthTooLong(Stavka stavka)
	{
		String nazivStavke = checkNazivStavke(stavka);
		
		if(nazivStavke.length() > TEXT_LENGTH)
		{
			return true;
		}
		
		return false;
	}
	
	private OmanTextField getEmptyText() {
		
        return new OmanTextField(endofline);
    }
	
	
	private OmanTextField getCijenaStavkeText() {
		// With no item selected, only an empty line is shown.
		if(getStavka() != null)
		{
			return new OmanTextField(OMAN_BUNDLE.getString("label.cijenaStavke")+"  " + getStavka().getJedinicnaCijena() + endofline);

		}
		
		return new OmanTextField("" + endofline);
	}
	
	private OmanTextField getBrojStavkiText() {
		return new OmanTextField(OMAN_BUNDLE.getString("label.brojStavki")+"  " + getStavkeListModel().getSize() + endofline);
	}

	private OmanTextField getStolText()
	{
		return new OmanTextField(OMAN_BUNDLE.getString("label.stol")+"  " + racun.getStol() + endofline);
	}

	private OmanTextField getNarudzbaText() {
		return new OmanTextField(OMAN_BUNDLE.getString("label.rbrNar")+"  " + racun.getRedniBrojNarudzbe() + endofline);
	}

	private OmanTextField getKasaText() {
		
		Kasa kasa = ordermanKonobar.getOrdermanRacuniController().getKasa();
		
		return new OmanTextField(OMAN_BUNDLE.getString("label.kasaBroj")+"  " + kasa.getSifra() + endofline);
	}

	
	private OmanScreenControl getIznosText(Stavka stavka)
	{
		return new OmanTextField(OMAN_BUNDLE.getString("label.iznos")+"  " + stavka.getIznos() + endofline);
	}
	
	private OmanScreenControl getUkupanIznosText() {
		
		// The total is read from the controller's order, not from the racun field.
		return new OmanTextField(OMAN_BUNDLE.getString("label.total")+"  " + controller.getRacun().getTotal() + endofline);
	}

	private OmanScreenControl getKolicinaText(Stavka stavka) {

		return new OmanTextField(OMAN_BUNDLE.getString("label.kolicina")+"  " + stavka.getKolicina() + endofline);
	}

	private OmanScreenControl getJedinicnaCijenaText(Stavka stavka) {

		return new OmanTextField(OMAN_BUNDLE.getString("label.jedCijena")+"  " + stavka.getJedinicnaCijena() + endofline);
	}
	
	private OmanScreenControl getNazivText() {
		
		return new OmanTextField(OMAN_BUNDLE.getString("label.nazivStavke")+"  " + endofline);
		
	}

	private OmanScreenControl getNazivStavkeText(Stavka stavka)
	{
		return new OmanTextField(checkNazivStavke(stavka) + endofline);
	}
	
	/**
	 * Returns the model's selected item, or null when nothing is selected, as getCijenaStavkeText
	 * checks.
	 */
	public Stavka getStavka() {
		return getStavkeListModel().getSelected();
	}

	private String checkNazivStavke(Stavka stavka)
	{
    	// The name is passed through the device's translateString, as the article filter does.
    	return OrdermanDevice.translateString(resolveNazivStavke(stavka));
 	}
	
	private String resolveNazivStavke(Stavka stavka) {

		// Uses the same short-name rule as the article list, applied here to the item's own names.
		if(OrdermanApplicationServer.isUseKraciNazivArtikla() && !UtilitiesText.isNullOrEmpty(stavka.getKraciNaziv()))
		{
			return stavka.getKraciNaziv();
		}

		return stavka.getNaziv();

	}
	
	
	private OmanDeviceList<NarudzbaAkcija> narudzbaAkcijeList(OrdermanDevice device) {
		OmanDeviceList<NarudzbaAkcija> result =
		    new OmanDeviceList<NarudzbaAkcija>();
		result.setOrderman(device);
		result.setFilename("NAAK");
		result.setCaption(OMAN_BUNDLE.getString("title.akcije"));
		return result;
	}

	/**
	 * Every show turns the menu card on; _dispose turns it off.
	 */
	@Override
	public void show() {
		super.show();
		orderman.getMenuCard().turnOn();
	}

	@Override
	protected void _dispose() {
		super._dispose();
		// The lazily built lists are disposed only if they were ever created.
		if (cjeniciList != null) {
			cjeniciList.dispose();
		}
		if (artikliList != null) {
			artikliList.dispose();
		}

		FaxSupport s = controller.getFaxSupport();

		// The fax support is given back the listener saved at construction, even a null one, and
		// is re-enabled only when one was saved.
		s.setTargetListener(originalTargetListener);
		if (originalTargetListener != null) {
			s.setEnabled(true);
		}
		orderman.getMenuCard().turnOff();
	}

	public Racun getRacun() {
		return racun;
	}

	/**
	 * Adds articles with their quantities; the map has at least one entry and no quantity of 0.
	 */
	protected abstract void stavkeAdd(Map<ArtikalCjenika, BigDecimal> m);

	protected abstract void stavkaRemove(Stavka l);

	protected abstract void stavkaKolicinaChange(Stavka l, BigDecimal kolicina);

	protected abstract void cjenikChanged(Cjenik cjenik);

	/**
	 * The image form is used when the server's graphic comment setting is on; the text form at
	 * 1353 is used otherwise.
	 */
	protected abstract void faxComment(Stavka m, BufferedImage image);

	protected abstract void faxComment(Stavka m, String text);

	protected abstract void confirmNarudzba();

	protected abstract void execute(OrdermanRacuniController controller,
	    NarudzbaAkcija selected, NarudzbaAkcijaExecutorContext context);

	protected abstract void naplata();

	protected abstract void brzaNaplata();

	protected abstract void povratakNaNarudzbeZaStol();
	
	/**
	 * Called after a removal by drag and after each item comment.
	 */
	protected abstract void refresh();

	protected abstract void uvjetniIspisNarudzbi();
}
