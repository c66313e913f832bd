/*
 * Restarts the order-terminal server from the till after the user confirms. isEnabled allows the
 * action only when a till exists, the server is switched on for that till, a waiter is logged in
 * and that waiter has the restart action right. execute checks this again, asks for confirmation,
 * then shuts the server down. It then gives the server the service provider, the two actions and
 * the controller's till controller, starts it for the till and reports whether initialisation
 * finished. All collaborators arrive through setters, so every setter must be called before
 * isEnabled or execute.
 */
package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.AkcijaKonobaraService;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.orderman.OrdermanApplicationServer;
import hr.taltalix.pos.orderman.ServiceProvider;

public class OmanRestartFunkcija extends Funkcija {
    private KagApplication application;

    private OrdermanApplicationServer ordermanApplicationServer;
    private AkcijaKonobaraService akcijaKonobaraService;

    private AkcijaKase omanRestartAkcija;

    private ServiceProvider serviceProvider;

    private AkcijaKase izradaRacunaAkcija;
    
    private AkcijaKase narucivanjeAkcija;

    public OmanRestartFunkcija(final String naziv) {
        super(naziv);
    }

    @Override
    public boolean isEnabled(final RacuniController controller) {
        // The checks are ordered so that short-circuiting protects the later calls. The till null
        // check comes before the static orderman check, and the waiter null check comes before the
        // permission lookup.
        return null != controller.getKasa()
                && OrdermanApplicationServer.isOrdermanOn(controller.getKasa())
                && null != controller.getKonobar()
                && akcijaKonobaraService.findCanDo(controller.getKonobar(),
                        omanRestartAkcija.getName());
    }

    @Override
    public void execute(final RacuniController controller) throws UserException {
        if (null == controller) {
            throw new IllegalStateException();
        }

        // Checked again here because execute can be reached without the UI having asked isEnabled
        // first. A failed check becomes a user-facing message and no restart happens.
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE.getString("error.nijeMoguceIzvrsitiFunkciju"));
        }

        // dialog type 0, result 1 means the user confirmed
        if (TouchscreenOptionDialog.YES != TouchscreenOptionDialog.showConfirmationDialog(application.getPosMainWindow(),
                BUNDLE.getString("message.orderman.jesteLiSigurniDaZeliteRestartati"),
                0)) {
            return;
        }

        // The server is shut down before it is re-wired, so the following start uses the provider,
        // actions and till controller set below.
        ordermanApplicationServer.shutdown();

        ordermanApplicationServer.setServiceProvider(serviceProvider);
        ordermanApplicationServer.setIzradaRacunaAkcija(izradaRacunaAkcija);
        ordermanApplicationServer.setNarucivanjeAkcija(narucivanjeAkcija);

        ordermanApplicationServer.setKasaController(controller.getKasaController());

        ordermanApplicationServer.start(controller.getKasa());

        // Success is read from the server's init flag after start returns, so a failed start still
        // returns here normally and only changes which message is shown.
        if (ordermanApplicationServer.isInitFinishedOK()) {
            TouchscreenOptionDialog.showMessageDialog(application.getPosMainWindow(),
                    BUNDLE.getString("message.orderman.uspjesnoPokrenut"));
        } else {
            TouchscreenOptionDialog.showMessageDialog(application.getPosMainWindow(),
                    BUNDLE.getString("message.orderman.nijeUspjeloPokretanje"));
        }
        
    }

    public void setOrdermanApplicationServer(final OrdermanApplicationServer ordermanApplicationServer) {
        this.ordermanApplicationServer = ordermanApplicationServer;
    }

    public void setAkcijaKonobaraService(final AkcijaKonobaraService akcijaKonobaraService) {
        this.akcijaKonobaraService = akcijaKonobaraService;
    }

    public void setOmanRestartAkcija(final AkcijaKase omanRestartAkcija) {
        this.omanRestartAkcija = omanRestartAkcija;
    }

    public void setServiceProvider(final ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public void setIzradaRacunaAkcija(final AkcijaKase izradaRacunaAkcija) {
        this.izradaRacunaAkcija = izradaRacunaAkcija;
    }
    
    public void setNarucivanjeAkcija(final AkcijaKase narucivanjeAkcija) {
        this.narucivanjeAkcija = narucivanjeAkcija;
    }

    public void setApplication(final KagApplication application) {
        this.application = application;
    }

}
