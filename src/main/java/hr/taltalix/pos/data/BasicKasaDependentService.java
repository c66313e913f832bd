package hr.taltalix.pos.data;

import java.util.List;

/**
 * Service of objects that belong to a kasa.
 */
public interface BasicKasaDependentService<T> extends BasicService<T> {

    T findById(Long id) throws ServiceException;

    List<T> findByKasa(Kasa kasa) throws ServiceException;

    /**
     * Filters on the flag, so false gives only the inactive objects.
     */
    List<T> findByKasa(Kasa kasa, boolean aktivno) throws ServiceException;
}
