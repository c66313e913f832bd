/*
 * Puts six pieces of card information, each passed in as text, into labels, then shows the panel
 * in a 400 by 400 dialog that stays above other windows. The dialog closes when the user presses
 * odustaniButton or closes the window.
 */
package hr.taltalix.paycardplugin.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PaycardInfoPanel {
	private JLabel neiskoristenIznosLabel;
	private JLabel cjenikLabel;
	private JLabel stopa1Label;
	private JLabel stopa2Label;
	private JLabel nazivLabel;
	private JLabel greskaLabel;
	private JButton odustaniButton;
	private JPanel mainPanel;

	public PaycardInfoPanel(String naziv, String cjenik, String stopa1, String stopa2, String neiskoristenIznos, String greska) {

		// Each constructor argument goes to its own label, in the same order as the parameters.
		this.nazivLabel.setText(naziv);this.cjenikLabel.setText(cjenik);this.stopa1Label.setText(stopa1);this.stopa2Label.setText(stopa2);this.neiskoristenIznosLabel.setText(neiskoristenIznos);this.greskaLabel.setText(greska);
	}
	public JDialog showDialog(){
		
		// The dialog's parent is the shared root frame from JOptionPane, not a window the caller
		// passes in.
		final JDialog dialog = new JDialog(JOptionPane.getRootFrame());
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setAlwaysOnTop(true);
		odustaniButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		dialog.setSize(400, 400);
		
		mainPanel.setVisible(true);
		dialog.add(mainPanel);
		
		// This JDialog constructor makes a non-modal dialog, so setVisible returns at once and the
		// caller gets the dialog while it is still open.
		dialog.setVisible(true);
		return dialog;
	}
}
