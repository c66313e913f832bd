/*
 * Runs the address payment step for a bill: it checks its inputs, builds two linked touch-screen
 * frames, and submits a NAPLATA operation with the chosen organisational unit and address attached
 * as payment details. The details frame comes first; its next() opens the basic-data frame, whose
 * back() returns to it, and a commit from either frame runs naplata(). naplata() builds a
 * NaplataRacuna from the bill total and the basic frame's discount and guest values, adds the
 * detail entries, and asks the controller to run it. Every commit or cancel ends by switching to
 * the order context for the bill's table.
 */
package hr.taltalix.pos.orderman.model.vrsteNaplate;

import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.NaplataAdresa;
import hr.taltalix.pos.data.NaplataAdresaDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.model.NarudzbeZaStolContext;
import hr.taltalix.pos.orderman.ui.NaplataOsnovniPodaciFrame;
import hr.taltalix.pos.orderman.ui.ProgressMessage;
import hr.taltalix.pos.orderman.ui.VrstaNaplateAdresaFrame;

/**
 * Uses ordermanKonobar, vrstaNaplate, racun and printeri from the superclass, and all of them must
 * be set before activateContext().
 */
public class VrstaNaplateDetaljiAdresa extends AbstractVrstaNaplateDetaljiContext {

    /**
     * Frame for picking the organisational unit and address; it is rebuilt on every activation.
     */
    private VrstaNaplateAdresaFrame detaljiFrame;
    /**
     * Discount, guest count and printer frame; naplata() reads its values even when only the
     * details frame was committed.
     */
    private NaplataOsnovniPodaciFrame basicFrame;
    /**
     * Required collaborator, injected through the setter before activation; it is passed straight
     * to the details frame.
     */
    private NaplataAdresaDataService naplataAdresaDataService;

    @Override
    public void activateContext() {
        // Fails fast before any GUI is built, so a half-initialised context never reaches the
        // screen.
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

        if (printeri == null) {
            throw new IllegalArgumentException("printeri = null");
        }

        // A wait message is shown while the old frames are disposed and new ones are built, and
        // dispose() runs before initGuid() so that frames from an earlier activation are released
        // before their fields are overwritten.
        DeviceTouchScreen scr = getOrderman().getTouchScreen();
        scr.clear();
        scr.print("Molim pricekajte dok ucitam\r"
                + "podatke...");

        // ocisti stari GUI
        dispose();

        // napravi novo sucelja
        initGuid();

        // prikazi detalje...
        detaljiFrame.show();
    }

    // helperi
    private void initGuid() {
        final OrdermanDevice device = getOrderman();
        final OrdermanRacuniController controller = getController();

        // The anonymous subclasses read the basicFrame field only when a button is pressed, so it
        // does not matter that it is assigned after this frame.
        detaljiFrame = new VrstaNaplateAdresaFrame(
                device,
                naplataAdresaDataService,
                controller.getDefaultOrganizacijskaJedinica(),
                true)
        {
            @Override
            protected void next() {
                basicFrame.show();
            }

            @Override
            protected void commit() {
                naplata(controller, device);
            }

            @Override
            protected void cancel() {
                // The qualified call is needed because an unqualified cancel() would call the
                // frame's own cancel() and recurse.
                VrstaNaplateDetaljiAdresa.this.cancel();
            }
        };

        // Uses the bill's total and guest count as starting values, with the konobar's default
        // receipt printer preselected.
        basicFrame = new NaplataOsnovniPodaciFrame(
                device,
                controller,
                "naplata na adre.",
                racun.getTotal(),
                racun.getBrojGostiju(),
                printeri,
                ordermanKonobar.getDefaultRacunPrinter())
        {

            @Override
            protected void commit() {
                naplata(controller, device);
            }

            @Override
            protected void cancel() {
                VrstaNaplateDetaljiAdresa.this.cancel();
            }

            @Override
            protected void back() {
                // Returns to the same details frame instance, so selections made there are kept.
                detaljiFrame.show();
            }
        };
    }

