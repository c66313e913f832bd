/*
 * Lists preferred and non-preferred entities of a Preffered type separately and counts the
 * preferred ones; it does not extend Service.
 */
package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.model.data.Preffered;

import java.util.List;

/**
 * Servis koji razlikuje preferirane podatke od ostalih.
 */
public interface PrefferedService<T extends Preffered> {

    List<T> findPreffered() throws ServiceException;

    List<T> findNotPreffered() throws ServiceException;

    int countPreffered() throws ServiceException;
}
