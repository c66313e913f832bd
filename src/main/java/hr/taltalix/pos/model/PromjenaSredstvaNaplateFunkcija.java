/*
 * Changes the payment method of an already paid, closed bill at a POS register. It first decides
 * whether the action is offered, through isEnabled and _isEnabled. It then opens a payment dialog,
 * and on commit promjenaNaplate picks a processor bean. That path either runs the change at once
 * or first asks for a password from a waiter holding the right. doPromjenaVrstePlacanja runs the
 * processor, either changing the payment without storno or printing a storno bill plus the new
 * bill, and resynchronizes MISH bills when the change fails. The authorizing waiter is kept in an
 * instance field between the authorization dialog and the processor run.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.ParserProvider;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.Utilities;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.persistence.MISHSupport;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.calc.RacunIznosCalculator;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.PromjenaSredstvaNaplateFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PromjenaSredstvaNaplateFunkcijaArguments;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.ui.AutorizacijaStornaPanel;
import hr.taltalix.pos.ui.PozivNaplata;

import java.awt.Frame;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import javax.swing.JDialog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Subclasses supply the processors for printing the storno bill, printing the new bill and MISH
 * synchronization; the availability checks, dialogs and processor sequencing live here.
 */
public abstract class PromjenaSredstvaNaplateFunkcija extends Funkcija<PromjenaSredstvaNaplateFunkcijaArguments, PromjenaSredstvaNaplateFunkcijaArgumentsBuilder> implements ApplicationContextAware {

    private static final Log LOGGER = LogFactory.getLog(PromjenaSredstvaNaplateFunkcija.class);

    private KagApplication         application;
    /**
     * Action whose right lets the logged-in waiter change the payment directly, and which an
     * authorizing waiter must also hold; it is read from the Spring context in
     * setApplicationContext, so the checks below fail with a NullPointerException if that has not
     * run.
     */
    private AkcijaKase             promjenaSredstvaNaplate;
    private AkcijaKase             pregledZatvorenihRacuna;
    private AkcijaKase             izradaRacunaAkcija;
    private RacunService           racunService;
    private ApplicationContext     applicationContext;
    private NaplataRacunaService   naplataRacunaService;
    private RacunIznosCalculator   racunIznosCalculator;
    private StavkaService          stavkaService;
    private KonobarService         konobarService;
    private AkcijaKonobaraService  akcijaKonobaraService;
    /**
     * Waiter who authorized the current change, handed to the processor via setAutorizirao; it is
     * null on the direct path and set from the entered password on the authorized path.
     */
    private Konobar                promjenuVrstePlacanjaAutorizirao;
    private ParserProvider         parserProvider;

