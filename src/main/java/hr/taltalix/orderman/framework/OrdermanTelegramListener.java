package hr.taltalix.orderman.framework;

import java.util.EventListener;

/**
 * Listens for telegrams received on a particular Orderman device.
 *
 */
public interface OrdermanTelegramListener extends EventListener {
    /**
     * Notifies a listener about an incoming telegram.
     *
     * @param e the telegram received event to be fired
     */
    void telegramReceived(TelegramReceivedEvent e);
}
