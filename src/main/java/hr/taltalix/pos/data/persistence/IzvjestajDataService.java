package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.pos.data.Kasa;

import java.util.Date;
import java.util.List;

/**
 * Data of one report of a kasa for a period.
 */
public interface IzvjestajDataService<T> {

    List<T> findByRazdoblje(Kasa kasa, Date datumOd, Date datumDo) throws ServiceException;
}
