package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.BasicService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaDependent;
import hr.taltalix.pos.data.ServiceException;

import java.util.ArrayList;
import java.util.List;

/**
 * Synchronises the objects of one bill payment (naplataRacuna) with those read from the gastro
 * source.
 */
public abstract class AbstractNaplataRacunaDependentImportProcessor<T extends NaplataRacunaDependent> extends
        AbstractObjectImportProcessor<T> {

    /**
     * Stores the objects of a payment and finds them by payment.
     */
    public interface NaplataRacunaDependentService<T> extends BasicService<T> {

        List<T> findByNaplataRacuna(NaplataRacuna naplataRacuna) throws ServiceException;
    }

    private NaplataRacunaDependentService<T> naplataRacunaDependentService;
    protected NaplataRacuna naplataRacuna;

    /**
     * The state check runs before assignment, so the payment stays unchanged whenever
     * checkProcessorState throws.
     */
    public void setNaplataRacuna(final NaplataRacuna naplataRacuna) throws ProcessorException {
        checkProcessorState();
        this.naplataRacuna = naplataRacuna;
    }

    protected NaplataRacuna getNaplataRacuna() {
        return naplataRacuna;
    }

    /**
     * NaplataRacunaDependent carries no link setter: subclasses link each object to the payment
     * in update(), which runs for new objects too.
     */
    @Override
    protected void setCommonProperties(final T gastroObject) {
    }

    @Override
    protected BasicService<T> getService() {
        return naplataRacunaDependentService;
    }

    @Override
    protected List<T> getPosObjects() {
        // A modifiable copy: updateAll removes the matched objects from it.
        return new ArrayList<T>(naplataRacunaDependentService.findByNaplataRacuna(naplataRacuna));
    }

    public void setNaplataRacunaDependentService(final NaplataRacunaDependentService<T> naplataRacunaDependentService) {
        this.naplataRacunaDependentService = naplataRacunaDependentService;
    }
}
