/*
 * Shows a price-list chooser on the waiter's device. A choice runs PROMJENA_DEFAULT_CJENIKA when
 * the controller allows it and otherwise shows a message. Cancel also returns to a new main menu
 * context. setCjenici must come before activateContext, because initGui hands the collection to
 * the frame.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.ui.ChangeCjenikFrame;

import java.util.Collection;

/**
 * Izbor default cjenika konobara iz glavnog izbornika. Odabrani cjenik postavlja funkcija
 * PROMJENA_DEFAULT_CJENIKA; odabir i odustajanje vracaju u glavni izbornik.
 */
public class ChangeCjenikContext extends AbstractContext {

	private ChangeCjenikFrame framy;

	private Collection<Cjenik> cjenici;

	public ChangeCjenikContext(OrdermanKonobar ordermanKonobar) {
		super(ordermanKonobar);
	}

	public void setCjenici(Collection<Cjenik> cjenici) {
		this.cjenici = cjenici;
	}

	private void initGui() {
		final OrdermanRacuniController controller = getController();
		framy = new ChangeCjenikFrame(getOrderman(), cjenici) {

			@Override
			protected void cjenikSelected(Cjenik cjenik) {
				// The check comes first, so a refused change shows a message instead of running.
				if (controller.canExecuteFunkcija(OmanFunkcija.PROMJENA_DEFAULT_CJENIKA, cjenik)) {
					controller.executeFunkcija(OmanFunkcija.PROMJENA_DEFAULT_CJENIKA, cjenik);
				} else {
					OmanMessageBox.showMessage(getOrderman(), BUNDLE.getString("message.cjenik.neMoguPromijeniti"));
				}
				// The main menu follows whether or not the change ran.
				newContext(new MainMenuContext(ordermanKonobar));
			}

			@Override
			protected void cancel() {
				newContext(new MainMenuContext(ordermanKonobar));
			}
		};
	}

	@Override
	public void activateContext() {
		if (ordermanKonobar == null) {
			throw new IllegalArgumentException("ordermanKonobar = null");
		}
		// Disposing first means a repeated activation closes the previous frame before building a
		// new one.
		dispose();
		initGui();
		framy.show();
	}

	@Override
	public void dispose() {
		if (framy != null) {
			framy.dispose();
		}
		// Cleared so that a second dispose does nothing.
		framy = null;
	}
}
