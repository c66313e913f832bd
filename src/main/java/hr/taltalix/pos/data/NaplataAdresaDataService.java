package hr.taltalix.pos.data;

import java.util.List;

/**
 * Addresses (accounts of an organisational unit) a bill can be charged to, and the customers
 * behind them.
 */
public interface NaplataAdresaDataService {

	List<NaplataAdresa> findNaplataAdresaByOrganizacijskaJedinicaId(Long organizacijskaJedinicaId, String filter) throws ServiceException;

	/**
	 * Narrows the given addresses by the filter; an empty list is first filled from the unit.
	 */
	List<NaplataAdresa> findNaplataAdresaByOrganizacijskaJedinicaIdAndFilter(List<NaplataAdresa> allAdrese, Long organizacijskaJedinicaId, String filter) throws ServiceException;

	NaplataAdresa findNaplataAdresaById(String cvor, Long id) throws ServiceException;

	NaplataAdresa findNaplataAdresaById(Long organizacijskaJedinicaId, Long id) throws ServiceException;

	List<Kupac> findKupacByOrganizacijskaJedinicaId(Long organizacijskaJedinicaId, String filter) throws ServiceException;

	List<Kupac> findKupacByOrganizacijskaJedinicaId(List<Kupac> allKupci, Long organizacijskaJedinicaId, String filter) throws ServiceException;
}
