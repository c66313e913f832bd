/*
 * Declares what a till can do against the hotel property management system: open and close the
 * link, look up guests by name, room number or key card, and post a bill either to a chosen guest
 * or as a cash posting. Each lookup has a second form that also takes a terminal code. Lookups
 * return the server's guest list, while posts return its answer.
 */
package hr.taltalix.pos.pms.opera.client;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.pms.PmsRequestException;
import hr.taltalix.pos.pms.opera.OperaPMSPostAnswer;
import hr.taltalix.pos.pms.opera.OperaPMSPostList;
import hr.taltalix.pos.pms.opera.OperaPMSPostListItem;

import java.net.ConnectException;
import java.util.List;

import org.apache.http.ConnectionClosedException;

public interface OperaPmsService {

    /**
     * Opens the link for the given till and reports whether the handshake succeeded rather than
     * throwing on a refused handshake.
     */
    boolean connect(Kasa kasa)
            throws ConnectException;

    void disconnect()
            throws PmsRequestException;

    OperaPMSPostList getGuestsByName(String guestName, String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa)
            throws PmsRequestException, ConnectionClosedException;

    /**
     * The extra terminal code is joined to the till code with a hyphen to form the workstation id
     * sent in the inquiry.
     */
    OperaPMSPostList getGuestsByName(String guestName, String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa, String sifraTerminala)
            throws PmsRequestException, ConnectionClosedException;

    OperaPMSPostList getGuestsByRoomNumber(String roomNumber, String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa)
            throws PmsRequestException, ConnectionClosedException;

    OperaPMSPostList getGuestsByRoomNumber(String roomNumber, String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa, String sifraTerminala)
            throws PmsRequestException, ConnectionClosedException;

    OperaPMSPostList getGuestsByKeyCard(String keyCardData, String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa)
            throws PmsRequestException, ConnectionClosedException;

    OperaPMSPostList getGuestsByKeyCard(String keyCardData, String vrstaPlacanja, String ravenueCenter, Racun racun, Kasa kasa, String sifraTerminala)
            throws PmsRequestException, ConnectionClosedException;

    /**
     * The last flag marks a resend, for which subtotals are rebuilt from stored payment details
     * instead of taken from the payment.
     */
    OperaPMSPostAnswer postGuestRacun(String kasaSifra, Racun racun, List<Stavka> stavke, OperaPMSPostListItem listItem, String vrstaNaplateSifra, String postingDescriptionExtraCardData, NaplataRacuna naplataRacuna, boolean ponovnoSlanje)
            throws PmsRequestException, ConnectionClosedException;

    OperaPMSPostAnswer postCashRequest(String kasaSifra, String hotelId, Racun racun, List<Stavka> stavke, String vrstaNaplateSifra, String postingDescriptionExtraCardData, NaplataRacuna naplataRacuna, Boolean ponovnoSlanje)
            throws PmsRequestException, ConnectionClosedException;

    /**
     * Provjerava stanje veze sa poslužiteljem s kojim je anstavljena veza.
     *
     * @return true ako je veza uspostavljena, false ako je veza zatvorena ili nije uspješno uspostavljena.
     */
    public boolean isConnected();

    /**
     * Returns the parameter service that the implementation reads its server settings from.
     */
    ParametriKaseService getParametriKaseService();
}
