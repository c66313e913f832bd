/*
 * Answers the PraPosPkaService and TecajFinderDataService lookups with no data source behind them:
 * no method here queries a database or a remote service. Only the two organisational-unit lookups
 * hand back a list: one is built from the given code, the other is always empty.
 * verifyKnjizenjeDopusteno logs at debug level and returns without throwing. The KasaService
 * reference is only assigned through its setter.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.persistence.TecajFinderDataService;
import hr.taltalix.pos.data.Aranzman;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.LoyaltyClan;
import hr.taltalix.pos.data.NaplataAdresa;
import hr.taltalix.pos.data.NaplataAgencija;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.SmjestajnaJedinica;
import hr.taltalix.pos.data.SmjestajniObjekt;
import hr.taltalix.pos.model.data.Banka;
import hr.taltalix.pos.model.data.Valuta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Backend for FILE connections without multitenancy. Most lookups return null rather than an empty
 * collection, so callers must check for null before iterating.
 */
public class PraPosPkaOfflineService extends AbstractOracleService implements PraPosPkaService, TecajFinderDataService{
	
	private KasaService kasaService;

	/**
	 * No exchange rate data offline, so this returns null.
	 */
	public Collection<Valuta> findValute(Banka banka, Date datum) throws ServiceException {
		return null;
	}

	/**
	 * Like findValute, no bank data is available here, so callers get null rather than an empty
	 * collection.
	 */
	public Collection<Banka> findBankeAll() throws ServiceException {
		return null;
	}

	@Override
	public List<Aranzman> findAranzmani() throws ServiceException {
		// No arrangements are held locally; null for every call.
		return null;
	}

	@Override
	public LoyaltyClan findClanByLoyaltyCardId(String loyaltyCardId) throws ServiceException {
		// Any card id, null included, resolves to no member.
		return null;
	}
	
	@Override
	public List<NaplataAdresa> findNaplataAdresaByOrganizacijskaJedinicaId(Long organizacijskaJedinicaId, String filter) throws ServiceException {
		// The unit id and the filter are ignored; the answer is null for any input.
		return null;
	}

	@Override
	public NaplataAdresa findNaplataAdresaById(Long organizacijskaJedinicaId, Long id) throws ServiceException {
		// Both findNaplataAdresaById overloads return null, whether the address is looked up by
		// unit id or by node.
		return null;
	}

	@Override
	public NaplataAdresa findNaplataAdresaById(String cvor, Long id) throws ServiceException {
		return null;
	}

	@Override
	public List<Kupac> findKupacByOrganizacijskaJedinicaId(Long organizacijskaJedinicaId, String filter) throws ServiceException {
		// The filter is ignored and no customer list is built.
		return null;
	}

	@Override
	public List<NaplataGost> findByKasaSmjestajniObjektIdAndDatum(Kasa kasa, Long smjestajniObjektId, Date datum, String filter) throws ServiceException {
		// No guest data exists without the back office; the till, object, date and filter are all
		// ignored.
		return null;
	}

	@Override
	public NaplataGost findById(String cvor, Long id) throws ServiceException {
		// Both findById overloads return null whatever node, till, object or date they are given.
		return null;
	}

	@Override
	public NaplataGost findById(Kasa kasa, Long smjestajniObjektId, Long id, Date datum) throws ServiceException {
		return null;
	}

	/**
	 * With no database, the only unit available is the one built from the given code. A null code
	 * yields an empty list, never null.
	 */
	@Override
	public List<OrganizacijskaJedinica> findAll(String code) throws ServiceException {
		// A new list is built on each call, so a caller may change it without affecting later
		// calls.
		List<OrganizacijskaJedinica> rezultat = new ArrayList<OrganizacijskaJedinica>();
		if(null != code){
			// A non-null code always gives exactly one element, built by the
			// OrganizacijskaJedinica factory method.
			rezultat.add(OrganizacijskaJedinica.karticnaNaplataOrganizacijskaJedinica(code));
		}
		return rezultat;
	}

	@Override
	public List<OrganizacijskaJedinica> findAll() throws ServiceException {
		// Unlike most lookups here, the answer is an empty list rather than null, so callers can
		// iterate it directly.
		return new ArrayList<OrganizacijskaJedinica>();
	}

	@Override
	public Long findIdBySmjestajniObjekt(SmjestajniObjekt smjestajniObjekt) throws ServiceException {
		// Returning null here makes findBySmjestajniObjekt return null without calling findById.
		return null;
	}

	@Override
	public Map<String, String> findAllSifraNaziv() throws ServiceException {
		// Code-to-name maps are not available here; the answer is null, not an empty map.
		return null;
	}

	@Override
	public List<SmjestajnaJedinica> findByKasaAndSmjestajniObjektIdAndDatum(Kasa kasa, Long smjestajniObjektId, Date datum) throws ServiceException {
		// No accommodation units can be listed for any till, object or date.
		return null;
	}

	@Override
	public Long findSmjestajnaJedinicaIdBySmjestajniObjektIdAndBrojSmjestajneJedinice(Long smjestajniObjektId,
			String brojSmjestajneJedinice) throws ServiceException {
		// Every object id and unit number pair resolves to no id.
		return null;
	}

	@Override
	public NaplataAgencija findAgencijaById(Long agencijaId)
			throws ServiceException {
		// Agencies cannot be resolved by id here.
		return null;
	}

	@Override
	public List<NaplataAgencija> findNaplataAgencijaByFilter(String filter)
			throws ServiceException {
		return null;
	}

	@Override
	public List<SmjestajniObjekt> findSOAll() throws ServiceException {
		// Like findAll with no code, there is nothing to list. Here the answer is null rather than
		// an empty list.
		return null;
	}

	@Override
	public Map<String, String> findSOAllSifraNaziv() throws ServiceException {
		// Same as findAllSifraNaziv, for accommodation objects.
		return null;
	}

	@Override
	public List<Kupac> findAgencijaKupacByFilter(String filter)
			throws ServiceException {	
		// The filter is ignored; no agency customers are available.
		return null;
	}

	public void setKasaService(KasaService kasaService) {
		// The only place the field is assigned.
		this.kasaService = kasaService;
	}

	/**
	 * A FILE connection books nothing in PKA (the offline export writes no bill), so there is no
	 * booking to refuse here.
	 */
	@Override
	public void verifyKnjizenjeDopusteno() throws ServiceException {
		// The guard skips building the message when debug logging is off. The method returns
		// normally in every case, so its caller goes on.
		if (logger.isDebugEnabled()) {
			logger.debug("verifyKnjizenjeDopusteno: FILE veza ne knjizi u PKA");
		}
	}

}
