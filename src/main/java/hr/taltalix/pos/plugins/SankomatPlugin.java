/*
 * Supplies the Sankomat step of the configuration wizard. After Spring injects the application
 * context, createProcessor returns the sankomatConfigurationProcessor bean cast to its Sankomat
 * type; getConfigurationPanel wraps a new Sankomat panel, titled and described from BUNDLE, in a
 * step leading to the given next panel.
 */
package hr.taltalix.pos.plugins;

import hr.taltalix.common.utilities.UtilitiesText;
import java.util.ResourceBundle;
import hr.taltalix.wizard.WizardStepPanel;
import hr.taltalix.pos.plugins.ui.PluginConfigurationStepPanel;
import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;
import hr.taltalix.pos.plugins.model.SankomatConfigurationProcessor;
import hr.taltalix.pos.plugins.ui.SankomatConfigurationPanel;

import javax.swing.JPanel;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Wizard plugin for the Sankomat step. Its labels come from the BUNDLE inherited through
 * ConfigurablePlugin.
 */
public class SankomatPlugin implements ConfigurablePlugin, ApplicationContextAware {
    private String tip;
    private ApplicationContext applicationContext;
    /**
     * Loaded once when the class initializes; the keys title.sankomat and description.sankomat
     * must exist in it or getString throws MissingResourceException.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Plugin");

    @Override
    public WizardStepPanel getConfigurationPanel(PluginConfigurationProcessor processor, WizardStepPanel nextPanel) {
        // Title and description are fetched from the bundle on each call rather than cached.
        return new PluginConfigurationStepPanel(getConfigurationPanel(), nextPanel, getName(), getDescription());
    }

    public JPanel getConfigurationPanel() {
        return new SankomatConfigurationPanel();
    }

    /**
     * Before setApplicationContext runs the field is null and this call throws
     * NullPointerException; a missing bean definition makes getBean throw.
     */
    @Override
    public PluginConfigurationProcessor createProcessor() {
        // The cast is to the narrower SankomatConfigurationProcessor, so the bean must implement
        // that interface even though only the base type is returned.
        return (SankomatConfigurationProcessor) applicationContext.getBean("sankomatConfigurationProcessor");
    }

    public String getDescription() {
        return BUNDLE.getString("description.sankomat");
    }

    public String getName() {
        return BUNDLE.getString("title.sankomat");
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