    public PromjenaSredstvaNaplateFunkcija(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    public boolean isEnabled(RacuniController controller) {
        if (null == controller) {
            return false;
        }

        Racun racun = controller.getRacun();
        if (null != racun && racun.isPrepaid()) {
            return false;
        }

        return _isEnabled(controller, racun);
    }

    public boolean _isEnabled(RacuniController controller, Racun racun) {
        // Each check returns false as soon as it fails; the cheap controller and bill checks come
        // first, and the service lookups only run once the earlier ones pass.
        if (null == controller) {
            return false;
        }

        if (!controller.isDozvoljenRad()) {
            return false;
        }

        Kasa kasa = controller.getKasa();
        if (!kasa.isDozvoljenUnos()) {
            return false;
        }

        if (null == racun) {
            return false;
        }

        if (!controller.isZatvoreniRacuniMode()) {
            return false;
        }

        // Uses equals on the two dates, so only bills dated on the register's current working day
        // qualify.
        if (!racun.getDatum().equals(kasa.getDatum())) {
            return false;
        }

        // A bill paid in more than one payment cannot have its method changed.
        if (racun.getBrojNaplata() > 1) {
            return false;
        }

        if (racun.hasFiskaliziranaNapojnica()) {
            return false;
        }

        if (racun.isPrepaid()) {
            return false;
        }
        if (racun.containsOperaLoyalty()) {
            return false;
        }
        if (ParametarKaseType.GANTNER.equals(racun.getVanjskiSustav()) && racun.isPrepaid()) {
            return false;
        }

        // Computed here but only used at the end; either the waiter has the right or the register
        // parameter allows another waiter to authorize the change.
        boolean autorizacijaIliPravoPromjeneVrstePlacanja = controller.findCanDo(promjenaSredstvaNaplate.getName())
                || isAutorizacijaPromijeneNaplateEnabled();

        if (!checkIfStornoFiskalneNapojniceMoguc(racun, kasa)) {
            return false;
        }
        if (isIrn(kasa, racun)) {
            return false;
        }
        if (isNedozvoljenStornoRacunaSaObrVP(racun)) {
            return false;
        }
        // Besides the change right, the waiter must be able to view closed bills and create bills,
        // and the bill must be recorded as paid; with short-circuit evaluation, findNaplacen only
        // runs when all three rights pass.
        return autorizacijaIliPravoPromjeneVrstePlacanja
                && controller.findCanDo(pregledZatvorenihRacuna.getName())
                && controller.findCanDo(izradaRacunaAkcija.getName())
                && naplataRacunaService.findNaplacen(racun);

    }

    private boolean isNedozvoljenStornoRacunaSaObrVP(Racun racun) {
        // True only when the bill has an OBR payment type and it is either an Opera or Protel
        // bill, or PRO_VP_BEZ_STORNA is disabled. For example, a non-Opera bill with an OBR
        // payment and the parameter enabled gives false, so the function stays available.
        if (!isStornoRacunaWithObracunVPIncluded(racun)) {
            return false;
        }
        if (!isOperaRacun(racun)) {
            return !parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PRO_VP_BEZ_STORNA);
        }
        return true;
    }

    private boolean isOperaRacun(Racun racun) {
        // A bill without an external system counts as not Opera.
        ParametarKaseType vanjskiSustav = racun.getVanjskiSustav();
        if (Objects.isNull(vanjskiSustav)) {
            return false;
        }
        return vanjskiSustav.equals(ParametarKaseType.OPERA)
                || vanjskiSustav.equals(ParametarKaseType.PROTEL);
    }

    private boolean isIrn(Kasa kasa, Racun racun) {
         // On a non-AT register a bill with a non-empty PdZKI value blocks the change; on an AT
         // register the change is blocked when both ZastitniKod and PdZKI are null.
         if (!kasa.isAT()) {
             return !UtilitiesText.isNullOrEmpty(racun.getPdZKI());
         } else {
             return Objects.isNull(racun.getZastitniKod()) && Objects.isNull(racun.getPdZKI());
         }
    }

    private boolean isStornoRacunaWithObracunVPIncluded(Racun racun) {
        // Looks at every payment type recorded for the bill and stops at the first one marked as
        // OBR.
        return naplataRacunaService
                .findVrsteNaplate(racun).stream()
                .anyMatch(VrstaNaplate::isObr);
    }

    private String getCardTerminalData(Long racunId) {
        // Returns the description of the first payment that carries a card terminal invoice
        // number, or an empty string when none does; execute uses a non-empty result to block the
        // change.
        List<NaplataRacuna> naplate = naplataRacunaService.findNaplataRacunaList(racunId);
        for (NaplataRacuna naplataRacuna : naplate) {
            String terminalData = extractTerminalData(naplataRacuna);
            if (terminalData.isEmpty()) {
                continue;
            }
            return terminalData;
        }

        return "";
    }

    private String extractTerminalData(NaplataRacuna naplataRacuna) {
        // Without a terminal invoice number the payment is treated as not made through a card
        // terminal and yields an empty string.
        String cardTerminalInvoiceNumber = naplataRacuna
                .getDetaljVrijednostByIdWithNoException(DetaljiNaplateEnum.CARD_TERMINAL_INVOICE_NUMBER.getName());
        if (cardTerminalInvoiceNumber.isEmpty()) {
            return "";
        }
        String cardTerminalName = naplataRacuna
                .getDetaljVrijednostByIdWithNoException(DetaljiNaplateEnum.CARD_TERMINAL_TERMINAL_NAME.getName());

        // Fills the bundle pattern with the terminal name first and the invoice number second.
        return MessageFormat.format(BUNDLE.getString("label.terminalAndBrojPotvrdeKey"),
                                    cardTerminalName, cardTerminalInvoiceNumber);
    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        // Repeats the availability check because execute can be called directly, then adds the
        // checks that need a message for the user: open, unpaid or already storno bills and card
        // terminal payments.
        if (null == controller) {
            throw new IllegalStateException();
        }

        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }

