/*
 * Holds a database kind, URL, user and password in a four-row grid of labels and fields, filled
 * from the constructor arguments; the getters read the fields' current contents, so callers read
 * them after showDialog returns. canCommit lets a commit through only with a selected database and
 * a URL that is not blank; user and password may stay empty. showDialog wraps the panel in the
 * dialog from getDialog and disposes it on either commit or cancel.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.common.jdbc.Database;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitCancelPanel;
import hr.taltalix.common.ui.CommitEvent;

import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Unos veze na bazu: vrsta baze, URL, korisnik i lozinka. showDialog prikazuje panel u modalnom
 * dijalogu koji se zatvara na OK ili odustajanje; slusaci dobivaju commit ili cancel.
 */
public class ConnectionPanel extends CommitCancelPanel {

	private static final long serialVersionUID = 1L;

	private final String title;
	/**
	 * The choice is limited to the list from Database.getSupportedDatabases(); the constructor
	 * only preselects an entry.
	 */
	private final JComboBox<Database> databaseComboBox = new JComboBox<Database>(Database.getSupportedDatabases());
	private final JTextField urlTextField = new JTextField(40);
	private final JTextField userTextField = new JTextField(20);
	private final JPasswordField passwordField = new JPasswordField(20);
	/**
	 * Built on the first getButtonsPanel call and reused, so later calls return the same OK and
	 * Cancel buttons.
	 */
	private JPanel buttonsPanel;

	/**
	 * databaseEditable kaze smije li se mijenjati vrsta baze.
	 */
	public ConnectionPanel(String title, Database database, String url, String user, String password, boolean databaseEditable) {
		// Four rows by two columns with 5 px gaps; the label-then-field add order below fills it
		// row by row.
		setLayout(new GridLayout(4, 2, 5, 5));
		this.title = title;
		databaseComboBox.setSelectedItem(database);
		// With databaseEditable false the combo box is disabled but keeps its selection, so
		// getDatabase still returns the preset kind.
		databaseComboBox.setEnabled(databaseEditable);
		urlTextField.setText(url);
		userTextField.setText(user);
		passwordField.setText(password);
		add(new JLabel("Baza"));
		add(databaseComboBox);
		add(new JLabel("URL"));
		add(urlTextField);
		add(new JLabel("Korisnik"));
		add(userTextField);
		add(new JLabel("Lozinka"));
		add(passwordField);
	}

	public Database getDatabase() {
		return (Database) databaseComboBox.getSelectedItem();
	}

	public String getUrl() {
		return urlTextField.getText();
	}

	public String getUser() {
		return userTextField.getText();
	}

	public String getPassword() {
		// Builds a String from the field's char array, so every call returns a new copy of the
		// typed password.
		return new String(passwordField.getPassword());
	}

	/**
	 * Prikazuje modalni dijalog i vraca se kad ga korisnik potvrdi ili odustane.
	 */
	public void showDialog() {
		final JDialog dialog = getDialog(null, title, true);
		addCommitCancelListener(new CommitCancelListener() {

			public void onCommit(CommitEvent event) {
				dialog.dispose();
			}

			public void onCancel(CancelEvent event) {
				dialog.dispose();
			}
		});
		// A null component centres the dialog on the screen.
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}

	@Override
	protected boolean canCommit() {
		// getUrl is untrimmed, so trimming here rejects whitespace: a URL of "   " trims to "" and
		// blocks the commit.
		return null != getDatabase() && !getUrl().trim().isEmpty();
	}

	@Override
	protected boolean canCancel() {
		return true;
	}

	@Override
	protected JPanel getButtonsPanel() {
		if (null == buttonsPanel) {
			buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttonsPanel.add(getOkButton());
			buttonsPanel.add(getCancelButton());
		}
		return buttonsPanel;
	}
}
