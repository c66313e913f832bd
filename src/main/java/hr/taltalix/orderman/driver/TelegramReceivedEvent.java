/*
 * Event carrying a received Telegram, with its source narrowed to the TelegramReceiverClient that
 * raised it.
 */
package hr.taltalix.orderman.driver;

import java.util.EventObject;

public class TelegramReceivedEvent extends EventObject {

    private Telegram telegram;

    public TelegramReceivedEvent(TelegramReceiverClient trc, Telegram telegram) {
        super(trc);
        this.telegram = telegram;
    }

    public TelegramReceiverClient getSource() {
        // The cast cannot fail because the constructor only accepts a TelegramReceiverClient as
        // the source.
        return (TelegramReceiverClient) super.getSource();
    }

    public Telegram getTelegram() {
        return telegram;
    }
}
