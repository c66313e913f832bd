/*
 * Abstract base for a panel that is closed by commit or cancel and can wrap itself, together with
 * a buttons panel that the subclass supplies, into a dialog. Subclasses decide through canCommit
 * and canCancel whether each action fires. They may override getCommittedObject, which returns
 * null by default. Firing an event does not close the dialog; listeners do that.
 */
package hr.taltalix.common.ui;

import hr.taltalix.common.utilities.UtilitiesInput;
import hr.taltalix.common.utilities.UtilitiesText;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Komponenta za unos ili report. Ima OK button kojim prosljeduje svoju
 * vrijednost.
 */
public abstract class CommitCancelPanel extends JPanel {

	protected abstract boolean canCommit();

	protected abstract boolean canCancel();

	public void addCommitCancelListener(CommitCancelListener listener) {
		listenerList.add(CommitCancelListener.class, listener);
	}

	public void removeCommitCancelListener(CommitCancelListener listener) {
		listenerList.remove(CommitCancelListener.class, listener);
	}

	protected void fireCancel() {
		CancelEvent event = new CancelEvent(this);
		for (CommitCancelListener listener : listenerList.getListeners(CommitCancelListener.class)) {
			listener.onCancel(event);
		}
	}

	protected void fireCommit() {
		// getCommittedObject is called at fire time, so the event holds the value current when OK
		// is pressed.
		CommitEvent event = new CommitEvent(this, getCommittedObject());
		for (CommitCancelListener listener : listenerList.getListeners(CommitCancelListener.class)) {
			listener.onCommit(event);
		}
	}

	protected void cancel() {
		if (canCancel())
			fireCancel();
	}

	protected Object getCommittedObject() {
		return null;
	}

	private static final ResourceBundle BUNDLE_OK = UtilitiesText.getResourceBundleForName("JButtonOk");
	private static final ResourceBundle BUNDLE_CANCEL = UtilitiesText.getResourceBundleForName("JButtonCancel");

	protected JButton getOkButton() {
		if (null != okButton)
			return okButton;
		okButton = new JButton(BUNDLE_OK.getString("button.ok"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (canCommit()) {
					fireCommit();
				}
			}
		});
		return okButton;
	}

	protected JButton getCancelButton() {
		if (null != cancelButton)
			return cancelButton;
		cancelButton = new JButton(BUNDLE_CANCEL.getString("button.cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		cancelButton.setFocusable(true);
		return cancelButton;
	}

	/**
	 * Slozi ovaj panel i panel s gumbima u dialog prilagodjen velicini sadrzaja.
	 * 
	 * @param owner
	 * @param modal
	 * @return
	 */
	public JDialog getDialog(Frame owner, String title, boolean modal) {
		final JDialog dialog = new JDialog(owner, title, modal);
		// The close button leaves the window open. The listener below only fires cancel, and only
		// when canCancel() allows it.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (canCancel()) {
					cancel();
				}
			}
		});

		// Row 0 holds this panel and takes all spare space in both directions. Row 1 holds the
		// buttons panel with no vertical weight, stretched horizontally.
		JPanel pane = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		// A Swing component has one parent, so calling getDialog again moves this panel into the
		// new dialog.
		pane.add(this, gbc);
		gbc.gridy = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		// getButtonsPanel is called here, so the subclass must be able to build it at this point;
		// it may use getOkButton and getCancelButton.
		pane.add(getButtonsPanel(), gbc);
		dialog.setContentPane(pane);
		// Escape goes through the same cancel() path as the Cancel button and the window close.
		UtilitiesInput.runActionOnEscapeKey(pane, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});

		// pack sizes the dialog to its content's preferred sizes.
		dialog.pack();

		return dialog;
	}

	protected abstract JPanel getButtonsPanel();

	/**
	 * OK button.
	 */
	private JButton okButton;

	private JButton cancelButton;

}
