/*
 * Shows the iButton reader settings in a 4x2 grid of labels and fields. setProcessor must be
 * called first, because readData copies the processor's values into the controls and storeData
 * copies the controls back into the same processor. The text is not checked apart from the delay,
 * which must parse as an int.
 */
package hr.taltalix.pos.plugins.ui;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.utilities.ColorCheckBox;
import hr.taltalix.pos.plugins.model.IButtonConfigurationProcessor;
import hr.taltalix.pos.utilities.PosUtilitiesTouchScreen;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Postavke iButton citaca: zadana konfiguracija, znak kraja (cr), kasnjenje u ms i oznaka.
 */
public class IButtonConfigurationPanel extends JPanel implements PluginConfigurationPanel {

	private static final long serialVersionUID = 1L;

	private final ColorCheckBox defaultCheckBox = new ColorCheckBox("Zadano", "Zadana konfiguracija");
	private final JTextField crTextField = new JTextField();
	private final JTextField delayTextField = new JTextField();
	private final JTextField tagTextField = new JTextField();

	private IButtonConfigurationProcessor processor;

	public IButtonConfigurationPanel() {
		// Four rows of label and control pairs, with 5-pixel gaps.
		super(new GridLayout(4, 2, 5, 5));
		PosUtilitiesTouchScreen.decorateTextField(crTextField);
		PosUtilitiesTouchScreen.decorateTextField(delayTextField);
		PosUtilitiesTouchScreen.decorateTextField(tagTextField);
		add(new JLabel("Zadana konfiguracija"));
		add(defaultCheckBox);
		add(new JLabel("CR"));
		add(crTextField);
		add(new JLabel("Kasnjenje (ms)"));
		add(delayTextField);
		add(new JLabel("Oznaka"));
		add(tagTextField);
	}

	@Override
	public void setProcessor(Processor processor) {
		// Throws ClassCastException unless the processor is an IButtonConfigurationProcessor.
		this.processor = (IButtonConfigurationProcessor) processor;
	}

	@Override
	public void readData() {
		defaultCheckBox.setSelected(processor.isDefault());
		crTextField.setText(processor.getCr());
		// The delay is shown in decimal, so it reads back unchanged through Integer.parseInt.
		delayTextField.setText(String.valueOf(processor.getDelay()));
		tagTextField.setText(processor.getTag());
	}

	/**
	 * Kasnjenje koje nije cijeli broj ostavlja dosadasnju vrijednost.
	 */
	@Override
	public void storeData() {
		processor.setDefault(defaultCheckBox.isSelected());
		// CR and the tag are passed untrimmed, exactly as typed.
		processor.setCr(crTextField.getText());
		try {
			// The text is trimmed first, so " 150 " gives 150. For "abc", setDelay is not called
			// and the field is reset to the processor's delay, so the screen matches what is kept.
			processor.setDelay(Integer.parseInt(delayTextField.getText().trim()));
		} catch (NumberFormatException e) {
			delayTextField.setText(String.valueOf(processor.getDelay()));
		}
		processor.setTag(tagTextField.getText());
	}
}
