/*
 * Runs the cash payment step of a bill. The panel has an editable amount-received field and a
 * read-only difference field, which shows the change as a negative number. It reads the bill total
 * from the parent NaplataPanel, recomputes both fields when the received field loses focus or when
 * updatePanelFromDetail is called, and passes an amount on to the second payment panel when the
 * till allows several payments. Unless it is itself the second payment panel, it also shows a
 * customer panel; collectDetaljiNaplate copies that customer into the bill's payment details.
 */
package hr.taltalix.pos.ui.naplata;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.Utilities;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.AbstractApplicationUIManager;
import hr.taltalix.plaf.PosUIManager;
import hr.taltalix.plaf.touchscreen.UtilitiesInput;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

public class NaplataGotovinomPanel extends DetaljiNaplatePanel {
	/**
	 * Supplies the label texts used in layoutComponents.
	 */
	private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("NaplataPanel");
	protected Preferences preferences = UtilitiesConfiguration.getClassPreferences(getClass());
	/**
	 * Created lazily by getKupacPanel and used by both layoutComponents and collectDetaljiNaplate,
	 * so both see the same customer.
	 */
	protected KupacPanel kupacPanel;

	private final PosUIManager posUIManager;

	/**
	 * Both boxes are created only inside layoutComponents, and only when the payment type is
	 * unchanged, so they are either both null or both set. setPrimljeno relies on this when it
	 * checks only the first box.
	 */
	private JFormattedTextField primljenoTextBox;
	private JFormattedTextField rezlikaTextBox;

	public NaplataGotovinomPanel(KagApplication application, Kasa kasa, NaplataPanel jNaplataPanel, VrstaNaplate vrstaNaplate, NaplataRacuna naplataRacuna, Boolean mishConnection, Boolean isDrugaNaplata, BigDecimal iznosNaplate) {
		super(application, kasa, jNaplataPanel, vrstaNaplate, naplataRacuna, mishConnection);
		posUIManager = application.getPosUIManager();
		setUkupnoValue();
		// These two fields are assigned before layoutComponents and setPrimljeno run, because
		// layout reads isDrugaNaplataPanel and getUkupnoValue falls back to iznosNaplate.
		isDrugaNaplataPanel = isDrugaNaplata;
		this.iznosNaplate = iznosNaplate;
		if (!isDrugaNaplata) {
			layoutComponents();
			// Fills the fields initially. The second argument is true when the parent has no
			// second payment panel yet, which makes a zero received amount reset both boxes to
			// zero.
			setPrimljeno(getUkupnoValue(), Objects.isNull(jNaplataPanel.getDrugaNaplataPanel()));
		}
	}
	
	/**
	 * Racun se ne koristi, poziv se prosljeđuje osnovnom konstruktoru.
	 */
	public NaplataGotovinomPanel(KagApplication application, Kasa kasa, NaplataPanel jNaplataPanel, VrstaNaplate vrstaNaplate, NaplataRacuna naplataRacuna, Racun racun, Boolean mishConnection, Boolean isDrugaNaplata, BigDecimal iznosNaplate) {
		this(application, kasa, jNaplataPanel, vrstaNaplate, naplataRacuna, mishConnection, isDrugaNaplata, iznosNaplate);
	}

	/**
	 * U komponentama nema potrebe za ovim
	 */
	private void setUkupnoValue() {
		JFormattedTextField ukupnoTextField = new JFormattedTextField();
		ukupnoTextField.setFormatterFactory(TextFormatter.CURRENCY_FACTORY);
		ukupnoTextField.setValue(BigDecimal.ZERO);
	}
	/**
	 * Row 0 holds the two labels and row 1 holds the received and difference boxes. The customer
	 * panel goes on the next row and spans four columns: row 2, or row 1 when the payment type has
	 * changed and no boxes were added.
	 */
	private void layoutComponents() {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 0, 5, 5);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;

