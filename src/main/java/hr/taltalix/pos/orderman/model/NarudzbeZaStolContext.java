/*
 * Shows the open bills of one table and lets the waiter quick-pay, pay, cancel, open or create a
 * bill. The table is set with setStol before activateContext, and initGuid forces the controller
 * into open-bill mode and filters it by that table before the frame gets controller.getRacuni().
 * Each bill handler first selects the bill with setRacun(racun, false), then checks
 * canExecuteFunkcija. Navigation goes through newContext: to NarudzbaContext with this context as
 * the way back, to bill payment, to the main menu, or to a fresh copy of this context for the same
 * table.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.event.OmanNumpadEvent;
import hr.taltalix.orderman.framework.event.OmanNumpadListener;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.orderman.framework.gui.OmanNumpad;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.ui.NarudzbeZaStolFrame;
import hr.taltalix.pos.orderman.ui.ProgressMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NarudzbeZaStolContext extends AbstractContext {

	static final Log LOG = LogFactory.getLog(NarudzbeZaStolContext.class);
	
	/** Zasloni na temelju ovog konteksta. */
	private NarudzbeZaStolFrame framy;

	/**
	 * Read by initGuid to filter the bills and by new-bill creation; it must be set before
	 * activation because the constructor does not take it.
	 */
	BasicStol stol;
	
	public NarudzbeZaStolContext(OrdermanKonobar framework) {
		super(framework);
	}

	private void initGuid() {
		final OrdermanDevice device = getOrderman();
		final OrdermanRacuniController controller = getController();
		// The mode and the table filter are applied before getRacuni() is called below, so the
		// list passed to the frame reflects both.
		failsafeSetOpenRacuniMode();
		failsafeSetStolFilter(stol);
		
		framy = new NarudzbeZaStolFrame(ordermanKonobar, stol, controller.getRacuni()) {

			protected void brzaNaplata(Racun racun) {
				controller.setRacun(racun, false);
				if (!controller.canExecuteFunkcija(OmanFunkcija.BRZA_NAPLATA)) {
					OmanMessageBox.showMessage(device, AbstractContext.BUNDLE.getString("message.racun.neMoguNaplatiti"));
				} else {
					controller.executeFunkcija(OmanFunkcija.BRZA_NAPLATA);
				}
				// Runs whether or not quick payment was allowed; the screen is then rebuilt for
				// the same table so the list is reloaded from the controller.
				ProgressMessage.stopProgress(NarudzbeZaStolContext.this.ordermanKonobar, false);
				NarudzbeZaStolContext context = new NarudzbeZaStolContext(NarudzbeZaStolContext.this.ordermanKonobar);
				// The table is copied over explicitly because the constructor does not take it.
				context.setStol(NarudzbeZaStolContext.this.stol);
				NarudzbeZaStolContext.this.newContext(context);
			}
			
			protected void naplata(Racun racun) {
				controller.setRacun(racun, false);
				if (!controller.canExecuteFunkcija(OmanFunkcija.NAPLATA)) {
					OmanMessageBox.showMessage(device, AbstractContext.BUNDLE.getString("message.racun.neMoguNaplatiti"));
					return;
				}

				NaplataRacunaContext context = new NaplataRacunaContext(NarudzbeZaStolContext.this.ordermanKonobar, racun);
				NarudzbeZaStolContext.this.newContext(context);
			}
			
			protected void storno(Racun racun) {
				controller.setRacun(racun, false);
				if (!controller.canExecuteFunkcija(OmanFunkcija.STORNO_RACUNA)) {
					OmanMessageBox.showMessage(device, AbstractContext.BUNDLE.getString("message.racun.neMoguStornirati"));
					return;
				}
				ProgressMessage.progressMessage(NarudzbeZaStolContext.this.ordermanKonobar, AbstractContext.BUNDLE.getString("message.storniram"));
				controller.executeFunkcija(OmanFunkcija.STORNO_RACUNA);
				// After cancelling, this screen stays active and is not rebuilt.
				ProgressMessage.stopProgress(NarudzbeZaStolContext.this.ordermanKonobar, true);
			}

			protected void narudzbaSelected(Racun racun) {
				controller.setRacun(racun, false);
				// Passing this context as previousContext makes back() on the order screen return
				// to this table's list.
				NarudzbaContext context = new NarudzbaContext(NarudzbeZaStolContext.this.ordermanKonobar, NarudzbeZaStolContext.this);
				NarudzbeZaStolContext.this.newContext(context);
			}
			
			protected void novaNarudzba() {
				// A waiter without a default price list cannot start a bill; this is checked
				// before the NOVI_RACUN permission.
				if (NarudzbeZaStolContext.this.ordermanKonobar.getDefaultCjenik() == null) {
					OmanMessageBox.showMessage(device, AbstractContext.BUNDLE.getString("message.konobarNemaDozvoljeniCjenik"));
					return;
				}
				
				if (controller.canExecuteFunkcija(OmanFunkcija.NOVI_RACUN)) {
					final Boolean brojGostijuObavezan = controller.getKasa().isObavezanUnosBrojaGostiju();
					// When the cash register requires a guest count, a numpad asks for it;
					// otherwise the bill is created for 1 guest.
					if (brojGostijuObavezan)  				
						unosBrojaGostiju(NarudzbeZaStolContext.this.stol);
					else
						noviRacun(NarudzbeZaStolContext.this.stol, 1);
				} else {
					OmanMessageBox.showMessage(getOrderman(), AbstractContext.BUNDLE.getString("message.racun.neMoguNapraviti"));
				}
			}

			final void noviRacun(BasicStol stol, Integer nGostiju) {
				final OrdermanRacuniController controller = NarudzbeZaStolContext.this.getController();
				// The filter is set to the given table again right before createRacun, and the new
				// bill is opened in the order screen with this context as the way back.
				NarudzbeZaStolContext.this.failsafeSetStolFilter(stol);
				controller.createRacun(nGostiju);
				NarudzbaContext context = new NarudzbaContext(NarudzbeZaStolContext.this.ordermanKonobar, NarudzbeZaStolContext.this);
				NarudzbeZaStolContext.this.newContext(context);
			}    
		
			/**
			 * Unos broja gostiju
			 */
			private void unosBrojaGostiju(final BasicStol stol) {
				OmanNumpad numpad = new OmanNumpad(5, AbstractContext.BUNDLE.getString("button.brojGostiju"));
				numpad.setOrderman(orderman);
				numpad.addOmanNumpadListener(new OmanNumpadListener() {
					public void onNumpadSelection(OmanNumpadEvent evt) {
						// The numpad is closed first, whatever the outcome.
						evt.getSource().dispose();
						if (okPressed(evt) && !nothingEntered(evt)) {
							try {
								// An entry of "3" gives 3 guests; text that is not an integer
								// throws NumberFormatException and is reported as invalid input.
								Integer nGostiju = Integer.valueOf(evt.getNumpadSelection());
								NarudzbeZaStolContext.LOG.debug("Broj gostiju selected: " + nGostiju);								
								noviRacun(stol, nGostiju);
							} catch (NumberFormatException e) {
								OmanMessageBox.showMessage(orderman, AbstractContext.BUNDLE.getString("message.nepravilanUnos"));
								enableTouch();					
							}
						} else {
							// Cancel and an empty entry both end here: no bill is created and the
							// mandatory-entry message is shown.
							OmanMessageBox.showMessage(orderman, AbstractContext.BUNDLE.getString("message.unosBrGostijuObavezan"));
							enableTouch();							
						}
					}

					/**
					 * Je li unos prazan.
					 * @param evt
					 * @return boolean
					 */
					private boolean nothingEntered(OmanNumpadEvent evt) {
						// A null selection counts as no entry.
						return evt.getNumpadSelection() == null;
					}

					/**
					 * Je li operater unos potvrdio OK-om.
					 * @param evt
					 * @return boolean
					 */
					private boolean okPressed(OmanNumpadEvent evt) {
						return evt.getCloseReason() == OmanNumpad.CLOSE_REASON_OK;
					}

					// Called only on the error paths, so the operator can try again after the
					// message.
					private void enableTouch()  {
						orderman.getTouchScreen().setTouchEnabled(true);						
					}
				});
		        numpad.show();
			}
			
			protected void natrag() {
				// Leaves the table list for the main menu.
				MainMenuContext context = new MainMenuContext(NarudzbeZaStolContext.this.ordermanKonobar);
				NarudzbeZaStolContext.this.newContext(context);
			}
		};
	}

	/**
	 * Switches the controller to open-bill mode only when it is not already in it.
	 */
	private void failsafeSetOpenRacuniMode() {
		OrdermanRacuniController controller = getController();
		if(!controller.isOtvoreniRacuniMode()) 
			controller.setOtvoreniRacuniMode();
	}

	final void failsafeSetStolFilter(BasicStol stol) {
		OrdermanRacuniController controller = getController();

		// Compares references, so a different object for the same table still triggers
		// setStolFilter.
		if(controller.getStolFilter() != stol) {
			controller.setStolFilter(stol);
		}
	}

	/**
	 * Aktivacija konteksta.
	 * 
	 * @throws IllegalArgumentException
	 *             Ako nije definiran framework.
	 */
	public void activateContext() {
		if (ordermanKonobar == null) {
			throw new IllegalArgumentException("framework = null");
		}
		// Disposing first means repeated activation never leaves an earlier frame open.
		dispose();
		initGuid();
		framy.show();
	}

	/**
	 * Zatvaranje aktivnog konteksta.
	 */
	public void dispose() {
		if (framy != null) {
			framy.dispose();
		}
		// Cleared so dispose can safely run again before the next activation.
		framy = null;
	}

	/**
	 * getStol
	 */
	public BasicStol getStol() {
		return stol;
	}

	public void setStol(BasicStol stol) {
		this.stol = stol;
	}



}
