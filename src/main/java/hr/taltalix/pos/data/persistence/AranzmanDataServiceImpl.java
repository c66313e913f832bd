/*
 * Lists arrangements through one of two injected PraPosPkaService instances and filters that list
 * in memory by a search text. The constructor picks the delegate once from the multitenant flag.
 * findByFilter builds on findAranzmani, so every filter call loads the whole list again.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.persistence.MultitenantSupport;
import hr.taltalix.pos.data.Aranzman;
import hr.taltalix.pos.data.AranzmanDataService;
import hr.taltalix.pos.data.ServiceException;

import java.util.LinkedList;
import java.util.List;

public class AranzmanDataServiceImpl extends AbstractOracleService implements AranzmanDataService {
	
	private PraPosPkaService praPosPkaService;
	
	/**
	 * The remote service is used when multitenant support is on and the direct one otherwise. The
	 * choice holds for the object's whole life.
	 */
	public AranzmanDataServiceImpl(MultitenantSupport multitenantSupport, PraPosPkaService praPosPkaDirectService, PraPosPkaService praPosPkaRemoteService) {
		if (multitenantSupport.isMultitenant()) {
			praPosPkaService = praPosPkaRemoteService;
		} else {
			praPosPkaService = praPosPkaDirectService;
		}
	}

	public List<Aranzman> findAranzmani() throws ServiceException {
		return praPosPkaService.findAranzmani();
	}
	
	/**
	 * Keeps the source order. An entry matching on both sifra and naziv is added only once,
	 * because of the short-circuit or.
	 */
	public List<Aranzman> findByFilter(String filter) throws ServiceException {
		List<Aranzman> list = new LinkedList<Aranzman>();
		List<Aranzman> aranzmani = findAranzmani();
		for (Aranzman aranzman : aranzmani) {
			// Sifra and filter are both upper-cased before the contains test, so the match by
			// sifra ignores case.
			if (aranzman.getSifra().toUpperCase().contains(filter.toUpperCase()) || containsFilter(aranzman.getNaziv(), filter)) {
				list.add(aranzman);
			}
		}
		return list;
	}
}
