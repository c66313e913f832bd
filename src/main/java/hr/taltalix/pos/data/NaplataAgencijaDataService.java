package hr.taltalix.pos.data;

import java.util.List;

/**
 * Agencies a bill can be charged to, and the customers behind them.
 */
public interface NaplataAgencijaDataService {

	NaplataAgencija findAgencijaById(Long agencijaId) throws ServiceException;

	List<NaplataAgencija> findNaplataAgencijaByFilter(String filter) throws ServiceException;

	/**
	 * Narrows the given agencies by the filter; an empty list is first filled with all agencies.
	 */
	List<NaplataAgencija> findNaplataAgencijaByFilter(List<NaplataAgencija> allAgencije, String filter) throws ServiceException;

	List<Kupac> findAgencijaKupacByFilter(String filter) throws ServiceException;

	List<Kupac> findAgencijaKupacByFilter(List<Kupac> allKupci, String filter) throws ServiceException;
}
