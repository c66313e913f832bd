/*
 * Supplies the POS environment step of the configuration wizard, labelled with the okruzenje title
 * and description keys. The injected application context is kept for createProcessor, which
 * fetches the posEnvironmentConfigurationProcessor bean; getConfigurationPanel wraps a new
 * environment panel in a step that leads to the given next panel.
 */
package hr.taltalix.pos.plugins;

import hr.taltalix.common.utilities.UtilitiesText;
import java.util.ResourceBundle;
import hr.taltalix.wizard.WizardStepPanel;
import hr.taltalix.pos.plugins.ui.PluginConfigurationStepPanel;
import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;
import hr.taltalix.pos.plugins.ui.PosEnvironmentConfigurationPanel;

import javax.swing.JPanel;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Wizard plugin for the POS environment step. BUNDLE is inherited through ConfigurablePlugin, and
 * tip is set from outside.
 */
public class PosEnvironmentPlugin implements ConfigurablePlugin, ApplicationContextAware {
    private String tip;
    private ApplicationContext applicationContext;
    /**
     * Read once at class initialization from the bundle named Plugin, the same name the iButton
     * and Sankomat plugins use; getString throws MissingResourceException for a missing key.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Plugin");

    @Override
    public WizardStepPanel getConfigurationPanel(PluginConfigurationProcessor processor, WizardStepPanel nextPanel) {
        return new PluginConfigurationStepPanel(getConfigurationPanel(), nextPanel, getName(), getDescription());
    }

    /**
     * Returns a new panel on each call, so two steps never share one panel instance.
     */
    public JPanel getConfigurationPanel() {
        return new PosEnvironmentConfigurationPanel();
    }

    public String getDescription() {
        return BUNDLE.getString("description.okruzenje");
    }

    public String getName() {
        return BUNDLE.getString("title.okruzenje");
    }

    @Override
    public PluginConfigurationProcessor createProcessor() {
        // The context must be injected before this call. The named bean must implement
        // PluginConfigurationProcessor, or the cast throws.
        return (PluginConfigurationProcessor) applicationContext.getBean("posEnvironmentConfigurationProcessor");
    }

    /**
     * A plain property: no check is made, so null and empty values are kept as given.
     */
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
