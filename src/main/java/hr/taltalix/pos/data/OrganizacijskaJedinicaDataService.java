package hr.taltalix.pos.data;

import java.util.List;
import java.util.Map;

/**
 * Organisational units (hotels, accommodation units) of the property system, read for payments
 * charged to a guest, an address or an agency.
 */
public interface OrganizacijskaJedinicaDataService {

	List<OrganizacijskaJedinica> findAll() throws ServiceException;

	/**
	 * All units; the one with the given code comes first.
	 */
	List<OrganizacijskaJedinica> findAll(String defaultCode) throws ServiceException;

	OrganizacijskaJedinica findById(Long id) throws ServiceException;

	/**
	 * Null when no unit has the code.
	 */
	OrganizacijskaJedinica findByCode(String sifra) throws ServiceException;

	/**
	 * As findByCode, but a missing unit is an error.
	 */
	OrganizacijskaJedinica getByCode(String sifra) throws ServiceException;

	List<OrganizacijskaJedinica> findByFilter(String filter) throws ServiceException;

	OrganizacijskaJedinica findBySmjestajniObjekt(SmjestajniObjekt smjestajniObjekt) throws ServiceException;

	/**
	 * Code to name of every unit.
	 */
	Map<String, String> findAllSifraNaziv() throws ServiceException;
}
