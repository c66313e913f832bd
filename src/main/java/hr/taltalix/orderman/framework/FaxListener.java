/*
 * Callback for a completed fax, delivered as a FaxReceivedEvent.
 */
package hr.taltalix.orderman.framework;

import java.util.EventListener;

public interface FaxListener extends EventListener {

    public void faxReceived(FaxReceivedEvent event);
}
