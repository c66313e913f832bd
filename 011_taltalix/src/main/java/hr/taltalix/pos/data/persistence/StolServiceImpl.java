/*
 * Reads and writes tables (Stol) that belong to a register (Kasa), and checks them against table
 * reservations (RezervacijaStola), all through the HibernateTemplate supplied by AbstractService.
 * Each method gets the template again and runs one HQL query or one save/delete call, so the class
 * keeps no state of its own. The availability queries share three filters: the register id,
 * reservations that start after a given cutoff date, and the status NEODRADJENO.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.StatusRezervacijeStola;
import hr.taltalix.pos.data.Stol;

import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import org.springframework.orm.hibernate3.HibernateTemplate;

public class StolServiceImpl extends AbstractService implements StolService {

	/**
	 * Returns the register's tables in ascending table number order, using the id of kasa as the
	 * only parameter.
	 */
	public List<Stol> findAll(Kasa kasa) {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find(
				"from hr.taltalix.pos.data.Stol s where s.idKase = ? order by s.brojStola asc",
				new Object[] { kasa.getId() });

	}

	/**
	 * Each table is reloaded by its id and whatever rows come back are deleted. Only the ids of
	 * the passed objects matter, and an id with no row deletes nothing.
	 */
	public void deleteAllForKasa(Kasa kasa, List<Stol> stolovi) {
		HibernateTemplate hb = getHibernateTemplate();
		for (Stol stol : stolovi) {
			hb.deleteAll(hb.find("from hr.taltalix.pos.data.Stol where id = ?",
					stol.getId()));
		}
	}

	/**
	 * saveOrUpdate inserts tables without an identifier and updates the rest, one call per list
	 * element.
	 */
	public void saveAllForKasa(Kasa kasa, List<Stol> stolovi) {
		HibernateTemplate hb = getHibernateTemplate();
		for (Stol stol : stolovi) {
			hb.saveOrUpdate(stol);
		}
	}

	@SuppressWarnings("unchecked")
	public Collection<Stol> findAllFree(Kasa kasa, Long idRezervacijeForEdit,
			Date vrijemeOd, Date vrijemeDo, Date istekleRezervacijeFromDate) {
		//Dodaj u vremenu od jednu minutu
		Date datumOdModified = UtilitiesDate.add(vrijemeOd,GregorianCalendar.MINUTE, 1);
		//Oduzmi u vremenu do jednu minutu
		Date datumDoModified = UtilitiesDate.add(vrijemeDo,GregorianCalendar.MINUTE, -1);
		// Both bounds were narrowed by one minute, so a search from 18:00 to 20:00 checks 18:01 to
		// 19:59. A reservation that ends at exactly 18:00 or starts at exactly 20:00 therefore
		// does not count as a clash.
		HibernateTemplate hb = getHibernateTemplate();
		
		//get Stol
		StringBuilder hq = new StringBuilder("from hr.taltalix.pos.data.Stol s ");
		hq.append("where s.idKase = ? ");
		// Tables are compared by number, not id: a table drops out if its number appears in any
		// clashing reservation.
		hq.append("and s.brojStola  not in ");
		hq.append("(select rs.brojStola from hr.taltalix.pos.data.RezervacijaStola rs ");
		hq.append("where rs.idKase = ? and rs.datumIvrijemeOd > ? ");
		// These four tests catch every overlap: the reservation starts inside the window, ends
		// inside it, or contains either narrowed bound.
		hq.append("and (rs.datumIvrijemeOd between ? and ? ");
		hq.append("or rs.datumIvrijemeDo between ? and ? ");
		hq.append("or ? between rs.datumIvrijemeOd and rs.datumIvrijemeDo ");
		hq.append("or ? between rs.datumIvrijemeOd and rs.datumIvrijemeDo) ");
		hq.append("and rs.status = ?");
		// Leaves out the reservation being edited, so it does not block its own table.
		hq.append("and rs.id <> ?");
		hq.append(")");
		hq.append("  order by s.brojStola asc");
		return hb.find(
				hq.toString(),
				new Object[] { kasa.getId(), kasa.getId(),istekleRezervacijeFromDate, datumOdModified,
						datumDoModified, datumOdModified, datumDoModified,
						datumOdModified, datumDoModified,
						StatusRezervacijeStola.NEODRADJENO.toString(),
						idRezervacijeForEdit});
	}

	@SuppressWarnings("unchecked")
	public Collection<Integer> findReservedTableNumbers(Kasa kasa,
			Date datum, Date istekRezervacijaFromDate,
			Integer tableReservationTolerance) {
		// The tolerance is given in minutes and converted to a fraction of a day for date
		// arithmetic in the database, for example 30 / 24 / 60 ≈ 0.0208 days.
		Double toleranceInDays = (double)tableReservationTolerance/24/60;
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder("select distinct(s.brojStola) from hr.taltalix.pos.data.Stol s,hr.taltalix.pos.data.RezervacijaStola rs ");
		hq.append("where rs.idKase = ? ");
		hq.append("and rs.datumIvrijemeOd > ? ");
		// With a 30-minute tolerance, a reservation from 19:00 already counts as reserved at
		// 18:30. The result holds only table numbers, made unique by distinct.
		hq.append("and ? between rs.datumIvrijemeOd - ? and rs.datumIvrijemeDo ");
		hq.append("and rs.brojStola = s.brojStola ");
		hq.append("and rs.status = ?");
		return hb.find(hq.toString(), new Object[] {
				kasa.getId(), istekRezervacijaFromDate,datum,toleranceInDays,StatusRezervacijeStola.NEODRADJENO.toString() });//lista sa brojevima stolova ne objektima

	}

	/**
	 * Returns table numbers with a clashing reservation in the window, using the same one-minute
	 * narrowing and overlap tests as findAllFree.
	 */
	@SuppressWarnings("unchecked")
	public Collection<Integer> findReservedTableNumbers(Kasa kasa,
			Long idRezervacijeForEdit, Date datumOd, Date datumDo,
			Date istekleRezervacijeFromDate) {
		//Dodaj u vremenu od jednu minutu
		Date datumOdModified = UtilitiesDate.add(datumOd,GregorianCalendar.MINUTE, 1);
		//Oduzmi u vremenu do jednu minutu
		Date datumDoModified = UtilitiesDate.add(datumDo,GregorianCalendar.MINUTE, -1);
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder("select distinct(s.brojStola) from hr.taltalix.pos.data.Stol s,hr.taltalix.pos.data.RezervacijaStola rs ");
		hq.append("where rs.idKase = ? ");
		hq.append("and rs.datumIvrijemeOd > ? ");
		hq.append("and (rs.datumIvrijemeOd between ? and ? ");
		hq.append("or rs.datumIvrijemeDo between ? and ? ");
		hq.append("or ? between rs.datumIvrijemeOd and rs.datumIvrijemeDo ");
		hq.append("or ? between rs.datumIvrijemeOd and rs.datumIvrijemeDo) ");
		hq.append("and rs.brojStola = s.brojStola ");
		hq.append("and rs.id <> ? ");
		hq.append("and rs.status = ?");

		return hb.find(
				hq.toString(),
				new Object[] { kasa.getId(), istekleRezervacijeFromDate,
						datumOdModified, datumDoModified, datumOdModified,
						datumDoModified, datumOdModified, datumDoModified,
						idRezervacijeForEdit,
						StatusRezervacijeStola.NEODRADJENO.toString() });//lista sa brojevima stolova ne objektima

	}

	@SuppressWarnings("unchecked")
	public Boolean isTableFree(Kasa kasa, Integer brStola, Date datum,
			Date istekleRezervacijeFrom, Long reservationIdToIgnore) {
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder("from hr.taltalix.pos.data.RezervacijaStola rs ");
		hq.append("where rs.idKase = ? ");
		hq.append("and rs.brojStola = ? ");
		hq.append("and rs.datumIvrijemeOd > ? ");
		// trunc and sysdate are passed through to the database. The date is bound twice: once to
		// match the reservation's calendar day and once to test the instant.
		hq.append("and trunc(rs.datumIvrijemeOd) = trunc(?) ");
		// A table also counts as busy if one of its reservations covers the database's current
		// time.
		hq.append("and ( ? between rs.datumIvrijemeOd and rs.datumIvrijemeDo or sysdate between rs.datumIvrijemeOd and rs.datumIvrijemeDo) ");
		hq.append("and rs.status = ? ");
		hq.append("and rs.id <> ?");

		List list = hb.find(
				hq.toString(),
				new Object[] { kasa.getId(), brStola,
						istekleRezervacijeFrom, datum, datum,
						StatusRezervacijeStola.NEODRADJENO.toString(),
						reservationIdToIgnore });
		// The table is free when no reservation matches.
		return list.isEmpty();
	}

	public void delete(Stol stol) {
		HibernateTemplate hb = getHibernateTemplate();
		hb.delete(stol);
	}

	@SuppressWarnings("unchecked")
	public Stol findByKasaAndBroj(Kasa kasa, Integer broj) {
		// Returns the first table with this number on the register, or null when there is none.
		HibernateTemplate hb = getHibernateTemplate();
		List<Stol> list = hb
				.find(
						"from hr.taltalix.pos.data.Stol s where s.idKase = ? and s.brojStola = ?",
						new Object[] { kasa.getId(), broj });
		if (!list.isEmpty())
			return list.get(0);
		else
			return null;
	}

	public void save(Stol stol) {
		HibernateTemplate hb = getHibernateTemplate();
		// save always inserts. saveOrUpdate below picks insert or update depending on the object's
		// state.
		hb.save(stol);
	}

	public void saveOrUpdate(Stol stol) {
		HibernateTemplate hb = getHibernateTemplate();
		hb.saveOrUpdate(stol);
	}

	public void deleteAll(Set<Stol> stolToRemove) {
		HibernateTemplate hb = getHibernateTemplate();
		hb.deleteAll(stolToRemove);
	}

}
