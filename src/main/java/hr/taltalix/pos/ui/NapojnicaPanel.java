/*
 * Builds a panel for entering a tip on a bill. The amount is either typed or filled in by a
 * percent button from the bill total. A payment-type combo appears only when payment types are
 * given. The three factories differ in whether the amount can change and whether payment types are
 * offered. odabraniPostotak links the two ways of entering the amount: a percent button sets it, a
 * later value change in an editable field clears it, and getNapojnicaObjekt reads it to choose
 * between a percent tip and an amount tip.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.common.ui.CommitCancelComponent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.PosUIManager;
import hr.taltalix.plaf.touchscreen.UtilitiesInput;
import hr.taltalix.pos.calc.Napojnica;
import hr.taltalix.pos.calc.NapojnicaCalculator;
import hr.taltalix.pos.data.TipNapojnice;
import hr.taltalix.pos.data.VrstaNaplate;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Unos napojnice na racun: iznos se upisuje ili bira postotkom ukupnog iznosa racuna, a za
 * zatvoren racun bira se i vrsta naplate napojnice. Panel za fiskalizaciju vec unesene
 * (nefiskalizirane) napojnice nudi njezin iznos koji se ne mijenja. Potvrda salje Napojnica
 * objekt (getNapojnicaObjekt).
 */
public class NapojnicaPanel extends CommitCancelComponent<Napojnica> {

	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("NapojnicaPanel");

	private final BigDecimal ukupno;
	private final JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
	private final JFormattedTextField iznosField = new JFormattedTextField(getIznosFormat());
	private final JComboBox<VrstaNaplate> vrstaNaplateCombo;
	/**
	 * Non-null only while the field shows the amount that setPostotak computed from this percent.
	 */
	private BigDecimal odabraniPostotak;

	private NapojnicaPanel(PosUIManager posUIManager, BigDecimal ukupno, String brojRacuna, List<VrstaNaplate> vrsteNaplate,
			BigDecimal pocetniIznos, VrstaNaplate defaultnaVrstaNaplate, BigDecimal defaultPostotak, List<BigDecimal> postotci,
			boolean iznosPromjenjiv) {
		// A null total counts as zero, both in the title and as the base for percent buttons.
		this.ukupno = null == ukupno ? BigDecimal.ZERO : ukupno;
		// otvoren racun bez ispisanog predracuna nema broja: naslov je samo ukupni iznos
		JLabel naslov = new JLabel(null == brojRacuna ? MessageFormat.format(BUNDLE.getString("label.ukupno"), TextFormatter.getCurrency(this.ukupno))
				: MessageFormat.format(BUNDLE.getString("label.racun"), brojRacuna, TextFormatter.getCurrency(this.ukupno)));
		naslov.setFont(posUIManager.getDefaultTextFont());

		JPanel unos = new JPanel(new GridLayout(0, 2, 5, 5));
		unos.add(new JLabel(BUNDLE.getString("label.iznosNapojnice")));
		posUIManager.setLookAndFeel(iznosField);
		iznosField.setEditable(iznosPromjenjiv);
		if (iznosPromjenjiv) {
			UtilitiesInput.showKeyboardOnClick(iznosField);
			// Any new value, whether typed or set, drops the remembered percent, so an edited
			// amount is committed as a plain amount. Without an editable field this listener is
			// never added.
			iznosField.addPropertyChangeListener("value", e -> odabraniPostotak = null);
		}
		unos.add(iznosField);

		if (vrsteNaplate.isEmpty()) {
			vrstaNaplateCombo = null;
		} else {
			// The combo model starts with the first payment type selected. The default replaces it
			// only when it is one of the listed types.
			vrstaNaplateCombo = new JComboBox<VrstaNaplate>(vrsteNaplate.toArray(new VrstaNaplate[vrsteNaplate.size()]));
			if (null != defaultnaVrstaNaplate && vrsteNaplate.contains(defaultnaVrstaNaplate)) {
				vrstaNaplateCombo.setSelectedItem(defaultnaVrstaNaplate);
			}
			posUIManager.setLookAndFeel(vrstaNaplateCombo);
			unos.add(new JLabel(BUNDLE.getString("label.vrstaNaplate")));
			unos.add(vrstaNaplateCombo);
		}

		JPanel postotciPanel = new JPanel(new GridLayout(1, 0, 5, 5));
		// Percent buttons appear only for an editable amount. A null list leaves the row empty.
		if (iznosPromjenjiv && null != postotci) {
			for (final BigDecimal postotak : postotci) {
				JButton postotakButton = new JButton(TextFormatter.getCurrency(postotak, 0) + "%");
				posUIManager.setLookAndFeel(postotakButton);
				postotakButton.addActionListener(e -> setPostotak(postotak));
				postotciPanel.add(postotakButton);
			}
		}

		mainPanel.add(naslov, BorderLayout.NORTH);
		JPanel center = new JPanel(new BorderLayout(5, 5));
		center.add(unos, BorderLayout.NORTH);
		center.add(postotciPanel, BorderLayout.CENTER);
		mainPanel.add(center, BorderLayout.CENTER);
		mainPanel.add(getPanel(), BorderLayout.SOUTH);

		// The given amount is used when the field is fixed, when the amount is nonzero, or when
		// there is no default percent. Only a zero amount on an editable field falls through to
		// the default percent. Example: pocetniIznos 0 with defaultPostotak 10 calls
		// setPostotak(10), while pocetniIznos 3.456 shows 3.46.
		if (null != pocetniIznos && (!iznosPromjenjiv || pocetniIznos.signum() != 0 || null == defaultPostotak)) {
			iznosField.setValue(pocetniIznos.setScale(2, RoundingMode.HALF_UP));
		} else if (null != defaultPostotak) {
			setPostotak(defaultPostotak);
		} else {
			// With no amount and no default percent, the field starts at 0.00.
			iznosField.setValue(BigDecimal.ZERO.setScale(2));
		}
	}

