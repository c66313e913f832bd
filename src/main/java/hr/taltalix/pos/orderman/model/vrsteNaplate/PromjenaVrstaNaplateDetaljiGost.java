/*
 * Collects the hotel object, room and guest to which an issued bill's payment is moved, then
 * builds a new payment record from the bill and the selection and passes it to the controller.
 * activateContext checks the inherited device, payment type and bill plus the guest data service.
 * It then shows a wait message, disposes an earlier frame, builds a new one in initGuid and shows
 * it. The frame's next and commit run the change; commit, cancel and a failed organisational unit
 * lookup each end on a new main menu context. The organisational unit is looked up from the chosen
 * hotel object, so its data service must be set along with the others.
 */
package hr.taltalix.pos.orderman.model.vrsteNaplate;

import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.gui.OmanMessageBox;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.NaplataGostDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.SmjestajnaJedinica;
import hr.taltalix.pos.data.SmjestajnaJedinicaDataService;
import hr.taltalix.pos.data.SmjestajniObjekt;
import hr.taltalix.pos.orderman.OmanFunkcija;
import hr.taltalix.pos.orderman.OrdermanRacuniController;
import hr.taltalix.pos.orderman.model.MainMenuContext;
import hr.taltalix.pos.orderman.ui.ProgressMessage;
import hr.taltalix.pos.orderman.ui.VrstaNaplateGostFrame;
import hr.taltalix.pos.print.RacunPrinter;

import java.math.BigDecimal;

public class PromjenaVrstaNaplateDetaljiGost extends AbstractPromjenaVrsteNaplateContext {

    /**
     * Rebuilt on every activation; dispose releases the old instance first.
     */
    private VrstaNaplateGostFrame detaljiFrame;


    private NaplataGostDataService naplataGostDataService;
    /**
     * Only handed to the frame when it is built.
     */
    private SmjestajnaJedinicaDataService smjestajnaJedinicaDataService;
    /**
     * Used only by getOrganizacijskaJedinica.
     */
    private OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;
    /**
     * Used in commit to take the guest count from the bill's first stored payment record.
     */
    private NaplataRacunaService naplataRacunaService;


    @Override
    public void activateContext() {
        if ( ordermanKonobar == null ) throw new IllegalArgumentException("device = null");
        if ( vrstaNaplate == null ) throw new IllegalArgumentException("vrstaNaplate = null");
        if ( racun == null ) throw new IllegalArgumentException("racun = null");
        if ( naplataGostDataService == null ) throw new IllegalArgumentException("naplataGostDataService = null");
        DeviceTouchScreen touchScreen = getOrderman().getTouchScreen();
        touchScreen.clear();
        touchScreen.print(BUNDLE.getString("message.molimPricekajte") + '\r' + BUNDLE.getString("message.podatke"));
        dispose();
        initGuid();
        detaljiFrame.show();
    }

