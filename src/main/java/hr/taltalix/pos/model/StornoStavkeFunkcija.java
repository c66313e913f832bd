/*
 * Decides whether a register function may cancel (storno) a single item and, when it may, removes
 * that item from a bill or order. isEnabled chains checks on the register, the bill mode, the bill
 * lock, the guest-ordering (PSO) origin of the bill and the item itself. execute resolves the bill
 * and item from the function arguments, falling back to the controller, re-checks isEnabled and
 * then drives a RemoveStavkeProcessor. Collaborators arrive through setApplicationContext and the
 * three setters, and isEnabled and execute use them directly, so all of them must be set first.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StornoTipStavke;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.guestordering.PosGuestOrderingService;
import hr.taltalix.pos.model.functionarguments.builders.impl.StornoStavkeFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.StornoStavkeFunkcijaArguments;
import hr.taltalix.pos.prepaid.PrepaidManager;

import java.util.Arrays;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Storno stavke iz računa ili iz narudžbe
 */

@SuppressWarnings("serial")
public class StornoStavkeFunkcija extends Funkcija<StornoStavkeFunkcijaArguments, StornoStavkeFunkcijaArgumentsBuilder> implements ApplicationContextAware {

    /**
     * Kept so that execute can fetch a removeStavkeProcessor bean on each call;
     * setApplicationContext fills it together with application and printNarudzbaController.
     */
    private ApplicationContext applicationContext = null;
    private KagApplication application;
    private PrintNarudzbaController printNarudzbaController;
    private PrepaidManager prepaidManager;
    /**
     * Permission action whose name is checked through controller.findCanDo before an item from an
     * already sent order may be cancelled.
     */
    private AkcijaKase stornoNarudzbeAkcija;
    private PosGuestOrderingService guestOrderingService;

    public StornoStavkeFunkcija(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }


    /**
     * The item from the function arguments takes precedence; the controller's current item is used
     * only when the arguments carry none.
     */
    @Override
    public boolean isEnabled(RacuniController controller) {
        Konobar konobar = controller.getKonobar();
        Stavka argumentStavka = getFunctionArguments().getStavka();
        Stavka stavka = null == argumentStavka ? controller.getStavka() : argumentStavka;
        return isEnabled(controller, konobar, stavka);
    }

    /**
     * Returns true only when all of these hold: an item is present, the register allows input, the
     * controller is in open-bills mode, its current bill is not locked, PSO editing is allowed for
     * that bill, and the item is not an attachment (idStavkePriloga is null). An item of an
     * already sent order also needs the storno-order permission, while an unsent item needs none.
     * The bill-level checks always read controller.getRacun().
     */
    public boolean isEnabled(RacuniController controller, Konobar konobar, Stavka stavka) {
        if (null == controller) {
            return false;
        }
        return null != stavka &&
                controller.getKasa().isDozvoljenUnos() &&
                controller.isOtvoreniRacuniMode() &&
                !controller.getRacun().isRacunZakljucan() &&
                isDopustenaIzmjenaNarudzbePSO(controller.getRacun()) &&
                stavka.getIdStavkePriloga() == null && (
                (stavka.isPoslanaNarudzba() && controller.findCanDo(stornoNarudzbeAkcija.getName())) ||
                        !stavka.isPoslanaNarudzba());
    }