	/**
	 * Iznos s decimalnim zarezom, kako ga program prikazuje (TextFormatter.getCurrency) i kako ga
	 * tipka zareza numericke tipkovnice upisuje: "2,00" je 2.00, a ne 200.
	 */
	private static DecimalFormat getIznosFormat() {
		DecimalFormat format = TextFormatter.getCurrencyFormat(2);
		DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
		symbols.setDecimalSeparator(',');
		symbols.setGroupingSeparator('.');
		format.setDecimalFormatSymbols(symbols);
		// Parsing yields BigDecimal, so the value read back keeps exact decimals.
		format.setParseBigDecimal(true);
		return format;
	}

	/**
	 * Napojnica otvorenog racuna (predracuna): samo iznos, bez vrste naplate.
	 */
	public static NapojnicaPanel getNapojnicaPanel(PosUIManager posUIManager, BigDecimal ukupno, String brojRacuna,
			BigDecimal defaultPostotak, List<BigDecimal> postotci) {
		// An open bill has no payment types, so the combo is null. It has no starting amount, so
		// the field shows the default percent or zero.
		return new NapojnicaPanel(posUIManager, ukupno, brojRacuna, Collections.<VrstaNaplate>emptyList(), null, null,
				defaultPostotak, postotci, true);
	}

	/**
	 * Napojnica zatvorenog racuna: iznos (pocetno pocetniIznos) i vrsta naplate.
	 */
	public static NapojnicaPanel getNapojnicaPanel(PosUIManager posUIManager, BigDecimal ukupno, String brojRacuna,
			List<VrstaNaplate> vrsteNaplate, BigDecimal pocetniIznos, VrstaNaplate defaultnaVrstaNaplate, BigDecimal defaultPostotak,
			List<BigDecimal> postotci) {
		return new NapojnicaPanel(posUIManager, ukupno, brojRacuna, vrsteNaplate, pocetniIznos, defaultnaVrstaNaplate,
				defaultPostotak, postotci, true);
	}

	/**
	 * Fiskalizacija vec unesene napojnice: iznos je iznos te napojnice i ne mijenja se, bira se
	 * samo vrsta naplate.
	 */
	public static NapojnicaPanel getFiskalnaNapojnicaPanelZaWPR(PosUIManager posUIManager, BigDecimal ukupno, String brojRacuna,
			List<VrstaNaplate> vrsteNaplate, BigDecimal iznosNapojnice, VrstaNaplate defaultnaVrstaNaplate, BigDecimal defaultPostotak,
			List<BigDecimal> postotci) {
		// A false iznosPromjenjiv makes the field read-only and hides the percent buttons. The
		// given amount is shown unless it is null.
		return new NapojnicaPanel(posUIManager, ukupno, brojRacuna, vrsteNaplate, iznosNapojnice, defaultnaVrstaNaplate,
				defaultPostotak, postotci, false);
	}

	private void setPostotak(BigDecimal postotak) {
		// The value is set first because the field's value listener clears odabraniPostotak.
		// Assigning the percent afterwards keeps it.
		iznosField.setValue(NapojnicaCalculator.izracunajIznosNapojniceZaButtonPostotke(postotak, ukupno));
		odabraniPostotak = postotak;
	}

	@Override
	protected void fireCommit() {
		// The tip is stored before super.fireCommit, so listeners reading the committed object see
		// the current entry.
		setCommittedObject(getNapojnicaObjekt());
		super.fireCommit();
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void addCommitCancelListener(CommitCancelListener listener) {
		// Only delegates to the base class. The raw parameter type accepts a listener of any type
		// argument, and the unchecked warning is suppressed.
		super.addCommitCancelListener(listener);
	}

	/**
	 * Unesena napojnica: postotak ako je iznos zadnji put izracunat postotkom, inace upisani
	 * iznos; te odabrana vrsta naplate (null bez izbora vrste).
	 */
	public Napojnica getNapojnicaObjekt() {
		BigDecimal iznos = UtilitiesInput.getTextFieldValue(iznosField);
		Napojnica napojnica = null == odabraniPostotak
				? new Napojnica(TipNapojnice.IZNOS, iznos, iznos)
				: new Napojnica(TipNapojnice.POSTOTAK, odabraniPostotak, iznos);
		// Without a combo, as for an open bill, the payment type stays null.
		napojnica.setVrstaNaplate(null == vrstaNaplateCombo ? null : (VrstaNaplate) vrstaNaplateCombo.getSelectedItem());
		return napojnica;
	}

	public JPanel getMainPanel() {
		return mainPanel;
	}
}
