/*
 * Declares table (Stol) storage for a register, plus availability checks against reservations:
 * free tables in a time window, reserved table numbers at a moment or across a window, and whether
 * one table is free. Several methods take a reservation id to leave out, so editing a reservation
 * does not block its own table.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Stol;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

public interface StolService {
    List<Stol> findAll(Kasa kasa);
    void deleteAllStolove(List<Stol> stolovi);
    void saveAllForKasa(List<Stol> stolovi);
    Collection<Stol> findAllFree(Kasa kasa, Long idRezervacijeForEdit, Date vrijemeOd,Date vrijemeDo, Date istekleRezervacijeFromDate);
    Stol findByBrojStola(Kasa kasa, Integer brojStola);
    void save(Stol stol);
    void saveOrUpdate(Stol stol);
    void deleteAll(Set<Stol> stolToRemove);
    Collection<Integer> findReservedTableNumbers(Kasa kasa, Date datum,
            Date istekRezervacijaFromDate, Integer tableReservationTolerance);
    Collection<Integer> findReservedTableNumbers(Kasa kasa,
            Long idRezervacijeForEdit, Date datumOd, Date datumDo, Date istekleRezervacijeFromDate);
    Boolean isTableFree(Kasa kasa, Integer brStola, Date datum, Date istekleRezervacijeFrom
            ,Long reservationIdToIgnore);
    void delete(Stol stol);
}
