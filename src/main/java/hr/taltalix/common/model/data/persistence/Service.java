package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.data.ServiceException;

import java.util.Collection;
import java.util.List;

/**
 * Osnovni servis za jednu vrstu podataka: dohvat, brojanje, spremanje i brisanje.
 */
public interface Service<T> {

    List<T> findAll() throws ServiceException;

    int countAll() throws ServiceException;

    void save(T t) throws ServiceException;

    void saveAll(Collection<T> list) throws ServiceException;

    void delete(T t) throws ServiceException;

    void deleteAll(Collection<T> list) throws ServiceException;
}
