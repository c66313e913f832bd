/*
 * Supplies the wizard step for error-reporting settings. The wizard-facing getConfigurationPanel
 * wraps a new ErrorReportingConfigurationPanel in a PluginConfigurationStepPanel, with a step
 * label and description read from that panel's resource bundle. createProcessor looks its
 * processor up by bean name in the Spring context, so setApplicationContext must run before it.
 */
package hr.taltalix.pos.plugins;

import hr.taltalix.wizard.WizardStepPanel;
import hr.taltalix.pos.plugins.ui.PluginConfigurationStepPanel;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;
import hr.taltalix.pos.ui.konfiguracija.ErrorReportingConfigurationPanel;

import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ErrorReportingConfigurationPlugin implements ConfigurablePlugin, ApplicationContextAware {
    /**
     * The bundle belongs to ErrorReportingConfigurationPanel, not this class, so the keys
     * "wizard.description" and "wizard.steplabel" must exist in the panel's bundle.
     */
    private static final ResourceBundle CLASS_BUNDLE = UtilitiesText.getResourceBundleForClass(ErrorReportingConfigurationPanel.class);

    private String tip;
    private ApplicationContext applicationContext;

    @Override
    public WizardStepPanel getConfigurationPanel(PluginConfigurationProcessor processor, WizardStepPanel nextPanel) {
        // The processor argument is not used, and each call builds a new panel.
        return new PluginConfigurationStepPanel(getConfigurationPanel(), nextPanel, getName(), getDescription());
    }

    public JPanel getConfigurationPanel() {
        return new ErrorReportingConfigurationPanel();
    }

    public String getDescription() {
        return CLASS_BUNDLE.getString("wizard.description");
    }

    public String getName() {
        return CLASS_BUNDLE.getString("wizard.steplabel");
    }

    @Override
    public PluginConfigurationProcessor createProcessor() {
        // This throws a NullPointerException if no context has been set yet, and a
        // ClassCastException if the bean is of another type.
        return (PluginConfigurationProcessor) applicationContext.getBean("errorReportingConfigurationProcessor");
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
