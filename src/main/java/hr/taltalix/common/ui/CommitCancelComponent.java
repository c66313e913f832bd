/*
 * Provides a right-aligned OK and Cancel button panel that reports commits and cancels to
 * registered CommitCancelListeners. Each button checks its flag, canCommit or canCancel, at click
 * time. If the flag is set, it fires the matching event to every listener. A commit carries the
 * object last given to setCommittedObject, or null if none was given.
 */
package hr.taltalix.common.ui;

import hr.taltalix.common.utilities.UtilitiesText;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/**
 * Komponenta za unos, editiranje, reporting i sl koji moze imati mogucnost
 * zatvaranja s Commit (ok button) ili Cancel.
 * 
 * @param <T>
 *            tip objekta koji ce commit vratiti.
 */
public class CommitCancelComponent<T> {

	/**
	 * Stvara akcije za ok i cancel.
	 */
	public CommitCancelComponent() {
		mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.LINE_AXIS));
		// The glue takes the free width, so both buttons sit at the right end, 25 pixels apart.
		mainPanel.add(Box.createGlue());
		mainPanel.add(getOkButton());
		mainPanel.add(Box.createHorizontalStrut(25));
		mainPanel.add(getCancelButton());
	}

	protected JButton getOkButton() {
		if (null != okButton)
			return okButton;
		okButton = new JButton(BUNDLE_OK.getString("button.ok"));
		okButton.setDefaultCapable(true);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Checked on each click, so canCommit(false) or setCommitable(false) blocks the
				// event without disabling the button.
				if (canCommit) {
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
	 * Also the entry point for cancelling from code, with the same canCancel check as the button.
	 */
	protected void cancel() {
		if (canCancel)
			fireCancel();
	}

	public void addCommitCancelListener(CommitCancelListener<T> listener) {
		// Listeners are stored under the CommitCancelListener class key, which both fire methods
		// use to look them up.
		listenerList.add(CommitCancelListener.class, listener);
	}

	public void removeCommitCancelListener(CommitCancelListener<T> listener) {
		listenerList.remove(CommitCancelListener.class, listener);
	}

	private void fireCancel() {
		CancelEvent event = new CancelEvent(this);
		for (CommitCancelListener<T> listener : listenerList.getListeners(CommitCancelListener.class)) {
			listener.onCancel(event);
		}
	}

	protected void fireCommit() {
		// One event is built per fire and shared by all listeners.
		CommitEvent<T> event = new CommitEvent<T>(this, committedObject);
		for (CommitCancelListener<T> listener : listenerList.getListeners(CommitCancelListener.class)) {
			listener.onCommit(event);
		}
	}

	public JPanel getPanel() {
		return mainPanel;
	}

	public boolean canCommit() {
		return canCommit;
	}

	public void canCommit(boolean canCommit) {
		this.canCommit = canCommit;
	}

	public boolean canCancel() {
		return canCancel;
	}

	public void canCancel(boolean canCancel) {
		this.canCancel = canCancel;
	}

	public T getCommittedObject() {
		return committedObject;
	}

	public void setCommittedObject(T committedObject) {
		this.committedObject = committedObject;
	}

	/**
	 * Postavlja moze li se izvrsiti commit.
	 * 
	 * @param commitable
	 */
	public void setCommitable(boolean commitable) {
		// Same effect as canCommit(boolean).
		this.canCommit = commitable;
	}

	private JPanel mainPanel;
	protected JButton okButton;
	protected JButton cancelButton;
	protected boolean canCommit = true;
	private boolean canCancel = true;
	private T committedObject;

	/**
	 * Lista listenera.
	 */
	private EventListenerList listenerList = new EventListenerList();

	static final ResourceBundle BUNDLE_OK = UtilitiesText.getResourceBundleForName("JButtonOk");
	static final ResourceBundle BUNDLE_CANCEL = UtilitiesText.getResourceBundleForName("JButtonCancel");
}
