/*
 * Builds the price-list choice table: two columns, each filled from a Cjenik by the row lambda
 * passed to DefaultListPanelModel.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.pos.data.Cjenik;

import java.util.Collection;

/**
 * List of price lists to choose from: code and name.
 */
public class ListPanelModelCjeniciImpl extends DefaultListPanelModel<Cjenik>
		implements ListPanelModel<Cjenik> {

	public ListPanelModelCjeniciImpl(Collection<Cjenik> cjenici) {
		// Column 0 gives the code and column 1 the name; any other index yields an empty string.
		super(new String[] {"label.sifra", "label.naziv"}, cjenici, (value, col) -> {
			Cjenik cjenik = value;
			switch (col) {
				case 0:
					return cjenik.getSifra();
				case 1:
					return cjenik.getNaziv();
				default:
					return "";
			}
		});
	}
}
