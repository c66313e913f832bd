/*
 * Tests ChronJobServiceImpl.accepts on its own, using a service built with a plain constructor,
 * because accepts never touches the HibernateTemplate or the Spring context. Each test builds a
 * ChronJob at a fixed Calendar time (month index 5 is June, since Calendar months start at 0) and
 * asserts whether chosen check times are accepted. The cases cover one-time jobs (earlier minute
 * in the same hour, another year, the exact time, the current time) and repeatable daily and
 * weekly jobs.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.ChronJob;
import hr.taltalix.pos.data.PonavljanjeType;

import java.util.Calendar;
import java.util.Date;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

public class ChronJobServiceImplTest {
    
    private ChronJobServiceImpl chronJobService;

    @Before
    public void setUp() throws Exception {
        // With no template or context set, only time-matching logic like accepts can be exercised
        // here.
        chronJobService = new ChronJobServiceImpl();
    }

    /**
     * Zadatak za jednokratno izvršavanje.
     * @throws Exception exception
     */
    @Test
    public void testOneTimeJob() throws Exception {
        // podesavanje zadatka
        ChronJob chronJob = new ChronJob();
        Calendar calendar = Calendar.getInstance();
        // set leaves the seconds and milliseconds from getInstance, which does not matter because
        // accepts compares calendar fields only.
        calendar.set(2015, 5, 10, 13, 20);
        chronJob.setVrijeme(calendar.getTime());
        chronJob.setVrijemeZavrsava(null);
        chronJob.setPeriod(1);

        // provjera za 2015-06-10 13:00
        Calendar checkCalendar = Calendar.getInstance();
        checkCalendar.set(2015, 5, 10, 13, 0);

        // Hour 13 equals 13 and job minute 20 ≥ 0; with no repetition type the job takes the
        // one-time path, and year, month, day and hour all match, so the result is true.
        boolean isOk = chronJobService.accepts(chronJob, checkCalendar.getTime());
        Assert.assertEquals("Dobro vrijeme: OK", true, isOk);
    }

    /**
     * Jednokratni zadatak koji je zakazan za proslu godinu
     */
    @Test
    public void testOneTimeJobLastYear() throws Exception {
        // podesavanje zadatka
        ChronJob chronJob = new ChronJob();
        Calendar calendar = Calendar.getInstance();
        calendar.set(2015, 5, 10, 13, 20);
        chronJob.setVrijeme(calendar.getTime());
        chronJob.setVrijemeZavrsava(null);
        chronJob.setPeriod(1);

        // provjera za 2016-06-10 13:00
        Calendar checkCalendar = Calendar.getInstance();
        // Only the year differs, so isHourOk passes and isYearOk rejects.
        checkCalendar.set(2016, 5, 10, 13, 0);

        boolean isOk = chronJobService.accepts(chronJob, checkCalendar.getTime());
        Assert.assertEquals("Loša godina: not OK", false, isOk);
    }

    /**
     * Jednokratan zadatak u rasporedu za točno to vrijeme
     * @throws Exception
     */
    @Test
    public void testOneTimeJobSameTime() throws Exception {
        // podesavanje zadatka
        ChronJob chronJob = new ChronJob();
        Calendar calendar = Calendar.getInstance();
        calendar.set(2015, 5, 10, 13, 0);
        chronJob.setVrijeme(calendar.getTime());
        chronJob.setVrijemeZavrsava(null);
        chronJob.setPeriod(1);

        // provjera za 2015-06-10 13:00
        boolean isOk = chronJobService.accepts(chronJob, calendar.getTime());
        Assert.assertEquals("Dobro vrijeme: OK", true, isOk);
    }

    /**
     * Lose test vrijeme
     * @throws Exception
     */
    @Test
    public void testOneTimeJobBadCheckTime() throws Exception {
        // podesavanje zadatka
        ChronJob chronJob = new ChronJob();
        Calendar calendar = Calendar.getInstance();
        calendar.set(2015, 5, 10, 13, 20);
        chronJob.setVrijeme(calendar.getTime());
        chronJob.setVrijemeZavrsava(null);
        chronJob.setPeriod(1);

        // provjera za trenutno vrijeme
        boolean isOk = chronJobService.accepts(chronJob, new Date());
        Assert.assertEquals("Loše vrijeme: not OK", false, isOk);
    }

    /* Ponavljajuci zadaci */

    /**
     * Test ponavljajuceg zadatka svaki dan u 13:20
     * @throws Exception
     */
    @Test
    public void testRepeatableDaly() throws Exception {
        // podesavanje zadatka
        ChronJob chronJob = new ChronJob();
        Calendar calendar = Calendar.getInstance();
        calendar.set(2015, 5, 10, 13, 20);
        chronJob.setVrijeme(calendar.getTime());
        chronJob.setVrijemeZavrsava(null);
        chronJob.setPeriod(1);
        // For DNEVNO the date part of vrijeme is ignored; only hour and minute are compared, so a
        // later day is accepted.
        chronJob.setTipPonavljanja(PonavljanjeType.DNEVNO);

        // 20.06.2015. u 13:20, ok
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.set(2015, 5, 20, 13, 20);
        boolean isOk = chronJobService.accepts(chronJob, todayCalendar.getTime());
        Assert.assertEquals("Dobar sat: OK", true, isOk);

        // 20.06.2015. u 11:20, NOT ok
        todayCalendar.set(2015, 5, 20, 11, 20);
        // Hour 11 differs from 13, so isHourOk rejects it.
        isOk = chronJobService.accepts(chronJob, todayCalendar.getTime());
        Assert.assertEquals("Loš sat: NOT OK", false, isOk);
    }

    /**
     * Zadaci koji se ponavljaju svaki tjedan u određne dane
     * @throws Exception
     */
    @Test
    public void testRepeatableWeekly() throws Exception {
        // podesavanje zadatka
        ChronJob chronJob = new ChronJob();
        Calendar calendar = Calendar.getInstance();
        calendar.set(2015, 5, 10, 13, 20);
        chronJob.setVrijeme(calendar.getTime());
        chronJob.setVrijemeZavrsava(null);
        chronJob.setPeriod(1);
        chronJob.setTipPonavljanja(PonavljanjeType.TJEDNO);
        // PON, UTO, SRI
        chronJob.setDaniPonavljanja("PON,UTO,SRI");

        // 01.06.2015. u 13:20, ok
        Calendar todayCalendar = Calendar.getInstance();
        // Day 1 of this month is a Monday, and days 2 and 3 are Tuesday and Wednesday, so all
        // three pass at 13:20.
        todayCalendar.set(2015, 5, 1, 13, 20);
        boolean isOk = chronJobService.accepts(chronJob, todayCalendar.getTime());
        Assert.assertEquals("Dobar dan PON: OK", true, isOk);

        todayCalendar.set(2015, 5, 2, 13, 20);
        isOk = chronJobService.accepts(chronJob, todayCalendar.getTime());
        Assert.assertEquals("Dobar dan UTO: OK", true, isOk);

        todayCalendar.set(2015, 5, 3, 13, 20);
        isOk = chronJobService.accepts(chronJob, todayCalendar.getTime());
        Assert.assertEquals("Dobar dan SRI: OK", true, isOk);

        // 04.06.2015. u 11:20, NOT ok
        todayCalendar.set(2015, 5, 4, 11, 20);
        isOk = chronJobService.accepts(chronJob, todayCalendar.getTime());
        Assert.assertEquals("Loš dan CET: NOT OK", false, isOk);

        todayCalendar.set(2015, 5, 5, 11, 20);
        isOk = chronJobService.accepts(chronJob, todayCalendar.getTime());
        Assert.assertEquals("Loš dan CET: NOT OK", false, isOk);

        todayCalendar.set(2015, 5, 6, 11, 20);
        isOk = chronJobService.accepts(chronJob, todayCalendar.getTime());
        Assert.assertEquals("Loš dan CET: NOT OK", false, isOk);
    }

}
