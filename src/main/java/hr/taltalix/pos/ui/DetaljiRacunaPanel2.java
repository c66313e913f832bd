/*
 * Lays out a bill's details, and optionally one item's, as a two-column grid of captions and bold
 * values. addRow skips any null or empty value, so missing fields leave no blank row and row
 * numbers stay consecutive. A caption comes from the resource bundle when it holds the key;
 * otherwise it is the key's text after the first dot.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.springframework.context.ApplicationContext;

/**
 * Details of the bill on the bill-entry screen (order number, table, waiter, price list, guests,
 * notes, total) and of its selected item (name, quantity, price, comment).
 */
public class DetaljiRacunaPanel2 extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Null when the resource bundle cannot be found; addRow then falls back to captions derived
	 * from the keys.
	 */
	private final ResourceBundle bundle = bundle();
	/**
	 * One constraints object shared by all rows: addRow sets the column and moves gridy down, so
	 * rows appear in call order.
	 */
	private final GridBagConstraints gbc = new GridBagConstraints();

	public DetaljiRacunaPanel2(Racun racun, Stavka stavka, ApplicationContext applicationContext) {
		super(new GridBagLayout());
		gbc.insets = new Insets(2, 5, 2, 5);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = 0;
		addRow("label.narudzba", String.valueOf(racun.getRedniBrojNarudzbe()));
		addRow("label.stol", racun.getStolZaIspis());
		addRow("label.konobar", racun.getKonobarPodaci());
		addRow("label.cjenik", racun.getCjenikNaziv());
		// A null guest count or total becomes "", which addRow drops, so no row shows for it.
		addRow("label.brojGostiju", null == racun.getBrojGostiju() ? "" : racun.getBrojGostiju().toString());
		addRow("label.napomena", racun.getNapomena());
		addRow("label.komentarNarudzbe", racun.getKomentarNarudzbe());
		addRow("label.ukupno", null == racun.getTotal() ? "" : TextFormatter.getCurrency(racun.getTotal(), 2));
		// With no item selected only the bill's rows are shown.
		if (null != stavka) {
			addRow("label.stavka", stavka.getNaziv());
			addRow("label.kolicina", stavka.getKolicinaString());
			addRow("label.cijena", null == stavka.getJedinicnaCijena() ? "" : TextFormatter.getCurrency(stavka.getJedinicnaCijena(), 2));
			addRow("label.komentar", stavka.getKomentar());
		}
	}

	private static ResourceBundle bundle() {
		try {
			return UtilitiesText.getResourceBundleForName("DetaljiRacunaPanel");
		} catch (MissingResourceException e) {
			return null;
		}
	}

	private void addRow(String key, String value) {
		if (UtilitiesText.isNullOrEmpty(value)) {
			return;
		}
		// Example: if "label.brojGostiju" is not in the bundle, the caption is "brojGostiju",
		// shown as "brojGostiju:".
		String label = null != bundle && bundle.containsKey(key) ? bundle.getString(key) : key.substring(key.indexOf('.') + 1);
		gbc.gridx = 0;
		JLabel labelComponent = new JLabel(label + ":");
		add(labelComponent, gbc);
		gbc.gridx = 1;
		JLabel valueComponent = new JLabel(value);
		valueComponent.setFont(valueComponent.getFont().deriveFont(Font.BOLD));
		add(valueComponent, gbc);
		// Moves the next row down; skipped values never reach this line, so they use up no row.
		gbc.gridy++;
	}
}