		if (vrstaNaplate.isVrstaNaplateUnchanged()) {
			// The received label carries the till's home currency, so the operator enters amounts
			// in that currency.
			add(new JLabel(BUNDLE.getString("label.primljeno") + " " + kasa.getDomacaValuta()), gbc);
			gbc.gridx++;
			add(new JLabel(BUNDLE.getString("label.zaPovrat")), gbc);
			gbc.gridx++;
			add(Box.createGlue(), gbc);
			gbc.gridx = 0;
			gbc.gridy++;
			add(getPrimljenoTextBox(), gbc);

			gbc.gridx++;
			gbc.insets = new Insets(0, 5, 0, 0);
			add(getRazlikaTextBox(), gbc);
			gbc.gridx++;
			add(Box.createHorizontalStrut(100));
		}

		if (isDrugaNaplataPanel) {
			return;
		}

		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 4;
		add(getKupacPanel(), gbc);
	}

	/**
	 * @return Text box za upis primljenog iznosa
	 */
	private JFormattedTextField getPrimljenoTextBox() {
		if (null != primljenoTextBox) {
			return primljenoTextBox;
		}
		primljenoTextBox = new JFormattedTextField();
		primljenoTextBox.setMaximumSize(new Dimension(250, -1));
		primljenoTextBox.setPreferredSize(new Dimension(250, -1));
		primljenoTextBox.setMinimumSize(new Dimension(250, -1));
		posUIManager.setLookAndFeel(primljenoTextBox);
		primljenoTextBox.setFormatterFactory(TextFormatter.CURRENCY_FACTORY);
		primljenoTextBox.addFocusListener(Utilities.SELECT_ON_FOCUS_LISTENER);
		// Selects all text on focus and opens the on-screen keyboard on click, so a touch entry
		// replaces the old amount.
		UtilitiesInput.showKeyboardOnClickWithTransferFocus(primljenoTextBox);
		primljenoTextBox.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Recomputes the difference and the second payment total each time the operator
				// leaves the field.
				setPrimljeno(getUkupnoValue(), Objects.isNull(naplataPanel.getDrugaNaplataPanel()));
			}
		});

		return primljenoTextBox;
	}

	/**
	 * @return Text box za pohranu povrata ili druge nedostajuće naplate
	 */
	private JFormattedTextField getRazlikaTextBox() {
		if (null != rezlikaTextBox) {
			return rezlikaTextBox;
		}
		rezlikaTextBox = new JFormattedTextField();
		rezlikaTextBox.setMaximumSize(new Dimension(250, -1));
		rezlikaTextBox.setPreferredSize(new Dimension(250, -1));
		rezlikaTextBox.setMinimumSize(new Dimension(250, -1));
		posUIManager.setLookAndFeel(rezlikaTextBox);
		rezlikaTextBox.setFormatterFactory(TextFormatter.CURRENCY_FACTORY);
		// Read-only because its value is always derived from the total and the received amount.
		rezlikaTextBox.setEditable(false);
		rezlikaTextBox.addFocusListener(Utilities.SELECT_ON_FOCUS_LISTENER);
		rezlikaTextBox.setForeground(AbstractApplicationUIManager.COLOR_ACTIVE);
		rezlikaTextBox.setBackground(AbstractApplicationUIManager.POS_COLOR_MIDDARK);

		return rezlikaTextBox;
	}
	
	/**
	 * Steps: a missing or non-positive total zeroes both boxes. A received amount of zero or less
	 * either resets the boxes (no second panel), does nothing (single payment), or sends the full
	 * total to the second panel. Otherwise the change is computed, and with several payments the
	 * second panel's total is updated as well.
	 */
	private void setPrimljeno(BigDecimal ukupno, boolean isDrugaNaplataPanelLoading) {
		if (null == primljenoTextBox) {
			return;
		}
		if (Objects.isNull(ukupno)) {
			return;
		}
		if (ukupno.compareTo(BigDecimal.ZERO) <= 0) {
			primljenoTextBox.setValue(BigDecimal.ZERO);
			rezlikaTextBox.setValue(BigDecimal.ZERO);
			return;
		}
		// Received is parsed from the box text, so it reflects whatever the operator typed last.
		BigDecimal primljeno = getPrimljenoValue();
		if (primljeno.compareTo(BigDecimal.ZERO) <= 0) {
			if (isDrugaNaplataPanelLoading) {
				primljenoTextBox.setText(TextFormatter.getCurrency(BigDecimal.ZERO));
				setRazlika(BigDecimal.ZERO);
				return;
			}
			// Ukoliko postoji samo jedna naplata, ne punimo druge tekstualne boxove
			if (!kasa.isViseNaplata()) {
				return;
			}
			// With nothing received in cash, the whole bill total is handed to the second payment
			// panel.
			updateTotalOnDrugaNaplataPanel(ukupno);
			setRazlika(BigDecimal.ZERO);
			return;
		}
		if (!kasa.isViseNaplata()) {
			// Example: total 100 and received 150 give -50, so change of 50 is shown as negative.
			// Received 80 gives 0.
			BigDecimal povrat = calculatePovrat(ukupno, primljeno);
			setRazlika(povrat);
			return;
		}
		updateGotovinaPanel(ukupno, primljeno);
	}

	private void updateGotovinaPanel(BigDecimal ukupno, BigDecimal primljeno) {
		BigDecimal povrat = calculatePovrat(ukupno, primljeno);
		// Example with total 100: received 60 sends 60 to the second panel with a difference of 0,
		// while received 150 sends 100 with a difference of -50.
		BigDecimal total = chooseTotalToSendToDrugaNaplataPanel(ukupno, primljeno);
		updateTotalOnDrugaNaplataPanel(total);
		setRazlika(povrat);
	}

	/**
	 * Returns zero when received does not exceed the total; otherwise it returns total minus
	 * received, which is always negative.
	 */
	private BigDecimal calculatePovrat(BigDecimal ukupno, BigDecimal primljeno) {
		if (primljeno.compareTo(ukupno) <= 0) {
			return BigDecimal.ZERO;
		}
		return primljeno.subtract(ukupno).negate();
	}

	/**
	 * Returns the smaller of the two amounts, so the second panel never receives more than the
	 * bill total.
	 */
	private BigDecimal chooseTotalToSendToDrugaNaplataPanel(BigDecimal ukupno, BigDecimal primljeno) {
		if (primljeno.compareTo(ukupno) <= 0) {
			return primljeno;
		}
		return ukupno;
	}

	private void updateTotalOnDrugaNaplataPanel(BigDecimal total) {
		// Zero and negative totals are ignored, so the second panel keeps its previous value.
		if (total.compareTo(BigDecimal.ZERO) <= 0) {
			return;
		}

		DrugaNaplataPanel drugaNaplataPanel = naplataPanel.getDrugaNaplataPanel();
		if (Objects.isNull(drugaNaplataPanel)) {
			return;
		}
		drugaNaplataPanel.replaceTotal1TextBoxValue(total);
	}

	/**
	 * Dobavlja ukupno za naplatiti od nadređene komponente (NaplataPanel)
	 * @return vrijednost iz ukupno text boxa, inače iznos naplate
	 */
	private BigDecimal getUkupnoValue() {
		// Falls back to the constructor amount while the parent or its total field is unavailable.
		if (Objects.isNull(naplataPanel)) {
			return iznosNaplate;
		}
		if (Objects.isNull(naplataPanel.getUkupnoTextField())) {
			return iznosNaplate;
		}
		// The total is parsed from the parent's formatted currency text rather than taken from a
		// stored number.
		return TextFormatter.currency2BigDecimal(naplataPanel.getUkupnoTextField().getText());
	}

	/**
	 * @param value Vrijednost za razliku
	 */
	private void setRazlika(BigDecimal value) {
		// Callers reach this only after confirming the boxes exist.
		rezlikaTextBox.setValue(value);
	}

	/**
	 * @return Pristupa text boxu i dobavlja iz njega value
	 */
	private BigDecimal getPrimljenoValue() {
		return UtilitiesInput.getTextFieldValue(primljenoTextBox);
	}

	/**
	 * @return Panel za kupca na računu
	 */
	private KupacPanel getKupacPanel() {
		if (null != kupacPanel) {
			return kupacPanel;
		}
		kupacPanel = new KupacPanel(application, mishConnection);
		return kupacPanel;
	}

	/**
	 * @see hr.taltalix.pos.ui.naplata.DetaljiNaplatePanel#collectDetaljiNaplate()
	 */
	@Override
	public void collectDetaljiNaplate() {
		// All seven customer keys are removed first, so repeated calls, or clearing the customer,
		// leave no stale entries behind.
		naplataRacuna.removeDetalj(DetaljiNaplateEnum.IS_R1.getName());
		naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_SIFRA.getName());
		naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_NAZIV.getName());
		naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_OIB.getName());
		naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_ADRESA.getName());
		naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_POSTANSKI_BROJ.getName());
		naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_GRAD.getName());

		Kupac kupac = getKupacPanel().getKupac();
		// Without a selected customer, the bill keeps no customer details and no R1 flag.
		if (null == kupac) {
			return;
		}
		
		// The R1 flag is stored as the string "true" alongside the customer fields.
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.IS_R1.getName(), String.valueOf(true), true));

		// Null customer attributes are stored as empty strings, so every key is present once a
		// customer is chosen.
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_SIFRA.getName(), (null != kupac.getSifra() ? kupac.getSifra() : ""), true));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_NAZIV.getName(), (null != kupac.getNaziv() ? kupac.getNaziv() : ""), true));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_OIB.getName(), (null != kupac.getOib() ? kupac.getOib() : ""), true));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_ADRESA.getName(), (null != kupac.getAdresa() ? kupac.getAdresa() : ""), true));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_POSTANSKI_BROJ.getName(), (null != kupac.getPostanskiBroj() ? kupac.getPostanskiBroj() : ""), true));
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_GRAD.getName(), (null != kupac.getGrad() ? kupac.getGrad() : ""), true));
	}

	/**
	 * @see hr.taltalix.pos.ui.naplata.DetaljiNaplatePanel#canFinish()
	 */
	@Override
	public boolean canFinish() {
		// Cash payment never blocks finishing.
		return true;
	}

	/**
	 * @see hr.taltalix.pos.ui.naplata.DetaljiNaplatePanel#tryToFix()
	 */
	@Override
	public void tryToFix() {

	}

	/**
	 * @see hr.taltalix.pos.ui.naplata.DetaljiNaplatePanel#updatePanelFromDetail(java.math.BigDecimal)
	 */
	@Override
	public void updatePanelFromDetail(BigDecimal iznosNaplate) {
	}

	/**
	 * @see hr.taltalix.pos.ui.naplata.DetaljiNaplatePanel#updatePanelFromDetail(hr.taltalix.pos.data.VrstaNaplate)
	 */
	@Override
	public void updatePanelFromDetail(VrstaNaplate drugaVrstaNaplate) {
	}

	/**
	 * @see hr.taltalix.pos.ui.naplata.DetaljiNaplatePanel#updatePanelFromDetail()
	 */
	@Override
	public void updatePanelFromDetail() {
		// Reruns the same recalculation as the focus-lost handler, using the parent's current
		// total.
		setPrimljeno(getUkupnoValue(), Objects.isNull(naplataPanel.getDrugaNaplataPanel()));
	}

	@Override
	public void resetPanelFromDetails() {
		// Zeroes both boxes only when a second payment panel exists, that panel reports a cancel,
		// and this panel actually created its boxes.
		if (Objects.isNull(naplataPanel)) {
			return;
		}
		if (Objects.isNull(naplataPanel.getDrugaNaplataPanel())) {
			return;
		}
		if (!naplataPanel.getDrugaNaplataPanel().isPonistiTriggered()) {
			return;
		}
		if (null == primljenoTextBox) {
			return;
		}
		// Sets the display text to the formatted zero without going through setValue.
		primljenoTextBox.setText(TextFormatter.getCurrency(BigDecimal.ZERO));
		rezlikaTextBox.setText(TextFormatter.getCurrency(BigDecimal.ZERO));
	}

	/**
	 * @see hr.taltalix.pos.ui.naplata.DetaljiNaplatePanel#updateFromRoot()
	 */
	@Override
	public void updateFromRoot() {

	}
}
