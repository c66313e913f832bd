/*
 * Cancels (storno) either an open order or a closed receipt at the till, depending on the
 * receipt's state and the controller's mode. isEnabled checks the rules and also refreshes the
 * authorization parameter that execute later reads. execute asks for confirmation and then either
 * runs the storno directly or opens a password panel so another waiter can authorize it.
 * odradiStornoAkcije collects an optional storno note and picks a printer, then calls
 * stornoRacuna, which runs the remove processor, prints or previews the storno receipt, prints the
 * order, and moves the controller to a neighbouring receipt. Fields set along the way
 * (novaNapomena, isStornoNapojnice, stornoAutorizirao) carry the user's choices into that
 * processor.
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
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.PSOServiceException;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.StornoTip;
import hr.taltalix.pos.data.Tekst;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.InternetTicketiService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.StornoRacunaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.StornoRacunaFunkcijaArguments;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.ui.AutorizacijaStornaPanel;
import hr.taltalix.pos.ui.PorukaDialog;
import hr.taltalix.pos.ui.RacunPrinterChooserPanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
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

/**
 * Abstract because subclasses must supply the printing, fiscalization-save and MISH synchronize
 * processors; every other processor is fetched by bean name from the application context.
 */
public abstract class StornoRacunaFunkcija extends Funkcija<StornoRacunaFunkcijaArguments, StornoRacunaFunkcijaArgumentsBuilder> implements ApplicationContextAware {

    private final static Log LOG = LogFactory.getLog(StornoRacunaFunkcija.class);
    /**
     * Sentinel returned by getCardTerminalData when a payment carries an EFT terminal id. It lets
     * callers tell that case apart from a terminal description, which blocks the storno, and from
     * an empty string, which means no terminal was involved.
     */
    private static final String EFT_FOUND = "EFT_FOUND";
    protected KagApplication application;
    private ApplicationContext applicationContext;
    private PrintNarudzbaController printNarudzbaController;
    private NaplataRacunaService naplataRacunaService;
    private StavkaService stavkaService;
    private InternetTicketiService internetTicketiService;
    /**
     * Permission actions checked through the controller or the waiter-action service: storno of an
     * open order, storno of a closed receipt, and the extra action a paycard receipt needs on top
     * of receipt storno.
     */
    private AkcijaKase stornoNarudzbeAkcija, stornoRacunaAkcija, stornoRacunaPaycardAkcija;
    private MishSynchronizeProcessor mishSynchronizeProcessor;
    /**
     * Handed to the remove processor in doStorno and to MISH synchronization after a failure; an
     * empty list makes that synchronization return early.
     */
    private final List<NaplataRacuna> naplataRacunaList = new ArrayList<>();
    /**
     * Boxed and null until isEnabled first runs. isForAutorizacijuNarudzbe unboxes it, so it
     * relies on isEnabled having been called, which execute does before anything else.
     */
    private Boolean isAutorizacijaStorna;
    private KonobarService konobarService;
    private AkcijaKonobaraService akcijaKonobaraService;
    /**
     * Waiter whose password passed the authorization panel; it stays null when the storno runs
     * directly, and doStorno passes it to the remove processor either way.
     */
    protected Konobar stornoAutorizirao;
    /**
     * Decides whether the tip is cancelled with the receipt; showDialogForNapojnica sets it for
     * closed receipts and checkStornoNapojniceTerminalOverrideRequired reads it.
     */
    protected boolean isStornoNapojnice;
    private ParserProvider parserProvider;
    private KasaService kasaService;

    /**
     * Holds the dialog text while the note dialog is open, then unosStornoNapomene replaces it
     * with the storno note joined to the old note; doStorno passes the result to the remove
     * processor.
     */
    protected String novaNapomena;

    public StornoRacunaFunkcija(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }


