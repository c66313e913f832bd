/*
 * Lets the operator check a wellness card against its stored expense. After a confirmation asking
 * for the bracelet or card, it builds a WellnesComparatorController, which reads the card
 * immediately. It shows that controller in a WellnessComparatorPanel inside a 1280x1024 dialog
 * that commit or cancel closes. application and racunService come from the Spring context by bean
 * name, stavkaService and parametarService through setters, and all four must be set before
 * execute runs. Availability follows only the shared wellness preference flag.
 */
package hr.taltalix.pos.wellness_protrade.model;

import hr.taltalix.common.ErrorManager;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.ParametarService;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.event.naplata.WellnessStorageListener;
import hr.taltalix.pos.wellness_protrade.ui.WellnessComparatorPanel;

import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.JDialog;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class WellnessComparatorFunkcija extends Funkcija implements ApplicationContextAware{
    private static final Preferences wellnessPreferences = WellnessStorageListener.PREFS;
    private KagApplication application;
    private RacunService racunService;
    private StavkaService stavkaService;
    private ParametarService parametarService;

    public WellnessComparatorFunkcija(String naziv) {
        super(naziv);
    }

    public boolean isEnabled(RacuniController controller) {
        // The controller is ignored; the flag defaults to off when it was never stored.
        return wellnessPreferences.getBoolean("enabled", false);
    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        if(null==controller) throw new IllegalStateException();

        Integer option = TouchscreenOptionDialog.showConfirmationDialog(ErrorManager.getParentWindow(), "Ubacite narukvicu/karticu!");
        // Any answer but YES ends the function without reading the card.
        if(option == TouchscreenOptionDialog.YES) {
            try {
                realExec();
            } catch (Exception e){
                // Only the message survives here; the cause attached in realExec is not passed on.
                throw new UserException(e.getMessage());
            }
        }
    }

    private void realExec() {
        try{
            // The code list comes from the GAT_DEBT_ARTIKLI parameter split on commas. With the
            // default empty value, split yields a one-element list holding an empty string, not an
            // empty list.
            WellnessComparatorPanel wellnessPanel = new WellnessComparatorPanel(
                    new WellnesComparatorController(application.getKasa(), racunService, stavkaService, application),
                    Arrays.asList(parametarService.getString("GAT_DEBT_ARTIKLI", "").split(","))
            );
            final JDialog dialog = wellnessPanel.getDialog("Boravak u wellness centru", true);
            wellnessPanel.addCommitCancelListener(new CommitCancelListener() {

                @Override
                public void onCommit(CommitEvent evt) {
                    // Commit and cancel both only close the dialog here.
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
            throw new UserException(e.getMessage(), e);
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        // Beans are fetched by these names and cast, so a missing bean or a wrong type fails at
        // context setup.
        this.application = (KagApplication) context.getBean("kagApplication");
        this.racunService = (RacunService) context.getBean("racunService");
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    public void setParametarService(ParametarService parametarService) {
        this.parametarService = parametarService;
    }
}
