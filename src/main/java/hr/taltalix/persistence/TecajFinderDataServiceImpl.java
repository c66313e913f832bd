package hr.taltalix.persistence;

import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.model.data.Banka;
import hr.taltalix.pos.model.data.Valuta;

import java.util.Collection;
import java.util.Date;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class TecajFinderDataServiceImpl
        extends HibernateDaoSupport
        implements TecajFinderDataService {

    private TecajFinderDataService tecajFinderDataService;

    /**
     * The delegate is chosen once, here: the remote service when multitenant, the direct one
     * otherwise. Later changes to isMultitenant are not seen.
     */
    public TecajFinderDataServiceImpl(MultitenantSupport multitenantSupport, TecajFinderDataService praPosPkaDirectService, TecajFinderDataService praPosPkaRemoteService) {

        if (multitenantSupport.isMultitenant()) tecajFinderDataService = praPosPkaRemoteService;
        else tecajFinderDataService = praPosPkaDirectService;
    }

    /**
     * Finds valutes for entered date.
     *
     * @param datum date by which need to find valutes
     * @return List of found valutes.
     */
    @Override
    public Collection<Valuta> findValute(Banka banka, Date datum) throws ServiceException {
        // Pure delegation: results and ServiceExceptions from the chosen service pass through
        // unchanged.
        return tecajFinderDataService.findValute(banka, datum);
    }

    /**
     * Finds all banks.
     *
     * @return List of found banks.
     */
    @Override
    public Collection<Banka> findBankeAll() throws ServiceException {
        return tecajFinderDataService.findBankeAll();
    }
}