    /**
     * Called from both frames' commit(); whether the check passes or fails, it hides the progress
     * message and leaves through cancel().
     */
    private void naplata(final OrdermanRacuniController controller,
            final OrdermanDevice device) {

        // prikazi obavijest
        ProgressMessage.progressMessage(ordermanKonobar,
                "Naplacujem na adresu...");

        // naplati
        final OrganizacijskaJedinica orgJ = detaljiFrame.getSelectedOrganizacijskaJedinica();
        // Neither selection is checked for null before it is dereferenced below.
        final NaplataAdresa adresa = detaljiFrame.getSelectedAdresa();

        // The total always comes from racun, because only the discount and guest count can change
        // in the basic frame.
        final NaplataRacuna nr = new NaplataRacuna();
        nr.setTotal(racun.getTotal());
        nr.setIznosPopust(basicFrame.getIznosPopust());
        nr.setStopaPopust(basicFrame.getStopaPopust());
        nr.setPopustTip(basicFrame.getPopustTip());
        nr.setBrojGostiju(basicFrame.getBrojGostiju());
        // Each key is removed before it is added, so one value per key is attached.
        nr.removeDetalj("OrganizacijskaJedinicaID");
        nr.addDetalj(new DetaljNaplate(
                "OrganizacijskaJedinicaID", String.valueOf(orgJ.getId())));
        nr.removeDetalj("OrganizacijskaJedinicaSifra");
        nr.addDetalj(new DetaljNaplate(
                "OrganizacijskaJedinicaSifra", orgJ.getSifra()));
        nr.removeDetalj("OrganizacijskaJedinicaNaziv");
        nr.addDetalj(new DetaljNaplate(
                "OrganizacijskaJedinicaNaziv", orgJ.getNaziv()));
        // The accommodation keys are removed and not added here, so this payment carries none of
        // them.
        nr.removeDetalj("SmjestajniObjektID");
        nr.removeDetalj("SmjestajniObjektSifra");
        nr.removeDetalj("SmjestajniObjektNaziv");
        nr.removeDetalj("AdresaRBR");
        nr.addDetalj(new DetaljNaplate("AdresaRBR", adresa.getRbr()));
        nr.removeDetalj("AdresaNaziv");
        nr.addDetalj(
                new DetaljNaplate("AdresaNaziv", adresa.getNaziv()));
        nr.removeDetalj("AdresaID");
        nr.addDetalj(
                new DetaljNaplate(
                "AdresaID", String.valueOf(adresa.getId())));

        nr.removeDetalj("KupacNaziv");
        // The buyer-name detail takes the address rbr, and only when it is non-blank: for example,
        // "  " trims to empty and adds nothing.
        String sifra = adresa.getRbr();
        if (null != sifra && !"".equals(sifra.trim())) {
            nr.addDetalj(new DetaljNaplate("KupacNaziv", sifra));
        }

        nr.removeDetalj("KupacAdresa");
        String naziv = adresa.getNaziv();
        if (null != naziv && !"".equals(naziv.trim())) {
            nr.addDetalj(new DetaljNaplate("KupacAdresa", naziv));
        }

        // A refused check only shows a message, and the flow still returns to the table
        // afterwards.
        if (!controller.canExecuteFunkcija(OmanFunkcija.NAPLATA,
                nr, vrstaNaplate, basicFrame.getSelectedRacunPrinter())) {
            OmanMessageBox.showMessage(device, "Ne mogu naplatiti racun");
        } else {
            controller.executeFunkcija(OmanFunkcija.NAPLATA,
                    nr, vrstaNaplate, basicFrame.getSelectedRacunPrinter());
        }

        // skloni obavijest
        ProgressMessage.stopProgress(ordermanKonobar, false);

        // vrati natrag
        cancel();
    }

    /**
     * Wraps the bill's table in a new BasicStol and switches to its order context; this is the
     * shared exit for commit and cancel.
     */
    private void cancel() {
        NarudzbeZaStolContext ctx = new NarudzbeZaStolContext(ordermanKonobar);
        ctx.setStol(new BasicStol(racun.getStol()));
        newContext(ctx);
    }

    @Override
    public void dispose() {
        // The null checks cover the first activation, when dispose() runs before any frame exists.
        if (detaljiFrame != null) {
            detaljiFrame.dispose();
        }
        if (basicFrame != null) {
            basicFrame.dispose();
        }
    }

    // settere...

    public void setNaplataAdresaDataService(
            NaplataAdresaDataService naplataAdresaDataService) {
        this.naplataAdresaDataService = naplataAdresaDataService;
    }
}
