/*
 * Filter list of customers with code, name, OIB, address and city columns. Each lookup collects
 * the agency customers that match the filter and, when an organisational unit id is set, appends
 * that unit's address customers.
 */
package hr.taltalix.pos.ui.listpanel;

import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.NaplataAdresaDataService;
import hr.taltalix.pos.data.NaplataAgencijaDataService;
import hr.taltalix.pos.data.ServiceException;

import java.util.ArrayList;
import java.util.List;

/**
 * Customers behind the agencies and the addresses of an organisational unit, looked up by a
 * filter: agencies' customers first, then the addresses'.
 */
public class FilterKupacListPanel extends AbstractFilterListPanel<Kupac> {

	private static final long serialVersionUID = 1L;

	private final NaplataAgencijaDataService naplataAgencijaDataService;
	private final NaplataAdresaDataService naplataAdresaDataService;
	private final Long organizacijskaJedinicaId;

	public FilterKupacListPanel(NaplataAgencijaDataService naplataAgencijaDataService, NaplataAdresaDataService naplataAdresaDataService,
			Integer filterNumber, List<Kupac> kupci, List<Kupac> agencije, List<Kupac> adrese, boolean touchScreen,
			Long organizacijskaJedinicaId) {
		super(filterNumber, kupci, touchScreen, new String[] {"label.sifra", "label.naziv", "label.oib", "label.adresa", "label.grad"},
				(value, col) -> {
					switch (col) {
						case 0:
							return value.getSifra();
						case 1:
							return value.getNaziv();
						case 2:
							return value.getOib();
						case 3:
							return value.getAdresa();
						case 4:
							return value.getGrad();
						default:
							return "";
					}
				});
		this.naplataAgencijaDataService = naplataAgencijaDataService;
		this.naplataAdresaDataService = naplataAdresaDataService;
		this.organizacijskaJedinicaId = organizacijskaJedinicaId;
	}

	@Override
	protected List<Kupac> find(String filter) throws ServiceException {
		// Copied into a new ArrayList so the address results can be appended whatever list type
		// the service returns.
		List<Kupac> kupci = new ArrayList<Kupac>(naplataAgencijaDataService.findAgencijaKupacByFilter(filter));
		// Without a unit id only agency customers are returned.
		if (null != organizacijskaJedinicaId) {
			kupci.addAll(naplataAdresaDataService.findKupacByOrganizacijskaJedinicaId(organizacijskaJedinicaId, filter));
		}
		return kupci;
	}
}
