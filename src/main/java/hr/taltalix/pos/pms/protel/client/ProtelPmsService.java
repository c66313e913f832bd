package hr.taltalix.pos.pms.protel.client;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.pms.PmsRequestException;
import hr.taltalix.pos.pms.protel.ProtelPMSReservation;
import hr.taltalix.pos.pms.protel.ProtelPMSReservationList;
import hr.taltalix.pos.pms.protel.ProtelPMSResponse;

import java.net.ConnectException;
import java.util.List;

import org.apache.http.ConnectionClosedException;

/**
 * Servis za povezivanje sa vanjskim sustavom Protel.
 */
public interface ProtelPmsService {

    /**
     * Pokušava se povezati sa serverom.
     *
     * @return true, ako je veza uspostavljena.
     * @throws PmsRequestException ako je došlo do pogreške pri povezivanju ili postoji pogreška
     * u parametrima za povezivanje.
     */
    boolean connect(Kasa kasa) throws ConnectException;

    /**
     * Zatvaranje konekcije sa serverom.
     */
    void disconnect() throws PmsRequestException;

    /**
     * Učitavanje rezervacije na osnovu imena i prezimena.
     */
    ProtelPMSReservationList getGuestsByName(final String name, final String startDate, final String endDate, Racun racun, Kasa kasa) throws PmsRequestException, ConnectionClosedException;

    /**
     * Finds reservations by the value read from a guest key card. Failures, including errors
     * reported by the server, are thrown as PmsRequestException rather than returned.
     */
    ProtelPMSReservationList getGuestsByKeyCard(String key, String startDate, String endDate, Racun racun, Kasa kasa) throws PmsRequestException, ConnectionClosedException;

    /**
     * Finds reservations for a room number. The result is the parsed reservation list. A reply
     * with neither reservations nor an error text is also thrown as PmsRequestException.
     */
    ProtelPMSReservationList getGuestsByRoomNumber(String room, String startDate, String endDate, Racun racun, Kasa kasa) throws PmsRequestException, ConnectionClosedException;

    /**
     * Terminira račun naplaćen kućnom načinom plaćanja.
     *
     * @param outletNumber
     * @param racun        data model koji sadrži podatke o postojećem računu u G2webposu.
     * @param stavke       data model koji sadrži podatke o stavkama koje su vezane uz račun.
     * @param sifraVrstaPlacanja šifra načina plaćanja.
     */
    ProtelPMSResponse closeCashInvoice(String outletNumber, Racun racun, List<Stavka> stavke, String sifraVrstaPlacanja) throws PmsRequestException, ConnectionClosedException;

    /**
     * Terminira račun gostu.
     *
     * @param outletNumber
     * @param racun        data model koji sadrži podatke o postojećem računu u G2webposu.
     * @param stavke       data model koji sadrži podatke o stavkama koje su vezane uz račun.
     * @param rezervacija  data model koji sadrži podatke o rezervaciji sobe koja je trenutno
     *                     vezana uz račun.
     */
    ProtelPMSResponse closeGuestInvoice(String outletNumber, Racun racun, List<Stavka> stavke, ProtelPMSReservation rezervacija) throws PmsRequestException, ConnectionClosedException;
    
    /**
     * Poništavanje već terminiranog računa gostu.
     *
     * @param outletNumber
     * @param racun        data model koji sadrži podatke o postojećem računu u G2webposu.
     * @param stavke       data model koji sadrži podatke o stavkama koje su vezane uz račun.
     * @param rezervacija  data model koji sadrži podatke o rezervaciji sobe koja je trenutno
     *                     vezana uz račun.
     */
    ProtelPMSResponse openGuestInvoice(String outletNumber, Racun racun, List<Stavka> stavke, ProtelPMSReservation rezervacija) throws PmsRequestException, ConnectionClosedException;
    
    /**
     * Poništavanje već terminiranog računa.
     *
     * @param outletNumber
     * @param stornoRacun        data model koji sadrži podatke o postojećem računu u G2webposu.
     * @param stavke       data model koji sadrži podatke o stavkama koje su vezane uz račun.
     */
    ProtelPMSResponse openCashInvoice(String outletNumber, Racun stornoRacun, List<Stavka> stavke, String sifraVrstaPlacanja) throws PmsRequestException, ConnectionClosedException;

    /**
     * True if the most recent connect call reported a valid connection. It stays as that call left
     * it until connect is called again.
     */
    boolean isConnected();

}
