/*
 * Builds the main menu of a handheld ordering device as a fixed grid of touch buttons. Each button
 * is created lazily and wired to a press listener that either calls an abstract hook directly or
 * first opens a numpad or device list and then passes the chosen value to a hook. Subclasses
 * supply all behaviour through those hooks, so this class only gathers input and routes it. Each
 * dialog is disposed in its own callback, and touch is re-enabled after cancel, bad input or a
 * finished list selection. Buttons that call a hook directly, and the numpad success paths, never
 * re-enable touch here, so those hooks own that step.
 */
package hr.taltalix.pos.orderman.ui;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderman.framework.DeviceListRenderer;
import hr.taltalix.orderman.framework.Entry;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.SimpleTextEntry;
import hr.taltalix.orderman.framework.event.OmanDeviceListCancelledEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListItemSelectedEvent;
import hr.taltalix.orderman.framework.event.OmanDeviceListListener;
import hr.taltalix.orderman.framework.event.OmanNumpadEvent;
import hr.taltalix.orderman.framework.event.OmanNumpadListener;
import hr.taltalix.orderman.framework.event.OmanTouchEvent;
import hr.taltalix.orderman.framework.event.PressListener;
import hr.taltalix.orderman.framework.gui.OmanCommitTouchButton;
import hr.taltalix.orderman.framework.gui.OmanDeviceList;
import hr.taltalix.orderman.framework.gui.OmanFrame;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.orderman.framework.gui.OmanNumpad;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Tekst;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.model.Akcija;
import hr.taltalix.pos.orderman.model.AkcijaExecutorContext;
import hr.taltalix.pos.orderman.model.KasaAkcija;
import hr.taltalix.pos.orderman.model.KasaAkcijaExecutorContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements KasaAkcijaExecutorContext so the frame can pass itself as the context argument of
 * execute when an action is chosen.
 */
public abstract class MainMenuFrame extends ContextFrame implements KasaAkcijaExecutorContext {

	/**
	 * All keys below resolve against the bundle of OmanFrame, not of this class, so new texts must
	 * be added there.
	 */
	private static final ResourceBundle OMAN_BUNDLE = UtilitiesText.getResourceBundleForClass(OmanFrame.class);	
	private static final Log LOG = LogFactory.getLog(MainMenuFrame.class);	
	
	/**
	 * File name under which the messages list is uploaded to the device.
	 */
	private static final String LIST_PORUKE_FILENAME = "PORU";
	
	private OmanCommitTouchButton narudzbaButton;
	
	private OmanCommitTouchButton listaNarudzbiButton;

	private OmanCommitTouchButton odjavaButton;
	
	private OmanCommitTouchButton cjenikButton;

	private OmanCommitTouchButton akcijeButton;

	private OmanCommitTouchButton promjenaVrsteNaplateButton;
	
	private OmanCommitTouchButton printerButton;
	
	private OmanCommitTouchButton porukaButton; 
	
	private OmanCommitTouchButton spajanjeNarudzbaButton;

	private OmanCommitTouchButton funkcijeButton;
	
	/**
	 * Kept by reference and never null after construction; it is copied only when the message
	 * button is pressed, so later changes to the caller's collection still show up.
	 */
	private Collection<? extends Tekst> poruke;
	
	public MainMenuFrame(OrdermanKonobar ordermanKonobar, Collection<Tekst> poruke){
		super(ordermanKonobar);
		// Checked after super has already run; a null collection aborts construction with a
		// localized IllegalArgumentException.
		if (poruke == null)
			throw new IllegalArgumentException(OMAN_BUNDLE.getString("message.greska.poruke"));
		// Title and register code are joined with no separator, so any spacing must come from the
		// bundle text.
		setCaption(OMAN_BUNDLE.getString("title.glavniIzbornik") + ordermanKonobar.getKasaController().getKasa().getSifra());
		this.poruke = poruke;
		layoutComponents();
	}

	private void layoutComponents() {
		// Rows are 19 units apart, so buttons sit at y = 4, 23, 42, 61, 80, 99 and 118; the left
		// column uses x = 2, the right column x = 98 on the first row and x = 90 below.
		int line = 4;
		add(getNarudzbaButton(), 2,line);
		add(getListaNarudzbiButton(),98,line);
		line += 19;
		add(getSpajanjeNarudzbaButton(),2,line);
		line += 19;
		add(getCjenikButton(),2,line);
		add(getAkcijeButton(),90,line);
		line += 19;
		add(getPromjenaVrsteNaplateButton(), 2, line);
		line += 19;
		add(getPrinterButton(), 2, line);
		add(getPorukaButton(), 90, line);
		line += 19;
		add(getFunkcijeButton(), 90, line);
		line += 19;
		add(getOdjavaButton(), 2, line);
	}

