package hr.taltalix.pos.data;

import java.util.List;

/**
 * Arrangements (packages) of the property system a charged bill can be booked to.
 */
public interface AranzmanDataService {

	List<Aranzman> findAranzmani() throws ServiceException;

	List<Aranzman> findByFilter(String filter) throws ServiceException;
}
