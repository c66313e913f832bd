package hr.taltalix.pos.ui.naplata;

import hr.taltalix.pos.data.SmjestajnaJedinica;
import hr.taltalix.pos.ui.listpanel.DefaultListPanelModel;
import hr.taltalix.pos.ui.listpanel.ListPanelModel;

import java.util.Collection;

/**
 * List of accommodation units of an object to choose from when a payment is charged to a guest: number and description.
 */
public class NaplataGostSmjestajnaJedinicaListPanelModelImpl extends DefaultListPanelModel<SmjestajnaJedinica>
		implements ListPanelModel<SmjestajnaJedinica> {

	public NaplataGostSmjestajnaJedinicaListPanelModelImpl(Collection<SmjestajnaJedinica> smjestajneJedinice) {
		super(new String[] {"label.broj", "label.opis"}, smjestajneJedinice, (value, col) -> {
			SmjestajnaJedinica sj = value;
			switch (col) {
				case 0:
					return sj.getBroj();
				case 1:
					return sj.getOpis();
				default:
					return "";
			}
		});
	}
}