    /**
     * Bills not taken over from guest ordering are always editable. For a taken-over bill, a guest
     * order already marked as paid blocks the change; otherwise the register-wide
     * isDopustenaIzmjenaNarudzbePSO setting decides.
     */
    private boolean isDopustenaIzmjenaNarudzbePSO(Racun racun) {
        if (!racun.isRacunPreuzetIzPSO()) {
            return true;
        }
        if (isNaplacenaPSONarudzba(racun.getIdNarudzbeGosta())) {
            return false;
        }
        if (application.getKasaController().isDopustenaIzmjenaNarudzbePSO()) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same precedence as isEnabled: the order and item from the function arguments win
     * over the controller's current bill and item.
     */
    @Override
    public void execute(RacuniController controller) throws UserException {
        Racun argumentRacun = getFunctionArguments().getNarudzba();
        Racun racun = null == argumentRacun ? controller.getRacun() : argumentRacun;
        Stavka argumentStavka = getFunctionArguments().getStavka();
        Stavka stavka = null == argumentStavka ? controller.getStavka() : argumentStavka;
        execute(controller, controller.getKasa(), controller.getKonobar(), stavka, racun);
    }

    /**
     * The permission check calls isEnabled(controller), which resolves the item again from the
     * function arguments or the controller rather than from the stavka parameter.
     */
    public void execute(RacuniController controller, Kasa kasa, Konobar konobar, Stavka stavka, Racun racun) throws UserException {
        if (null == controller) {
            throw new IllegalStateException();
        }
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }

        // Looked up by name on every call instead of being held in a field. The processor is
        // configured through setters and then run by finish, so every setter must come before
        // finish.
        RemoveStavkeProcessor removeStavkeProcessor =
                (RemoveStavkeProcessor) applicationContext.getBean("removeStavkeProcessor");

        try {
            // Runs before the processor. When the item is a valid prepaid item, the prepaid is
            // taken off the whole bill, and that removal has already happened if finish later
            // throws.
            removePrepaidStavka(stavka, racun);
            removeStavkeProcessor.setKasa(kasa);
            removeStavkeProcessor.setKonobar(konobar);
            removeStavkeProcessor.setRacun(racun);
            removeStavkeProcessor.setStavka(stavka);
            // Marks the storno as manual (RUCNI).
            removeStavkeProcessor.setTipStorna(StornoTipStavke.RUCNI);
            removeStavkeProcessor.finish();
            // Listeners are notified only after finish returned without an exception.
            application.getKasaController().fireStavkeRemoved(racun, stavka);
            // ispis storna već poslane narudžbe
            if (stavka.isPoslanaNarudzba()) {
                // Prints for the register and the acting waiter's id, passing a one-element list
                // that holds the waiter id stored on the bill.
                printNarudzbaController.print(kasa, konobar.getId(), Arrays.asList(new Long[]{racun.getKonobarId()}));
            }
        } catch (ProcessorException e) {
            // Processor failures reach the caller as a UserException that carries the processor's
            // message and keeps the original exception as its cause.
            throw new UserException(e.getMessage(), e);
        }
    }

    private void removePrepaidStavka(Stavka stavka, Racun racun) {
        if (prepaidManager.isValidPrepaidStavka(stavka)) {
            prepaidManager.removePrepaidFromRacun(racun);
        }
    }

    /**
     * Loads the guest order by id through findById_2 and reports its paid flag.
     */
    private boolean isNaplacenaPSONarudzba(Long idNarudzbeGosta) {
        NarudzbaGosta narudzbaGosta = guestOrderingService.findById_2(idNarudzbeGosta);
        return narudzbaGosta.isOznakaPlaceno();
    }

    /**
     * Called by Spring when the bean is set up. Besides storing the context, it resolves the
     * kagApplication and printNarudzbaController beans by name, so both must exist in the context.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
        this.application = (KagApplication) applicationContext.getBean("kagApplication");
        this.printNarudzbaController = (PrintNarudzbaController) applicationContext.getBean("printNarudzbaController");
    }

    public void setPrepaidManager(PrepaidManager prepaidManager) {
        this.prepaidManager = prepaidManager;
    }

    public void setStornoNarudzbeAkcija(AkcijaKase stornoNarudzbeAkcija) {
        this.stornoNarudzbeAkcija = stornoNarudzbeAkcija;
    }

    public void setGuestOrderingService(PosGuestOrderingService guestOrderingService) {
        this.guestOrderingService = guestOrderingService;
    }

    @Override
    protected StornoStavkeFunkcijaArgumentsBuilder createBuilderInstance() {
        return StornoStavkeFunkcijaArgumentsBuilder.getInstance();
    }
}
