package hr.taltalix.pos.data;

import java.util.List;

/**
 * Service of objects that belong to a bill.
 */
public interface BasicRacunDependentService<T> extends BasicService<T> {

    List<T> findByRacun(Racun racun) throws ServiceException;
}
