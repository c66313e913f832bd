/*
 * Contract for telling an outside panel that table reservations changed.
 */
package hr.taltalix.pos.reservations;

public interface RezervacijaStolaSyncService {

  boolean isServiceEnabled();

  void sendReservationChanged(String posGroupCode);
}
