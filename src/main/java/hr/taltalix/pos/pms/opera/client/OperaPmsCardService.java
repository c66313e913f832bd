/*
 * Declares the card lookup lifecycle: connect for a Kasa, fetch an OperaPMSCardItem by card number
 * hash, resort code and password, then disconnect. isConnected reports the state between these
 * calls.
 */
package hr.taltalix.pos.pms.opera.client;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.pms.PmsRequestException;
import hr.taltalix.pos.pms.opera.OperaPMSCardItem;

import java.net.ConnectException;

public interface OperaPmsCardService {

    boolean connect(Kasa kasa) throws ConnectException;

    OperaPMSCardItem getCardByNumber(String cardNumberHash, String resortCode, String password) throws PmsRequestException;

    void disconnect() throws PmsRequestException;

    boolean isConnected();

    ParametriKaseService getParametriKaseService();
}
