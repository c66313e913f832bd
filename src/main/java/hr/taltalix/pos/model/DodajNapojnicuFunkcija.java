/*
 * Decides whether a tip can be added to the current bill and, if so, shows a modal panel where the
 * user picks the amount and payment type, then books the tip through a processor bean. isEnabled
 * hands off to isEnabledRemote, which checks till settings and the bill's payment types. It then
 * takes one of two paths: the tip as a bill item (non-fiscal), or a separate fiscalised tip on a
 * closed, fiscalised bill. execute opens the panel; on commit, createNaplataNapojniceProcessor
 * runs a fiscal or non-fiscal processor synchronously. It then either prints the new bill the
 * processor returned or sends the tip to the invoice preview service. The services and the
 * application must be injected through the setters and setApplicationContext before any of this
 * runs.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.processor.SyncProcessorExecutor;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.calc.Napojnica;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.invoice_preview.InvoicePreviewNaplata;
import hr.taltalix.pos.model.functionarguments.builders.impl.DodajNapojnicuFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.DodajNapojnicuFunkcijaArguments;
import hr.taltalix.pos.model.impl.NaplataNapojniceProcessor;
import hr.taltalix.pos.orderspanel.InvoicePreviewService;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.ui.NapojnicaPanel;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JDialog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class DodajNapojnicuFunkcija extends Funkcija<DodajNapojnicuFunkcijaArguments, DodajNapojnicuFunkcijaArgumentsBuilder>
        implements ApplicationContextAware {

    private static final Log LOGGER = LogFactory.getLog(DodajNapojnicuFunkcija.class);
    /**
     * Set in setApplicationContext; supplies the till controller, main window, UI manager, schema
     * name and the processor beans looked up by name.
     */
    private KagApplication application;
    private StavkaService stavkaService;
    private NaplataRacunaService naplataRacunaService;

    protected VrstaNaplateService vrstaNaplateService;

    private InvoicePreviewService invoicePreviewService;

    /**
     * Runs the tip processor on the calling thread, so createNaplataNapojniceProcessor can read
     * the new bill and preview flag right after the call returns.
     */
    private SyncProcessorExecutor syncProcessorExecutor;

    public DodajNapojnicuFunkcija(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    public boolean isEnabled(RacuniController controller) {
        // A missing controller makes the function unavailable, which also makes execute throw its
        // UserException.
        if (null == controller) {
            return false;
        }
        Racun racun = controller.getRacun();

        // The local UI path always passes isPosT false, which lets item-based tips go on open
        // bills outside AT tills.
        return isEnabledRemote(controller, racun, false);
    }

    /**
     * Same checks as isEnabled, but on a bill passed in by the caller; isPosT is only used on the
     * item-based path.
     */
    public boolean isEnabledRemote(RacuniController controller, Racun racun, boolean isPosT) {
        if (null == controller) {
            return false;
        }
        if (Objects.isNull(racun)) {
            return false;
        }
        if (!controller.isDozvoljenRad()) {
            return false;
        }

        Kasa kasa = controller.getKasa();
        if (racun.isStorniran()) {
            return false;
        }

        // Rejects bills whose price list is barred for tips or whose recorded payments use a
        // disallowed payment type.
        if (!isNaplataForNapojnice(controller, controller.getKasaController())) {
            return false;
        }

        String sifraProizvodaNapojnice = controller.getKasaController().getSifraProizvodaNapojnice();
        // The till setting picks the mode. Item mode accepts open or closed bills. Fiscal mode
        // needs a closed, fiscalised bill, and a closed bill that is not fiscalised ends at false.
        if (controller.getKasaController().isRadSNapojnicomPrekoStavke()) {
            return isNefiskalnoDodavanjeNapojniceMoguce(racun, kasa, sifraProizvodaNapojnice, isPosT, controller.getCjenik());
        } else {
            if (racun.isOtvoren()) {
                return false;
            }
            if (racun.isFiskaliziran()) {
                return isFiskalnoDodavanjeNapojniceMoguce(racun, kasa, sifraProizvodaNapojnice, controller);
            }

            return false;
        }

    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        // Re-checking here means a call on a disabled function fails with a UserException instead
        // of opening the dialog.
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }
        Racun racun = controller.getRacun();

        // A bill that already has a fiscalised tip makes execute a silent no-op. The fiscal path
        // in isEnabledRemote rejects this case already, but the item path does not check it.
        if (racun.hasFiskaliziranaNapojnica()) {
            return;
        }

        pozivNapojnicaPanel(racun, controller);
    }


    /**
     * AT-only rule: a closed bill without rbr data qualifies only when isPost is true. Otherwise
     * the bill qualifies only while its napojnicaVeza is null or empty. Example: closed bill, no
     * rbr data, isPost false gives false; the same bill with isPost true and no link gives true.
     */
    private boolean isEnabledForAt(Racun racun, boolean isPost) {
        if (isAtIrn(racun) && !isPost) {
            return false;
        }
        return UtilitiesText.isNullOrEmpty(racun.getNapojnicaVeza());
    }

    private boolean isAtIrn(Racun racun) {
        // Open bills never match, whatever their rbr data.
        return !racun.isOtvoren() && Objects.isNull(racun.getRbrData());
    }

    private boolean isNaplataForNapojnice(RacuniController controller, KasaController kasaController) {

        // The price-list check goes first, so a barred price list rejects the tip even when no
        // payment types are disallowed.
        boolean nedozvoljenoDodavanjeNapojniceZaCjenik = application.getKasaController()
                .isNedozvoljenoDodavanjeNapojniceZaCjenik(controller.getCjenik().getId());
        if (nedozvoljenoDodavanjeNapojniceZaCjenik) {
            return false;
        }
        String[] nedozvoljeneVN = kasaController.getNedozvoljeneVrsteNaplateZaNapojnicu();
        // No disallowed codes configured, or no payments recorded, means any bill passes this
        // check.
        if (UtilitiesText.isNullOrEmpty(nedozvoljeneVN)) {
            return true;
        }

        List<VrstaNaplate> vrsteNaplate = getVrsteNaplata(controller.getRacun());

        if (Objects.isNull(vrsteNaplate) || vrsteNaplate.isEmpty()) {
            return true;
        }
        List<String> sifreVn = Arrays.asList(nedozvoljeneVN);
        // One matching payment is enough to reject. Example: disallowed codes {"X"} and payments
        // with codes "A" and "X" give false.
        boolean isDozvoljenaNaplataZaNapojnicu = vrsteNaplate.stream()
                .map(VrstaNaplate::getSifra)
                .noneMatch(sifreVn::contains);
        return isDozvoljenaNaplataZaNapojnicu;
    }

    private List<VrstaNaplate> getVrsteNaplata(Racun racun) {
        // Open bills return an empty list without a service lookup, which isNaplataForNapojnice
        // treats as allowed.
        if (racun.isOtvoren()) {
            return Collections.emptyList();
        }
        List<NaplataDataHolder> naplataDataHoldersByRacunId = naplataRacunaService.findNaplataDataHoldersByRacunId(
                        racun.getId());

        List<VrstaNaplate> vrsteNaplate = naplataDataHoldersByRacunId.stream()
                .sorted(Comparator.comparing(NaplataDataHolder::getRbr))
                .map(NaplataDataHolder::getVrstaNaplate)
                .collect(Collectors.toList());
        return vrsteNaplate;
    }

    private boolean isFiskalnoDodavanjeNapojniceMoguce(Racun racun, Kasa kasa, String sifraProizvodaNapojnice,
            RacuniController controller) {
        // A prepaid bill can get a fiscal tip only when the till enables prepaid tips.
        if (racun.isPrepaid() && !controller.getKasaController().isPrepaidNapojnica()) {
            return false;
        }
        if (racunAlreadyContainsStavkaNapojnica(racun, kasa, sifraProizvodaNapojnice)) {
            return false;
        }
        // Bills from before the till's current date are closed to new tips.
        if (isIstekloVrijemeDodavanjaNapojnice(racun, kasa)) {
            return false;
        }
        // The last guard is that no fiscalised tip may exist yet on the bill.
        return !racun.hasFiskaliziranaNapojnica();
    }

    private boolean isIstekloVrijemeDodavanjaNapojnice(Racun racun, Kasa kasa) {
        // A negative comparison means the bill's date-time is earlier than the till date. A bill
        // at or after the till date passes.
        return racun.getDatumVrijeme()
                .compareTo(kasa.getDatum()) < 0;
    }

    private boolean isNefiskalnoDodavanjeNapojniceMoguce(Racun racun, Kasa kasa, String sifraProizvodaNapojnice,
            boolean isPost, Cjenik cjenik) {
        // Without a configured tip product code, item mode cannot add a tip.
        if (UtilitiesText.isNullOrEmpty(sifraProizvodaNapojnice)) {
            return false;
        }
        if (racunAlreadyContainsStavkaNapojnica(racun, kasa, sifraProizvodaNapojnice)) {
            return false;
        }
        // The tip product must be present in the controller's current price list, otherwise there
        // is nothing to add as an item.
        ArtikalCjenika artikalCjenika = application.getKasaController()
                .getArtikalCjenikaBySifra(cjenik.getId(), sifraProizvodaNapojnice);
        if (Objects.isNull(artikalCjenika)) {
            return false;
        }
        // AT tills use their own rule, which ignores the isPost restriction below.
        if (kasa.getFiskalniSustav()
                .equals(OznakaFiskalnogSustava.AT)) {
            return isEnabledForAt(racun, isPost);
        }
        if (isPost) {
            // Outside AT, isPost limits item tips to closed bills; with isPost false any bill that
            // got this far qualifies.
            return !racun.isOtvoren();
        }
        return true;
    }

    private boolean racunAlreadyContainsStavkaNapojnica(Racun racun, Kasa kasa, String sifraProizvodaNapojnice) {
        // The check is done by the service against the till, the bill and the tip product code.
        return stavkaService.containsNapojnicaRacuna(kasa, racun, sifraProizvodaNapojnice);
    }

    private void pozivNapojnicaPanel(Racun racun, RacuniController racuniController) {
        // The dialog is created non-modal and made modal just before setVisible. setVisible(true)
        // then blocks until commit or cancel disposes it, so refreshContext runs only after the
        // dialog has closed.
        final JDialog dialog = new JDialog(application.getPosMainWindow(), BUNDLE.getString("funkcija.dodavnjeNapojnice"),
                false);
        KasaController kasaController = application.getKasaController();
        BigDecimal defaultPostotakZaNapojnicu = kasaController.getDefaultPostotakZaNapojnicu();
        List<BigDecimal> postotciZaNapojnicu = kasaController.getPostotciZaNapojnicu();

        // The allowed types are computed first because the default type for a closed bill must be
        // one of them.
        List<VrstaNaplate> dozvoljeneVrsteNaplata = getDozvoljeneVrsteNaplataZaFiskalizacijuNapojnice(
                racun, racuniController.getKasa());
        VrstaNaplate defaultnaVrstaNaplate = getDefaultVrstaNaplate(dozvoljeneVrsteNaplata, racun);
        final NapojnicaPanel panel = getNapojnicaPanel(racun, dozvoljeneVrsteNaplata,
                defaultnaVrstaNaplate, defaultPostotakZaNapojnicu, postotciZaNapojnicu);

        panel.addCommitCancelListener(new CommitCancelListener<Object>() {
            @Override
            public void onCommit(CommitEvent<Object> e) {
                try {
                    // The dialog is closed before the processor runs, so any failure is reported
                    // in its own error dialog.
                    dialog.dispose();
                    Napojnica napojnica = panel.getNapojnicaObjekt();
                    createNaplataNapojniceProcessor(napojnica.getIznosNapojnice(), napojnica.getVrstaNaplate(),
                            kasaController, racuniController, getRacunPrinter(racuniController),
                            racuniController.getKonobar());

                } catch (Exception e1) {
                    LOGGER.error(e1.getMessage(), e1);
                    TouchscreenOptionDialog.showErrorDialog(e1);
                    dialog.dispose();
                }
            }

            @Override
            public void onCancel(CancelEvent e) {
                dialog.dispose();
            }
        });
        dialog.add(panel.getMainPanel());
        // Fixed 850x450 size, centred on screen.
        UtilitiesSwing.safeSetSize(dialog, 850, 450);
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setModal(true);
        dialog.setVisible(true);
        racuniController.refreshContext();
    }

    /**
     * Overridable hook. It picks the processor bean, fills it from the till, controller and dialog
     * values, runs it, and then decides the follow-up step. The bill is read from the controller
     * before the run; that is the bill the preview branch uses.
     */
    protected void createNaplataNapojniceProcessor(BigDecimal napojnica, VrstaNaplate vrstaNaplate,
            KasaController kasaController, RacuniController racuniController, RacunPrinter racunPrinter, Konobar konobar) {
        Racun racun = racuniController.getRacun();

        boolean isAT = kasaController.getKasa()
                .isAT();
        NaplataNapojniceProcessor naplataNapojniceProcessor = createNaplataFiskalneNapojniceProcessor(isAT,
                kasaController.isRadSNapojnicomPrekoStavke());

        naplataNapojniceProcessor.setKasa(kasaController.getKasa());
        naplataNapojniceProcessor.setKonobar(konobar);
        naplataNapojniceProcessor.setIznosNapojnice(napojnica);
        naplataNapojniceProcessor.setRacun(racun);
        naplataNapojniceProcessor.setRacunControler(racuniController);
        naplataNapojniceProcessor.setVrstaNaplate(vrstaNaplate);

        Racun noviRacun;
        boolean hasToBeSendToInvoicePreview;
        try {
            syncProcessorExecutor.executeProcessor(naplataNapojniceProcessor);
            noviRacun = naplataNapojniceProcessor.getNoviRacun();
            hasToBeSendToInvoicePreview = naplataNapojniceProcessor.hasToBeSendToInvoicePreview();
        } catch (Exception e) {
            // Any failure of the run is rethrown as a UserException with the same message and the
            // original as cause.
            throw new UserException(e.getMessage(), e);
        }

        // A returned bill that was never printed (print count 0) becomes the controller's bill and
        // is printed. In every other case, including when no new bill came back, the original bill
        // goes to the preview check.
        if (Objects.nonNull(noviRacun) && noviRacun.getBrojIspisa() == 0) {
            racuniController.setRacun(noviRacun, true);
            executePrintanjeRacuna(kasaController, noviRacun, racuniController.getKonobar(), racunPrinter, hasToBeSendToInvoicePreview);
        } else {
            sendNapojnicaForInvoicePreview(racun, hasToBeSendToInvoicePreview);
        }
    }

    private PrintanjeRacunaProcessor createPrintanjeRacunaProcessor() {
        // Looked up from the application on each call; executePrintanjeRacuna then configures it
        // for a single print.
        return (PrintanjeRacunaProcessor) application.getBean("printanjeRacunaProcessor");
    }

    private void executePrintanjeRacuna(KasaController kasaController, Racun racun, Konobar konobar, RacunPrinter printer,
            boolean hasToBeSendToInvoicePreview) {
        StringBuilder stringBuilder = new StringBuilder(BUNDLE.getString("message.nijeUspijeloPrintanjeRacuna"));
        // The payments are loaded by the bill's id and handed to the print processor together with
        // the bill.
        List<NaplataDataHolder> naplataDataHolderList = naplataRacunaService.findNaplataDataHoldersByRacunId(
                racun.getId());

        PrintanjeRacunaProcessor printanjeRacunaProcessor = createPrintanjeRacunaProcessor();
        printanjeRacunaProcessor.setKasa(kasaController.getKasa());
        printanjeRacunaProcessor.setKonobar(konobar);
        printanjeRacunaProcessor.setRacun(racun);
        printanjeRacunaProcessor.hasToBeSendToInvoicePreview(hasToBeSendToInvoicePreview);
        // A null printer falls back to the till's default receipt printer.
        printanjeRacunaProcessor.setRacunPrinter(Objects.isNull(printer) ? kasaController.getDefaultRacunPrinter() : printer);
        printanjeRacunaProcessor.setNaplateRacuna(naplataDataHolderList);

        try {
            printanjeRacunaProcessor.finish();
        } catch (ProcessorException e) {
            // Print failures do not propagate. The message becomes the localized prefix, the
            // bill's sequence number, a colon and the error text, for example prefix, then "15:",
            // then the message.
            stringBuilder.append(racun.getRedniBrojRacuna());
            stringBuilder.append(":");
            stringBuilder.append(e.getMessage());
            TouchscreenOptionDialog.showMessageDialog(stringBuilder.toString());
        }
    }

    /**
     * Overridable hook; by default it returns the till's default receipt printer.
     */
    protected RacunPrinter getRacunPrinter(RacuniController controller) {
        return controller.getKasaController()
                .getDefaultRacunPrinter();
    }

    private NapojnicaPanel getNapojnicaPanel(Racun racun, List<VrstaNaplate> dozvoljeneVrsteNaplata,
            VrstaNaplate defaultnaVrstaNaplate, BigDecimal defaultPostotakZaNapojnicu, List<BigDecimal> postotciZaNapojnicu) {
        final NapojnicaPanel napojnicaPanel = preparePanel(racun, dozvoljeneVrsteNaplata, defaultnaVrstaNaplate,
                defaultPostotakZaNapojnicu, postotciZaNapojnicu);
        return napojnicaPanel;
    }

    private NapojnicaPanel preparePanel(Racun racun, List<VrstaNaplate> dozvoljeneVrsteNaplata,
            VrstaNaplate defaultnaVrstaNaplate, BigDecimal defaultPostotakZaNapojnicu, List<BigDecimal> postotciZaNapojnicu) {
        // Open bill: the panel gets the total for the tip and the pre-bill rbr, and no payment
        // type list or default type is passed.
        if (racun.isOtvoren()) {
            NapojnicaPanel panel = NapojnicaPanel.getNapojnicaPanel(
                    application.getPosUIManager(),
                    racun.getTotalForNapojnica(), racun.getPredracunRBR(), defaultPostotakZaNapojnicu, postotciZaNapojnicu);
            return panel;
        } else {
            // Closed bill with a non-fiscalised tip: the panel is prefilled with the existing tip
            // amount and uses the full total rather than the total for the tip.
            if (racun.hasNefiskaliziranaNapojnica()) {
                NapojnicaPanel panel = NapojnicaPanel.getFiskalnaNapojnicaPanelZaWPR(
                        application.getPosUIManager(), racun.getTotal(),
                        String.valueOf(racun.getRedniBrojRacuna()), dozvoljeneVrsteNaplata, racun.getNapojnicaIznos(),
                        defaultnaVrstaNaplate, defaultPostotakZaNapojnicu, postotciZaNapojnicu);
                return panel;
            } else {
                // Other closed bills start from a zero tip amount.
                NapojnicaPanel panel = NapojnicaPanel.getNapojnicaPanel(
                        application.getPosUIManager(),
                        racun.getTotalForNapojnica(), String.valueOf(racun.getRedniBrojRacuna()), dozvoljeneVrsteNaplata,
                        BigDecimal.ZERO,
                        defaultnaVrstaNaplate, defaultPostotakZaNapojnicu, postotciZaNapojnicu);
                return panel;
            }
        }
    }

    /**
     * Builds the payment types offered in the dialog. It filters the candidates from
     * getVrsteNaplate through isDozvoljenaVrstaNaplate. A prepaid bill on a till with prepaid tips
     * enabled also gets a dummy paycard type appended.
     */
    private List<VrstaNaplate> getDozvoljeneVrsteNaplataZaFiskalizacijuNapojnice(
            Racun racun, Kasa kasa) {
        String[] nedozvoljeneVrsteNaplateZaNapojnicu = getNedozvoljeneVrsteNaplateZaNapojnicu();
        Collection<VrstaNaplate> vrsteNaplate = getVrsteNaplate(racun, kasa);

        List<VrstaNaplate> vrsteNaplataZaFiskaliziranje = vrsteNaplate.stream()
                .filter(vn -> isDozvoljenaVrstaNaplate(kasa, racun, vn, nedozvoljeneVrsteNaplateZaNapojnicu))
                .collect(Collectors.toList());
        if (application.getKasaController()
                .isPrepaidNapojnica() && racun.isPrepaid()) {
            vrsteNaplataZaFiskaliziranje.add(VrstaNaplate.createDummyPaycardNapojnicaVrstaNaplate());
        }
        return vrsteNaplataZaFiskaliziranje;
    }

    private Collection<VrstaNaplate> getVrsteNaplate(Racun racun, Kasa kasa) {
        // Bills for which isPrateciDokument is true, and AT bills that are closed without rbr
        // data, offer the types recorded on the bill. All other bills offer the active types of
        // the bill's price list in configured order.
        if (racun.isPrateciDokument() || (kasa.isAT() && isAtIrn(racun))) {
            return naplataRacunaService.findVrsteNaplate(racun);
        }

        return vrstaNaplateService.findAktivniCjeniciVrsteNaplateByRedosljed(racun.getCjenikId());
    }

    private String[] getNedozvoljeneVrsteNaplateZaNapojnicu() {
        String[] nedozvoljeneVrsteNaplateZaNapojnicu = application.getKasaController()
                .getNedozvoljeneVrsteNaplateZaNapojnicu();
        return nedozvoljeneVrsteNaplateZaNapojnicu;
    }

    /**
     * A type is rejected first by the fiscal rule and then by an exact code match against the
     * disallowed list; an empty list skips the code check. Example: disallowed {"V"} and a type
     * with code "V" on an ordinary closed bill give false.
     */
    private boolean isDozvoljenaVrstaNaplate(Kasa kasa, Racun racun, VrstaNaplate vrstaNaplate,
            String[] nedozvoljeneVrsteNaplate) {
        if (isVrstaNaplateNedozvoljenaZaFiskalizacijuNapojnice(kasa, racun, vrstaNaplate)) {
            return false;
        }
        if (nedozvoljeneVrsteNaplate.length == 0) {
            return true;
        }
        boolean isDozvoljena = Arrays.stream(nedozvoljeneVrsteNaplate)
                .noneMatch(sifraVn -> vrstaNaplate.getSifra()
                        .equals(sifraVn));

        return isDozvoljena;
    }

    private boolean isVrstaNaplateNedozvoljenaZaFiskalizacijuNapojnice(Kasa kasa, Racun racun, VrstaNaplate vrstaNaplate) {
        // AT bills that are closed without rbr data allow every type under this rule.
        if (kasa.isAT() && isAtIrn(racun)) {
            return false;
        }

        // Returns true (disallowed) only when the bill is not isPrateciDokument and the type's
        // isGotovinskaIliKarticna is false.
        return !racun.isPrateciDokument() && !vrstaNaplate.isGotovinskaIliKarticna();
    }

    private VrstaNaplate getDefaultVrstaNaplate(List<VrstaNaplate> vrsteNaplata, Racun racun) {
        // Open bills use the till's default type and skip the lookup of recorded payments.
        if (racun.isOtvoren()) {
            return application.getKasaController()
                    .getDefaultVrstaNaplate();
        }
        if (racun.isPrepaid()) {
            // For prepaid bills, the first allowed type named "Paycard" (case-insensitive) is
            // preferred, falling back to the general rule when there is none.
            return vrsteNaplata.stream()
                    .filter(vn -> vn.getNaziv()
                            .equalsIgnoreCase("Paycard"))
                    .findFirst()
                    .orElseGet(() -> getDefaultVrstaNaplateOsimPaycard(vrsteNaplata, racun));

        }
        return getDefaultVrstaNaplateOsimPaycard(vrsteNaplata, racun);
    }

    /**
     * Picks the type of the latest payment, by highest redniBroj, that counts toward the total and
     * whose type is among the allowed ones. If none match, it throws a UserException. Example:
     * payment 1 cash and payment 2 card, both counted and allowed, gives card.
     */
    private VrstaNaplate getDefaultVrstaNaplateOsimPaycard(List<VrstaNaplate> vrsteNaplata, Racun racun) {
        List<NaplataDataHolder> dataHolders = naplataRacunaService.findNaplataDataHoldersByRacunId(
                racun.getId());
        VrstaNaplate defaultVrstaNaplate = dataHolders.stream()
                .filter(NaplataDataHolder::isUkljucenaUTotal)
                .filter(ndh -> vrsteNaplata.contains(ndh.getVrstaNaplate()))
                .sorted(Comparator.comparing(ndh -> ndh.getNaplataRacuna()
                        .getRedniBroj(), Comparator.reverseOrder()))
                .map(NaplataDataHolder::getVrstaNaplate)
                .findFirst()
                .orElseThrow(() -> new UserException(BUNDLE, "error.nePostojiVNkojomJeDozvoljenoNaplatitiNapojnicu"));
        return defaultVrstaNaplate;
    }

    private void sendNapojnicaForInvoicePreview(Racun racun, boolean hasToBeSendToPanel) {
        // Nothing is sent when the processor did not ask for a preview, when the tip is still
        // non-fiscalised, or when the till has no document server set up (INVOICE_PREVIEW).
        if (!hasToBeSendToPanel || !invoicePreviewService.isServiceEnabled()) {
            return;
        }
        if (racun.hasNefiskaliziranaNapojnica()) {
            return;
        }
        sendWPRNapojnica(racun);
    }

    private void sendWPRNapojnica(Racun racun) {
        // The payment sent is the one with the highest redniBroj among those not included in the
        // total; none found raises a UserException.
        NaplataRacuna naplata = naplataRacunaService.findByRacun(racun).stream()
                .filter(nr -> !nr.isIznosUkljucenUTotal())
                .max(Comparator.comparing(NaplataRacuna::getRedniBroj))
                .orElse(null);
        if (Objects.isNull(naplata)) {
            throw new UserException(BUNDLE, "error.nePostojiNaplataNapojniceZaOdabraniRacun");
        }
        String shema = application.getShema();
        // The payment is converted to the preview format and sent with the application's schema
        // name and the bill id.
        InvoicePreviewNaplata naplataNapojnice = InvoicePreviewNaplata.createNaplata(naplata);
        invoicePreviewService.sendInvoicePreviewNapojnica(shema, racun.getId(), naplataNapojnice);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Spring calls this when it sets up the bean; the application bean is looked up by name
        // and cast, so the bean must be a KagApplication.
        this.application = (KagApplication) applicationContext.getBean("kagApplication");
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setVrstaNaplateService(VrstaNaplateService vrstaNaplateService) {
        this.vrstaNaplateService = vrstaNaplateService;
    }

    @Override
    protected DodajNapojnicuFunkcijaArgumentsBuilder createBuilderInstance() {
        return DodajNapojnicuFunkcijaArgumentsBuilder.getInstance();
    }

    /**
     * Maps the two till flags to a processor bean name; both beans must be
     * NaplataNapojniceProcessor instances.
     */
    private NaplataNapojniceProcessor createNaplataFiskalneNapojniceProcessor(boolean isAT, boolean isRadSNapojnicomPrekoStavke) {
        if (isFiskalnoDodavanjeNapojnice(isAT, isRadSNapojnicomPrekoStavke)) {
            return (NaplataNapojniceProcessor) application.getBean("naplataFiskalneNapojniceProcessor");
        } else {
            return (NaplataNapojniceProcessor) application.getBean("naplataNeFiskalneNapojniceProcessor");
        }
    }

    /**
     * Fiscal only when the till is not AT and not in item mode. Example: AT false and item mode
     * false give fiscal; either flag true gives non-fiscal.
     */
    private boolean isFiskalnoDodavanjeNapojnice(boolean isAT, boolean isRadSNapojnicomPrekoStavke) {
        if (isAT) {
            return false;
        }
        if (isRadSNapojnicomPrekoStavke) {
            return false;
        }
        return true;
    }

    public void setInvoicePreviewService(InvoicePreviewService invoicePreviewService) {
        this.invoicePreviewService = invoicePreviewService;
    }

    public void setSyncProcessorExecutor(SyncProcessorExecutor syncProcessorExecutor) {
        this.syncProcessorExecutor = syncProcessorExecutor;
    }
}
