/*
 * Shows the wellness settings of a kasa as three check boxes, a host field and a port spinner, and
 * copies them to and from a WellnessConfigurationProcessor. The wizard calls readSettings to fill
 * the controls from the processor and storeSettings to write them back. The processor is the only
 * state the two methods share. readSettings first points the processor at a kasa, so the processor
 * must already be non-null, set by the constructor or setProcessor.
 */
package hr.taltalix.pos.wellness_protrade.ui;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.plaf.touchscreen.TouchSpinner;
import hr.taltalix.plaf.touchscreen.UtilitiesInput;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.model.PosKonfiguracijaProcessor;
import hr.taltalix.pos.wellness_protrade.communication.GatWriterConnectionProvider;
import hr.taltalix.pos.wellness_protrade.model.WellnessConfigurationProcessor;
import hr.taltalix.wizard.WizardStepPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Korak carobnjaka konfiguracije kase za wellness dodatak: ukljucenost, interna kasa (bez upisa na
 * narukvice), nudjenje ispisa barkoda pri naplati te adresa i port GAT writer proxyja.
 */
public class WellnessConfigurationPanel extends WizardStepPanel {

	private static final long serialVersionUID = 1L;

	private final KagApplication application;
	private WellnessConfigurationProcessor processor;

	private final JCheckBox enabledCheckBox = new JCheckBox("Wellness dodatak uključen");
	private final JCheckBox internaKasaCheckBox = new JCheckBox("Interna kasa (bez snimanja na narukvice)");
	private final JCheckBox naplataBarcodeCheckBox = new JCheckBox("Ponudi ispis barkoda pri naplati");
	private final JTextField hostField = new JTextField(15);
	/**
	 * The spinner is limited to 1–65535 in steps of 1, the valid TCP port range, and starts at
	 * DEFAULT_PORT. The model is built from int arguments, so it holds Integer values, and the
	 * cast in storeSettings relies on that.
	 */
	private final TouchSpinner portSpinner = new TouchSpinner(new SpinnerNumberModel(GatWriterConnectionProvider.DEFAULT_PORT, 1, 65535, 1));

	public WellnessConfigurationPanel(KagApplication application, WellnessConfigurationProcessor processor,
			WizardStepPanel nextPanel) {
		super(nextPanel);
		this.application = application;
		this.processor = processor;
		UtilitiesInput.showKeyboardOnClick(hostField);
		layoutComponents();
	}

	/**
	 * Builds a two-column grid: the check boxes span both columns, and each label sits in column 0
	 * with its input in column 1. The grid is placed in NORTH, so it keeps its preferred height at
	 * the top instead of filling the panel.
	 */
	private void layoutComponents() {
		JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setBorder(BorderFactory.createTitledBorder("Wellness"));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		mainPanel.add(enabledCheckBox, gbc);
		gbc.gridy++;
		mainPanel.add(internaKasaCheckBox, gbc);
		gbc.gridy++;
		mainPanel.add(naplataBarcodeCheckBox, gbc);
		// gridwidth goes back to 1 here. At 2, each label would span both columns and its input in
		// column 1 would overlap it.
		gbc.gridwidth = 1;
		gbc.gridy++;
		mainPanel.add(new JLabel("GAT writer adresa"), gbc);
		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(hostField, gbc);
		gbc.gridx = 0;
		gbc.gridy++;
		// fill is reset so the port label is not stretched like the host field in the row above.
		gbc.fill = GridBagConstraints.NONE;
		mainPanel.add(new JLabel("GAT writer port"), gbc);
		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(portSpinner, gbc);

		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.NORTH);
	}

	/**
	 * Throws ClassCastException unless processor is a WellnessConfigurationProcessor.
	 */
	@Override
	public void setProcessor(Processor processor) {
		this.processor = (WellnessConfigurationProcessor) processor;
	}

	/**
	 * The kasa of the wizard (a PosKonfiguracijaProcessor) is handed to the processor, which then
	 * loads the stored settings.
	 */
	@Override
	public void readSettings(Object object) throws IllegalArgumentException {
		// If the argument is not a PosKonfiguracijaProcessor and the application has no kasa, the
		// processor keeps whatever kasa it already had, and the controls show its values.
		if (object instanceof PosKonfiguracijaProcessor) {
			processor.setKasa(((PosKonfiguracijaProcessor) object).getKasa());
		} else if (null != application && null != application.getKasa()) {
			processor.setKasa(application.getKasa());
		}
		enabledCheckBox.setSelected(processor.isEnabled());
		internaKasaCheckBox.setSelected(processor.isInternaKasa());
		naplataBarcodeCheckBox.setSelected(processor.isNaplataBarcode());
		hostField.setText(processor.getHost());
		portSpinner.setValue(processor.getPort());
	}

	@Override
	public void storeSettings(Object object) throws IllegalArgumentException {
		processor.setEnabled(enabledCheckBox.isSelected());
		processor.setInternaKasa(internaKasaCheckBox.isSelected());
		processor.setNaplataBarcode(naplataBarcodeCheckBox.isSelected());
		// JTextField.getText does not return null, so trim is safe here and the stored host has no
		// surrounding whitespace.
		processor.setHost(hostField.getText().trim());
		processor.setPort((Integer) portSpinner.getValue());
	}

	@Override
	public String getDescription() {
		return "Konfiguracija wellness dodatka.";
	}

	@Override
	public String getStepLabel() {
		return "Wellness";
	}
}
