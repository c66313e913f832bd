/*
 * Edits the POS environment settings in a 4x2 grid: two wrap lengths, a disabled-check flag and a
 * shutdown script. readData shows the processor's values, with a null length as an empty field.
 * storeData writes them back through toInteger, which maps empty text to null and keeps the
 * current value for text that is not a number. setProcessor must come first.
 */
package hr.taltalix.pos.plugins.ui;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.utilities.ColorCheckBox;
import hr.taltalix.pos.plugins.model.PosEnvironmentConfigurationProcessor;
import hr.taltalix.pos.utilities.PosUtilitiesTouchScreen;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Postavke okruzenja kase: duljina prijeloma teksta na gumbima artikala i funkcija, iskljucena
 * provjera i skripta za gasenje racunala.
 */
public class PosEnvironmentConfigurationPanel extends JPanel implements PluginConfigurationPanel {

	private static final long serialVersionUID = 1L;

	private final JTextField artikalWrapTextField = new JTextField();
	private final JTextField funkcijaWrapTextField = new JTextField();
	private final ColorCheckBox checkDisabledCheckBox = new ColorCheckBox("Iskljuceno", "Iskljucena provjera");
	private final JTextField shutdownScriptTextField = new JTextField();

	private PosEnvironmentConfigurationProcessor processor;

	public PosEnvironmentConfigurationPanel() {
		// Four rows of label and control pairs, with 5-pixel gaps.
		super(new GridLayout(4, 2, 5, 5));
		PosUtilitiesTouchScreen.decorateTextField(artikalWrapTextField);
		PosUtilitiesTouchScreen.decorateTextField(funkcijaWrapTextField);
		PosUtilitiesTouchScreen.decorateTextField(shutdownScriptTextField);
		add(new JLabel("Prijelom teksta artikla"));
		add(artikalWrapTextField);
		add(new JLabel("Prijelom teksta funkcije"));
		add(funkcijaWrapTextField);
		add(new JLabel("Iskljucena provjera"));
		add(checkDisabledCheckBox);
		add(new JLabel("Skripta za gasenje"));
		add(shutdownScriptTextField);
	}

	@Override
	public void setProcessor(Processor processor) {
		// Throws ClassCastException unless the processor is a
		// PosEnvironmentConfigurationProcessor.
		this.processor = (PosEnvironmentConfigurationProcessor) processor;
	}

	@Override
	public void readData() {
		// A null length shows as an empty field, which storeData turns back into null.
		artikalWrapTextField.setText(toText(processor.getMenuArtikalWrapLength()));
		funkcijaWrapTextField.setText(toText(processor.getMenuFunkcijaWrapLength()));
		checkDisabledCheckBox.setSelected(processor.isCheckDisabled());
		shutdownScriptTextField.setText(processor.getShutdownScript());
	}

	/**
	 * Prazno polje duljine sprema se kao null; tekst koji nije broj ostavlja dosadasnju vrijednost.
	 */
	@Override
	public void storeData() {
		// The processor's current value is the fallback. For example, "" gives null, " 12 " gives
		// 12, and "x" with a stored 20 keeps 20. The field itself still shows "x".
		processor.setMenuArtikalWrapLength(toInteger(artikalWrapTextField.getText(), processor.getMenuArtikalWrapLength()));
		processor.setMenuFunkcijaWrapLength(toInteger(funkcijaWrapTextField.getText(), processor.getMenuFunkcijaWrapLength()));
		processor.setCheckDisabled(checkDisabledCheckBox.isSelected());
		// The script path is stored untrimmed.
		processor.setShutdownScript(shutdownScriptTextField.getText());
	}

	private static String toText(Integer value) {
		return null == value ? "" : value.toString();
	}

	/**
	 * Blank text means "no value", not "keep the old one".
	 */
	private static Integer toInteger(String text, Integer staro) {
		if (null == text || text.trim().isEmpty()) {
			return null;
		}
		try {
			// Integer.valueOf accepts a sign, so "-3" gives -3; no range is checked.
			return Integer.valueOf(text.trim());
		} catch (NumberFormatException e) {
			// Text that is not a number, or too large for an int, falls back to the previous
			// value.
			return staro;
		}
	}
}
