/*
 * Adds price-list articles to the controller's open bill and mirrors the last one on the customer
 * display. isEnabled reads the function arguments and runs _isEnabled's chain of checks. execute
 * re-checks, then passes one article through addArtikal and the addArtikliToRacun overloads, which
 * build and set up an AddStavkaProcessor per entry on the Swing event thread, add an attachment
 * and notify listeners once. Prepaid articles are set up by addPrepaidStavka from a card number in
 * the arguments or from a modal card-reading dialog. The fields povratSredstava (set by isEnabled)
 * and prepaidCardData (set by execute) are read later in the same run, and both context setters
 * must run first.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ErrorManager;
import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.ParserProvider;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.paycardplugin.model.PaycardProvjeraProcessor;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CustomerDisplayService;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Slijed;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.CustomerDisplayServiceImpl;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.functionarguments.builders.impl.AddStavkaRacunaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.PrilogStavkeFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.ProvjeriPaycardFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.AddStavkaRacunaFunkcijaArguments;
import hr.taltalix.pos.model.functionarguments.impl.PrilogStavkeFunkcijaArguments;
import hr.taltalix.pos.model.functionarguments.impl.ProvjeriPaycardFunkcijaArguments;
import hr.taltalix.pos.plugins.model.impl.CustomerDisplayConfigurationProcessorImpl;
import hr.taltalix.pos.prepaid.PrepaidManager;
import hr.taltalix.pos.ui.CitanjeKarticePanel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Funkcija za dodavanje stavke u račun.
 *
 */
public class AddStavkaRacunaFunkcija extends Funkcija<AddStavkaRacunaFunkcijaArguments, AddStavkaRacunaFunkcijaArgumentsBuilder> implements ApplicationContextAware {

    private static final Log LOGGER = LogFactory.getLog(AddStavkaRacunaFunkcija.class);

    /**
     * Resolved from the Spring context in setApplicationContext; _isEnabled,
     * canAddNapojnicaArtikal and several helpers call it, so the context must be injected before
     * the function is checked or executed.
     */
    private KagApplication application;
    private ApplicationContext applicationContext;
    private PrepaidManager prepaidManager;
    /**
     * Card number read by addPrepaidStavka: when null for a Mish prepaid article, the card-reading
     * dialog is opened instead of a direct lookup. Set by execute from paycardId and by the
     * addArtikliToRacun overload that takes card data.
     */
    private String prepaidCardData;
    /**
     * Refund flag copied from the arguments on every isEnabled call;
     * addStakaPrepaidDependantOverrideMethod passes it on, so it holds whatever the latest
     * isEnabled call saw.
     */
    private boolean povratSredstava;

