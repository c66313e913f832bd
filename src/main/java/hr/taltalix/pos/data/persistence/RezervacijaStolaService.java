/*
 * Declares the table-reservation store used per register: lookup by id, listing by date range and
 * status, counting NEODRADJENO reservations, and per-day totals. The implementation here scopes
 * its range queries by kasa.getIdGrupe(), so registers sharing a group see the same reservations.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.RezervacijaStola;
import hr.taltalix.pos.data.StatusRezervacijeStola;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface RezervacijaStolaService {
    List<RezervacijaStola> findAll(Kasa kasa);

    void saveRezervacijaStola(RezervacijaStola rezervacijaStola);

    Collection<RezervacijaStola> findAllByRangeAndStatus(Kasa kasa,
            Date datumOd, Date datumDo,
            StatusRezervacijeStola statusRezervacijeStola);

    Collection<RezervacijaStola> findAllIstekle(Kasa kasa, Date datumOd,
            Date datumDo);

    RezervacijaStola findById(Long idRezervacijeStola);

    Integer countAllNeodradjeneRezervacije(Kasa kasa, Date datumOd, Date datumDo);

    Map<Date, Integer> getNumberOfReservationsForDate(Kasa kasa, Date datumOd,
            Date datumDo, StatusRezervacijeStola statusRezervacijeStola);

}
