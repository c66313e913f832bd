/*
 * Stores and queries scheduled jobs (ChronJob) and the objects attached to them (ChronObject)
 * through Spring's HibernateTemplate, and decides which active jobs of a cash register fall on a
 * given hour. findForCurrentHour and countForHour load the register's active jobs with
 * findAll(Kasa) and keep those that accepts matches, shifting repeatable jobs back by their
 * period. Saving a job together with objects replaces all of its stored objects with freshly
 * indexed copies. Plugins are looked up in the Spring context once and cached, so
 * setApplicationContext must run before getChronPlugins.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.pos.data.ChronJob;
import hr.taltalix.pos.data.ChronJobPlugin;
import hr.taltalix.pos.data.ChronJobService;
import hr.taltalix.pos.data.ChronObject;
import hr.taltalix.pos.data.Kasa;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class ChronJobServiceImpl extends HibernateDaoSupport implements
		ChronJobService, ApplicationContextAware, InitializingBean {

	/**
	 * HQL prefix with alias c; several queries append a "where c..." clause to it.
	 */
	private static final String FIND_CHRON_JOB = "from hr.taltalix.pos.data.ChronJob c";

	private static final String FIND_CHRON_OBJECT = "from hr.taltalix.pos.data.ChronObject c";

	/**
	 * Cache filled on the first getChronPlugins call; null means it has not been built yet.
	 */
	private List<ChronJobPlugin> chronJobPlugins;

	private ApplicationContext applicationContext;

	/**
	 * Returns the job with the given id, or null when none exists; a null id throws
	 * IllegalArgumentException before any query runs.
	 */
	public ChronJob findById(Long id) throws DataAccessException {
		if (null == id) {
			throw new IllegalArgumentException("Null not allowed");
		}
		StringBuffer sb = new StringBuffer(FIND_CHRON_JOB);
		sb.append(" where c.id = ?");
		HibernateTemplate hb = getHibernateTemplate();
		List<ChronJob> list = hb.find(sb.toString(), id);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Only active jobs (aktivno = true) of the register are returned, and the scheduling methods
	 * build on this, so inactive jobs are never counted or selected there.
	 */
	public Collection<ChronJob> findAll(Kasa kasa) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find(
				"from hr.taltalix.pos.data.ChronJob "
						+ "k where k.kasaId = ? and k.aktivno = true",
				kasa.getId());
	}

	/**
	 * Several active jobs with the same register and name are not an error: a warning is logged
	 * and the first row of the unordered result is returned.
	 */
	@Override
	public ChronJob find(Kasa kasa, String naziv) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		List<ChronJob> list = hb.find("from hr.taltalix.pos.data.ChronJob "
				+ "k where k.kasaId = ? and k.naziv = ? "
				+ " and k.aktivno = true", new Object[] { kasa.getId(), naziv });
		int size = list.size();
		if (size == 1)
			return list.get(0);
		else if (size == 0)
			return null;
		else {
			logger.warn("Pronadjeno više zadataka za naziv " + naziv
					+ " vracena prva instanca");
			return list.get(0);
		}
	}

	/**
	 * Re-reads the job by the id of the given instance; returns null when no row has that id.
	 */
	@Override
	public ChronJob find(ChronJob chronJob) throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		List<ChronJob> list = hb.find(
				"from hr.taltalix.pos.data.ChronJob "
						+ "k where k.id = ?", chronJob.getId());
		int size = list.size();
		if (size == 1)
			return list.get(0);
		else if (size == 0)
			return null;
		else {
			logger.warn("Pronadjeno više zadataka za id " + chronJob.getId()
					+ " vracena prva instanca");
			return list.get(0);
		}
	}

	/**
	 * Counts the active jobs that accepts matches. The date is compared to the millisecond, so it
	 * only matches jobs whose times line up exactly with it.
	 */
	@Override
	public int countForHour(Kasa kasa, Date hour) {
		int broj = 0;
		for (ChronJob chronJob : findAll(kasa)) {
			if (accepts(chronJob, hour)) {
				broj++;
			}
		}
		return broj;
	}

	/**
	 * Same filter as countForHour, but against the current hour with minutes, seconds and
	 * milliseconds zeroed, returning the matching jobs in the order findAll yielded them.
	 */
	@Override
	public Collection<ChronJob> findForCurrentHour(Kasa kasa) {
		LinkedList<ChronJob> list = new LinkedList<ChronJob>();
		Date date = currentHour();
		for (ChronJob chronJob : findAll(kasa)) {
			if (accepts(chronJob, date)) {
				list.add(chronJob);
			}
		}

		return list;
	}

	public Collection<ChronJob> findAll() throws DataAccessException {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find(FIND_CHRON_JOB);
	}

	/**
	 * Unlike findAll(Kasa), the active flag is a parameter here, so inactive jobs can be returned.
	 */
	public Collection<ChronJob> find(Kasa kasa, boolean aktivno)
			throws DataAccessException {
		StringBuffer sb = new StringBuffer(FIND_CHRON_JOB);
		sb.append(" where c.kasaId = ? and c.aktivno = ?");
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find(sb.toString(), new Object[] { kasa.getId(), aktivno });
	}

	public Collection<ChronJob> find(Kasa kasa) throws DataAccessException {
		StringBuffer sb = new StringBuffer(FIND_CHRON_JOB);
		sb.append(" where c.kasaId = ?");
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find(sb.toString(), kasa.getId());
	}

	/**
	 * Objects of the job, matched by its id; deleteJobs, deleteObjects and save all use this to
	 * find what to delete.
	 */
	public Collection<ChronObject> findObjects(ChronJob chronJob)
			throws DataAccessException {
		StringBuffer sb = new StringBuffer(FIND_CHRON_OBJECT);
		sb.append(" where c.chronJobId = ?");
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find(sb.toString(), chronJob.getId());
	}

	/**
	 * A one-off job matches only when the date equals its time exactly. A repeatable job first has
	 * the date moved back by whole periods, then must equal its time. Example: time 08:00, period
	 * 3600000 ms, date 11:00 steps to 10:00, 09:00, 08:00 and matches; date 11:30 ends at 07:30
	 * and does not.
	 */
	private boolean accepts(ChronJob chronJob, Date date) {
		Date chronJobVrijeme = new Date(chronJob.getVrijeme().getTime());

		if (!chronJob.isRepeatable()) {
			return validJob(chronJobVrijeme, date);
		}
		return validJob(chronJobVrijeme, normalizedDate(chronJob, date));
	}

	/**
	 * Subtracts the period in milliseconds, taken as an int, until the date is no later than the
	 * job time. A date already at or before the job time comes back unchanged, so a repeatable job
	 * never matches before its first run.
	 */
	private Date normalizedDate(ChronJob chronJob, Date date) {
		while (date.compareTo(chronJob.getVrijeme()) > 0) {
			date = UtilitiesDate.add(date, Calendar.MILLISECOND, chronJob
					.getPeriod().intValue()
					* -1);
		}
		return date;
	}

	private boolean validJob(Date chronJobVrijeme, Date date) {
		return chronJobVrijeme.compareTo(date) == 0;
	}

	/**
	 * Truncates now to the start of its hour, e.g. 14:37:12.345 becomes 14:00:00.000.
	 */
	private Date currentHour() {
		Date date = UtilitiesDate.set(new Date(), Calendar.MINUTE, 0);
		date = UtilitiesDate.set(date, Calendar.SECOND, 0);
		return UtilitiesDate.set(date, Calendar.MILLISECOND, 0);
	}

	private Date nextHour() {
		Date date = UtilitiesDate.add(new Date(), Calendar.HOUR_OF_DAY, 1);
		date = UtilitiesDate.set(date, Calendar.MINUTE, 0);
		date = UtilitiesDate.set(date, Calendar.SECOND, 0);
		return UtilitiesDate.set(date, Calendar.MILLISECOND, 0);
	}

	/**
	 * Snima chron job u bazu podataka
	 * 
	 * @param chronJob
	 *            ChronJob koji se želi snimiti
	 */
	public void save(ChronJob chronJob) throws DataAccessException {
		if (chronJob == null) {
			throw new IllegalArgumentException("ChronJob ne smije biti null.");
		}
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate(chronJob);
	}

	/**
	 * Removes only the job row; its objects are left in place, whereas deleteJobs removes both.
	 */
	public void delete(ChronJob chronJob) throws DataAccessException {
		if (null == chronJob) {
			throw new IllegalArgumentException(
					"Argument chronJob ne smije biti null");
		}

		HibernateTemplate hb = getHibernateTemplate();
		hb.delete(chronJob);
	}

	/**
	 * Objects of every job are deleted before the jobs themselves. A null or empty collection
	 * throws IllegalArgumentException.
	 */
	public void deleteJobs(Collection<ChronJob> chronJobs)
			throws DataAccessException {
		if (null == chronJobs || chronJobs.isEmpty()) {
			throw new IllegalArgumentException(
					"Argument chronJob ne smije biti null ni prazan skup");
		}
		HibernateTemplate hb = getHibernateTemplate();
		for (ChronJob chronJob : chronJobs) {
			hb.deleteAll(findObjects(chronJob));
		}
		hb.deleteAll(chronJobs);
	}

	/**
	 * Writes the job and replaces its objects. When the id points at a stored job, only aktivno,
	 * consumes, kasaId, naziv, period and vrijeme are copied onto the loaded instance and that
	 * instance is saved; otherwise the argument itself is saved.
	 */
	public void save(ChronJob chronJob, Collection<ChronObject> chronObjects)
			throws DataAccessException {
		if (null == chronJob) {
			throw new IllegalArgumentException(
					"Argument chronJob ne smije biti null");
		}

		HibernateTemplate hb = getHibernateTemplate();

		ChronJob cj = null;
		if (null != chronJob.getId()) {
			cj = findById(chronJob.getId());
		}

		if (null != cj) {
			cj.setAktivno(chronJob.isAktivno());
			cj.setConsumes(chronJob.getConsumes());
			cj.setKasaId(chronJob.getKasaId());
			cj.setNaziv(chronJob.getNaziv());
			cj.setPeriod(chronJob.getPeriod());
			cj.setVrijeme(chronJob.getVrijeme());

			chronJob = cj;
		}
		// The job is saved before its objects are touched, and their chronJobId is read from it
		// afterwards.
		hb.saveOrUpdate(chronJob);

		// All stored objects are removed and the count is checked again; any left over aborts with
		// IllegalStateException before new ones are written.
		deleteObjects(chronJob);

		if (findObjects(chronJob).size() > 0) {
			throw new IllegalStateException("Neuspješno brisanje objekata");
		}

		if (null != chronObjects) {
			// Objects are sorted by their natural order and numbered 1..n in that order, so three
			// objects get index 1, 2 and 3. The caller's objects receive the job id, but copies
			// are what gets saved, and copies equal under ChronObject.equals are kept once by the
			// HashSet. A null collection leaves the job with no objects.
			List<ChronObject> lista = new ArrayList<ChronObject>(chronObjects);
			Collections.sort(lista);
			Set<ChronObject> cos = new HashSet<ChronObject>();
			int i = 1;
			for (ChronObject chronObject : lista) {
				chronObject.setChronJobId(chronJob.getId());
				ChronObject o = new ChronObject(chronObject);
				o.setIndex(i++);
				cos.add(o);
			}
			hb.saveOrUpdateAll(cos);
		}

	}

	public void delete(ChronObject chronObject) throws DataAccessException {
		if (null == chronObject) {
			throw new IllegalArgumentException(
					"Argument chronObject ne smije biti null");
		}

		HibernateTemplate hb = getHibernateTemplate();
		hb.delete(chronObject);
	}

	/**
	 * Deletes every object findObjects returns for the job, leaving the job row itself in place.
	 */
	public void deleteObjects(ChronJob chronJob) throws DataAccessException {
		if (null == chronJob) {
			throw new IllegalArgumentException(
					"Argument chronJob ne smije biti null");
		}
		HibernateTemplate hb = getHibernateTemplate();
		hb.deleteAll(findObjects(chronJob));
	}

	public void deleteObjects(Collection<ChronObject> chronObjects)
			throws DataAccessException {
		if (null == chronObjects || chronObjects.isEmpty()) {
			throw new IllegalArgumentException(
					"Argument chronObject ne smije biti null ni prazan skup");
		}
		HibernateTemplate hb = getHibernateTemplate();
		hb.deleteAll(chronObjects);
	}

	/**
	 * Synchronized so concurrent first calls build the list only once. All beans of type
	 * ChronJobPlugin in the context are collected, and later calls return that same mutable list,
	 * so beans registered afterwards are not picked up.
	 */
	public synchronized List<ChronJobPlugin> getChronPlugins() throws DataAccessException {
		if (null != chronJobPlugins) {
			return chronJobPlugins;
		}
		chronJobPlugins = new LinkedList<ChronJobPlugin>();
		for (String bean : applicationContext
				.getBeanNamesForType(ChronJobPlugin.class)) {
			chronJobPlugins.add((ChronJobPlugin) applicationContext
					.getBean(bean));
		}
		return chronJobPlugins;
	}

	/**
	 * Spring calls this because the class is ApplicationContextAware; getChronPlugins reads the
	 * context stored here.
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;

	}

}
