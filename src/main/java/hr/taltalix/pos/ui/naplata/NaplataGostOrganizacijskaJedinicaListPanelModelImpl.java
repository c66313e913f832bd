package hr.taltalix.pos.ui.naplata;

import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.ui.listpanel.DefaultListPanelModel;
import hr.taltalix.pos.ui.listpanel.ListPanelModel;

import java.util.Collection;

/**
 * List of organisational units to choose from when a payment is charged to a guest, an address or
 * an agency: code and name.
 */
public class NaplataGostOrganizacijskaJedinicaListPanelModelImpl extends DefaultListPanelModel<OrganizacijskaJedinica>
		implements ListPanelModel<OrganizacijskaJedinica> {

	public NaplataGostOrganizacijskaJedinicaListPanelModelImpl(Collection<OrganizacijskaJedinica> organizacijskeJedinice) {
		super(new String[] {"label.sifra", "label.naziv"}, organizacijskeJedinice, (value, col) -> {
			OrganizacijskaJedinica oj = value;
			switch (col) {
				case 0:
					return oj.getSifra();
				case 1:
					return oj.getNaziv();
				default:
					return "";
			}
		});
	}
}
