/*
 * Lets the cashier pay with a card read from a wellness bracelet: the action opens a dialog where
 * the bracelet is read, then hands the parsed card number to a PayCard processor. Subclasses
 * supply the processor through createPayCardNaplataProcessor. The inherited kasa, cijenaContainer
 * and naplataRacunaContainer supply the till, the amount and the receipt it works on. The GAT
 * writer client and the kasa parameter service come in through setters and must be set before the
 * action runs or the licence is checked.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.UserException;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.ImageCache;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.licences.LicenceType;
import hr.taltalix.paycardplugin.ui.SwingPinProvider;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.NaplataPluginAction;
import hr.taltalix.pos.model.WellnessNarukvicaParser;
import hr.taltalix.pos.ui.WellnessCitanjeKarticePanel;
import hr.taltalix.pos.wellness_protrade.communication.GatWriterClient;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PayCard naplata koju bi dohvaca iz Wellnessa.
 *
 */
@Deprecated()
public abstract class WellnessPayCardPluginAction extends NaplataPluginAction {

    private static final Log LOG = LogFactory.getLog(WellnessPayCardPluginAction.class);

    /**
     * Passed to the reading panel on every actionPerformed; stays null unless setGartWriterClient
     * was called first.
     */
    private GatWriterClient gartWriterClient;

    /**
     * Needed by isLicenceValid, which fails if it is queried before setParametriKaseService.
     */
    private ParametriKaseService parametriKaseService;

    protected WellnessPayCardPluginAction() {
        super("Welness PC", ImageCache.getInstance().getIcon("images/narukvica.png"));
    }

  
    public void actionPerformed(ActionEvent e) {
        // A new parser per action, so a card read in an earlier dialog never carries over into
        // this payment.
        final WellnessNarukvicaParser parser = new WellnessNarukvicaParserImpl();

        final WellnessCitanjeKarticePanel panel = new WellnessCitanjeKarticePanel(parser, gartWriterClient);
        final JDialog dialog = panel.getDialog("Čitanje narukvice", true);
        panel.addCommitCancelListener(new CommitCancelListener() {
            public void onCommit(CommitEvent e) {
                try {
                    // A failed read shows the message and returns before dispose, so the dialog
                    // stays open and the user can read the bracelet again.
                    panel.readCard();
                } catch (Exception e1) {
                    if (LOG.isInfoEnabled()) {
                        LOG.info(e1.getMessage(), e1);
                    }
                    TouchscreenOptionDialog.showMessageDialog(e1.getMessage());
                    return;
                }

                // The dialog closes before the payment, so a UserException from finish only shows
                // a message and leaves no dialog to retry from.
                dialog.dispose();

                PayCardNaplataProcessor processor = createPayCardNaplataProcessor();
                processor.setCardNumber(parser.getParsed());
                processor.setKasa(kasa);
                processor.setTotal(cijenaContainer.getCijena());
                processor.setPinProvider(new SwingPinProvider());
                processor.setNaplataRacuna(naplataRacunaContainer.getNaplataRacuna());
                processor.setRacun(naplataRacunaContainer.getRacun());
                try {
                    // Only UserException is caught here; any other exception from finish escapes
                    // the listener and fireActionPerformed is not reached.
                    processor.finish();
                } catch (UserException e1) {
                    if (LOG.isInfoEnabled()) {
                        LOG.info(e1.getMessage(), e1);
                    }
                    TouchscreenOptionDialog.showMessageDialog(e1.getMessage());
                    return;
                }

                // Reached only after both the read and finish succeed.
                fireActionPerformed();
            }

            public void onCancel(CancelEvent e) {
                dialog.dispose();
            }
        });
        UtilitiesSwing.safeSetSize(dialog, 270, 150);
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);
    }

    protected abstract PayCardNaplataProcessor createPayCardNaplataProcessor();

    /**
     * Builds a new VrstaNaplate each call from fixed values rather than loading one, so callers
     * get a separate object every time; only the kasa id comes from the current till, and kasa
     * must already be set.
     */
    public VrstaNaplate getVrstaNaplate() {
        VrstaNaplate vn = new VrstaNaplate();
        vn.setId(-1000L);
        vn.setKasaId(kasa.getId());
        vn.setPluginTip(999);
        vn.setVerzija(-1000);
        return vn;
    }

    public void setGartWriterClient(GatWriterClient gartWriterClient) {
        this.gartWriterClient = gartWriterClient;
    }

    /**
     * @return {@code true} if Paycard is available for kasa.
     */
    public boolean isLicenceValid() {
        // Asks the parameter service whether the PAYCARD licence is active for the current kasa.
        return parametriKaseService.isLicenceValid(kasa, LicenceType.PAYCARD);
    }

    public void setParametriKaseService(ParametriKaseService parametriKaseService) {
        this.parametriKaseService = parametriKaseService;
    }
}
