package hr.taltalix.common.ui;

import hr.taltalix.common.ErrorManager;

import java.awt.Dialog.ModalityType;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * Commit/cancel panel of the POS touch screen: large OK and Cancel buttons, and a dialog that can
 * be owned by any window (a frame or another dialog), by default the current parent window of the
 * messages (ErrorManager).
 */
public abstract class PosCommitCancelPanel extends CommitCancelPanel {

	private static final long serialVersionUID = 1L;

	private static final Dimension BUTTON_SIZE = new Dimension(140, 60);
	private static final float BUTTON_FONT_SIZE = 18f;

	@Override
	protected JButton getOkButton() {
		return decorate(super.getOkButton());
	}

	@Override
	protected JButton getCancelButton() {
		return decorate(super.getCancelButton());
	}

	private static JButton decorate(JButton button) {
		button.setPreferredSize(BUTTON_SIZE);
		button.setFont(button.getFont().deriveFont(Font.BOLD, BUTTON_FONT_SIZE));
		return button;
	}

	/**
	 * The dialog over the current parent window.
	 */
	public JDialog getDialog(String title, boolean modal) {
		return getDialog(ErrorManager.getParentWindow(), title, modal);
	}

	/**
	 * Lays this panel and its buttons row out in a dialog sized to its content. Closing the window
	 * or pressing Escape cancels; the dialog is returned hidden, and the listeners close it.
	 */
	public JDialog getDialog(Window owner, String title, boolean modal) {
		final JDialog dialog = new JDialog(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});

		JPanel pane = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		pane.add(this, gbc);
		gbc.gridy = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		pane.add(getButtonsPanel(), gbc);
		dialog.setContentPane(pane);
		pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "CANCEL");
		pane.getActionMap().put("CANCEL", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		return dialog;
	}
}
