/*
 * Changes the payment method of a bill to an address-based one. activateContext checks its
 * dependencies, shows a wait message, closes any earlier frame and opens a new address picker.
 * Confirming in the picker builds a NaplataRacuna from the bill's totals and discounts, the guest
 * count of the bill's first payment record, and the chosen organisational unit and address. It
 * then runs PROMJENA_SREDSTVA_NAPLATE through the controller in closed-bills mode. Both confirming
 * and cancelling end in the main menu, and both data services must be set through their setters
 * before activation.
 */
package hr.taltalix.pos.orderman.model.vrsteNaplate;

import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.NaplataAdresa;
import hr.taltalix.pos.data.NaplataAdresaDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.model.MainMenuContext;
import hr.taltalix.pos.orderman.ui.ProgressMessage;
import hr.taltalix.pos.orderman.ui.VrstaNaplateAdresaFrame;
import hr.taltalix.pos.print.RacunPrinter;

import java.math.BigDecimal;

public class PromjenaVrstaNaplateDetaljiAdresa extends AbstractPromjenaVrsteNaplateContext {

    /**
     * Recreated on every activation; dispose() closes the current one.
     */
    private VrstaNaplateAdresaFrame detaljiFrame;

    private NaplataAdresaDataService naplataAdresaDataService;

    private NaplataRacunaService naplataRacunaService;

    /*
     * (non-Javadoc)
     * 
     * @see hr.taltalix.pos.orderman.model.Context#activateContext()
     */
    @Override
    public void activateContext() {
        // Checked up front so that a missing dependency fails on activation instead of while the
        // user is confirming in the frame.
        if (ordermanKonobar == null) {
            throw new IllegalArgumentException("device = null");
        }

        if (vrstaNaplate == null) {
            throw new IllegalArgumentException("vrstaNaplate = null");
        }

        if (racun == null) {
            throw new IllegalArgumentException("racun = null");
        }

        if (naplataAdresaDataService == null) {
            throw new IllegalArgumentException("naplataAdresaDataService = null");
        }

        DeviceTouchScreen screen = getOrderman().getTouchScreen();
        screen.clear();
        screen.print(BUNDLE.getString("message.molimPricekajte") + '\r' + BUNDLE.getString("message.podatke"));
        // Closing the previous frame before building a new one keeps a repeated activation from
        // leaving two frames open.
        dispose();
        initGuid();

        detaljiFrame.show();
    }

    private void initGuid() {
        // Captured as final locals so that the anonymous frame subclass can use them.
        final OrdermanDevice device = getOrderman();
        final OrdermanRacuniController controller = getController();
        detaljiFrame = new VrstaNaplateAdresaFrame(device, naplataAdresaDataService, controller
            .getDefaultOrganizacijskaJedinica(), false) {

            @Override
            protected void next() {
                // Advancing from the frame performs the whole change at once, with no extra
                // confirmation step.
                commit();
            }

            @Override
            protected void commit() {

                ProgressMessage.progressMessage(ordermanKonobar, BUNDLE.getString("message.naplacujemAdresa"));
                // A new payment record is built on each commit from the bill's current total and
                // discount values.
                NaplataRacuna naplataRacuna = new NaplataRacuna();
                naplataRacuna.setTotal(racun.getTotal());

                BigDecimal iznosPopust = racun.getIznosPopust();
                // A missing discount amount or rate becomes zero; the rate is kept even without
                // an amount.
                naplataRacuna.setIznosPopust(iznosPopust == null ? BigDecimal.ZERO : iznosPopust);

                naplataRacuna.setStopaPopust(racun.getStopaPopust() == null ? BigDecimal.ZERO : racun.getStopaPopust());
                // The discount type is copied as is, with no default for null.
                naplataRacuna.setPopustTip(racun.getPopustTip());

                // Gosti
                NaplataRacuna naplata = naplataRacunaService.findFirstNaplataRacuna(racun);
                // The bill must already have a payment record, since the guest count is read from
                // the first one without a null check.
                naplataRacuna.setBrojGostiju(naplata.getBrojGostiju());

                // set detalje na naplatu.
                OrganizacijskaJedinica selectedOrgJedinica = detaljiFrame.getSelectedOrganizacijskaJedinica();
                NaplataAdresa selectedAdresa = detaljiFrame.getSelectedAdresa();
                // Both frame selections are read at commit time and must be non-null, since their
                // getters are called directly.
                naplataRacuna.removeDetalj("OrganizacijskaJedinicaID");
                // Ids are stored as text, so organisational unit id 42 becomes the detail value
                // "42".
                naplataRacuna.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaID", String.valueOf(selectedOrgJedinica
                    .getId())));
                naplataRacuna.removeDetalj("OrganizacijskaJedinicaSifra");
                naplataRacuna.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaSifra", selectedOrgJedinica.getSifra()));
                naplataRacuna.removeDetalj("OrganizacijskaJedinicaNaziv");
                naplataRacuna.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaNaziv", selectedOrgJedinica.getNaziv()));

