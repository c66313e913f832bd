/*
 * Cancels the controller's current bill when the STORNO_RACUNA function is allowed, showing a
 * progress message around the call, and then opens the orders view for the controller's table
 * filter.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.ui.ProgressMessage;

public class StornoNarudzbaAkcijaExecutor extends AbstractAkcijaExecutor {

    @Override
    public void execute(OrdermanKonobar ordermanKonobar, OrdermanRacuniController controller, AbstractContext context, Akcija akcija, AkcijaExecutorContext executorContext) {

        // When the function is refused, the user only sees a message and the current context stays
        // unchanged.
        if (!controller.canExecuteFunkcija(OmanFunkcija.STORNO_RACUNA)) {
            OmanMessageBox.showMessage(ordermanKonobar.getOrdermanDevice(), BUNDLE.getString("message.racun.neMoguStornirati"));
            return;
        }
        ProgressMessage.progressMessage(ordermanKonobar, BUNDLE.getString("message.odustajem"));
        controller.executeFunkcija(OmanFunkcija.STORNO_RACUNA);
        ProgressMessage.stopProgress(ordermanKonobar, false);
        // The new context gets the controller's table filter, so the user lands back on that
        // table's orders.
        NarudzbeZaStolContext narudzbeZaStolContext = new NarudzbeZaStolContext(ordermanKonobar);
        narudzbeZaStolContext.setStol(controller.getStolFilter());
        context.newContext(narudzbeZaStolContext);
    }
}