    /**
     * Disabled without a controller, when the till forbids input, or with no current receipt.
     * Closed prepaid receipts from the GANTNER external system are never cancellable here.
     * Otherwise open receipts follow the order rules and closed ones the receipt rules.
     */
    @Override
    public boolean isEnabled(RacuniController controller) {
        if (null != controller && controller.getKasa().isDozvoljenUnos()) {
            Racun racun = controller.getRacun();
            if (null == racun) {
                return false;
            }
            if (ParametarKaseType.GANTNER.equals(racun.getVanjskiSustav()) && !racun.isNarudzba() && racun.isPrepaid()) {
                return false;
            }
            // Read again on every check so the execute path that follows sees the current
            // parameter value.
            isAutorizacijaStorna = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.AUTORIZACIJA_STORNA);
            if (racun.isOtvoren()) {
                return checkRequirementsForStornoNarudzbe(controller, racun);
            }
            return checkRequirementsForStornoRacuna(racun, controller);
        }
        return false;
    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        if (null == controller) {
            throw new IllegalStateException();
        }
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }

        Frame parentFrame = application.getPosMainWindow();
        Racun racun = controller.getRacun();

        // isEnabled has already passed, so a receipt that is not both closed and shown in
        // closed-receipts mode must be an open order and takes the order path below.
        boolean isRacun = !controller.getRacun().isOtvoren() && controller.isZatvoreniRacuniMode();

        if (isRacun) {
            storniranjeRacuna(racun, controller, parentFrame);
            return;
        }

        int choice = TouchscreenOptionDialog.showConfirmationDialog(parentFrame, BUNDLE.getString("message.stornoNaurudzbe"), 0);

        if (choice != TouchscreenOptionDialog.YES) {
            return;
        }

        // An empty order skips both authorization and the storno note, as the flag passed on
        // shows.
        boolean isPraznaNarudzba = isPraznaNarudzba(controller, racun);
        if (isForAutorizacijuNarudzbe(controller, isPraznaNarudzba)) {
            showAutorizationPanel(controller, parentFrame, racun);
            return;
        }
        odradiStornoAkcije(controller, racun, isPraznaNarudzba);
    }

    /**
     * Authorization is needed only when the waiter lacks the order-storno action, the order has
     * content, and the authorization parameter is on; for example a waiter with the action never
     * sees the panel, whatever the parameter says.
     */
    protected boolean isForAutorizacijuNarudzbe(RacuniController controller, boolean isPraznaNarudzba) {
        if (controller.findCanDo(stornoNarudzbeAkcija.getName())) {
            return false;
        }
        if (isPraznaNarudzba) {
            return false;
        }
        return isAutorizacijaStorna;
    }

    /**
     * An order can be cancelled only in open-receipts mode. An empty order always qualifies, and
     * so does any order when authorization is on, because someone else can approve it. Otherwise
     * the waiter needs the order-storno action.
     */
    private boolean checkRequirementsForStornoNarudzbe(RacuniController controller, Racun racun) {
        if (!controller.isOtvoreniRacuniMode()) {
            return false;
        }
        if (isPraznaNarudzba(controller, racun)) {
            return true;
        }
        if (isAutorizacijaStorna) {
            return true;
        }
        return controller.findCanDo(stornoNarudzbeAkcija.getName());
    }

    /**
     * Receipt storno needs work to be allowed and closed-receipts mode. Example: a waiter without
     * the storno action who issued the receipt passes the ownership check; with authorization on
     * this returns true and execute later opens the panel, and with it off the final line returns
     * false.
     */
    private boolean checkRequirementsForStornoRacuna(Racun racun, RacuniController controller) {

        if (!controller.isDozvoljenRad()) {
            return false;
        }

        if (!controller.isZatvoreniRacuniMode()) {
            return false;
        }

        boolean stornoAkcija = controller.findCanDo(stornoRacunaAkcija.getName());
        
        // A waiter without the storno action gets past this point only for receipts they issued
        // themselves.
        if (!stornoAkcija && !controller.getKonobar().getId().equals(racun.getKonobarId())) {
            return false;
        }

        if (isAutorizacijaStorna) {
            return true;
        }

        // Paycard receipts need both the receipt-storno and the paycard action when the
        // authorization parameter is off.
        if (isPaycard(racun)) {
          return controller.findCanDo(stornoRacunaAkcija.getName()) && controller.findCanDo(stornoRacunaPaycardAkcija.getName());
        }

        return stornoAkcija;
    }

    /**
     * Empty means no receipt items and no board (pansion) products.
     */
    protected boolean isPraznaNarudzba(RacuniController controller, Racun racun) {
        return controller.getStavkeRacuna(racun).isEmpty() && controller.getPansionskeProizvode().isEmpty();
    }

    /**
     * Walks the payments in order and stops at the first one that decides. If that payment has an
     * EFT terminal id the result is EFT_FOUND. If it has a card-terminal invoice number the result
     * is a formatted description. Payments with neither are skipped, and an empty string means
     * none qualified.
     */
    private String getCardTerminalData(Long racunId) {
        List<NaplataRacuna> naplate = naplataRacunaService.findNaplataRacunaList(racunId);

        for (NaplataRacuna naplataRacuna : naplate) {
            String eftData = extractEftData(naplataRacuna);
            if (eftData.equalsIgnoreCase(EFT_FOUND)) {
                return eftData;
            }
            String terminalData = extractTerminalData(naplataRacuna);
            if (terminalData.isEmpty()) {
                continue;
            }
            return terminalData;
        }

        return "";
    }

    private String extractEftData(NaplataRacuna naplataRacuna) {
        return Objects.nonNull(naplataRacuna.getDetaljById(DetaljiNaplateEnum.EFT_TERMINAL_ID.getName())) ? EFT_FOUND : "";
    }

    private String extractTerminalData(NaplataRacuna naplataRacuna) {
        // Without an invoice number the payment counts as not paid on a card terminal, even if a
        // terminal name is present.
        String cardTerminalInvoiceNumber = naplataRacuna.getDetaljVrijednostByIdWithNoException(DetaljiNaplateEnum.CARD_TERMINAL_INVOICE_NUMBER.getName());
        if (cardTerminalInvoiceNumber.isEmpty()) {
            return "";
        }
        String cardTerminalName = naplataRacuna.getDetaljVrijednostByIdWithNoException(DetaljiNaplateEnum.CARD_TERMINAL_TERMINAL_NAME.getName());
        // The terminal name fills the first placeholder of the bundle pattern and the invoice
        // number the second.
        return MessageFormat.format(BUNDLE.getString("label.terminalAndBrojPotvrdeKey"), cardTerminalName, cardTerminalInvoiceNumber);
    }

    /**
     * Runs the checks for a closed receipt in a fixed order: the loyalty block, the card-terminal
     * block, user confirmation, the tip decision, and finally either direct storno or the
     * authorization panel.
     */
    private void storniranjeRacuna(Racun racun, RacuniController controller, Frame parentFrame) {
        ParametarKase subvencijaParametar = parametriKaseService.findByTypeAndKey(ParametarKaseType.PREPAID, ParametarKaseKeyType.SUBVENCIJA);
        // Loyalty receipts are blocked only when loyalty handling is off, the receipt is not
        // prepaid and subsidy is off. The subsidy value is read only when the first three
        // conditions hold.
        if (racun.containsOperaLoyalty() && !controller.getKasaController().isOperaLoyaltyEnabled() && !racun.isPrepaid() && !subvencijaParametar.getBooleanValue()) {
            TouchscreenOptionDialog.showMessageDialog(parentFrame, BUNDLE, "message.nijeMoguceStorniratiRacunSadrziLoyalty");
            return;
        }

        String cardTerminalData = getCardTerminalData(racun.getId());
        // A payment described by terminal name and invoice number blocks the storno and shows that
        // description; EFT payments go on.
        if (!cardTerminalData.isEmpty() && !cardTerminalData.equalsIgnoreCase(EFT_FOUND)) {
            TouchscreenOptionDialog.showMessageDialog(parentFrame, BUNDLE, "message.nijeMoguceStorniratiRacunNaplacenNaKarticnomTerminalu", cardTerminalData);
            return;
        }

        int choice = TouchscreenOptionDialog.showConfirmationDialog(parentFrame, BUNDLE.getString("message.stornoRacuna"), 0);

        if (choice != TouchscreenOptionDialog.YES) {
            return;
        }

        // The tip decision is made before the authorization split, so isStornoNapojnice is set
        // whichever way the storno runs.
        showDialogForNapojnica(racun, parentFrame, controller.getNarudzbaGosta(racun), cardTerminalData);

        if (canOdradiStornoAkcijuRacuna(controller)) {
            // no need to check konobar authorization ; allowed
            odradiStornoAkcije(controller, racun, false);
            return;
        }

        showAutorizationPanel(controller, parentFrame, racun);
    }

    /**
     * Without a tip amount the flag is left as it is. An EFT payment, a paid PSO guest order,
     * automatic fiscal tip storno, or a linked tip each force the tip storno without asking; only
     * otherwise is the user asked.
     */
    private void showDialogForNapojnica(Racun racun, Frame parentFrame, NarudzbaGosta narudzbaGosta, String cardTerminalData) {
        if (Objects.isNull(racun.getNapojnicaIznos())) {
            return;
        }

        if (cardTerminalData.equalsIgnoreCase(EFT_FOUND)) {
            isStornoNapojnice = true;
            return;
        }

        if (isStornoPSONapojnice(narudzbaGosta)) {
            isStornoNapojnice = true;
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

        int odabir = TouchscreenOptionDialog.showConfirmationDialog(parentFrame, BUNDLE.getString("message.stornoNapojnice"), 0);
        isStornoNapojnice = (odabir == TouchscreenOptionDialog.YES);
    }

    /**
     * True only when PSO storno is enabled, the guest order exists and it is marked as paid.
     */
    private boolean isStornoPSONapojnice(NarudzbaGosta narudzbaGosta) {
        if (!isPsoStornoEnabled()) {
            return false;
        }
        if (Objects.isNull(narudzbaGosta)) {
            return false;
        }

        return narudzbaGosta.isOznakaPlaceno();
    }

    /**
     * A non-null, non-empty paycard id marks a paycard receipt.
     */
    private boolean isPaycard(Racun racun) {
        return racun.getPaycardId() != null && !racun.getPaycardId().isEmpty();
    }

    /**
     * Direct storno with no panel needs a closed receipt, the receipt-storno action and, for
     * paycard receipts, the paycard action as well.
     */
    protected Boolean canOdradiStornoAkcijuRacuna(RacuniController controller) {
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
     * Note entry comes first, so a user who then cancels the printer dialog has typed a note for a
     * storno that never runs.
     */
    private void odradiStornoAkcije(RacuniController controller, Racun racun, boolean isPraznaNarudzba) throws UserException {
        if (isUnosStornoNapomeneNeed(racun, isPraznaNarudzba)) {
            unosStornoNapomene(controller, racun);
        }
        
        RacunPrinter racunPrinter = getRacunPrinter(racun);
        if (racunPrinter == null) {
            return;
        }
        stornoRacuna(controller, racunPrinter);
        // Uses the receipt passed in, because by now stornoRacuna has moved the controller to
        // another receipt.
        if (!racun.isOtvoren() && containsTicket(racun)) {
            stornoInternetTicketa(racun);
        }
    }

    /**
     * Closed receipts let the user pick a printer and may come back null; open orders use the
     * till's default printer with no dialog.
     */
    private RacunPrinter getRacunPrinter(Racun racun) {
        if (!racun.isOtvoren()) {
            return askForRacunPrinter();
        } else {
            return application.getKasaController().getDefaultRacunPrinter();
        }
    }

    /**
     * Empty orders never need a note; otherwise the matching till parameter for receipts or for
     * orders decides.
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
     * The dialog is modal, so setVisible blocks until commit or cancel disposes it. The storno
     * then runs inside the commit handler, and a UserException raised there is shown as a message
     * instead of reaching execute.
     */
    private void showAutorizationPanel(RacuniController controller, Frame parentFrame, Racun racun) throws UserException {
        AutorizacijaStornaPanel panel = new AutorizacijaStornaPanel(parserProvider);
        JDialog dialog = panel.getDialog(parentFrame, BUNDLE.getString("title.autorizacija"), true);

        panel.addCommitCancelListener(new CommitCancelListener<Object>() {
            @Override
            public void onCommit(CommitEvent<Object> e) {
                try {
                    dialog.dispose();

                    // The password is checked against waiters of this till; the stored result is
                    // what canStorno and later doStorno use.
                    stornoAutorizirao = getKonobar(panel.getLozinkaKonobara(), controller.getKasa().getId(), true);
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
            public void onCancel(CancelEvent e) {
                dialog.dispose();
            }
        });
        UtilitiesSwing.safeSetSize(dialog, 1000, 700);
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);
    }

    /**
     * A missing waiter, meaning the password matched nobody, fails. Paycard receipts need both
     * actions; other receipts need the receipt-storno action.
     */
    protected Boolean canStorno(Konobar stornoKonobar, Racun racun) {
        if (null == stornoKonobar) {
            return false;
        } 
        if (isPaycard(racun)) {
            return (akcijaKonobaraService.findCanDo(stornoKonobar, stornoRacunaPaycardAkcija.getName()) && akcijaKonobaraService.findCanDo(stornoKonobar, stornoRacunaAkcija));
        }
        return akcijaKonobaraService.findCanDo(stornoKonobar, stornoRacunaAkcija);
    }

    /**
     * Only the MD5 hash of the typed password is compared with the stored value for the given
     * till.
     */
    protected Konobar getKonobar(String lozinka, long idKase, boolean local) {
        String lozinkaMD5 = Utilities.getMD5(lozinka);
        return konobarService.findByKasaLozinka(idKase, lozinkaMD5, local);
    }

    /**
     * brise sve ticket-e vezane za racun.
     * 
     */
    public void stornoInternetTicketa(Racun racun) {
        // The processor gets every internet ticket found for the receipt id plus the current till,
        // and finish carries out the ticket storno.
        StornoInternetTicketProcessor stornoInternetTicketProcessor = (StornoInternetTicketProcessor) applicationContext.getBean("stornoInternetTicketProcessor");

        stornoInternetTicketProcessor.setInternetTicketList(internetTicketiService.findAllByRacun(racun.getId()));
        stornoInternetTicketProcessor.setKasa(application.getKasa());
        stornoInternetTicketProcessor.finish();
    }

    /**
     * The old note is read before generateStornoNapomena clears the receipt's note. A null note
     * becomes empty, and the storno note goes in front of it.
     */
    protected void unosStornoNapomene(RacuniController controller, Racun racun) {
        String oldNapomena = controller.getRacun().getNapomena();
        if (Objects.isNull(oldNapomena)) {
            oldNapomena = "";
        }
        String stornoNapomena = generateStornoNapomena(controller);
        novaNapomena = concatenateNapomene(oldNapomena, stornoNapomena);
    }

    /*
       * use recursive call if user does not fill storno napomena when it is obligatory
      */

    protected String generateStornoNapomena(RacuniController controller) {

        // Either parameter makes the note obligatory here, whether the storno is for an order or a
        // receipt.
        boolean obavezanUnosStornoNapomene = application.isObavezanUnosNapomeneKodStornoRacuna() || application.isObavezanUnosNapomeneKodStornoNarudzbeEnabled();
        // Clearing the note is safe because the caller has already kept the old value for
        // concatenation.
        controller.getRacun().setNapomena("");
        odabirNapomene(controller);
        // When the note is obligatory and the dialog left no text, the dialog is shown again until
        // some text is entered.
        if (obavezanUnosStornoNapomene && UtilitiesText.isNullOrEmpty(novaNapomena)) {
            return generateStornoNapomena(controller);
        }
        return novaNapomena;
    }

    private void odabirNapomene(RacuniController controller) throws UserException {

        // Copies the till's stored notes into a set for the dialog's pick list, so duplicate
        // entries appear once.
        HashSet<? extends Tekst> napomene = new HashSet(controller.getKasaController().getNapomene());
        String panelTitle = BUNDLE.getString("title.napomena");
        // Passed as a bundle key, unlike the two titles around it, which are already resolved to
        // text.
        String panelListTitle = "title.listaNapomena";
        String panelListItemTitle = BUNDLE.getString("title.napomena");
        boolean saveToDatabase = isSpremanjeNapomenaEnabled();
        PorukaDialog dialog = PorukaDialog.getPorukaDialog(panelTitle, panelListTitle, panelListItemTitle, true, "", napomene, saveToDatabase);

        // Only the "SUCCESS" command records the typed text; any other command leaves novaNapomena
        // unchanged. A failure while saving refreshes the context, logs, and is raised as a
        // UserException.
        dialog.addActionListener((ActionEvent ae) -> {
            if (ae.getActionCommand().equals("SUCCESS")) {
                try {
                    novaNapomena = dialog.getText();
                    controller.refreshContext(true);
                    saveNapomenaToDatabase(saveToDatabase, novaNapomena, controller.getKasa());
                } catch (Exception e) {
                    controller.refreshContext(true);
                    LOG.warn(e.getMessage(), e);
                    throw new UserException(BUNDLE, "message.napomena.nijeMoguceDodati", e);
                }
            }
        });
        dialog.showDialog();
        controller.refreshContext(true);
    }

    /**
     * Persists the note for the till only when saving is enabled, the text is non-empty and the
     * till does not already have that exact note.
     */
    protected void saveNapomenaToDatabase(boolean saveToDatabase, String napomena, Kasa kasa) {
        if (!saveToDatabase) {
            return;
        }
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
        // The result is capped at 255 characters. Example: a 9-character storno note, the newline
        // and a 250-character old note make 260 characters, so the last 5 characters of the old
        // note are dropped.
        if (concatNapomena.length() >= 255) {
            return concatNapomena.substring(0, 255);
        }
        return concatNapomena;
    }

    private String getConcatNapomena(String oldNapomena, String newNapomena) {
        return newNapomena + "\n" + oldNapomena;
    }

    /**
     * A one-element array carries the commit flag out of the anonymous listener, because captured
     * locals must be effectively final. Closing the window without commit leaves it false, so the
     * method returns null.
     */
    private RacunPrinter askForRacunPrinter() {
        RacunPrinterChooserPanel panel = new RacunPrinterChooserPanel(application);
        JDialog dialog = panel.getDialog(BUNDLE.getString("title.ponovniIspis"), true);
        dialog.setModal(true);
        boolean[] commit = new boolean[]{false};

        panel.addCommitCancelListener(new CommitCancelListener<Object>() {
            @Override
            public void onCommit(CommitEvent<Object> e) {
                dialog.dispose();
                commit[0] = true;
            }

            @Override
            public void onCancel(CancelEvent e) {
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
     * Cancels the controller's current receipt as the logged-in waiter, with fiscal error messages
     * shown.
     */
    protected void stornoRacuna(RacuniController controller, RacunPrinter racunPrinter) throws UserException {
        stornoRacuna(controller, racunPrinter, controller.getRacun(), controller.getKonobar(), true);
    }

    /**
     * Includes the tip storno when the user or the rules chose it. Otherwise it applies only in
     * terminal mode, when some payment is excluded from the total (the tip) and every payment is a
     * card payment. Example: a cash payment plus a card tip gives false; no payments at all also
     * gives false.
     */
    private boolean checkStornoNapojniceTerminalOverrideRequired(Long originalRacunId) {

        if (isStornoNapojnice) {
            return true;
        }

        if (!getFunctionArguments().isUseTerminal()) {
            return false;
        }

        List<NaplataDataHolder> naplataDataHolders  = naplataRacunaService.findNaplataDataHoldersByRacunId(originalRacunId);
        boolean containsNapojnica = naplataDataHolders.stream().anyMatch(holder -> !(holder.isUkljucenaUTotal()));
        return containsNapojnica && naplataDataHolders.stream().map(NaplataDataHolder::getVrstaNaplate)
            .allMatch(VrstaNaplate::isKarticnaNaplata);
    }

    /**
     * Runs the remove processor and returns the storno receipt it created. On any failure it
     * cancels the processor, restores the original receipt in the controller, may save the receipt
     * for PSO and synchronize MISH, then raises a UserException.
     */
    private Racun doStorno(RacuniController controller, Konobar konobar, boolean showMessage, Kasa kasa, Racun originalRacun) throws UserException {
        RemoveRacuniProcessor removeRacuniProcessor = (RemoveRacuniProcessor) applicationContext.getBean("removeRacuniProcessor");
        // Read from the same parameter that isPsoStornoEnabled checks.
        boolean isPsoStorno = parametriKaseService.isParametarKaseEnabled(ParametarKaseType.POS_STORNO);
        boolean stornoNapojniceRequired = checkStornoNapojniceTerminalOverrideRequired(originalRacun.getId());

        try {
            removeRacuniProcessor.setKasa(kasa);
            removeRacuniProcessor.setKonobar(konobar);
            removeRacuniProcessor.setRacun(originalRacun);
            // Marks this as a manual storno; saveRacunForPSOStorno uses PSO_GRESKA instead.
            removeRacuniProcessor.setStornoTip(StornoTip.RUCNI);
            removeRacuniProcessor.setStornoAutorizirao(stornoAutorizirao);
            removeRacuniProcessor.setStornoNapomena(novaNapomena);
            removeRacuniProcessor.setNaplataRacunaList(naplataRacunaList);
            removeRacuniProcessor.setUkljucenStornoNapojnice(stornoNapojniceRequired);
            removeRacuniProcessor.setUkljucenPsoStorno(isPsoStorno);
            removeRacuniProcessor.setTerminalEft(getFunctionArguments().getTerminalEft());
            removeRacuniProcessor.finish();
            return removeRacuniProcessor.getStornoRacun();

        } catch (Exception e) {
            cancelProcessor(removeRacuniProcessor);
            controller.setRacun(originalRacun, true);
            saveRacunForPSOStorno(kasa, konobar, originalRacun, e);
            sinkronizirajRacunIfNeeded(controller, konobar, kasa);
            throw new UserException(e.getMessage(), e);
        } finally {
            // Runs after success and after failure alike. Each fiscalization error is appended
            // after a newline, so the shown text starts with a newline, and it appears only when
            // showMessage is true.
            if (kasa.isFiskalizacijaPrimjenjena()) {
                Collection<FiskalizacijaRacuna> fiskalizacije = removeRacuniProcessor.getFiskalniOdgovori();
                StringBuilder errorMessage = new StringBuilder();
                for (FiskalizacijaRacuna fiskalizacija : fiskalizacije) {
                    if (fiskalizacija.hasError()) {
                        errorMessage = new StringBuilder(errorMessage + "\n" + fiskalizacija.getSifraGreskeIPoruka());
                    }
                }
                if (errorMessage.length() > 0 && showMessage) {
                    TouchscreenOptionDialog.showMessageDialog(errorMessage.toString());
                }
            }
        }
    }

    /**
     * Acts only for a closed receipt linked to a guest order, with PSO storno enabled and a
     * failure whose class is not exactly PSOServiceException. In that case the receipt is marked
     * PSO_GRESKA and saved through the save processor.
     */
    private void saveRacunForPSOStorno(Kasa kasa, Konobar konobar, Racun originalRacun, Exception e) throws ProcessorException {
        if (Objects.isNull(originalRacun.getIdNarudzbeGosta())) {
            return;
        }

        if (originalRacun.isOtvoren()) {
            return;
        }

        if (psoStornofailed(e)) {
            return;
        }

        if (!isPsoStornoEnabled()) {
            return;
        }

        originalRacun.setStornoTip(StornoTip.PSO_GRESKA);

        SaveRacunProcessor saveRacunProcessor = (SaveRacunProcessor) applicationContext.getBean("saveRacunProcessor");
        saveRacunProcessor.setKasa(kasa);
        saveRacunProcessor.setKonobar(konobar);
        saveRacunProcessor.setRacun(originalRacun);
        saveRacunProcessor.finish();
    }

    private boolean isPsoStornoEnabled() {
        return parametriKaseService.isParametarKaseEnabled(ParametarKaseType.POS_STORNO);
    }

    /**
     * Compares exact classes, so a subclass of PSOServiceException does not count as a PSO
     * failure.
     */
    private boolean psoStornofailed(Exception e) {
        return e.getClass().equals(PSOServiceException.class);
    }

    /**
     * Cancels only a processor that is neither already cancelled nor finished.
     */
    private void cancelProcessor(RemoveRacuniProcessor removeRacuniProcessor) {
        if (removeRacuniProcessor.isCancelled()) {
            return;
        }
        if (!removeRacuniProcessor.isFinished()) {
            removeRacuniProcessor.cancel();
        }
    }

    private void sinkronizirajRacunIfNeeded(RacuniController controller, Konobar konobar, Kasa kasa) throws UserException {
        // By this point the controller holds the restored original receipt, so the synchronization
        // targets it.
        if (controller.getRacun().isRacunMishSyncronized()) {
            sinkronizirajMishRacun(naplataRacunaList, kasa, konobar, controller.getRacun());
        }
    }

    /**
     * The order of steps matters. The order print uses the controller's receipt as it stands after
     * printing, which the preview path sets to the storno receipt. Only after that does the
     * controller move on.
     */
    protected void stornoRacuna(RacuniController controller, RacunPrinter racunPrinter, Racun racunZaStorno, Konobar konobar, boolean showMessage) throws UserException {
        Kasa kasa = controller.getKasa();
        Racun originalRacun = racunZaStorno;

        Racun storno = doStorno(controller, konobar, showMessage, kasa, originalRacun);
        printOrSendViaMail(controller, storno, racunPrinter, originalRacun);
        printStornoNarudzbe(konobar, controller.getRacun(), kasa);
        izmjeniRacunKontekstKodStornoRacuna(controller);
    }

    /**
     * Moves to the previous receipt, otherwise the next one; it may be null when neither exists.
     */
    private void izmjeniRacunKontekstKodStornoRacuna(RacuniController controller) {
        Racun racun = controller.getPreviousRacun();
        if (null == racun) {
            racun = controller.getNextRacun();
        }
        controller.setRacun(racun, true);
    }

    /**
     * Skipped with no printer, when the original has no sequence number, for order stornos, and in
     * terminal mode. Otherwise one copy is printed without a signature line.
     */
    private void printStorno(RacunPrinter racunPrinter, Konobar konobar, Racun originalRacun, Racun storno, Kasa kasa) {

        if (null == racunPrinter || (null == originalRacun.getRedniBrojRacuna())) {
            return;
        }
        
        if (storno.isNarudzba()) {
            return;
        }

        if (getFunctionArguments().isUseTerminal()) {
            return;
        } 
            
                
        PrintRacunProcessor printRacunProcessor =  (PrintRacunProcessor) applicationContext.getBean("printRacunProcessor");
        printRacunProcessor.setKasa(kasa);
        printRacunProcessor.setKonobar(konobar);
        printRacunProcessor.setRacun(storno);
        printRacunProcessor.setRacunPrinter(racunPrinter);
        printRacunProcessor.setBrojKopija(1);
        printRacunProcessor.setPotpisRequired(false);

        try {
            printRacunProcessor.finish();
        } catch (ProcessorException e) {
            throw new ProcessorException(e.getMessage(), e);
        }
    }

    /**
     * Prints for the acting waiter. A current receipt limits the print to its waiter's id; with no
     * receipt an empty list is passed.
     */
    private void printStornoNarudzbe(Konobar konobar, Racun printRacun, Kasa kasa) {
        List<Long> konobariIds = new LinkedList<>();
        if (null != printRacun) {
            konobariIds.add(printRacun.getKonobarId());
        }

        printNarudzbaController.print(kasa, konobar.getId(), printRacun == null ? new ArrayList() : konobariIds);
    }

    /**
     * Order stornos produce no document. Otherwise the controller decides from the storno's
     * payments whether it goes to invoice preview or to the printer.
     */
    private void printOrSendViaMail(RacuniController controller, Racun storno, RacunPrinter racunPrinter, Racun originalRacun) {

        if (storno.isNarudzba()) {
            return;
        }        

        List<NaplataDataHolder> naplataDataHolders = naplataRacunaService.findNaplataDataHoldersByRacunId(storno.getId());
        boolean hasToBeSendToInvoicePreview = controller.hasToBeSendToInvoicePreview(storno, naplataDataHolders);

        if (hasToBeSendToInvoicePreview) {
            sendViaMail(storno, naplataDataHolders, racunPrinter, controller.getKonobar(), controller.getKasa(), controller, hasToBeSendToInvoicePreview);
            return;
        }

        printStorno(racunPrinter, controller.getKonobar(), originalRacun, storno, controller.getKasa());
    }

    /**
     * Does nothing in terminal mode, so no preview or print happens there.
     */
    private void sendViaMail(Racun racun, List<NaplataDataHolder> naplataDataHolders, RacunPrinter racunPrinter,
                             Konobar konobar, Kasa kasa, RacuniController controller, boolean hasToBeSendToInvoicePreview) {

        if (getFunctionArguments().isUseTerminal()) {
            return;
        }

        print(racun, naplataDataHolders, racunPrinter, konobar, kasa, hasToBeSendToInvoicePreview, false, controller);
    }

    /**
     * After finish the controller shows the printed receipt. If the processor reports printing
     * unfinished, the call repeats with invoice preview off, which falls back to a direct print.
     */
    private void print(Racun racun, List<NaplataDataHolder> naplataRacuna, RacunPrinter racunPrinter, Konobar konobar, Kasa kasa,
                       boolean hasToBeSendToInvoicePreview, boolean forcePrintWithoutSignature, RacuniController controller) {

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
        printanjeRacunaProcessor.hasToBePrintAfterInvoicePreview(controller.getKasaController().isIspisRacunaInvoicePreviewEnabled());
        printanjeRacunaProcessor.forcePrintWithoutSignature(forcePrintWithoutSignature);
        printanjeRacunaProcessor.finish();
        controller.setRacun(racun, true);

        if (printanjeRacunaProcessor.isPrintFinished()) {
            return;
        }

        print(racun, naplataRacuna, racunPrinter, konobar, kasa, false, false, controller);
    }

    /**
     * A new processor is created and stored on each call even when the payment list is empty and
     * nothing runs. When it does run, it reverts as a failed payment in storno mode and does not
     * throw on failure.
     */
    private void sinkronizirajMishRacun(List<NaplataRacuna> naplataRacunaList, Kasa kasa, Konobar konobar, Racun racun) {

        mishSynchronizeProcessor = createMishSynchronizeProcessor();

        if (naplataRacunaList.isEmpty()) {
            return;
        }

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

    /**
     * Asks the ticket service whether any internet ticket refers to this receipt's id.
     */
    public boolean containsTicket(Racun racun) {
        return internetTicketiService.racunContainsTicket(racun.getId());
    }

    protected boolean isSpremanjeNapomenaEnabled() {
        return parametriKaseService.isParametarKaseEnabled(ParametarKaseType.SPREMANJE_NAPOMENA);
    }

    /**
     * Keeps the context for later processor lookups by bean name and resolves the application and
     * the main services from it. The other services come through the setters below.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
        application = (KagApplication) applicationContext.getBean("kagApplication");
        printNarudzbaController = (PrintNarudzbaController) applicationContext.getBean("printNarudzbaController");
        konobarService = (KonobarService) applicationContext.getBean("konobarService");
        akcijaKonobaraService = (AkcijaKonobaraService) applicationContext.getBean("akcijaKonobaraService");
        stavkaService = (StavkaService) applicationContext.getBean("stavkaService");
    }

    /**
     * Subclasses supply the processor that saves fiscalization data.
     */
    protected abstract SaveFiskalizacijaRacunaProcessor createSaveFiskalizacijaRacunaProcessor();

    /**
     * Subclasses supply the MISH processor; sinkronizirajMishRacun asks for a new one on each
     * call.
     */
    protected abstract MishSynchronizeProcessor createMishSynchronizeProcessor();

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setInternetTicketiService(InternetTicketiService internetTicketiService) {
        this.internetTicketiService = internetTicketiService;
    }

    public void setStornoNarudzbeAkcija(AkcijaKase stornoNarudzbeAkcija) {
        this.stornoNarudzbeAkcija = stornoNarudzbeAkcija;
    }

    public void setStornoRacunaAkcija(AkcijaKase stornoRacunaAkcija) {
        this.stornoRacunaAkcija = stornoRacunaAkcija;
    }

    public void setStornoRacunaPaycardAkcija(AkcijaKase stornoRacunaPaycardAkcija) {
        this.stornoRacunaPaycardAkcija = stornoRacunaPaycardAkcija;
    }

    /**
     * Returns the shared builder instance from getInstance.
     */
    @Override
    protected StornoRacunaFunkcijaArgumentsBuilder createBuilderInstance() {
        return StornoRacunaFunkcijaArgumentsBuilder.getInstance();
    }

    public void setParserProvider(ParserProvider parserProvider) {
        this.parserProvider = parserProvider;
    }

    /**
     * Subclasses supply the processor that print uses for preview and printing.
     */
    protected abstract PrintanjeRacunaProcessor createPrintanjeRacunaProcessor();

    public void setKasaService(KasaService kasaService) {
        this.kasaService = kasaService;
    }
}
