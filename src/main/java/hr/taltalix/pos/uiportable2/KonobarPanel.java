package hr.taltalix.pos.uiportable2;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.context.PosContext;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;

/**
 * A logged-on waiter's tab of the portable (small screen) POS: the portable bill-entry screen
 * working with the waiter's bills.
 */
public abstract class KonobarPanel extends hr.taltalix.pos.ui.KonobarPanel {

	private static final long serialVersionUID = 1L;

	protected KonobarPanel(Konobar konobar, KasaController kasaController, KagApplication application, Racun racun) {
		super(konobar, kasaController, application, racun);
	}

	/**
	 * The waiter's tab with the portable bill-entry screen, opened on the waiter's current bill.
	 */
	public static PosContext create(IzradaRacunaPanelTouchScreenNew mainPanel, RacuniController racuniController,
			KasaController kasaController, KagApplication application) {
		DefaultKonobarPanel panel = new DefaultKonobarPanel(mainPanel, racuniController, kasaController, application,
				racuniController.getRacun());
		panel.layoutPanel();
		return panel;
	}
}
