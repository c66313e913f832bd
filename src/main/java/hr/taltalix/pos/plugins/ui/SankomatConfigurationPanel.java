/*
 * Edits the Sankomat settings in a 4x2 grid: enabled, serial port, speed, and a Test button.
 * readData refills the port list from the processor's available ports and selects the stored port
 * and speed. storeData writes the current selections back. The Test button tries the selected port
 * and speed right away, without storing them. setProcessor must come first, both for readData and
 * for the button.
 */
package hr.taltalix.pos.plugins.ui;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.serialPort.PortSpeed;
import hr.taltalix.common.utilities.ColorCheckBox;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.common.utilities.UtilitiesTouchScreen;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.plugins.model.SankomatConfigurationProcessor;

import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Postavke Sankomata (aparata za tocenje pica): ukljucen, serijski port i brzina, s gumbom za
 * provjeru porta.
 */
public class SankomatConfigurationPanel extends JPanel implements PluginConfigurationPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Messages for the Test button, looked up by key, such as message.uspjesno.
	 */
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForClass(SankomatConfigurationPanel.class);

	private final ColorCheckBox enabledCheckBox = new ColorCheckBox("Sankomat", "Sankomat ukljucen");
	private final JComboBox<String> portComboBox = new JComboBox<String>();
	/**
	 * The speed list is filled once from PortSpeed.getAll and is not reloaded by readData.
	 */
	private final JComboBox<PortSpeed> speedComboBox = new JComboBox<PortSpeed>(PortSpeed.getAll());
	private final JButton testButton = new JButton("Test");

	private SankomatConfigurationProcessor processor;

	public SankomatConfigurationPanel() {
		super(new GridLayout(4, 2, 5, 5));
		UtilitiesTouchScreen.decorateButton(testButton);
		add(new JLabel("Sankomat"));
		add(enabledCheckBox);
		add(new JLabel("Port"));
		add(portComboBox);
		add(new JLabel("Brzina"));
		add(speedComboBox);
		add(new JLabel(""));
		add(testButton);
		// The test uses the selections on screen, even if they are not stored. A UserException is
		// shown as a message, and other exceptions are not caught here.
		testButton.addActionListener(e -> {
			try {
				processor.testComPort((String) portComboBox.getSelectedItem(), (PortSpeed) speedComboBox.getSelectedItem());
				TouchscreenOptionDialog.showMessageDialog(BUNDLE.getString("message.uspjesno"));
			} catch (UserException ue) {
				TouchscreenOptionDialog.showMessageDialog(ue.getMessage());
			}
		});
	}

	@Override
	public void setProcessor(Processor processor) {
		this.processor = (SankomatConfigurationProcessor) processor;
	}

	@Override
	public void readData() {
		enabledCheckBox.setSelected(processor.isSankomatEnabled());
		// Cleared first so that calling readData again does not duplicate the ports.
		portComboBox.removeAllItems();
		for (String port : processor.getAvailablePorts()) {
			portComboBox.addItem(port);
		}
		// After the refill, the first added port is selected. A stored port that is not in the
		// list leaves that selection, because the combo box is not editable, and storeData would
		// then save the first port.
		portComboBox.setSelectedItem(processor.getComPort());
		speedComboBox.setSelectedItem(processor.getPortSpeed());
	}

	@Override
	public void storeData() {
		processor.setSankomatEnabled(enabledCheckBox.isSelected());
		// Null when no ports are available.
		processor.setComPort((String) portComboBox.getSelectedItem());
		processor.setPortSpeed((PortSpeed) speedComboBox.getSelectedItem());
	}
}
