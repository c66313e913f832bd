package hr.taltalix.pos.model;

import hr.taltalix.pos.data.InternetTicket;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;

import java.util.Date;

/**
 * Every method reports failure through ServiceException. Where a sobe argument is present, it is
 * the room number that becomes the guest name.
 */
public interface RecTicketingService {

    Integer suspendAccount(InternetTicket ticket, Long mjestoTroskaRecId) throws ServiceException;
    
    InternetTicket createGuestInternetAccount(Kasa kasa, Long mjestoTroskaRecId, Long adultRecId, String sobe) throws ServiceException;

    /**
     * Metoda za kreiranje gratis artikla za Ticketing.
     *  
     * @param racun PMS broj račun na koji je artikal vezan
     */
    InternetTicket createFreeRacunInternetAccount(Kasa kasa, Racun racun, Date validUntil, String sobe) throws ServiceException;

    /**
     * Gratis ticket koji nije vezan uz račun.
     */
    InternetTicket createFreeInternetAccount(Kasa kasa, Date validUntil, String sobe) throws ServiceException;

    /**
     * Metoda za unos naplate pakete artikla za Ticketing.
     *  
     * @param racun PMS broj račun na koji treba uknjižiti tickete
     * @param sobe
     *            Broj sobe koji postaje naziv gosta
     */
    InternetTicket createPrepaidInternetAccount(Kasa kasa, Racun racun,
	    Stavka stavka, Integer brojMinuta, String sobe)
	    throws ServiceException;
}
