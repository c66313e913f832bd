package hr.taltalix.common.ui;

import hr.taltalix.common.ErrorManager;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Dialog that, while shown, is the parent window of the messages (ErrorManager), so a message
 * raised from inside it appears over it and not behind it. When it closes, the window that was
 * the parent before it is the parent again.
 */
public class ErrorManagerAwareDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private Window previousParent;

	public ErrorManagerAwareDialog(Frame owner) {
		super(owner);
		registerWithErrorManager();
	}

	public ErrorManagerAwareDialog(Dialog owner) {
		super(owner);
		registerWithErrorManager();
	}

	public ErrorManagerAwareDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		registerWithErrorManager();
	}

	public ErrorManagerAwareDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
		registerWithErrorManager();
	}

	/**
	 * A touch-screen dialog without window decorations, owned by the current parent window.
	 */
	public static JDialog getNewInstance(String title, boolean modal) {
		ErrorManagerAwareDialog dialog = createOverParent(title, modal);
		dialog.setUndecorated(true);
		return dialog;
	}

	/**
	 * A dialog with its window decorations (title and status/close bar), owned by the current
	 * parent window.
	 */
	public static JDialog getDialogWithStatus(String title, boolean modal) {
		ErrorManagerAwareDialog dialog = createOverParent(title, modal);
		dialog.setUndecorated(false);
		return dialog;
	}

	private static ErrorManagerAwareDialog createOverParent(String title, boolean modal) {
		Window parent = ErrorManager.getParentWindow();
		if (parent instanceof Dialog) {
			return new ErrorManagerAwareDialog((Dialog) parent, title, modal);
		}
		return new ErrorManagerAwareDialog((Frame) parent, title, modal);
	}

	private void registerWithErrorManager() {
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				previousParent = ErrorManager.getParentWindow();
				ErrorManager.setParentWindow(ErrorManagerAwareDialog.this);
			}

			@Override
			public void windowClosed(WindowEvent e) {
				restoreParent();
			}
		});
	}

	private void restoreParent() {
		if (ErrorManager.getParentWindow() == this) {
			ErrorManager.setParentWindow(previousParent);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		if (!visible) {
			restoreParent();
		}
		super.setVisible(visible);
	}
}
