/*
 * Opens a new bill from what a wellness wristband or card holds, talking to the device through a
 * GatWriterClient. isEnabled gates the function on the wellness preferences, the waiter's right to
 * make bills, the register allowing input and, when the register works with open bills, the waiter
 * having none open. execute either reads the card number from the device after a confirmation or
 * asks for it in a touchscreen dialog. Both paths end in realExec, which merges the card's excess
 * list with its stored articles, creates the bill, adds every non-zero quantity and then clears
 * the card. The kasa field is cached by isEnabled and read by canKonobarOpenNewNarudzba inside the
 * same call.
 */
package hr.taltalix.pos.model.event;

import hr.taltalix.common.ErrorManager;
import hr.taltalix.common.model.event.PluginException;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.communication.CommunicationException;
import hr.taltalix.pos.data.AkcijaKonobaraService;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.event.naplata.WellnessStorageListener;
import hr.taltalix.pos.ui.BrojGostijuPanel;
import hr.taltalix.pos.wellness_protrade.communication.GatException;
import hr.taltalix.pos.wellness_protrade.communication.GatWriterClient;
import hr.taltalix.pos.wellness_protrade.model.ArtikalDecoder;
import hr.taltalix.pos.wellness_protrade.model.DataStorageStavkaDecoder;
import hr.taltalix.pos.wellness_protrade.model.ExcessListArtikalDecoder;
import hr.taltalix.pos.wellness_protrade.model.data.persistance.DataStorageService;
import hr.taltalix.pos.wellness_protrade.model.data.persistance.GatDataStorageServiceImpl;

import java.awt.Frame;
import java.math.BigDecimal;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JDialog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * The services come in through the setters, and setApplicationContext also fetches the
 * kagApplication bean whose main window parents the number dialog.
 */
public class NarudzbaNarukvicaGatFunkcija extends Funkcija implements ApplicationContextAware {
    protected static final Log LOG = LogFactory.getLog(NarudzbaNarukvicaGatFunkcija.class);
    private RacunService racunService;
    private KagApplication application;
    private ApplicationContext applicationContext;
    private AkcijaKonobaraService akcijaKonobaraService;
    /**
     * Preferences shared with WellnessStorageListener; "enabled" and "internaKasa" both default to
     * false, so the function stays off until "enabled" is set and "internaKasa" is not.
     */
    private static final Preferences wellnessPreferences = WellnessStorageListener.PREFS;
    /**
     * Set on every isEnabled call and read by canKonobarOpenNewNarudzba, so it reflects the
     * register of the last controller checked.
     */
    private Kasa kasa;

    protected NarudzbaNarukvicaGatFunkcija(String name) {
        super(name);
    }

    @Override
    public boolean isEnabled(RacuniController racuniController) {
        // Without a controller there is no waiter or register to check, so the function is shown
        // as disabled.
        if(null == racuniController) {
            return false;
        }

        Konobar tmpKonobar = racuniController.getKonobar();
        kasa = racuniController.getKasa();
        // The checks short-circuit left to right, so the permission lookup and the open-bill count
        // only run once both preference checks pass.
        return
            !wellnessPreferences.getBoolean("internaKasa", false) &&
            wellnessPreferences.getBoolean("enabled", false) &&
            akcijaKonobaraService.findCanDo(tmpKonobar, "IZRADA_RACUNA") &&
            kasa.isDozvoljenUnos() &&
            canKonobarOpenNewNarudzba(tmpKonobar);
    }

    /**
     * Returns true when the register does not work with open bills; otherwise only a waiter with
     * zero open bills may start one, so one open bill gives false.
     */
    private boolean canKonobarOpenNewNarudzba(Konobar tmpKonobar) {
        boolean ret = true;
        if(kasa.isRadOtvorenimRacunima()) {
            int otvoreniRacuni = racunService.countOtvoreniRacuni(tmpKonobar);
            ret = (otvoreniRacuni == 0);
        }

        return ret;
    }

    @Override
    public void execute(final RacuniController racuniController) throws UserException {
        // YES means the card is in the reader: the empty number tells realExec to read it from the
        // device, and any failure is rethrown as a UserException carrying only the message.
        if(TouchscreenOptionDialog.showConfirmationDialog(ErrorManager.getParentWindow(), "Ubacite narukvicu/karticu!") == TouchscreenOptionDialog.YES) {
            try {
                realExec(racuniController, "");
            }
            catch(final Exception e) {
                throw new UserException(e.getMessage());
            }
        }
        else {
            // Otherwise the number is typed in, using BrojGostijuPanel as a numeric input in a
            // modal dialog titled "Broj narukvice".
            final Frame posMainWindow = application.getPosMainWindow();
            final BrojGostijuPanel panel = new BrojGostijuPanel(null, 14);
            final JDialog dialog = panel.getDialog(posMainWindow, "Broj narukvice", true);
            panel.addCommitCancelListener(new CommitCancelListener() {
                    public void onCommit(final CommitEvent event) {
                        // The dialog is disposed before the card is processed, and errors are
                        // shown in a message box because this listener cannot throw them back to
                        // execute.
                        dialog.dispose();
                        try {
                            // The entered number is turned into its text form and used as the card
                            // number.
                            realExec(racuniController, panel.getBrojGostiju().toString());
                        }
                        catch(final UserException e) {
                            TouchscreenOptionDialog.showMessageDialog(e.getMessage());
                        }
                    }

                    public void onCancel(final CancelEvent event) {
                        dialog.dispose();
                    }
                });

            UtilitiesSwing.safeSetSize(dialog, 700, 700);
            UtilitiesSwing.centerOnScreen(dialog);
            // The dialog is modal, so this call returns only after onCommit or onCancel has
            // disposed it.
            dialog.setVisible(true);
        }
    }

