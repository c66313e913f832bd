package hr.taltalix.persistence;

import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.model.data.Banka;
import hr.taltalix.pos.model.data.Valuta;

import java.util.Collection;
import java.util.Date;

/**
 * Lookup of Valuta and Banka data. TecajFinderDataServiceImpl picks an implementation by
 * multitenancy.
 */
public interface TecajFinderDataService {

    /**
     * Finds valutes for entered date.
     *
     * @param datum date by which need to find valutes
     * @return List of found valutes.
     */
    Collection<Valuta> findValute(Banka banka, Date datum) throws ServiceException;

    /**
     * Finds all banks.
     *
     * @return List of found banks.
     */
    Collection<Banka> findBankeAll() throws ServiceException;
}