        final Frame parentFrame = application.getPosMainWindow();
        final Racun r = controller.getRacun();
        // Paid status is checked again through the service, not just the bill's own open flag.
        if (r.isOtvoren() || !naplataRacunaService.findNaplacen(r)) {
            throw new UserException(BUNDLE, "error.racun.moraBitiNaplacen");
        }

        if (r.isStorniran()) {
            throw new UserException(BUNDLE, "error.racun.neSmijeBitiStorniran");
        }

        String cardTerminalData = getCardTerminalData(r.getId());
        // The message names the terminal and confirmation number so the operator can see which
        // card payment blocks the change.
        if (!cardTerminalData.isEmpty()) {
            throw new UserException(UtilitiesText.createMessage(BUNDLE, "error.nijeMoguceIzvrsitiFunkcijuZbogKarticnogTerminala", cardTerminalData));
        }

        final PozivNaplata pn = PozivNaplata.getPozivNaplata(   application,
                                                                racunIznosCalculator,
                                                                r,
                                                                stavkaService.findByRacun(r),
                                                                controller.getCjenik(),
                                                                controller.canChangePopust(),
                                                                r.getTotal() /* Promjena nacina placanja stornira račun */,
                                                                r.getIznosPopust(),
                                                                isDrugaNaplataAvailable(controller),
                                                                controller,
                                                                true,
                                                                false,
                                                                null,
                                                                controller.getNarudzbaGosta(r));
        // The change itself happens only when the payment dialog is committed; cancel just closes
        // the dialog.
        pn.addCommitCancelListener(new CommitCancelListener<Object>() {
            @Override
            public void onCommit(CommitEvent<Object> e) {
                // The dialog is disposed before the change runs, so error messages are shown over
                // the main window.
                pn.dispose();
                try {
                    promjenaNaplate(r, pn.getNaplataDataHolders(), pn.getRacunPrinter(), controller);
                    // The controller context is refreshed only after a successful change; on
                    // failure the controller bill was already reset inside
                    // doPromjenaVrstePlacanja.
                    controller.refreshContext();
                } catch (UserException e1) {
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info(e1.getMessage(), e1);
                    }
                    //kada je neuspjesna naplata ili storno, sinkroniziraj MISH racun
                    if (r.isRacunMishSyncronized()) {
                        // The payments are reloaded from the database by bill id, so the MISH sync
                        // uses the stored payments rather than those entered in the dialog.
                        List<NaplataDataHolder> naplataDataHolderList = naplataRacunaService.findNaplataDataHoldersByRacunId(r.getId());
                        sinkronizirajMishRacun(naplataDataHolderList, controller.getKasa(), controller.getKonobar(),
                                               controller.getRacun(), controller);
                    }
                    TouchscreenOptionDialog.showMessageDialog(parentFrame, e1.getMessage());
                }
            }

            @Override
            public void onCancel(CancelEvent event) {
                pn.dispose();
            }
        });
        // The listener is registered before setVisible, so a commit made as soon as the dialog
        // appears is still handled.
        UtilitiesSwing.safeSetSize(pn, 1280, 1024);
        UtilitiesSwing.centerOnScreen(pn);
        pn.setVisible(true);
    }

    private boolean checkIfStornoFiskalneNapojniceMoguc(Racun racun, Kasa kasa) {
        // A bill without a tip never blocks the change; one with a tip qualifies only on the
        // register's current date.
        if (Objects.isNull(racun.getNapojnicaIznos())) {
            return true;
        }

        return UtilitiesDate.isSameDate(kasa.getDatum(), racun.getDatum());
    }

    private boolean isPromjenaBezStorna(boolean promjenaBezStorna) {
        // True only when the register parameter is on and the processor also reported a change
        // without storno.
        if (!parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PRO_VP_BEZ_STORNA)) {
            return false;
        }

        return promjenaBezStorna;
    }

    protected void promjenaNaplate(Racun r, List<NaplataDataHolder> naplataRacunaHolderList, RacunPrinter racunPrinter, RacuniController controller) {
        PromjenaSredstvaNaplateRacunaProcessor promjenaSredstvaNaplateRacunaProcessor;
        // The Protel processor bean is used when the PROTEL parameter is on; in either case the
        // bean is fetched from the Spring context at each call.
        if (parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PROTEL)) {
            promjenaSredstvaNaplateRacunaProcessor = (PromjenaSredstvaNaplateRacunaProcessor) applicationContext.getBean("promjenaSredstvaNaplateRacunaProtelProcessor");
        } else {
            promjenaSredstvaNaplateRacunaProcessor = (PromjenaSredstvaNaplateRacunaProcessor) applicationContext.getBean("promjenaSredstvaNaplateRacunaProcessor");
        }

        // Authorization is needed only when the waiter lacks the right and the parameter allows
        // authorization; the method then returns at once and the change runs later from the
        // authorization dialog's commit.
        boolean isPotrebnaAutorizacija = !controller.findCanDo(promjenaSredstvaNaplate.getName()) && isAutorizacijaPromijeneNaplateEnabled();
        if (isPotrebnaAutorizacija) {
            showAuthorizationPanel(r, naplataRacunaHolderList, racunPrinter, controller, promjenaSredstvaNaplateRacunaProcessor,
                    this.application.getPosMainWindow());
            return;
        }

        // Clears an authorizer left over from an earlier authorized change, so the direct path
        // never records someone else as approver.
        promjenuVrstePlacanjaAutorizirao = null;
        doPromjenaVrstePlacanja(r, naplataRacunaHolderList, racunPrinter, controller, promjenaSredstvaNaplateRacunaProcessor);
    }

    private boolean isAutorizacijaPromijeneNaplateEnabled() {
        return parametriKaseService.isParametarKaseEnabled((ParametarKaseType.AUTORIZACIJA_PRO_NAP));
    }

    private void doPromjenaVrstePlacanja(Racun r, List<NaplataDataHolder> naplataRacunaHolderList, RacunPrinter racunPrinter, RacuniController controller, PromjenaSredstvaNaplateRacunaProcessor promjenaSredstvaNaplateRacunaProcessor) {
        final Kasa kasa = controller.getKasa();
        // Each processor input is set before finish; the processor also reads whether a change
        // without storno is allowed and may report a different value after finishing.
        promjenaSredstvaNaplateRacunaProcessor.setKasa(kasa);
        promjenaSredstvaNaplateRacunaProcessor.setKonobar(controller.getKonobar());
        promjenaSredstvaNaplateRacunaProcessor.setRacun(r);
        promjenaSredstvaNaplateRacunaProcessor.setRacunPrinter(racunPrinter);
        promjenaSredstvaNaplateRacunaProcessor.setNaplataRacunaList(naplataRacunaHolderList);
        promjenaSredstvaNaplateRacunaProcessor.setAutorizirao(promjenuVrstePlacanjaAutorizirao);
        promjenaSredstvaNaplateRacunaProcessor.setPromjenaBezStorna(
                parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PRO_VP_BEZ_STORNA));

        Racun racun = null;
        boolean promjenaBezStorna;
        try {
            promjenaSredstvaNaplateRacunaProcessor.finish();
            racun = promjenaSredstvaNaplateRacunaProcessor.getRacun();
            promjenaBezStorna = promjenaSredstvaNaplateRacunaProcessor.isPromjenaBezStorna();
        } catch (Exception e1) {
            racun = racunService.find(r);
            if (racun.isRacunMishSyncronized()) {
                sinkronizirajMishRacun(naplataRacunaHolderList, kasa, controller.getKonobar(), racun, controller);
            }
            throw new UserException(e1.getMessage(), e1);
        } finally {
            // Runs on both paths, so the controller shows either the processor's resulting bill or
            // the reloaded one before any exception propagates.
            controller.setRacun(racun, true);
        }

        // In the no-storno mode no storno bill exists, so nothing is printed.
        if (isPromjenaBezStorna(promjenaBezStorna)) {
            return;
        }

        final Racun storno = promjenaSredstvaNaplateRacunaProcessor.getStornoRacun();
        boolean isPotpisRequired = controller.isPotpisRequired(storno, naplataRacunaHolderList);
        boolean errorPrinting = false;

        // Print failures are collected into one message that starts with the bundle text, with
        // each entry written as bill number, colon and error. For example, if both prints fail it
        // holds the text, the storno bill entry, a comma and the new bill entry.
        StringBuilder stringBuilder = new StringBuilder(BUNDLE.getString("message.nijeUspijeloPrintanjeRacuna"));
        //print originalnog storno racuna
        if (null != racunPrinter && null != racun.getRedniBrojRacuna() && !storno.isNarudzba()) {
            PrintRacunProcessor printRacunProcessor = createPrintStornoRacunaProcessor();
            printRacunProcessor.setKasa(kasa);
            printRacunProcessor.setKonobar(controller.getKonobar());
            printRacunProcessor.setRacun(storno);
            printRacunProcessor.setRacunPrinter(racunPrinter);
            printRacunProcessor.setBrojKopija(1);
            printRacunProcessor.setPotpisRequired(isPotpisRequired);
            try {
                printRacunProcessor.finish();
            } catch (ProcessorException e) {
                errorPrinting = true;
                stringBuilder.append(storno.getRedniBrojRacuna());
                stringBuilder.append(":");
                stringBuilder.append(e.getMessage());
                LOGGER.error(BUNDLE.getString("message.nijeUspijeloPrintanjeRacuna") + storno.getRedniBrojRacuna() + ", " + e.getMessage());
            }
        }

        //print dijeteta promjene vrste placanja
        boolean isRacunPotpisRequired = controller.isPotpisRequired(racun, naplataRacunaHolderList);

        // The new bill is printed with the same payments that were entered in the dialog, and its
        // signature requirement is computed separately from the storno's.
        final PrintanjeRacunaProcessor printanjeRacunaProcessor = createPrintanjeRacunaProcessor();
        printanjeRacunaProcessor.setKasa(kasa);
        printanjeRacunaProcessor.setKonobar(controller.getKonobar());
        printanjeRacunaProcessor.setRacun(racun);
        printanjeRacunaProcessor.setRacunPrinter(racunPrinter);
        printanjeRacunaProcessor.setNaplateRacuna(naplataRacunaHolderList);
        printanjeRacunaProcessor.setPotpisRequired(isRacunPotpisRequired);
        try {
            printanjeRacunaProcessor.finish();
        } catch (ProcessorException e) {
            // A comma separates this entry only when the storno entry was already appended.
            if (errorPrinting) {
                stringBuilder.append(",");
            }

            errorPrinting = true;
            stringBuilder.append(racun.getRedniBrojRacuna());
            stringBuilder.append(":");
            stringBuilder.append(e.getMessage());
            LOGGER.error(BUNDLE.getString("message.nijeUspijeloPrintanjeRacuna") + racun.getRedniBrojRacuna() + ", " + e.getMessage());
        }

        // One dialog reports every failed print; successful prints show nothing.
        if (errorPrinting) {
            TouchscreenOptionDialog.showMessageDialog(stringBuilder.toString());
        }
    }

    private void showAuthorizationPanel(Racun racun,
                                        List<NaplataDataHolder> naplataRacunaHolderList,
                                        RacunPrinter racunPrinter,
                                        RacuniController controller,
                                        PromjenaSredstvaNaplateRacunaProcessor promjenaSredstvaNaplateRacunaProcessor,
                                        Frame parentFrame) {
        AutorizacijaStornaPanel panel = new AutorizacijaStornaPanel(parserProvider);
        // Modal dialog, so setVisible below blocks until it is committed or cancelled.
        JDialog dialog = panel.getDialog(parentFrame, BUNDLE.getString("title.autorizacija"), true);

        panel.addCommitCancelListener(new CommitCancelListener<Object>() {
            @Override
            public void onCommit(CommitEvent<Object> e) {
                dialog.dispose();
                // Looks up the waiter by the entered password on this register and stores the
                // result in the shared field before doPromjenaVrstePlacanja reads it.
                promjenuVrstePlacanjaAutorizirao = getKonobar(panel.getLozinkaKonobara(), controller.getKasa().getId());
                if (canPromjenaVrstePlacanja(promjenuVrstePlacanjaAutorizirao)) {
                    // Uses the same error handling as the payment dialog's commit in execute: log
                    // at info level, resync MISH from stored payments and show the message.
                    try {
                        doPromjenaVrstePlacanja(racun, naplataRacunaHolderList, racunPrinter, controller, promjenaSredstvaNaplateRacunaProcessor);
                    } catch (UserException e1) {
                        if (LOGGER.isInfoEnabled()) {
                            LOGGER.info(e1.getMessage(), e1);
                        }
                        //kada je neuspjesna naplata ili storno, sinkroniziraj MISH racun
                        if (racun.isRacunMishSyncronized()) {
                            List<NaplataDataHolder> naplataDataHolderList = naplataRacunaService.findNaplataDataHoldersByRacunId(racun.getId());
                            sinkronizirajMishRacun(naplataDataHolderList, controller.getKasa(), controller.getKonobar(),
                                                   controller.getRacun(), controller);
                        }
                        TouchscreenOptionDialog.showMessageDialog(parentFrame, e1.getMessage());
                    }
                } else {
                    TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "error.neuspjesnaAutorizacija");
                }
            }

            @Override
            public void onCancel(CancelEvent e) {
                dialog.dispose();
            }
        });

        UtilitiesSwing.safeSetSize(dialog, 1000, 700);
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);
    }

    private Boolean canPromjenaVrstePlacanja(Konobar promjenaVrstePlacanjaKonobar) {
        // No waiter matched the password, so authorization fails; otherwise the waiter must hold
        // the change-payment action.
        if (Objects.isNull(promjenaVrstePlacanjaKonobar)) {
            return false;
        }
        return akcijaKonobaraService.findCanDo(promjenaVrstePlacanjaKonobar, promjenaSredstvaNaplate);
    }

    private Konobar getKonobar(String lozinka, Long idKase) {
        // The password is hashed before the lookup, and waiters are matched only on the given
        // register.
        String lozinkaMD5 = Utilities.getMD5(lozinka);
        return konobarService.findByKasaLozinka(idKase, lozinkaMD5, true);
    }

    private void sinkronizirajMishRacun(List<NaplataDataHolder> naplataRacunaList, Kasa kasa, Konobar konobar,
            Racun racun, RacuniController controller) {

        // With no payments there is nothing to revert, so the processor is not created.
        if (naplataRacunaList.isEmpty()) {
            return;
        }

        MishSynchronizeProcessor mishSynchronizeProcessor = createMishSynchronizeProcessor();
        mishSynchronizeProcessor.setKasa(kasa);
        mishSynchronizeProcessor.setKonobar(konobar);
        mishSynchronizeProcessor.setRacun(racun);
        mishSynchronizeProcessor.setNaplataRacuna(naplataRacunaList);
        // Configured as a revert after a failed payment, not as a storno. Failures are not thrown,
        // so a sync problem does not hide the original error.
        mishSynchronizeProcessor.setAkcijaStorno(false);
        mishSynchronizeProcessor.setThrowExceptionOnFail(false);
        mishSynchronizeProcessor.setMishRevertType(MishSynchronizeProcessor.MISH_REVERT_TYPES.NEUSPJELA_NAPLATA);
        mishSynchronizeProcessor.finish();

        // Refreshes the controller with the bill passed in after synchronization.
        controller.setRacun(racun, true);
    }

    private void areAllPaymentsValid(List<NaplataRacuna> naplataDataHolderList) {
        for (NaplataRacuna naplataRacuna : naplataDataHolderList) {
            VrstaNaplate vrstaNaplate = naplataRacunaService.findVrstaNaplate(naplataRacuna);
            if (vrstaNaplate.getPluginTip() != VrstaNaplate.GOTOVINSKA_NAPLATA) {
                throw new UserException(BUNDLE, "error.racun.neSmijeSeMijenjatiSNaplatom",
                        new Object[]{vrstaNaplate.getNaziv()});
            }
        }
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

    private void rollbackIfAlternate(List<NaplataDataHolder> naplateHolders, Racun racun, Kasa kasa) throws UserException{
        boolean connectionTypeAlternate = ConnectionType.NOVA_VEZA.equals(MISHSupport.getCurrentConnectionType());
        if (!connectionTypeAlternate) {
            return;
        }
        boolean connectionTypeOffline = ConnectionType.FILE.equals(MISHSupport.getCurrentConnectionType());
        if (!isNaplataForComit(naplateHolders, connectionTypeOffline, racun, kasa)) {
            return;
        }

        if (connectionTypeOffline) {
            throw new IllegalStateException(BUNDLE.getString("error.naplata.neMozeBitiOdabranaNemaRecVeze"));
        }

        try {
            Connection connection = MISHSupport.getConnection();
            connection.rollback();
        } catch (SQLException e) {
            // neuspjeli rollback se ignorira
        }
    }

    private boolean isNaplataForComit(List<NaplataDataHolder> naplataDataHolder, Boolean ignoreCard,
            Racun racun, Kasa kasa) {
        // A prepaid bill or one with a card consumption mode always counts. Otherwise it counts
        // when the register has online transfer of turnover, or when any payment is OBR or of a
        // non-cash plugin type. With ignoreCard set, payments of plugin type -1 are skipped.
        if (!isRacunForComit(racun)) {
            if (kasa.getOnlinePrijepisPrometa()) {
                return true;
            }

            for (NaplataDataHolder dataHolder : naplataDataHolder) {
                VrstaNaplate vrstaNaplate = dataHolder.getVrstaNaplate();
                if (ignoreCard && vrstaNaplate.getPluginTip() == -1) {
                    continue;
                }

                if (dataHolder.getVrstaNaplate().isObr() || dataHolder.getVrstaNaplate().getPluginTip() != VrstaNaplate.GOTOVINSKA_NAPLATA) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    private boolean isRacunForComit(Racun racun) {
        // Prepaid bills and bills with a card consumption mode are the ones handled as needing a
        // commit.
        return racun.isPrepaid() || racun.isNacinPotrosnjeCardSet();
    }

    private Boolean isDrugaNaplataAvailable(RacuniController controller) {
        // A second payment method is offered only when the register allows several payments and
        // Protel mode is off; the result is passed to the payment dialog.
        return controller.getKasa().isViseNaplata()
                && !parametriKaseService.isParametarKaseEnabled(ParametarKaseType.PROTEL);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Spring calls this after construction. The actions, services and application are fetched
        // by bean name here, while the other services come in through the setters below.
        this.applicationContext = applicationContext;
        application = (KagApplication) applicationContext.getBean("kagApplication");
        promjenaSredstvaNaplate = (AkcijaKase) applicationContext.getBean("AKCIJA_PROMJENA_SREDSTVA_NAPLATE");
        pregledZatvorenihRacuna = (AkcijaKase) applicationContext.getBean("AKCIJA_PREGLED_ZATVORENIH_RACUNA");
        izradaRacunaAkcija = (AkcijaKase) applicationContext.getBean("AKCIJA_IZRADA_RACUNA");
        racunService = (RacunService) applicationContext.getBean("racunService");
        konobarService = (KonobarService) applicationContext.getBean("konobarService");
        akcijaKonobaraService = (AkcijaKonobaraService) applicationContext.getBean("akcijaKonobaraService");
    }

    protected abstract NaplataRacunaProcessor createNaplataRacunaProcessor();

    /**
     * Called once per synchronization, so each run configures its own processor.
     */
    protected abstract MishSynchronizeProcessor createMishSynchronizeProcessor();

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setRacunIznosCalculator(RacunIznosCalculator racunIznosCalculator) {
        this.racunIznosCalculator = racunIznosCalculator;
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    /**
     * Called for each change, giving a fresh processor for the storno bill print.
     */
    protected abstract PrintRacunProcessor createPrintStornoRacunaProcessor();

    /**
     * Called for each change, giving a fresh processor for printing the new bill.
     */
    protected abstract PrintanjeRacunaProcessor createPrintanjeRacunaProcessor();

    @Override
    protected PromjenaSredstvaNaplateFunkcijaArgumentsBuilder createBuilderInstance() {
        // Returns the shared builder instance from getInstance rather than creating one.
        return PromjenaSredstvaNaplateFunkcijaArgumentsBuilder.getInstance();
    }

    public void setParserProvider(ParserProvider parserProvider) {
        this.parserProvider = parserProvider;
    }

}
