/*
 * Changes the price of one bill item entered on a numpad. The item comes only from a
 * NarudzbaAkcijaExecutorStavkaContext; it is selected on the controller, CIJENA_STAVKE is checked,
 * and only then is the numpad shown. The numpad's listener parses the entry and runs CIJENA_STAVKE
 * with the new price.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.event.OmanNumpadEvent;
import hr.taltalix.orderman.framework.event.OmanNumpadListener;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.orderman.framework.gui.OmanNumpad;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;

import java.math.BigDecimal;

/**
 * Izvršava promjenu cijene odabrane stavke unosom nove cijene
 * na numpadu, ako je promjena cijene dozvoljena.
 */
public class PromjenaCijeneAkcijaExecutor extends AbstractAkcijaExecutor {

	/* (non-Javadoc)
	 * @see hr.taltalix.pos.orderman.model.AkcijaExecutor#execute(hr.taltalix.pos.orderman.OrdermanKonobar, hr.taltalix.pos.orderman.OrdermanRacuniController, hr.taltalix.pos.orderman.model.AbstractContext, hr.taltalix.pos.orderman.model.Akcija, hr.taltalix.pos.orderman.model.AkcijaExecutorContext)
	 */
	@Override
	public void execute(OrdermanKonobar framework,
			final OrdermanRacuniController racuniController, AbstractContext context, Akcija action, AkcijaExecutorContext executorContext) {
		Stavka stavka = null;
		// A null or any other kind of executor context leaves stavka null, which ends in the "must
		// select an item" message below.
		if (null != executorContext && executorContext instanceof NarudzbaAkcijaExecutorStavkaContext) {
			stavka = ((NarudzbaAkcijaExecutorStavkaContext) executorContext).getStavka();
		}
		final OrdermanDevice orderman = framework.getOrdermanDevice();
		if (null == stavka) {
			OmanMessageBox.showMessage(orderman, BUNDLE.getString("message.stavka.morateOdabrati"), BUNDLE.getString("message.greska"));
			return;
		}
		// Selecting the item first makes the permission check and the later price change apply to
		// this item.
		racuniController.setStavka(stavka);
		if (!racuniController.canExecuteFunkcija(OmanFunkcija.CIJENA_STAVKE)) {
			OmanMessageBox.showMessage(orderman, BUNDLE.getString("message.stavka.neMozeSePromijenitiCijena"), BUNDLE.getString("message.greska"));
			return;
		}
		final OmanNumpad numpad = new OmanNumpad(14, BUNDLE.getString("button.stavka.novaCijena"));
		numpad.setOrderman(orderman);
		numpad.addOmanNumpadListener(new OmanNumpadListener() {
			public void onNumpadSelection(OmanNumpadEvent evt) {
				// A null result from the currency parser is treated as invalid input, and the
				// price stays unchanged.
				BigDecimal newPrice = TextFormatter.currency2BigDecimal(evt.getNumpadSelection());
				if (newPrice == null) {
					OmanMessageBox.showMessage(orderman, BUNDLE.getString("message.neispravanUnos"), BUNDLE.getString("message.greska"));
				} else {
					racuniController.executeFunkcija(OmanFunkcija.CIJENA_STAVKE, newPrice);
				}
				// The numpad is closed after either branch.
				numpad.dispose();
			}
		});
		numpad.show();
	}

}
