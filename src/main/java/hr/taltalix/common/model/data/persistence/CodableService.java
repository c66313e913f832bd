package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.model.data.Codable;

/**
 * Servis za podatke sa sifrom: dohvat po sifri, provjera duplikata i sljedeca slobodna sifra.
 */
public interface CodableService<T extends Codable> extends IdableService<T> {

    T findByCode(String code) throws ServiceException;

    Long findId(String code) throws ServiceException;

    boolean exists(String code) throws ServiceException;

    boolean hasDuplicates(T codable) throws ServiceException;

    boolean hasDuplicates(String code) throws ServiceException;

    String getNextCode() throws ServiceException;
}
