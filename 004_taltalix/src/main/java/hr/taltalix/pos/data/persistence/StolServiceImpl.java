/*
 * Stores and queries the tables (Stol) of a register (Kasa) through Spring's HibernateTemplate,
 * and answers availability questions against table reservations (RezervacijaStola). The
 * availability queries share one pattern: a reservation counts only if its status is NEODRADJENO
 * and it starts after a given cutoff date. Overlap with a requested interval is found by four
 * between tests. Tables and reservations are matched by table number, not by id. Results are table
 * entities, table numbers, or a boolean that is true when no matching reservation row exists.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.DateUtilities;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.StatusRezervacijeStola;
import hr.taltalix.pos.data.Stol;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Relies on the inherited getHibernateTemplate(), getTruncStringNoTime() and getSysdate() for the
 * session template and database-specific query fragments.
 */
public class StolServiceImpl extends AbstractService implements StolService {


    @Override
    public List<Stol> findAll( Kasa kasa ) {
        HibernateTemplate hb = getHibernateTemplate();
        // Results are sorted by table number ascending; kasa must be non-null because its id is
        // read.
        return hb.find("from hr.taltalix.pos.data.Stol s where s.idKase = ? order by s.brojStola asc", new Object[] {kasa.getId()});
    }


	@Override
	public void deleteAllForKasa( Kasa kasa, List<Stol> stolovi ) {
        HibernateTemplate hb = getHibernateTemplate();
        for ( Stol stol : stolovi ){

            // Each table is reloaded by id and then deleted, one query per table, so a table whose
            // row no longer exists gives an empty list and nothing is deleted.
            hb.deleteAll(hb.find("from hr.taltalix.pos.data.Stol where id = ?" , stol.getId() ));
        }

	}


    @Override
    public void saveAllForKasa( Kasa kasa, List<Stol> stolovi){

        HibernateTemplate hb = getHibernateTemplate();
        for ( Stol stol : stolovi ) {

			// Inserts each table that is not yet persistent and updates the others.
			hb.saveOrUpdate(stol);
		}

    }

    /**
     * Traziti stolove koji su slobodni za dani datum
     *
     * 1. uzeti sve stolove iz stol tablice za danu kasu
     * 2. uzeti sve rezervirane za dane vrijeme
     * 3. vratiti sve stolove osim 2.
     *
     * @param vrijemeDo  datum i vrijeme
     */
    @Override
    public Collection<Stol> findAllFree( final Kasa kasa
										, final Long idRezervacijeForEdit
										, final Date vrijemeOd
										, final Date vrijemeDo
					   					, final Date istekleRezervacijeFromDate ) {
		// interval suzen za po jednu minutu sa svake strane
		Date datumOdModified = UtilitiesDate.add( vrijemeOd , Calendar.MINUTE, 1 ) ;
		// The interval is narrowed by one minute at each end so that reservations which only touch
		// it do not count as overlapping. For example, 18:00–20:00 becomes 18:01–19:59, and a
		// reservation for 20:00–22:00 then passes none of the four between tests.
		Date datumDoModified = UtilitiesDate.add( vrijemeDo , Calendar.MINUTE, -1 ) ;


		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder("from hr.taltalix.pos.data.Stol s ");
		hq.append("where s.idKase = ? ");
		// Removes every table number that has a conflicting reservation in the same register.
		hq.append("and s.brojStola  not in ");
		hq.append("(select rs.brojStola from hr.taltalix.pos.data.RezervacijaStola rs ");
		hq.append("where rs.datumIvrijemeOd > ? ");	

		// A reservation conflicts if it starts inside the request, ends inside it, or contains the
		// request's start or end.
		hq.append("and (rs.datumIvrijemeOd between ? and ? ");
		hq.append("or rs.datumIvrijemeDo between ? and ? ");
		hq.append("or ? between rs.datumIvrijemeOd and rs.datumIvrijemeDo ");
		hq.append("or ? between rs.datumIvrijemeOd and rs.datumIvrijemeDo) ");
				
		hq.append("and rs.status = ?");  //StatusRezervacijeStola.NEODRADJENO
		hq.append(" and rs.idKase = s.idKase ");
		// Leaves out the reservation being edited so that it does not block its own table.
		hq.append("and rs.id <> ?");
		hq.append(")");
		hq.append("  order by s.brojStola asc");
		

		// The parameter order must follow the placeholders: register id, cutoff, three pairs of
		// narrowed bounds, status, then edit id.
		return hb.find(hq.toString(), new Object[] { kasa.getId(), 
														istekleRezervacijeFromDate, 
														datumOdModified , datumDoModified ,
														datumOdModified , datumDoModified ,
														datumOdModified , datumDoModified ,
														StatusRezervacijeStola.NEODRADJENO.toString(),
														idRezervacijeForEdit});
    }


