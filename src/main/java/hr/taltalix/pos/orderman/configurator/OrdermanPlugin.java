/*
 * Connects Orderman configuration to the plugin framework: it supplies the localized name and
 * description, builds the Swing panel, wraps it as a wizard step and creates the processor that
 * holds and saves the settings. Panel and processor are created separately; the panel must be
 * handed a processor through setProcessor before readData or storeData, and it casts that
 * processor to the Orderman type.
 */
package hr.taltalix.pos.orderman.configurator;

import hr.taltalix.pos.plugins.ConfigurablePlugin;
import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;
import hr.taltalix.pos.plugins.ui.PluginConfigurationStepPanel;
import hr.taltalix.wizard.WizardStepPanel;

import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * Omogu&#263;uje konfiguraciju Ordermana.
 */
public class OrdermanPlugin implements ConfigurablePlugin {


    /** lokalizirani nazivi */
    private static final ResourceBundle OMAN_BUNDLE = ResourceBundle.
            getBundle("bundles/OrdermanPlugin");

    private String tip;

    /**
     * The Orderman panel as a step of the till configuration wizard.
     */
    public WizardStepPanel getConfigurationPanel(PluginConfigurationProcessor processor, WizardStepPanel nextPanel) {
        // Builds a fresh panel through the no-argument overload and chains it to nextPanel, titled
        // with this plugin's name and description.
        return new PluginConfigurationStepPanel(getConfigurationPanel(), nextPanel, getName(), getDescription());
    }

    /**
     * {@inheritDoc}
     */
    public JPanel getConfigurationPanel() {
        
        return new OrdermanConfigurationPanel();
    }

    /**
     * {@inheritDoc}
     */
    public String getDescription() {
        
        // Looks the text up in the bundle on each call; a missing key makes ResourceBundle throw
        // MissingResourceException.
        return OMAN_BUNDLE.getString("description.orderman");
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
        
        return OMAN_BUNDLE.getString("title.orderman");
    }

    /**
     * {@inheritDoc}
     */
    public PluginConfigurationProcessor createProcessor() {

        // Creating the processor already reads the saved preferences and lists the system serial
        // ports.
        return new OrdermanConfigurationProcessorImpl();
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
