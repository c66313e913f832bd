/*
 * Declares what a configurable plugin must supply: a configuration processor, and a wizard step
 * panel built from such a processor and a following step panel.
 */
package hr.taltalix.pos.plugins;

import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;
import hr.taltalix.wizard.WizardStepPanel;

public interface ConfigurablePlugin {

    WizardStepPanel getConfigurationPanel(PluginConfigurationProcessor pluginConfigurationProcessor, WizardStepPanel nextPanel);

    PluginConfigurationProcessor createProcessor();
}
