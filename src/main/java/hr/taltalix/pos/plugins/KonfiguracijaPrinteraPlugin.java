/*
 * Supplies the printer-configuration step of the setup wizard: a step panel wrapping a new
 * KonfiguracijaPrintera panel with a title and description from the Plugin bundle, linked to the
 * given next step, plus a processor looked up in the Spring context.
 */
package hr.taltalix.pos.plugins;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.plugins.model.KonfiguracijaPrinteraProcessor;
import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;
import hr.taltalix.pos.plugins.ui.PluginConfigurationStepPanel;
import hr.taltalix.pos.ui.konfiguracija.KonfiguracijaPrintera;
import hr.taltalix.wizard.WizardStepPanel;

import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Korak carobnjaka konfiguracije kase s pisacima kase (panel KonfiguracijaPrintera).
 */
public class KonfiguracijaPrinteraPlugin implements ConfigurablePlugin, ApplicationContextAware {
    private ApplicationContext applicationContext;
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Plugin");

    @Override
    public WizardStepPanel getConfigurationPanel(PluginConfigurationProcessor processor, WizardStepPanel nextPanel) {
        // Each call builds a fresh KonfiguracijaPrintera panel through the overload below.
        return new PluginConfigurationStepPanel(getConfigurationPanel(), nextPanel, BUNDLE.getString("title.printeri"),
                BUNDLE.getString("description.printeri"));
    }

    public JPanel getConfigurationPanel() {
        return new KonfiguracijaPrintera();
    }

    @Override
    public PluginConfigurationProcessor createProcessor() {
        // The bean is looked up by name on every call, so setApplicationContext must have run
        // first; a bean of any other type fails the cast with ClassCastException.
        return (KonfiguracijaPrinteraProcessor) applicationContext.getBean("konfiguracijaPrinteraProcessor");
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