	private OmanCommitTouchButton getSpajanjeNarudzbaButton() {
		// Lazy getter: the button is built and its listener attached only once, so repeated calls
		// never stack duplicate listeners.
		if (spajanjeNarudzbaButton != null)
			return spajanjeNarudzbaButton;
		spajanjeNarudzbaButton = new OmanCommitTouchButton(OMAN_BUNDLE.getString("button.spajanjeNarudzbi"));
		spajanjeNarudzbaButton.addTouchListener(new PressListener(){
			@Override
			public void pressed(OmanTouchEvent e) {
				spajanjeNarudzba();
			}
		});
		return spajanjeNarudzbaButton;
	}

	private OmanCommitTouchButton getPromjenaVrsteNaplateButton() {
		if (promjenaVrsteNaplateButton != null)
			return promjenaVrsteNaplateButton;
		promjenaVrsteNaplateButton = new OmanCommitTouchButton(OMAN_BUNDLE.getString("button.promjenaPl"));
		promjenaVrsteNaplateButton.setMode(0);
		promjenaVrsteNaplateButton.addTouchListener(new PressListener(){
			@Override
			public void pressed(OmanTouchEvent e) {
				OmanNumpad numpad = new OmanNumpad(7, OMAN_BUNDLE.getString("button.brojRacuna"));
				numpad.setOrderman(orderman);
				numpad.addOmanNumpadListener(new OmanNumpadListener(){
					@Override
					public void onNumpadSelection(OmanNumpadEvent event) {
						// Disposed first so the numpad closes on every path below.
						event.getSource().dispose();
						// The else belongs to this if, because the try/catch is its whole
						// then-branch; cancel or an empty entry both land in the else and only
						// re-enable touch.
						if (okPressed(event) && !nothingEntered(event))
							try{
								// Integer.valueOf accepts leading zeros, so "00042" becomes 42;
								// non-digits or a value outside int range throw
								// NumberFormatException.
								Integer brojRacuna = Integer.valueOf(event.getNumpadSelection());
								LOG.debug("Broj računa selected: " + brojRacuna);
								// Auto-unboxed to int; touch is not re-enabled on this path, so
								// the hook must handle it.
								brojRacunaSelected(orderman, brojRacuna);
							} catch (NumberFormatException e){
								OmanMessageBox.showMessage(orderman, OMAN_BUNDLE.getString("message.greska.cijeliBroj"));
								enableTouch();
							}
						else
							enableTouch();
					}
					// These helpers repeat in the table numpad listener; a change to the accept
					// rules must be made in both.
					private boolean nothingEntered(OmanNumpadEvent event) {
						return event.getNumpadSelection() == null;
					}

					private boolean okPressed(OmanNumpadEvent event) {
						return event.getCloseReason() == OmanNumpad.CLOSE_REASON_OK;
					}
					private void enableTouch(){
						orderman.getTouchScreen().setTouchEnabled(true);
					}
				});
				numpad.show();
			}
		});
		return promjenaVrsteNaplateButton;
	}

	/**
	 * Receives the receipt number typed into the numpad only after OK with a valid integer; it
	 * must restore touch or open the next screen itself.
	 */
	protected abstract void brojRacunaSelected(OrdermanDevice ordermanDevice, int brojRacuna);

	private OmanCommitTouchButton getCjenikButton() {
		if (cjenikButton != null)
			return cjenikButton;
		cjenikButton = new OmanCommitTouchButton(OMAN_BUNDLE.getString("button.cjenik"));
		cjenikButton.addTouchListener(new PressListener(){
			@Override
			public void pressed(OmanTouchEvent e) {
				LOG.debug("Odabir default cjenika");
				odabirDefaultCjenika();
			}
		});
		return cjenikButton;
	}

	private OmanCommitTouchButton getAkcijeButton() {
		if (akcijeButton != null)
			return akcijeButton;
		akcijeButton = new OmanCommitTouchButton(OMAN_BUNDLE.getString("button.akcije"));
		akcijeButton.addTouchListener(new PressListener(){
			public void pressed(OmanTouchEvent e){
				LOG.debug("odabirAkcija");
				// A new list is built on every press and, as in kasaAkcijeList, gets no data here;
				// only its file name identifies the content.
				OmanDeviceList list = kasaAkcijeList(ordermanKonobar.getOrdermanDevice());
				list.addListListener(new OmanDeviceListListener<KasaAkcija>(){
					@Override
					public void onListItemSelected(OmanDeviceListItemSelectedEvent<KasaAkcija> e) {
						e.getSource().dispose();
						// Only the first selected item is used, and it is cast to Akcija before
						// being run with this frame as context.
						execute(ordermanKonobar.getOrdermanRacuniController(), (Akcija) e.getItems().get(0), MainMenuFrame.this);
						enableTouch();
					}
					@Override
					public void onListCancelled(OmanDeviceListCancelledEvent<KasaAkcija> e) {
						e.getSource().dispose();
						enableTouch();
					}
				});
				list.show();
				// Touch is restored right after show, before any choice is made, and again in
				// whichever callback fires.
				enableTouch();
			}
		});
		return akcijeButton;
	}

