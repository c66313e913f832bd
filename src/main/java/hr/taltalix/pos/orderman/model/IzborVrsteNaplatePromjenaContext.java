/*
 * Shows a payment-type choice for a closed bill and turns the chosen type into a detail context
 * from VrstaNaplateContextFactory.buildPromjenaNaplate. The bill comes in through setRacun and
 * must be set before activateContext. activateContext switches the controller to closed bills,
 * selects that bill, disposes any earlier frame and builds a new one. Cancelling returns to the
 * main menu. A type for which the factory builds no context also returns to the main menu, after a
 * message.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.model.vrsteNaplate.PromjenaVrsteNaplateDetaljiContext;
import hr.taltalix.pos.orderman.model.vrsteNaplate.VrstaNaplateContextFactory;
import hr.taltalix.pos.orderman.ui.IzborVrsteNaplateFrame;

/**
 * Odabir nove vrste naplate za već zaključen račun.
 */
public class IzborVrsteNaplatePromjenaContext extends AbstractContext {

    private IzborVrsteNaplateFrame framy;
    private Racun racun;

    public IzborVrsteNaplatePromjenaContext(final OrdermanKonobar ordermanKonobar) {
        super(ordermanKonobar);
    }

    private void initGuid() {
        // The offered types come from getPermittedVrsteNaplate for the current racun, so racun has
        // to be set before this frame is built.
        framy = new IzborVrsteNaplateFrame(ordermanKonobar, getPermittedVrsteNaplate(racun),
                OmanFunkcija.PROMJENA_SREDSTVA_NAPLATE, racun) {

            @Override
            protected void newContext(Context context) {
                IzborVrsteNaplatePromjenaContext.this.newContext(context);
            }

            @Override
            protected void vrstaNaplateSelected(final VrstaNaplate naplate) {
                PromjenaVrsteNaplateDetaljiContext context = new VrstaNaplateContextFactory(
                        IzborVrsteNaplatePromjenaContext.this.ordermanKonobar,
                        IzborVrsteNaplatePromjenaContext.this.racun).buildPromjenaNaplate(naplate);
                // A null from the factory means no detail screen exists for the chosen type. The
                // user is told so and cancel() takes them back to the main menu.
                if (null != context) {
                    newContext(context);
                } else {
                    OmanMessageBox.showMessage(getOrderman(),
                            AbstractContext.BUNDLE.getString("message.naplata.nijeMoguceIzvrsitiOdabranu"));
                    cancel();
                }

            }

            @Override
            protected void cancel() {
                newContext(new MainMenuContext(IzborVrsteNaplatePromjenaContext.this.ordermanKonobar));
            }
        };
    }

    @Override
    public void activateContext() {
        if (null == ordermanKonobar) {
            throw new IllegalArgumentException("framework = null");
        }

        // The controller goes into closed-bills mode before the bill is selected, the same order
        // the bill-copy executor uses before its setRacun.
        getController().setZatvoreniRacuniMode();
        getController().setRacun(racun, true);

        // An earlier frame is disposed before a new one is built. dispose does not null framy, so
        // framy holds the disposed frame until initGuid replaces it.
        dispose();

        initGuid();

        framy.show();
    }

    @Override
    public void dispose() {
        if (framy != null) {
            framy.dispose();
        }

    }

    public Racun getRacun() {
        return racun;
    }

    /**
     * Call this before activateContext, which passes this value to the controller and to the
     * frame.
     */
    public void setRacun(final Racun racun) {
        this.racun = racun;
    }

}
