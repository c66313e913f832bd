/*
 * Builds the customer table: five columns, each filled from a Kupac by the row lambda passed to
 * DefaultListPanelModel.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.pos.data.Kupac;

import java.util.Collection;

/**
 * List of customers: code, name, OIB, address and town.
 */
public class ListPanelModelKupciImpl extends DefaultListPanelModel<Kupac> implements ListPanelModel<Kupac> {

	public ListPanelModelKupciImpl(Collection<Kupac> kupci) {
		// The header keys and the switch cases must stay in the same order, 0 to 4; a column
		// outside that range gives an empty string.
		super(new String[] {"label.sifra", "label.naziv", "label.oib", "label.adresa", "label.grad"}, kupci, (value, col) -> {
			Kupac kupac = value;
			switch (col) {
				case 0:
					return kupac.getSifra();
				case 1:
					return kupac.getNaziv();
				case 2:
					return kupac.getOib();
				case 3:
					return kupac.getAdresa();
				case 4:
					return kupac.getGrad();
				default:
					return "";
			}
		});
	}
}
