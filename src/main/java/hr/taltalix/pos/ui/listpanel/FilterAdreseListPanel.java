/*
 * Filter list of payment addresses limited to one organisational unit. It shows four columns
 * (ordinal, name, street, place) and looks rows up through NaplataAdresaDataService with the unit
 * id given at construction.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.pos.data.NaplataAdresa;
import hr.taltalix.pos.data.NaplataAdresaDataService;
import hr.taltalix.pos.data.ServiceException;

import java.util.LinkedList;
import java.util.List;

/**
 * Addresses of an organisational unit a payment can be charged to, looked up by a filter.
 */
public class FilterAdreseListPanel extends AbstractFilterListPanel<NaplataAdresa> {

	private static final long serialVersionUID = 1L;

	private final NaplataAdresaDataService naplataAdresaDataService;
	private final Long organizacijskaJedinicaId;

	public FilterAdreseListPanel(NaplataAdresaDataService naplataAdresaDataService, Integer filterNumber, List<NaplataAdresa> adrese,
			boolean touchScreen, Long organizacijskaJedinicaId) {
		// Each column index maps to a getter; any other index gives an empty string.
		super(filterNumber, adrese, touchScreen, new String[] {"label.rbr", "label.naziv", "label.ulica", "label.mjesto"}, (value, col) -> {
			switch (col) {
				case 0:
					return value.getRbr();
				case 1:
					return value.getNaziv();
				case 2:
					return value.getUlica();
				case 3:
					return value.getMjesto();
				default:
					return "";
			}
		});
		this.naplataAdresaDataService = naplataAdresaDataService;
		this.organizacijskaJedinicaId = organizacijskaJedinicaId;
	}

	@Override
	protected List<NaplataAdresa> find(String filter) throws ServiceException {
		// A new empty LinkedList is passed along with the unit id and the filter, and whatever
		// list the service returns becomes the rows.
		return naplataAdresaDataService.findNaplataAdresaByOrganizacijskaJedinicaIdAndFilter(new LinkedList<NaplataAdresa>(),
				organizacijskaJedinicaId, filter);
	}
}
