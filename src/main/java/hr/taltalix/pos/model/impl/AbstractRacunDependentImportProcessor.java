package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.BasicRacunDependentService;
import hr.taltalix.pos.data.BasicService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunDependent;

import java.util.List;

/**
 * Synchronises the objects of one bill (racun) with those read from the gastro source.
 */
public abstract class AbstractRacunDependentImportProcessor<T extends RacunDependent> extends
        AbstractObjectImportProcessor<T> {

    private BasicRacunDependentService<T> racunDependentService;
    protected Racun racun;

    /**
     * The state check runs before assignment, so the bill stays unchanged whenever
     * checkProcessorState throws.
     */
    public void setRacun(final Racun racun) throws ProcessorException {
        checkProcessorState();
        this.racun = racun;
    }

    protected Racun getRacun() {
        return racun;
    }

    @Override
    protected void setCommonProperties(final T gastroObject) {
        // Every imported object is linked to the local bill.
        gastroObject.setRacunId(racun.getId());
    }

    @Override
    protected BasicService<T> getService() {
        return racunDependentService;
    }

    @Override
    protected List<T> getPosObjects() {
        return racunDependentService.findByRacun(racun);
    }

    public void setRacunDependentService(final BasicRacunDependentService<T> racunDependentService) {
        this.racunDependentService = racunDependentService;
    }
}
