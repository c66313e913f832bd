/*
 * Serves guest-billing records (NaplataGost) for a till and an accommodation object. Records are
 * fetched through a PraPosPkaService picked at construction and then filtered in memory. The room
 * and text searches reuse a list the caller already holds, or fetch one when it is empty, and copy
 * the matching entries into a new LinkedList. The private static helpers filter a given list and
 * are chained by findBySmjestajniObjektIdDatumAndSmjestajnaJedinicaAndFilter, which fetches only
 * once.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.persistence.MultitenantSupport;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.NaplataGostDataService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.model.MishTypedDataService;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class NaplataGostDataServiceImpl extends AbstractOracleService implements NaplataGostDataService, MishTypedDataService {

	private PraPosPkaService praPosPkaService;
	private KasaService kasaService;
	
	/**
	 * Multitenant setups read guests through the remote service and all others through the direct
	 * one; kasaService is not set here, only through setKasaService.
	 */
	public NaplataGostDataServiceImpl(MultitenantSupport multitenantSupport, PraPosPkaService praPosPkaDirectService, PraPosPkaService praPosPkaRemoteService) {
		if(multitenantSupport.isMultitenant()){
			praPosPkaService = praPosPkaRemoteService;
		} else {
			praPosPkaService = praPosPkaDirectService;
		}
	}


	public List<NaplataGost> findByKasaSmjestajniObjektIdAndDatum(Kasa kasa, Long smjestajniObjektId, Date datum, String filter) throws ServiceException {
		return praPosPkaService.findByKasaSmjestajniObjektIdAndDatum(kasa, smjestajniObjektId, datum, filter);
	}

	/**
	 * An empty allGosti triggers a fetch with the same filter, while a non-empty list is used as
	 * given without checking that it belongs to this kasa or date. Room numbers must match exactly
	 * through equals, so an entry whose room number is null throws NullPointerException.
	 */
	public List<NaplataGost> findBySmjestajniObjektIdSmjestajnaJedinicaBrojAndDatum(List<NaplataGost> allGosti, Kasa kasa, Long smjestajniObjektId, String smjestajnaJedinicaBroj, Date datum, String filter) throws ServiceException {
		LinkedList<NaplataGost> list = new LinkedList<NaplataGost>();
		// Example: an empty list and room "101" fetch every guest of the object on that date, then
		// keep those whose room number is "101".
		if(allGosti.isEmpty()){
			allGosti = findByKasaSmjestajniObjektIdAndDatum(kasa, smjestajniObjektId, datum, filter);
		}
		for (NaplataGost naplataGost : allGosti) {
			if (naplataGost.getGostSmjestajnaJedinica().getBroj().equals(smjestajnaJedinicaBroj)) {
				list.add(naplataGost);
			}
		}
		return list;
	}
	
	public NaplataGost findById(String cvor, Long id) throws ServiceException {
		return praPosPkaService.findById(cvor, id);
	}

	

	/**
	 * Fetches without a text filter (null), then narrows by room id through the private static
	 * overload, which this parameter list selects.
	 */
	public List<NaplataGost> findBySmjestajniObjektIdSmjestajnaJedinicaIdAndDatum(Kasa kasa, Long smjestajniObjektId, Long smjestajnaJedinicaId, Date datum) throws ServiceException {
		return findBySmjestajniObjektIdSmjestajnaJedinicaBrojAndDatum(
				findByKasaSmjestajniObjektIdAndDatum(kasa, smjestajniObjektId, datum, null),smjestajnaJedinicaId);
		
	}

	/**
	 * Keeps a guest when containsFilter matches the guest name, the room number or the room's
	 * accommodation-object name. This reads the room through getSmjestajnaJedinica, while the
	 * private helper reads it through getGostSmjestajnaJedinica.
	 */
	public List<NaplataGost> findBySmjestajniObjektIdDatumAndFilter(List<NaplataGost> allGosti, Kasa kasa, Long smjestajniObjektId, Date datum, String filter) throws ServiceException {
		LinkedList<NaplataGost> list = new LinkedList<NaplataGost>();
		if(allGosti.isEmpty()){
			allGosti = findByKasaSmjestajniObjektIdAndDatum(kasa, smjestajniObjektId, datum, filter);
		}
		for (NaplataGost naplataGost : allGosti) {
			if (containsFilter(naplataGost.getNaziv(), filter) 			|| 
				containsFilter(naplataGost.getSmjestajnaJedinica().getBroj(), filter)  ||
				containsFilter(naplataGost.getSmjestajnaJedinica().getGostSmjestajniObjekt().getNaziv(), filter)    ) {
				list.add(naplataGost);
			}
		}
		return list;
		
	}

	public NaplataGost findById(Kasa kasa, Long smjestajniObjektId, Long id, Date datum) throws ServiceException {
		return praPosPkaService.findById(kasa, smjestajniObjektId, id, datum);
	}

	/**
	 * Long.equals(null) is false, so a null smjestajnaJedinicaId keeps no entries.
	 */
	private static List<NaplataGost> findBySmjestajniObjektIdSmjestajnaJedinicaBrojAndDatum(List<NaplataGost> gostList, Long smjestajnaJedinicaId) throws ServiceException {
		LinkedList<NaplataGost> list = new LinkedList<NaplataGost>();
		for (NaplataGost naplataGost : gostList) {
			if (naplataGost.getGostSmjestajnaJedinica().getId().equals( smjestajnaJedinicaId)) {
				list.add(naplataGost);
			}
		}
		return list;
	}

	/**
	 * Unlike the public filter, the third field checked here is the room description, not the
	 * accommodation-object name.
	 */
	private static List<NaplataGost> findBySmjestajniObjektIdDatumAndFilter(List<NaplataGost> gostList, String filter) throws ServiceException {
		LinkedList<NaplataGost> list = new LinkedList<NaplataGost>();
		for (NaplataGost naplataGost : gostList) {
			if (containsFilter(naplataGost.getNaziv(), filter) 							|| 
				containsFilter(naplataGost.getGostSmjestajnaJedinica().getBroj(), filter)  ||
				containsFilter(naplataGost.getGostSmjestajnaJedinica().getOpis(), filter)    ) {
				list.add(naplataGost);
			}
		}
		return list;
	}

	/**
	 * Linear scan that returns the first entry with an equal id, or null when none matches.
	 */
	public static NaplataGost findById(List<NaplataGost> gostList, Long id) throws ServiceException {
		for (NaplataGost naplataGost : gostList) {
			if(naplataGost.getId().equals(id)){
				return naplataGost;
			}
		}
		return null;
	}

	public void setKasaService(KasaService kasaService) {
		this.kasaService = kasaService;
	}
	
	@Override
	public Collection<ConnectionType> getConnectionType() {
		return Arrays.asList(ConnectionType.FILE, ConnectionType.NOVA_VEZA, ConnectionType.POSTOJECA_VEZA);
	}

	@Override
	public Collection<RecType> getRecType() {
		return Arrays.asList(RecType.MISH_REC);
	}

	/**
	 * The list is fetched once with a null filter, and both narrowing steps run on that one copy.
	 */
	public List<NaplataGost> findBySmjestajniObjektIdDatumAndSmjestajnaJedinicaAndFilter(Kasa kasa, Long smjestajniObjektId, Date datum, String filter, Long smjestajnaJedinicaId) {
		List<NaplataGost> byKasaSmjestajniObjektIdAndDatum = findByKasaSmjestajniObjektIdAndDatum(kasa, smjestajniObjektId, datum, null);
		// A blank or whitespace-only filter counts as no filter, and a null filter throws
		// NullPointerException at trim.
		boolean hasFilter = !filter.trim().equals("");
		boolean hasSoba = new Boolean(null != smjestajnaJedinicaId);
		// Example: filter "  " with room 7 gives hasFilter false and hasSoba true, so only the
		// guests in room 7 are returned.
		if(hasFilter && hasSoba){
			List<NaplataGost> gostiUSobi = findBySmjestajniObjektIdSmjestajnaJedinicaBrojAndDatum(byKasaSmjestajniObjektIdAndDatum, smjestajnaJedinicaId);
			return findBySmjestajniObjektIdDatumAndFilter(gostiUSobi, filter);
		}else if(hasSoba){
			return 	findBySmjestajniObjektIdSmjestajnaJedinicaBrojAndDatum(byKasaSmjestajniObjektIdAndDatum, smjestajnaJedinicaId);
		}
		// Reached whenever no room id is given, even with a blank filter; what a blank filter then
		// keeps depends on containsFilter.
		return findBySmjestajniObjektIdDatumAndFilter(byKasaSmjestajniObjektIdAndDatum, filter);
	}

}
