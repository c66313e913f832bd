/*
 * Lookups, deletes and getChronPlugins declare Spring's unchecked DataAccessException and save
 * declares ServiceException. The time checks countForHour, findForCurrentHour, accepts and
 * getBrojeveDanaPonavljanja declare no exception at all.
 */
package hr.taltalix.pos.data;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * Scheduled jobs of a kasa: lookups, saving, and the check whether a job is due at a given time.
 */
public interface ChronJobService {

    ChronJob findById(Long id) throws DataAccessException;

    Collection<ChronJob> findAll(Kasa kasa) throws DataAccessException;

    Collection<ChronJob> findAll() throws DataAccessException;

    /**
     * Looks a job up by its naziv within one kasa and returns a single job, while
     * findChronJobsBySifra returns a collection of the kasa's jobs for a given sifra.
     */
    ChronJob find(Kasa kasa, String naziv) throws DataAccessException;

    ChronJob find(ChronJob chronJob) throws DataAccessException;

    Collection<ChronJob> find(Kasa kasa, boolean aktivno) throws DataAccessException;

    Collection<ChronJob> find(Kasa kasa) throws DataAccessException;

    Collection<ChronJob> findChronJobsBySifra(Kasa kasa, String sifra) throws DataAccessException;

    /**
     * Returns the ChronObject entries attached to the given job.
     */
    Collection<ChronObject> findObjects(ChronJob chronJob) throws DataAccessException;

    int countForHour(Kasa kasa, Date hour);

    Collection<ChronJob> findForCurrentHour(Kasa kasa);

    void save(ChronJob chronJob) throws ServiceException;

    boolean accepts(ChronJob chronJob, Date nextHour);

    List<Integer> getBrojeveDanaPonavljanja(ChronJob job);

    void delete(ChronJob chronJob) throws DataAccessException;

    void deleteJobs(Collection<ChronJob> chronJobs) throws DataAccessException;

    List<ChronJobPlugin> getChronPlugins() throws DataAccessException;
}
