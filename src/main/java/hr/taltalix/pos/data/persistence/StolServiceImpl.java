/*
 * Stores tables (Stol) per register group and answers availability questions by comparing them
 * with NEODRADJENO reservations of the same group. Every availability query ignores reservations
 * starting at or before a cutoff date passed by the caller. The window-based queries shrink the
 * window by one minute at each end, so bookings that only touch it do not count as overlaps.
 * Positional parameters are bound in the order of the ? markers, and that order differs between
 * the two window queries.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.RezervacijaStola;
import hr.taltalix.pos.data.StatusRezervacijeStola;
import hr.taltalix.pos.data.Stol;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.orm.hibernate3.HibernateTemplate;

public class StolServiceImpl extends AbstractService implements StolService {

	public List<Stol> findAll(Kasa kasa) {
		HibernateTemplate hb = getHibernateTemplate();
		return hb.find("from hr.taltalix.pos.data.Stol s "
				+ "where s.idGrupeKasa = ? order by s.brojStola asc", kasa
				.getIdGrupe());
	}

	/**
	 * Each table is reloaded by id and the loaded rows are deleted, so objects not attached to the
	 * session can be passed in. An id with no row deletes nothing, and this costs one query per
	 * table.
	 */
	public void deleteAllStolove(List<Stol> stolovi) {
		HibernateTemplate hb = getHibernateTemplate();
		for (Stol stol : stolovi) {
			hb
					.deleteAll(hb.find(
							"from hr.taltalix.pos.data.Stol where id = ?", stol
									.getId()));
		}
	}

	/**
	 * Saves or updates each table separately; no Kasa is read or set.
	 */
	public void saveAllForKasa(List<Stol> stolovi) {

		HibernateTemplate hb = getHibernateTemplate();

		for (Stol stol : stolovi) {
			hb.saveOrUpdate(stol);
		}
	}

	public Collection<Stol> findAllFree(Kasa kasa, Long idRezervacijeForEdit,
			Date vrijemeOd, Date vrijemeDo, Date istekleRezervacijeFromDate) {

		// Between is inclusive, so the window is narrowed by a minute on each side: 18:00 to 20:00
		// becomes 18:01 to 19:59. A reservation from 16:00 to 18:00 then matches none of the four
		// overlap tests, leaving its table free.
		Date datumOdModified = UtilitiesDate.add(vrijemeOd, Calendar.MINUTE, 1);
		Date datumDoModified = UtilitiesDate
				.add(vrijemeDo, Calendar.MINUTE, -1);
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder("from hr.taltalix.pos.data.Stol s ");
		hq.append("where s.idGrupeKasa = ? ");
		hq.append("and s.brojStola  not in ");
		hq.append("(select rs.brojStola from hr.taltalix.pos.data.RezervacijaStola rs ");
		hq.append("where rs.idGrupeKasa = s.idGrupeKasa and rs.datumIvrijemeOd > ? ");
		// The four alternatives catch a reservation that starts inside the window, ends inside it,
		// or covers either end of the window.
		hq.append("and (rs.datumIvrijemeOd between ? and ? ");
		hq.append("or rs.datumIvrijemeDo between ? and ? ");
		hq
				.append("or ? between rs.datumIvrijemeOd and rs.datumIvrijemeDo ");
		hq
				.append("or ? between rs.datumIvrijemeOd and rs.datumIvrijemeDo) ");
		hq.append("and rs.status = ?");
		hq.append("and rs.id <> ?");
		hq.append(")");
		hq.append("  order by s.brojStola asc");

		// Values must follow the markers: group, cutoff, the narrowed bounds three times, status,
		// then the reservation id to exclude.
		return hb.find(hq.toString(), new Object[] { kasa.getIdGrupe(),
				istekleRezervacijeFromDate, datumOdModified, datumDoModified,
				datumOdModified, datumDoModified, datumOdModified,
				datumDoModified, StatusRezervacijeStola.NEODRADJENO.toString(),
				idRezervacijeForEdit });
	}

	@SuppressWarnings("unchecked")
	public Collection<Integer> findReservedTableNumbers(Kasa kasa, Date datum,
			Date istekRezervacijaFromDate, Integer tableReservationTolerance) {
		// A reservation blocks its table when it starts before datum plus the tolerance in minutes
		// and ends after datum. With datum 19:00 and tolerance 30, a reservation from 19:15 to
		// 21:00 counts and one starting at 19:45 does not.
		Date datumWithTolerance = UtilitiesDate.add(datum, Calendar.MINUTE,
				tableReservationTolerance);
		HibernateTemplate hb = getHibernateTemplate();
		// distinct collapses repeated numbers when several reservations or table rows share the
		// same brojStola.
		StringBuilder hq = new StringBuilder("select distinct(s.brojStola) from hr.taltalix.pos.data.Stol s,hr.taltalix.pos.data.RezervacijaStola rs ");
		hq.append("where rs.idGrupeKasa = ? ");
		hq.append("and rs.datumIvrijemeOd > ? ");
		hq.append("and ? > rs.datumIvrijemeOd ");
		hq.append("and ? < rs.datumIvrijemeDo ");
		hq.append("and rs.brojStola = s.brojStola ");
		hq.append("and rs.status = ?");
		return hb.find(hq.toString(), new Object[] { kasa.getIdGrupe(),
				istekRezervacijaFromDate, datumWithTolerance, datum,
				StatusRezervacijeStola.NEODRADJENO.toString() });
	}

	@SuppressWarnings("unchecked")
	public Collection<Integer> findReservedTableNumbers(Kasa kasa,
			Long idRezervacijeForEdit, Date datumOd, Date datumDo,
			Date istekleRezervacijeFromDate) {

		// Uses the same narrowed window and overlap tests as findAllFree but returns the blocked
		// table numbers; here the excluded id is bound before the status.
		Date datumOdModified = UtilitiesDate.add(datumOd, Calendar.MINUTE, 1);
		Date datumDoModified = UtilitiesDate.add(datumDo, Calendar.MINUTE, -1);
		HibernateTemplate hb = getHibernateTemplate();
		StringBuilder hq = new StringBuilder("select distinct(s.brojStola) from hr.taltalix.pos.data.Stol s,hr.taltalix.pos.data.RezervacijaStola rs ");
		hq.append("where rs.idGrupeKasa = ? ");
		hq.append("and rs.datumIvrijemeOd > ? ");
		hq.append("and (rs.datumIvrijemeOd between ? and ? ");
		hq.append("or rs.datumIvrijemeDo between ? and ? ");
		hq
				.append("or ? between rs.datumIvrijemeOd and rs.datumIvrijemeDo ");
		hq.append("or ? between rs.datumIvrijemeOd and rs.datumIvrijemeDo) ");
		hq.append("and rs.brojStola = s.brojStola ");
		hq.append("and rs.id <> ? ");
		hq.append("and rs.status = ?");

		return hb.find(hq.toString(), new Object[] { kasa.getIdGrupe(),
				istekleRezervacijeFromDate, datumOdModified, datumDoModified,
				datumOdModified, datumDoModified, datumOdModified,
				datumDoModified, idRezervacijeForEdit,
				StatusRezervacijeStola.NEODRADJENO.toString() });
	}

	public Boolean isTableFree(Kasa kasa, Integer brStola, Date datum,
			Date istekleRezervacijeFrom, Long reservationIdToIgnore) {
		HibernateTemplate hb = getHibernateTemplate();
		// A reservation makes the table busy when it starts on datum's day after the cutoff and
		// its interval contains either datum or the expression getSysdate returns. The method
		// answers true only when no such reservation exists.
		StringBuilder hq = new StringBuilder(
				"from hr.taltalix.pos.data.RezervacijaStola rs ");
		hq.append("where rs.idGrupeKasa = ? ");
		hq.append("and rs.brojStola = ? ");
		hq.append("and rs.datumIvrijemeOd > ? and ");
		// Only reservations starting on datum's day are checked; the day is bound as a parameter.
		hq.append(getTruncStringNoTime("rs.datumIvrijemeOd"));
		hq.append(" = ");
		hq.append("?");
		hq
				.append(" and ( ? between rs.datumIvrijemeOd and rs.datumIvrijemeDo or ");
		hq.append(getSysdate());
		hq
				.append(" between rs.datumIvrijemeOd and rs.datumIvrijemeDo) ");
		hq.append(" and rs.status = ? ");
		hq.append(" and rs.id <> ?");
		@SuppressWarnings("unchecked")
		List<RezervacijaStola> list = hb.find(hq.toString(), new Object[] {
				kasa.getIdGrupe(), brStola, istekleRezervacijeFrom, UtilitiesDate.getDate(datum), datum,
				StatusRezervacijeStola.NEODRADJENO.toString(),
				reservationIdToIgnore });

		return list.isEmpty();
	}

	public void delete(Stol stol) {
		HibernateTemplate hb = getHibernateTemplate();
		hb.delete(stol);
	}

	/**
	 * Returns the first table with that number in the group, or null.
	 */
	public Stol findByBrojStola(Kasa kasa, Integer brojStola) {
		HibernateTemplate hb = getHibernateTemplate();
		@SuppressWarnings("unchecked")
		List<Stol> list = hb.find("from hr.taltalix.pos.data.Stol s "
				+ "where s.idGrupeKasa = ? and s.brojStola = ?",
				new Object[] { kasa.getIdGrupe(), brojStola });

		if (!list.isEmpty()) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * save persists the table as new, whereas saveOrUpdate below chooses between insert and
	 * update.
	 */
	public void save(Stol stol) {
		HibernateTemplate hb = getHibernateTemplate();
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
