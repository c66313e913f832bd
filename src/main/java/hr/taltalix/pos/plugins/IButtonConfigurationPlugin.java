/*
 * Supplies the iButton step of the configuration wizard. Spring passes in the application context
 * through setApplicationContext, and createProcessor later fetches the step's processor from it by
 * bean name. getConfigurationPanel wraps a fresh iButton panel, with the title and description
 * read from BUNDLE, in a step that leads to the given next panel.
 */
package hr.taltalix.pos.plugins;

import hr.taltalix.common.utilities.UtilitiesText;
import java.util.ResourceBundle;
import hr.taltalix.wizard.WizardStepPanel;
import hr.taltalix.pos.plugins.ui.PluginConfigurationStepPanel;
import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;
import hr.taltalix.pos.plugins.ui.IButtonConfigurationPanel;

import javax.swing.JPanel;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Wizard plugin for the iButton step. Its name and description come from the shared BUNDLE
 * inherited through ConfigurablePlugin.
 */
public class IButtonConfigurationPlugin implements ConfigurablePlugin, ApplicationContextAware {
    private String tip;
    private ApplicationContext applicationContext;
    /**
     * Loaded once at class initialization and shared by every instance; a key missing from it
     * makes getString throw MissingResourceException.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Plugin");

    @Override
    public WizardStepPanel getConfigurationPanel(PluginConfigurationProcessor processor, WizardStepPanel nextPanel) {
        // Each call builds a new step around a new panel, so nothing entered in an earlier step
        // object is reused.
        return new PluginConfigurationStepPanel(getConfigurationPanel(), nextPanel, getName(), getDescription());
    }

    public JPanel getConfigurationPanel() {
        return new IButtonConfigurationPanel();
    }

    public String getDescription() {
        return BUNDLE.getString("description.iButton");
    }

    public String getName() {
        return BUNDLE.getString("title.iButton");
    }

    /**
     * Whether repeated calls return one shared processor or new ones depends on the bean's scope
     * in the context.
     */
    @Override
    public PluginConfigurationProcessor createProcessor() {
        // This needs the context injected first. The bean name must match the Spring definition,
        // and the bean must implement PluginConfigurationProcessor.
        return (PluginConfigurationProcessor) applicationContext.getBean("iButtonConfigurationProcessor");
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
