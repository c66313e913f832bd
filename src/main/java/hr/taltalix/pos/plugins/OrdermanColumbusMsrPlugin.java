/*
 * Plugs the Orderman Columbus MSR settings into the configuration wizard. It wraps a new
 * configuration panel in a wizard step titled from the Plugin bundle, and takes its processor bean
 * from the Spring context, so setApplicationContext must run before createProcessor.
 */
package hr.taltalix.pos.plugins;

import hr.taltalix.common.utilities.UtilitiesText;
import java.util.ResourceBundle;
import hr.taltalix.wizard.WizardStepPanel;
import hr.taltalix.pos.plugins.ui.PluginConfigurationStepPanel;
import hr.taltalix.pos.plugins.model.OrdermanColumbusConfigurationProcessor;
import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;
import hr.taltalix.pos.plugins.ui.OrdermanColumbusConfigurationPanel;

import javax.swing.JPanel;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class OrdermanColumbusMsrPlugin implements ConfigurablePlugin, ApplicationContextAware {
    /**
     * Null until setTip is called; nothing else here reads or writes it.
     */
    private String tip;
    private ApplicationContext applicationContext;
    /**
     * Loaded once for the class; getString throws MissingResourceException when a key is missing
     * from the bundle.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Plugin");

    @Override
    public WizardStepPanel getConfigurationPanel(PluginConfigurationProcessor processor, WizardStepPanel nextPanel) {
        // The processor argument is not used; each call builds a new panel and passes the
        // localized name and description along with the next step.
        return new PluginConfigurationStepPanel(getConfigurationPanel(), nextPanel, getName(), getDescription());
    }

    /**
     * Returns a new panel on every call; it has no processor until setProcessor is given one.
     */
    public JPanel getConfigurationPanel() {
        return new OrdermanColumbusConfigurationPanel();
    }

    /**
     * Needs setApplicationContext to have run first, and the bean must implement
     * OrdermanColumbusConfigurationProcessor or the cast throws ClassCastException.
     */
    public PluginConfigurationProcessor createProcessor() {
        return (OrdermanColumbusConfigurationProcessor) applicationContext.getBean("ordermanColumbusConfigurationProcessor");
    }

    public String getDescription() {
        return BUNDLE.getString("description.ordermanColumbus");
    }

    public String getName() {
        return BUNDLE.getString("title.ordermanColumbus");
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Kept for createProcessor, which looks up the bean on each call.
        this.applicationContext = applicationContext;
    }
}
