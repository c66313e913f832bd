/*
 * Cancels (stornos) a closed bill or an open order at a POS register, working on the bill
 * currently selected in a RacuniController. isEnabled decides whether the function may be offered,
 * and execute repeats that check before splitting into a closed-bill path and an open-order path.
 * Both paths end in odradiStornoAkcije: it collects an optional storno note, picks a printer, runs
 * the storno through processors taken from the Spring context, prints, moves the controller to a
 * neighbouring bill and, for closed bills with tickets, reverses internet tickets. The dialogs
 * hand their results to doStorno through the fields stornoAutorizirao, isStornoNapojnice and
 * novaNapomena, so they must run before it. setApplicationContext and the setters must have been
 * called before execute.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.Utilities;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.FiskalizacijaRacuna;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Napomena;
import hr.taltalix.pos.data.PSOServiceException;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.StornoTip;
import hr.taltalix.pos.data.Tekst;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.InternetTicketiService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.StornoRacunaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.StornoRacunaFunkcijaArguments;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.ui.AutorizacijaStornaPanel;
import hr.taltalix.pos.ui.PorukaDialog;
import hr.taltalix.pos.ui.RacunPrinterChooserPanel;

import java.awt.Frame;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.swing.JDialog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public abstract class StornoRacunaFunkcija extends Funkcija<StornoRacunaFunkcijaArguments, StornoRacunaFunkcijaArgumentsBuilder>
        implements ApplicationContextAware {

    private static final Log LOG = LogFactory.getLog(StornoRacunaFunkcija.class);

    /**
     * Taken from the "kagApplication" bean in setApplicationContext; it supplies the main window,
     * the register, the default printer and the note and tip settings.
     */
    protected KagApplication application;

    private ApplicationContext applicationContext;

    private PrintNarudzbaController printNarudzbaController;

    private NaplataRacunaService naplataRacunaService;
    private StavkaService stavkaService;

    private InternetTicketiService internetTicketiService;

    private AkcijaKase stornoNarudzbeAkcija;
    private AkcijaKase stornoRacunaAkcija;
    private AkcijaKase stornoRacunaPaycardAkcija;

    private MishSynchronizeProcessor mishSynchronizeProcessor;

    /**
     * Handed unchanged to the remove processor and to the Mish synchronisation after a failed
     * storno; sinkronizirajMishRacun does nothing when this list is empty.
     */
    private final List<NaplataRacuna> naplataRacunaList = new ArrayList<>();

    private KonobarService konobarService;
    private AkcijaKonobaraService akcijaKonobaraService;

    /**
     * Cleared at the start of each execute and set only by the authorization dialog, so a storno
     * done under the logged-in waiter's own right passes null to the remove processor.
     */
    private Konobar stornoAutorizirao;
    /**
     * Set by showDialogForNapojnica only when the bill has a tip amount, and read by doStorno to
     * tell the remove processor whether the tip is reversed too.
     */
    protected boolean isStornoNapojnice;
    private ParserProvider parserProvider;
    private KasaService kasaService;

    /**
     * Storno note sent to the remove processor; odradiStornoAkcije sets it to null first, so a
     * note from an earlier storno is not reused.
     */
    private String novaNapomena;

    public StornoRacunaFunkcija(final String naziv, final ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    /**
     * Requires a controller whose register allows input and a selected bill. Closed prepaid bills
     * from the GANTNER external system are always refused. Open bills follow the order rules and
     * closed bills follow the bill rules.
     */
    @Override
    public boolean isEnabled(final RacuniController controller) {
        if (null != controller && controller.getKasa().isDozvoljenUnos()) {
            Racun racun = controller.getRacun();
            if (null == racun) {
                return false;
            }

            if (ParametarKaseType.GANTNER.equals(racun.getVanjskiSustav()) && !racun.isNarudzba() && racun.isPrepaid()) {
                return false;
            }

            if (racun.isOtvoren()) {
                return checkRequirementsForStornoNarudzbe(controller, racun);
            }
            return checkRequirementsForStornoRacuna(racun, controller);

        } else {
            return false;
        }
    }

    @Override
    public void execute(final RacuniController controller) throws UserException {
        if (null == controller) {
            throw new IllegalStateException();
        }
        // isEnabled is checked again here because the state may have changed since the button was
        // enabled.
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }

        // Any authorizer left from an earlier run is dropped before the new run starts.
        stornoAutorizirao = null;
        Frame parentFrame = application.getPosMainWindow();
        Racun racun = controller.getRacun();
        // Only a closed bill viewed in closed-bills mode takes the bill path; everything else is
        // handled as an order storno.
        boolean isRacun = !controller.getRacun().isOtvoren() && controller.isZatvoreniRacuniMode();

        if (isRacun) {
            storniranjeRacuna(racun, controller, parentFrame);

        } else {
            int choice = TouchscreenOptionDialog.showConfirmationDialog(parentFrame,
                    BUNDLE.getString("message.stornoNaurudzbe"), 0);
            // Only a choice of 1 continues; any other result ends the call without changes.
            if (choice != 1)
                return;

            // Checked again after the dialog. An order with no items skips the note prompt,
            // because isUnosStornoNapomeneNeed returns false for it.
            if (checkRequirementsForStornoNarudzbe(controller, racun)) {
                boolean isPraznaNarudzba = controller.getStavkeRacuna(racun).isEmpty();
                odradiStornoAkcije(controller, racun, isPraznaNarudzba);
            }
        }
    }

    /**
     * Order storno needs open-bills mode. An order with no items and no pension products needs no
     * right, and any other order needs the stornoNarudzbeAkcija right.
     */
    private boolean checkRequirementsForStornoNarudzbe(RacuniController controller, Racun racun) {
        if (!controller.isOtvoreniRacuniMode()) {
            return false;
        }

        if (controller.getStavkeRacuna(racun).isEmpty() && controller.getPansionskeProizvode().isEmpty()) {
            return true;
        } else {
            return controller.findCanDo(stornoNarudzbeAkcija.getName());
        }
    }

    private boolean checkRequirementsForStornoRacuna(final Racun racun, RacuniController controller) {
        if (!controller.isDozvoljenRad()) {
            return false;
        }

        if (!controller.isZatvoreniRacuniMode()) {
            return false;
        }

        // When AUTORIZACIJA_STORNA is on, the function stays enabled even without the right,
        // because storniranjeRacuna then falls back to the authorization panel.
        boolean isAutorizacijaStorna = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.AUTORIZACIJA_STORNA);
        if (isAutorizacijaStorna) {
            return true;
        }

        // A paycard bill needs both the ordinary storno right and the paycard storno right.
        if (isPaycard(racun)) {
            return (controller.findCanDo(stornoRacunaAkcija.getName())
                    && controller.findCanDo(stornoRacunaPaycardAkcija.getName()));
        } else {
            return controller.findCanDo(stornoRacunaAkcija.getName());
        }
    }

    /**
     * Returns the first non-empty terminal description found among the bill's payments, or "" when
     * none has a card terminal invoice number; a non-empty result blocks the storno.
     */
    private String getCardTerminalData(Long racunId) {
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
        // A payment counts as a terminal payment only when it has an invoice number, so a terminal
        // name alone is ignored.
        String cardTerminalInvoiceNumber = naplataRacuna.getDetaljVrijednostByIdWithNoException(DetaljiNaplateEnum.CARD_TERMINAL_INVOICE_NUMBER.getName());
        if (cardTerminalInvoiceNumber.isEmpty()) {
            return "";
        }

        String cardTerminalName = naplataRacuna.getDetaljVrijednostByIdWithNoException(DetaljiNaplateEnum.CARD_TERMINAL_TERMINAL_NAME.getName());

        // The bundle pattern receives the terminal name as argument {0} and the invoice number as
        // {1}.
        return MessageFormat.format(BUNDLE.getString("label.terminalAndBrojPotvrdeKey"),
                cardTerminalName, cardTerminalInvoiceNumber);
    }

    /**
     * Runs the closed-bill checks in order: loyalty block, card terminal block, confirmation, tip
     * question, then either a direct storno or storno under another waiter's authorization.
     */
    private void storniranjeRacuna(final Racun racun, RacuniController controller, Frame parentFrame) {
        ParametarKase subvencijaParametar = parametriKaseService.findByTypeAndKey(ParametarKaseType.PREPAID, ParametarKaseKeyType.SUBVENCIJA);
        // All four conditions must hold to block: the bill contains loyalty, loyalty is disabled
        // on the register, the bill is not prepaid and the PREPAID/SUBVENCIJA parameter is false.
        if (racun.containsOperaLoyalty()
                && !controller.getKasaController().isOperaLoyaltyEnabled() && !racun.isPrepaid()
                && !subvencijaParametar.getBooleanValue()) {
            TouchscreenOptionDialog.showMessageDialog(parentFrame, BUNDLE, "message.nijeMoguceStorniratiRacunSadrziLoyalty");
            return;
        }

        String cardTerminalData = getCardTerminalData(racun.getId());
        // A bill paid on a card terminal cannot be cancelled here, and the message shows which
        // terminal and invoice it was.
        if (!cardTerminalData.isEmpty()) {
            TouchscreenOptionDialog.showMessageDialog(parentFrame, BUNDLE, "message.nijeMoguceStorniratiRacunNaplacenNaKarticnomTerminalu", cardTerminalData);
            return;
        }

        int choice = TouchscreenOptionDialog.showConfirmationDialog(parentFrame,
                BUNDLE.getString("message.stornoRacuna"), 0);
        if (choice != 1)
            return;

        // Asked before the permission check so that the authorization path also sees the chosen
        // tip setting.
        showDialogForNapojnica(racun, parentFrame);

        if (canOdradiStornoAkcijuRacuna(controller)) {
            odradiStornoAkcije(controller, racun, false);
        } else {
            showAutorizationPanel(controller, parentFrame, racun);
        }
    }

    /**
     * Leaves isStornoNapojnice untouched when there is no tip amount. When automatic fiscal tip
     * storno is enabled or the tip has a link value, the tip is always reversed. Otherwise the
     * user decides, and a choice of 1 means yes.
     */
    private void showDialogForNapojnica(final Racun racun, final Frame parentFrame) {
        if (Objects.isNull(racun.getNapojnicaIznos())) {
            return;
        }
        if (application.isAutomatskiStornoFiskalneNapojniceEnabled()) {
            isStornoNapojnice = true;
            return;
        }
        if (!UtilitiesText.isNullOrEmpty(racun.getNapojnicaVeza())) {
            isStornoNapojnice = true;
            return;
        }
        int odabir = TouchscreenOptionDialog.showConfirmationDialog(parentFrame,
                BUNDLE.getString("message.stornoNapojnice"), 0);
        isStornoNapojnice = (odabir == 1);
    }

    /**
     * A bill is a paycard bill when its paycard id is non-null and non-empty.
     */
    private boolean isPaycard(Racun racun) {
        return ((racun.getPaycardId() != null) && !racun.getPaycardId().isEmpty());
    }

    /**
     * Checks the logged-in waiter's own rights: the bill must be closed, the storno right is
     * required, and paycard bills also need the paycard right.
     */
    private Boolean canOdradiStornoAkcijuRacuna(final RacuniController controller) {
        if (controller.getRacun().isOtvoren()) {
            return false;
        }

        if (!controller.findCanDo(stornoRacunaAkcija.getName())) {
            return false;
        }

        if (isPaycard(controller.getRacun()) && !controller.findCanDo(stornoRacunaPaycardAkcija.getName())) {
            return false;
        }
        return true;
    }

    /**
     * The note is collected before the printer is chosen, so cancelling the printer chooser throws
     * away an entered note without cancelling anything.
     */
    private void odradiStornoAkcije(RacuniController controller, Racun racun, boolean isPraznaNarudzba) throws UserException {
        novaNapomena = null;
        if (isUnosStornoNapomeneNeed(racun, isPraznaNarudzba))
            unosStornoNapomene(controller, racun);

        RacunPrinter racunPrinter = getRacunPrinter(racun);
        // A null printer means the chooser was cancelled, and the storno is abandoned.
        if (racunPrinter == null) return;

        stornoRacuna(controller, racunPrinter);

        // Internet tickets are reversed only for closed bills, and only after the storno itself
        // succeeded, since stornoRacuna throws on failure.
        if (!racun.isOtvoren() && containsTicket(racun)) {
            stornoInternetTicketa(racun);
        }
    }

    /**
     * A closed bill asks the user for a printer; an open order uses the register's default receipt
     * printer.
     */
    private RacunPrinter getRacunPrinter(Racun racun) {
        if (!racun.isOtvoren()) {
            return askForRacunPrinter();
        } else {
            return application.getKasaController().getDefaultRacunPrinter();
        }
    }

    /**
     * Empty orders never prompt. Otherwise the closed-bill or the order setting decides whether a
     * note is required.
     */
    private boolean isUnosStornoNapomeneNeed(Racun racun, boolean isPraznaNarudzba) {
        if (isPraznaNarudzba) {
            return false;
        }
        if (!racun.isOtvoren()) {
            return application.isObavezanUnosNapomeneKodStornoRacuna();
        } else {
            return application.isObavezanUnosNapomeneKodStornoNarudzbeEnabled();
        }
    }

    /**
     * The dialog is modal, so setVisible blocks until commit or cancel disposes it. On commit the
     * typed password is matched to a waiter on this register, that waiter's rights are checked and
     * the storno runs with them as authorizer. A UserException from the storno is shown as a
     * message instead of propagating.
     */
    private void showAutorizationPanel(final RacuniController controller, final Frame parentFrame, final Racun racun) throws UserException {
        AutorizacijaStornaPanel panel = new AutorizacijaStornaPanel(parserProvider);
        final JDialog dialog = panel.getDialog(parentFrame, BUNDLE.getString("title.autorizacija"), true);
        panel.addCommitCancelListener(new CommitCancelListener<Object>() {
            @Override
            public void onCommit(final CommitEvent<Object> event) {
                try {
                    dialog.dispose();
                    // Stored in the field so that doStorno can pass the authorizer to the remove
                    // processor.
                    stornoAutorizirao = getKonobar(panel.getLozinkaKonobara(),
                            controller.getKasa().getId());

                    if (canStorno(stornoAutorizirao, racun)) {
                        odradiStornoAkcije(controller, racun, false);
                    } else {
                        TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "error.neuspjesnaAutorizacija");
                    }
                } catch (UserException ex) {
                    TouchscreenOptionDialog.showMessageDialog(ex.getMessage());
                }
            }

            @Override
            public void onCancel(final CancelEvent event) {
                dialog.dispose();
            }
        });

        UtilitiesSwing.safeSetSize(dialog, 1000, 700);
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);
    }

    /**
     * A missing waiter fails. Paycard bills need both the paycard right, checked by name, and the
     * ordinary storno right.
     */
    private Boolean canStorno(Konobar stornoKonobar, final Racun racun) {
        if (null == stornoKonobar) {
            return false;
        }

        if (isPaycard(racun)) {
            return akcijaKonobaraService.findCanDo(stornoKonobar, stornoRacunaPaycardAkcija.getName())
                    && akcijaKonobaraService.findCanDo(stornoKonobar, stornoRacunaAkcija);
        }
        return akcijaKonobaraService.findCanDo(stornoKonobar, stornoRacunaAkcija);
    }

    /**
     * The password is hashed with MD5 before lookup, so the service compares hashes, not plain
     * text.
     */
    private Konobar getKonobar(String lozinka, long idKase) {
        String lozinkaMD5 = Utilities.getMD5(lozinka);
        return konobarService.findByKasaLozinka(idKase, lozinkaMD5, true);
    }

    /**
     * A fresh processor bean is fetched for each call, given every ticket linked to the bill and
     * the current register, and run by finish.
     */
    public void stornoInternetTicketa(Racun racun) {
        StornoInternetTicketProcessor stornoInternetTicketProcessor =
                (StornoInternetTicketProcessor) applicationContext.getBean("stornoInternetTicketProcessor");
        stornoInternetTicketProcessor.setInternetTicketList(internetTicketiService.findAllByRacun(racun.getId()));
        stornoInternetTicketProcessor.setKasa(application.getKasa());
        stornoInternetTicketProcessor.finish();
    }

    /**
     * The bill's existing note (null treated as "") is kept behind the new storno note. For
     * example, old "table 4" and new "wrong item" become "wrong item\ntable 4".
     */
    protected void unosStornoNapomene(RacuniController controller, final Racun racun) {
        String oldNapomena = controller.getRacun().getNapomena();
        if (Objects.isNull(oldNapomena)) {
            oldNapomena = "";
        }

        String stornoNapomena = generateStornoNapomena(controller);
        novaNapomena = concatenateNapomene(oldNapomena, stornoNapomena);
    }

    protected String generateStornoNapomena(RacuniController controller) {
        // True when either mandatory-note setting is on, not only the one matching this bill type.
        boolean obavezanUnosStornoNapomene =
                application.isObavezanUnosNapomeneKodStornoRacuna()
                        || application.isObavezanUnosNapomeneKodStornoNarudzbeEnabled();

        // The bill's note is cleared before the dialog, which is why unosStornoNapomene reads the
        // old note before calling this method.
        controller.getRacun().setNapomena("");
        novaNapomena = null;
        odabirNapomene(controller);

        // the dialog is shown again until a mandatory note is entered
        if (obavezanUnosStornoNapomene && UtilitiesText.isNullOrEmpty(novaNapomena)) {
            return generateStornoNapomena(controller);
        }

        // When no note is mandatory, whatever the dialog left is returned, including null if it
        // was cancelled.
        return novaNapomena;
    }

    /**
     * Offers the register's known notes, deduplicated through a set. Only a "SUCCESS" action
     * stores the typed text in novaNapomena and may save it. A failure there refreshes the
     * controller and is rethrown from the listener as a UserException.
     */
    private void odabirNapomene(RacuniController controller) throws UserException {
        HashSet<? extends Tekst> napomene = new HashSet<>(controller.getKasaController().getNapomene());
        String panelTitle = BUNDLE.getString("title.napomena");
        String panelListTitle = BUNDLE.getString("title.listaNapomena");
        String panelListItemTitle = BUNDLE.getString("title.napomena");
        boolean saveToDatabase = isSpremanjeNapomenaEnabled();
        final PorukaDialog dialog = PorukaDialog.getPorukaDialog(panelTitle, panelListTitle,
                panelListItemTitle, true, "", napomene, saveToDatabase);
        dialog.addActionListener(e -> {
            if (e.getActionCommand().equals("SUCCESS")) {
                try {
                    novaNapomena = dialog.getText();
                    controller.refreshContext(true);
                    saveNapomenaToDatabase(saveToDatabase, novaNapomena, controller.getKasa());
                } catch (Exception e1) {
                    controller.refreshContext(true);
                    LOG.warn(e1.getMessage(), e1);
                    throw new UserException(BUNDLE, "message.napomena.nijeMoguceDodati", e1);
                }
            }
        });
        dialog.showDialog();
        // Refreshes once more after the dialog closes, whatever the outcome.
        controller.refreshContext(true);
    }

    /**
     * Saves nothing when saving is off, when the text is empty, or when the same text already
     * exists for this register, so each distinct note is stored at most once per register.
     */
    protected void saveNapomenaToDatabase(boolean saveToDatabase, String napomena, Kasa kasa) {
        if (!saveToDatabase) return;
        if (UtilitiesText.isNullOrEmpty(napomena)) {
            return;
        }

        Napomena existingNapomena = kasaService.findNapomena(kasa.getId(), napomena);
        if (Objects.nonNull(existingNapomena)) {
            return;
        }

        kasaService.save(new Napomena(kasa.getId(), napomena));
    }

    protected String concatenateNapomene(String oldNapomena, String stornoNapomena) {
        String concatNapomena = getConcatNapomena(oldNapomena, stornoNapomena);

        // Keeps at most 255 characters. A 200-character new note plus "\n" plus a 100-character
        // old note gives 301 characters, which is cut to the first 255: the whole new note and the
        // start of the old one.
        if (concatNapomena.length() >= 255) {
            return concatNapomena.substring(0, 255);
        } else {
            return concatNapomena;
        }
    }

    private String getConcatNapomena(String oldNapomena, String newNapomena) {
        return newNapomena + "\n" + oldNapomena;
    }

    /**
     * The one-element array lets the anonymous listener hand back the result. Because the dialog
     * is modal, setVisible returns only after it closes, and any close that reaches neither
     * callback leaves false, so null is returned.
     */
    private RacunPrinter askForRacunPrinter() {
        RacunPrinterChooserPanel panel = new RacunPrinterChooserPanel(application);
        final JDialog dialog = panel.getDialog(BUNDLE.getString("title.ponovniIspis"), true);
        dialog.setModal(true);
        final boolean[] commit = new boolean[1];

        panel.addCommitCancelListener(new CommitCancelListener<Object>() {
            @Override
            public void onCommit(final CommitEvent<Object> event) {
                dialog.dispose();
                commit[0] = true;
            }

            @Override
            public void onCancel(final CancelEvent event) {
                dialog.dispose();
                commit[0] = false;
            }
        });

        UtilitiesSwing.safeSetSize(dialog, 300, 200);
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);

        RacunPrinter racunPrinter = commit[0] ? panel.getRacunPrinter() : null;
        return racunPrinter;
    }

    /**
     * Uses the controller's current bill and logged-in waiter and shows fiscal errors to the user.
     */
    protected void stornoRacuna(final RacuniController controller, final RacunPrinter racunPrinter) throws UserException {
        stornoRacuna(controller, racunPrinter, controller.getRacun(), controller.getKonobar(), true);
    }

    /**
     * Runs the removal through a fresh "removeRacuniProcessor" bean and returns the storno bill it
     * produced. On any exception it cancels the processor, restores the original bill in the
     * controller, may save the bill as a PSO error, synchronises Mish and rethrows as a
     * UserException. The finally block reports fiscal errors after both success and failure.
     */
    private Racun doStorno(RacuniController controller, final Konobar konobar, final boolean showMessage,
                           final Kasa kasa, final Racun originalRacun) throws UserException {
        RemoveRacuniProcessor removeRacuniProcessor = (RemoveRacuniProcessor) applicationContext.getBean("removeRacuniProcessor");
        // The POS_STORNO parameter tells the processor whether the PSO storno step is included.
        boolean isPsoStorno = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.POS_STORNO);
        try {
            removeRacuniProcessor.setKasa(kasa);
            removeRacuniProcessor.setKonobar(konobar);
            removeRacuniProcessor.setRacun(originalRacun);

            // Storno type is always RUCNI here; the authorizer, note, tip flag and terminal come
            // from the dialogs and the function arguments.
            removeRacuniProcessor.setStornoTip(StornoTip.RUCNI);
            removeRacuniProcessor.setStornoAutorizirao(stornoAutorizirao);
            removeRacuniProcessor.setStornoNapomena(novaNapomena);
            removeRacuniProcessor.setNaplataRacunaList(naplataRacunaList);
            removeRacuniProcessor.setUkljucenStornoNapojnice(isStornoNapojnice);
            removeRacuniProcessor.setUkljucenPsoStorno(isPsoStorno);
            removeRacuniProcessor.setTerminalEft(getFunctionArguments().getTerminalEft());
            removeRacuniProcessor.finish();

            return removeRacuniProcessor.getStornoRacun();
        } catch (Exception e) {
            cancelProcessor(removeRacuniProcessor);
            // The original bill is restored before the save and the sync, and
            // sinkronizirajRacunIfNeeded reads the controller's current bill.
            controller.setRacun(originalRacun, true);
            saveRacunForStorno(kasa, konobar, originalRacun, e);
            sinkronizirajRacunIfNeeded(controller, konobar, kasa);
            throw new UserException(e.getMessage(), e);
        } finally {
            if (kasa.isFiskalizacijaPrimjenjena()) {
                Collection<FiskalizacijaRacuna> fiskalizacije = removeRacuniProcessor.getFiskalniOdgovori();
                StringBuilder errorMessage = new StringBuilder();
                for (FiskalizacijaRacuna fiskalizacija : fiskalizacije) {
                    if (fiskalizacija.hasError()) {
                        // Each failed fiscalization adds a line of code and message, so a
                        // non-empty message starts with a line break.
                        errorMessage = new StringBuilder(errorMessage + "\n" + fiskalizacija.getSifraGreskeIPoruka());
                    }
                }
                // The combined message is shown only when showMessage is true and at least one
                // response had an error.
                if (errorMessage.length() > 0 && showMessage) {
                    TouchscreenOptionDialog.showMessageDialog(errorMessage.toString());
                }
            }
        }
    }

    /**
     * Only a closed bill that has a guest order id and did not fail with PSOServiceException is
     * marked PSO_GRESKA and saved again through a fresh "saveRacunForStorno" processor.
     */
    private void saveRacunForStorno(Kasa kasa, Konobar konobar, Racun originalRacun, Exception e) throws ProcessorException {
        if (Objects.isNull(originalRacun.getIdNarudzbeGosta())) {
            return;
        }
        if (originalRacun.isOtvoren()) {
            return;
        }
        if (psoStornofailed(e)) {
            return;
        }
        originalRacun.setStornoTip(StornoTip.PSO_GRESKA);
        SaveRacunProcessor saveRacunProcessor = (SaveRacunProcessor) applicationContext.getBean("saveRacunProcessor");
        saveRacunProcessor.setKasa(kasa);
        saveRacunProcessor.setKonobar(konobar);
        saveRacunProcessor.setRacun(originalRacun);
        saveRacunProcessor.finish();
    }

    private boolean psoStornofailed(final Exception e) {
        // The class must match exactly, so a subclass of PSOServiceException counts as a different
        // failure.
        return e.getClass().equals(PSOServiceException.class);
    }

    /**
     * A processor that is already cancelled or finished is left as it is.
     */
    private void cancelProcessor(RemoveRacuniProcessor removeRacuniProcessor) {
        if (!removeRacuniProcessor.isCancelled() && !removeRacuniProcessor.isFinished()) {
            removeRacuniProcessor.cancel();
        } else {
            return;
        }
    }

    private void sinkronizirajRacunIfNeeded(RacuniController controller, Konobar konobar, Kasa kasa) throws UserException {
        if (controller.getRacun().isRacunMishSyncronized()) {
            sinkronizirajMishRacun(naplataRacunaList, kasa, konobar, controller.getRacun());
        }
    }

    /**
     * Runs the storno, then prints one unsigned copy of the storno bill. It prints only when a
     * printer was chosen, the original bill has a sequence number, the result is not an order and
     * the arguments do not use a terminal. It then prints pending order tickets and moves the
     * controller to the previous bill, or the next one if there is no previous bill.
     */
    protected void stornoRacuna(RacuniController controller, final RacunPrinter racunPrinter, Racun racunZaStorno, final Konobar konobar, final boolean showMessage)
            throws UserException {
        Kasa kasa = controller.getKasa();
        Racun originalRacun = racunZaStorno;
        Racun storno = doStorno(controller, konobar, showMessage, kasa, originalRacun);

        if ((null != racunPrinter) && (null != originalRacun.getRedniBrojRacuna()) && !storno.isNarudzba()
                && !getFunctionArguments().isUseTerminal()) {
            PrintRacunProcessor printRacunProcessor = (PrintRacunProcessor) applicationContext.getBean("printRacunProcessor");
            printRacunProcessor.setKasa(kasa);
            printRacunProcessor.setKonobar(konobar);
            printRacunProcessor.setRacun(storno);
            printRacunProcessor.setRacunPrinter(racunPrinter);
            printRacunProcessor.setBrojKopija(1);
            printRacunProcessor.setPotpisRequired(false);
            try {
                printRacunProcessor.finish();
            } catch (ProcessorException e) {
                // The print failure is rewrapped in a new ProcessorException with the same
                // message.
                throw new ProcessorException(e.getMessage(), e);
            }
        }

        // Read after the storno but before setRacun, so this is still the bill the controller
        // showed during the storno.
        Racun printRacun = controller.getRacun();
        Racun racun = controller.getPreviousRacun();
        if (null == racun)
            racun = controller.getNextRacun();
        List<Long> konobariIds = new LinkedList<>();
        if (null != printRacun) {
            konobariIds.add(printRacun.getKonobarId());
        }
        // With no current bill the printer receives an empty waiter list; otherwise it receives
        // only that bill's waiter id.
        printNarudzbaController.print(kasa, konobar.getId(), printRacun == null ? new ArrayList() : konobariIds);
        controller.setRacun(racun, true);
    }

    /**
     * The processor is created through the subclass factory even when there are no payments to
     * send. When there are, it runs as a storno with revert type NEUSPJELA_NAPLATA and is set not
     * to throw on failure.
     */
    private void sinkronizirajMishRacun(List<NaplataRacuna> naplataRacunaList, Kasa kasa, Konobar konobar, Racun racun) {
        mishSynchronizeProcessor = createMishSynchronizeProcessor();
        if (naplataRacunaList.isEmpty())
            return;

        List<NaplataDataHolder> naplataRacunaDataHolders = NaplataDataHolder.collectNaplataList(naplataRacunaList);

        mishSynchronizeProcessor.setKasa(kasa);
        mishSynchronizeProcessor.setKonobar(konobar);
        mishSynchronizeProcessor.setRacun(racun);
        mishSynchronizeProcessor.setNaplataRacuna(naplataRacunaDataHolders);
        mishSynchronizeProcessor.setAkcijaStorno(true);
        mishSynchronizeProcessor.setMishRevertType(MishSynchronizeProcessor.MISH_REVERT_TYPES.NEUSPJELA_NAPLATA);
        mishSynchronizeProcessor.setThrowExceptionOnFail(false);
        mishSynchronizeProcessor.finish();
    }

    public boolean containsTicket(final Racun racun) {
        return internetTicketiService.racunContainsTicket(racun.getId());
    }

    protected boolean isSpremanjeNapomenaEnabled() {
        return parametriKaseService.isParametarKaseEnabled(ParametarKaseType.SPREMANJE_NAPOMENA);
    }

    /**
     * Pulls the application, order-print controller and several services by bean name, while other
     * dependencies arrive through setters. The context is kept because processors are fetched from
     * it on every storno.
     */
    @Override
    public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;

        this.application = (KagApplication) this.applicationContext.getBean("kagApplication");
        this.printNarudzbaController = (PrintNarudzbaController) applicationContext.getBean("printNarudzbaController");
        konobarService = (KonobarService) applicationContext.getBean("konobarService");
        akcijaKonobaraService = (AkcijaKonobaraService) applicationContext.getBean("akcijaKonobaraService");
        stavkaService = (StavkaService) applicationContext.getBean("stavkaService");

    }

    /**
     * Subclasses supply the processor for saving fiscalization data.
     */
    protected abstract SaveFiskalizacijaRacunaProcessor createSaveFiskalizacijaRacunaProcessor();

    /**
     * Subclasses supply the Mish processor; sinkronizirajMishRacun calls this factory on each
     * synchronisation.
     */
    protected abstract MishSynchronizeProcessor createMishSynchronizeProcessor();

    public void setNaplataRacunaService(final NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setInternetTicketiService(final InternetTicketiService internetTicketiService) {
        this.internetTicketiService = internetTicketiService;
    }

    public void setStornoNarudzbeAkcija(final AkcijaKase stornoNarudzbeAkcija) {
        this.stornoNarudzbeAkcija = stornoNarudzbeAkcija;
    }

    public void setStornoRacunaAkcija(final AkcijaKase stornoRacunaAkcija) {
        this.stornoRacunaAkcija = stornoRacunaAkcija;
    }

    public void setStornoRacunaPaycardAkcija(final AkcijaKase stornoRacunaPaycardAkcija) {
        this.stornoRacunaPaycardAkcija = stornoRacunaPaycardAkcija;

    }

    /**
     * Arguments for this function come from the builder returned by getInstance.
     */
    @Override
    protected StornoRacunaFunkcijaArgumentsBuilder createBuilderInstance() {
        return StornoRacunaFunkcijaArgumentsBuilder.getInstance();
    }

    public void setParserProvider(final ParserProvider parserProvider) {
        this.parserProvider = parserProvider;
    }

    public void setKasaService(final KasaService kasaService) {
        this.kasaService = kasaService;
    }
}
