/*
 * Filter list of payment agencies with code, name, OIB and place columns; every lookup goes
 * through NaplataAgencijaDataService.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.pos.data.NaplataAgencija;
import hr.taltalix.pos.data.NaplataAgencijaDataService;
import hr.taltalix.pos.data.ServiceException;

import java.util.LinkedList;
import java.util.List;

/**
 * Agencies a payment can be charged to, looked up by a filter (code or name).
 */
public class FilterAgencijeListPanel extends AbstractFilterListPanel<NaplataAgencija> {

	private static final long serialVersionUID = 1L;

	private final NaplataAgencijaDataService naplataAgencijaDataService;

	public FilterAgencijeListPanel(NaplataAgencijaDataService naplataAgencijaDataService, Integer filterNumber,
			List<NaplataAgencija> agencije, boolean touchScreen) {
		// The base class localizes these keys through the ListPanel bundle; column indices 0 to 3
		// follow their order.
		super(filterNumber, agencije, touchScreen, new String[] {"label.sifra", "label.naziv", "label.oib", "label.mjesto"}, (value, col) -> {
			switch (col) {
				case 0:
					return value.getSifra();
				case 1:
					return value.getNaziv();
				case 2:
					return value.getOib();
				case 3:
					return value.getMjesto();
				default:
					return "";
			}
		});
		this.naplataAgencijaDataService = naplataAgencijaDataService;
	}

	@Override
	protected List<NaplataAgencija> find(String filter) throws ServiceException {
		// Passes a fresh LinkedList with the filter; the returned list replaces the rows.
		return naplataAgencijaDataService.findNaplataAgencijaByFilter(new LinkedList<NaplataAgencija>(), filter);
	}
}
