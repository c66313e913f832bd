/*
 * In-memory counterpart of the preffered queries, where each method filters the full findAll
 * result by isPreffered. Unlike the Hibernate version, results keep the stored list order rather
 * than being sorted by naziv.
 */
package hr.taltalix.common.model.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.model.data.Codable;
import hr.taltalix.common.model.data.Preffered;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractPrefferedCodableTestService<T extends Codable & Preffered> extends
        AbstractCodableTestService<T> implements CodableService<T>, PrefferedService<T> {

    public List<T> findPreffered() throws ServiceException {
        List<T> prefferedList = new LinkedList<T>();
        List<T> allList = findAll();
        for (T t : allList) {
            // Elements come from findAll, so they are copies when the type is a CloneableObject.
            if (((Preffered) t).isPreffered()) {
                prefferedList.add(t);
            }
        }

        return prefferedList;
    }

    public List<T> findNotPreffered() throws ServiceException {
        List<T> notPrefferedList = new LinkedList<T>();
        List<T> allList = findAll();
        for (T t : allList) {
            if (!((Preffered) t).isPreffered()) {
                notPrefferedList.add(t);
            }
        }

        return notPrefferedList;
    }

    public int countPreffered() throws ServiceException {
        // Counts by building the whole filtered list, and an empty store gives 0.
        return findPreffered().size();
    }

}
