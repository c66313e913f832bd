/*
 * Edits an item quantity with a three-decimal field and -1, +1 and sign buttons. Each button
 * change goes through setKolicina, which also clears the message line. canCommit refuses a zero
 * quantity and a quantity below the starting one unless one of the two abstract rights allows it,
 * and it shows the reason in the message line. A successful commit yields the quantity as a
 * BigDecimal. Subclasses supply the rights.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.common.ui.CommitCancelPanel;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.touchscreen.UtilitiesInput;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Unos nove kolicine stavke: polje kolicine s tipkama +1, -1 i promjenom predznaka. Kolicina
 * mora biti razlicita od nule; smanjenje kolicine ispod postojece je djelomicni storno, pa je
 * dozvoljeno samo korisniku koji smije stornirati stavku ili narudzbu.
 */
public abstract class PromjenaKolicinePanel extends CommitCancelPanel {

	private static final long serialVersionUID = 1L;
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Panels");

	/**
	 * Kept unchanged so canCommit can tell whether the entry lowers the quantity.
	 */
	private final BigDecimal pocetnaKolicina;
	private final JFormattedTextField kolicinaField = new JFormattedTextField(TextFormatter.getCurrencyFormat(3));
	private final JButton predznakButton = new JButton("+/-");
	private final JLabel porukaLabel = new JLabel(" ");

	public PromjenaKolicinePanel(BigDecimal kolicina) {
		super();
		this.pocetnaKolicina = kolicina;
		kolicinaField.setValue(kolicina);
		kolicinaField.setHorizontalAlignment(JFormattedTextField.RIGHT);
		UtilitiesInput.showKeyboardOnClick(kolicinaField);

		JButton plusButton = new JButton("+1");
		plusButton.addActionListener(e -> setKolicina(getKolicina().add(BigDecimal.ONE)));
		JButton minusButton = new JButton("-1");
		// -1 may go below zero only while the sign button is enabled. Example: 0.5 becomes -0.5
		// only with the sign button on, while 1 becomes 0 in any case; canCommit then refuses the
		// zero.
		minusButton.addActionListener(e -> {
			BigDecimal nova = getKolicina().subtract(BigDecimal.ONE);
			if (nova.signum() >= 0 || predznakButton.isEnabled()) {
				setKolicina(nova);
			}
		});
		// Flips the sign, e.g. 2 to -2 or -2 to 2; it is reachable only while the button is shown.
		predznakButton.addActionListener(e -> setKolicina(getKolicina().negate()));

		JPanel tipke = new JPanel(new GridLayout(1, 3, 5, 5));
		tipke.add(minusButton);
		tipke.add(plusButton);
		tipke.add(predznakButton);

		setLayout(new BorderLayout(5, 5));
		add(new JLabel(BUNDLE.getString("label.kolicina")), BorderLayout.NORTH);
		add(kolicinaField, BorderLayout.CENTER);
		JPanel jug = new JPanel(new BorderLayout());
		jug.add(tipke, BorderLayout.CENTER);
		jug.add(porukaLabel, BorderLayout.SOUTH);
		add(jug, BorderLayout.SOUTH);
	}

	/**
	 * Smije li korisnik stornirati stavku.
	 */
	protected abstract boolean canRemoveStavka();

	/**
	 * Smije li korisnik stornirati narudzbu.
	 */
	protected abstract boolean canRemoveRacun();

	/**
	 * Bez tipke predznaka nije moguce unijeti negativnu kolicinu tipkama.
	 */
	public void predznakButtonAvailable(boolean available) {
		// The enabled flag also gates the -1 button's step below zero, so hiding the sign button
		// limits both buttons.
		predznakButton.setEnabled(available);
		predznakButton.setVisible(available);
	}

	public BigDecimal getKolicina() {
		return UtilitiesInput.getTextFieldValue(kolicinaField);
	}

	private void setKolicina(BigDecimal kolicina) {
		kolicinaField.setValue(kolicina);
		// Any button change clears an earlier error, so a stale message does not stay next to a
		// new value.
		porukaLabel.setText(" ");
	}

	@Override
	protected boolean canCommit() {
		BigDecimal kolicina = getKolicina();
		// compareTo is used instead of equals because BigDecimal.equals depends on scale; this way
		// 0.000 is also treated as zero.
		if (BigDecimal.ZERO.compareTo(kolicina) == 0) {
			porukaLabel.setText(BUNDLE.getString("error.kolicinaNula"));
			return false;
		}
		// Raising the quantity is always allowed. Lowering it needs either right; for example,
		// going from 3 to 2 or to -1 without rights is refused.
		if (kolicina.compareTo(pocetnaKolicina) < 0 && !canRemoveStavka() && !canRemoveRacun()) {
			porukaLabel.setText(BUNDLE.getString("error.smanjenjeKolicineNijeDozvoljeno"));
			return false;
		}
		return true;
	}

	@Override
	protected boolean canCancel() {
		return true;
	}

	@Override
	protected Object getCommittedObject() {
		return getKolicina();
	}

	@Override
	protected JPanel getButtonsPanel() {
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(getOkButton());
		buttons.add(getCancelButton());
		return buttons;
	}
}
