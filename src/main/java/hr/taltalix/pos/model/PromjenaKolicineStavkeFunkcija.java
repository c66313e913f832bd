/*
 * Decides whether the selected bill item's quantity may be changed, reads the new quantity from a
 * modal touchscreen panel, and applies it through a quantity-change processor bean fetched by name
 * from the Spring context. execute calls isEnabled, which delegates to _isEnabled and also stores
 * the waiter in a field that getPromjenaKolicineProcessor later hands to the processor, so a check
 * must run before the processor is built. When the global subsidy parameter is on, a prepaid bill
 * first has its prepaid item stornoed, the processor finishes, and the prepaid charge is added
 * back through the MISH_PREPAID function if the bill carries a card number. The subsidy limit may
 * then be recalculated.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.PrepaidFunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.PromjenaKolicineStavkeFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.builders.impl.StornoStavkeFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PrepaidFunctionArguments;
import hr.taltalix.pos.model.functionarguments.impl.PromjenaKolicineStavkeFunkcijaArguments;
import hr.taltalix.pos.prepaid.PrepaidManager;
import hr.taltalix.pos.ui.PromjenaKolicinePanel;

import java.awt.Dimension;
import java.awt.Frame;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Objects;

import javax.swing.JDialog;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class PromjenaKolicineStavkeFunkcija extends
        Funkcija<PromjenaKolicineStavkeFunkcijaArguments, PromjenaKolicineStavkeFunkcijaArgumentsBuilder> implements ApplicationContextAware {

    private KagApplication application;

    private ApplicationContext applicationContext;

    /**
     * Its name is the permission _isEnabled checks with findCanDo, so it must be injected before
     * any enable check runs.
     */
    private AkcijaKase izradaRacunaAkcija;

    private PrintNarudzbaController printNarudzbaController;

    /**
     * Overwritten by every isEnabled or _isEnabled call; getPromjenaKolicineProcessor reads it, so
     * the processor gets the waiter from the latest check, not the konobar argument of
     * promjenaKolicine.
     */
    private Konobar konobar;

    private PrepaidManager prepaidManager;

    private StavkaService stavkaService;

    public PromjenaKolicineStavkeFunkcija(final String naziv,
            final ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    public boolean isEnabled(final RacuniController controller) {
        if (null == controller) {
            return false;
        }
        konobar = controller.getKonobar();
        Racun racun = controller.getRacun();
        return _isEnabled(controller, konobar, racun, controller.getStavka());
    }

    /**
     * The reservation test reads the controller's current item rather than the stavka argument, so
     * a caller passing a different item is still blocked by a reserved selection.
     */
    public boolean _isEnabled(RacuniController controller, Konobar konobar, Racun racun, Stavka stavka) {
        if (null == controller) {
            return false;
        }
        if (controller.getStavka() != null && controller.getStavka().getIdRezervacije() != null) {
            return false;
        }

        this.konobar = konobar;
        boolean isPrepaid = false;

        if (Objects.nonNull(stavka)) {
            isPrepaid = stavka.isPrepaidOznakaProizvoda();
        }

        // All conditions must hold: not a prepaid product, till allows entry, open and unlocked
        // bill, PSO edits allowed, the bill-making permission, and an item that is present, not
        // stornoed and not an attachment; the racun null check comes before the calls on the
        // controller's bill.
        return (!isPrepaid &&
                controller.getKasa().isDozvoljenUnos()
                && null != racun
                && racun.isOtvoren()
                && !controller.getRacun().isRacunZakljucan()
                && isDopustenaIzmjenaNarudzbePSO(controller.getRacun())
                && controller.findCanDo(izradaRacunaAkcija.getName())
                && null != stavka
                && !stavka.isStornirana()
                && null == stavka.getIdStavkePriloga());
    }

    /**
     * Bills not taken over from PSO can always be edited; taken-over bills only when the till
     * controller permits PSO edits.
     */
    private boolean isDopustenaIzmjenaNarudzbePSO(Racun racun) {
        if (!racun.isRacunPreuzetIzPSO()) { //racun nije preuzet iz PSO i promjenu mozemo napraviti
            return true;
        }
        if (application.getKasaController().isDopustenaIzmjenaNarudzbePSO()) { //ako je racun preuzet iz PSO i promjena dopustena mozemo napraviti promjenu
            return true;
        }

        return false;
    }

    @Override
    public void execute(final RacuniController controller) throws UserException {
        if (Objects.isNull(controller)) {
            throw new IllegalStateException();
        }
        // Besides guarding, this refreshes the konobar field that the processor will receive.
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }
        final Stavka stavka = controller.getStavka();
        if (Objects.isNull(stavka)) {
            throw new IllegalStateException();
        }
        final Racun racun = controller.getRacun();
        // PROMJENA KOLICINE
        final Frame parentFrame = application.getPosMainWindow();
        // The panel starts from the current quantity, and its overrides let it offer removing the
        // item or the whole order only where STORNO_STAVKE or STORNO_NARUDZBE may run for this
        // controller.
        final PromjenaKolicinePanel panel = new PromjenaKolicinePanel(stavka.getKolicina()) {
            @Override
            protected boolean canRemoveStavka() {
                return controller.canExecuteFunkcija("STORNO_STAVKE", "FUNKCIJA");
            }

            @Override
            protected boolean canRemoveRacun() {
                return controller.canExecuteFunkcija("STORNO_NARUDZBE", "FUNKCIJA");
            }
        };
        // Without this permission the panel's sign button is made unavailable.
        if (!controller.findCanDo("RUCNI_UNOS_NEGATIVNE_KOLICINE")) {
            panel.predznakButtonAvailable(false);
        }
        // The dialog is modal, so setVisible at the end blocks until commit or cancel disposes it.
        // Sized before getDialog packs it: resized after that, centerOnScreen may still read the
        // packed size (X11 reports sizes late) and leave the buttons below the screen.
        panel.setPreferredSize(new Dimension(700, 700));
        final JDialog dialog = panel.getDialog(parentFrame,
                BUNDLE.getString("title.promjenaKolicine"), true);
        // Commit disposes the dialog before applying the quantity, so a UserException from the
        // change appears in a separate message dialog after the panel closes.
        panel.addCommitCancelListener(new CommitCancelListener<Object>() {
            @Override
            public void onCommit(final CommitEvent<Object> e) {
                dialog.dispose();
                try {
                    promjenaKolicine(racun, stavka, panel.getKolicina(),
                            controller.getKasa(), controller.getKonobar(),
                            controller, "FUNKCIJA");
                } catch (UserException e1) {
                    TouchscreenOptionDialog.showMessageDialog(e1.getMessage());
                }
            }

            @Override
            public void onCancel(final CancelEvent e) {
                dialog.dispose();
            }
        });
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);
    }

    /**
     * Zero is rejected; an unchanged quantity returns early, and since compareTo ignores scale, 2
     * and 2.00 count as unchanged, so nothing is stornoed, notified or reprinted.
     */
    protected void promjenaKolicine(final Racun racun, final Stavka stavka, final BigDecimal kolicina, final Kasa kasa,
            final Konobar konobar, final RacuniController controller, String guiType)
            throws UserException, ProcessorException {
        if (BigDecimal.ZERO.compareTo(kolicina) == 0) {
            throw new UserException(BUNDLE, "error.kolicinaMoraBitiRazlicitaOdNule");
        }
        if (stavka.getKolicina().compareTo(kolicina) == 0) {
            return;
        }
        String prepaidCardNumber = racun.getPrepaidCard();
        // The subsidy switch is read from the PREPAID parameters without a till, unlike the
        // per-till PSO price parameter.
        boolean isSubvencija = (parametriKaseService.findByTypeAndKey(ParametarKaseType.PREPAID, ParametarKaseKeyType.SUBVENCIJA)).getBooleanValue();
        //ako se radi o subvencija racunu potrebno je prvo ponistiti sva zaduzenja sa prepaid racuna
        final boolean prepaidUklonjen = isSubvencija && racun.isPrepaid();
        if (prepaidUklonjen) {
            // Removal depends on racun.isPrepaid(). Re-adding after a successful finish depends
            // only on a non-empty card number.
            removePrepaidStavka(controller, racun, guiType);
        }

        PromjenaKolicineStavkeProcessor promjenaKolicineStavkeProcessor = getPromjenaKolicineProcessor(kasa, stavka, kolicina);
        // Tells the finally block whether finish completed; it is set before addPrepaid, so a
        // later failure in addPrepaid or in the recalculation does not add the prepaid charge a
        // second time.
        boolean finishZavrsen = false;
        try {
            promjenaKolicineStavkeProcessor.finish();
            finishZavrsen = true;
            if (isSubvencija && !UtilitiesText.isNullOrEmpty(prepaidCardNumber)) {
                // Runs only after finish succeeds. If finish fails, the stornoed prepaid stavka is
                // added back in the finally block.
                addPrepaid(controller, prepaidCardNumber, racun, guiType);
            }
            // Recalculation is decided per till from the bill's till id; a limit breach throws a
            // UserException that passes the catch below but still runs the finally block.
            if (prepaidManager.isSubvencijaKontrola(racun.getKasaId()) && racun.isPrepaid()) {
                executeSubvencijaCalculatorProcessor(controller, racun);
            }
        } catch (ProcessorException e) {
            // Processor failures become UserExceptions with the same message, which the commit
            // handler in execute shows to the user.
            throw new UserException(e.getMessage(), e);
        } finally {
            if (!finishZavrsen && prepaidUklonjen && !UtilitiesText.isNullOrEmpty(prepaidCardNumber)) {
                addPrepaid(controller, prepaidCardNumber, racun, guiType);
            }
            // Runs whether the change succeeded or failed: listeners get the processor's item, and
            // an item whose order was already sent triggers a reprint for the bill's waiter,
            // issued under the konobar argument's id.
            application.getKasaController().fireKolicinaStavkeChanged(promjenaKolicineStavkeProcessor.getStavka());
            if (stavka.isPoslanaNarudzba()) {
                printNarudzbaController.print(kasa, konobar.getId(), Arrays.asList(new Long[]{racun.getKonobarId()}));
            }
        }
    }

    private void removePrepaidStavka(RacuniController racuniController, Racun racun, String guiType) {
        // A bill without a prepaid item leaves nothing to storno, so the method returns quietly.
        Stavka prepaidStavka = stavkaService.findPrepaidStavkaByRacunId(racun.getId());
        if (Objects.isNull(prepaidStavka)) return;
        // The storno goes through the controller's function dispatch with the same guiType, so it
        // follows that function's own rules.
        racuniController.executeFunkcija("STORNO_STAVKE", guiType, StornoStavkeFunkcijaArgumentsBuilder.getInstance()
                .withStavka(prepaidStavka)
                .createArguments());
    }

    private void addPrepaid(RacuniController racuniController, String cardNumber, Racun racun, String guiType) {
        // Builds MISH_PREPAID arguments with action type 4, no refund of funds, the card number
        // saved before the storno, and this bill.
        PrepaidFunctionArguments arguments = PrepaidFunctionArgumentsBuilder.getInstance()
                .setPrepaidActionType(4)
                .setPovratSredstava(false)
                .withCardNumber(cardNumber)
                .setRacun(racun)
                .createArguments();
        racuniController.executeFunkcija("MISH_PREPAID", guiType, arguments);
    }

    private PromjenaKolicineStavkeProcessor getPromjenaKolicineProcessor(Kasa kasa, Stavka stavka, BigDecimal kolicina) {
        // The bean is configured through setters on each change, with the waiter taken from the
        // konobar field and PSO price acceptance from the till's NARUDZBE_GOSTA parameter.
        PromjenaKolicineStavkeProcessor promjenaKolicineStavkeProcessor =
                (PromjenaKolicineStavkeProcessor) applicationContext.getBean("promjenaKolicineStavkeProcessor");

        promjenaKolicineStavkeProcessor.setKasa(kasa);
        promjenaKolicineStavkeProcessor.setKonobar(konobar);
        promjenaKolicineStavkeProcessor.setStavka(stavka);
        promjenaKolicineStavkeProcessor.setKolicina(kolicina);
        promjenaKolicineStavkeProcessor.setPrihvatCijenaIzPSONarudzbi(isPrihvatCijenaIzPSONarudzbi(kasa));

        return promjenaKolicineStavkeProcessor;
    }


    private void executeSubvencijaCalculatorProcessor(RacuniController racuniController, Racun racun) throws UserException {
        RacunSubvencijaRecalculatorProcessor recalculator =
                (RacunSubvencijaRecalculatorProcessor) application.getBean("racunSubvencijaRecalculatorProcessor");
        recalculator.setKonobar(racuniController.getKonobar());
        recalculator.setKasa(racuniController.getKasa());
        recalculator.setRacun(racun);
        // Runs with an empty list of payment holders; a non-empty error after finish is reported
        // as the subsidy-limit message instead of the processor's own text.
        recalculator.setNaplataDataHolders(new LinkedList<>(), false);
        recalculator.finish();
        String error = recalculator.getError();
        if (!UtilitiesText.isNullOrEmpty(error)) {
            throw new UserException(BUNDLE, "message.limitSubvencijePrekoracen");
        }
    }

    private boolean isPrihvatCijenaIzPSONarudzbi(Kasa kasa) {
        return parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.NARUDZBE_GOSTA, ParametarKaseKeyType.KORISTI_CIJENE_IZ_PSO_NARUDZBE).getBooleanValue();
    }

    /**
     * Spring calls this with the context; the application and print controller are fetched by bean
     * name here, and execute and promjenaKolicine both depend on them.
     */
    public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
        this.application = (KagApplication) applicationContext.getBean("kagApplication");
        this.printNarudzbaController = (PrintNarudzbaController) applicationContext.getBean("printNarudzbaController");
    }

    public void setIzradaRacunaAkcija(AkcijaKase izradaRacunaAkcija) {
        this.izradaRacunaAkcija = izradaRacunaAkcija;
    }

    public void setPrepaidManager(PrepaidManager prepaidManager) {
        this.prepaidManager = prepaidManager;
    }

    @Override
    protected PromjenaKolicineStavkeFunkcijaArgumentsBuilder createBuilderInstance() {
        return PromjenaKolicineStavkeFunkcijaArgumentsBuilder.getInstance();
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }
}
