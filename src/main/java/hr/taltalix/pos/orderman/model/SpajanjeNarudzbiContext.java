/*
 * Lets the waiter pick several open orders and merge them. Before the frame is built, the
 * controller is forced into open-bills mode and its table filter is cleared, so the frame gets the
 * full list of open bills. When the merge succeeds, the resulting bill's order screen opens and
 * the PROMJENA_STOLA action runs on it at once, so choosing a table follows the merge. A refused
 * merge shows a message and stays on the frame, and a UserException is rethrown as
 * OrdermanUserException.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.errors.OrdermanUserException;
import hr.taltalix.pos.orderman.ui.ProgressMessage;
import hr.taltalix.pos.orderman.ui.SpajanjeNarudzbiFrame;

import java.util.List;

public class SpajanjeNarudzbiContext extends AbstractContext {

	private SpajanjeNarudzbiFrame framy;

	public SpajanjeNarudzbiContext(OrdermanKonobar ordermanKonobar) {
		super(ordermanKonobar);
	}

	private void initGuid() {
		final OrdermanRacuniController racuniController = getController();
		// This must run before getRacuni is read, so that the mode and filter are already set for
		// the list passed to the frame.
		failsafeSetOpenRacuniMode();

		framy = new SpajanjeNarudzbiFrame(ordermanKonobar, racuniController
				.getRacuni()) {

			@Override
			protected void natrag() {
				setMainMenuContextState();
			}

			@Override
			protected void spojiNarudzbe(List<Racun> racuni) {
				// Checks the chosen bills before anything is shown, so a refused merge never shows
				// the progress message.
				if (racuniController.canExecuteFunkcija(
						OmanFunkcija.SPAJANJE_NARUDZBI, racuni)) {
					try {
						// progessmessage n -> spajam narudzbe
						ProgressMessage.progressMessage(ordermanKonobar, BUNDLE
								.getString("message.narudzba.spajam"));
						
						racuniController.executeFunkcija(
								OmanFunkcija.SPAJANJE_NARUDZBI, racuni);
						
						// stoppa progressmessage
						ProgressMessage.stopProgress(ordermanKonobar, false);
						
						promjenaContexta();
					} catch (UserException e) {
						// The progress message is stopped before rethrowing, so it does not stay
						// on screen after the error. The key from the UserException is passed
						// along with its message.
						ProgressMessage.stopProgress(ordermanKonobar, false);
						throw new OrdermanUserException(ordermanKonobar, e
								.getMessage(), e.getKey());
					}
				} else {
					OmanMessageBox.showMessage(getOrderman(), BUNDLE
							.getString("message.narudzba.neMoguSpojiti"));
				}
			}

		};
	}

	/**
	 * Nastavak: NarudzbaContext(execute akcije PROMJENA_STOLA)
	 */
	private void promjenaContexta() {
		// Uses the bill the controller holds after the merge, narrows the table filter to its
		// table and sets it again with flag true before the new context opens.
		OrdermanRacuniController ordermanRacuniController = getController();
		Racun racun = ordermanRacuniController.getRacun();
		ordermanRacuniController.setStolFilter(new BasicStol(racun.getStol()));
		ordermanRacuniController.setRacun(racun, true);

		NarudzbaContext narudzbaContext = new NarudzbaContext(ordermanKonobar,
				createNarudzbaZaStolContext(racun));
		newContext(narudzbaContext);
		// The action runs on the context that has just been made current, using the frame it
		// returns.
		narudzbaContext.execute(ordermanRacuniController,
				NarudzbaAkcija.PROMJENA_STOLA, narudzbaContext
						.getNarudzbaFrame());
	}

	/**
	 * Kreira NarudzbeZaStolContext za stol zadanog računa.
	 */
	private Context createNarudzbaZaStolContext(Racun racun) {
		NarudzbeZaStolContext nzsc = new NarudzbeZaStolContext(ordermanKonobar);
		nzsc.setStol(new BasicStol(racun.getStol()));
		return nzsc;
	}

	private void setMainMenuContextState() {
		newContext(new MainMenuContext(ordermanKonobar));
	}

	private void failsafeSetOpenRacuniMode() {
		OrdermanRacuniController ordermanRacuniController = getController();
		// The mode is only changed when it differs, but the table filter is always cleared.
		if (!ordermanRacuniController.isOtvoreniRacuniMode()) {
			ordermanRacuniController.setOtvoreniRacuniMode();
		}
        ordermanKonobar.getOrdermanRacuniController().unsetStolFilter();
	}

	@Override
	public void activateContext() {
		if (ordermanKonobar == null) {
			throw new IllegalArgumentException("framework = null");
		}
		dispose();
		initGuid();
		framy.show();
	}

	@Override
	public void dispose() {
		if (framy != null) {
			framy.dispose();
		}
		// The frame is cleared after disposing, so a later dispose call does nothing.
		framy = null;

	}
}
