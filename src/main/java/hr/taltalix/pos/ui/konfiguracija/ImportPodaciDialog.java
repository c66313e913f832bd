/*
 * Modal dialog that collects a till code and a data source for an import. The two radio buttons
 * form one group, and a click on either re-runs refreshEnabled() to switch which inputs are
 * editable. On commit, the embedded commit/cancel component publishes a two-element String array
 * holding the trimmed till code and file path. A caller registered through addCommitCancelListener
 * checks isAlternativnaVeza() and, in that case, reads the connection details from
 * getAlternativnaVeza(). The file path is sent even in connection mode, because switching modes
 * only disables the field and keeps its text.
 */
package hr.taltalix.pos.ui.konfiguracija;

import hr.taltalix.common.ui.CommitCancelComponent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.ErrorManagerAwareDialog;
import hr.taltalix.common.utilities.UtilitiesText;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dijalog uvoza podataka offline kase: sifra kase, pa izvor podataka - XML datoteka ili
 * alternativna veza (Oracle server, port, SID/servis, korisnik, lozinka). Potvrda salje
 * {sifra kase, putanja datoteke}; kod alternativne veze podatke veze daje getAlternativnaVeza().
 */
public class ImportPodaciDialog extends ErrorManagerAwareDialog {

	private static final long serialVersionUID = 1L;
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("ImportPodaciDialog");

	/**
	 * Podaci alternativne veze prema shemi s podacima kase.
	 */
	public static class AlternativnaVezaStruct {
		/**
		 * Plain public fields filled by getAlternativnaVeza(); every string is trimmed except
		 * password.
		 */
		public String server;
		public String port;
		public String sid;
		public String username;
		public String password;
		public boolean useServiceName;
	}

	/**
	 * Overrides fireCommit so the committed object is built from the field values at the moment of
	 * commit, not earlier.
	 */
	private final CommitCancelComponent<Object> commitCancelComponent = new CommitCancelComponent<Object>() {
		@Override
		protected void fireCommit() {
			// Element 0 is the till code and element 1 the file path; both are trimmed and are
			// empty strings when left blank.
			setCommittedObject(new String[] { getSifraKase(), fileField.getText().trim() });
			// The committed object is set first so it is in place when the base commit logic runs.
			super.fireCommit();
		}
	};
	private final JTextField sifraKaseField = new JTextField(10);
	/**
	 * Selected at construction, so the dialog opens in file mode with the connection fields
	 * disabled.
	 */
	private final JRadioButton datotekaRadio = new JRadioButton(BUNDLE.getString("label.datoteka"), true);
	private final JRadioButton alternativnaVezaRadio = new JRadioButton(BUNDLE.getString("label.alternativnaVeza"));
	private final JTextField fileField = new JTextField(30);
	private final JTextField serverField = new JTextField(20);
	/**
	 * Prefilled with 1521; the user can overwrite it.
	 */
	private final JTextField portField = new JTextField("1521", 6);
	private final JTextField sidField = new JTextField(10);
	private final JTextField usernameField = new JTextField(10);
	private final JPasswordField passwordField = new JPasswordField(10);
	private final JCheckBox useServiceNameCheckBox = new JCheckBox(BUNDLE.getString("label.useServiceName"));

	public ImportPodaciDialog() {
		// There is no owner frame and the dialog is modal, so showing it blocks the caller until
		// it is closed.
		super((Frame) null, BUNDLE.getString("title"), true);
		// Grouping makes the two modes mutually exclusive; isAlternativnaVeza() then tells which
		// one is chosen.
		ButtonGroup group = new ButtonGroup();
		group.add(datotekaRadio);
		group.add(alternativnaVezaRadio);

		JButton browseButton = new JButton(BUNDLE.getString("button.odaberi"));
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				// Only an approved choice replaces the path; cancelling the chooser keeps whatever
				// was typed.
				if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(ImportPodaciDialog.this)) {
					fileField.setText(chooser.getSelectedFile().getAbsolutePath());
				}
			}
		});
		// Shared by both radio buttons; each click fires an action event, so every mode change
		// re-runs refreshEnabled().
		ActionListener modeListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshEnabled();
			}
		};
		datotekaRadio.addActionListener(modeListener);
		alternativnaVezaRadio.addActionListener(modeListener);

		// Two columns with no fixed row count: each label sits left of its input, and each radio
		// button takes the left cell of its row.
		JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
		form.add(new JLabel(BUNDLE.getString("label.sifraKase")));
		form.add(sifraKaseField);
		form.add(datotekaRadio);
		JPanel filePanel = new JPanel(new BorderLayout());
		filePanel.add(fileField, BorderLayout.CENTER);
		filePanel.add(browseButton, BorderLayout.EAST);
		form.add(filePanel);
		form.add(alternativnaVezaRadio);
		form.add(useServiceNameCheckBox);
		form.add(new JLabel(BUNDLE.getString("label.server")));
		form.add(serverField);
		form.add(new JLabel(BUNDLE.getString("label.port")));
		form.add(portField);
		form.add(new JLabel(BUNDLE.getString("label.sid")));
		form.add(sidField);
		form.add(new JLabel(BUNDLE.getString("label.username")));
		form.add(usernameField);
		form.add(new JLabel(BUNDLE.getString("label.password")));
		form.add(passwordField);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(commitCancelComponent.getPanel(), BorderLayout.SOUTH);
		// Run once before pack() so the initial file mode already has the connection inputs
		// disabled.
		refreshEnabled();
		pack();
		setLocationRelativeTo(null);
	}

	private void refreshEnabled() {
		boolean alternativna = alternativnaVezaRadio.isSelected();
		fileField.setEnabled(!alternativna);
		// passwordField is a JPasswordField, which extends JTextField, so it fits in this array.
		for (JTextField field : new JTextField[] { serverField, portField, sidField, usernameField, passwordField }) {
			field.setEnabled(alternativna);
		}
		useServiceNameCheckBox.setEnabled(alternativna);
	}

	public void addCommitCancelListener(CommitCancelListener<Object> listener) {
		commitCancelComponent.addCommitCancelListener(listener);
	}

	public boolean isAlternativnaVeza() {
		return alternativnaVezaRadio.isSelected();
	}

	public AlternativnaVezaStruct getAlternativnaVeza() {
		AlternativnaVezaStruct podaci = new AlternativnaVezaStruct();
		podaci.server = serverField.getText().trim();
		podaci.port = portField.getText().trim();
		podaci.sid = sidField.getText().trim();
		podaci.username = usernameField.getText().trim();
		// Unlike the other values the password is not trimmed, so leading or trailing spaces are
		// kept.
		podaci.password = new String(passwordField.getPassword());
		podaci.useServiceName = useServiceNameCheckBox.isSelected();
		return podaci;
	}

	/**
	 * Also used by fireCommit to fill element 0 of the committed array.
	 */
	public String getSifraKase() {
		return sifraKaseField.getText().trim();
	}
}
