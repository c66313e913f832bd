/*
 * Adds id-based lookup and existence checks to the Service operations; AbstractIdableService
 * answers them with Hibernate queries.
 */
package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.model.data.Idable;

/**
 * Servis za podatke odredene id-jem.
 */
public interface IdableService<T extends Idable> extends Service<T> {

    T findById(Long id) throws ServiceException;

    boolean exists(T idable) throws ServiceException;

    /**
     * In AbstractIdableService a null id gives false without running a query.
     */
    boolean exists(Long id) throws ServiceException;
}
