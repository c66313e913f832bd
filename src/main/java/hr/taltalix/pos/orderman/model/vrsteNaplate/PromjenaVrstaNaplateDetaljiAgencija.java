/*
 * Collects the agency to which an already issued bill's payment is moved, then builds a new
 * payment record and passes it to the controller for the payment change. activateContext checks
 * the inherited device, payment type and bill, plus the agency data service. It then shows a wait
 * message, disposes any earlier frame, builds a fresh one in initGuid and shows it. The frame's
 * next and commit callbacks both run the change, and commit and cancel both end by switching to a
 * new main menu context. Both service setters have to be called before activation, since the frame
 * and commit use them.
 */
package hr.taltalix.pos.orderman.model.vrsteNaplate;

import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.NaplataAgencija;
import hr.taltalix.pos.data.NaplataAgencijaDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.model.MainMenuContext;
import hr.taltalix.pos.orderman.ui.ProgressMessage;
import hr.taltalix.pos.orderman.ui.VrstaNaplateAgencijaFrame;
import hr.taltalix.pos.print.RacunPrinter;

/**
 * Ovaj context sluzi za dobavu dodatnih informacija kako bi racun
 * s novim sredstvima naplate imao sve propisane attribute.
 */
public class PromjenaVrstaNaplateDetaljiAgencija extends AbstractPromjenaVrsteNaplateContext {

    /**
     * Rebuilt on every activation; dispose releases the previous instance before initGuid replaces
     * it.
     */
    private VrstaNaplateAgencijaFrame detaljiFrame;


    /**
     * Required: activateContext throws if this was not set, and the frame reads agencies through
     * it.
     */
    private NaplataAgencijaDataService naplataAgencijaDataService;
    /**
     * Used only in commit to load the bill's first stored payment record.
     */
    private NaplataRacunaService naplataRacunaService;


    /**
     * Throws IllegalArgumentException before touching the screen when a required input is missing,
     * so the frame is not built for a half-set context.
     */
    @Override
    public void activateContext() {
        if ( ordermanKonobar == null ) throw new IllegalArgumentException("device = null");
        if ( vrstaNaplate == null ) throw new IllegalArgumentException("vrstaNaplate = null");
        if ( racun == null ) throw new IllegalArgumentException("racun = null");
        if ( naplataAgencijaDataService == null ) throw new IllegalArgumentException("naplataAgencijaDataService = null");
        DeviceTouchScreen touchScreen = getOrderman().getTouchScreen();
        touchScreen.clear();
        touchScreen.print(BUNDLE.getString("message.molimPricekajte") + "\r" + BUNDLE.getString("message.podatke"));
        // Releases a frame left from an earlier activation before the field is overwritten.
        dispose();
        initGuid();
        detaljiFrame.show();
    }

