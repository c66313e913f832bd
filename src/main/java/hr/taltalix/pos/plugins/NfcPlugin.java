/*
 * Connects NFC settings to the plugin wizard. Spring injects the application context,
 * createProcessor fetches the nfcConfigurationProcessor bean from that context, and
 * getConfigurationPanel wraps a processor in an NfcConfigurationPanel. setApplicationContext must
 * run before createProcessor, because the context field starts out null.
 */
package hr.taltalix.pos.plugins;

import hr.taltalix.pos.plugins.model.NfcConfigurationProcessor;
import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;
import hr.taltalix.pos.plugins.ui.NfcConfigurationPanel;
import hr.taltalix.wizard.WizardStepPanel;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class NfcPlugin implements ConfigurablePlugin, ApplicationContextAware {
    private String tip;
    private ApplicationContext applicationContext;

    @Override
    public WizardStepPanel getConfigurationPanel(PluginConfigurationProcessor pcp, WizardStepPanel wsp) {
        // The cast requires pcp to be an NfcConfigurationProcessor, such as one from
        // createProcessor; any other type throws ClassCastException.
        return new NfcConfigurationPanel((NfcConfigurationProcessor) pcp, wsp);
    }

    @Override
    public PluginConfigurationProcessor createProcessor() {
        return (NfcConfigurationProcessor) applicationContext.getBean("nfcConfigurationProcessor");
    }

    public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
