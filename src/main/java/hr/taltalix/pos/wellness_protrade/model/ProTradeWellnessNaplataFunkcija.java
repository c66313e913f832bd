/*
 * Opens the payment window for the controller's current bill, and pays the bill through the
 * inherited naplataRacuna when the operator confirms. execute checks the controller and isEnabled,
 * then builds a PozivNaplata from the bill, its items, the price list, the totals and the guest
 * order. It registers a listener that pays on commit and disposes the window on commit or cancel,
 * then sizes the window to 1280x1024, centres it and shows it. Subclasses pass the name and the
 * ParametriKaseService through the constructor.
 */
package hr.taltalix.pos.wellness_protrade.model;

import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.NaplataFunkcija;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.ui.PozivNaplata;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ProTradeWellnessNaplataFunkcija extends NaplataFunkcija {

    private static final Log LOG = LogFactory.getLog(ProTradeWellnessNaplataFunkcija.class);

    public ProTradeWellnessNaplataFunkcija(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        // A missing controller is treated as a programming error (IllegalStateException), while a
        // disabled function reaches the operator as a UserException with a message.
        if(null==controller) throw new IllegalStateException();
        if(!isEnabled(controller)){
            throw new UserException("Nije moguće izvršiti funkciju!");
        }

        Racun r = controller.getRacun();
        Cjenik cj = controller.getCjenik();
        // The window is filled from the bill as it is now: its items are loaded fresh through the
        // stavka service, and its current total and discount amount are passed in with the price
        // list and the guest's order.
        final PozivNaplata pn = PozivNaplata.getPozivNaplata(application, this.racunIznosCalculator, r, getStavkaService().findByRacun(r), cj, controller.canChangePopust(), r.getTotal(), r.getIznosPopust(), false, controller, true, true, this.stavkaPrepaidIznosCalculator, controller.getNarudzbaGosta(r));
        pn.addCommitCancelListener(new CommitCancelListener() {

            // OK pays the bill with what the payment window collected, as the plain payment
            // does; a failure is logged and shown. Cancel only closes the dialog.
            @Override
            public void onCommit(CommitEvent evt) {
                try {
                    // The bill is read from the controller again at commit time instead of reusing
                    // r, so the bill the controller holds when OK is pressed is the one paid.
                    naplataRacuna(controller.getRacun(), getFunctionArguments().getTerminalData(), pn.getNaplataDataHolders(),
                            pn.getRacunPrinter(), controller, controller.getKonobar(), false, false);
                } catch (Exception e) {
                    LOG.error(e.getMessage(), e);
                    TouchscreenOptionDialog.showErrorDialog(e);
                }
                // Runs after the catch, so the window closes whether the payment succeeded or
                // failed.
                pn.dispose();
            }

            @Override
            public void onCancel(CancelEvent evt) {
                pn.dispose();
            }
        });
        UtilitiesSwing.safeSetSize(pn, 1280, 1024);
        UtilitiesSwing.centerOnScreen(pn);

        pn.setVisible(true);
    }
}
