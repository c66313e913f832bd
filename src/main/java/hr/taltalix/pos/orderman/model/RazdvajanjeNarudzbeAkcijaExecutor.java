/*
 * Starts splitting an order. If the controller refuses RAZDVAJANJE_NARUDZBE, it shows a message
 * and returns to the order list for the current table filter. Otherwise it opens
 * RazdvajanjeNarudzbeContext.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;

public class RazdvajanjeNarudzbeAkcijaExecutor extends AbstractAkcijaExecutor {

	@Override
	public void execute(OrdermanKonobar ordermanKonobar,
			OrdermanRacuniController racuniController, AbstractContext context,
			Akcija akcija, AkcijaExecutorContext aec) {
		// This check passes no items; the items are checked again when the split is confirmed.
		if (!racuniController
				.canExecuteFunkcija(OmanFunkcija.RAZDVAJANJE_NARUDZBE)) {
			OmanMessageBox.showMessage(ordermanKonobar.getOrdermanDevice(),
					BUNDLE.getString("message.narudzba.neMogurazdvojiti"));   
            NarudzbeZaStolContext nzsc = new NarudzbeZaStolContext(ordermanKonobar);
            nzsc.setStol(racuniController.getStolFilter());
            context.newContext(nzsc);
			return;
		}
		RazdvajanjeNarudzbeContext razdvajanjeNarudzbeContext = new RazdvajanjeNarudzbeContext(
				ordermanKonobar);
		context.newContext(razdvajanjeNarudzbeContext);
	}
}
