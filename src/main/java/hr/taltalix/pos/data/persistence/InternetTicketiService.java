/*
 * Declares ticket lookups by kasa, by bill id or by both, a check whether a bill has a ticket,
 * saving one ticket and removing the tickets of a kasa.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.pos.data.InternetTicket;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;

import java.util.List;

/**
 * Internet (Wi-Fi) access tickets of a kasa, free or handed out with a bill.
 */
public interface InternetTicketiService {

    List<InternetTicket> findByKasa(Kasa kasa);

    /**
     * Only this finder declares ServiceException.
     */
    List<InternetTicket> findAllByKasa(Kasa kasa) throws ServiceException;

    List<InternetTicket> findAllByRacun(Long idRacuna);

    List<InternetTicket> findAllByKasaAndRacun(Kasa kasa, Long idRacuna);

    List<InternetTicket> findprepaidTicket(Kasa kasa, Racun racun);

    InternetTicket findFreeRacunTicket(Kasa kasa, Racun racun);

    InternetTicket findFreeTicket(Kasa kasa);

    boolean racunContainsTicket(Long idRacuna);

    void save(InternetTicket internetTicket);

    void deleteAll(Kasa kasa);
}
