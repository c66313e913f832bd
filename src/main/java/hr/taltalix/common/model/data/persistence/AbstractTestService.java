/*
 * Keeps entities in a list in memory, for services that use no database. The list is filled lazily
 * from getTestData on first use. findAll hands out clones of CloneableObject entries, so edits to
 * the returned objects do not change the stored ones, while save and delete edit the list
 * directly.
 */
package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.model.data.CloneableObject;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractTestService<T> implements Serializable, Service<T> {
    /**
     * Guards loadData so that getTestData runs only once per instance.
     */
    private boolean dataLoaded;
    /**
     * Stays null until loadData runs, so subclasses that read it directly must make sure loading
     * has happened.
     */
    protected List<T> dataList;


    public List<T> findAll() {
        loadData();
        return cloneAll();
    }

    private List<T> cloneAll() {
        List<T> list = new LinkedList<T>();
        for (T t : dataList) {
            if (t instanceof CloneableObject) {
                CloneableObject cloneableObject = (CloneableObject) t;
                list.add((T) cloneableObject.clone());
            } else {
                // Entries that are not cloneable are added as they are, so callers share them with
                // the store.
                list.add(t);
            }
        }
        return list;
    }

    protected void loadData() {
        if (dataLoaded) {
            return;
        }
        // Later saves and deletes change this returned list itself.
        dataList = getTestData();
        dataLoaded = true;
    }

    protected abstract LinkedList<T> getTestData();

    public int countAll() throws ServiceException {
        return findAll().size();
    }

    public void save(T t) {
        // Loads first, so the first save adds to the test data rather than to a null list.
        loadData();

        // prepareSave runs before the add, so subclasses can assign ids or remove an older copy
        // first.
        prepareSave(t);

        dataList.add(t);
    }

    /**
     * Does nothing by default, so a plain save just appends, and saving an equal object twice
     * leaves two entries.
     */
    protected void prepareSave(T t) {
    }

    public void saveAll(Collection<T> list) {
        for (T t : list) {
            save(t);
        }
    }

    /**
     * An entity that is not in the list throws IllegalStateException.
     */
    public void delete(T t) {
        loadData();

        // traži se instanca u listi jednaka proslijeđenoj
        T user = null;
        // Matches by equals and removes the stored instance, which may be a different object from
        // the one passed in. Only the first equal entry is removed.
        for (T aT : dataList) {
            if (aT.equals(t)) {
                user = aT;
                break;
            }
        }
        if (null == user) {
            throw new IllegalStateException("User doesn't exist");
        }

        dataList.remove(user);
    }

    public void deleteAll(Collection<T> list) throws ServiceException {
        for (T t : list) {
            // Deletes one at a time, so an element that is not stored throws partway through,
            // after earlier ones are already removed.
            delete(t);
        }
    }
}
