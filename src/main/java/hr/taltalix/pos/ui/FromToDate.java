/*
 * Groups a start and an end formatted field built from one formatter factory, so both accept the
 * same format. The getters return the raw field text rather than a parsed value, so parsing is
 * left to the caller.
 */
package hr.taltalix.pos.ui;

import java.awt.GridLayout;

import javax.swing.JFormattedTextField;
import javax.swing.JFormattedTextField.AbstractFormatterFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel s dva polja za razdoblje (od - do) u formatu zadane tvornice formatera.
 */
public class FromToDate extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Protected so subclasses can reach the fields directly, for example to read their values.
	 */
	protected final JFormattedTextField fromText;
	protected final JFormattedTextField toText;

	public FromToDate(AbstractFormatterFactory formatterFactory) {
		super(new GridLayout(2, 2, 5, 5));
		fromText = new JFormattedTextField(formatterFactory);
		toText = new JFormattedTextField(formatterFactory);
		add(new JLabel("Od"));
		add(fromText);
		add(new JLabel("Do"));
		add(toText);
	}

	public String getFromText() {
		return fromText.getText();
	}

	public String getToText() {
		return toText.getText();
	}
}