    // prilikom krerianja nove rezervacije malo proiriti interval rezervacija
    @Override
    public Collection<Integer> findReservedTableNumbers( Kasa kasa, Date datum, Date istekRezervacijaFromDate, Integer tableReservationTolerance ) {

        // Widens the check forward by the tolerance: with datum 19:00 and a tolerance of 30, a
        // reservation for 19:20–21:00 counts, because 19:30 is after 19:20 and 19:00 is before
        // 21:00.
        Date datumWithTolerance = UtilitiesDate.add( datum, Calendar.MINUTE,
                                                       tableReservationTolerance );
		
		
		HibernateTemplate hb = getHibernateTemplate();
		// Joins tables and reservations on table number; distinct collapses tables that have
		// several matching reservations.
		StringBuilder hq = new StringBuilder("select distinct(s.brojStola) from hr.taltalix.pos.data.Stol s,hr.taltalix.pos.data.RezervacijaStola rs ");
		hq.append("where rs.idKase = ? ");
		hq.append("and rs.datumIvrijemeOd > ? ");  // postaviti definiciju vremena
		hq.append("and ? > rs.datumIvrijemeOd ");
		hq.append("and ? < rs.datumIvrijemeDo ");
		hq.append("and rs.brojStola = s.brojStola ");
		hq.append("and rs.status = ?");
		
		return hb.find(hq.toString() , new Object[] {kasa.getId() , istekRezervacijaFromDate , datumWithTolerance , datum 
														, StatusRezervacijeStola.NEODRADJENO.toString()});
    }


	/**
	 * Uses the same narrowed interval and four-way overlap test as findAllFree, but returns the
	 * numbers of the blocked tables.
	 */
	@Override
	public Collection<Integer> findReservedTableNumbers( final Kasa kasa
														  , final Long idRezervacijeForEdit
														  , final Date datumOd
														  , final Date datumDo 
														  , final Date istekleRezervacijeFromDate ) {

		Date datumOdModified = UtilitiesDate.add( datumOd , Calendar.MINUTE, 1 ) ;
		Date datumDoModified = UtilitiesDate.add( datumDo , Calendar.MINUTE, -1 ) ;


		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder("select distinct(s.brojStola) from hr.taltalix.pos.data.Stol s,hr.taltalix.pos.data.RezervacijaStola rs ");
		hq.append("where rs.idKase = ? ");
		hq.append("and rs.datumIvrijemeOd > ? ");  // postaviti definiciju vremena
		hq.append("and (rs.datumIvrijemeOd between ? and ? ");
		hq.append("or rs.datumIvrijemeDo between ? and ? ");
		hq.append("or ? between rs.datumIvrijemeOd and rs.datumIvrijemeDo ");
		hq.append("or ? between rs.datumIvrijemeOd and rs.datumIvrijemeDo) ");
		hq.append("and rs.brojStola = s.brojStola ");
		hq.append("and rs.id <> ? ");
		hq.append("and rs.status = ?");

		// Unlike findAllFree, the edit id is bound before the status here, because the
		// placeholders at 141 and 142 come in that order.
		return hb.find(hq.toString(), new Object[] { kasa.getId(),
														istekleRezervacijeFromDate ,
														datumOdModified , datumDoModified , 
														datumOdModified , datumDoModified ,
														datumOdModified , datumDoModified ,
														idRezervacijeForEdit,
														StatusRezervacijeStola.NEODRADJENO.toString() } );
	}




    // provjeriti da li je odabrani stol slobodan za dani datum
    // 1. datum rezervacije je veci od danasnjeg vremena
    // 2. i stol je slobodan za taj interval
    @Override
    public Boolean isTableFree( Kasa kasa, Integer brStola, Date datum, Date istekleRezervacijeFrom, Long reservationIdToIgnore ) {
        HibernateTemplate hb = getHibernateTemplate();


		StringBuilder hq = new StringBuilder("from hr.taltalix.pos.data.RezervacijaStola rs ");
		hq.append("where rs.idKase = ? ");
        hq.append("and rs.brojStola = ? ");

		
		hq.append("and rs.datumIvrijemeOd > ? and ");

		// Restricts the check to reservations that start on datum's calendar day. The date is
		// formatted and written into the query text as a literal rather than bound.
		hq.append(getTruncStringNoTime("rs.datumIvrijemeOd")).append(" = ");
		hq.append("'");
		hq.append(DateUtilities.getFormatted(UtilitiesDate.getDate(datum)));
		hq.append("'");

        // A reservation conflicts if it contains datum or the database's current time.
        hq.append(" and" ).append( " ( ? between rs.datumIvrijemeOd and rs.datumIvrijemeDo or " ).append(getSysdate()).append(" between rs.datumIvrijemeOd and rs.datumIvrijemeDo) ");
		hq.append(" and rs.status = ? ");
		
		hq.append(" and rs.id <> ?");

		List list = hb.find(hq.toString(), new Object[]{ kasa.getId(),
														 brStola,
														 istekleRezervacijeFrom,
														 datum,
														 StatusRezervacijeStola.NEODRADJENO.toString(),
														 reservationIdToIgnore});

		// True means no conflicting reservation was found for this table.
		return list.isEmpty();
		
    }


    @Override
    public void delete(Stol stol) {

        HibernateTemplate hb = getHibernateTemplate();
        hb.delete(stol);

    }

    @Override
    public Stol findByKasaAndBroj(Kasa kasa, Integer broj) {
        HibernateTemplate hb = getHibernateTemplate();
        List<Stol> list = hb.find("from hr.taltalix.pos.data.Stol s where s.idKase = ? and s.brojStola = ?", new Object[] {kasa.getId(), broj});
        // Returns the first match if there are several, and null if there are none.
        if (!list.isEmpty()) return list.get(0);
        return null;
    }

	@Override
	public void save( Stol stol ) {
		HibernateTemplate hb = getHibernateTemplate();
		// Always inserts the table, unlike saveOrUpdate below.
		hb.save( stol );
	}

	@Override
	public void saveOrUpdate( Stol stol ) {
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate( stol );
	}

	@Override
	public void deleteAll(Set<Stol> stolToRemove) {
		HibernateTemplate hb = getHibernateTemplate();
		// Deletes the whole set in a single template call.
		hb.deleteAll( stolToRemove );
	}


}
