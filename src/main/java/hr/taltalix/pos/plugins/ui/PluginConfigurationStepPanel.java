/*
 * Wraps a PluginConfigurationPanel as one wizard step and forwards the wizard calls to it.
 * setProcessor gives the same processor to both this step and the panel. readSettings first hands
 * the processor the kasa from the wizard's PosKonfiguracijaProcessor and then has the panel read.
 * storeSettings only has the panel store into the processor.
 */
package hr.taltalix.pos.plugins.ui;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.pos.model.PosKonfiguracijaProcessor;
import hr.taltalix.pos.plugins.model.PluginConfigurationProcessor;
import hr.taltalix.wizard.WizardStepPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Korak carobnjaka konfiguracije kase za panel dodatka pisan kao PluginConfigurationPanel: procesor
 * dobiva kasu iz PosKonfiguracijaProcessora, a citanje i spremanje postavki idu u readData i
 * storeData panela.
 */
public class PluginConfigurationStepPanel extends WizardStepPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Must also implement PluginConfigurationPanel; every call casts it, so a plain JPanel fails
	 * with ClassCastException.
	 */
	private final JPanel panel;
	private final String stepLabel;
	private final String description;
	private PluginConfigurationProcessor processor;

	public PluginConfigurationStepPanel(JPanel panel, WizardStepPanel nextPanel, String stepLabel, String description) {
		super(nextPanel);
		this.panel = panel;
		this.stepLabel = stepLabel;
		this.description = description;
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
	}

	@Override
	public void setProcessor(Processor processor) {
		// The processor must be a PluginConfigurationProcessor, or the cast throws before the
		// panel gets it.
		this.processor = (PluginConfigurationProcessor) processor;
		((PluginConfigurationPanel) panel).setProcessor(processor);
	}

	@Override
	public void readSettings(Object object) throws IllegalArgumentException {
		if (object instanceof PosKonfiguracijaProcessor) {
			// The kasa is set before readData so the panel shows the values for the current kasa.
			// Other settings objects skip setKasa, and the panel still reads.
			processor.setKasa(((PosKonfiguracijaProcessor) object).getKasa());
		}
		((PluginConfigurationPanel) panel).readData();
	}

	@Override
	public void storeSettings(Object object) throws IllegalArgumentException {
		((PluginConfigurationPanel) panel).storeData();
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getStepLabel() {
		return stepLabel;
	}
}
