package hr.taltalix.wizard;

import hr.taltalix.common.processor.Processor;

import javax.swing.JPanel;

/**
 * One step of a configuration wizard. A step reads its settings from the wizard's data object,
 * stores them back into it, and knows the step that follows it (null for the last one).
 */
public abstract class WizardStepPanel extends JPanel {

    private final WizardStepPanel nextPanel;

    public WizardStepPanel(WizardStepPanel nextPanel) {
        this.nextPanel = nextPanel;
    }

    public WizardStepPanel getNextPanel() {
        return nextPanel;
    }

    /**
     * Whether the user may return from this step to the previous one.
     */
    public boolean canGoBack() {
        return true;
    }

    public abstract void setProcessor(Processor processor);

    public abstract void readSettings(Object object) throws IllegalArgumentException;

    public abstract void storeSettings(Object object) throws IllegalArgumentException;

    public abstract String getDescription();

    public abstract String getStepLabel();
}
