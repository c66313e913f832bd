/*
 * Handles paying a bill to an agency: it checks its inputs, builds a details frame for choosing
 * the organisational unit and agency plus a basic-data frame, and submits a NAPLATA operation with
 * those choices attached as payment details. next() and back() move between the two frames, and a
 * commit in either frame calls naplata(). naplata() fills a NaplataRacuna from the bill total and
 * the basic frame's discount and guest values, then adds organisational unit and agency details
 * and buyer details derived from them. It then runs the operation if the controller allows it.
 * Every path ends in the order context for the bill's table.
 */
package hr.taltalix.pos.orderman.model.vrsteNaplate;

import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.NaplataAgencija;
import hr.taltalix.pos.data.NaplataAgencijaDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.model.NarudzbeZaStolContext;
import hr.taltalix.pos.orderman.ui.NaplataOsnovniPodaciFrame;
import hr.taltalix.pos.orderman.ui.ProgressMessage;
import hr.taltalix.pos.orderman.ui.VrstaNaplateAgencijaFrame;

/**
 * Depends on the superclass fields ordermanKonobar, vrstaNaplate, racun and printeri, which must
 * be set before activateContext() runs.
 */
public class VrstaNaplateDetaljiAgencija extends AbstractVrstaNaplateDetaljiContext {

    private VrstaNaplateAgencijaFrame detaljiFrame;
    private NaplataOsnovniPodaciFrame basicFrame;
    /**
     * Injected through setNaplataAgencijaDataService and only handed to the details frame;
     * activation rejects a null value.
     */
    private NaplataAgencijaDataService naplataAgencijaDataService;

    @Override
    public void activateContext() {
        // All dependencies are validated before the screen is touched or any frame is created.
        if (ordermanKonobar == null) {
            throw new IllegalArgumentException("device = null");
        }

        if (vrstaNaplate == null) {
            throw new IllegalArgumentException("vrstaNaplate = null");
        }

        if (racun == null) {
            throw new IllegalArgumentException("racun = null");
        }

        if (naplataAgencijaDataService == null) {
            throw new IllegalArgumentException("naplataAgencijaDataService = null");
        }

        if (printeri == null) {
            throw new IllegalArgumentException("printeri = null");
        }

        // The wait text stays up while the earlier frames are disposed and new ones are created,
        // and disposing first keeps the old frames from being leaked when the fields are
        // reassigned.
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

        // The callbacks below read basicFrame at click time, which is after initGuid() has
        // assigned it.
        detaljiFrame = new VrstaNaplateAgencijaFrame(
                device,
                naplataAgencijaDataService,
                controller.getDefaultOrganizacijskaJedinica(),
                true)
        {

            @Override
            protected void commit() {
                naplata(controller, device);
            }

            @Override
            protected void next() {
                basicFrame.show();
            }

            @Override
            protected void cancel() {
                // The outer class is named explicitly so that the call goes to the context's
                // cancel() and not back into this frame's own cancel().
                VrstaNaplateDetaljiAgencija.this.cancel();
            }
        };

        // Starts from the bill's total and guest count, with the konobar's default receipt printer
        // selected.
        basicFrame = new NaplataOsnovniPodaciFrame(
                device,
                controller,
                "naplata na agen.",
                racun.getTotal(),
                racun.getBrojGostiju(),
                printeri,
                ordermanKonobar.getDefaultRacunPrinter())
        {

            @Override
            public void commit() {
                // This override is public, while its siblings are protected.
                naplata(controller, device);
            }

            @Override
            protected void back() {
                // Shows the existing details frame again, so its selections survive the round
                // trip.
                detaljiFrame.show();
            }

            @Override
            protected void cancel() {
                VrstaNaplateDetaljiAgencija.this.cancel();
            }
        };
    }

    /**
     * The single exit path: it rebuilds the table's order context from racun.getStol() and
     * activates it.
     */
    private void cancel() {
        NarudzbeZaStolContext ctx = new NarudzbeZaStolContext(ordermanKonobar);
        ctx.setStol(new BasicStol(racun.getStol()));
        newContext(ctx);
    }

