/*
 * Persists job objects (ChronObject) through the Hibernate template of AbstractCodableService,
 * which learns the entity type from getDataClass. Objects are saved one at a time, while lookup
 * and bulk removal by job filter on chronJobId.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.data.ServiceException;
import hr.taltalix.common.model.data.persistence.AbstractCodableService;
import hr.taltalix.pos.data.ChronJob;
import hr.taltalix.pos.data.ChronObject;
import hr.taltalix.pos.data.ChronObjectService;

import java.util.Collection;
import java.util.List;

import org.springframework.dao.DataAccessException;

public class ChronObjectServiceImpl extends
		AbstractCodableService<ChronObject> implements ChronObjectService {

	/**
	 * Tells the base class which entity type it manages.
	 */
	@Override
	protected Class getDataClass() {
		return ChronObject.class;
	}

	@Override
	public void save(ChronObject o) throws ServiceException {
		getHibernateTemplate().saveOrUpdate(o);
	}

	/**
	 * Saves each object in iteration order through save.
	 */
	@Override
	public void saveAll(Collection<ChronObject> objects) throws ServiceException {
		for (ChronObject object : objects) {
			save(object);
		}
	}

	@Override
	public void delete(ChronObject o) throws ServiceException {
		getHibernateTemplate().delete(o);
	}

	@Override
	public void deleteAll(Collection<ChronObject> t) throws ServiceException {
		getHibernateTemplate().deleteAll(t);
	}

	@Override
	public List<ChronObject> findByChronJob(ChronJob chronJob)
			throws DataAccessException {
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(ChronObject.class.getName());
		hql.append(" where chronJobId = ?");
		return getHibernateTemplate().find(hql.toString(), chronJob.getId());
	}

	/**
	 * Runs a single HQL bulk delete in the database instead of loading the objects first;
	 * instances already loaded in the Hibernate session are not updated by it.
	 */
	@Override
	public void deleteAll(ChronJob chronJob) {
		StringBuilder hql = new StringBuilder();
		hql.append("delete from ");
		hql.append(ChronObject.class.getName());
		hql.append(" where chronJobId = ?");
		getHibernateTemplate().bulkUpdate(hql.toString(), chronJob.getId());
	}

}
