package hr.taltalix.pos.ui.naplata;

import hr.taltalix.pos.data.SmjestajniObjekt;
import hr.taltalix.pos.ui.listpanel.DefaultListPanelModel;
import hr.taltalix.pos.ui.listpanel.ListPanelModel;

import java.util.Collection;

/**
 * List of accommodation objects to choose from when a payment is charged to a guest: code and name.
 */
public class NaplataGostSmjestajniObjektListPanelModelImpl extends DefaultListPanelModel<SmjestajniObjekt>
		implements ListPanelModel<SmjestajniObjekt> {

	public NaplataGostSmjestajniObjektListPanelModelImpl(Collection<SmjestajniObjekt> smjestajniObjekti) {
		super(new String[] {"label.sifra", "label.naziv"}, smjestajniObjekti, (value, col) -> {
			SmjestajniObjekt so = value;
			switch (col) {
				case 0:
					return so.getSifra();
				case 1:
					return so.getNaziv();
				default:
					return "";
			}
		});
	}
}