    private void realExec(RacuniController racuniController, String wellnessCardNumber) {
        GatWriterClient client = new GatWriterClient();
        DataStorageService dataStorage = new GatDataStorageServiceImpl(client);
        ArtikalDecoder excessDecoder = new ExcessListArtikalDecoder();
        ArtikalDecoder itemsDecoder = new DataStorageStavkaDecoder();

        try {
            // The empty string marks the path where the number must be read from the card in the
            // reader.
            if(wellnessCardNumber == "") {
                wellnessCardNumber = client.getCardNumber();
            }
            // A failed read leaves the number null; the PluginException is caught below and
            // reported as a UserException.
            if(null == wellnessCardNumber) {
                throw new PluginException("Greška pri čitanju broja kartice!");
            }
            // Both device lists are parsed into article code to quantity maps; combineMaps then
            // adds the stored quantities into the excess map.
            Map<String, BigDecimal> excessArticles =  excessDecoder.parse(client.getExcessList(wellnessCardNumber));
            Map<String, BigDecimal> articles =  itemsDecoder.parse(client.getArtikliFromStorage(wellnessCardNumber));
            articles = combineMaps(excessArticles, articles);

            // With nothing to transfer, the card is still cleared and beeps before the error is
            // reported, and no bill is created.
            if(articles.size() < 1) {
                clearCard(client, wellnessCardNumber);
                throw new PluginException("Nema podataka za preuzimanje.");
            }
            // The bill gets one guest, and its note records the card number so the bill can be
            // traced back to the wristband.
            racuniController.createRacun("FUNKCIJA", 1);
            racuniController.getRacun().setNapomena("Narukvica: "+wellnessCardNumber);

            // The whole map is checked before any line is added, so an article the bill cannot
            // take stops the run before any line is written.
            if(! racuniController.canAddArtikli(articles)){
                throw new IllegalArgumentException("Nije moguće izvršiti funkciju dodavanja artikla!!!");
            }

            Set<Entry<String, BigDecimal>> entrySet = articles.entrySet();

            for(Entry<String, BigDecimal> artikl : entrySet) {
                // compareTo ignores scale, so any zero quantity, such as 0.00, is skipped.
                if(artikl.getValue().compareTo(BigDecimal.ZERO) != 0) {
                    racuniController.addStavka(artikl.getKey(), artikl.getValue());
                }
            }
            // The card is cleared only after every line has been added; an exception before this
            // point leaves the card's data untouched.
            clearCard(client, wellnessCardNumber);
        }
        catch(Exception e) {
            // Every failure, the PluginExceptions above included, is logged and rethrown as a
            // UserException that keeps the cause.
            LOG.error(e.getMessage(), e);
            throw new UserException(e.getMessage(), e);
        }
    }

    /**
     * Clears the excess list, the stored articles and the debt in that order; the cost storage is
     * cleared too only for a card that is not stationary. The beep comes last, so any device error
     * stops the sequence before it.
     */
    private void clearCard(GatWriterClient client, String cardId) throws GatException, CommunicationException {
        client.clearExcessList(cardId);
        client.clearArtikliFromStorage(cardId);
        client.clearDebt(cardId);
        if(!client.isStationary(cardId)) {
            client.clearArtikliFromStorageTrosak(cardId);
        }
        client.beepOk();
    }

    /**
     * Adds the article quantities of map2 into map1.
     * @param map1 excessArticles
     * @param map2 articles
     * @return map1 with the quantities of both maps summed per article
     */
    private Map<String, BigDecimal> combineMaps(Map<String, BigDecimal> map1, Map<String, BigDecimal> map2) {
        // map1 is changed in place and returned; for example map1 {A: 1} and map2 {A: 2, B: 3}
        // give {A: 3, B: 3}.
        if(null == map1 || null == map2) {
            throw new IllegalArgumentException("Nije moguće spojiti artikle!!!");
        }

        Set<Entry<String, BigDecimal>> entrySet = map2.entrySet();

        for(Entry<String, BigDecimal> artikl : entrySet) {
            BigDecimal quantity = artikl.getValue();

            if(map1.containsKey(artikl.getKey())) {
                quantity = quantity.add(map1.get(artikl.getKey()));
            }
            map1.put(artikl.getKey(), quantity);
        }
        return map1;
    }

    /**
     * Creates a bill for the given number of guests; a UserException is shown over the main window
     * instead of being thrown.
     */
    public void noviRacun(RacuniController racuniController, Integer brojGostiju) {
        try {
            racuniController.createRacun("FUNKCIJA", brojGostiju);
            racuniController.getRacun();
        }
        catch(UserException e) {
            TouchscreenOptionDialog.showMessageDialog(application.getPosMainWindow(), e.getMessage());
        }
    }

    public void setApplicationContext(ApplicationContext applicationContext)
        throws BeansException {
        this.applicationContext = applicationContext;
        // The kagApplication bean supplies the main window that execute uses as the parent of the
        // number dialog.
        application = (KagApplication) applicationContext.getBean("kagApplication");
    }



    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    public void setAkcijaKonobaraService(
        AkcijaKonobaraService akcijaKonobaraService) {
        this.akcijaKonobaraService = akcijaKonobaraService;
    }
}
