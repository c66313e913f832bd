package hr.taltalix.pos.ui;

import hr.taltalix.common.ui.table.DynamicTableModel;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.NarudzbaGosta;

import java.awt.GridBagConstraints;
import java.util.Collection;
import java.util.Comparator;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Odabir narudzbi gostiju (PSO) za preuzimanje: lijevo pristigle narudzbe, desno odabrane.
 * Kad kasa ne dozvoljava preuzimanje vise narudzbi odjednom (ili radi s ogranicenim narudzbama),
 * ispod popisa pise da se preuzima jedna narudzba; sto se smije odabrati odlucuje canAdd podklase.
 */
public abstract class LeftRightNarudzbaGosta extends LeftRightRacun<NarudzbaGosta> {

	private static final long serialVersionUID = 1L;
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Panels");

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LeftRightNarudzbaGosta(DynamicTableModel.ObjectToRow objectToRow, String[] columnNames, Collection<NarudzbaGosta> narudzbe,
			Comparator<NarudzbaGosta> comparator, TableCellRenderer cellRenderer, String leftTitle, String rightTitle, String stavkeLabel,
			boolean viseNarudzbiOdjednom, boolean ograniceneNarudzbe) {
		super(objectToRow, columnNames, narudzbe, comparator, cellRenderer, leftTitle, rightTitle);
		getStavkeRacunaButton().setText(stavkeLabel);
		if (!viseNarudzbiOdjednom || ograniceneNarudzbe) {
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.gridwidth = 3;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			add(new JLabel(BUNDLE.getString("label.jednaNarudzbaGosta"), SwingConstants.CENTER), gbc);
		}
	}
}
