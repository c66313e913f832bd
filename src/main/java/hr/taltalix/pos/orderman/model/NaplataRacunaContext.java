/*
 * Offers the payment types permitted for a bill passed to the constructor, and hands the chosen
 * type to VrstaNaplateContextFactory.buildNaplata to get a detail context. When no type is
 * permitted, initGuid throws a UserException; activateContext shows its message and returns to the
 * table's order list. The table is taken from the bill at construction, so every fallback,
 * including cancel, can reopen the orders for that table.
 */
package hr.taltalix.pos.orderman.model;

import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanKonobar;
import hr.taltalix.pos.orderman.model.vrsteNaplate.VrstaNaplateContextFactory;
import hr.taltalix.pos.orderman.model.vrsteNaplate.VrstaNaplateDetaljiContext;
import hr.taltalix.pos.orderman.ui.IzborVrsteNaplateFrame;

import java.util.Collection;

/**
 * Odabir vrste naplate za račun. Ako za račun ne postoji dozvoljena vrsta
 * naplate, prikazuje se poruka i vraća se na narudžbe za stol.
 */
public class NaplataRacunaContext extends AbstractContext {

    private final Racun racun;
    private BasicStol stol;
    private IzborVrsteNaplateFrame framy;

    public NaplataRacunaContext(final OrdermanKonobar ordermanKonobar, final Racun racun) {
        super(ordermanKonobar);
        this.racun = racun;
        // The table is captured here for the fallbacks. A null bill fails at this line with a
        // NullPointerException from racun.getStol().
        this.stol = new BasicStol(racun.getStol());
    }

    private void initGuid() throws UserException {
        final OrdermanDevice device = getOrderman();

        final Collection<VrstaNaplate> permittedVrsteNaplate = getPermittedVrsteNaplate(racun);

        // Jer ne postoji vrsta naplate za naplatu
        if (permittedVrsteNaplate.isEmpty()) {
            // Throwing instead of showing an empty frame sends control to the catch in
            // activateContext, so no new frame is built.
            throw new UserException(BUNDLE.getString("error.naplata.nePostojizaCjenik"));
        }

        framy = new IzborVrsteNaplateFrame(ordermanKonobar, permittedVrsteNaplate, OmanFunkcija.NAPLATA, racun) {

            @Override
            protected void newContext(Context context) {
                NaplataRacunaContext.this.newContext(context);
            }

            @Override
            protected void vrstaNaplateSelected(final VrstaNaplate naplate) {
                VrstaNaplateDetaljiContext context = new VrstaNaplateContextFactory(
                        NaplataRacunaContext.this.ordermanKonobar, NaplataRacunaContext.this.racun)
                        .buildNaplata(naplate);
                // A null from the factory means the chosen type has no detail screen. A message is
                // shown and cancel() returns to the table's orders.
                if (null != context) {
                    newContext(context);
                } else {
                    OmanMessageBox.showMessage(device,
                            AbstractContext.BUNDLE.getString("message.naplata.nijeMoguceIzvrsitiOdabranu"));
                    cancel();
                }

            }

            @Override
            protected void cancel() {
                final NarudzbeZaStolContext context = new NarudzbeZaStolContext(NaplataRacunaContext.this.ordermanKonobar);
                context.setStol(NaplataRacunaContext.this.stol);
                newContext(context);
            }
        };
    }

    @Override
    public void activateContext() {

        if (null == ordermanKonobar) {
            throw new IllegalArgumentException("framework = null");
        }

        try {
            // The old frame is disposed before initGuid. If initGuid throws, the old frame is
            // already gone and no new one is shown.
            dispose();

            initGuid();

            framy.show();
        } catch (UserException e) {
            // The exception text is the bundle message about no payment type existing, and it is
            // shown before falling back to the table's orders.
            OmanMessageBox.showMessage(getOrderman(), e.getMessage());
            
            {
                NarudzbeZaStolContext context = new NarudzbeZaStolContext(ordermanKonobar);
                context.setStol(stol);
                newContext(context);
            }
        }

    }

    @Override
    public void dispose() {
        if (framy != null) {
            framy.dispose();
        }
    }

}