    /**
     * Committing from the details frame alone still reads discount, guest count and printer from
     * basicFrame as it stands.
     */
    private void naplata(final OrdermanRacuniController controller,
            final OrdermanDevice device) {

        // prikazi obavijest
        ProgressMessage.progressMessage(ordermanKonobar,
                "Naplacujem na agenciju...");

        // naplati
        final OrganizacijskaJedinica orgJ = detaljiFrame.getSelectedOrganizacijskaJedinica();
        // The selected unit and agency are used without null checks.
        final NaplataAgencija agencija = detaljiFrame.getSelectedAgencija();
        final NaplataRacuna nr = new NaplataRacuna();

        nr.setTotal(racun.getTotal());
        nr.setIznosPopust(basicFrame.getIznosPopust());
        nr.setStopaPopust(basicFrame.getStopaPopust());
        nr.setPopustTip(basicFrame.getPopustTip());
        nr.setBrojGostiju(basicFrame.getBrojGostiju());

        // The code and name are read once and used twice: as the agency details, which are always
        // added, and as the buyer details, which are added only when non-blank.
        String agencijaSifra = agencija.getSifra();
        String agencijaNaziv = agencija.getNaziv();

        // Removing each key before adding it leaves a single value per key.
        nr.removeDetalj("OrganizacijskaJedinicaID");
        nr.addDetalj(new DetaljNaplate(
                "OrganizacijskaJedinicaID", String.valueOf(orgJ.getId())));

        nr.removeDetalj("OrganizacijskaJedinicaSifra");
        nr.addDetalj(new DetaljNaplate(
                "OrganizacijskaJedinicaSifra", orgJ.getSifra()));

        nr.removeDetalj("OrganizacijskaJedinicaNaziv");
        nr.addDetalj(new DetaljNaplate(
                "OrganizacijskaJedinicaNaziv", orgJ.getNaziv()));

        // The accommodation keys are only removed and never set here.
        nr.removeDetalj("SmjestajniObjektID");
        nr.removeDetalj("SmjestajniObjektSifra");
        nr.removeDetalj("SmjestajniObjektNaziv");

        nr.removeDetalj("AgencijaID");
        nr.addDetalj(new DetaljNaplate(
                "AgencijaID", String.valueOf(agencija.getId())));

        nr.removeDetalj("AgencijaSifra");
        // This is added even if the code is null or blank, unlike KupacNaziv below.
        nr.addDetalj(new DetaljNaplate("AgencijaSifra", agencijaSifra));

        nr.removeDetalj("AgencijaNaziv");
        nr.addDetalj(new DetaljNaplate("AgencijaNaziv", agencijaNaziv));

        nr.removeDetalj("KupacNaziv");
        // For example, the agency code "A1" becomes KupacNaziv "A1", while a code of "   " adds no
        // buyer-name detail.
        if (agencijaSifra != null && !"".equals(agencijaSifra.trim())) {
            nr.addDetalj(new DetaljNaplate("KupacNaziv", agencijaSifra));
        }
        
        nr.removeDetalj("KupacAdresa");
        if (null != agencijaNaziv && !"".equals(agencijaNaziv.trim())) {
            nr.addDetalj(new DetaljNaplate("KupacAdresa", agencijaNaziv));
        }

        // If the check refuses, a message is shown instead of running the operation, and the code
        // then falls through to the same cleanup.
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

    @Override
    public void dispose() {
        // On the first activation both frames are still null, so dispose() must tolerate that.
        if (detaljiFrame != null) {
            detaljiFrame.dispose();
        }
        if (basicFrame != null) {
            basicFrame.dispose();
        }
    }

    // settere...

    public void setNaplataAgencijaDataService(
            NaplataAgencijaDataService naplataAgencijaDataService) {
        this.naplataAgencijaDataService = naplataAgencijaDataService;
    }
}
