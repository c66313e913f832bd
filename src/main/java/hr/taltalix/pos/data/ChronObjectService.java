package hr.taltalix.pos.data;

import hr.taltalix.common.model.data.persistence.CodableService;

import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * Data access for the objects of scheduled jobs.
 */
public interface ChronObjectService extends CodableService<ChronObject> {

	List<ChronObject> findByChronJob(ChronJob chronJob) throws DataAccessException;

	/**
	 * Deletes every object of the job.
	 */
	void deleteAll(ChronJob chronJob);
}