	/**
	 * The function list ("FUNK") is uploaded at logon; the chosen function goes to executeFunkcija.
	 */
	private OmanCommitTouchButton getFunkcijeButton() {
		if (funkcijeButton != null)
			return funkcijeButton;
		funkcijeButton = new OmanCommitTouchButton(OMAN_BUNDLE.getString("button.funkcije"));
		funkcijeButton.addTouchListener(new PressListener(){
			public void pressed(OmanTouchEvent e){
				// Unlike the messages list, no data is set and nothing is uploaded here; the file
				// name alone picks the content.
				OmanDeviceList<Funkcija> list = new OmanDeviceList<Funkcija>();
				list.setOrderman(ordermanKonobar.getOrdermanDevice());
				list.setFilename("FUNK");
				list.addListListener(new OmanDeviceListListener<Funkcija>(){
					@Override
					public void onListItemSelected(OmanDeviceListItemSelectedEvent<Funkcija> e) {
						e.getSource().dispose();
						try {
							executeFunkcija(e.getItems().get(0));
						} catch (UserException ex) {
							OmanMessageBox.showMessage(orderman, ex.getMessage());
						}
						enableTouch();
					}
					@Override
					public void onListCancelled(OmanDeviceListCancelledEvent<Funkcija> e) {
						e.getSource().dispose();
						enableTouch();
					}
				});
				list.show();
				enableTouch();
			}
		});
		return funkcijeButton;
	}

	/**
	 * Shared builder for the actions list: sets device, file name and caption but no data, leaving
	 * listeners and show to the caller.
	 */
	private OmanDeviceList<KasaAkcija> kasaAkcijeList(OrdermanDevice ordermanDevice) {
		OmanDeviceList<KasaAkcija> kasaAkcijeList = new OmanDeviceList<KasaAkcija>();
		kasaAkcijeList.setOrderman(ordermanDevice);
		kasaAkcijeList.setFilename("KAAK");
		kasaAkcijeList.setCaption(OMAN_BUNDLE.getString("title.akcije"));
		return kasaAkcijeList;
	}

	private OmanCommitTouchButton getOdjavaButton() {
		if (odjavaButton != null)
			return odjavaButton;
		odjavaButton = new OmanCommitTouchButton(OMAN_BUNDLE.getString("button.odjava"));
		odjavaButton.addTouchListener(new PressListener(){
			public void pressed(OmanTouchEvent e) {
				LOG.debug("Odjava");
				odjava();
			}
		});
		return odjavaButton;
	}

	private OmanCommitTouchButton getNarudzbaButton() {
		if (narudzbaButton != null)
			return narudzbaButton;
		narudzbaButton =  new OmanCommitTouchButton(OMAN_BUNDLE.getString("button.narudzba"));
		narudzbaButton.addTouchListener(new PressListener(){
			@Override
			public void pressed(OmanTouchEvent e) {
				LOG.debug("Select table");
				selectTable();
			}
			private void selectTable(){
				// Same accept rules as the receipt numpad: OK plus a parseable integer reaches
				// stolSelected, and anything else only re-enables touch.
				OmanNumpad numpad = new OmanNumpad(5, OMAN_BUNDLE.getString("button.odabirStola")) ;
				numpad.setOrderman(orderman);
				numpad.addOmanNumpadListener(new OmanNumpadListener(){
					@Override
					public void onNumpadSelection(OmanNumpadEvent event) {
						event.getSource().dispose();
						if (okPressed(event) && !nothingEntered(event))
							try{
								Integer tableId = Integer.valueOf(event.getNumpadSelection());
								LOG.debug("Stol selected: " + tableId);
								// Unboxed to int for the hook, which then owns restoring touch.
								stolSelected(tableId);
							} catch (NumberFormatException e){
								OmanMessageBox.showMessage(orderman, OMAN_BUNDLE.getString("message.greska.cijeliBroj"));
								enableTouch();
							}
						else
							enableTouch();
					}
					private boolean nothingEntered(OmanNumpadEvent event) {
						return event.getNumpadSelection() == null;
					}

					private boolean okPressed(OmanNumpadEvent event) {
						return event.getCloseReason() == OmanNumpad.CLOSE_REASON_OK;
					}
					private void enableTouch(){
						orderman.getTouchScreen().setTouchEnabled(true);
					}
				});
				numpad.show();
			}
		});
		return narudzbaButton;
	}

