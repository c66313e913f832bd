/*
 * Shows a card's excess and stored articles after the operator confirms inserting the bracelet or
 * card. realExec first asks whether the current waiter may clear excesses and passes that answer
 * into a WellnesExcessCheckController, which reads the card at once. The result is shown in a
 * WellnessExcessCheckPanel dialog that commit or cancel simply closes. application, racunService
 * and artikalService come from the Spring context by bean name, stavkaService and
 * akcijaKonobaraService through setters, and all of them must be present before execute.
 */
package hr.taltalix.pos.wellness_protrade.model;

import hr.taltalix.common.ErrorManager;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.AkcijaKonobaraService;
import hr.taltalix.pos.data.ArtikalService;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.event.naplata.WellnessStorageListener;
import hr.taltalix.pos.wellness_protrade.ui.WellnessExcessCheckPanel;

import java.util.prefs.Preferences;

import javax.swing.JDialog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class WellnessExcessCheckFunkcija extends Funkcija implements ApplicationContextAware {
	
	protected static final Log LOG = LogFactory.getLog(WellnessExcessCheckFunkcija.class);
	
    private static final Preferences wellnessPreferences = WellnessStorageListener.PREFS;
    private KagApplication application;
    private RacunService racunService;
    private ArtikalService artikalService;
    private StavkaService stavkaService;
    private AkcijaKonobaraService akcijaKonobaraService;

    public WellnessExcessCheckFunkcija(String naziv) {
        super(naziv);
    }

    public boolean isEnabled(RacuniController controller) {
        // Unlike realExec, a null controller here is answered with false rather than an exception.
        // Otherwise the shared wellness preference decides, and it is off by default.
        if(null==controller) return false;
        return wellnessPreferences.getBoolean("enabled", false);
    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        Integer option = TouchscreenOptionDialog.showConfirmationDialog(ErrorManager.getParentWindow(), "Ubacite narukvicu/karticu!");
        // Only YES continues; other answers return without touching the card.
        if(option == TouchscreenOptionDialog.YES) {
            try {
                realExec(controller);
            } catch (Exception e){
                // Catches everything from realExec, including its IllegalStateException, and
                // rethrows it as a UserException carrying just the message.
                throw new UserException(e.getMessage());
            }
        }
    }

    private void realExec(RacuniController controller){
        // The null check sits here, behind the confirmation, so a null controller is reported only
        // after the operator answers YES.
        if(null==controller) throw new IllegalStateException();
        try{
        	Konobar k = controller.getKonobar();
        	// The waiter's right to the WELLNESS_OBRISI_PREKORACENJA action is resolved before the
        	// card is read, and it stays fixed for the life of the dialog.
        	boolean canClearExcess = akcijaKonobaraService.findCanDo(k, "WELLNESS_OBRISI_PREKORACENJA");
        	
            WellnessExcessCheckPanel wellnessExcessCheckPanel = new WellnessExcessCheckPanel(
                    new WellnesExcessCheckController(application.getKasa(), racunService, stavkaService, artikalService, application,
                    		canClearExcess));
            final JDialog dialog = wellnessExcessCheckPanel.getDialog("Boravak u wellness centru", true);
            wellnessExcessCheckPanel.addCommitCancelListener(new CommitCancelListener() {

                @Override
                public void onCommit(CommitEvent evt) {
                    dialog.dispose();
                }

                @Override
                public void onCancel(CancelEvent evt) {
                    dialog.dispose();
                }
            });
            UtilitiesSwing.safeSetSize(dialog, 1280, 1024);
            UtilitiesSwing.centerOnScreen(dialog);

            dialog.setVisible(true);
        } catch (Exception e){
        	// Logged here with the stack trace, since execute keeps only the message when it wraps
        	// again.
        	LOG.error(e.getMessage(), e);
        	
            throw new UserException(e.getMessage(), e);
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        // Looked up by bean name and cast, so a missing bean or a wrong type fails here.
        this.application = (KagApplication) context.getBean("kagApplication");
        this.racunService = (RacunService) context.getBean("racunService");
        this.artikalService = (ArtikalService) context.getBean("artikalService");
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    public void setAkcijaKonobaraService(AkcijaKonobaraService akcijaKonobaraService) {
        this.akcijaKonobaraService = akcijaKonobaraService;
    }
}
