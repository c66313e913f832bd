/*
 * Switches the cjenik assigned to the racun that the controller currently holds. isEnabled reads
 * the target cjenik and the checkPrepaid flag from the function arguments and passes them to
 * _isEnabled. _isEnabled runs a chain of guards that ends in canSetCjenik: the racun must belong
 * to the same kasa, the kasa must be in one-cjenik-per-racun mode, the cjenik must cover every
 * article, there must be no nacinPotrosnjeCard, and the napojnica and guest-ordering rules must
 * pass. execute repeats the isEnabled check, fills a changeCjenikRacunaProcessor bean, runs it,
 * fires the change event and prints orders. setApplicationContext and both setters must run before
 * any check, because the guards call into the services they supply.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.guestordering.PosGuestOrderingService;
import hr.taltalix.pos.model.functionarguments.builders.impl.PromjenaCjenikaRacunaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PromjenaCjenikaRacunaFunkcijaArguments;

import java.util.Arrays;
import java.util.Objects;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class PromjenaCjenikaRacunaFunkcija
        extends
            Funkcija<PromjenaCjenikaRacunaFunkcijaArguments, PromjenaCjenikaRacunaFunkcijaArgumentsBuilder>
        implements
            ApplicationContextAware {

    /**
     * Kept so that a processor bean can be fetched from the context on each execute call, instead
     * of being held in a field.
     */
    private ApplicationContext applicationContext;

    private KagApplication application;
    private PrintNarudzbaController printNarudzbaController;

    private StavkaService stavkaService;

    private PosGuestOrderingService guestOrderingService;

    public PromjenaCjenikaRacunaFunkcija(String naziv,
                                         ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    public boolean isEnabled(final RacuniController controller) {
        if (null == controller) {
            return false;
        }
        // When checkPrepaid is false, prepaid racuni are not blocked by the check in _isEnabled.
        boolean checkPrepaid = getFunctionArguments().isCheckPrepaid();
        Cjenik cjenik = getFunctionArguments().getCjenik();
        Kasa kasa = controller.getKasa();
        Racun racun = controller.getRacun();
        return _isEnabled(controller, kasa, racun, cjenik, checkPrepaid);
    }

    public boolean _isEnabled(final RacuniController controller, Kasa kasa,
                              final Racun racun, final Cjenik cjenik,
                              final boolean checkPrepaid) {
        if (Objects.isNull(controller)) {
            return false;
        }
        if (Objects.isNull(racun)) {
            return false;
        }
        if (Objects.isNull(cjenik)) {
            return false;
        }
        if (racun.isPrepaid() && checkPrepaid) {
            return false;
        }
        // kasa is used without a null check, so callers must pass a non-null kasa.
        if (!kasa.isDozvoljenUnos()) {
            return false;
        }
        // The permission is looked up under the literal action name IZRADA_RACUNA.
        if (!controller.findCanDo("IZRADA_RACUNA")) {
            return false;
        }
        if (!canSetCjenik(kasa, racun, cjenik)) {
            return false;
        }
        return true;
    }

    private boolean canSetCjenik(Kasa kasa, final Racun racun,
                                 final Cjenik cjenik) {
        // Compares ids with equals on the kasa id, so a racun opened on another kasa is rejected
        // even when every other rule passes.
        if (!kasa.getId().equals(racun.getKasaId())) {
            return false;
        }
        if (!kasa.isJedanCjenikPoRacunu()) {
            return false;
        }
        if (!cjenikContainsArtikli(racun, cjenik)) {
            return false;
        }
        // A racun that already has a nacinPotrosnjeCard value keeps its cjenik; only a null or
        // empty value lets the change go ahead.
        if (!UtilitiesText.isNullOrEmpty(racun.getNacinPotrosnjeCard())) {
            return false;
        }
        if (!isDozvoljenoDodavanjeNapojniceZaOdredeniCjenik(cjenik, racun)) {
            return false;
        }
        if (!isDozvoljenoZaPSONarudzbe(racun)) {
            return false;
        }
        return true;
    }

    private boolean isNaplacenaPSONarudzba(final Racun racun) {
        if (Objects.nonNull(racun.getIdNarudzbeGosta())) {
            // The guest order is loaded by id and its paid flag decides the result; a racun with
            // no guest order id counts as unpaid.
            NarudzbaGosta narudzbaGosta = guestOrderingService.findById_2(racun.getIdNarudzbeGosta());
            return narudzbaGosta.isOznakaPlaceno();
        }
        return false;
    }

    private boolean isDozvoljenoZaPSONarudzbe(final Racun racun) {
        if (!racun.isRacunPreuzetIzPSO()) {
            return true;
        }

        // A guest order that is already paid locks the cjenik even when DEFAULT_CJENIK_GOSTA is
        // enabled.
        if (isNaplacenaPSONarudzba(racun)) {
            return false;
        }

        // Moze mjenjati cjenik samo ako je zadan parametar u kasi DEFAULT_CJENIK_GOSTA
        boolean koristiZadaniCjenikKaseZaPSO = parametriKaseService
                .isParametarKaseEnabled(ParametarKaseType.DEFAULT_CJENIK_GOSTA);
        if (!koristiZadaniCjenikKaseZaPSO) {
            return false;
        }

        return true;
    }

    private boolean isDozvoljenoDodavanjeNapojniceZaOdredeniCjenik(Cjenik cjenik, Racun racun) {
        // A racun with no napojnica passes at once, so the per-cjenik restriction only applies
        // once a tip is present.
        if (!racunContainsNapojnica(racun)) {
            return true;
        }
        if (application.getKasaController()
                .isNedozvoljenoDodavanjeNapojniceZaCjenik(cjenik.getId())) {
            return false;
        }
        return true;
    }

    private boolean racunContainsNapojnica(Racun racun) {
        // The tip product code is read for the application's kasa, not for the kasa passed to the
        // guards.
        String sifraNapojnice = getSifraProizvodaNapojnice(
                application.getKasa());
        // With no product code configured, the tip can only be seen through napojnicaIznos, so any
        // non-null amount counts as a tip. With a code, the racun's stavke are searched for that
        // product.
        if (UtilitiesText.isNullOrEmpty(sifraNapojnice)) {
            return (Objects.nonNull(racun.getNapojnicaIznos()));
        }
        return stavkaService.containsNapojnicaRacuna(application.getKasa(),
                racun, sifraNapojnice);
    }

    private String getSifraProizvodaNapojnice(final Kasa kasa) {
        // Reads the SIFRA_PROIZVODA key of the RAD_S_NAPOJNICOM parameter for this kasa and
        // returns its text value.
        ParametarKase parametarKase = parametriKaseService.findByKasaTypeAndKey(
                kasa, ParametarKaseType.RAD_S_NAPOJNICOM,
                ParametarKaseKeyType.SIFRA_PROIZVODA);
        return parametarKase.getTextValue();
    }

    private boolean cjenikContainsArtikli(final Racun racun,
                                          final Cjenik cjenik) {
        return stavkaService.findCjenikSadrziSveArtikle(racun, cjenik);
    }

    public void execute(final RacuniController controller)
            throws UserException {
        if (null == controller) {
            throw new IllegalStateException();
        }
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE,
                    "error.nijeMoguceIzvrsitiFunkciju");
        }
        // Only the argument cjenik is null-checked here; a null cjenik already fails isEnabled, so
        // this branch is reached only if the arguments change between the two reads.
        Cjenik cjenik = getFunctionArguments().getCjenik();
        if (null == cjenik) {
            throw new IllegalStateException();
        }

        Kasa kasa = controller.getKasa();
        Konobar konobar = controller.getKonobar();
        Racun racun = controller.getRacun();

        // A null napomena is passed, so a change started from the menu carries no note.
        execute(controller, kasa, konobar, racun, cjenik, null);
    }

    public void execute(final RacuniController controller, Kasa kasa,
                        Konobar konobar, Racun racun, Cjenik cjenik,
                        String napomena)
            throws UserException {
        if (null == controller) {
            throw new IllegalStateException();
        }
        // The guard uses the controller's racun and the argument cjenik, not the racun and cjenik
        // parameters of this overload.
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE,
                    "error.nijeMoguceIzvrsitiFunkciju");
        }

        // The npCard value comes from the function arguments even when the other values are passed
        // in directly.
        String npCard = getFunctionArguments().getNpCard();

        ChangeCjenikRacunaProcessor changeCjenikRacunaProcessor = (ChangeCjenikRacunaProcessor) applicationContext
                .getBean("changeCjenikRacunaProcessor");
        changeCjenikRacunaProcessor.setKasa(kasa);
        changeCjenikRacunaProcessor.setKonobar(konobar);
        changeCjenikRacunaProcessor.setRacun(racun);
        changeCjenikRacunaProcessor.setNPCard(npCard);
        changeCjenikRacunaProcessor.setCjenik(cjenik);
        changeCjenikRacunaProcessor.setNapomena(napomena);

        try {
            changeCjenikRacunaProcessor.finish();
            // The racun is replaced with the processor's result, so the change event and printing
            // see the updated racun.
            racun = changeCjenikRacunaProcessor.getRacun();
            application.getKasaController().fireCjenikChanged(racun);

            // Prints for this kasa on behalf of the acting konobar, limited to a single-element
            // list holding the racun's own konobarId.
            printNarudzbaController.print(kasa, konobar.getId(),
                    Arrays.asList(racun.getKonobarId()));
        } catch (final ProcessorException e) {
            // The controller context is refreshed before the processor message is rethrown, so the
            // screen does not keep a half-applied state.
            controller.refreshContext();
            throw new UserException(e.getMessage(), e);
        }
    }

    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        // Spring calls this once after construction; the application and print controller beans
        // are resolved here and reused by every later call.
        this.applicationContext = applicationContext;
        this.application = (KagApplication) applicationContext
                .getBean("kagApplication");
        this.printNarudzbaController = (PrintNarudzbaController) applicationContext
                .getBean("printNarudzbaController");
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    public void setGuestOrderingService(PosGuestOrderingService guestOrderingService) {
        this.guestOrderingService = guestOrderingService;
    }

    /**
     * A menu parameter names one of the kasa's active cjenici.
     */
    @Override
    protected PromjenaCjenikaRacunaFunkcijaArgumentsBuilder createBuilderInstance() {
        return PromjenaCjenikaRacunaFunkcijaArgumentsBuilder.getInstance()
                .withCjenici(application.getKasaController().getAktivniCjenici());
    }

}