    private void initGuid() {
        final OrdermanDevice device = getOrderman();
        final OrdermanRacuniController controller = getController();
        // The cash register comes from the device's own controller and is passed to the frame
        // together with the default hotel object.
        final Kasa kasa = ordermanKonobar.getOrdermanRacuniController().getKasa();

        detaljiFrame = new VrstaNaplateGostFrame(
                device,
                kasa,
                naplataGostDataService,
                controller.getDefaultSmjestajniObjekt(),
                smjestajnaJedinicaDataService,
                false
        ) {

            @Override
            protected void next() {
                commit();
            }

            @Override
            protected void commit() {
                // Obavijesti korisnika da se procesira naplata
                ProgressMessage.progressMessage(ordermanKonobar, BUNDLE.getString("message.naplacujemNaGosta"));

                // prekopiraj detalje racuna {total, popusti}
                NaplataRacuna naplacenRacun = new NaplataRacuna();
                // Unlike the agency flow, total and discounts come from the bill itself rather
                // than the stored payment; a null discount amount is stored as zero.
                naplacenRacun.setTotal(racun.getTotal());
                BigDecimal iznosPopust = racun.getIznosPopust();
                naplacenRacun.setIznosPopust(iznosPopust == null ? BigDecimal.ZERO : iznosPopust);
                // The rate is kept even when the discount amount is null. For example, amount
                // null and rate 10 give amount 0 and rate 10.
                naplacenRacun.setStopaPopust(racun.getStopaPopust() == null ? BigDecimal.ZERO : racun.getStopaPopust() );
                naplacenRacun.setPopustTip(racun.getPopustTip());

                // naci ispravne oznake iz postojeceg racuna
                NaplataRacuna originalNaplataRacun = naplataRacunaService.findFirstNaplataRacuna(racun);
                // prekopiraj detalje
                naplacenRacun.setBrojGostiju(originalNaplataRacun.getBrojGostiju());

                // Selections are read once here; the hotel object may be null, which the lookup
                // below turns into a refusal.
                final SmjestajniObjekt selectedSmjestajniObjekt = detaljiFrame.getSelectedSmjestajniObjekt();
                final SmjestajnaJedinica selectedSmjestajnaJedinica = detaljiFrame.getSelectedSmjestajnaJedinica();
                final NaplataGost selectedGost = detaljiFrame.getSelectedGost();

                naplacenRacun.removeDetalj("OrganizacijskaJedinicaID");
                // The organisational unit is derived from the chosen hotel object.
                // getOrganizacijskaJedinica yields null for a null object, and the change is then
                // refused.
                OrganizacijskaJedinica selectedOrganizacijskaJedinica = getOrganizacijskaJedinica(selectedSmjestajniObjekt);
                // On refusal the progress message is stopped before cancel moves to the main menu,
                // and return skips building the rest of the record and calling the controller.
                if ( null == selectedOrganizacijskaJedinica ) {
                    OmanMessageBox.showMessage(device, AbstractNaplataContext.BUNDLE.getString("message.neMoguPromijenitiSredstvoPl"));
                    ProgressMessage.stopProgress(ordermanKonobar, false);
                    cancel();
                    return;
                }
                naplacenRacun.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaID", String.valueOf(selectedOrganizacijskaJedinica.getId())));

                naplacenRacun.removeDetalj("OrganizacijskaJedinicaSifra");
                naplacenRacun.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaSifra", selectedOrganizacijskaJedinica.getSifra()));

                naplacenRacun.removeDetalj("OrganizacijskaJedinicaNaziv");
                naplacenRacun.addDetalj(new DetaljNaplate("OrganizacijskaJedinicaNaziv", selectedOrganizacijskaJedinica.getNaziv()));


                // Unlike the agency flow, the hotel object keys are filled from the selection.
                naplacenRacun.removeDetalj("SmjestajniObjektID");
                naplacenRacun.addDetalj(new DetaljNaplate("SmjestajniObjektID", String.valueOf(selectedSmjestajniObjekt.getId())));

                naplacenRacun.removeDetalj("SmjestajniObjektSifra");
                naplacenRacun.addDetalj(new DetaljNaplate("SmjestajniObjektSifra", selectedSmjestajniObjekt.getSifra()));

                naplacenRacun.removeDetalj("SmjestajniObjektNaziv");
                naplacenRacun.addDetalj(new DetaljNaplate("SmjestajniObjektNaziv", selectedSmjestajniObjekt.getNaziv()));

                // The room code key is cleared and not re-added; the room number is added without
                // a blank check.
                naplacenRacun.removeDetalj("SmjestajnaJedinicaSifra");
                naplacenRacun.removeDetalj("SmjestajnaJedinicaBroj");
                String selectedSmjestajnaJedinicaBroj = selectedSmjestajnaJedinica.getBroj();
                naplacenRacun.addDetalj(new DetaljNaplate("SmjestajnaJedinicaBroj", selectedSmjestajnaJedinicaBroj));

                naplacenRacun.removeDetalj("SmjestajnaJedinicaID");
                Long selectedSmjestajnaJedinicaID = selectedSmjestajnaJedinica.getId();
                // The room ID is added only when the room has one; a room without an ID leaves
                // SmjestajnaJedinicaID out.
                if ( null != selectedSmjestajnaJedinicaID ) {
                    naplacenRacun.addDetalj(new DetaljNaplate("SmjestajnaJedinicaID", selectedSmjestajnaJedinicaID.toString()));
                }

                naplacenRacun.removeDetalj("SmjestajnaJedinicaOpis");
                String selectedSmjestajnaJedinicaOpis = selectedSmjestajnaJedinica.getOpis();
                // A null room description is stored as an empty string.
                naplacenRacun.addDetalj(new DetaljNaplate("SmjestajnaJedinicaNaziv", selectedSmjestajnaJedinicaOpis == null ? "" : selectedSmjestajnaJedinicaOpis));

                // The guest's ID and name are stored; the name is reused below as the customer
                // address.
                naplacenRacun.removeDetalj("GostID");
                naplacenRacun.addDetalj(new DetaljNaplate("GostID", String.valueOf(selectedGost.getId())));

                naplacenRacun.removeDetalj("ImeIPrezime");
                String gostNaziv = selectedGost.getNaziv();
                naplacenRacun.addDetalj(new DetaljNaplate("ImeIPrezime", gostNaziv));
                naplacenRacun.removeDetalj("KupacNaziv");

                naplacenRacun.removeDetalj("KupacNaziv");
                // The customer name takes the room number and the address takes the guest name,
                // each only when non-blank; the value is stored untrimmed, so room " 12 " passes
                // the check and is stored as " 12 ".
                if ( null != selectedSmjestajnaJedinicaBroj && "".equals(selectedSmjestajnaJedinicaBroj.trim()) == false ) {
                    naplacenRacun.addDetalj(new DetaljNaplate("KupacNaziv", selectedSmjestajnaJedinicaBroj));
                }
                naplacenRacun.removeDetalj("KupacAdresa");
                if ( "".equals(gostNaziv.trim()) == false ) {
                    naplacenRacun.addDetalj(new DetaljNaplate("KupacAdresa", gostNaziv));
                }

                // As in the agency flow, a refused change only shows a message, and the progress
                // message is stopped and the main menu opened either way.
                RacunPrinter defaultRacunPrinter = ordermanKonobar.getDefaultRacunPrinter();
                if ( !controller.canExecuteFunkcija(OmanFunkcija.PROMJENA_SREDSTVA_NAPLATE, naplacenRacun, vrstaNaplate, defaultRacunPrinter) ) {
                    OmanMessageBox.showMessage(device, AbstractNaplataContext.BUNDLE.getString("message.neMoguPromijenitiSredstvoPl"));
                } else {
                    controller.executeFunkcija(OmanFunkcija.PROMJENA_SREDSTVA_NAPLATE, naplacenRacun, vrstaNaplate, defaultRacunPrinter);
                }

                // ja sam gotov
                ProgressMessage.stopProgress(ordermanKonobar, false);

                // Idi na glavni meni
                MainMenuContext menuContext = new MainMenuContext(ordermanKonobar);
                newContext(menuContext);
            }

            // Also called from commit when no organisational unit is found for the chosen hotel
            // object.
            @Override
            protected void cancel() {
                // Prekini operaciju i idi na glavni meni
                MainMenuContext menuContext = new MainMenuContext(ordermanKonobar);
                newContext(menuContext);
            }
        };
    }

    /**
     * Returns null without a service call for a null hotel object; otherwise returns the service's
     * result, and commit refuses the change when that is null.
     */
    private OrganizacijskaJedinica getOrganizacijskaJedinica(SmjestajniObjekt smjestajniObjekt) {
        if ( null == smjestajniObjekt ) return null;
        return organizacijskaJedinicaDataService.findBySmjestajniObjekt(smjestajniObjekt);
    }

    /**
     * Does nothing before the first activation, when no frame exists yet.
     */
    public void dispose() {
        if ( detaljiFrame != null ) {
            detaljiFrame.dispose();
        }
    }

    public void setNaplataGostDataService(NaplataGostDataService naplataGostDataService) {
        this.naplataGostDataService = naplataGostDataService;
    }

    public void setSmjestajnaJedinicaDataService(SmjestajnaJedinicaDataService smjestajnaJedinicaDataService) {
        this.smjestajnaJedinicaDataService = smjestajnaJedinicaDataService;
    }

    public void setOrganizacijskaJedinicaDataService(OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService) {
        this.organizacijskaJedinicaDataService = organizacijskaJedinicaDataService;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }


}
// EOF
