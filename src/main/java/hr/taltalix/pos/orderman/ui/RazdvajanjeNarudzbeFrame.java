/*
 * Base frame for splitting an order's items among several bills on the handheld. The items come
 * from the waiter's OrdermanRacuniController and are wrapped and sorted once into a
 * RazdvajanjeNarudzbeListModel. Gestures on the list either assign an item to a bill number or
 * split part of its quantity off into a new item. The last bill number typed is kept in
 * odabraniRacun so later drags can reuse it. The split button passes the whole list to
 * razdvojiNarudzbu only when the items are not all on one bill, and the back button and X key go
 * to abstract hooks.
 */
package hr.taltalix.pos.orderman.ui;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderman.framework.event.OmanNumpadEvent;
import hr.taltalix.orderman.framework.event.OmanNumpadListener;
import hr.taltalix.orderman.framework.event.OmanToolbarListener;
import hr.taltalix.orderman.framework.event.OmanTouchEvent;
import hr.taltalix.orderman.framework.event.PressListener;
import hr.taltalix.orderman.framework.gui.OmanCommitTouchButton;
import hr.taltalix.orderman.framework.gui.OmanFrame;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.orderman.framework.gui.OmanNumpad;
import hr.taltalix.orderman.framework.gui.OmanToolbar;
import hr.taltalix.orderman.framework.gui.ToolbarEvent;
import hr.taltalix.orderman.framework.gui.customcomponents.DefaultListController;
import hr.taltalix.orderman.framework.gui.customcomponents.OmanList;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaZaRazdvajanje;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.model.RazdvajanjeNarudzbeListModel;
import hr.taltalix.pos.orderman.model.StavkaZaRazdvajanjeRenderer;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class RazdvajanjeNarudzbeFrame extends OmanFrame {
	private static final ResourceBundle OMAN_BUNDLE = UtilitiesText.getResourceBundleForClass(OmanFrame.class);
	private static final Log LOG = LogFactory.getLog(RazdvajanjeNarudzbeFrame.class);
	private OmanList stavkeList;
	private RazdvajanjeNarudzbeListModel razdvajanjeNarudzbeListModel;
	private OmanToolbarListener toolbarListener;
	private OmanCommitTouchButton okButton;
	private OmanCommitTouchButton backButton;
	private OrdermanKonobar ordermanKonobar;
	/**
	 * Bill number last entered on the numpad; null means the next assignment must ask for one.
	 * Only positive numbers are stored here.
	 */
	private Integer odabraniRacun = null;

	public RazdvajanjeNarudzbeFrame(OrdermanKonobar ordermanKonobar) {
		super(OMAN_BUNDLE.getString("title.razdvajanjeNarudzbe"));
		this.ordermanKonobar = ordermanKonobar;
		setOrderman(ordermanKonobar.getOrdermanDevice());
		layoutComponents();
		initToolbar();
	}

	/**
	 * The model is created on first call. The selection listener reads the stavkeList field only
	 * when an event fires, and by then getStavkeList has assigned it.
	 */
	private RazdvajanjeNarudzbeListModel getRazdvajanjeNarudzbeListModel() {
		if (null != razdvajanjeNarudzbeListModel) return razdvajanjeNarudzbeListModel;
		razdvajanjeNarudzbeListModel = new RazdvajanjeNarudzbeListModel(
				createStavkeList(ordermanKonobar.getOrdermanRacuniController()));
		razdvajanjeNarudzbeListModel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				stavkeList.refresh();
			}
		});
		return razdvajanjeNarudzbeListModel;
	}

	private List<StavkaZaRazdvajanje> createStavkeList(
			OrdermanRacuniController ordermanRacuniController) {
		LinkedList<StavkaZaRazdvajanje> stavkeZaRazdvajanje = new LinkedList<StavkaZaRazdvajanje>();
		for (Stavka s : ordermanRacuniController.getStavke()) 
			stavkeZaRazdvajanje.add(new StavkaZaRazdvajanje(s));
		// Items are sorted by the natural order of StavkaZaRazdvajanje, so the list shows them in
		// that order rather than in the controller's order.
		Collections.sort(stavkeZaRazdvajanje);
		return stavkeZaRazdvajanje;
	}

	private void initToolbar() {
		toolbarListener = new OmanToolbarListener() {
			
			public void toolbarKeyPressed(ToolbarEvent e) {
				int button = e.getKey(); 
				if (button == ToolbarEvent.X_BUTTON) {
					// Povratak natrag
					natrag();
				}
			}
		};
		OmanToolbar toolbar = orderman.getToolbar();
		toolbar.addToolbarListener(toolbarListener);
		toolbar.turnOn();
	}

	protected abstract void natrag();

	private void layoutComponents() {
		OmanList sarl = getStavkeList();
		add(sarl);
		// The buttons sit three units below the bottom of the list, so the list must be added and
		// sized before they are placed.
		int ypos = sarl.getSize().height +3;
		add(getBackButton(), 2, ypos);
		add(getOkButton(), 27, ypos);
	}

	private void enableTouch() {
		orderman.getTouchScreen().setTouchEnabled(true);
	}

	private OmanList getStavkeList() {
		if (stavkeList != null) {
			return stavkeList;
		}
		final RazdvajanjeNarudzbeListModel listModel = getRazdvajanjeNarudzbeListModel();
		stavkeList = new OmanList(listModel);

		stavkeList.setVisibleLines(9);

		stavkeList.setRenderer(new StavkaZaRazdvajanjeRenderer());
		stavkeList.setController(new DefaultListController() {
			@Override
			public void wedeledLeft(OmanList list, int index, int key) {
				razdvajanjeKolicine(listModel.getElementAt(index));
			}
			@Override
			public void wedeledRight(OmanList list, int index, int key) {
				razdvajanjeKolicine(listModel.getElementAt(index));
			}
			
			// Dragging left reuses the remembered bill and asks for one only when none is set.
			// Dragging right clears it first, so the numpad always opens.
			@Override
			public void draggedLeft(OmanList list, int index) {
				postaviPrethodnoOdabraniRacun(listModel.getElementAt(index));
			}
			@Override
			public void draggedRight(OmanList list, int index) {
				odabraniRacun = null;
				postaviPrethodnoOdabraniRacun(listModel.getElementAt(index));
			}
		});
		return stavkeList;
	}

	/**
	 * This shows the numpad and returns at once; the choice arrives later in onNumpadSelection. On
	 * OK with a positive integer, the number is stored and postaviPrethodnoOdabraniRacun runs
	 * again, now finds it set and assigns the item. Zero or a negative number closes without
	 * change, text that is not an integer shows an error, and cancel or empty input just closes.
	 * Every path disposes the numpad and turns touch back on.
	 */
	private void odaberiRacun(final StavkaZaRazdvajanje stavka) {
		OmanNumpad numpad = new OmanNumpad(2, OMAN_BUNDLE.getString("button.racun"));
		numpad.setOrderman(orderman);
		numpad.addOmanNumpadListener(new OmanNumpadListener() {
			
			
			public void onNumpadSelection(OmanNumpadEvent e) {
				if (okPressed(e) && !(nothingEntered(e))) {
			        try 
			        { 
			        	Integer racunIV = Integer.valueOf(e.getNumpadSelection()); 
			        	if (LOG.isDebugEnabled()) 
			        		LOG.debug("Racun selected: " + racunIV);
			        	if (0 < racunIV.intValue()) {
			        		odabraniRacun = racunIV;
			        		postaviPrethodnoOdabraniRacun(stavka);
			        	}
				    	numpad.dispose();
				    	enableTouch();
			        } 
			        catch (NumberFormatException nfe) 
			        {
			            //not an integer
			        	OmanMessageBox.showMessage(orderman, OMAN_BUNDLE.getString("message.greska.cijeliBroj"));
				    	numpad.dispose();
				    	enableTouch();
			        }
					
					
				}
				else {
			    	numpad.dispose();
			    	enableTouch();
				}
			}

			private boolean nothingEntered(OmanNumpadEvent e) {
				return e.getNumpadSelection() == null;
			}

			private boolean okPressed(OmanNumpadEvent e) {
				return e.getCloseReason() == OmanNumpad.CLOSE_REASON_OK;
			}

			private void enableTouch() {
				orderman.getTouchScreen().setTouchEnabled(true);
			}
		});
		numpad.show();
	}

	/**
	 * When no bill is known this opens the numpad, and the refresh below runs before the user has
	 * answered. The item gets its bill in the later numpad callback.
	 */
	private void postaviPrethodnoOdabraniRacun(final StavkaZaRazdvajanje stavka) {
		if (null == odabraniRacun) odaberiRacun(stavka);
		else stavka.setRacun(odabraniRacun);
		getStavkeList().refresh();
	}

	/**
	 * @param stavkaZR Stavka koja se dijeli.
	 * @param dio Kolicina koja se odvaja u novu stavku.
	 */
	private void razdvojiKolicinu(StavkaZaRazdvajanje stavkaZR, BigDecimal dio) {
		// For a valid part, a new item built from the same Stavka with quantity dio is added to
		// the model, and the same dio is then passed to subtractKolicina on the original item. An
		// invalid part changes nothing and shows an error; the list is refreshed either way.
		if (stavkaZR.isValid(dio)) {
			// Napraviti kopiju
			getRazdvajanjeNarudzbeListModel().add(new StavkaZaRazdvajanje(stavkaZR.getStavka(), dio));
			stavkaZR.subtractKolicina(dio);
		}
		else OmanMessageBox.showMessage(orderman, OMAN_BUNDLE.getString("message.nijeMoguceRazdvojiti"));
		getStavkeList().refresh();
	}

	/**
	 * Asks for the quantity to split off. Cancel or empty input only closes the numpad. Input that
	 * throws while parsing, or parses to null, shows an error. A parsed value is rounded and
	 * handed to razdvojiKolicinu.
	 */
	private void razdvajanjeKolicine(final StavkaZaRazdvajanje stavkaZR) {
		OmanNumpad numpad = new OmanNumpad(6, OMAN_BUNDLE.getString("button.unesiteKolicinu"));
		numpad.setOrderman(orderman);
		numpad.addOmanNumpadListener(new OmanNumpadListener() {
			
			@Override
			public void onNumpadSelection(OmanNumpadEvent e) {
				if (e.getCloseReason() == OmanNumpad.CLOSE_REASON_OK 
						&& (e.getNumpadSelection() != null)) {
					if (e.getCloseReason() == OmanNumpad.CLOSE_REASON_OK) {
						// Odvoji
						String number = e.getNumpadSelection();
						BigDecimal kolicina = null;
						try {
							// Input that cannot be parsed, or a null result, shows an error.
							kolicina = TextFormatter.currency2BigDecimal(number);
						} catch (Exception e2) {
							LOG.debug("Neispravna kolicina: " + number, e2);
							OmanMessageBox.showMessage(orderman, OMAN_BUNDLE.getString("message.greska.nepravilanUnos"));
							numpad.dispose();
							enableTouch();
							// Returning here skips the dispose further down, which this branch has
							// already done.
							return;
						}
						if (kolicina == null) {
							OmanMessageBox.showMessage(orderman, OMAN_BUNDLE.getString("message.greska.nepravilanUnos"));
						}
						else {
							// Rounded to three decimals with HALF_UP, as the desktop does, so
							// 1.2345 becomes 1.235 and 12.34 stays 12.340.
							kolicina = kolicina.setScale(3, BigDecimal.ROUND_HALF_UP);
							razdvojiKolicinu(stavkaZR, kolicina);
						}
				    	numpad.dispose();
				    	enableTouch();
					}
				}
				else {
			    	numpad.dispose();
			    	enableTouch();
				}
			}
		});
		numpad.show();
	}

	@Override
	protected void _dispose() {
		super._dispose();
		// Unregisters the X key handler so it no longer calls natrag after the frame is disposed.
		if (toolbarListener != null) {
			orderman.getToolbar().removeToolbarListener(toolbarListener);
		}
	}

	private OmanCommitTouchButton getOkButton() {
		if (okButton != null) {
			return okButton;
		}
		okButton = new OmanCommitTouchButton(OMAN_BUNDLE.getString("button.razdvoji"));
		okButton.addTouchListener(new PressListener() {
			public void pressed(OmanTouchEvent event) {
				// If every item still carries the same bill there is nothing to split, so an error
				// is shown instead of calling razdvojiNarudzbu.
				if (isAllEqualRacun(getRazdvajanjeNarudzbeListModel().getStavke()))
					getErrorMessage();
				else {
					if (LOG.isInfoEnabled()) LOG.info("Razdvajanje narudzbe");
					razdvojiNarudzbu(getRazdvajanjeNarudzbeListModel().getStavke());
					enableTouch();
				}
			}
		});
		return okButton;
	}

	private OmanCommitTouchButton getBackButton() {
		if (backButton != null) {
			return backButton;
		}
		backButton = new OmanCommitTouchButton("<");
		backButton.addTouchListener(new PressListener() {
			public void pressed(OmanTouchEvent event) {
				povratakNaNarudzbu();
				enableTouch();
			}
		});
		return backButton;
	}

	protected abstract void povratakNaNarudzbu();

	/**
	 * Counts the items whose bill equals the first item's bill, starting at one for that first
	 * item. For bills 1, 1, 2 the count is 2 of 3, so the result is false; for 1, 1 it is 2 of 2,
	 * so true, and a single item is also true. An empty list gives 1 against 0, so false.
	 */
	private boolean isAllEqualRacun(List<StavkaZaRazdvajanje> stavke) {
		int testRacun = -1;
		int equalRacuns = 1;
		for (StavkaZaRazdvajanje stZR : stavke) {
			if (testRacun == -1) testRacun = stZR.getRacun(); 
			else if (testRacun == stZR.getRacun()) equalRacuns++;
		}
		return equalRacuns == stavke.size();
	}

	private void getErrorMessage() {
		OmanMessageBox messageBox = new OmanMessageBox();
		messageBox.setOrderman(orderman);
		messageBox.setCaption(OMAN_BUNDLE.getString("label.greska") + "!");
		messageBox.setMessage(OMAN_BUNDLE.getString("message.moratePodijelitiStavke"));
		messageBox.show();
		// Touch is turned back on right after the box is shown, as each numpad in this frame does
		// when it closes.
		enableTouch();
	}

	protected abstract void razdvojiNarudzbu(List<StavkaZaRazdvajanje> stavkeZaRazdvajanje);
}
