/*
 * Asks a waiter with storno rights for a password, either typed or read from a card swipe into the
 * same password field. The text goes through a parser from ParserProvider, and the raw text is
 * used if parsing fails. Pressing Enter in the field commits only after the same canCommit check
 * passes.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.common.ui.PosCommitCancelPanel;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.touchscreen.UtilitiesInput;
import hr.taltalix.pos.model.MagneticStripeCardParser;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Autorizacija storna: konobar s pravom storna upise lozinku ili prevuce karticu. Lozinka se
 * cita parserom lozinki (ParserProvider), kao kod prijave.
 */
public class AutorizacijaStornaPanel extends PosCommitCancelPanel {

	private static final long serialVersionUID = 1L;
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Panels");

	private final ParserProvider parserProvider;
	private final JPasswordField lozinkaField = new JPasswordField(20);
	private final JLabel porukaLabel = new JLabel(" ");

	public AutorizacijaStornaPanel(ParserProvider parserProvider) {
		this.parserProvider = parserProvider;
		setLayout(new BorderLayout(5, 5));
		add(new JLabel(BUNDLE.getString("label.lozinkaAutorizacije")), BorderLayout.NORTH);
		add(lozinkaField, BorderLayout.CENTER);
		add(porukaLabel, BorderLayout.SOUTH);
		lozinkaField.addActionListener(e -> {
			if (canCommit()) {
				fireCommit();
			}
		});
		UtilitiesInput.showKeyboardOnClick(lozinkaField);
	}

	/**
	 * Upisana ili s kartice procitana lozinka.
	 */
	public String getLozinkaKonobara() {
		// getPassword returns a char array, and a new String is built from it for the parser.
		String upisano = new String(lozinkaField.getPassword());
		try {
			MagneticStripeCardParser parser = parserProvider.getParser(upisano, false, true);
			return parser.parse(upisano).getParsed();
		} catch (ParseException e) {
			// Any ParseException falls back to the text as typed, so input the parser rejects is
			// still returned.
			return upisano;
		}
	}

	@Override
	protected boolean canCommit() {
		// An empty field shows the bundle's error text below the field and blocks the commit.
		if (0 == lozinkaField.getPassword().length) {
			porukaLabel.setText(BUNDLE.getString("error.lozinkaObavezna"));
			return false;
		}
		return true;
	}

	@Override
	protected boolean canCancel() {
		return true;
	}

	@Override
	protected JPanel getButtonsPanel() {
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(getOkButton());
		buttons.add(getCancelButton());
		return buttons;
	}
}