	private OmanCommitTouchButton getListaNarudzbiButton() {
		if (listaNarudzbiButton != null)
			return listaNarudzbiButton;
		listaNarudzbiButton = new OmanCommitTouchButton(OMAN_BUNDLE.getString("button.lista"));
		listaNarudzbiButton.addTouchListener(new PressListener(){
			@Override
			public void pressed(OmanTouchEvent e) {
				listaNarudzbi();
			}
		});
		return listaNarudzbiButton;
	}

	private OmanCommitTouchButton getPrinterButton() {
		if (printerButton != null)
			return printerButton;
		printerButton = new OmanCommitTouchButton(OMAN_BUNDLE.getString("button.printer")); 
		printerButton.addTouchListener(new PressListener(){
			@Override
			public void pressed(OmanTouchEvent e) {
				LOG.debug("Odabir printera");
				odabirDefaultPrintera();
			}
		});
		return printerButton;
	}

	private OmanCommitTouchButton getPorukaButton() {
		if (porukaButton != null)
			return porukaButton;
		porukaButton = new OmanCommitTouchButton(OMAN_BUNDLE.getString("button.poruka"));
		porukaButton.addTouchListener(new PressListener(){
			@Override
			public void pressed(OmanTouchEvent e) {
				createPorukeList().show();
			}
		});
		return porukaButton;
	}
	
	private OmanDeviceList<Tekst> createPorukeList() {
		// Final so the anonymous listener below can dispose this same list.
		final OmanDeviceList<Tekst> porukeList = new OmanDeviceList<Tekst>();
		porukeList.setOrderman(orderman);
		porukeList.setCaption(OMAN_BUNDLE.getString("title.poruke"));
		porukeList.setFilename(LIST_PORUKE_FILENAME);
		// Copied at press time, so each press shows the collection's current contents.
		porukeList.setData(new ArrayList<Tekst>(poruke));
		porukeList.setDeviceListRenderer(new DeviceListRenderer<Tekst>(){
			// The row index is ignored; every row gets a new entry that renders the message's
			// text.
			public Entry<Tekst> getEntryForRow(int row) {
				return new SimpleTextEntry<Tekst>(){
					@Override
					public String getText(Tekst poruka) {
						return poruka.getTekst();
					}
				};
			}});
		// Uploaded after data and renderer are set and before the caller shows the list.
		porukeList.upload();
		porukeList.addListListener(new OmanDeviceListListener<Tekst>(){
			@Override
			public void onListItemSelected(OmanDeviceListItemSelectedEvent<Tekst> event) {
				// Only the first selected message is used.
				String poruka = event.getItems().get(0).getTekst();
				LOG.debug("Poruka: " + poruka);
				MainMenuFrame.this.poruka(poruka);
				// Disposed after the hook returns, whereas the other lists dispose before running
				// their hook.
				porukeList.dispose();
				MainMenuFrame.this.enableTouch();
			}
			@Override
			public void onListCancelled(OmanDeviceListCancelledEvent<Tekst> event) {
				porukeList.dispose();
				MainMenuFrame.this.enableTouch();
				LOG.debug("Poruke list cancelled.");
			}			
		});
		
		return porukeList;
	}
	
	/**
	 * Frame-level copy of the touch re-enable; the numpad listeners keep their own identical
	 * versions.
	 */
	private void enableTouch(){
		orderman.getTouchScreen().setTouchEnabled(true);
	}
	
	@Override
	protected void _dispose() {
		LOG.info("Disposing Main Menu");
		super._dispose();
	}
	
	// events
	
	protected abstract void stolSelected(int tableId);

	/**
	 * Called straight from the logout button with no dialog and no touch re-enable here.
	 */
	protected abstract void odjava();

	protected abstract void odabirDefaultCjenika();

	protected abstract void promjenaVrsteNaplate();
	
	protected abstract void odabirDefaultPrintera();
	
	/**
	 * Receives the text of the chosen message; the list is disposed and touch restored only after
	 * this returns.
	 */
	protected abstract void poruka(final String poruka);

	/**
	 * May throw UserException, whose message is shown on the device before touch is restored.
	 */
	protected abstract void executeFunkcija(Funkcija funkcija);
	
	protected abstract void spajanjeNarudzba();
	
	protected abstract void listaNarudzbi();

	/**
	 * Runs the chosen action; this frame passes itself as the context.
	 */
	protected abstract void execute(OrdermanRacuniController rc, Akcija a, AkcijaExecutorContext context);

}
