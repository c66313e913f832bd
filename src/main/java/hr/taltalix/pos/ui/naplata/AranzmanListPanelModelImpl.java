package hr.taltalix.pos.ui.naplata;

import hr.taltalix.pos.data.Aranzman;
import hr.taltalix.pos.ui.listpanel.DefaultListPanelModel;
import hr.taltalix.pos.ui.listpanel.ListPanelModel;

import java.util.Collection;

/**
 * List of arrangements to choose from when a payment is charged: code and name.
 */
public class AranzmanListPanelModelImpl extends DefaultListPanelModel<Aranzman> implements ListPanelModel<Aranzman> {

	public AranzmanListPanelModelImpl(Collection<Aranzman> aranzmani) {
		super(new String[] {"label.sifra", "label.naziv"}, aranzmani, (value, col) -> {
			Aranzman aranzman = value;
			switch (col) {
				case 0:
					return aranzman.getSifra();
				case 1:
					return aranzman.getNaziv();
				default:
					return "";
			}
		});
	}
}
