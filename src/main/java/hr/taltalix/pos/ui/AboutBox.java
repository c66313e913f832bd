/*
 * Builds a modal About dialog owned by the given frame. It shows a one-column list of the title,
 * version, build, maker and web address, an optional image on the left and a close button below.
 * The constructor only lays the dialog out and packs it; the caller shows it.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.common.utilities.UtilitiesText;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Prozor "O programu": slika, naziv programa, verzija, build, podaci proizvodjaca i adresa web
 * stranice; zatvara se gumbom.
 */
public class AboutBox extends JDialog {

	private static final long serialVersionUID = 1L;
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("PosFrame");

	public AboutBox(Frame owner, String programTitle, String verzija, String build, String proizvodjac, String url, Image image) {
		super(owner, programTitle, true);
		// A GridLayout with zero rows gives one column and as many rows as there are labels, with
		// 5 pixel gaps.
		JPanel podaci = new JPanel(new GridLayout(0, 1, 5, 5));
		podaci.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		podaci.add(new JLabel(programTitle));
		podaci.add(new JLabel(BUNDLE.getString("about.verzija") + " " + verzija));
		podaci.add(new JLabel(BUNDLE.getString("about.build") + " " + build));
		podaci.add(new JLabel(proizvodjac));
		podaci.add(new JLabel(url));

		JButton zatvori = new JButton(BUNDLE.getString("about.zatvori"));
		zatvori.addActionListener(e -> dispose());
		JPanel gumbi = new JPanel();
		gumbi.add(zatvori);

		getContentPane().setLayout(new BorderLayout());
		// Without an image the west area stays empty and the text takes the full width.
		if (null != image) {
			getContentPane().add(new JLabel(new ImageIcon(image)), BorderLayout.WEST);
		}
		getContentPane().add(podaci, BorderLayout.CENTER);
		getContentPane().add(gumbi, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// pack sizes the dialog to its content, so it must run after all components are added.
		pack();
	}
}
