/*
 * Lets the user key in a whole number with on-screen buttons only, since the text field itself is
 * not editable. Digits append up to maxZnamenki characters, "C" clears the field and "<-" removes
 * the last character. getBrojGostiju turns the text into a Long, or null when the field is empty,
 * and that value is also the committed object. canCommit requires at least one character.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.common.ui.CommitCancelPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Unos broja (broj gostiju, broj narukvice) tipkama zaslona: znamenke, brisanje zadnje znamenke i
 * brisanje svega. Broj ima najvise zadani broj znamenki; potvrda trazi barem jednu znamenku.
 */
public class BrojGostijuPanel extends CommitCancelPanel {

	private static final long serialVersionUID = 1L;

	private final int maxZnamenki;
	private final JTextField brojField = new JTextField();

	public BrojGostijuPanel(Integer brojGostiju, int maxZnamenki) {
		this.maxZnamenki = maxZnamenki;
		brojField.setEditable(false);
		brojField.setHorizontalAlignment(SwingConstants.RIGHT);
		brojField.setFont(brojField.getFont().deriveFont(Font.BOLD, 28f));
		// A null start value gives an empty field. A start value longer than maxZnamenki is shown
		// whole, and new digits are then refused until enough are deleted.
		brojField.setText(null == brojGostiju ? "" : brojGostiju.toString());

		// The grid has four rows of three keys, filled in the order they are added: 1 to 9, then
		// C, 0 and <-.
		JPanel tipke = new JPanel(new GridLayout(4, 3, 5, 5));
		for (int i = 1; i <= 9; i++) {
			tipke.add(createZnamenka(String.valueOf(i)));
		}
		JButton obrisiSve = createTipka("C");
		obrisiSve.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				brojField.setText("");
			}
		});
		tipke.add(obrisiSve);
		tipke.add(createZnamenka("0"));
		JButton obrisiZadnju = createTipka("<-");
		obrisiZadnju.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String text = brojField.getText();
				if (text.length() > 0) {
					brojField.setText(text.substring(0, text.length() - 1));
				}
			}
		});
		tipke.add(obrisiZadnju);

		setLayout(new BorderLayout(5, 5));
		add(brojField, BorderLayout.NORTH);
		add(tipke, BorderLayout.CENTER);
	}

	private JButton createZnamenka(final String znamenka) {
		JButton button = createTipka(znamenka);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String text = brojField.getText();
				// The limit counts characters: with maxZnamenki 2, pressing 1 then 2 gives "12",
				// and a third digit is ignored.
				if (text.length() < maxZnamenki) {
					brojField.setText(text + znamenka);
				}
			}
		});
		return button;
	}

	private static JButton createTipka(String text) {
		JButton button = new JButton(text);
		button.setFont(button.getFont().deriveFont(Font.BOLD, 24f));
		// Unfocusable buttons leave keyboard focus where it was when a key is pressed.
		button.setFocusable(false);
		return button;
	}

	/**
	 * Uneseni broj; null kad nije unesena nijedna znamenka.
	 */
	public Long getBrojGostiju() {
		String text = brojField.getText();
		// Long.valueOf only sees digits typed here or the start value's text; for example, "12"
		// gives 12L.
		return text.length() == 0 ? null : Long.valueOf(text);
	}

	@Override
	protected boolean canCommit() {
		return brojField.getText().length() > 0;
	}

	@Override
	protected boolean canCancel() {
		return true;
	}

	@Override
	protected Object getCommittedObject() {
		return getBrojGostiju();
	}

	@Override
	protected JPanel getButtonsPanel() {
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(getOkButton());
		buttons.add(getCancelButton());
		return buttons;
	}
}
