/*
 * A chain link that turns one gatwriter request string into a response string, or hands the
 * request to the next link.
 */
package hr.taltalix.pos.wellness_protrade.communication;

import hr.taltalix.pos.communication.CommunicationException;

public interface RequestProcessor {

    public String processRequest(String request) throws CommunicationException;

}
