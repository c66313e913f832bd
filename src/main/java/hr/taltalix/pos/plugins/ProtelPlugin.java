/*
 * Supplies the Protel connection settings as a wizard step: the two-argument method wraps the
 * plain Swing panel from the no-argument overload in a generic configuration step, labels it with
 * getName and getDescription, and chains it to nextPanel.
 */
package hr.taltalix.pos.plugins;

import hr.taltalix.pos.protel.ui.ProtelConnectionPanel;

import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;
import hr.taltalix.pos.plugins.ui.PluginConfigurationStepPanel;
import hr.taltalix.wizard.WizardStepPanel;

import javax.swing.JPanel;

/**
 * Abstract base for the Protel connection plugin; it builds a new configuration panel on every
 * call.
 */
public abstract class ProtelPlugin implements ConfigurablePlugin {
	
	private String tip;

	public WizardStepPanel getConfigurationPanel(PluginConfigurationProcessor processor, WizardStepPanel nextPanel) {
		// The processor argument is not used here.
		return new PluginConfigurationStepPanel(getConfigurationPanel(), nextPanel, getName(), getDescription());
	}

	public JPanel getConfigurationPanel() {
		return new ProtelConnectionPanel();
	}

	public String getDescription() {
		return "Postavke veze prema Protel sustavu.";
	}

	public String getName() {
		return "Veza na Protel";
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

}
