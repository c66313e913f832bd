/*
 * Synchronises one kind of POS entity with records loaded from an external source: the subclass
 * supplies the imported objects, the current POS objects, the service that saves them and how
 * fields are copied. updateAll matches each imported object against the POS list using the list's
 * contains/indexOf, which means the entity's equals decides what counts as the same object.
 * Matched objects are updated only when updateNeeded says so. Unmatched imported objects are saved
 * as new active records. POS objects left without a match are deactivated. preSave runs before
 * every save, so subclasses can prepare shared state there.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.BasicService;
import hr.taltalix.pos.data.GasLinked;

import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractObjectImportProcessor<T extends GasLinked> extends ImportProcessorSupport implements Processor {
    private static final Log LOG = LogFactory.getLog(AbstractObjectImportProcessor.class);

    private static final String LOADED = "Loaded:";
    private static final String UPDATE_FROM = "Update from:";
    private static final String UPDATE_TO = "Update to :";
    private static final String NEW = "New:";
    private static final String DEACTIVATE = "Deactivate:";


    /**
     * getPosObjects must return a mutable list, because matched entries are removed from it and
     * whatever remains afterwards is deactivated.
     */
    protected void updateAll() throws ProcessorException {
        Collection<T> gastroObjects = getGastroObjects();
        List<T> objects = getPosObjects();
        for (T gastroObject : gastroObjects) {
            debug(LOADED, gastroObject);
            if (posObjectsContains(objects, gastroObject)) {
                T object = getPosObject(objects, gastroObject);
                // Removing the match means that, if two imported objects are equal, the second
                // finds no POS object and is saved as new.
                objects.remove(object);
                if (updateNeeded(object, gastroObject)) {
                    debug(UPDATE_FROM, object);
                    debug(UPDATE_TO,  gastroObject);
                    update(object, gastroObject);
                    // The gasId is copied on every update so the saved record keeps the imported
                    // identifier.
                    object.setGasId(gastroObject.getGasId());
                    preSave();
                    getService().save(object);
                }
            } else {
                debug(NEW,  gastroObject);
                // The original is kept because cloneIfNeeded may return a different instance, and
                // update then copies fields from the imported object into it.
                T gastroObjectOrig = gastroObject;
                gastroObject = cloneIfNeeded(gastroObject);
                setCommonProperties(gastroObject);
                gastroObject.setAktivno(true);
                update(gastroObject, gastroObjectOrig);
                preSave();
                getService().save(gastroObject);
            }
        }
        // Only POS objects that no imported object matched remain here, so each is marked inactive
        // and unlinked by clearing its gasId.
        for (T o : objects) {
            debug(DEACTIVATE,  o);
            o.setAktivno(false);
            o.setGasId(null);
            preSave();
            getService().save(o);
        }
    }

    protected T cloneIfNeeded(T gastroObject) {
        return gastroObject;
    }

    protected void preSave() {
    }

    protected abstract void setCommonProperties(T gastroObject);

    protected abstract BasicService<T> getService();

    protected void debug(String prefix, Object o) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(prefix + " " + o);
        }
    }

    protected boolean posObjectsContains(List<T> posObjects, T gastroObject) {
        return posObjects.contains(gastroObject);
    }

    protected T getPosObject(List<T> objects, T gastroObject) {
        // Relies on posObjectsContains having returned true; indexOf returns -1 otherwise.
        return objects.get(objects.indexOf(gastroObject));
    }

    protected boolean updateNeeded(T object, T gastroObject) {
        return object.updateNeeded(gastroObject);
    }

    protected abstract void update(T object, T gastroObject);

    protected abstract Collection<T> getGastroObjects();

    protected abstract List<T> getPosObjects();
}