                // These accommodation keys are only removed, with no matching addDetalj, so the
                // address payment carries none of them.
                naplataRacuna.removeDetalj("SmjestajniObjektID");
                naplataRacuna.removeDetalj("SmjestajniObjektSifra");
                naplataRacuna.removeDetalj("SmjestajniObjektNaziv");

                naplataRacuna.removeDetalj("AdresaRBR");
                naplataRacuna.addDetalj(new DetaljNaplate("AdresaRBR", selectedAdresa.getRbr()));

                naplataRacuna.removeDetalj("AdresaNaziv");
                naplataRacuna.addDetalj(new DetaljNaplate("AdresaNaziv", selectedAdresa.getNaziv()));

                naplataRacuna.removeDetalj("AdresaID");
                naplataRacuna.addDetalj(new DetaljNaplate("AdresaID", String.valueOf(selectedAdresa.getId())));

                naplataRacuna.removeDetalj("KupacNaziv");
                // KupacNaziv reuses the address rbr and is added only when non-blank: an rbr of
                // three spaces is still stored as AdresaRBR above but gives no KupacNaziv.
                String kupacNaziv = selectedAdresa.getRbr();
                if (null != kupacNaziv && !"".equals(kupacNaziv.trim())) {
                    naplataRacuna.addDetalj(new DetaljNaplate("KupacNaziv", kupacNaziv));
                }

                naplataRacuna.removeDetalj("KupacAdresa");
                // The same rule applies to KupacAdresa, which is taken from the address naziv.
                String kupacAdresa = selectedAdresa.getNaziv();
                if (null != kupacAdresa && !"".equals(kupacAdresa.trim())) {
                    naplataRacuna.addDetalj(new DetaljNaplate("KupacAdresa", kupacAdresa));
                }

                // The waiter's default printer goes to both the permission check and the
                // execution.
                RacunPrinter printer = ordermanKonobar.getDefaultRacunPrinter();

                // Closed-bills mode is set and this bill is made current before the check, so both
                // calls below happen with the controller in that mode and holding this bill.
                if (!controller.isZatvoreniRacuniMode()) {
                    controller.setZatvoreniRacuniMode();
                }

                controller.setRacun(racun, false);
                if (!controller.canExecuteFunkcija(OmanFunkcija.PROMJENA_SREDSTVA_NAPLATE, naplataRacuna, vrstaNaplate,
                    printer)) {
                    // On refusal only a message is shown; the steps below still stop the progress
                    // message and return to the main menu.
                    OmanMessageBox.showMessage(device, BUNDLE.getString("message.neMoguPromijenitiSredstvoPl"));
                } else {
                    controller.executeFunkcija(OmanFunkcija.PROMJENA_SREDSTVA_NAPLATE, naplataRacuna, vrstaNaplate, printer);
                }

                ProgressMessage.stopProgress(ordermanKonobar, false);
                MainMenuContext mainMenuContext = new MainMenuContext(ordermanKonobar);
                newContext(mainMenuContext);
            }

            @Override
            protected void cancel() {
                // Cancelling skips the progress message and changes nothing before returning to
                // the main menu.
                MainMenuContext mainMenuContext = new MainMenuContext(ordermanKonobar);
                newContext(mainMenuContext);
            }
        };
    }

    /**
     * Zatvara gui elemente.
     */
    @Override
    public void dispose() {
        // The frame is null until the first initGuid, and activateContext calls dispose before
        // creating it.
        if (detaljiFrame != null) {
            detaljiFrame.dispose();
        }
    }

    public void setNaplataAdresaDataService(NaplataAdresaDataService naplataAdresaDataService) {
        this.naplataAdresaDataService = naplataAdresaDataService;
    }

    /**
     * Read only inside commit, for the guest count.
     */
    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

}
