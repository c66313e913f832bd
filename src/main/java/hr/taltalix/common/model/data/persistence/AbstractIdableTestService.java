/*
 * In-memory version of an id-based service, built on the test service's list. Lookups scan
 * findAll, and saving gives each new entity the next free id.
 */
package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.model.data.Idable;

import java.io.Serializable;
import java.util.Collection;

public abstract class AbstractIdableTestService<T extends Idable> extends AbstractTestService<T> implements
        IdableService<T>, Serializable {

    public T findById(Long id) {

        for (T t : findAll()) {
            // Scans the cloned list from findAll. When the type is a CloneableObject, the returned
            // entity is therefore a copy, and edits to it reach the store only through save.
            if (t.getId().equals(id)) {
                return t;
            }
        }

        return null;
    }

    public boolean exists(T idable) throws ServiceException {
        if (null == idable) {
            return false;
        }

        return exists(idable.getId());
    }

    public boolean exists(Long id) {
        for (T t : findAll()) {
            if (t.getId().equals(id)) {
                return true;
            }
        }
        return false;

    }

    @Override
    protected void prepareSave(T idable) {
        if (null == idable.getId()) {
            idable.setId(nextId());
        } else {
            // An entity that already has an id is first removed by equality, so the add that
            // follows in save replaces the old entry instead of duplicating it.
            dataList.remove(idable);
        }

    }

    private Long nextId() {

        // Reads dataList directly, which save has already loaded. Starting at -1 makes an empty
        // list hand out id 0, and with ids 0, 3 and 5 stored the next id is 6.
        long max = -1;
        for (T user : dataList) {
            Long id = user.getId();
            if (id > max) {
                max = id;
            }
        }

        return max + 1;
    }

    /**
     * Compares by equals, walking the collection element by element.
     */
    protected boolean contains(Collection<T> list, T idable) {
        for (T idable2 : list) {
            if (idable2.equals(idable)) {
                return true;
            }
        }
        return false;
    }
}
