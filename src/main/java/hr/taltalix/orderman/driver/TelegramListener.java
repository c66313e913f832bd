/*
 * Callback for objects that want to be told when a telegram is received.
 */
package hr.taltalix.orderman.driver;

import java.util.EventListener;

public interface TelegramListener extends EventListener {

    public void telegramReceived(TelegramReceivedEvent te);

}
