package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.pos.data.Stol;

import java.util.Collection;

/**
 * List of the tables free for a reservation: table number and number of chairs.
 */
public class ListPanelModelStoloviZaRezervacijuImpl extends DefaultListPanelModel<Stol> implements ListPanelModel<Stol> {

	public ListPanelModelStoloviZaRezervacijuImpl(Collection<Stol> stolovi) {
		super(new String[] {"label.stol", "label.brojStolica"}, stolovi, (value, col) -> {
			Stol stol = value;
			switch (col) {
				case 0:
					return stol.getBrojStola();
				case 1:
					return stol.getBrojStolica();
				default:
					return "";
			}
		});
	}
}
