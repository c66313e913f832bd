/*
 * Runs cash payment of a bill on an Orderman device. activateContext checks the inherited state
 * and the customer service, then shows a wait message. It then builds two linked frames and shows
 * the first one. The details frame holds the R1 flag and the customer. The basic frame holds the
 * discount, the guest count and the receipt printer. Committing from either frame runs naplata,
 * which builds a NaplataRacuna from both frames and runs the NAPLATA function through the
 * controller. Cancelling, and finishing any payment attempt, both move to the orders context of
 * the bill's table. setKupacService has to be called before activateContext.
 */
package hr.taltalix.pos.orderman.model.vrsteNaplate;

import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.KupacService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.model.NarudzbeZaStolContext;
import hr.taltalix.pos.orderman.ui.NaplataOsnovniPodaciFrame;
import hr.taltalix.pos.orderman.ui.ProgressMessage;
import hr.taltalix.pos.orderman.ui.VrstaNaplateGotovinaFrame;

/**
 * Context za detalje vrste naplate kojom se naplacuje na gotovinu. Detalji
 * vrste naplate gotovinom su
 * <ul>
 * <li>IsR1: da li je odabran R1 racun</li>
 * <li>kupac</li>
 * </ul>
 */
public class VrstaNaplateDetaljiGotovina extends AbstractVrstaNaplateDetaljiContext {

    /**
     * Frame za odabir detalja naplate
     */
    private VrstaNaplateGotovinaFrame detaljiFrame;
    /**
     * Frame za osnovne podatke naplate
     */
    private NaplataOsnovniPodaciFrame basicFrame;
    /**
     * KupacService koji dohvaca kupce
     */
    private KupacService kupacService;

    /**
     * {@inheritDoc}
     * 
     * Prikazuje frame za detalje naplate.
     * 
     * @throws IllegalArgumentException ako je device null, vrstaNaplate
     * null, racun null, kupacService null ili printeri null
     */
    public void activateContext() {
        // provjeri argumente
        if (ordermanKonobar == null) {
            // Each missing dependency stops activation with IllegalArgumentException before the
            // screen is touched; kupacService is only ever filled by setKupacService.
            throw new IllegalArgumentException("device = null");
        }
        if (vrstaNaplate == null) {
            throw new IllegalArgumentException("vrstaNaplate = null");
        }
        if (racun == null) {
            throw new IllegalArgumentException("racun = null");
        }
        if (kupacService == null) {
            throw new IllegalArgumentException("kupacService = null");
        }
        if (printeri == null) {
            throw new IllegalArgumentException("printeri = null");
        }

        // postavi poruku korisniku
        DeviceTouchScreen touchScreen = getOrderman().getTouchScreen();
        touchScreen.clear();
        touchScreen.print("Molim pricekajte dok ucitam\rpodatke...");

        // Releases frames left from an earlier activation before initGuid overwrites the fields;
        // on the first activation both are null and nothing happens.
        dispose();
        initGuid();
        detaljiFrame.show();
    }

    private void initGuid() {
        // Held as final locals so the anonymous frame subclasses below can capture them.
        final OrdermanDevice device = getOrderman();
        final OrdermanRacuniController controller = getController();

        // Commit here pays straight away without opening the basic frame, so naplata then reads
        // whatever the basic frame holds, which starts from its constructor arguments; next moves
        // on to the basic frame.
        detaljiFrame = new VrstaNaplateGotovinaFrame(device, kupacService, true) {
            @Override
            protected void commit() {
                naplata(controller, device);
            }

            @Override
            protected void cancel() {
                VrstaNaplateDetaljiGotovina.this.cancel();
            }

            @Override
            public void next() {
                basicFrame.show();
            }
        };
        // Seeded with the bill total, the bill's guest count, the printer list and the waiter's
        // default receipt printer; back returns to the details frame.
        basicFrame = new NaplataOsnovniPodaciFrame(device, controller, "naplata na got.", racun.getTotal(),
                racun.getBrojGostiju(), printeri, ordermanKonobar.getDefaultRacunPrinter()) {
            @Override
            public void commit() {
                naplata(controller, device);
            }

            @Override
            protected void back() {
                detaljiFrame.show();
            }

            @Override
            protected void cancel() {
                VrstaNaplateDetaljiGotovina.this.cancel();
            }
        };
    }

    /**
     * Builds a new table-orders context for the bill's table and switches to it; both frames'
     * cancel and the end of every naplata call come here.
     */
    private void cancel() {
        NarudzbeZaStolContext narContext = new NarudzbeZaStolContext(ordermanKonobar);
        narContext.setStol(new BasicStol(racun.getStol()));
        newContext(narContext);
    }

