/*
 * A bill function that reads a card through a dialog and checks that the card is a prepaid paycard
 * tied to an address or an agency. It then gathers the one or two price lists the card names, asks
 * the user to pick one when there are two, and sets it on the bill through the controller. Finally
 * a processor saves the card data to the bill. The chosen price list is kept in an instance field
 * that the selection listener writes and the later steps read. The services, readers and
 * application come in through setters, and isEnabled needs the application to be set.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.ChangeCjenikRacunaProcessor;
import hr.taltalix.pos.model.PostaviCjenikSaKarticeProcessor;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.functionarguments.builders.impl.PostaviCjenikSaKarticeFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PostaviCjenikSaKarticeFunkcijaArguments;
import hr.taltalix.pos.nfc.NfcReader;
import hr.taltalix.pos.orderman.OrdermanCardReader;
import hr.taltalix.pos.ui.CitanjeKarticePanel;
import hr.taltalix.pos.ui.listpanel.ListPanelModelCjeniciImpl;
import hr.taltalix.pos.ui.listpanel.PosListPanel;
import hr.taltalix.pos.ui.listpanel.SelectObjectEvent;
import hr.taltalix.pos.ui.listpanel.SelectObjectListener;

import java.util.HashSet;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JDialog;

public abstract class PostaviCjenikSaKarticeFunkcija
        extends Funkcija<PostaviCjenikSaKarticeFunkcijaArguments, PostaviCjenikSaKarticeFunkcijaArgumentsBuilder> {

    /**
     * Paycard-specific messages; BUNDLE, used elsewhere here, is the inherited general bundle.
     */
    private static final ResourceBundle PAYCARD_BUNDLE = UtilitiesText.getResourceBundleForName("Paycard");

    private CjenikService cjenikService;
    private OrdermanCardReader ordermanCardReader;
    private NfcReader nfcReader;

    /**
     * Shared state for one run: it is reset in odaberiNacinPotrosnje, set by prikaziOdabirCjenika
     * or its listener, then read by doExecute and postaviCjenik.
     */
    private Cjenik odabraniCjenik;
    private KagApplication application;

    protected PostaviCjenikSaKarticeFunkcija(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    /**
     * Funkcija postavlja cjenik s kartice na racun. Moguca je samo ako je racun narudzba, racun nije vec prepaid i
     * postoji konekcija s MISH-om.
     * @param controller
     *          Trenutni RacuniControler.
     * @return              True ako je enabled, false inace.
     */
    @Override
    public boolean isEnabled(RacuniController controller) {
        Racun racun = controller.getRacun();
        // Because of short-circuiting, application is touched only when the bill is an order and
        // not already prepaid.
        if (null != racun && racun.isNarudzba() && !racun.isPrepaid() && application.hasMishConnection()) {
            return true;
        }
        return false;
    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        if (null == controller)
            throw new IllegalStateException();
        if (!isEnabled(controller))
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");

        // Looked up by bean name on every execution, so the panel always gets the provider
        // currently registered.
        ParserProvider parserProvider = (ParserProvider)application.getBean("parserProvider");
        CitanjeKarticePanel panel = new CitanjeKarticePanel(parserProvider, ordermanCardReader, nfcReader);
        JDialog dialog = panel.getDialog(BUNDLE.getString("title.provjeraKartice"), true);
        // All the card handling happens inside this commit callback. execute itself only builds
        // the dialog and shows it.
        panel.addCommitCancelListener(new CommitCancelListener() {
            @Override
            public void onCommit(CommitEvent e) {
                try {
                    // The reading dialog is closed before the card is checked, so any error
                    // appears in a separate message dialog.
                    dialog.dispose();
                    PayCard payCard = checkPayCard(controller.getKasa(), panel.getParser().getParsed());
                    odaberiNacinPotrosnje(payCard, controller);
                } catch (ProcessorException | ServiceException ex) {
                    TouchscreenOptionDialog.showMessageDialog(null, ex.getMessage());
                } catch (UserException ex) {
                    TouchscreenOptionDialog.showMessageDialog(
                            null,
                            PAYCARD_BUNDLE,
                            "error.nijeMogucePostaviti",
                            ex.getMessage()
                    );
                }
            }

            @Override
            public void onCancel(CancelEvent e) {
                dialog.dispose();
            }
        });
        UtilitiesSwing.safeSetSize(dialog, 270, 150);
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);
    }

    /**
     * Sets the price list first, then saves the card data on the bill that setting returned. A
     * null price list means no choice was stored, and it fails with "error.nemaCjenik".
     */
    protected Racun doExecute(RacuniController controller, Konobar konobar, String brojKartice, Cjenik odabraniCjenik, Racun racun) throws UserException {
        Kasa kasa = controller.getKasa();
        if (odabraniCjenik == null)
            throw new ProcessorException(PAYCARD_BUNDLE, "error.nemaCjenik");

        Racun racunWithCjenik = postaviCjenik(controller, kasa,konobar , racun, odabraniCjenik);
        Racun racunToReturn = spremiNPCardData(kasa, konobar, racunWithCjenik, brojKartice);
        return racunToReturn;
    }

    /**
     * One of address or agency is enough. Only a card with neither is rejected, as is a missing or
     * non-prepaid card.
     */
    protected PayCard checkPayCard(Kasa kasa, String brojKartice) {
        PaycardProvjeraProcessor processor = createProvjeraPaycardaProcessor();
        processor.setCardNumber(brojKartice);
        processor.setKasa(kasa);
        processor.finish();
        PayCard payCard = processor.getPaycard();
        System.out.println("Parsed:"+brojKartice);
        if (Objects.isNull(payCard) || !payCard.isPrepaid()) {
            throw new ProcessorException(BUNDLE, "error.nijePrepaid");
        }
        if (Objects.isNull(payCard.getAdresaId()) && Objects.isNull(payCard.getAgencijaId())) {
            throw new ProcessorException(BUNDLE, "error.postavCjenikaKarticaAdresaAgencija");
        }
        return payCard;
    }

    /**
     * Uses the field odabraniCjenik rather than the cjenik parameter; in the flow from
     * odaberiNacinPotrosnje both are the same object. The change source is given as the literal
     * "FUNKCIJA".
     */
    protected Racun postaviCjenik(RacuniController controller, Kasa kasa, Konobar konobar, Racun racun, Cjenik cjenik) {
        controller.setCjenik(odabraniCjenik, "FUNKCIJA");
        return controller.getRacun();
    }

    /**
     * A fresh processor is made for each call, and the bill it returns is passed back instead of
     * the one given in.
     */
    private Racun spremiNPCardData(Kasa kasa, Konobar konobar, Racun racun, String brojKartice) throws ProcessorException {
        PostaviCjenikSaKarticeProcessor postaviCjenikSaKarticeProcessor = this.createPostaviCjenikSaKarticeProcessor();
        postaviCjenikSaKarticeProcessor.setKasa(kasa);
        postaviCjenikSaKarticeProcessor.setKonobar(konobar);
        postaviCjenikSaKarticeProcessor.setRacun(racun);
        postaviCjenikSaKarticeProcessor.setBrojKartice(brojKartice);
        postaviCjenikSaKarticeProcessor.finish();
        return postaviCjenikSaKarticeProcessor.getRacun();
    }

    private void odaberiNacinPotrosnje(PayCard payCard, RacuniController controller) throws UserException {
        // A HashSet merges duplicates, so if both GAS ids resolve to equal price lists, no choice
        // dialog appears. If neither flag is set, the set stays empty and prikaziOdabirCjenika
        // throws. If findByGasId returns null, that null becomes the single entry, the selection
        // is null, and doExecute throws.
        Set<Cjenik> cjenici = new HashSet<>();
        if (payCard.isCjenikChanging()) {
            cjenici.add(cjenikService.findByGasId(controller.getKasa(), payCard.getCjenikGasId()));
        }

        if (payCard.isCjenik2Changing()) {
            cjenici.add(cjenikService.findByGasId(controller.getKasa(), payCard.getCjenikGasId2()));
        }

        // Cleared so that a price list from an earlier run is never reused.
        odabraniCjenik = null;
        prikaziOdabirCjenika(cjenici);

        Konobar konobar = controller.getKonobar();
        Racun racun = controller.getRacun();
        doExecute(controller, konobar, payCard.getBrojKartice(), odabraniCjenik, racun);
    }

    private void prikaziOdabirCjenika(Set<Cjenik> cjenici) throws UserException {
        if (cjenici.isEmpty()) {
            throw new ProcessorException(PAYCARD_BUNDLE, "error.nemaCjenik");
        }
        if (cjenici.size() == 1) {
            odabraniCjenik = cjenici.iterator().next();
            return;
        }

        // Touchscreen mode defaults to true. The column weights come from the node of the runtime
        // class, so each subclass has its own settings, defaulting to 0.3 and 1.0.
        Preferences preferences = UtilitiesConfiguration.getClassPreferences(KagApplication.class);
        boolean touchScreen = preferences.getBoolean("touchscreen.present", true);
        preferences = UtilitiesConfiguration.getClassPreferences(getClass());
        Double[] columnWeights =
                {
                        preferences.getDouble("list.weight.0", 0.3),
                        preferences.getDouble("list.weight.1", 1.0)
                };
        PosListPanel<Cjenik> lista = new PosListPanel<>(
                new ListPanelModelCjeniciImpl(cjenici),
                touchScreen);
        // Only a selection sets the field; cancelling leaves it null, which doExecute then
        // rejects.
        lista.addSelectObjectListener(new SelectObjectListener<Cjenik>() {
            public void onObjectSelected(SelectObjectEvent<Cjenik> e) {
                odabraniCjenik = e.getSelectedObject();
            }

            public void onSelectCancelled(SelectObjectEvent e) {
            }
        });
        lista.setColumnWeights(columnWeights);
        lista.showDialog(displayText, touchScreen);
    }

    public void setCjenikService(CjenikService cjenikService) {
        this.cjenikService = cjenikService;
    }

    public void setApplication(KagApplication application) { this.application = application; }

    public void setOrdermanCardReader(OrdermanCardReader ordermanCardReader) {
        this.ordermanCardReader = ordermanCardReader;
    }

    public void setNfcReader(NfcReader nfcReader) { this.nfcReader = nfcReader; }

    /**
     * Subclasses supply the processors. checkPayCard and spremiNPCardData each call their factory
     * once per use, so every run gets new instances.
     */
    protected abstract PaycardProvjeraProcessor createProvjeraPaycardaProcessor();

    protected abstract PostaviCjenikSaKarticeProcessor createPostaviCjenikSaKarticeProcessor();

    protected abstract ChangeCjenikRacunaProcessor createChangeCjenikRacunaProcessor();

    @Override
    protected PostaviCjenikSaKarticeFunkcijaArgumentsBuilder createBuilderInstance() {
        return PostaviCjenikSaKarticeFunkcijaArgumentsBuilder.getInstance();
    }

}
