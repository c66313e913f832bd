/*
 * Stores scheduled jobs (ChronJob) per cash register and decides which of them are due at a given
 * moment. countForHour and findForCurrentHour load the register's active jobs and filter them
 * through accepts. accepts first checks the hour and minute window in isHourOk. It then applies
 * either a one-time date match (isYearOk, validJob) or a repeat rule (validRepeatableJob, with
 * weekday parsing in getBrojeveDanaPonavljanja). save copies the incoming fields onto a loaded or
 * new instance before saveOrUpdate. Plugins are collected from Spring beans of type ChronJobPlugin
 * and cached, which needs the application context to be set first.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.ChronJob;
import hr.taltalix.pos.data.ChronJobPlugin;
import hr.taltalix.pos.data.ChronJobService;
import hr.taltalix.pos.data.ChronObject;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.PonavljanjeType;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.TjedanType;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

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
     * Localized messages for the IllegalArgumentException thrown on null or empty arguments.
     */
    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("ChronJob");

    // <editor-fold defaultstate="collapsed" desc="HQL queries">
    private static final String FIND_CHRON_JOB = "from hr.taltalix.pos.data.ChronJob c";
    /**
     * Both HQL prefixes use the alias c, which the where clauses appended in the finder methods
     * rely on.
     */
    private static final String FIND_CHRON_OBJECT = "from hr.taltalix.pos.data.ChronObject c";
    // </editor-fold>

    public ChronJob findById(Long id) throws DataAccessException {
	// A null id is rejected with a localized message rather than passed to the query.
	if (null == id) {
	    throw new IllegalArgumentException(BUNDLE.getString("message.null.nijeDopusten"));
	}
	final StringBuilder sb = new StringBuilder(FIND_CHRON_JOB);
	sb.append(" where c.id = ?");
	final HibernateTemplate hb = getHibernateTemplate();
	final List<ChronJob> list = hb.find(sb.toString(), id);
	return list.isEmpty() ? null : list.get(0);
    }

    // <editor-fold defaultstate="collapsed" desc="ChronJobService">
    @Override
    public Collection<ChronJob> findAll(final Kasa kasa) throws DataAccessException {
	final HibernateTemplate hb = getHibernateTemplate();
	// Only active jobs of the register are returned; countForHour and findForCurrentHour filter
	// this set.
	return hb.find("from hr.taltalix.pos.data.ChronJob k where k.kasaId = ? and k.aktivno = true", kasa.getId());
    }

    @Override
    public ChronJob find(final Kasa kasa, final String naziv) throws DataAccessException {
	final HibernateTemplate hb = getHibernateTemplate();
	final List<ChronJob> list = hb.find("from hr.taltalix.pos.data.ChronJob k where k.kasaId = ? and k.naziv = ?  and k.aktivno = true",
		new Object[]{kasa.getId(), naziv});
	// One match is returned directly and none gives null; duplicates of an active name are logged
	// through the inherited logger, and the first is returned.
	final int size = list.size();
	if (size == 1) {
	    return list.get(0);
	} else if (size == 0) {
	    return null;
	}
	logger.warn("Pronadjeno više zadataka za naziv " + naziv + " vracena prva instanca");
	return list.get(0);
    }

    @Override
    public ChronJob find(final ChronJob chronJob) throws DataAccessException {
	final HibernateTemplate hb = getHibernateTemplate();
	// Looks up by id regardless of the active flag and handles zero, one or several rows like the
	// name lookup.
	final List<ChronJob> list = hb.find("from hr.taltalix.pos.data.ChronJob k where k.id = ?", chronJob.getId());
	final int size = list.size();
	if (size == 1) {
	    return list.get(0);
	} else if (size == 0) {
	    return null;
	}
	logger.warn("Pronadjeno više zadataka za id " + chronJob.getId() + " vracena prva instanca");
	return list.get(0);
    }

    @Override
    public int countForHour(final Kasa kasa, Date hour) {
	int broj = 0;
	// Counts active jobs accepted at the given moment, which is used as passed, without
	// truncation.
	for (ChronJob chronJob : findAll(kasa)) {
	    if (accepts(chronJob, hour)) {
		broj++;
	    }
	}
	return broj;
    }

    @Override
    public Collection<ChronJob> findForCurrentHour(final Kasa kasa) {
	LinkedList<ChronJob> list = new LinkedList<ChronJob>();
	// Seconds and milliseconds are cleared but minutes are kept, so acceptance depends on the
	// current minute as well as the hour.
	Date date = currentHour();
	for (ChronJob chronJob : findAll(kasa)) {
	    if (accepts(chronJob, date)) {
		list.add(chronJob);
	    }
	}
	return list;
    }

    @Override
    public Collection<ChronJob> findAll() throws DataAccessException {
	final HibernateTemplate hb = getHibernateTemplate();
	return hb.find("from hr.taltalix.pos.data.ChronJob c");
    }

    @Override
    public Collection<ChronJob> find(final Kasa kasa, boolean aktivno) throws DataAccessException {
	final StringBuilder sb = new StringBuilder(FIND_CHRON_JOB);
	sb.append(" where c.kasaId = ? and c.aktivno = ?");
	final HibernateTemplate hb = getHibernateTemplate();
	return hb.find(sb.toString(), new Object[]{kasa.getId(), aktivno});
    }

    @Override
    public Collection<ChronJob> find(final Kasa kasa) throws DataAccessException {
	final StringBuilder sb = new StringBuilder(FIND_CHRON_JOB);
	sb.append(" where c.kasaId = ?");
	final HibernateTemplate hb = getHibernateTemplate();
	return hb.find(sb.toString(), kasa.getId());
    }

    /**
     * Pretraga zadataka kase s tocno zadanom sifrom.
     *
     * @param kasa
     * @param sifra
     * @return
     * @throws DataAccessException
     */
    @Override
    public Collection<ChronJob> findChronJobsBySifra(final Kasa kasa, final String sifra) throws DataAccessException {
	final StringBuilder sb = new StringBuilder(FIND_CHRON_JOB);
	// Matches the code exactly and ignores the active flag.
	sb.append(" where c.sifra = ?");
	sb.append(" and c.kasaId = ?");
	final HibernateTemplate hb = getHibernateTemplate();
	return hb.find(sb.toString(), new Object[]{sifra, kasa.getId()});
    }

	public Collection<ChronObject> findObjects(ChronJob chronJob)
			throws DataAccessException {
		StringBuffer sb = new StringBuffer(FIND_CHRON_OBJECT);
		sb.append(" where c.chronJobId = ?");
		HibernateTemplate hb = getHibernateTemplate();
		// ChronObject rows are matched by their chronJobId column against the job's id.
		return hb.find(sb.toString(), chronJob.getId());
	}

    @Override
    public void save(ChronJob chronJob) throws ServiceException {
	if (null == chronJob) {
	    throw new IllegalArgumentException(BUNDLE.getString("message.argumentNull"));
	}
	final HibernateTemplate hb = getHibernateTemplate();
	ChronJob cj = new ChronJob();

	// An id of -1 marks a new job: cj stays the fresh instance and receives the copied fields. Any
	// other id loads the stored job so it can be updated.
	if (-1 != chronJob.getId()) {
	    cj = findById(chronJob.getId());

	}

	// cj is null only when an id other than -1 was not found; then a copy of the incoming job is
	// made and given id -1.
	if (null != cj) {
	    cj.setAktivno(chronJob.isAktivno());
	    cj.setConsumes(chronJob.getConsumes());
	    cj.setKasaId(chronJob.getKasaId());
	    cj.setNaziv(chronJob.getNaziv());
	    cj.setPeriod(chronJob.getPeriod());
	    cj.setVrijeme(chronJob.getVrijeme());
	    cj.setSifra(chronJob.getSifra());
	    cj.setParametar(chronJob.getParametar());
	    cj.setTipPonavljanja(chronJob.getTipPonavljanja());
	    cj.setDaniPonavljanja(chronJob.getDaniPonavljanja());
	    cj.setVrijemeZavrsava(chronJob.getVrijemeZavrsava());
	} else {
	    cj = new ChronJob(chronJob);
	    cj.setId(-1L);
	}
	// Reassigning the parameter does not change the caller's reference; the object saved is cj,
	// with the incoming fields copied in.
	chronJob = cj;
	hb.saveOrUpdate(chronJob);
    }

    public boolean accepts(final ChronJob chronJob, Date nextHour) {
	// A fresh java.util.Date with the same millisecond value is built from the job time, and the
	// checks below run on it.
	final Date chronJobVrijeme = new Date(chronJob.getVrijeme().getTime());
	// Every job must first pass isHourOk. A one-time job then needs the same year, month, day and
	// hour, while a repeatable job is handed to validRepeatableJob.
	if (isHourOk(chronJobVrijeme, nextHour)) {
	    if (false == chronJob.isRepeatable()) {
		if (isYearOk(chronJobVrijeme, nextHour)) {
		    return validJob(chronJobVrijeme, nextHour);
		}
		return false;
	    } else {
		return validRepeatableJob(chronJob, nextHour);
	    }
	}

	return false;

    }

    private boolean isYearOk(Date chronJobVrijeme, Date nextHour) {
	// Calendar.getInstance uses the default time zone, so the years are compared in local time.
	Calendar calChronJob = Calendar.getInstance();
	calChronJob.setTime(chronJobVrijeme);
	Calendar calHour = Calendar.getInstance();
	calHour.setTime(nextHour);
	return calChronJob.get(Calendar.YEAR) == calHour.get(Calendar.YEAR);
    }

    private boolean validRepeatableJob(final ChronJob chronJob, final Date date) {
	final PonavljanjeType tipPonavljanja = chronJob.getTipPonavljanja();
	Date datumZavrsavanja = chronJob.getVrijemeZavrsava();
	if (datumZavrsavanja != null) {
	    // Date.compareTo returns 1 only when date is after the end time, so a job is still
	    // accepted exactly at its end time; a null end time means no limit.
	    if (date.compareTo(datumZavrsavanja) == 1) {
		// trenutni datun je poslije definiranog za zavrsetak
		return false;
	    }
	}
	// A daily job needs only the hour window, which accepts has already checked. A weekly job also
	// needs the weekday of date to be among its configured days. Any other repeat type is never
	// accepted.
	if (tipPonavljanja.equals(PonavljanjeType.DNEVNO)) {
	    return isHourOk(chronJob.getVrijeme(), date);
	} else if (tipPonavljanja.equals(PonavljanjeType.TJEDNO)) {
	    boolean isOk = false;
	    for (Integer integer : getBrojeveDanaPonavljanja(chronJob)) {

		// A match with any configured day sets isOk; later non-matching days do not clear it.
		final int day = UtilitiesDate.get(date, Calendar.DAY_OF_WEEK);
		if (day == integer) {
		    isOk = true;
		}
	    }

	    return isHourOk(chronJob.getVrijeme(), date) && isOk;
	}
	return false;
    }

    public List<Integer> getBrojeveDanaPonavljanja(final ChronJob job) {
	final List<Integer> daniList = new LinkedList<Integer>();
	// Tokens are compared exactly with the TjedanType names, so "PON,SRI" gives [2, 4]. A token
	// with a leading space such as " SRI" or an unknown token adds nothing, and a repeated name
	// adds its value again.
	final String[] dani = job.getDaniPonavljanja().split(",");
	try {
	    for (String s : dani) {
		// brojevi odgovaraju vrijednostima Calendar.DAY_OF_WEEK
		if (s.equals(TjedanType.NED.name())) {
		    daniList.add(Calendar.SUNDAY);
		}
		if (s.equals(TjedanType.PON.name())) {
		    daniList.add(Calendar.MONDAY);
		}
		if (s.equals(TjedanType.UTO.name())) {
		    daniList.add(Calendar.TUESDAY);
		}
		if (s.equals(TjedanType.SRI.name())) {
		    daniList.add(Calendar.WEDNESDAY);
		}
		if (s.equals(TjedanType.CET.name())) {
		    daniList.add(Calendar.THURSDAY);
		}
		if (s.equals(TjedanType.PET.name())) {
		    daniList.add(Calendar.FRIDAY);
		}
		if (s.equals(TjedanType.SUB.name())) {
		    daniList.add(Calendar.SATURDAY);
		}
	    }
	    return daniList;
	} catch (ArrayIndexOutOfBoundsException e) {
	    return daniList;
	}
    }

    private boolean validJob(Date chronJobVrijeme, Date nextHour) {

	// Month, day of month and hour must all match; the year is checked separately in isYearOk.
	if (UtilitiesDate.get(chronJobVrijeme, Calendar.MONTH) != UtilitiesDate.get(nextHour, Calendar.MONTH)) {
	    return false;
	} else if (UtilitiesDate.get(chronJobVrijeme, Calendar.DAY_OF_MONTH) != UtilitiesDate.get(nextHour, Calendar.DAY_OF_MONTH)) {
	    return false;
	} else if (UtilitiesDate.get(chronJobVrijeme, Calendar.HOUR_OF_DAY) != UtilitiesDate.get(nextHour, Calendar.HOUR_OF_DAY)) {
	    return false;
	}
	return true;
    }

    private boolean isHourOk(final Date chronJobVrijeme, final Date nextHour) {
	// The hour must be equal and the job's minute must not be earlier than the given minute. A job
	// set for 10:45 is accepted at 10:30 and 10:45, but not at 10:50 or 11:30.
	if (UtilitiesDate.get(chronJobVrijeme, Calendar.HOUR_OF_DAY) != UtilitiesDate.get(nextHour, Calendar.HOUR_OF_DAY)) {
	    return false;
	}
	if (UtilitiesDate.get(chronJobVrijeme, Calendar.MINUTE) < UtilitiesDate.get(nextHour, Calendar.MINUTE)) {
	    return false;
	}
	return true;
    }

    /**
     * Vraca trenutno vrijeme sa sekundama i milisekundama postavljenim na 0
     * (nula). npr. : Date.now = 10:35:25:356 metoda vraća 10:35:00:000
     *
     * @return vraca trenutno vrijeme bez sekundi
     */
    private Date currentHour() {
	Date date = new Date();
	date = UtilitiesDate.set(date, Calendar.SECOND, 0);
	date = UtilitiesDate.set(date, Calendar.MILLISECOND, 0);
	return date;
    }

    @Override
    public void delete(final ChronJob chronJob) throws DataAccessException {
	if (null == chronJob) {
	    throw new IllegalArgumentException(BUNDLE.getString("message.argumentNull"));
	}
	final HibernateTemplate hb = getHibernateTemplate();
	hb.delete(chronJob);
    }

    @Override
    public void deleteJobs(final Collection<ChronJob> chronJobs) throws DataAccessException {
	// Both a null and an empty collection are rejected, so a caller with nothing to delete must
	// skip the call.
	if (null == chronJobs || chronJobs.isEmpty()) {
	    throw new IllegalArgumentException(BUNDLE.getString("message.argumentNullPrazanSkup"));
	}
	final HibernateTemplate hb = getHibernateTemplate();
	hb.deleteAll(chronJobs);
    }
    // </editor-fold>

    private List<ChronJobPlugin> chronJobPlugins;

    @Override
    public synchronized List<ChronJobPlugin> getChronPlugins() throws DataAccessException {
	// The list is built on the first call and returned from the cache afterwards, so
	// ChronJobPlugin beans registered later are not picked up. synchronized keeps two concurrent
	// first calls from building it twice.
	if (null != chronJobPlugins) {
	    return chronJobPlugins;
	}
	chronJobPlugins = new LinkedList<ChronJobPlugin>();
	// applicationContext is set through setApplicationContext; a call made before that fails with
	// NullPointerException.
	for (final String bean : applicationContext.getBeanNamesForType(ChronJobPlugin.class)) {
	    chronJobPlugins.add((ChronJobPlugin) applicationContext.getBean(bean));
	}
	return chronJobPlugins;
    }

    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
	this.applicationContext = applicationContext;
    }

}
