/*
 * Lists the waiter's open bills. Before the list is read, the controller is forced into open-bills
 * mode and its table filter is removed, so state left by an earlier screen does not narrow the
 * list. Picking a bill selects it on the controller and opens an order context that is given this
 * list context. Going back opens the main menu. activateContext disposes any earlier frame before
 * building a new one, and dispose clears the reference.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.ui.ListaNarudzbiFrame;

/**
 * Prikaz liste otvorenih narudžbi.
 */
public class ListaNarudzbiContext extends AbstractContext {

    private ListaNarudzbiFrame framy;

    public ListaNarudzbiContext(final OrdermanKonobar ordermanKonobar) {
        super(ordermanKonobar);
    }

    private void initGuid() {
        final OrdermanRacuniController controller = getController();

        // This runs before controller.getRacuni() below, so the list is read only after the mode
        // and filter are reset.
        failsafeSetOpenRacuniMode();

        framy = new ListaNarudzbiFrame(ordermanKonobar, controller.getRacuni()) {

            @Override
            protected void natrag() {
                ListaNarudzbiContext.this.setMainMenuContextState();
            }

            @Override
            protected void narudzbaSelected(Racun racun) {
                // The bill is selected on the shared controller before NarudzbaContext is created,
                // and this list context is passed to it.
                controller.setRacun(racun, false);

                NarudzbaContext context = new NarudzbaContext(ListaNarudzbiContext.this.ordermanKonobar,
                        ListaNarudzbiContext.this);
                ListaNarudzbiContext.this.newContext(context);
            }
        };
        
    }

    private void promjenaContexta() {
        final OrdermanRacuniController controller = getController();

        final Racun racun = controller.getRacun();

        controller.setStolFilter(new BasicStol(racun.getStol()));
        controller.setRacun(racun, true);

        NarudzbaContext context = new NarudzbaContext(ordermanKonobar, this);
        newContext(context);
        context.execute(controller, NarudzbaAkcija.PROMJENA_STOLA, context.getNarudzbaFrame());
    }

    private void setMainMenuContextState() {
        newContext(new MainMenuContext(ordermanKonobar));
    }

    /**
     * Prebacuje controller u način otvorenih računa i uklanja filter stola.
     */
    private void failsafeSetOpenRacuniMode() {
        final OrdermanRacuniController controller = getController();
        if (!controller.isOtvoreniRacuniMode()) {
            controller.setOtvoreniRacuniMode();
        }
        // The filter is removed even when the controller was already in open-bills mode, so a
        // table filter from an earlier screen never survives into the list.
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
        // Clearing the reference makes a second dispose do nothing and lets activateContext always
        // rebuild from scratch.
        framy = null;
    }

}
