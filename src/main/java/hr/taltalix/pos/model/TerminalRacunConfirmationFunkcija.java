/*
 * Confirms a closed bill paid through a card terminal. It records a terminal-confirmation payment
 * detail and prints the bill, or, when the bill is part of a payment-method change, it prints the
 * storno bill and then confirms and prints the new bill. The entry point is execute, which checks
 * isEnabled and passes the controller's default printer to executeConfirmation. The real work goes
 * to injected processors and services, and each processor is one shared instance, so all its
 * setters must run before its finish. When printing stops to wait for a signature, print asks the
 * user and tries again.
 */
package hr.taltalix.pos.model;

import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.TerminalRacunConfirmationFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.TerminalRacunConfirmationFunkcijaArguments;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.List;
import java.util.Objects;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class TerminalRacunConfirmationFunkcija extends Funkcija<TerminalRacunConfirmationFunkcijaArguments, TerminalRacunConfirmationFunkcijaArgumentsBuilder> implements ApplicationContextAware {

    /**
     * Used only as the parent window of the signature dialog. It is filled in by
     * setApplicationContext.
     */
    private KagApplication application;
    protected NaplataRacunaService naplataRacunaService;
    private SaveDetaljNaplateProcessor saveDetaljNaplateProcessor;
    private PrintanjeRacunaProcessor printanjeRacunaProcessor;
    private PrintRacunProcessor printRacunProcessor;
    private RacunService racunService;

    public TerminalRacunConfirmationFunkcija(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }


    @Override
    public boolean isEnabled(RacuniController controller) {
        Racun racun = controller.getRacun();
        return _isEnabled(controller, racun);
    }

    /**
     * Enabled only when both the controller and the bill exist and the bill is no longer open. A
     * bill whose isOtvoren is true gives false.
     */
    public boolean _isEnabled(RacuniController controller, Racun racun) {
        if (Objects.isNull(controller)) {
            return false;
        }
        if (Objects.isNull(racun)) {
            return false;
        }
        if (racun.isOtvoren()) {
            return false;
        }

        return true;
    }


    @Override
    public void execute(RacuniController controller) throws UserException {
        // A missing controller is a programming error, not a user error, so it gets an unchecked
        // exception instead of the localized UserException used below.
        if (null == controller) {
            throw new IllegalStateException();
        }
        if(!isEnabled(controller)){
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }
        Racun racun = controller.getRacun();
        executeConfirmation(racun, controller.getKasaController().getDefaultRacunPrinter(), controller);
    }

    protected void executeConfirmation(Racun racun, RacunPrinter racunPrinter, RacuniController controller) throws UserException {
        // Looks up by bill id the bills that belong to a payment-method change. The size of this
        // list picks the path below.
        List<Racun> racuniIncludedInPromjenaVP = racunService.findRacuniIncludedInPromjenaVP(racun.getId());
        if (isRacunTerminalConfirmation(racuniIncludedInPromjenaVP)) {
            saveDetaljNaplate(racun);
            printOrSendViaMail(racun, naplataRacunaService.findNaplataDataHoldersByRacunId(racun.getId()), racunPrinter, controller);
            return;
        }
        // Reached only when the list has two or more entries.
        printPromjenaVP(racunPrinter, controller, racuniIncludedInPromjenaVP);
    }

    private void printPromjenaVP(RacunPrinter racunPrinter, RacuniController controller, List<Racun> racuniIncludedInPromjenaVP) {
        // Index 0 is printed as the storno and index 1 is the new bill that gets the confirmation.
        // Entries after index 1 are not read.
        Racun storno = racuniIncludedInPromjenaVP.get(0);
        printStorno(storno, racunPrinter, controller);

        Racun noviRacun = racuniIncludedInPromjenaVP.get(1);
        saveDetaljNaplate(noviRacun);
        List<NaplataDataHolder> naplataRacunaHolderList = naplataRacunaService.findNaplataDataHoldersByRacunId(noviRacun.getId());
        boolean hasToBeSendToInvoicePreview = controller.hasToBeSendToInvoicePreview(noviRacun, naplataRacunaHolderList);
        print(noviRacun, naplataRacunaHolderList, racunPrinter, hasToBeSendToInvoicePreview, false, controller);
    }

    private void printStorno(Racun storno, RacunPrinter racunPrinter, RacuniController controller) {
        printRacunProcessor.setKasa(controller.getKasa());
        printRacunProcessor.setKonobar(controller.getKonobar());
        printRacunProcessor.setRacun(storno);
        printRacunProcessor.setRacunPrinter(racunPrinter);
        // The storno is printed in exactly one copy.
        printRacunProcessor.setBrojKopija(1);
        printRacunProcessor.finish();
    }


    private boolean isRacunTerminalConfirmation(List<Racun> racuniIncludedInPromjenaVP) {
        // A null, empty or single-entry list means a plain terminal confirmation. For example, a
        // list of size 2 returns false and goes to printPromjenaVP.
        return Objects.isNull(racuniIncludedInPromjenaVP) || racuniIncludedInPromjenaVP.isEmpty() || racuniIncludedInPromjenaVP.size() == 1;
    }

    private void printOrSendViaMail(Racun racun, List<NaplataDataHolder> naplateRacuna, RacunPrinter racunPrinter, RacuniController controller) {
        boolean hasToBeSendToInvoicePreview = controller.hasToBeSendToInvoicePreview(racun, naplateRacuna);
        print(racun, naplateRacuna, racunPrinter, hasToBeSendToInvoicePreview, false, controller);
    }

    /**
     * Every setter is called again on each attempt, because the processor instance is shared and
     * may still hold values from an earlier bill or attempt.
     */
    private void print(Racun racun, List<NaplataDataHolder> naplataDataHolders, RacunPrinter racunPrinter, boolean hasToBeSendToInvoicePreview, boolean forcePrintWithoutSignature, RacuniController controller) {
        Kasa kasa = controller.getKasa();
        Konobar konobar = controller.getKonobar();
        boolean isPotpisRequired = controller.isPotpisRequired(racun, naplataDataHolders);

        printanjeRacunaProcessor.setKasa(kasa);
        printanjeRacunaProcessor.setKonobar(konobar);
        printanjeRacunaProcessor.setRacun(racun);
        printanjeRacunaProcessor.setKonobar(konobar);
        printanjeRacunaProcessor.setRacunPrinter(racunPrinter);
        printanjeRacunaProcessor.setNaplateRacuna(naplataDataHolders);
        printanjeRacunaProcessor.setPotpisRequired(isPotpisRequired);
        printanjeRacunaProcessor.hasToBeSendToInvoicePreview(hasToBeSendToInvoicePreview);
        printanjeRacunaProcessor.hasToBePrintAfterInvoicePreview(controller.getKasaController().isIspisRacunaInvoicePreviewEnabled());
        printanjeRacunaProcessor.forcePrintWithoutSignature(forcePrintWithoutSignature);
        printanjeRacunaProcessor.finish();
        // If finish returns without completing, the print is waiting for a signature. The bill is
        // put back on the controller before the user is asked.
        if (!printanjeRacunaProcessor.isPrintFinished()) {
            // printing waits for a signature: ask the user and retry, possibly without the signature
            controller.setRacun(racun, true);
            // If the answer is YES and no force was given, withoutSignature is false and the retry
            // waits for the signature again. Any other answer gives true. Once force is true it
            // stays true in every later retry. Invoice preview is passed as false, so it is not
            // requested again.
            boolean withoutSignature = (TouchscreenOptionDialog.YES != resolveNoPotpisFound()) || forcePrintWithoutSignature;
            print(racun, naplataDataHolders, racunPrinter, false, withoutSignature, controller);
        }
    }

    protected int resolveNoPotpisFound() {
        // Protected so a subclass can replace the dialog. The returned option is compared with
        // TouchscreenOptionDialog.YES in print.
        return TouchscreenOptionDialog.showConfirmationDialog(application.getPosMainWindow(), BUNDLE.getString("message.cekanjeNaPotpis"), 2);
    }

    private void saveDetaljNaplate(Racun racun) {
        DetaljNaplate detaljNaplate = new DetaljNaplate();
        // Saves a detail with the TERMINAL_CONFIRMATION name and the text value "true", linked to
        // the bill's first payment record from naplataRacunaService.
        detaljNaplate.setNaziv(DetaljiNaplateEnum.TERMINAL_CONFIRMATION.getName());
        detaljNaplate.setVrijednost("true");
        detaljNaplate.setNaplataRacuna(getNaplataRacuna(racun));
        saveDetaljNaplateProcessor.setDetaljNaplate(detaljNaplate);
        saveDetaljNaplateProcessor.finish();
    }

    private NaplataRacuna getNaplataRacuna(Racun racun) {
        return naplataRacunaService.findFirstNaplataRacuna(racun);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Looks up the application bean by the name "kagApplication" and casts it. A bean of
        // another type would fail here with a ClassCastException.
        application = (KagApplication) applicationContext.getBean("kagApplication");
    }

    /**
     * This setter and the ones below inject the collaborators. executeConfirmation and its helpers
     * dereference them without null checks, so all must be set before execute.
     */
    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    @Override
    protected TerminalRacunConfirmationFunkcijaArgumentsBuilder createBuilderInstance() {
        return TerminalRacunConfirmationFunkcijaArgumentsBuilder.getInstance();
    }

    public void setSaveDetaljNaplateProcessor(SaveDetaljNaplateProcessor saveDetaljNaplateProcessor) {
        this.saveDetaljNaplateProcessor = saveDetaljNaplateProcessor;
    }

    public void setPrintanjeRacunaProcessor(PrintanjeRacunaProcessor printanjeRacunaProcessor) {
        this.printanjeRacunaProcessor = printanjeRacunaProcessor;
    }

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    public void setPrintRacunProcessor(PrintRacunProcessor printRacunProcessor) {
        this.printRacunProcessor = printRacunProcessor;
    }
}
