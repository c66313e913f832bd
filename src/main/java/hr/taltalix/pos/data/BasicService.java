package hr.taltalix.pos.data;

/**
 * Service that stores and removes objects of one persistent type.
 */
public interface BasicService<T> {

	/** Inserts the object or updates it when it is already stored. */
	void save(T object) throws ServiceException;

	void delete(T object) throws ServiceException;
}