    /**
     * Naplata gotovinom
     * 
     * @param controller
     *            koji izvrsava naplatu
     * @param device
     *            koji se koristi za prikaz poruke korisniku
     */
    private void naplata(OrdermanRacuniController controller, OrdermanDevice device) {
        // progress message
        ProgressMessage.progressMessage(ordermanKonobar, "Naplacujem gotovinom...");
        
        // naplacivanje
        NaplataRacuna naplataRacuna = new NaplataRacuna();
        // The total always comes from the bill, while the discount and guest count come from the
        // basic frame, as the user may have edited them there.
        naplataRacuna.setTotal(racun.getTotal());
        naplataRacuna.setIznosPopust(basicFrame.getIznosPopust());
        naplataRacuna.setStopaPopust(basicFrame.getStopaPopust());
        naplataRacuna.setPopustTip(basicFrame.getPopustTip());
        naplataRacuna.setBrojGostiju(basicFrame.getBrojGostiju());
        // Each key is removed before it is added so that an older entry under the same key does
        // not stay beside the new one.
        naplataRacuna.removeDetalj("IsR1");
        // The flag is stored as the text "true" or "false".
        naplataRacuna.addDetalj(new DetaljNaplate("IsR1",
                String.valueOf(detaljiFrame.isR1Selected())));
        // popuni detalje o kupcu
        naplataRacuna.removeDetalj("KupacSifra");
        naplataRacuna.removeDetalj("KupacNaziv");
        naplataRacuna.removeDetalj("KupacOib");
        naplataRacuna.removeDetalj("KupacAdresa");
        naplataRacuna.removeDetalj("KupacPostanskiBroj");
        naplataRacuna.removeDetalj("KupacGrad");
        naplataRacuna.removeDetalj("KupacOdgovornaOsoba");
        naplataRacuna.removeDetalj("KupacTelefon");
        naplataRacuna.removeDetalj("KupacFaks");
        naplataRacuna.removeDetalj("KupaceMail");
        naplataRacuna.removeDetalj("KupacUrl");
        Kupac k = detaljiFrame.getSelectedKupac();
        if (k != null) {
            // A null customer field becomes an empty string, so with a customer selected every one
            // of the eleven keys is present.
            naplataRacuna.addDetalj(new DetaljNaplate("KupacSifra", k.getSifra() != null ? k
                    .getSifra() : ""));
            naplataRacuna.addDetalj(new DetaljNaplate("KupacNaziv", k.getNaziv() != null ? k
                    .getNaziv() : ""));
            naplataRacuna.addDetalj(new DetaljNaplate("KupacOib", k.getOib() != null ? k
                    .getOib() : ""));
            naplataRacuna.addDetalj(new DetaljNaplate("KupacAdresa", k.getAdresa() != null ? k
                    .getAdresa() : ""));
            naplataRacuna.addDetalj(new DetaljNaplate("KupacPostanskiBroj", k
                    .getPostanskiBroj() != null ? k.getPostanskiBroj() : ""));
            naplataRacuna.addDetalj(new DetaljNaplate("KupacGrad", k.getGrad() != null ? k
                    .getGrad() : ""));
            naplataRacuna.addDetalj(new DetaljNaplate("KupacOdgovornaOsoba", k
                    .getOdgovornaOsoba() != null ? k.getOdgovornaOsoba() : ""));
            naplataRacuna.addDetalj(new DetaljNaplate("KupacTelefon", k.getTelefon() != null ? k
                    .getTelefon() : ""));
            naplataRacuna.addDetalj(new DetaljNaplate("KupacFaks", k.getFaks() != null ? k
                    .getFaks() : ""));
            naplataRacuna.addDetalj(new DetaljNaplate("KupaceMail", k.geteMail() != null ? k
                    .geteMail() : ""));
            naplataRacuna.addDetalj(new DetaljNaplate("KupacUrl", k.getUrl() != null ? k
                    .getUrl() : ""));
        }
        // The check and the execution get the same function, payment, payment type and selected
        // printer. When the check fails, only a message is shown and the flow below still runs.
        if (controller.canExecuteFunkcija(OmanFunkcija.NAPLATA, naplataRacuna, vrstaNaplate, basicFrame
                .getSelectedRacunPrinter())) {
            controller.executeFunkcija(OmanFunkcija.NAPLATA, naplataRacuna, vrstaNaplate, basicFrame
                    .getSelectedRacunPrinter());
        } else {
            OmanMessageBox.showMessage(device, "Ne mogu naplatiti racun");
        }

        // stop progress. force = false
        ProgressMessage.stopProgress(ordermanKonobar, false);
        // nakon svake naplate prebaci se na narudzbe stola
        cancel();
    }

    /**
     * Dispose frameova
     */
    public void dispose() {
        // The null checks cover a dispose call made before initGuid has ever run.
        if (detaljiFrame != null) {
            detaljiFrame.dispose();
        }
        if (basicFrame != null) {
            basicFrame.dispose();
        }
    }

    /**
     * Postavlja KupacService
     * 
     * @param kupacService
     *            KupacService koji dohvaca kupce
     */
    public void setKupacService(KupacService kupacService) {
        // Has to be called before activateContext, which otherwise throws for a null kupacService.
        this.kupacService = kupacService;
    }
}
