package hr.taltalix.pos.data;

import java.util.Collection;

/**
 * Data access for customers (Kupac).
 */
public interface KupacService {

	Collection<Kupac> findAll() throws ServiceException;

	/**
	 * @return the customer, or null for a null id or none found
	 */
	Kupac findById(Long id) throws ServiceException;

	Kupac findBySifra(String sifra) throws ServiceException;

	/**
	 * @return another customer (id other than the given one) holding the sifra, or null; a null id
	 *         matches every customer with the sifra
	 */
	Kupac find(String sifra, Long id) throws ServiceException;

	/**
	 * @return customers whose sifra, naziv or OIB contains the filter text, ignoring case
	 */
	Collection<Kupac> findByFilter(String filter) throws ServiceException;

	/**
	 * @return the numeric sifra following the highest one in use (1 when there is none)
	 */
	Long findNextSifra() throws ServiceException;

	void save(Kupac kupac) throws ServiceException;
}
