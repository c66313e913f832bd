/*
 * Builds a touchscreen form for one customer record: six text fields are laid out in a two-column
 * grid, and each is created lazily and prefilled from the SaveKupacProcessor. The constructor
 * checks its arguments and stores the UI manager and processor before building the layout, because
 * building the layout creates every field. On commit, canCommit copies all field texts into the
 * processor and calls checkFinish. A UserException shows a dialog and focuses the field named by
 * its key, while a ProcessorException is wrapped and rethrown. setKupacFields later overwrites
 * five of the fields from a Kupac and leaves the code field as it is.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.ui.PosCommitCancelPanel;
import hr.taltalix.common.utilities.CharLimitFilter;
import hr.taltalix.common.utilities.UtilitiesGraphics;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.plaf.PosUIManager;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.plaf.touchscreen.UtilitiesInput;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.SaveKupacProcessor;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;

public class EditKupacInfo extends PosCommitCancelPanel {

	public EditKupacInfo(final KagApplication application,
			final SaveKupacProcessor processor) {

		if (null == application) {
			throw new IllegalArgumentException(
					"argument konstruktora - application - je null");
		}
		if (null == processor) {
			throw new IllegalArgumentException(
					"argument konstruktora - processor - je null");
		}

		// Both assignments must come before layoutComponents, since each field getter reads the
		// processor and setCommonProperties uses posUIManager.
		posUIManager = application.getPosUIManager();
		this.processor = processor;
		layoutComponents();
	}

	private void layoutComponents() {

		// Each row puts an icon label in column 0 with weight 0 and the field in column 1 with
		// weight 0.7, so extra width goes to the fields; all cells share these insets.
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0d;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(25, 15, 5, 15);
		add(new JLabel(BUNDLE.getString("label.sifra"),
				UtilitiesGraphics.loadImageIcon("images/safe.png"), SwingConstants.LEFT), gbc);
		gbc.weightx = 0.7;
		gbc.gridx++;
		add(getSifraText(), gbc);

		// Step back to column 0 and down one row; the same label-then-field pattern repeats for
		// all six rows.
		gbc.gridx--;
		gbc.gridy++;
		gbc.weightx = 0d;
		add(new JLabel(BUNDLE.getString("label.naziv"),
				UtilitiesGraphics.loadImageIcon("images/kupac.png"), SwingConstants.LEFT), gbc);
		gbc.weightx = 0.7;
		gbc.gridx++;
		add(getNazivText(), gbc);

		gbc.gridx--;
		gbc.gridy++;
		gbc.weightx = 0d;
		add(new JLabel(BUNDLE.getString("label.oib"),
				UtilitiesGraphics.loadImageIcon("images/oib.png"), SwingConstants.LEFT), gbc);
		gbc.weightx = 0.7;
		gbc.gridx++;
		add(getOibText(), gbc);
		
		gbc.gridx--;
		gbc.gridy++;
		gbc.weightx = 0d;
		add(new JLabel(BUNDLE.getString("label.postanskiBroj"),
				UtilitiesGraphics.loadImageIcon("images/mail.png"), SwingConstants.LEFT), gbc);
		gbc.weightx = 0.7;
		gbc.gridx++;
		add(getPostanskiBrojText(), gbc);
		
		gbc.gridx--;
		gbc.gridy++;
		gbc.weightx = 0d;
		add(new JLabel(BUNDLE.getString("label.adresa"),
				UtilitiesGraphics.loadImageIcon("images/adresa.png"), SwingConstants.LEFT), gbc);
		gbc.weightx = 0.7;
		gbc.gridx++;
		add(getAdresaText(), gbc);
		
		gbc.gridx--;
		gbc.gridy++;
		gbc.weightx = 0d;
		add(new JLabel(BUNDLE.getString("label.grad"),
				UtilitiesGraphics.loadImageIcon("images/kucica.png"), SwingConstants.LEFT), gbc);
		gbc.weightx = 0.7;
		gbc.gridx++;
		add(getGradText(), gbc);
		
		// The last row holds glue spanning both columns with weighty 1.0, which takes the spare
		// height and keeps the rows at the top.
		gbc.gridx--;
		gbc.gridy++;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.BOTH;
		add(Box.createGlue(), gbc);

	}

	/**
	 * The first call creates the field and loads its value from the processor, and later calls
	 * return the same instance. The wrapped exception can be thrown without a throws clause, so
	 * wrap must return an unchecked type.
	 */
	private JTextField getGradText() {

		if (null != gradText) {
			return gradText;
		}

		gradText = new JTextField();
		try {
			gradText.setText(processor.getGrad());
		} catch (ProcessorException e) {
			throw ExceptionUtils.wrap(e);
		}

		// City is limited to 40 characters; the other getters use 5, 15, 11, 40 and 80.
		setCommonProperties(gradText, 40);
		return gradText;
	}

	private JTextField getPostanskiBrojText() {

		if (null != postanskiBrojText) {
			return postanskiBrojText;
		}

		postanskiBrojText = new JTextField();
		try {
			postanskiBrojText.setText(processor.getPostanskiBroj());
		} catch (ProcessorException e) {
			throw ExceptionUtils.wrap(e);
		}

		setCommonProperties(postanskiBrojText, 5);
		return postanskiBrojText;
	}

	private JTextField getSifraText() {

		if (null != sifraText) {
			return sifraText;
		}

		sifraText = new JTextField();
		try {
			sifraText.setText(processor.getSifra());
		} catch (ProcessorException e) {
			throw ExceptionUtils.wrap(e);
		}
		// An empty stored code is replaced by the processor's next code, so a new customer starts
		// with a suggested code.
		if (sifraText.getText().equals("")) {
			sifraText.setText(processor.getNextSifra());
		}

		setCommonProperties(sifraText, 15);
		return sifraText;
	}

	private JTextField getOibText() {

		if (null != oibText) {
			return oibText;
		}

		oibText = new JTextField();
		try {
			oibText.setText(processor.getOib());
		} catch (ProcessorException e) {
			throw ExceptionUtils.wrap(e);
		}

		setCommonProperties(oibText, 11);
		return oibText;
	}
	
	private JTextField getAdresaText() {

		if (null != adresaText) {
			return adresaText;
		}

		adresaText = new JTextField();
		try {
			adresaText.setText(processor.getAdresa());
		} catch (ProcessorException e) {
			throw ExceptionUtils.wrap(e);
		}

		setCommonProperties(adresaText, 40);
		return adresaText;
	}

	private JTextField getNazivText() {

		if (null != nazivText) {
			return nazivText;
		}

		nazivText = new JTextField();
		try {
			nazivText.setText(processor.getNaziv());
		} catch (ProcessorException e) {
			throw ExceptionUtils.wrap(e);
		}

		setCommonProperties(nazivText, 80);
		return nazivText;
	}

	/**
	 * The cast holds for a JTextField's default document. The filter caps the field at charsLimit
	 * characters, and the field also gets the on-click keyboard and the POS look and feel.
	 */
	private void setCommonProperties(final JTextField textField, final int charsLimit) {

		AbstractDocument document = (AbstractDocument) textField.getDocument();
		document.setDocumentFilter(new CharLimitFilter(charsLimit));
		UtilitiesInput.showKeyboardOnClick(textField);
		posUIManager.setLookAndFeel(textField);
	}

	/**
	 * This reads fields directly, so it relies on layoutComponents having created them all. It
	 * returns true only when checkFinish completes without exception, and false after a
	 * UserException has been shown.
	 */
	@Override
	protected boolean canCommit() {

		try {
			processor.setAdresa(adresaText.getText());
			processor.setGrad(gradText.getText());
			processor.setOib(oibText.getText());
			processor.setNaziv(nazivText.getText());
			processor.setPostanskiBroj(postanskiBrojText.getText());
			processor.setSifra(sifraText.getText());

			processor.checkFinish();
			return true;
		} catch (ProcessorException e) {
			throw ExceptionUtils.wrap(e);
		} catch (UserException e) {
			displayErrorAndFocus(e.getMessage(), e.getKey());
		}
		return false;
	}

	/**
	 * A null key only shows the message. A key other than the six handled below throws
	 * IllegalArgumentException after the dialog is shown.
	 */
	private void displayErrorAndFocus(String message, String key) {

		TouchscreenOptionDialog.showMessageDialog(message);
		if (null == key)
			return;

		// Keys are compared exactly, so a key in a different case falls through to the exception.
		if ("SIFRA".equals(key)) {
			sifraText.requestFocus();
		} else if ("OIB".equals(key)) {
			oibText.requestFocus();
		} else if ("NAZIV".equals(key)) {
			nazivText.requestFocus();
		} else if ("ADRESA".equals(key)) {
			adresaText.requestFocus();
		} else if ("POSTANSKI_BROJ".equals(key)) {
			postanskiBrojText.requestFocus();
		} else if ("GRAD".equals(key)) {
			gradText.requestFocus();
		} else {
			throw new IllegalArgumentException("Unknown key!");
		}
	}

	/**
	 * Cancel is always permitted, and nothing is validated or written back.
	 */
	@Override
	protected boolean canCancel() {

		return true;
	}

	/**
	 * buttonsPanel must be assigned before layoutButtonsPanel runs, because that method calls this
	 * getter again; otherwise the two would recurse endlessly.
	 */
	@Override
	protected JPanel getButtonsPanel() {

		if (null != buttonsPanel) {
			return buttonsPanel;
		}

		buttonsPanel = new JPanel();
		layoutButtonsPanel();

		return buttonsPanel;
	}

	private void layoutButtonsPanel() {

		JPanel panel = getButtonsPanel();

		// OK and Cancel sit together at the trailing edge, in that order.
		panel.setLayout(new FlowLayout(FlowLayout.TRAILING));
		JButton okButton = getOkButton();
		posUIManager.setLookAndFeel(okButton);
		panel.add(okButton);

		JButton cancelButton = getCancelButton();
		posUIManager.setLookAndFeel(cancelButton);
		panel.add(cancelButton);

	}
	
	/**
	 * The text fields must already exist, which the constructor guarantees. A null kupac fails on
	 * the first line, and the code field is not touched.
	 */
	public void setKupacFields(Kupac kupac) {
	
		nazivText.setText(kupac.getNaziv());
		oibText.setText(kupac.getOib());
		adresaText.setText(kupac.getAdresa());
		postanskiBrojText.setText(kupac.getPostanskiBroj());
		gradText.setText(kupac.getGrad());
	}

	/* Private Members */

	private final ResourceBundle BUNDLE = UtilitiesText
			.getResourceBundleForName("KupacPanel");

	/**
	 * Each field stays null until its lazy getter runs during layoutComponents.
	 */
	private JTextField sifraText;
	private JTextField nazivText;
	private JTextField maticniBrojText;
	private JTextField oibText;
	private JTextField adresaText;
	private JTextField postanskiBrojText;
	private JTextField gradText;
	private JPanel buttonsPanel;

	/**
	 * The processor supplies the initial values and receives the edited ones on commit.
	 */
	private SaveKupacProcessor processor;
	private final PosUIManager posUIManager;

}
