/*
 * Base for import processors whose local objects belong to one Kasa. The Kasa set on the processor
 * selects the local objects through the injected BasicKasaDependentService, and its id is stamped
 * on objects passed to setCommonProperties. Subclasses supply the imported objects and the field
 * copying.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.BasicKasaDependentService;
import hr.taltalix.pos.data.BasicService;
import hr.taltalix.pos.data.GasLinkedKasaDependent;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.model.PodaciKaseImportProcessor;

import java.util.Collections;
import java.util.List;

public abstract class AbstractKasaDependentImportProcessor<T extends GasLinkedKasaDependent> extends
        AbstractObjectImportProcessor<T> implements PodaciKaseImportProcessor {

    private BasicKasaDependentService<T> kasaDependentService;
    /**
     * Must be set before the import runs, because getPosObjects, setCommonProperties and subclass
     * lookups dereference it.
     */
    protected Kasa kasa;

    @Override
    public void setKasa(final Kasa kasa) throws ProcessorException {
        checkProcessorState();
        this.kasa = kasa;
    }

    /**
     * No condition blocks finishing at this level.
     */
    public boolean canFinish() throws ProcessorException {
        return true;
    }

    @Override
    protected void setCommonProperties(final T gastroObject) {
        gastroObject.setKasaId(kasa.getId());
    }

    @Override
    protected BasicService<T> getService() {
        return kasaDependentService;
    }

    @Override
    protected List<T> getPosObjects() {
        return kasaDependentService.findByKasa(kasa);
    }

    protected Kasa getKasa() {
        return kasa;
    }

    public void setKasaDependentService(final BasicKasaDependentService<T> kasaDependentService) {
        this.kasaDependentService = kasaDependentService;
    }

    /**
     * An empty, unmodifiable list, since this level reports no non-critical messages.
     */
    public List<String> getNotCriticalExceptionMessages() {
        return Collections.emptyList();
    }
}
