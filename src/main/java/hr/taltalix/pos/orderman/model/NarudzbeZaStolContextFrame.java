/*
 * Handles the actions on the screen that lists the narudzbe of one stol. Its actions can start a
 * new racun, open, charge, quick-charge or cancel an existing racun, or go back to a fresh main
 * menu. Each action on an existing racun first makes that racun the controller's current one with
 * setRacun(racun, false). Only then does it ask canExecuteFunkcija, which takes no racun argument.
 * The next screen is reached by passing a new context to narudzbeZaStolContext.newContext.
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

import java.util.Collection;

class NarudzbeZaStolContextFrame extends NarudzbeZaStolFrame {

    final OrdermanRacuniController controller;

    final OrdermanDevice device;

    final NarudzbeZaStolContext narudzbeZaStolContext;

    NarudzbeZaStolContextFrame(NarudzbeZaStolContext narudzbeZaStolContext, OrdermanKonobar ordermanKonobar, BasicStol stol,
            Collection racuni, OrdermanRacuniController controller, OrdermanDevice device) {
        super(ordermanKonobar, stol, racuni);
        this.narudzbeZaStolContext = narudzbeZaStolContext;
        this.controller = controller;
        this.device = device;
    }

    /**
     * The cjenik check comes before the NOVI_RACUN check. The guest count is asked only when the
     * kasa requires it, and otherwise it is 1.
     */
    protected void novaNarudzba() {
        if (narudzbeZaStolContext.ordermanKonobar.getDefaultCjenik() == null) {
            OmanMessageBox.showMessage(device, "Ovaj konobar nema niti jedan dozvoljeni cjenik za rad.");
        } else if (controller.canExecuteFunkcija(OmanFunkcija.NOVI_RACUN)) {
            if (controller.getKasa().isObavezanUnosBrojaGostiju()) {
                unosBrojaGostiju(narudzbeZaStolContext.stol);
            } else {
                noviRacun(narudzbeZaStolContext.stol, 1);
            }

        } else {
            OmanMessageBox.showMessage(getOrderman(), "Ne mogu napraviti racun.");
        }
    }

    /**
     * Also called from the numpad listener with the parsed guest count. The stol filter goes
     * through the context's failsafeSetStolFilter before the racun is created.
     */
    final void noviRacun(BasicStol stol, Integer numberGuests) {
        OrdermanRacuniController ctrl = narudzbeZaStolContext.getController();
        narudzbeZaStolContext.failsafeSetStolFilter(stol);
        ctrl.createRacun(numberGuests);
        NarudzbaContext ctx = new NarudzbaContext(narudzbeZaStolContext.ordermanKonobar, narudzbeZaStolContext);
        narudzbeZaStolContext.newContext(ctx);
    }

    protected void natrag() {
        // Going back builds a new MainMenuContext rather than reusing an earlier one.
        MainMenuContext ctx = new MainMenuContext(narudzbeZaStolContext.ordermanKonobar);
        narudzbeZaStolContext.newContext(ctx);
    }

    protected void narudzbaSelected(Racun racun) {
        // The racun is made current before NarudzbaContext is built.
        controller.setRacun(racun, false);
        NarudzbaContext ctx = new NarudzbaContext(narudzbeZaStolContext.ordermanKonobar, narudzbeZaStolContext);
        narudzbeZaStolContext.newContext(ctx);
    }

    protected void naplata(Racun racun) {
        // setRacun runs before the permission check so that the check refers to this racun.
        controller.setRacun(racun, false);
        if (controller.canExecuteFunkcija(OmanFunkcija.NAPLATA) == false) {
            OmanMessageBox.showMessage(device, "Ne mogu naplatiti ovaj racun.");
        } else {
            NaplataRacunaContext ctx = new NaplataRacunaContext(narudzbeZaStolContext.ordermanKonobar, racun);
            narudzbeZaStolContext.newContext(ctx);
        }
    }

    protected void storno(Racun racun) {
        controller.setRacun(racun, false);
        if (controller.canExecuteFunkcija(OmanFunkcija.STORNO_RACUNA) == false) {
            OmanMessageBox.showMessage(device, "Ne mogu stornirati racun");
        } else {
            // The progress message covers the cancellation, and afterwards the screen stays on
            // this list without a new context.
            ProgressMessage.progressMessage(narudzbeZaStolContext.ordermanKonobar, "Storniram...");
            controller.executeFunkcija(OmanFunkcija.STORNO_RACUNA);
            ProgressMessage.stopProgress(narudzbeZaStolContext.ordermanKonobar, true);
        }
    }

    protected void brzaNaplata(Racun racun) {
        controller.setRacun(racun, false);
        if (controller.canExecuteFunkcija(OmanFunkcija.BRZA_NAPLATA) == false) {
            OmanMessageBox.showMessage(device, "Ne mogu naplatiti ovaj racun.");
        } else {
            controller.executeFunkcija(OmanFunkcija.BRZA_NAPLATA);
        }
        // The progress is stopped whether or not the quick charge ran. After that, a new
        // NarudzbeZaStolContext for the same stol replaces this one.
        ProgressMessage.stopProgress(narudzbeZaStolContext.ordermanKonobar, false);
        NarudzbeZaStolContext ctx = new NarudzbeZaStolContext(narudzbeZaStolContext.ordermanKonobar);
        ctx.setStol(narudzbeZaStolContext.stol);
        narudzbeZaStolContext.newContext(ctx);
    }

    /**
     * Nothing is created until the numpad closes, so the racun is made in the listener callback.
     */
    private void unosBrojaGostiju(final BasicStol stol) {
        OmanNumpad numpad = new OmanNumpad(5, "Broj gostiju");
        numpad.setOrderman(orderman);
        numpad.addOmanNumpadListener(new OmanNumpadListener() {

            public void onNumpadSelection(OmanNumpadEvent event) {
                // Disposing first closes the numpad on every path below.
                event.getSource().dispose();
                // A cancelled or empty entry refuses the new racun and re-enables touch.
                if (okPressed(event) == false || nothingEntered(event) == true) {
                    OmanMessageBox.showMessage(orderman, "Unos broja gostiju je obavezan!");
                    enableTouch();
                    return;
                }
                try {
                    // For example "4" gives noviRacun(stol, 4). Text that is not a whole number is
                    // caught below and no racun is made.
                    Integer numberGuests = Integer.valueOf(event.getNumpadSelection());
                    NarudzbeZaStolContext.LOG.debug("Broj gostiju selected: " + numberGuests);
                    noviRacun(stol, numberGuests);
                } catch (NumberFormatException e) {
                    OmanMessageBox.showMessage(orderman, "Nepravilan unos: molim unesite cijeli broj.");
                    enableTouch();
                }
            }

            private boolean nothingEntered(OmanNumpadEvent event) {
                return event.getNumpadSelection() == null;
            }

            private boolean okPressed(OmanNumpadEvent event) {
                return event.getCloseReason() == OmanNumpad.CLOSE_REASON_OK;
            }

            private void enableTouch() {
                orderman.getTouchScreen().setTouchEnabled(true);
            }
        });
        numpad.show();
    }
}
