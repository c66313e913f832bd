/*
 * Shows the frame for splitting an order and reacts to its three callbacks. natrag goes to the
 * main menu. razdvojiNarudzbu checks and runs RAZDVAJANJE_NARUDZBE with the chosen items.
 * povratakNaNarudzbu reopens the current bill's order screen. activateContext always disposes any
 * earlier frame before it builds and shows a new one.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.StavkaZaRazdvajanje;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.ui.ProgressMessage;
import hr.taltalix.pos.orderman.ui.RazdvajanjeNarudzbeFrame;

import java.util.List;

public class RazdvajanjeNarudzbeContext extends AbstractContext {

    private RazdvajanjeNarudzbeFrame framy;

    public RazdvajanjeNarudzbeContext(OrdermanKonobar ordermanKonobar) {
        super(ordermanKonobar);
    }

    /**
     * The frame is rebuilt on each activation, so its callbacks read the controller fresh each
     * time.
     */
    private void initGuid() {
        framy = new RazdvajanjeNarudzbeFrame(ordermanKonobar) {

            @Override
            protected void natrag() {
                MainMenuContext mainMenuContext = new MainMenuContext(
                    ordermanKonobar);
                newContext(mainMenuContext);
            }

            @Override
            protected void razdvojiNarudzbu(List<StavkaZaRazdvajanje> stavke) {
                OrdermanRacuniController racuniController = ordermanKonobar.getOrdermanRacuniController();
                // Here the check includes the chosen items, unlike the check made before this
                // context opened.
                if (racuniController
                        .canExecuteFunkcija(OmanFunkcija.RAZDVAJANJE_NARUDZBE,
                                stavke)) {
                    ProgressMessage.progressMessage(ordermanKonobar, BUNDLE
                            .getString("message.narudzba.razdvajam"));
                    racuniController
                            .executeFunkcija(OmanFunkcija.RAZDVAJANJE_NARUDZBE,
                                    stavke);
                    // The progress message is stopped before the screen changes, so it does not
                    // stay over the next context.
                    ProgressMessage.stopProgress(ordermanKonobar, false);

                    // Both the success branch and the refused branch end on the order list for the
                    // controller's current table filter.
                    createNarudzbeZaStolContext(racuniController);
                } else {
                    OmanMessageBox.showMessage(getOrderman(), BUNDLE
                            .getString("message.narudzba.neMogurazdvojiti"));
                    createNarudzbeZaStolContext(racuniController);
                }
            }

            @Override
            protected void povratakNaNarudzbu() {
                // Returns to the order screen of the bill the controller holds, with that bill's
                // table as the follow-up list.
                Racun racun = getController().getRacun();
                NarudzbeZaStolContext nzsc = new NarudzbeZaStolContext(
                        ordermanKonobar);
                nzsc.setStol(new BasicStol(racun.getStol()));
                newContext(new NarudzbaContext(ordermanKonobar, nzsc));
            }

        };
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

    private void createNarudzbeZaStolContext(
            OrdermanRacuniController racuniController) {
        NarudzbeZaStolContext narudzbaZaStolContext = new NarudzbeZaStolContext(
                ordermanKonobar);

        narudzbaZaStolContext.setStol(racuniController.getStolFilter());
        newContext(narudzbaZaStolContext);
    }

}