    public AddStavkaRacunaFunkcija(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    protected AddStavkaRacunaFunkcijaArgumentsBuilder createBuilderInstance() {
        return AddStavkaRacunaFunkcijaArgumentsBuilder.getInstance();
    }

    @Override
    public boolean isEnabled(RacuniController controller) {
        // A missing controller means disabled rather than an error, unlike execute, which throws.
        if (null == controller) {
            return false;
        }
        Kasa kasa = controller.getKasa();
        // Quick exit before reading the arguments; _isEnabled repeats this check for callers that
        // use it directly.
        if (!kasa.isDozvoljenUnos()) {
            return false;
        }

        Racun racun = controller.getRacun();
        AddStavkaRacunaFunkcijaArguments functionArguments = getFunctionArguments();
        ArtikalCjenika artikalCjenika = functionArguments.getArtikalCjenika();
        BigDecimal kolicina = functionArguments.getKolicina();
        // Side effect: this check also refreshes the refund field used later by the prepaid setup.
        povratSredstava = functionArguments.isPovratSredstava();
        boolean dodavanjeNapojnice = functionArguments.isDodavanjeNapojnice();
        boolean dodavanjePrepaidIskoristenjaNaPredracun = functionArguments.isDodavanjePrepaidIskoristenja();
        return _isEnabled(kasa, racun, artikalCjenika, kolicina, controller, dodavanjeNapojnice, dodavanjePrepaidIskoristenjaNaPredracun);
    }

    /**
     * Provjerava smije li se artikal dodati u račun.
     *
     * @param kasa
     * @param racun
     * @param artikalCjenika
     * @param kolicina
     * @param controller
     * @param dodavanjeNapojnice
     * @return
     */
    protected boolean _isEnabled(Kasa kasa, Racun racun, ArtikalCjenika artikalCjenika, BigDecimal kolicina, RacuniController controller, boolean dodavanjeNapojnice, boolean dodavanjePrepaidIskoristenja) {

        if (!kasa.isDozvoljenUnos()) {
            return false;
        }

        if (!controller.isOtvoreniRacuniMode()) {
            return false;
        }

        if (null == racun) {
            return false;
        }
        if (!racun.isOtvoren()) {
            return false;
        }

        if (!controller.isDozvoljenRad()) {
            return false;
        }

        if (null == artikalCjenika) {
            return false;
        }
        if (null == artikalCjenika.getArtikal()) {
            return false;
        }
        if (null == artikalCjenika.getCjenikId()) {
            return false;
        }
        if (null == kolicina) {
            return false;
        }
        // BigDecimal.compareTo returns -1, 0 or 1, so this rejects only quantities strictly above
        // MAX_KOLICINA; a quantity equal to the maximum is still allowed, and negative quantities
        // are not rejected here.
        if (kolicina.compareTo(Stavka.MAX_KOLICINA) >= 1) {
            return false;
        }

        // A locked bill still accepts a tip or a prepaid usage line, and nothing else.
        if (racun.isRacunZakljucan() && !dodavanjeNapojnice && !dodavanjePrepaidIskoristenja) {
            return false;
        }
        // A bill taken over from PSO may be changed only if the kasa controller permits edits to
        // PSO orders, again with tips and prepaid usage exempt.
        if (racun.isRacunPreuzetIzPSO()
                && !application.getKasaController().isDopustenaIzmjenaNarudzbePSO()
                && !dodavanjeNapojnice
                && !dodavanjePrepaidIskoristenja) {
            return false;
        }

        boolean jedanCjenikPoRacunu = kasa.isJedanCjenikPoRacunu();

        // Blocks the configured tip article on a price list where adding tips is forbidden; the
        // controller's current price list is checked, not the article's.
        if (!canAddNapojnicaArtikal(artikalCjenika, controller.getCjenik())) {
            return false;
        }

        // With one price list per bill, the article's price list must equal the bill's and the
        // controller must allow setting it; e.g. bill on price list 3 and article from price list
        // 5 gives false. Without that setting any price list passes.
        boolean cjenikOk = (!jedanCjenikPoRacunu) || ((artikalCjenika.getCjenikId().equals(racun.getCjenikId())) && controller.canSetCjenik());

        return cjenikOk;
    }

    /**
     * Metoda koja daje odgovor na pitanje smije li se artikal sa šifrom koja odgovara šifri napojnice dodati.
     * Nije dozvoljeno ako je dodavanje napojnice zabranjeno za zadani cjenik.
     *
     * @param artikalCjenika
     * @return
     */
    private boolean canAddNapojnicaArtikal(ArtikalCjenika artikalCjenika, Cjenik cjenik) {
        // Returns false only when all three hold: a tip product code is configured, it equals this
        // article's code, and tips are forbidden for the given price list. With no code configured
        // every article passes.
        String sifraProizvodaNapojnice = application.getKasaController().getSifraProizvodaNapojnice();
        if (UtilitiesText.isNullOrEmpty(sifraProizvodaNapojnice)) {
            return true;
        }

        if (!sifraProizvodaNapojnice.equals(artikalCjenika.getArtikal().getSifra())) {
            return true;
        }

        if (!application.getKasaController().isNedozvoljenoDodavanjeNapojniceZaCjenik(cjenik.getId())) {
            return true;
        }

        return false;
    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        if (null == controller) {
            // Calling without a controller is a programming error, so it is an unchecked exception
            // rather than a user message.
            throw new IllegalStateException();
        }
        // Repeats the full check at execution time; this call also resets povratSredstava from the
        // current arguments.
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Izvršavam ...");
        }

        AddStavkaRacunaFunkcijaArguments functionArguments = getFunctionArguments();
        ArtikalCjenika artikalCjenika = functionArguments.getArtikalCjenika();
        BigDecimal kolicina = functionArguments.getKolicina();
        Integer raspodjelaKolicina = functionArguments.getRaspodjelaKolicina();
        // A null card id makes a Mish prepaid article open the card-reading dialog later instead
        // of checking the card directly.
        prepaidCardData = getFunctionArguments().getPaycardId();
        String komentar = getFunctionArguments().getKomentar();
        addArtikal(artikalCjenika, kolicina, controller, raspodjelaKolicina, komentar);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Izvršeno");
        }
    }

    /**
     * Dodaje artikalCjenika sa zadanom količinom.
     *
     * @param artikalCjenika
     * @param kolicina
     * @param controller
     * @param raspodjelaKolicina
     * @param komentar 
     * @throws UserException
     */
    private void addArtikal(ArtikalCjenika artikalCjenika, BigDecimal kolicina, RacuniController controller, Integer raspodjelaKolicina, String komentar) throws UserException {
        // A single article is wrapped in a one-entry map so it takes the same path as a batch
        // addition.
        Map<ArtikalCjenika, BigDecimal> artikliMap = new HashMap<>();
        artikliMap.put(artikalCjenika, kolicina);
        addArtikli(artikliMap, controller, raspodjelaKolicina, komentar);
        // The customer display is written only after addArtikli returns normally; if adding fails,
        // nothing is shown. BigDecimal.toString keeps the scale, so 2.000 appears as "2.000".
        writeStavkaToCustomerDisplay(artikalCjenika, kolicina.toString());
    }

    protected void unosPriloga(Stavka stavka, RacuniController controller) {
        PrilogStavkeFunkcijaArguments funkcijaArguments = PrilogStavkeFunkcijaArgumentsBuilder.getInstance()
                .withStavka(stavka)
                .createArguments();
        // Runs the function registered as "PRILOG_STAVKE" for the new line, so attachment entry
        // follows each created line.
        controller.executeFunkcija("PRILOG_STAVKE", "FUNKCIJA", funkcijaArguments);
    }

    /**
     * Provjerava izvršava li se kod na Swing dretvi.
     */
    private boolean isSwingThread() {
        // Detects the event dispatch thread by thread name: the check holds only for threads whose
        // name contains "AWT-EventQueue".
        return Thread.currentThread().getName().contains("AWT-EventQueue");
    }

    /**
     * Stvara novu stavku na Swing dretvi i čeka na rezultat.
     */
    private AddStavkaProcessor actualCrateNovaStavka(final RacuniController controller, final Racun racun, final ArtikalCjenika artikalCjenika, final BigDecimal kolicina,
                                                     final Integer raspodjelaKolicina, final Slijed slijed, final String komentar, final boolean holdMode) {
        // Carries the processor built inside the queued task back to the waiting thread.
        final List<AddStavkaProcessor> set = new ArrayList<>();
        if (isSwingThread()) {
            // Already on the event thread: runs directly, because queueing with invokeLater and
            // then waiting on the latch would block the thread that has to run the task.
            return syncNovaStavka(controller, racun, artikalCjenika, kolicina, raspodjelaKolicina, slijed, komentar, holdMode);
        } else {
            // One-count latch: the calling thread blocks in await until the queued task counts
            // down. countDown runs after the try/catch, so it is reached whether syncNovaStavka
            // returned or threw an Exception.
            CountDownLatch countDownLatch = new CountDownLatch(1);
            // A one-element array lets the lambda hand an exception back to the calling thread.
            final Exception[] thrown = {null};
            SwingUtilities.invokeLater(() -> {
                try {
                    AddStavkaProcessor addStavkaProcessor = syncNovaStavka(controller, racun, artikalCjenika, kolicina, raspodjelaKolicina, slijed, komentar, holdMode);
                    set.add(addStavkaProcessor);
                } catch (Exception e2) {
                    thrown[0] = e2;
                }
                countDownLatch.countDown();
            });
            // The outer catch receives both the wrapped task exception thrown below and a wrapped
            // interruption; it rethrows the task's exception when one was recorded and otherwise
            // returns the stored processor.
            try {
                try {
                    countDownLatch.await();
                    if (null != thrown[0]) {
                        throw ExceptionUtils.wrap(thrown[0]);
                    }
                } catch (final InterruptedException e) {
                    throw ExceptionUtils.wrap(e);
                }
            } catch (Throwable e) {
                if (null == thrown[0]) {
                    return set.get(0);
                }
                throw ExceptionUtils.wrap(thrown[0]);
            }
            // Normal path after await: returns the processor produced on the event thread, or
            // rethrows the task's exception wrapped.
            if (null == thrown[0]) return set.get(0);
            throw ExceptionUtils.wrap(thrown[0]);
        }
    }

    private AddStavkaProcessor syncNovaStavka(final RacuniController controller, final Racun racun, final ArtikalCjenika artikalCjenika, final BigDecimal kolicina, final Integer raspodjelaKolicina, final Slijed slijed, final String komantar, final boolean holdMode) {
        if (LOGGER.isDebugEnabled()) LOGGER.debug("Poziv procesora nove stavke: " + Thread.currentThread().getName());
        // The processor is fetched by bean name from the Spring context on every call and then
        // filled with everything one new line needs.
        final AddStavkaProcessor addStavkaProcessor = (AddStavkaProcessor) applicationContext.getBean("addStavkaProcessor");
        addStavkaProcessor.setKasa(controller.getKasa());
        addStavkaProcessor.setKonobar(controller.getKonobar());
        addStavkaProcessor.setRacun(racun);
        addStavkaProcessor.setArtikalCjenika(artikalCjenika);
        addStavkaProcessor.setSlijed(slijed);
        addStavkaProcessor.setKolicina(kolicina);
        addStavkaProcessor.setRaspodjelaKolicina(raspodjelaKolicina);
        // Reservation and the price carried over from a PSO order come from the function
        // arguments, not from the parameters.
        addStavkaProcessor.setRezervacija(getFunctionArguments().getRezervacija());
        addStavkaProcessor.setKomentar(komantar);
        List<String> sifrePansionskihProizvoda = controller.getKasaController().getSifrePansionskihProizvoda();
        // The line is marked as a board (pansion) line when the article code is in the kasa
        // controller's list of board product codes.
        addStavkaProcessor.setPansionskaStavka(isPansionskaStavka(sifrePansionskihProizvoda, artikalCjenika));
        addStavkaProcessor.setNonPrintingArtikliCjenika(controller.getKasaController().getNonPrintingArtikliCjenika());
        addStavkaProcessor.setCijenaStavkeIzPsoNarudzbe(getFunctionArguments().getNovaCijena());

        // The hold flag is set only when hold mode is enabled on the kasa controller; otherwise
        // the processor keeps its own default.
        if (application.getKasaController().isHoldNacinEnabled()) {
            addStavkaProcessor.setHoldStavka(holdMode);
        }

        // A seat given in the function arguments overrides the seat selected on the controller.
        addStavkaProcessor.setStolica(getSelectedStolica(controller.getSelectedStolica()));

        if (Objects.nonNull(getFunctionArguments().getPayCard())) {
            addStavkaProcessor.setPaycard(getFunctionArguments().getPayCard());
        }

        if (LOGGER.isDebugEnabled()) LOGGER.debug("Procesor završen: " + Thread.currentThread().getName());

        // The processor is finished or set up for prepaid here, still on the event thread, before
        // it is returned to addArtikliToRacun.
        addStakaPrepaidDependantOverrideMethod(controller, racun, artikalCjenika, kolicina, addStavkaProcessor, getFunctionArguments().isMishPrepaid(), getFunctionArguments().isDodavanjeNapojnice());
        return addStavkaProcessor;
    }

    private boolean isPansionskaStavka(List<String> sifrePansionskihProizvoda, ArtikalCjenika artikalCjenika) {
        // Exact string match of the article code against the configured list.
        return sifrePansionskihProizvoda.contains(artikalCjenika.getArtikal().getSifra());
    }

    private Integer getSelectedStolica(Integer selectedStolica) {
        // Argument seat wins when present: arguments 4 with selected 2 gives 4; arguments null
        // with selected 2 gives 2.
        if(!Objects.isNull(getFunctionArguments().getStolica())) return getFunctionArguments().getStolica();
        return selectedStolica;
    }
    
    public void addStakaPrepaidDependantOverrideMethod(final RacuniController controller, final Racun racun, final ArtikalCjenika artikalCjenika, final BigDecimal kolicina, final AddStavkaProcessor addStavkaProcessor, boolean isMishPrepaid, boolean isPrepaidNapojnica) {
        // Non-prepaid articles are finished directly. Prepaid articles go to addPrepaidStavka
        // instead, and finish is not called in this method for them.
        if (artikalCjenika.getArtikal().isPrepaidtype()) {
            addPrepaidStavka(controller, racun, artikalCjenika, addStavkaProcessor, kolicina, povratSredstava, isMishPrepaid, isPrepaidNapojnica);
        } else {
            addStavkaProcessor.finish();
        }

        // The subsidy is recalculated only when the prepaid manager has subsidy control on for the
        // bill's kasa and the bill itself is prepaid; the context is refreshed afterwards so the
        // new amounts are picked up.
        if (prepaidManager.isSubvencijaKontrola(racun.getKasaId()) && racun.isPrepaid()) {
            calculateSubvencija(controller, racun);
            controller.refreshContext();
        }
    }

    /**
     * Ponovno izračunava subvenciju za prepaid račun.
     *
     * @param controller
     * @param racun
     */
    private void calculateSubvencija(RacuniController controller, Racun racun) {
        // The recalculator is fetched from the application by bean name and run for the current
        // waiter, kasa and bill with an empty list of payment holders.
        RacunSubvencijaRecalculatorProcessor recalculator =
                (RacunSubvencijaRecalculatorProcessor) application.getBean("racunSubvencijaRecalculatorProcessor");
        recalculator.setKonobar(controller.getKonobar());
        recalculator.setKasa(controller.getKasa());
        recalculator.setRacun(racun);
        recalculator.setNaplataDataHolders(new LinkedList<>(), true);
        recalculator.finish();
    }

    /**
     * Dodaje mapu artikala u račun. Integriteti se ne provjeravaju.
     *
     * @param artikli koji se dodaju
     * @param controller
     * @param raspodjelaKolicina
     * @param komentar 
     *
     * @throws UserException
     */
    protected void addArtikli(final Map<ArtikalCjenika, BigDecimal> artikli, RacuniController controller, Integer raspodjelaKolicina, String komentar) throws UserException {
        // Processor failures become UserException with the same message, so callers see one
        // exception type.
        try {
            Racun racun = controller.getRacun();
            // Hold mode comes from the controller, but tip additions are never held, as isHoldMode
            // shows.
            boolean holdMode = isHoldMode(controller.isHoldIspisStavkeMode());
            addArtikliToRacun(artikli, controller, raspodjelaKolicina, racun, holdMode, komentar);
        } catch (ProcessorException e) {
            throw new UserException(e.getMessage(), e);
        }
    }

    private boolean isHoldMode(boolean isHoldeIspisStavkeMode) {
        // Tips bypass hold mode regardless of the controller setting.
        if (getFunctionArguments().isDodavanjeNapojnice())
            return false;
        return isHoldeIspisStavkeMode;
    }

    /**
     * Dodaje mapu artikala u trenutni račun uz zadane podatke prepaid kartice.
     */
    protected void addArtikliToRacun(Map<ArtikalCjenika, BigDecimal> artikli, RacuniController controller, Integer raspodjelaKolicina, String prepaidCardData, Slijed slijed, String komantar, boolean holdMode) throws UserException {
        // Stores the supplied card data in the field before delegating, so a prepaid article in
        // this batch is checked against this card rather than a value left by an earlier run.
        this.prepaidCardData = prepaidCardData;
        try {
            addArtikliToRacun(artikli, controller, raspodjelaKolicina, controller.getRacun(), slijed, komantar, holdMode);
        } catch (ProcessorException e) {
            throw new UserException(e.getMessage(), e);
        }
    }

    /**
     * Dodaje mapu artikala u račun. Integriteti se ne provjeravaju.
     *
     * @param artikli koji se dodaju
     * @param controller
     * @param raspodjelaKolicina
     * @param racun
     * @param komentar 
     *
     * @throws UserException
     */
    protected void addArtikliToRacun(Map<ArtikalCjenika, BigDecimal> artikli, RacuniController controller, Integer raspodjelaKolicina, Racun racun, boolean holdMode, String komantar) throws UserException {
        // The sequence is taken from the controller when the caller does not supply one.
        Slijed slijed = controller.getSlijed();
        addArtikliToRacun(artikli, controller, raspodjelaKolicina, racun, slijed, komantar, holdMode);
    }

    /**
     * Dodaje mapu artikala u račun. Integriteti se ne provjeravaju.
     *
     * @param artikli koji se dodaju
     * @param controller
     * @param raspodjelaKolicina
     * @param racun
     * @param slijed 
     * @param komentar 
     *
     * @throws UserException
     */
    protected void addArtikliToRacun(Map<ArtikalCjenika, BigDecimal> artikli, RacuniController controller, Integer raspodjelaKolicina, Racun racun, Slijed slijed, String komantar, boolean holdMode) throws UserException {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Dodajem artikle ...");
        }

        try {
            // Lines collected in a HashSet, so listeners get them once for the whole batch; the
            // order of entries follows HashMap iteration and is not defined.
            Set<Stavka> stavke = new HashSet<>();
            for (Map.Entry<ArtikalCjenika, BigDecimal> entry : artikli.entrySet()) {
                ArtikalCjenika artikalCjenika = entry.getKey();
                BigDecimal kolicina = entry.getValue();
                // Each map entry gets its own processor and its own round trip to the event
                // thread.
                AddStavkaProcessor addStavkaProcessor = actualCrateNovaStavka(controller, racun, artikalCjenika, kolicina, raspodjelaKolicina, slijed, komantar, holdMode);
                Stavka stavka = addStavkaProcessor.getStavka();
                stavke.add(stavka);
                // Attachment entry runs for each line right after it is created, before the next
                // entry is processed.
                unosPriloga(stavka, controller);
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Artikli dodani");
            }

            // Listeners are notified only after every entry succeeded, then the seat selection is
            // cleared so the next addition does not reuse it.
            application.getKasaController().fireStavkeAdded(racun, stavke.toArray(new Stavka[stavke.size()]));
            controller.setSelectedStolica(null);
        } catch (ProcessorException e) {
            // On a processor failure the controller refreshes the bill before the error is
            // reported; lines already created for earlier entries are not removed here.
            controller.refreshRacun();
            throw new UserException(e.getMessage(), e);
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // The application bean is resolved once here and cached in the field used throughout the
        // class.
        this.applicationContext = applicationContext;
        this.application = (KagApplication) applicationContext.getBean("kagApplication");
    }

    private void writeStavkaToCustomerDisplay(ArtikalCjenika artikalCjenika, String kolicina) {
        // The display is skipped unless the preference is set; a missing preference counts as
        // disabled.
        if (!CustomerDisplayConfigurationProcessorImpl.PREFERENCES.getBoolean("customerDisplayEnabled", false)) {
            return;
        }

        CustomerDisplayService customerDisplay = CustomerDisplayServiceImpl.getInstance();
        // Even with the display enabled, lines are written only if the service is configured to
        // show added lines.
        if (customerDisplay.isDisplayAddStavka()) {
            customerDisplay.writeStavka(resloveNaziv(artikalCjenika, customerDisplay.isKraciNazivArtikla()), artikalCjenika.getCijena(), kolicina);
        }
    }

    private String resloveNaziv(ArtikalCjenika artikalCjenika, boolean kraciNazivArtikla) {
        // The service setting selects the full article name or the short one.
        if (!kraciNazivArtikla) {
            return artikalCjenika.getArtikal().getNaziv();
        }
        return artikalCjenika.getArtikal().getKraciNaziv();
    }

    public void setPrepaidManager(PrepaidManager prepaidManager) {
        this.prepaidManager = prepaidManager;
    }

    private void addPrepaidStavka(RacuniController controller, Racun racun, ArtikalCjenika artikalCjenika, AddStavkaProcessor addStavkaProcessor, BigDecimal kolicina, boolean povratSrredstava, boolean isMishPrepaid, boolean isPrepaidNapojnica) {
        Artikal artikal = artikalCjenika.getArtikal();
        // Guard for direct callers; addStakaPrepaidDependantOverrideMethod only comes here for
        // prepaid articles.
        if (!artikal.isPrepaidtype()) {
            return;
        }

        // The prepaid manager validates article and quantity together; an invalid combination ends
        // in the exception in the else branch.
        if (prepaidManager.isValidPrepaidArtikal(artikal, kolicina)) {
            // A bill that already has a tax event id cannot take a prepaid line.
            if (null != racun.getPorezniDogadjajId()) {
                throw new ProcessorException(BUNDLE, "error.prepaidSaPoreznimDogadajem", new Object[0]);
            }
            // Collects messages from the card dialog and the processor; only the first one is
            // thrown.
            List<String> errorMap = new ArrayList<String>();
            //Ako nije Mish prepaid, radi se o prepaidu vanjskog sustava
            if (!isMishPrepaid) {
                addForeignPMSPrepaid(controller, racun, artikal, addStavkaProcessor, povratSrredstava);
            } else if (null != prepaidCardData) {
                PaycardProvjeraProcessor processor = prepaidManager.getProvjeraPaycardaProcessor();
                processor.setCardNumber(prepaidCardData);
                processor.setKasa(controller.getKasa());
                processor.finish();

                PayCard payCard = processor.getPaycard();

                //Provjera jel prepaid kartica
                if (!payCard.isPrepaid()) {
                    throw new ProcessorException(BUNDLE, "error.nijePrepaidKartica", new Object[0]);
                }

                // Throws if the bill's existing lines prevent adding another prepaid line, before
                // any setup is done.
                prepaidManager.checkRacunContainsPrepaidStavkeException(racun);

                // For a prepaid tip, the fixed usage amount and the tip product mark are set
                // before the setup calls below read the processor.
                if (isPrepaidNapojnica) {
                    addStavkaProcessor.setPrepaidNapojnicaIznos(getFunctionArguments().getFixedPrepaidIskoristenjeIznos());
                    addStavkaProcessor.setOznakaProizvodaOverride(Stavka.PREPAID_NAPOJNICA);
                }

                // Branches on the article's product mark: top-up or package uses the top-up setup,
                // PREPAID uses the usage setup with the refund flag; any other mark gets no setup.
                if (Stavka.PREPAID_UPLATA.equals(artikal.getOznakaProizvoda()) || Stavka.PREPAID_PAKET.equals(artikal.getOznakaProizvoda())) {
                    prepaidManager.performUplataSetup(racun, addStavkaProcessor, payCard);
                } else if (povratSrredstava && Stavka.PREPAID.equals(artikal.getOznakaProizvoda())) {
                    prepaidManager.performPrepaidSetup(racun, addStavkaProcessor, payCard, controller, true);
                } else if (Stavka.PREPAID.equals(artikal.getOznakaProizvoda())) {
                    prepaidManager.performPrepaidSetup(racun, addStavkaProcessor, payCard, controller, false);
                }
            } else {//Nije učitana kartica
                // No card number: the same bill check runs, then the modal reading dialog does the
                // lookup and setup.
                prepaidManager.checkRacunContainsPrepaidStavkeException(racun);

                if (Stavka.PREPAID_UPLATA.equals(artikal.getOznakaProizvoda()) || Stavka.PREPAID_PAKET.equals(artikal.getOznakaProizvoda())) {
                    errorMap = openCardDataFetchAndSetup(racun, addStavkaProcessor, controller, errorMap, true, false);
                } else if (povratSrredstava && Stavka.PREPAID.equals(artikal.getOznakaProizvoda())) {
                    errorMap = openCardDataFetchAndSetup(racun, addStavkaProcessor, controller, errorMap, false, true);
                } else if (Stavka.PREPAID.equals(artikal.getOznakaProizvoda())) {
                    errorMap = openCardDataFetchAndSetup(racun, addStavkaProcessor, controller, errorMap, false, false);
                }
            }

            // The processor's own error is appended after any dialog errors, so a dialog error is
            // the one thrown.
            if (!UtilitiesText.isNullOrEmpty(addStavkaProcessor.getError())) {
                errorMap.add(addStavkaProcessor.getError());
            }

            if (!errorMap.isEmpty())
                throw new ProcessorException(errorMap.get(0));
        } else {
            throw new ProcessorException(BUNDLE, "error.artikalPrepaidKolicina1", new Object[0]);
        }
    }

    private void addForeignPMSPrepaid(RacuniController controller, Racun racun, Artikal artikal, AddStavkaProcessor addStavkaProcessor, boolean povratSrredstava) {
        Integer oznakaProizvoda = artikal.getOznakaProizvoda();
        // Only PREPAID, PREPAID_UPLATA and PREPAID_PAKET are handled for an external system; any
        // other mark returns without setup.
        if (!Stavka.PREPAID.equals(oznakaProizvoda) &&
                !Stavka.PREPAID_UPLATA.equals(oznakaProizvoda) &&
                !Stavka.PREPAID_PAKET.equals(oznakaProizvoda)) {
            return;
        }

        prepaidManager.checkRacunContainsPrepaidStavkeException(racun);

        // The external system from the arguments is stored on the bill before setup.
        racun.setVanjskiSustav(getFunctionArguments().getVanjskiSustav());

        // The card comes from the arguments as given; no lookup is done for an external system.
        PayCard payCard = getFunctionArguments().getPayCard();

        if (Stavka.PREPAID_UPLATA.equals(oznakaProizvoda) || Stavka.PREPAID_PAKET.equals(oznakaProizvoda)) {
            prepaidManager.performUplataSetup(racun, addStavkaProcessor, payCard);
        } else {
            prepaidManager.performPrepaidSetup(racun, addStavkaProcessor, payCard, controller, povratSrredstava);
        }
    }

    private List<String> openCardDataFetchAndSetup(final Racun racun, final AddStavkaProcessor addStavkaProcessor, final RacuniController controller, final List<String> errorMap, final boolean isUplata, final boolean isPovrat) {

        ParserProvider parserProvider = (ParserProvider) application.getBean("parserProvider");
        final CitanjeKarticePanel panel = new CitanjeKarticePanel(parserProvider, prepaidManager.getOrdermanCardReader(), prepaidManager.getNfcReader());
        // The dialog is modal, so setVisible below blocks until the listener disposes it, and
        // errorMap is filled before it is returned.
        final JDialog dialog = panel.getDialog(BUNDLE.getString("title.provjeraKartice"), true);
        panel.addCommitCancelListener (new CommitCancelListener<Object>() {

            @Override
            public void onCommit(CommitEvent<Object> e) {
                // The dialog is closed first, so the lookup and setup run after it is gone.
                try {
                    dialog.dispose();
                    PaycardProvjeraProcessor processor = prepaidManager.getProvjeraPaycardaProcessor();
                    processor.setCardNumber(panel.getParser().getParsed());
                    processor.setKasa(controller.getKasa());
                    processor.finish();

                    PayCard payCard = processor.getPaycard();
                    if (!payCard.isPrepaid()) {
                        // Not a prepaid card: the message is recorded and the method returns,
                        // leaving the finally block to report it.
                        errorMap.add("Nije prepaid kartica!");
                        return;
                    }

                    if (isUplata) {
                        prepaidManager.performUplataSetup(racun, addStavkaProcessor, payCard);
                    } else {
                        
                        // The balance check runs only for usage, not refunds, and only when the
                        // PAYCARD_IZNOS_CHECK parameter is enabled for the kasa.
                        if(!isPovrat && parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PAYCARD_IZNOS_CHECK)){
                            provjeriPaycard(payCard, controller);
                        }
                        
                        prepaidManager.performPrepaidSetup(racun, addStavkaProcessor, payCard, controller, isPovrat);
                    }
                } catch (Exception e1) {
                    // Any failure in lookup or setup is reduced to its message in errorMap, which
                    // the caller also throws after the dialog returns.
                    errorMap.add(e1.getMessage());
                } finally {
                    // The first error is reported here as well: thrown as UserException when the
                    // Orderman reader is disabled, otherwise shown in a touchscreen error dialog.
                    if (!errorMap.isEmpty())
                        if (!prepaidManager.getOrdermanCardReader().isEnabled())
                            throw new UserException(errorMap.get(0));
                        else
                            TouchscreenOptionDialog.showErrorDialog(ErrorManager.getParentWindow(), new UserException(errorMap.get(0)));
                }
            }

            @Override
            public void onCancel(CancelEvent e) {
                // Cancelling records an error, so addPrepaidStavka fails once the dialog has
                // closed.
                errorMap.add(BUNDLE.getString("error.prepaidKarticaNijeDodana"));
                dialog.dispose();
            }
        });

        // Fixed 270 by 150 dialog size, centered before it is shown.
        UtilitiesSwing.safeSetSize(dialog, 270, 150);
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);
        return errorMap;
    }
    
    private void provjeriPaycard(PayCard payCard, RacuniController controller){
        // A zero or negative balance is rejected with the balance as the message argument; e.g.
        // 0.00 fails while 0.01 goes on to the balance display.
        if (payCard.getIznosNaKartici().compareTo(BigDecimal.ZERO) <= 0) {
            throw new ProcessorException(BUNDLE, "message.nemaDovoljnoSredstavaNaKarticiTotalJe", new Object[]{payCard.getIznosNaKartici()});
        }
        prikaziStanjePaycarda(payCard, controller);
    }
    
    private void prikaziStanjePaycarda(PayCard payCard, RacuniController controller){
        // Shows the card balance by running the function registered as "PROVJERI_PAYCARD" with
        // this card.
        ProvjeriPaycardFunkcijaArguments functionArguments = ProvjeriPaycardFunkcijaArgumentsBuilder.getInstance()
                .createArguments();
        functionArguments.setPayCard(payCard);
        controller.executeFunkcija("PROVJERI_PAYCARD", "FUNKCIJA", functionArguments);
    }
}