    /**
     * Builds the agency frame as an anonymous subclass whose callbacks capture the device and
     * controller and read racun and vrstaNaplate when they run.
     */
    private void initGuid() {
        final OrdermanDevice device = getOrderman();
        final OrdermanRacuniController controller = getController();

        detaljiFrame = new VrstaNaplateAgencijaFrame(
                device,
                naplataAgencijaDataService,
                controller.getDefaultOrganizacijskaJedinica(),
                false
        ) {

            // Moving on from the frame is handled the same as confirming it.
            @Override
            protected void next() {
                commit();
            }

            @Override
            protected void commit() {
                // Obavijesti korisnika da se procesira naplata
                ProgressMessage.progressMessage(ordermanKonobar, BUNDLE.getString("message.naplacujemAgencija"));

                // naci ispravne oznake iz postojeceg racuna
                NaplataRacuna naplacenRacun = naplataRacunaService.findFirstNaplataRacuna(racun);
                // prekopiraj detalje racuna {total, popusti, broj gostiju}
                NaplataRacuna modifiedRacun = new NaplataRacuna();
                // The new record starts empty and takes only the total, discount fields and guest
                // count from the stored payment; the detail entries are then added from the
                // frame's selection.
                modifiedRacun.setTotal(naplacenRacun.getTotal());
                modifiedRacun.setIznosPopust(naplacenRacun.getIznosPopust());
                modifiedRacun.setStopaPopust(naplacenRacun.getStopaPopust());
                modifiedRacun.setPopustTip(naplacenRacun.getPopustTip());
                modifiedRacun.setBrojGostiju(naplacenRacun.getBrojGostiju());

                final OrganizacijskaJedinica organizacijskaJedinica = detaljiFrame.getSelectedOrganizacijskaJedinica();
                final NaplataAgencija selectedAgencija = detaljiFrame.getSelectedAgencija();

                String agencijaSifra = selectedAgencija.getSifra();
                String agencijaNaziv = selectedAgencija.getNaziv();

                // Each key is removed before it is added, so it holds one value; the
                // organisational unit comes from the frame's selection, which starts from the
                // controller's default.
                modifiedRacun.removeDetalj("OrganizacijskaJedinicaID");
                modifiedRacun.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaID", String.valueOf(organizacijskaJedinica.getId())));
                modifiedRacun.removeDetalj("OrganizacijskaJedinicaSifra");
                modifiedRacun.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaSifra", organizacijskaJedinica.getSifra()));
                modifiedRacun.removeDetalj("OrganizacijskaJedinicaNaziv");
                modifiedRacun.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaNaziv", organizacijskaJedinica.getNaziv()));

                // Hotel object keys are cleared and not re-added, so the agency record carries no
                // accommodation data.
                modifiedRacun.removeDetalj("SmjestajniObjektID");
                modifiedRacun.removeDetalj("SmjestajniObjektSifra");
                modifiedRacun.removeDetalj("SmjestajniObjektNaziv");

                modifiedRacun.removeDetalj("AgencijaID");
                modifiedRacun.addDetalj(new DetaljNaplate("AgencijaID", String.valueOf(selectedAgencija.getId())));
                modifiedRacun.removeDetalj("AgencijaSifra");
                modifiedRacun.addDetalj(new DetaljNaplate("AgencijaSifra", agencijaSifra));
                modifiedRacun.removeDetalj("AgencijaNaziv");
                modifiedRacun.addDetalj(new DetaljNaplate("AgencijaNaziv", agencijaNaziv));

                // The customer fields reuse the agency code and name and are left out when blank;
                // for example a code of "  " trims to empty, and no KupacNaziv is added.
                modifiedRacun.removeDetalj("KupacNaziv");
                if ( agencijaSifra != null && "".equals(agencijaSifra.trim()) == false ) {
                    modifiedRacun.addDetalj(new DetaljNaplate("KupacNaziv", agencijaSifra));
                }
                modifiedRacun.removeDetalj("KupacAdresa");
                if ( null != agencijaNaziv && "".equals(agencijaNaziv.trim()) == false ) {
                    modifiedRacun.addDetalj(new DetaljNaplate("KupacAdresa", agencijaNaziv));
                }

                // Permission is checked against the modified record, payment type and default
                // printer; on refusal only a message is shown and nothing runs, but the flow still
                // returns to the main menu.
                RacunPrinter defaultRacunPrinter = ordermanKonobar.getDefaultRacunPrinter();
                if ( !controller.canExecuteFunkcija(OmanFunkcija.PROMJENA_SREDSTVA_NAPLATE, modifiedRacun, vrstaNaplate, defaultRacunPrinter) ) {
                    OmanMessageBox.showMessage(device, AbstractNaplataContext.BUNDLE.getString("message.neMoguPromijenitiSredstvoPl"));
                } else {
                    controller.executeFunkcija(OmanFunkcija.PROMJENA_SREDSTVA_NAPLATE, modifiedRacun, vrstaNaplate, defaultRacunPrinter);
                }
                // ja sam gotov
                ProgressMessage.stopProgress(ordermanKonobar, false);

                // Idi na meni
                MainMenuContext menuContext = new MainMenuContext(ordermanKonobar);
                newContext(menuContext);
            }

            // Leaves without calling the controller, so the stored payment is not changed.
            @Override
            protected void cancel() {
                // Prekini operaciju i idi na glavni meni
                MainMenuContext menuContext = new MainMenuContext(ordermanKonobar);
                newContext(menuContext);
            }
        };
    }

    /**
     * Does nothing before the first activation, when no frame exists yet.
     */
    public void dispose() {
        if ( detaljiFrame != null ) {
            detaljiFrame.dispose();
        }
    }

    public void setNaplataAgencijaDataService(NaplataAgencijaDataService naplataAgencijaDataService) {
        this.naplataAgencijaDataService = naplataAgencijaDataService;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }


}
// EOF
