package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.common.ErrorManager;
import hr.taltalix.common.ui.sortabletable.SortableJTable;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

/**
 * List panel of the POS screens that shows itself in a modal dialog: choosing a row (or
 * cancelling) informs the SelectObjectListeners and closes the dialog.
 */
public class PosListPanel<T> extends ListPanel<T> {

	private static final long serialVersionUID = 1L;

	public PosListPanel(ListPanelModel<T> listPanelModel, boolean touchScreen) {
		super(listPanelModel, touchScreen);
		addSelectObjectListener(new SelectObjectListener<T>() {
			@Override
			public void onObjectSelected(SelectObjectEvent<T> e) {
				closeDialog();
			}

			@Override
			public void onSelectCancelled(SelectObjectEvent<T> e) {
				// the list panel disposes its parent window itself on cancel
			}
		});
	}

	/**
	 * The text field whose text filters the list.
	 */
	public JTextComponent getFilterComponent() {
		return getTextArea();
	}

	public SortableJTable getTable() {
		return table;
	}

	/**
	 * A touch-screen dialog covers the whole screen.
	 */
	public void showDialog(String title, boolean touchScreen) {
		showDialog(title, touchScreen, touchScreen);
	}

	/**
	 * Shows the list in a modal dialog over the current parent window; returns when a row was
	 * chosen or the choice cancelled. A full-screen dialog has no window decorations.
	 */
	public void showDialog(String title, boolean touchScreen, boolean fullScreen) {
		Window owner = ErrorManager.getParentWindow();
		JDialog dialog = owner instanceof Dialog ? new JDialog((Dialog) owner, title, true)
				: new JDialog((Frame) owner, title, true);
		parent = dialog;
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(this, BorderLayout.CENTER);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		if (fullScreen) {
			dialog.setUndecorated(true);
			dialog.setSize(screen);
			dialog.setLocation(0, 0);
		} else {
			dialog.setSize(screen.width * 2 / 3, screen.height * 2 / 3);
			dialog.setLocationRelativeTo(owner);
		}
		dialog.setVisible(true);
	}

	private void closeDialog() {
		if (null != parent) {
			parent.dispose();
		}
	}
}
