/*
 * Looks up organisational units through one PraPosPkaService chosen at construction: the remote
 * service when multitenant, otherwise the offline service for a FILE connection, else the direct
 * service. The list and code-to-name map calls delegate to that service. Lookups by id, code and
 * filter each fetch the list again and scan it in memory. findBySmjestajniObjekt first resolves an
 * id through the service, then finds the unit by id.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.persistence.MISHSupport;
import hr.taltalix.persistence.MultitenantSupport;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.SmjestajniObjekt;
import hr.taltalix.pos.model.MishTypedDataService;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.plugins.model.RecType;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OrganizacijskaJedinicaDataServiceImpl extends AbstractOracleService implements OrganizacijskaJedinicaDataService, MishTypedDataService {
	
	private PraPosPkaService praPosPkaService;

	public OrganizacijskaJedinicaDataServiceImpl(MultitenantSupport multitenantSupport, PraPosPkaService praPosPkaDirectService, PraPosPkaService praPosPkaRemoteService, PraPosPkaService praPosPkaOfflineService) {
		// The connection type is read only here, so a later change to it does not switch the
		// service this instance uses.
		praPosPkaService = getPraPosPkaService(multitenantSupport, praPosPkaDirectService,	praPosPkaRemoteService, praPosPkaOfflineService);
	}

	private PraPosPkaService getPraPosPkaService(MultitenantSupport multitenantSupport, PraPosPkaService praPosPkaDirectService, PraPosPkaService praPosPkaRemoteService,	PraPosPkaService praPosPkaOfflineService) {
		if(multitenantSupport.isMultitenant()){
			return praPosPkaRemoteService;
		}else {
			if(MISHSupport.getCurrentConnectionType().equals(ConnectionType.FILE)){
				return praPosPkaOfflineService;
			}else
				return praPosPkaDirectService;
		}
	}

	public List<OrganizacijskaJedinica> findAll() throws ServiceException {
		return praPosPkaService.findAll();
	}

	public List<OrganizacijskaJedinica> findAll(String defaultCode) throws ServiceException {
		return praPosPkaService.findAll(defaultCode);
	}

	/**
	 * Each call reloads the full list through findAll(); the result is null when no id matches or
	 * id is null.
	 */
	public OrganizacijskaJedinica findById(Long id) throws ServiceException {
		for (OrganizacijskaJedinica organizacijskaJedinica : findAll()) {
			if (organizacijskaJedinica.getId().equals(id)) {
				return organizacijskaJedinica;
			}
		}
		return null;
	}

	/**
	 * Same result as getByCode.
	 */
	public OrganizacijskaJedinica findByCode(String sifra) throws ServiceException {
		return getByCode(sifra);
	}

	@Override
	public OrganizacijskaJedinica getByCode(String sifra) throws ServiceException {
		for (OrganizacijskaJedinica organizacijskaJedinica : findAll(sifra)) {
			if (organizacijskaJedinica.getSifra().equals(sifra)) {
				return organizacijskaJedinica;
			}
		}
		return null;
	}

	/**
	 * A null filter throws NullPointerException at toUpperCase, and the name match is left to
	 * containsFilter.
	 */
	public List<OrganizacijskaJedinica> findByFilter(String filter) throws ServiceException {
		List<OrganizacijskaJedinica> list = new LinkedList<OrganizacijskaJedinica>();
		for (OrganizacijskaJedinica organizacijskaJedinica : findAll()) {
			// Both the code and the filter are upper-cased, so the code match ignores case.
			if (organizacijskaJedinica.getSifra().toUpperCase().contains(filter.toUpperCase()) || 
					containsFilter(organizacijskaJedinica.getNaziv(), filter)) {
				list.add(organizacijskaJedinica);
			}
		}
		return list;
	}
	

	/**
	 * Takes two service round-trips, the id lookup and then the full list; null when the service
	 * finds no id.
	 */
	public OrganizacijskaJedinica findBySmjestajniObjekt(SmjestajniObjekt smjestajniObjekt) throws ServiceException {
		Long id = praPosPkaService.findIdBySmjestajniObjekt(smjestajniObjekt);
		if(null == id){
			return null;
		}
		return findById(id);
	}

	public Map<String, String> findAllSifraNaziv() throws ServiceException{
		return praPosPkaService.findAllSifraNaziv();
	}

	@Override
	public Collection<ConnectionType> getConnectionType() {
		// Used over all three connection types, with the FILE type served by the offline service.
		return Arrays.asList(ConnectionType.NOVA_VEZA, ConnectionType.POSTOJECA_VEZA, ConnectionType.FILE);
	}

	@Override
	public Collection<RecType> getRecType() {
		return Arrays.asList(RecType.MISH_REC, RecType.PROTEL_REC);
	}

	
}
