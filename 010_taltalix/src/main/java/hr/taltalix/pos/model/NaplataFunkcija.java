/*
 * An abstract bill-payment function for the POS: it decides whether the controller's current bill
 * may be paid, opens the payment dialog, and runs the payment pipeline when the dialog is
 * committed. execute checks the same rules as isEnabled and offers to merge other bills on the
 * same table. It checks for a tip that has not been fetched yet, collects plugin panels and shows
 * PozivNaplata. The commit listener calls naplataRacuna and the cancel listener rolls back loyalty
 * and discount fields. Every naplataRacuna overload ends in doNaplata, which runs executeNaplata,
 * prints, picks the next active bill and publishes a post-payment event. Subclasses supply the
 * processors through the abstract create methods, and the collaborators are injected through
 * setters.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.processor.SyncProcessorExecutor;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.paycardplugin.PrepaidSubvencijaLimit;
import hr.taltalix.paycardplugin.model.PaycardProvjeraProcessor;
import hr.taltalix.persistence.MISHSupport;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.calc.RacunIznosCalculator;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CustomerDisplayService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Plugins;
import hr.taltalix.pos.data.PopustTip;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.CustomerDisplayServiceImpl;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.guestordering.PosGuestOrderingService;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.event.naplata.PostNaplataListener;
import hr.taltalix.pos.model.event.naplata.PostNaplataVanjskiSustavEvent;
import hr.taltalix.pos.model.event.naplata.PreNaplataListener;
import hr.taltalix.pos.model.functionarguments.builders.impl.NaplataFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.NapomenaNaNarudzbuFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.SpajanjeRacunaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.ZatvoreniRacuniFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.NaplataFunkcijaArguments;
import hr.taltalix.pos.model.functionarguments.impl.NapomenaNaNarudzbuFunkcijaArguments;
import hr.taltalix.pos.model.functionarguments.impl.SpajanjeRacunaFunkcijaArguments;
import hr.taltalix.pos.model.functionarguments.impl.ZatvoreniRacuniFunkcijaArguments;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.impl.CustomerDisplayConfigurationProcessorImpl;
import hr.taltalix.pos.prepaid.MisHPrepaidManager;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.ui.PozivNaplata;
import hr.taltalix.pos.ui.naplata.NaplataPluginPanel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

import java.net.HttpURLConnection;

public abstract class NaplataFunkcija  extends Funkcija<NaplataFunkcijaArguments, NaplataFunkcijaArgumentsBuilder> implements ApplicationContextAware {
    private static final Log LOGGER = LogFactory.getLog(NaplataFunkcija.class);

    protected KagApplication application;

    /**
     * Its name is checked with controller.findCanDo in isEnabledRemote, so it must be set before
     * isEnabled is first called.
     */
    private AkcijaKase naplataAkcija;

    protected RacunService racunService;

    private ApplicationContext applicationContext;

    private NaplataRacunaService naplataRacunaService;

    private KonobarService konobarService;

    protected StavkaService stavkaService;

    protected RacunIznosCalculator racunIznosCalculator;

    private CreateRacunInternetTicketProcessor createRacunInternetTicketProcessor;

    private MisHPrepaidManager prepaidManager;

    /**
     * Replaced by a fresh processor on every sinkronizirajMishRacun call, so it holds only the
     * most recently created one.
     */
    private MishSynchronizeProcessor mishSynchronizeProcessor;

    protected PosGuestOrderingService posGuestOrderingService;

    /**
     * Runs the payment processor in startProcessorNaplate, so it must be injected before any
     * payment is made.
     */
    private SyncProcessorExecutor syncProcessorExecutor;

    public NaplataFunkcija(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    /**
     * Returns false for a null controller; otherwise checks the controller's current bill and
     * waiter through isEnabledRemote.
     */
    @Override
    public boolean isEnabled(RacuniController controller) {
        if (null == controller) {
            return false;
        }
        Konobar konobar = controller.getKonobar();
        Racun racun = controller.getRacun();
        return isEnabledRemote(controller, racun, konobar);
    }

    /**
     * Takes the bill and waiter as arguments instead of reading them from the controller. The
     * checks run in order and the first failing one returns false. A null bill, disallowed work,
     * held items, a missing permission, a mode other than open bills, a till without input, a null
     * total or a bill already paid all block payment.
     */
    public boolean isEnabledRemote(RacuniController controller, Racun racun, Konobar konobar) {
        if (null == controller) {
            return false;
        }
        Kasa kasa = controller.getKasa();
        if (null == racun) {
            return false;
        }

        if (!controller.isDozvoljenRad()) {
            return false;
        }
        if (!stavkaService.findContainsNestorniraneStavke(racun)) {
            return false;
        }
        if (racunService.containsHoldedStavke(racun)) {
            return false;
        }
        if (!controller.findCanDo(naplataAkcija.getName())) {
            return false;
        }
        if (!controller.isOtvoreniRacuniMode()) {
            return false;
        }
        if (!kasa.isDozvoljenUnos()) {
            return false;
        }
        if (Objects.isNull(racun.getTotal())) {
            return false;
        }

        // When the till has prepaid amount control, a positive prepaid bill is blocked if
        // checkOznakaProizvoda returns true, which includes the case where no prepaid item is
        // found.
        boolean isPrepaidKontrola = prepaidManager.isPrepaidKontrolaIznosa(kasa.getId());
        if (isPrepaidKontrola && racun.isPrepaid() && racun.isPositive() && checkOznakaProizvoda(racun)) {
            return false;
        }

        if (naplataRacunaService.findNaplacen(racun)) {
            return false;
        }

        // When zero-total payment is disabled and the bill is an ordinary one (not prepaid, no
        // card consumption mode, no Opera loyalty), it needs a non-zero total and a waiter allowed
        // on its price list. For example, a 0.00 bill under these conditions returns false.
        boolean isDopustenTotal0 = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.NAPLATA_SA_TOTAl_0);
        if (!isDopustenTotal0 && !racun.isPrepaid() && !racun.isNacinPotrosnjeCardSet() && !racun.containsOperaLoyalty()) {
            return racun.isNotZero() && (konobarService.findCanChoose(konobar, racun.getCjenikId()));
        }

        // In every other case the waiter's price-list permission is enough, and prepaid or
        // card-mode bills pass even without it.
        return (konobarService.findCanChoose(konobar, racun.getCjenikId())) || (racun.isPrepaid()) || (racun.isNacinPotrosnjeCardSet());
    }

    @Override
    public void execute(final RacuniController controller) throws UserException {
        if (null == controller) {
            throw new IllegalStateException();
        }
        // The enable rules are rechecked here so that a direct call cannot pay a bill that the UI
        // would have disabled.
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }

        // Only bills with a non-negative table number are offered a merge, and only when the table
        // has more than one non-prepaid bill. Answer index 1 runs SPAJANJE_RACUNA with all those
        // bills.
        if (controller.getRacun().getStol().intValue() > -1) {
            List<Racun> racuni = controller.getRacuniWithoutPrepaidAndForTable(controller.getRacun().getStol());
            if (racuni.size() > 1) {
                int i = TouchscreenOptionDialog.showConfirmationDialog(BUNDLE.getString("message.postojiViseRacunaDaLiZeliteSpojiti"), 0);
                if (1 == i) {
                    SpajanjeRacunaFunkcijaArguments functionArguments = SpajanjeRacunaFunkcijaArgumentsBuilder.getInstance().withRacuni(racuni).createArguments();
                    controller.executeFunkcija("SPAJANJE_RACUNA", "FUNKCIJA", functionArguments);
                }
            }
        }

        //provjera da li je potrebno dohvatiti napojnicu
        checkForNonIncludedNapojnica(controller.getRacun());

        // The bill is read again after the possible merge, so the dialog works on the controller's
        // current bill.
        final Racun r = controller.getRacun();
        // Saved before the dialog so that cancelling can restore the discount rate of a prepaid
        // bill.
        final BigDecimal preNaplataPrepaidStopaPopusta = r.getStopaPopust();

        final Cjenik cjenik = controller.getCjenik();
        // Loaded once and shared by the dialog and by the cancel reset.
        final List<Stavka> stavke = stavkaService.findByRacun(r);

        // Panels from pre-payment listeners come first, then those from post-payment listeners.
        // Each panel gets the item service and the bill before the dialog is built.
        final List<NaplataPluginPanel> pluginPanels = new LinkedList<>();
        for (PreNaplataListener preNaplataListener : Plugins.getPreNaplataListeners(applicationContext)) {
            if (preNaplataListener.isEnabled()) {
                NaplataPluginPanel panel = preNaplataListener.getNewPanel();
                if (null != panel) {
                    pluginPanels.add(panel);
                    panel.setStavkaService(stavkaService);
                    panel.setRacun(r);
                }
            }
        }
        for (PostNaplataListener postNaplataListener : Plugins.getPostNaplataListeners(applicationContext)) {
            if (postNaplataListener.isEnabled()) {
                // The controller is set before getNewPanel, so the listener has it when its panel
                // is built.
                postNaplataListener.setController(controller);
                NaplataPluginPanel panel = postNaplataListener.getNewPanel();
                if (null != panel) {
                    pluginPanels.add(panel);
                    panel.setStavkaService(stavkaService);
                    panel.setRacun(r);
                }
            }
        }

        // A guest order already marked paid turns off the second payment option and the paycard
        // plugin in the dialog.
        final boolean isNarudzbaGostaNaplacena =  isNarudzbaGostaPlacena(r);

        final PozivNaplata pn = PozivNaplata.getPozivNaplata(application, racunIznosCalculator, r, stavke,
                cjenik,
                controller.canChangePopust(),
                r.getTotal(),
                pluginPanels,
                 isDrugaNaplataAvailable(controller, isNarudzbaGostaNaplacena),
                controller,
                isPluginPaycardEnabled(isNarudzbaGostaNaplacena),
                true);

        pn.addCommitCancelListener(new CommitCancelListener<Object>() {

            // A required note is collected before payment, so the note exists when the bill is
            // paid. Any exception is logged and shown in a dialog instead of being propagated, and
            // the dialog is disposed either way.
            public void onCommit(CommitEvent<Object> e) {
                try {
                    generateCjenikNapomena(controller, application.getKasaController().getCjeniciSObaveznomNapomenom());
                    naplataRacuna(r, cjenik, pn.getNaplataRacuna(), pn.getRacunPrinter(), controller, controller.getKonobar(), pn.getArgumentMap());
                    writeGoodByeToCustomerDisplay();
                } catch (Exception e1) {
                    LOGGER.error(e1.getMessage(), e1);
                    TouchscreenOptionDialog.showErrorDialog(e1);
                }
                pn.dispose();
            }

            // Loyalty fields are zeroed before the discount reset, because resetRacunPopust
            // recalculates the totals, and that calculation then sees the cleared loyalty values.
            public void onCancel(CancelEvent e) {
                resetRacunLoyaltyFields(r, stavke);
                resetRacunPopust(r, stavke, preNaplataPrepaidStopaPopusta);
                pn.dispose();
            }
        }
            );
        // The listener is registered before setVisible, so commit and cancel are handled from the
        // moment the dialog appears.
        UtilitiesSwing.safeSetSize(pn, 1280, 1024);
        UtilitiesSwing.centerOnScreen(pn);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Prikaz panela naplate");
        }
        pn.setVisible(true);
    }

    /**
     * Returns true when the bill has no prepaid item, or when that item's product mark equals
     * PREPAID or PREPAID_POVRAT. Any other mark returns false.
     */
    private boolean checkOznakaProizvoda(Racun racun) {
        Stavka prepaidStavka = stavkaService.findPrepaidStavkaByRacunId(racun.getId());

        if (Objects.isNull(prepaidStavka)) {
            return true;
        }

        Integer oznakaProizvoda = prepaidStavka.getOznakaProizvoda();

        return Stavka.PREPAID.equals(oznakaProizvoda) || Stavka.PREPAID_POVRAT.equals(oznakaProizvoda);
    }

    /**
     * Returns the opposite of its argument: the paycard plugin is offered only when the guest
     * order is not already paid.
     */
    private boolean isPluginPaycardEnabled(boolean isNarudzbaGostaPlacena) {
        if (isNarudzbaGostaPlacena) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Bills not taken over from PSO return false. Otherwise the guest order found by the bill's
     * order id is read directly, so it must exist.
     */
    private boolean isNarudzbaGostaPlacena(Racun racun) {
        if (!racun.isRacunPreuzetIzPSO()) {
            return false;
        }
        NarudzbaGosta narudzbaGosta = posGuestOrderingService.findById_2(racun.getIdNarudzbeGosta());
        return narudzbaGosta.isOznakaPlaceno(); 
     }

    /**
     * Returns quietly when the bill has no pre-bill number, already contains the tip product, or
     * invoice preview is off. It also returns quietly when WPR reports a zero tip, and compareTo
     * treats 0.00 as zero too. For example, a WPR tip of 5.00 that is not on the bill, with
     * preview enabled, throws nijePreuzetaNapojnica and stops execute.
     */
    protected void checkForNonIncludedNapojnica(Racun racun) {
        if (null == racun.getPredracunRBR()) {
            return;
        }
        Kasa kasa = application.getKasa();
        if (stavkaService.containsNapojnicaRacuna(kasa, racun, application.getKasaController().getSifraProizvodaNapojnice())) { //napojnica je vec dohvacena?
            return;
        }
        boolean isInvoicePreviewEnabled = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.INVOICE_PREVIEW);
        if (!isInvoicePreviewEnabled) {
            return;
        }
        BigDecimal napojnicaRacunaFromWPR = stavkaService.findNapojnicaRacunaFromWPR(racun);
        if (napojnicaRacunaFromWPR.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        throw new UserException(BUNDLE, "message.nijePreuzetaNapojnica");
    }

    /**
     * Opens the note function only when the bill's price list is one of the listed codes and the
     * bill has no note yet.
     */
    protected void generateCjenikNapomena(RacuniController controller, String sifreCjenika) {
        if (cjenikNeedsNapomena(controller.getCjenik(), controller.getRacun(), sifreCjenika)) {
            generateNapomena(controller);
        }
    }

    /**
     * The codes are split on commas with no trimming, and each one is compared exactly with the
     * price list code. For "A,B" the code B matches, but for "A, B" the part " B" does not. An
     * empty code list or an existing note returns false.
     */
    protected boolean cjenikNeedsNapomena(Cjenik cjenik, Racun narudzba, String sifreCjenika) {
        if (UtilitiesText.isNullOrEmpty(sifreCjenika)) {
            return false;
        }
        if (!UtilitiesText.isNullOrEmpty(narudzba.getNapomena())) {
            return false;
        }
        String[] sifre = sifreCjenika.split(",");
        return Arrays.stream(sifre).anyMatch(sifra -> sifra.equals(cjenik.getSifra()));
    }

    /**
     * Runs the NAPOMENA function and calls itself again until the controller's bill has a
     * non-empty note, then returns that note.
     */
    private String generateNapomena(final RacuniController controller) {
        NapomenaNaNarudzbuFunkcijaArguments functionArguments = NapomenaNaNarudzbuFunkcijaArgumentsBuilder.getInstance().createArguments();
        controller.executeFunkcija("NAPOMENA", "FUNKCIJA", functionArguments);

        String napomena = controller.getRacun().getNapomena();
        if (UtilitiesText.isNullOrEmpty(napomena)) {
            return generateNapomena(controller);
        }
        return napomena;
    }
   
    /**
     * A second payment needs a till that allows several payments, the PROTEL parameter turned off,
     * and a guest order that is not already paid.
     */
    private Boolean isDrugaNaplataAvailable(final RacuniController controller, boolean narudzbaGostaPlacena) {
        return controller.getKasa().isViseNaplata() && !parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PROTEL) && !narudzbaGostaPlacena;
    }


    /**
     * A prepaid bill gets back the rate saved before the dialog, with the amount set to zero. Any
     * other bill has its percentage discount, amount and rate all set to zero. The totals are then
     * recalculated over the given items.
     */
    private void resetRacunPopust(Racun r, List<Stavka> stavke, BigDecimal preNaplataPrepaidStopaPopusta) {
        if (r.isPrepaid()) {
            r.setIznosPopust(BigDecimal.ZERO);
            r.setStopaPopust(preNaplataPrepaidStopaPopusta);
            r.setPopustTip(PopustTip.POSTOTAK);
        } else {
            r.setPopustTip(PopustTip.POSTOTAK);
            r.setIznosPopust(Stavka.ZERO);
            r.setStopaPopust(Stavka.ZERO);
        }

        racunIznosCalculator.calculate(r, stavke);
    }

    /**
     * Does nothing unless Opera loyalty is enabled. Otherwise it clears the bill's loyalty rate,
     * amount and number and the loyalty discounts of the given items, but does not recalculate
     * totals.
     */
    private void resetRacunLoyaltyFields(Racun r, List<Stavka> stavke) {
        if (!application.isOperaLoyaltyEnabled()) {
            return;
        }
        r.setLoyaltyStopaPopust(BigDecimal.ZERO);
        r.setLoyaltyIznosPopust(BigDecimal.ZERO);
        r.setLoyaltyBroj(null);

        for (Stavka stavka : stavke) {
            stavka.setLoyaltyIznosPopust(BigDecimal.ZERO);
            stavka.setLoyaltyStopaPopust(BigDecimal.ZERO);
        }
    }

    /**
     * This overload wraps the single payment in a one-element list and uses the controller's
     * waiter, with no argument map.
     */
    protected void naplataRacuna(Racun r, Cjenik cjenik, NaplataRacuna naplataRacuna, VrstaNaplate vrstaNaplate, RacunPrinter racunPrinter, RacuniController controller) throws UserException {
        naplataRacuna(r, cjenik, Collections.singletonList(new NaplataDataHolder(naplataRacuna, vrstaNaplate)), racunPrinter, controller, controller.getKonobar(), null);
    }

    /**
     * Same as the full variant, but with a null argument map.
     */
    protected void naplataRacuna(Racun r, Cjenik cjenik, List<NaplataDataHolder> naplataRacunaDataHolderList, RacunPrinter racunPrinter, RacuniController controller, Konobar konobar) throws UserException {
        naplataRacuna(r, cjenik, naplataRacunaDataHolderList, racunPrinter, controller, konobar, null);
    }

    /**
     * This overload adds a null argument map to the single-payment form.
     */
    protected void naplataRacuna(Racun r, Cjenik cjenik, NaplataRacuna naplataRacuna, VrstaNaplate vrstaNaplate, RacunPrinter racunPrinter, RacuniController controller, Konobar konobar) throws UserException {
        naplataRacuna(r, cjenik, naplataRacuna, vrstaNaplate, racunPrinter, controller, konobar, null);
    }

    /**
     * Wraps the single payment and its payment type into a one-element NaplataDataHolder list.
     */
    protected void naplataRacuna(Racun r, Cjenik cjenik, NaplataRacuna naplataRacuna, VrstaNaplate vrstaNaplate, RacunPrinter racunPrinter, RacuniController controller, Konobar konobar, Map<Class, Object> argumentMap) throws UserException {
        naplataRacuna(r, cjenik, Collections.singletonList(new NaplataDataHolder(naplataRacuna, vrstaNaplate)), racunPrinter, controller, konobar, argumentMap);
    }

    /**
     * The core path that every overload reaches. Re-login after payment happens only when
     * doNaplata returns normally and the till requires login on each payment.
     */
    private void naplataRacuna(Racun r, Cjenik cjenik, List<NaplataDataHolder> naplataRacuna, RacunPrinter racunPrinter, RacuniController controller, Konobar konobar, Map<Class, Object> argumentMap) throws UserException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Naplata racuna");
        }
        Kasa kasa = controller.getKasa();

        doNaplata(r, cjenik, naplataRacuna, racunPrinter, controller, konobar, argumentMap, kasa);

        //prijava kasira nakon svake naplate ukoliko je parametar kase uključen
        if (kasa.isPrijavaPriNaplati()) {
            controller.prijava();
        }
        
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Racun naplacen");
        }
    }

    /**
     * The order matters: payment first, then printing with the paid data, then switching the
     * active bill. The external-system event is published last, after the bill is settled.
     */
    protected void doNaplata(Racun r, Cjenik cjenik, List<NaplataDataHolder> naplataDataHolders, RacunPrinter racunPrinter, RacuniController controller, Konobar konobar, Map<Class, Object> argumentMap, Kasa kasa) {
        executeNaplata(controller, kasa, r, naplataDataHolders, cjenik, racunPrinter, konobar, argumentMap);
        printOrSendViaMail(r, naplataDataHolders, racunPrinter, konobar, kasa, controller);
        setActiveRacunNakonNaplate(controller, r);

        publishPostNaplataVanjskiSustavEvent(kasa, r, naplataDataHolders);
    }

    /**
     * Before the payment processor runs, the post-payment listeners get the controller, an
     * unsynchronised bill is synchronised with MISH, and internet tickets are created. Subvention
     * data and Pondi details are also added to the payment data at this stage. Any exception here,
     * including a failed tip fiscalisation, is rethrown as UserException after the cleanup below.
     */
    private void executeNaplata(RacuniController controller, Kasa kasa, Racun r, List<NaplataDataHolder> naplataDataHolders, Cjenik cjenik, RacunPrinter racunPrinter, Konobar konobar, Map<Class, Object> argumentMap) {
        try {
            setPostNaplataListeners(controller);
            if (!r.isRacunMishSyncronized()) {
                // The controller's current bill is synchronised, not the r argument; the flag,
                // however, is read from r.
                sinkronizirajMishRacun(kasa, controller.getKonobar(), controller.getRacun());
            }
            boolean isInternteTicketingEnabled = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.TICKET);
            boolean containsPrepaidArtikal = containsInternetPrepaidArtikal();
            // Tickets are created when free internet ticketing is on or prepaid ticket article
            // codes are set, and the processor is told which of the two applies.
            if (isInternteTicketingEnabled || containsPrepaidArtikal) {
                createInternetTicket(kasa, controller.getKonobar(), r, isInternteTicketingEnabled, containsPrepaidArtikal);
            }

            // Subvention runs before the payment processor, because it recalculates the bill and
            // adds limit details to the payment data.
            if (isSubvencija(kasa)) {
                doSubvencija(controller, r, naplataDataHolders);
            }

            if (parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PONDI_TICKET)) {
                addPondiTicketDetalje(kasa, naplataDataHolders);
            }

            actualNaplataRacuna(r, cjenik, naplataDataHolders, racunPrinter, controller, konobar, argumentMap);
        } catch (Exception e) {
            // On failure the bill is reloaded from storage and made current again, which drops
            // in-memory changes. Loyalty fields are then cleared on the controller's items.
            Racun racun = racunService.find(r);
            controller.setRacun(racun, true);
            resetRacunLoyaltyFields(racun, (List) controller.getStavke());
            if (controller.getRacun().isRacunMishSyncronized()) {
                // A bill that was already synchronised is reverted as a failed payment. That
                // revert does not throw, so the original error is the one reported.
                sinkronizirajMishRacun(naplataDataHolders, controller.getKasa(), controller.getKonobar(), controller.getRacun(), controller);
            }
            setActiveRacunNakonNaplate(controller, racun);
            if (LOGGER.isFatalEnabled()) {
                LOGGER.fatal(e.getMessage(), e);
            }
            throw new UserException(e.getMessage(), e);
        }
    }

    /**
     * Gives every enabled post-payment listener the controller, because payments started through
     * naplataRacuna skip the setup done in execute.
     */
    private void setPostNaplataListeners(RacuniController controller) {
        for (PostNaplataListener postNaplataListener : Plugins.getPostNaplataListeners(applicationContext)) {
            if (postNaplataListener.isEnabled()) {
                postNaplataListener.setController(controller);
            }
        }
    }

    /**
     * Two details are built: the ticket text from the till parameter, and the ticket fetched over
     * HTTP. The same detail object is added to every payment in the list.
     */
    private void addPondiTicketDetalje(Kasa kasa, List<NaplataDataHolder> naplataDataHolders) {
        DetaljNaplate pondiTekstDetalj = new DetaljNaplate();
        pondiTekstDetalj.setNaziv(DetaljiNaplateEnum.PONDI_INTERNET_TICKET_TEKST.getName());
        pondiTekstDetalj.setVrijednost(getPondiTicketText(kasa));
        addDetalj(pondiTekstDetalj, naplataDataHolders);

        DetaljNaplate pondiInternetTicket = new DetaljNaplate();
        pondiInternetTicket.setNaziv(DetaljiNaplateEnum.PONDI_INTERNET_TICKET.getName());
        pondiInternetTicket.setVrijednost(getPondiTicket());
        addDetalj(pondiInternetTicket, naplataDataHolders);
    }

    /**
     * The address comes from the first payment only. The limit is read before the recalculation,
     * and the details compare it with the discounts left on the bill after the recalculation.
     */
    private void doSubvencija(RacuniController controller, Racun racun, List<NaplataDataHolder> naplataDataHolders) {
        Long adresaId = getAdresaId(controller.getKasa(), racun, naplataDataHolders.get(0));
        PrepaidSubvencijaLimit limit = prepaidManager.getSubvencijaLimit(racun, adresaId);
        executeSubvencijaCalculatorProcessor(controller, racun, naplataDataHolders, adresaId);
        setSubvencijaDetalji(racun, naplataDataHolders, limit);
    }

    private void executeSubvencijaCalculatorProcessor(RacuniController racuniController, Racun racun, List<NaplataDataHolder> naplataDataHolders, Long adresaId) {
        RacunSubvencijaRecalculatorProcessor recalculator = (RacunSubvencijaRecalculatorProcessor) application.getBean("racunSubvencijaRecalculatorProcessor");
        recalculator.setKonobar(racuniController.getKonobar());
        recalculator.setKasa(racuniController.getKasa());
        recalculator.setRacun(racun);
        recalculator.setAdresaId(adresaId);
        recalculator.setNaplataDataHolders(naplataDataHolders, true);
        recalculator.finish();
    }

    /**
     * A prepaid bill takes the address from the card check and throws kartica.nijeValjana when the
     * card is not found. Any other bill reads the ADRESA_ID detail of the given payment and
     * returns null if that detail is absent.
     */
    private Long getAdresaId(Kasa kasa, Racun racun, NaplataDataHolder naplataDataHolder) {
        if (racun.isPrepaid()) {
            PayCard paycard = getPaycard(kasa, racun.getPrepaidCard());
            if (Objects.isNull(paycard)) {
                throw new ProcessorException(BUNDLE, "error.kartica.nijeValjana");
            }
            return paycard.getAdresaId();
        } else {
            DetaljNaplate adresaIdDetalj = naplataDataHolder.getNaplataRacuna().getDetaljById(DetaljiNaplateEnum.ADRESA_ID.getName());
            return Objects.nonNull(adresaIdDetalj) ? adresaIdDetalj.getLongValue() : null;
        }
    }

    /**
     * Runs the paycard check processor synchronously through finish and returns the card it found,
     * which may be null.
     */
    private PayCard getPaycard(Kasa kasa, String prepaidCard) {
        PaycardProvjeraProcessor processor = createProvjeraPaycardaProcessor();
        processor.setCardNumber(prepaidCard);
        processor.setKasa(kasa);
        processor.finish();
        return processor.getPaycard();
    }

    /**
     * Subvention applies only when the till has subvention control and the application has a MISH
     * connection.
     */
    private boolean isSubvencija(Kasa kasa) {
        Boolean isSubvencija = prepaidManager.isSubvencijaKontrola(kasa.getId());
        return isSubvencija && application.hasMishConnection();
    }

    private String getPondiTicketText(Kasa kasa) {
        return parametriKaseService.findByTypeAndKey(ParametarKaseType.PONDI_TICKET, ParametarKaseKeyType.TEKST).getTextValue();
    }

    /**
     * The event carries the till, the bill, the payments and the fixed values "0" and "GANTNER",
     * and is published on the Spring context for the listeners registered there.
     */
    protected void publishPostNaplataVanjskiSustavEvent(Kasa kasa, Racun r, List<NaplataDataHolder> naplataRacuna) {
        PostNaplataVanjskiSustavEvent event = new PostNaplataVanjskiSustavEvent(kasa, r, naplataRacuna, "0", "GANTNER");
        applicationContext.publishEvent(event);
    }

    /**
     * Nakon naplate racuna postavlja aktivni racun: naplaceni racun ako je
     * ukljucen pregled racuna, inace sljedeci ili prethodni racun.
     */
    private void setActiveRacunNakonNaplate(RacuniController controller, Racun naplaceniRacun) {
        // Bills that are orders leave the active bill unchanged.
        if (naplaceniRacun.isNarudzba()) {
            return;
        }
        // The target is chosen first. When bill review is on, the view may then switch to closed
        // bills, and the chosen bill is made current last.
        boolean pregledNaplacenogRacuna = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PREGLED_RACUNA);
        Racun racunToSetActive = getRacunToSetActive(controller, naplaceniRacun, pregledNaplacenogRacuna);
        setNaplaceniRacunActive(pregledNaplacenogRacuna, controller);
        controller.setRacun(racunToSetActive, true);
    }

    private void setNaplaceniRacunActive(boolean pregledNaplacenogRacuna, RacuniController controller) {
        if (!pregledNaplacenogRacuna) {
            return;
        }
        if (controller.isZatvoreniRacuniMode()) {
            return;
        }
        ZatvoreniRacuniFunkcijaArguments arguments = ZatvoreniRacuniFunkcijaArgumentsBuilder.getInstance().createArguments();
        controller.executeFunkcija("ZATVORENI_RACUNI", "FUNKCIJA", arguments);
    }

    /**
     * With review on, the paid bill stays active. Otherwise the next bill is used, or the previous
     * one when there is no next bill, and that may be null.
     */
    private Racun getRacunToSetActive(RacuniController controller, Racun naplaceniRacun, boolean pregledNaplacenogRacuna) {
        if (pregledNaplacenogRacuna) {
            return naplaceniRacun;
        }
        Racun nextRacun = controller.getNextRacun();
        return null != nextRacun ? nextRacun : controller.getPreviousRacun();
    }

    /**
     * A null detail is ignored; otherwise the same instance is added to every payment in the list.
     */
    private void addDetalj(DetaljNaplate detaljNaplate, List<NaplataDataHolder> naplataRacunaList) {
        if (null != detaljNaplate) {
            for (NaplataDataHolder naplataRacuna : naplataRacunaList) {
                naplataRacuna.getNaplataRacuna().addDetalj(detaljNaplate);
            }
        }
    }

    /**
     * Pre-payment synchronisation: the processor throws on failure, which aborts the payment
     * through executeNaplata's catch, and it uses the failed-revert mode.
     */
    protected void sinkronizirajMishRacun(Kasa kasa, Konobar konobar, Racun racun) {
        mishSynchronizeProcessor = createMishSynchronizeProcessor();
        mishSynchronizeProcessor.setKasa(kasa);
        mishSynchronizeProcessor.setKonobar(konobar);
        mishSynchronizeProcessor.setRacun(racun);
        mishSynchronizeProcessor.setThrowExceptionOnFail(true);
        mishSynchronizeProcessor.setMishRevertType(MishSynchronizeProcessor.MISH_REVERT_TYPES.NEUSPJELI_REVERT);
        mishSynchronizeProcessor.finish();
    }

    /**
     * Post-failure revert: it passes the payments, marks the action as not a cancellation,
     * suppresses failure exceptions, and then makes the bill current again.
     */
    protected void sinkronizirajMishRacun(List<NaplataDataHolder> naplataRacuna, Kasa kasa, Konobar konobar, Racun racun, RacuniController controller) {
        mishSynchronizeProcessor = createMishSynchronizeProcessor();
        mishSynchronizeProcessor.setKasa(kasa);
        mishSynchronizeProcessor.setKonobar(konobar);
        mishSynchronizeProcessor.setRacun(racun);
        mishSynchronizeProcessor.setNaplataRacuna(naplataRacuna);
        mishSynchronizeProcessor.setAkcijaStorno(false);
        mishSynchronizeProcessor.setThrowExceptionOnFail(false);
        mishSynchronizeProcessor.setMishRevertType(MishSynchronizeProcessor.MISH_REVERT_TYPES.NEUSPJELA_NAPLATA);
        mishSynchronizeProcessor.finish();
        controller.setRacun(racun, true);
    }

    /**
     * Applies the same limit details to every payment in the list.
     */
    private void setSubvencijaDetalji(Racun r, List<NaplataDataHolder> naplataRacuna, PrepaidSubvencijaLimit limitIznos) {
        for (NaplataDataHolder naplata : naplataRacuna) {
            setSubvencijaDetalji(r, naplata.getNaplataRacuna(), limitIznos);
        }
    }

    /**
     * Nothing is added when there is no limit, when the bill has a card consumption value, or when
     * the bill has no discount.
     */
    private void setSubvencijaDetalji(Racun r, NaplataRacuna naplataRacuna, PrepaidSubvencijaLimit limit) {
        if (Objects.isNull(limit)) {
            return;
        }
        if (!UtilitiesText.isNullOrEmpty(r.getNacinPotrosnjeCard()) || r.isWithoutPopust()) {
            return;
        }

        // The first limit is compared with the bill's discount amount, and the second limit with
        // its loyalty discount amount.
        addLimitDetails(r.getIznosPopust(), limit.getLimit(), naplataRacuna,
                DetaljiNaplateEnum.IZN_SUBV_PRIJE_NAPLATE, DetaljiNaplateEnum.IZN_SUBV_POSLIJE_NAPLATE);

        addLimitDetails(r.getLoyaltyIznosPopust(), limit.getLimit2(), naplataRacuna,
                DetaljiNaplateEnum.IZN_SUBV2_PRIJE_NAPLATE, DetaljiNaplateEnum.IZN_SUBV2_POSLIJE_NAPLATE);
    }

    /**
     * Null inputs count as zero. Two details are added: the limit before payment and the amount
     * left after it. For example, a limit of 50.00 and a discount of 12.50 give 50.00 and 37.50,
     * while a limit of 0 gives 0 and 0.00.
     */
    private void addLimitDetails(BigDecimal popust, BigDecimal limit, NaplataRacuna naplataRacuna, DetaljiNaplateEnum iznSubvPrijeNaplate,
            DetaljiNaplateEnum iznSubvPoslijeNaplate) {
        BigDecimal popustSubvencije = Objects.isNull(popust) ? BigDecimal.ZERO : popust;
        BigDecimal limitIznos = Objects.isNull(limit) ? BigDecimal.ZERO : limit;
        BigDecimal subvencijaPoslijeNaplate = getSubtract(limitIznos, popustSubvencije);

        DetaljNaplate subvencijaPrijeNaplate = new DetaljNaplate();
        subvencijaPrijeNaplate.setNaziv(iznSubvPrijeNaplate.getName());
        subvencijaPrijeNaplate.setVrijednost(limitIznos.toString());
        naplataRacuna.addDetalj(subvencijaPrijeNaplate);

        DetaljNaplate subvencijaPoslijeNaplateDetalj = new DetaljNaplate();
        subvencijaPoslijeNaplateDetalj.setNaziv(iznSubvPoslijeNaplate.getName());
        subvencijaPoslijeNaplateDetalj.setVrijednost(subvencijaPoslijeNaplate.toString());
        naplataRacuna.addDetalj(subvencijaPoslijeNaplateDetalj);
    }

    /**
     * A zero or null limit yields 0.00 at scale 2 whatever the discount is. Otherwise the result
     * is the limit minus the discount, which can be negative, for example 10.00 minus 12.50 gives
     * -2.50.
     */
    private BigDecimal getSubtract(BigDecimal limit, BigDecimal popustSubvencije) {
        if (Objects.isNull(limit) || (limit.compareTo(BigDecimal.ZERO) == 0) ) {
            return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        }
        return limit.subtract(popustSubvencije);
    }

    /**
     * A protected hook that subclasses can override; by default it runs the payment synchronously.
     */
    protected void actualNaplataRacuna(Racun r, Cjenik cjenik, List<NaplataDataHolder> naplataRacuna, RacunPrinter racunPrinter, RacuniController controller, Konobar konobar,
                                       Map<Class, Object> argumentMap) throws UserException {
        syncNaplata(r, cjenik, naplataRacuna, racunPrinter, controller, konobar, argumentMap);
    }

    private void syncNaplata(Racun racun, Cjenik cjenik, List<NaplataDataHolder> naplataDataHolders, RacunPrinter racunPrinter, RacuniController controller, Konobar konobar, Map<Class, Object> argumentMap)
            throws ProcessorException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Poziv procesora naplate: " + Thread.currentThread().getName());
        }
        Kasa kasa = controller.getKasa();
        startProcessorNaplate(racun, naplataDataHolders, racunPrinter, controller, konobar, argumentMap, kasa);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Procesor završen: " + Thread.currentThread().getName());
        }
    }

    /**
     * The processor is configured with the till, waiter, bill, the controller's price list, the
     * printer, the payments and the argument map, then executed. It is checked only afterwards,
     * and a failed tip fiscalisation becomes a UserException.
     */
    private void startProcessorNaplate(Racun racun, List<NaplataDataHolder> naplataDataHolders, RacunPrinter racunPrinter,
                                       RacuniController controller, Konobar konobar, Map<Class, Object> argumentMap, Kasa kasa) {
        NaplataRacunaProcessor naplataRacunaProcessor = createNaplataRacunaProcessor();
        naplataRacunaProcessor.setKasa(kasa);
        naplataRacunaProcessor.setKonobar(konobar);
        naplataRacunaProcessor.setRacun(racun);
        naplataRacunaProcessor.setCjenik(controller.getCjenik());
        naplataRacunaProcessor.setKonobar(konobar);
        naplataRacunaProcessor.setRacunPrinter(racunPrinter);
        naplataRacunaProcessor.setNaplateRacuna(naplataDataHolders);
        naplataRacunaProcessor.setArgumentMap(argumentMap);
        syncProcessorExecutor.executeProcessor(naplataRacunaProcessor);
        if (!naplataRacunaProcessor.isFiskalizacijaNapojniceUspjesna()) {
            throw new UserException(BUNDLE, "error.neuspjesnaFiskalizacijaNapojnice");
        }
    }
    
    /**
     * Printing and mailing are skipped entirely when the function arguments use the terminal name.
     */
    private void printOrSendViaMail(Racun racun, List<NaplataDataHolder> naplataDataHolders, RacunPrinter racunPrinter, Konobar konobar, Kasa kasa, RacuniController controller) {
        if (getFunctionArguments().isUseTerminalName()) {
            return;
        }
        boolean hasToBeSendToInvoicePreview = controller.hasToBeSendToInvoicePreview(racun, naplataDataHolders);
        print(racun, naplataDataHolders, racunPrinter, konobar, kasa, hasToBeSendToInvoicePreview, false, controller);
    }

    /**
     * After each attempt the bill is made current again. If printing did not finish, the
     * confirmation dialog decides the retry: answer 1 retries with the signature still required
     * unless it was already forced, and any other answer prints without a signature. Retries never
     * go to invoice preview. For example, answer 1 followed by answer 0 makes three attempts, and
     * the last one prints without a signature.
     */
    private void print(Racun racun, List<NaplataDataHolder> naplataRacuna, RacunPrinter racunPrinter, Konobar konobar, Kasa kasa, boolean hasToBeSendToInvoicePreview, boolean forcePrintWithoutSignature, RacuniController controller) {
        boolean isPotpisRequired = controller.isPotpisRequired(racun, naplataRacuna);
        PrintanjeRacunaProcessor printanjeRacunaProcessor = createPrintanjeRacunaProcessor();
        printanjeRacunaProcessor.setKasa(kasa);
        printanjeRacunaProcessor.setKonobar(konobar);
        printanjeRacunaProcessor.setRacun(racun);
        printanjeRacunaProcessor.setKonobar(konobar);
        printanjeRacunaProcessor.setRacunPrinter(racunPrinter);
        printanjeRacunaProcessor.setNaplateRacuna(naplataRacuna);
        printanjeRacunaProcessor.setPotpisRequired(isPotpisRequired);
        printanjeRacunaProcessor.hasToBeSendToInvoicePreview(hasToBeSendToInvoicePreview);
        printanjeRacunaProcessor.forcePrintWithoutSignature(forcePrintWithoutSignature);
        printanjeRacunaProcessor.finish();
        controller.setRacun(racun, true);

        if (printanjeRacunaProcessor.isPrintFinished()) {
            return;
        }
        boolean withoutSignature = (1 != resolveNoPotpisFound()) || forcePrintWithoutSignature;
        print(racun, naplataRacuna, racunPrinter, konobar, kasa, false, withoutSignature, controller);
    }

    /**
     * Protected, so subclasses can replace the dialog; the dialog is shown over the main POS
     * window with option 2 as its default.
     */
    protected int resolveNoPotpisFound() {
        return TouchscreenOptionDialog.showConfirmationDialog(application.getPosMainWindow(), BUNDLE.getString("message.cekanjeNaPotpis"), 2);
    }

    /**
     * True when the TICKET parameter for prepaid article codes has non-empty text; the parameter
     * itself must exist.
     */
    private boolean containsInternetPrepaidArtikal() {
        ParametarKase parametarKase = parametriKaseService.findByTypeAndKey(ParametarKaseType.TICKET, ParametarKaseKeyType.SIFRE_PREPAID_ARTIKALA);
        return !UtilitiesText.isNullOrEmpty(parametarKase.getTextValue());
    }

    /**
     * Stores the new processor in the field, then runs it with the free and prepaid ticket flags,
     * the till, the waiter and the bill.
     */
    private void createInternetTicket(Kasa kasa, Konobar konobar, Racun racun, boolean internteTicketingEnabled, boolean containsPrepaidArtikal) throws ProcessorException {
        createRacunInternetTicketProcessor = createRacunInternetTicketProcessor();
        createRacunInternetTicketProcessor.setIsFreeInternetTicket(internteTicketingEnabled);
        createRacunInternetTicketProcessor.setIsPrepaidInternetTicket(containsPrepaidArtikal);
        createRacunInternetTicketProcessor.setKasa(kasa);
        createRacunInternetTicketProcessor.setKonobar(konobar);
        createRacunInternetTicketProcessor.setRacun(racun);
        createRacunInternetTicketProcessor.finish();
    }

    /**
     * Reads the first line of the response from the Pondi URL parameter and disconnects
     * afterwards. On an I/O error the stack trace is printed and the initial value is returned
     * unchanged.
     */
    private String getPondiTicket() {
        String result = "";
        ParametarKase parametarKase = parametriKaseService.findByTypeAndKey(ParametarKaseType.PONDI_TICKET, ParametarKaseKeyType.URL);
        String pondiUrl = parametarKase.getTextValue();
        try {
            URL url = new URL(pondiUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try (BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                result = rd.readLine();
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void commitIfAlternate(List<NaplataDataHolder> naplateHolders, Racun racun, Kasa kasa) throws UserException {
        boolean alternativnaVeza = ConnectionType.NOVA_VEZA.equals(MISHSupport.getCurrentConnectionType());
        if (!alternativnaVeza) {
            return;
        }
        boolean connectionTypeOffline = ConnectionType.FILE.equals(MISHSupport.getCurrentConnectionType());
        if (!isNaplataForComit(naplateHolders, connectionTypeOffline, racun, kasa)) {
            return;
        }
        if (connectionTypeOffline) {
            throw new IllegalStateException(BUNDLE.getString("error.naplata.neMozeBitiOdabranaNemaRecVeze"));
        }

        Connection connection = null;
        try {
            connection = MISHSupport.getConnection();
            connection.commit();
        } catch (SQLException e) {
            if (null != connection) {
                try {
                    connection.rollback();
                } catch (SQLException e1) {
                    throw ExceptionUtils.wrap(e1);
                }
            }

            if (racun.isRacunMishSyncronized()) {
                throw new UserException(BUNDLE, "error.naplata.naplataUspjelaPkaNe", e.getMessage(), e);
            }
        }
    }

    private boolean isRacunForComit(Racun racun) {
        return racun.isPrepaid() || racun.isNacinPotrosnjeCardSet();
    }

    private boolean isNaplataForComit(List<NaplataDataHolder> naplataDataHolder, Boolean ignoreCard, Racun racun, Kasa kasa) {
        if (!((isRacunForComit(racun)) || (kasa.getOnlinePrijepisPrometa()))) {
            boolean is = false;
            for (NaplataDataHolder dataHolder : naplataDataHolder) {
                VrstaNaplate vrstaNaplate = dataHolder.getVrstaNaplate();
                if (((!ignoreCard) || (vrstaNaplate.getPluginTip() != -1))) {
                    if (!dataHolder.getVrstaNaplate().isObr() && dataHolder.getVrstaNaplate().getPluginTip() == 0) {
                    } else {
                        is = true;
                        break;
                    }
                }
            }
            return is;
        }
        return true;
    }

    protected abstract NaplataRacunaProcessor createNaplataRacunaProcessor();

    protected abstract PrintanjeRacunaProcessor createPrintanjeRacunaProcessor();

    protected abstract SaveFiskalizacijaRacunaProcessor createSaveFiskalizacijaRacunaProcessor();

    protected abstract PrintRacunInternetTicketProcessor createPrintRacunInternetTicketProcessor();

    protected abstract CreateRacunInternetTicketProcessor createRacunInternetTicketProcessor();

    protected abstract MishSynchronizeProcessor createMishSynchronizeProcessor();

    /**
     * Used to look up the plugin listeners and to publish the post-payment event, so it must be
     * set before execute or any payment.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    public void setApplication(KagApplication application) {
        this.application = application;
    }

    public void setNaplataAkcija(AkcijaKase naplataAkcija) {
        this.naplataAkcija = naplataAkcija;
    }

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    public void setPrepaidManager(MisHPrepaidManager prepaidManager) {
        this.prepaidManager = prepaidManager;
    }

    public MisHPrepaidManager getPrepaidManager() {
        return prepaidManager;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setKonobarService(KonobarService konobarService) {
        this.konobarService = konobarService;
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    public void setPosGuestOrderingService(PosGuestOrderingService posGuestOrderingService) {
        this.posGuestOrderingService = posGuestOrderingService;
    }

    public StavkaService getStavkaService() {
        return stavkaService;
    }

    public void setRacunIznosCalculator(RacunIznosCalculator racunIznosCalculator) {
        this.racunIznosCalculator = racunIznosCalculator;
    }

    public KonobarService getKonobarService() {
        return konobarService;
    }

    /**
     * Ispisuje poruku pozdrava na customer display ako je omogucen
     */
    private void writeGoodByeToCustomerDisplay() {
        // Reads the customerDisplayEnabled preference, which defaults to false, so nothing is
        // written unless it has been turned on.
        if (!CustomerDisplayConfigurationProcessorImpl.PREFERENCES.getBoolean("customerDisplayEnabled", false)) {
            return;
        }
        CustomerDisplayService customerDisplay = CustomerDisplayServiceImpl.getInstance();
        customerDisplay.writeGoodbyeMessage(500L);
    }

    protected abstract PaycardProvjeraProcessor createProvjeraPaycardaProcessor();

    @Override
    protected NaplataFunkcijaArgumentsBuilder createBuilderInstance() {
        return NaplataFunkcijaArgumentsBuilder.getInstance();
    }

    public void setSyncProcessorExecutor(SyncProcessorExecutor syncProcessorExecutor) {
        this.syncProcessorExecutor = syncProcessorExecutor;
    }
}
