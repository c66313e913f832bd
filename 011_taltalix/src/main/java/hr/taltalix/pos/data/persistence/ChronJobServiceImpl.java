/*
 * Stores, finds and deletes ChronJob rows through Hibernate's HibernateTemplate using HQL with
 * bound parameters, and decides which of a Kasa's active jobs fall due in a given hour.
 * countForHour and findForCurrentHour load the kasa's active jobs through findAll(kasa) and filter
 * each one with accepts. accepts first requires a matching hour and minute window, then branches
 * to the one-time rules (same year, month, day and hour) or the repeatable rules (daily, or weekly
 * on days parsed from daniPonavljanja using the BUNDLE labels). Spring must set the application
 * context before getChronPlugins runs; that method finds the plugin beans once and caches them in
 * chronJobPlugins.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.ChronJob;
import hr.taltalix.pos.data.ChronJobPlugin;
import hr.taltalix.pos.data.ChronJobService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.PonavljanjeType;
import hr.taltalix.pos.data.ServiceException;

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

/**
 * Implementacija CrhonJobService servisa, prosiruje HibernateDaoSupport i implementira sucelja:
 * ApplicationContextAware i InitializingBean
 *
 */
public class ChronJobServiceImpl
        extends HibernateDaoSupport
        implements ChronJobService, ApplicationContextAware, InitializingBean {
    
    /**
     * getBrojeveDanaPonavljanja compares each comma-separated day token against the labels under
     * the label.ned … label.sub keys.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("ChronJob");
    
    /**
     * Base HQL with alias c; several methods append "where c..." clauses to it, so the alias must
     * stay c.
     */
    private static final String FIND_CHRON_JOB = "from hr.taltalix.pos.data.ChronJob c";
    
    /** Lista plug-ina.*/
    private List<ChronJobPlugin> chronJobPlugins;
    
    /** Application context.*/
    private ApplicationContext applicationContext;
    
    /**
     * A null id is rejected before any query runs; the method returns the first matching row, or
     * null when none matches.
     */
    public ChronJob findById( Long id )
      throws DataAccessException {        
        if( null == id ) {
            throw new IllegalArgumentException( "Null not allowed" );
        }
        
        StringBuilder sb = new StringBuilder( FIND_CHRON_JOB );
        
        sb.append( " where c.id = ?" );
        
        HibernateTemplate hb = getHibernateTemplate();
        List<ChronJob> list  = hb.find( sb.toString(), id );
        
        return list.isEmpty() ? null : list.get( 0 );
    }
    
    /**
     * Returns only the kasa's active jobs; kasa must not be null because getId is called on it.
     */
    @Override
    public Collection<ChronJob> findAll( final Kasa kasa )
      throws DataAccessException {        
        HibernateTemplate hb = getHibernateTemplate();
        
        return hb.find( "from hr.taltalix.pos.data.ChronJob k "
                + "where k.kasaId = ? and k.aktivno = true",kasa.getId() );
    }
    
    /**
     * Traženje zadataka koji pripadaju nekom kontekstu.
     * @param kasa kontekst u kojem su pronadeni zadaci
     * @param naziv naziv zadatka
     * @return pronaðeni zadatak ili null u sluèaju da nije pronaðen
     */
    @Override
    public ChronJob find( final Kasa kasa,
                          final String naziv )
      throws DataAccessException {        
        
        HibernateTemplate hb = getHibernateTemplate();
        // The placeholders are bound in array order, kasaId first and then naziv, matching their
        // order in the where clause.
        List<ChronJob> list =
          hb.find( "from hr.taltalix.pos.data.ChronJob k "
                    + "where k.kasaId = ? and k.naziv = ?  "
                    + "and k.aktivno = true",
                    new Object[] {kasa.getId(), naziv } );
        
        int size = list.size();
        
        if ( size == 1 )
        	return list.get( 0 );
        if ( size == 0 )
        	return null;
        
        // The query has no ORDER BY, so when several active jobs share a name the one returned as
        // "first" is whatever the database yields first.
        logger.warn( "Pronadjeno vi\u0161e zadataka za naziv " + naziv + " vracena prva instanca" );
        return list.get( 0 );
    }
    
    /**
     * Traženje zadatka po id-u.
     * @param chronJob zadatak
     * @return pronaðeni zadatak ili null u sluèaju da nije pronaðen
     */   
    @Override
    public ChronJob find( ChronJob chronJob )
                    throws DataAccessException {        
        // Only the id of the argument is used; the result is the loaded row, or null, not the
        // passed object.
        HibernateTemplate hb = getHibernateTemplate();
        List<ChronJob> list  =
          hb.find( "from hr.taltalix.pos.data.ChronJob k where k.id = ?",
                    chronJob.getId() );
        
        int size = list.size();
        
        if ( size == 1 )
        	return list.get( 0 );
        
        if ( size == 0 )
        	return null;
        
        logger.warn( "Pronadjeno vi\u0161e zadataka za id " + chronJob.getId() + " vracena prva instanca" );
        
        return list.get( 0 );
    }
    
    /**
     * Counts the jobs that accepts allows for the hour; because the minute is compared too, a
     * 13:45 job counts for 13:00 but a 12:45 job does not.
     */
    @Override
    public int countForHour( final Kasa kasa,
                             final Date hour ) {        
        int broj = 0;
        
        for ( ChronJob chronJob : this.findAll( kasa ) ) {            
            if ( accepts( chronJob, hour ) ) {                
                ++broj;
            }
        }
        
        return broj;
    }
    @Override
    public Collection<ChronJob> findForCurrentHour( final Kasa kasa ) {
        
        final LinkedList<ChronJob> list = new LinkedList<ChronJob>();
        // currentHour clears only seconds and milliseconds, so the current minute is kept; at
        // 13:30 a 13:20 job is dropped and a 13:40 job kept.
        final Date date = currentHour();
        
        for ( ChronJob chronJob : this.findAll( kasa ) ) {            
            if ( accepts( chronJob, date ) ) {                
                list.add( chronJob );
            }
        }
        return list;
    }
    
    /**
     * Returns every job of every kasa, active or not.
     */
    @Override
    public Collection<ChronJob> findAll()
      throws DataAccessException {        
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find( FIND_CHRON_JOB );
    }
    /**
     * Unlike findAll(kasa), the caller chooses whether to fetch active or inactive jobs.
     */
    @Override
    public Collection<ChronJob> find( final Kasa kasa,
                                      final boolean aktivno )
      throws DataAccessException {
        StringBuilder sb = new StringBuilder( FIND_CHRON_JOB );
        
        sb.append( " where c.kasaId = ? and c.aktivno = ?" );
        
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find( sb.toString(), new Object[] { kasa.getId(), aktivno } );
    }
    
    /**
     * Returns all jobs of the kasa regardless of the aktivno flag.
     */
    @Override
    public Collection<ChronJob> find( final Kasa kasa )
      throws DataAccessException {
        StringBuilder sb = new StringBuilder( FIND_CHRON_JOB );
        
        sb.append( " where c.kasaId = ?" );
        
        HibernateTemplate hb = getHibernateTemplate();
        return hb.find( sb.toString(), kasa.getId() );
    }
    
    @Override
    public Collection<ChronJob> findChronJobsBySifra( final Kasa kasa,
                                                      final String sifra )
      throws DataAccessException {
        StringBuilder sb = new StringBuilder( FIND_CHRON_JOB );
        
        sb.append( " where c.sifra = ?" );
        sb.append( " and c.kasaId = ?" );
        
        HibernateTemplate hb = getHibernateTemplate();
        
        // Parameters are bound in clause order: sifra first, then kasaId.
        return hb.find( sb.toString(), new Object[] { sifra, kasa.getId() } );
    }
    
    /**
     * An id of -1 skips the lookup, and the field copy goes onto a fresh ChronJob; any other id
     * loads the stored row, copies the listed fields onto it and saves that instance.
     */
    @Override
    public void save( ChronJob chronJob )
      throws ServiceException {        
        if( null == chronJob ) {
            throw new IllegalArgumentException( "Argument chronJob ne smije biti null" );
        }
        
        HibernateTemplate hb = getHibernateTemplate();
        ChronJob cj = new ChronJob();
        
        if ( -1L != chronJob.getId() ) {
            cj = findById( chronJob.getId() );
        }
        // The id is not among the copied fields, so an existing row keeps its id.
        if ( null != cj ) {
            cj.setAktivno( chronJob.isAktivno() );
            cj.setConsumes( chronJob.getConsumes() );
            cj.setKasaId( chronJob.getKasaId() );
            cj.setNaziv( chronJob.getNaziv() );
            cj.setPeriod( chronJob.getPeriod() );
            cj.setVrijeme( chronJob.getVrijeme() );
            cj.setSifra( chronJob.getSifra() );
            cj.setParametar( chronJob.getParametar() );
            cj.setTipPonavljanja( chronJob.getTipPonavljanja() );
            cj.setDaniPonavljanja( chronJob.getDaniPonavljanja() );
            cj.setVrijemeZavrsava( chronJob.getVrijemeZavrsava() );
            
            chronJob = cj;
        } else {
            cj = new ChronJob( chronJob );
            
            cj.setId( new Long( -1 ) );
            
            chronJob = cj;
        }
        
        hb.saveOrUpdate( chronJob );
    }
    /**
     * The hour gate comes first for both kinds of job. Example: a job at 13:20 checked at 13:00 on
     * the same day passes isHourOk (13 = 13, 20 ≥ 0), then isYearOk, then validJob, and returns
     * true.
     */
    public boolean accepts( final ChronJob chronJob,
                            final Date nextHour ) {        
        final Date chronJobVrijeme = new Date( chronJob.getVrijeme().getTime() );
        
        if ( isHourOk( chronJobVrijeme, nextHour ) ) {
            
            if ( !chronJob.isRepeatable() ) {
                
                if ( isYearOk( chronJobVrijeme, nextHour ) )
                    return validJob( chronJobVrijeme, nextHour );
                else
                    return false;
            } else {
                return validRepeatableJob( chronJob, nextHour );
            }
        } else {
            return false;
        }
    }
    
    private boolean isYearOk( final Date chronJobVrijeme,
                              final Date nextHour ) {
        Calendar calChronJob = Calendar.getInstance();
        calChronJob.setTime( chronJobVrijeme );
        
        Calendar calHour = Calendar.getInstance();        
        calHour.setTime( nextHour );
        
        return (   calChronJob.get( Calendar.YEAR )
        		 ==calHour.get( Calendar.YEAR ) );
    }
    
    /**
     * A check date strictly after vrijemeZavrsava ends the repetition; a null end date never ends
     * it. DNEVNO needs only the hour rule. TJEDNO also needs the weekday in the parsed list. Any
     * other type returns false. tipPonavljanja must not be null, because equals is called on it.
     */
    private boolean validRepeatableJob( final ChronJob chronJob,
                                        final Date date ) {        
        final PonavljanjeType tipPonavljanja = chronJob.getTipPonavljanja();
        final Date datumZavrsavanja = chronJob.getVrijemeZavrsava();
        
        // moze se ponavljati beskonacno inace prekida se do datuma zavrsetka
        if ( datumZavrsavanja != null && ( date.compareTo( datumZavrsavanja ) == 1 ) ) {
            return false;
        }
        
        if ( tipPonavljanja.equals( PonavljanjeType.DNEVNO ) )
            return isHourOk( chronJob.getVrijeme(), date );
        if ( tipPonavljanja.equals( PonavljanjeType.TJEDNO ) ) {            
            boolean isOk = false;            
            for ( Integer integer : getBrojeveDanaPonavljanja( chronJob ) ) {                
                // DAY_OF_WEEK yields Calendar constants from SUNDAY (1) to SATURDAY (7), the same
                // values getBrojeveDanaPonavljanja stores.
                int day = UtilitiesDate.get( date, Calendar.DAY_OF_WEEK );                
                if ( day == integer ) {
                	isOk = true;
                }
            }            
            return ( isHourOk( chronJob.getVrijeme(), date ) && isOk );
        }

        return false;
    }
    
    /**
     * Tokens are matched exactly, with no trimming, so "PON, UTO" would not match the second
     * token; unknown tokens are skipped and repeated tokens add repeated entries. daniPonavljanja
     * must not be null. If an ArrayIndexOutOfBoundsException is raised, the days gathered so far
     * are returned.
     */
    public List<Integer> getBrojeveDanaPonavljanja( final ChronJob job ) {
        final List daniList = new LinkedList();
        String[] dani = job.getDaniPonavljanja().split( "," );
        
        try {
            for ( String s : dani ) {                
                if ( s.equals( BUNDLE.getString( "label.ned" ) ) ) {
                	daniList.add( Calendar.SUNDAY );
                }
                if ( s.equals( BUNDLE.getString( "label.pon" ) ) ) {
                	daniList.add( Calendar.MONDAY );
                }
                if ( s.equals( BUNDLE.getString( "label.uto" ) ) ) {
                	daniList.add( Calendar.TUESDAY );
                }
                if ( s.equals( BUNDLE.getString( "label.sri" ) ) ) {
                	daniList.add( Calendar.WEDNESDAY );
                }
                if ( s.equals( BUNDLE.getString( "label.cet" ) ) ) {
                	daniList.add( Calendar.THURSDAY );
                }
                if ( s.equals( BUNDLE.getString( "label.pet" ) ) ) {
                	daniList.add( Calendar.FRIDAY );
                }
                if ( s.equals( BUNDLE.getString( "label.sub" ) ) ) {
                	daniList.add( Calendar.SATURDAY );
                }
            }
            
            return daniList;
        } catch ( ArrayIndexOutOfBoundsException e ) {            
            return daniList;
        }
    }
    
    /**
     * Only month, day of month and hour are compared here; accepts has already checked the year
     * (isYearOk) and the minute (isHourOk).
     */
    private boolean validJob( Date chronJobVrijeme,
                              Date nextHour ) {
        if ( UtilitiesDate.get( chronJobVrijeme, Calendar.MONTH ) != UtilitiesDate.get( nextHour, Calendar.MONTH ) )
            return false;
        
        if ( UtilitiesDate.get( chronJobVrijeme, Calendar.DAY_OF_MONTH ) != UtilitiesDate.get( nextHour, Calendar.DAY_OF_MONTH ) )
            return false;
        
        if ( UtilitiesDate.get( chronJobVrijeme, Calendar.HOUR_OF_DAY ) != UtilitiesDate.get( nextHour, Calendar.HOUR_OF_DAY ) )
            return false;
        
        return true;
    }
    
    /**
     * The hours must be equal and the job's minute must not be earlier than the check minute: a
     * 13:20 job passes at 13:00 and 13:20 but fails at 13:21 and 14:00.
     */
    private boolean isHourOk( Date chronJobVrijeme,
    						  Date nextHour ) {
        if ( UtilitiesDate.get( chronJobVrijeme, Calendar.HOUR_OF_DAY ) != UtilitiesDate.get( nextHour, Calendar.HOUR_OF_DAY ) )
        	return false;
        
        if ( UtilitiesDate.get( chronJobVrijeme, Calendar.MINUTE ) < UtilitiesDate.get( nextHour, Calendar.MINUTE ) )
        	return false;
        
        return true;
    }
    
    /**
     * Used as the reference time by findForCurrentHour; the hour and minute of now stay as they
     * are.
     */
    private Date currentHour() {        
        Date date = new Date();        
        date = UtilitiesDate.set( date, Calendar.SECOND, 0 );        
        return UtilitiesDate.set( date, Calendar.MILLISECOND, 0 );
    }
    
    @Override
    public void delete( final ChronJob chronJob )
      throws DataAccessException {        
        if ( null == chronJob ) {
            throw new IllegalArgumentException( "Argument chronJob ne smije biti null" );
        }
        
        HibernateTemplate hb = getHibernateTemplate();        
        // The given instance goes straight to Hibernate's delete without being reloaded.
        hb.delete( chronJob );
    }
    
    @Override
    public void deleteJobs( final Collection<ChronJob> chronJobs )
      throws DataAccessException {        
        // An empty collection is rejected as well as a null one.
        if( null == chronJobs || chronJobs.isEmpty() ) {
            throw new IllegalArgumentException( "Argument chronJob ne smije biti null ni prazan skup" );
        }
        
        HibernateTemplate hb = getHibernateTemplate();
        
        hb.deleteAll( chronJobs );
    }
    
    /**
     * After the first call, the same cached list is returned even if more ChronJobPlugin beans
     * appear later. A call made before setApplicationContext has run fails with a
     * NullPointerException.
     */
    @Override
    public List<ChronJobPlugin> getChronPlugins()
      throws DataAccessException {        
        if( null != chronJobPlugins )
            return chronJobPlugins;
        
        chronJobPlugins = new LinkedList<ChronJobPlugin>();
        
        for ( String bean :
            applicationContext.getBeanNamesForType( ChronJobPlugin.class ) ) {
            
            // Beans are added in the order returned by getBeanNamesForType.
            chronJobPlugins.add( (ChronJobPlugin )applicationContext.getBean( bean ) );
        }
        
        return chronJobPlugins;
    }
    
    /**
     * Spring calls this through ApplicationContextAware before the bean is put into use;
     * getChronPlugins depends on it.
     */
    public void setApplicationContext( ApplicationContext applicationContext )
      throws BeansException {
        
        this.applicationContext = applicationContext;
    }
}
