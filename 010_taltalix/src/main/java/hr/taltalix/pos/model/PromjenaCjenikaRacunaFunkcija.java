/*
 * Changes the price list (cjenik) of the bill open in a RacuniController. isEnabled reads the
 * cjenik and prepaid flag from the function arguments and the kasa and bill from the controller,
 * then hands them to _isEnabled, which runs a chain of checks. execute repeats that check, fetches
 * a changeCjenikRacunaProcessor bean by name, configures it and finishes it, then notifies the
 * kasa controller and prints orders. The application and print controller are looked up only in
 * setApplicationContext, and stavkaService only arrives through its setter, so both must run
 * before any check or execution.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.PromjenaCjenikaRacunaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PromjenaCjenikaRacunaFunkcijaArguments;

import java.util.Arrays;
import java.util.Objects;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class PromjenaCjenikaRacunaFunkcija extends Funkcija<PromjenaCjenikaRacunaFunkcijaArguments, PromjenaCjenikaRacunaFunkcijaArgumentsBuilder> implements ApplicationContextAware {

    private ApplicationContext applicationContext;
    /**
     * Set in setApplicationContext from the "kagApplication" bean; the tip checks and the
     * cjenik-changed event go through it.
     */
    private KagApplication application;
    private PrintNarudzbaController printNarudzbaController;
    /**
     * Injected by setStavkaService; used for the item and tip queries on the bill.
     */
    private StavkaService stavkaService;

    public PromjenaCjenikaRacunaFunkcija(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    public boolean isEnabled(RacuniController controller) {
        // A missing controller yields false here instead of failing on getKasa below.
        if (null == controller) {
            return false;
        }

        final boolean checkPrepaid = getFunctionArguments().isCheckPrepaid();
        final Cjenik cjenik = getFunctionArguments().getCjenik();
        final Kasa kasa = controller.getKasa();
        final Racun racun = controller.getRacun();

        return _isEnabled(controller, kasa, racun, cjenik, checkPrepaid);
    }

    /**
     * Checks run in order and the first failing one returns false. Only controller, racun and
     * cjenik are null-checked, so kasa must be non-null when this is reached.
     */
    public boolean _isEnabled(RacuniController controller, Kasa kasa, Racun racun, Cjenik cjenik, boolean checkPrepaid) {
        if (Objects.isNull(controller)) {
            return false;
        }

        if (Objects.isNull(racun)) {
            return false;
        }

        if (Objects.isNull(cjenik)) {
            return false;
        }

        // Prepaid bills are refused only when the argument asks for the prepaid check; with
        // checkPrepaid false they pass.
        if (racun.isPrepaid() && checkPrepaid) {
            return false;
        }

        if (!kasa.isDozvoljenUnos()) {
            return false;
        }

        // The logged-in user needs the "IZRADA_RACUNA" permission.
        if (!controller.findCanDo("IZRADA_RACUNA")) {
            return false;
        }

        return canSetCjenik(kasa, racun, cjenik);
    }

    private boolean canSetCjenik(Kasa kasa, Racun racun, Cjenik cjenik) {
        // Only bills opened on this kasa qualify; the kasa id must be non-null because equals is
        // called on it.
        if (!kasa.getId().equals(racun.getKasaId())) {
            return false;
        }

        // The change is only offered when the kasa is set up for a single price list per bill.
        if (!kasa.isJedanCjenikPoRacunu()) {
            return false;
        }

        if (!cjenikContainsArtikli(racun, cjenik)) {
            return false;
        }

        // A bill that already carries a nacin potrosnje card value keeps its current price list.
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

    /**
     * Bills not taken over from PSO always pass; bills from PSO pass only while the
     * DEFAULT_CJENIK_GOSTA kasa parameter is enabled.
     */
    private boolean isDozvoljenoZaPSONarudzbe(Racun racun) {
        if (!racun.isRacunPreuzetIzPSO()) {
            return true;
        }
        final boolean koristiZadaniCjenikKaseZaPSO = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.DEFAULT_CJENIK_GOSTA);

        if (!koristiZadaniCjenikKaseZaPSO) {
            return false;
        }
        return true;
    }

    /**
     * The tip restriction applies only when the bill has a tip; the kasa controller then decides
     * by cjenik id whether that price list may carry one.
     */
    private boolean isDozvoljenoDodavanjeNapojniceZaOdredeniCjenik(Cjenik cjenik, Racun racun) {
        if (!racunContainsNapojnica(racun)) {
            return true;
        }

        if (application.getKasaController().isNedozvoljenoDodavanjeNapojniceZaCjenik(cjenik.getId())) {
            return false;
        }

        return true;
    }

    /**
     * With no tip product code configured, a bill counts as tipped when napojnicaIznos is
     * non-null. Otherwise stavkaService looks for items with that code on the bill.
     */
    private boolean racunContainsNapojnica(Racun racun) {
        final String sifraNapojnice = getSifraProizvodaNapojnice(application.getKasa());
        if (UtilitiesText.isNullOrEmpty(sifraNapojnice)) {
            return Objects.nonNull(racun.getNapojnicaIznos());
        }
        return stavkaService.containsNapojnicaRacuna(application.getKasa(), racun, sifraNapojnice);
    }

    private String getSifraProizvodaNapojnice(Kasa kasa) {
        // The RAD_S_NAPOJNICOM / SIFRA_PROIZVODA parameter must exist, since getTextValue is
        // called on the result without a null check.
        ParametarKase parametarKase = parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.RAD_S_NAPOJNICOM, ParametarKaseKeyType.SIFRA_PROIZVODA);
        return parametarKase.getTextValue();
    }

    private boolean cjenikContainsArtikli(Racun racun, Cjenik cjenik) {
        return stavkaService.findCjenikSadrziSveArtikle(racun, cjenik);
    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        if (null == controller) {
            throw new IllegalStateException();
        }

        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }

        final Cjenik cjenik = getFunctionArguments().getCjenik();
        if (null == cjenik) {
            throw new IllegalStateException();
        }

        final Kasa kasa = controller.getKasa();
        final Konobar konobar = controller.getKonobar();
        final Racun racun = controller.getRacun();

        execute(controller, kasa, konobar, racun, cjenik);
    }

    /**
     * The isEnabled check below reads the controller and the function arguments, not the kasa,
     * racun and cjenik passed in. Those passed values are used only for the processor and the
     * printing.
     */
    public void execute(RacuniController controller, Kasa kasa, Konobar konobar, Racun racun, Cjenik cjenik) throws UserException {
        if (null == controller) {
            throw new IllegalStateException();
        }

        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }

        // A non-empty card from the arguments is written onto the bill before the processor runs;
        // a null or empty one leaves the bill's value as it is.
        final String npCard = getFunctionArguments().getNpCard();
        if (!UtilitiesText.isNullOrEmpty(npCard)) {
            racun.setNacinPotrosnjeCard(npCard);
        }

        // The processor is fetched from the application context by name on every call and
        // configured through its setters before finish.
        final ChangeCjenikRacunaProcessor changeCjenikRacunaProcessor = (ChangeCjenikRacunaProcessor) applicationContext.getBean("changeCjenikRacunaProcessor");

        changeCjenikRacunaProcessor.setKasa(kasa);
        changeCjenikRacunaProcessor.setKonobar(konobar);
        changeCjenikRacunaProcessor.setRacun(racun);
        changeCjenikRacunaProcessor.setCjenik(cjenik);
        try {
            changeCjenikRacunaProcessor.finish();
            // From here on the bill returned by the processor is used, for the event and for its
            // konobar id.
            racun = changeCjenikRacunaProcessor.getRacun();

            application.getKasaController().fireCjenikChanged(racun);

            // Prints orders for this kasa with the current waiter's id and a one-element list
            // holding the bill's own konobar id.
            printNarudzbaController.print(kasa, konobar.getId(), Arrays.asList(new Long[]{racun.getKonobarId()}));

        } catch (ProcessorException e) {
            // On a processor failure the controller context is refreshed and the message is
            // rethrown as a UserException; the event and the printing are skipped.
            controller.refreshContext();
            throw new UserException(e.getMessage(), e);
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
        application = (KagApplication) applicationContext.getBean("kagApplication");
        printNarudzbaController = (PrintNarudzbaController) applicationContext.getBean("printNarudzbaController");
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    @Override
    protected PromjenaCjenikaRacunaFunkcijaArgumentsBuilder createBuilderInstance() {
        return PromjenaCjenikaRacunaFunkcijaArgumentsBuilder.getInstance();
    }

}
