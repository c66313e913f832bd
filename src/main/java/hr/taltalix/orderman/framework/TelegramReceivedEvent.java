package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.driver.Telegram;

import java.util.EventObject;

/**
 * Indicates that a specific telegram has been received on an order device.
 *
 */
public class TelegramReceivedEvent extends EventObject {
    private final Telegram telegram;

    /**
     * Instantiates an event.
     *
     * @param source the device which received the telegram
     * @param telegram the received telegram
     */
    public TelegramReceivedEvent(OrdermanDevice source, Telegram telegram) {
        // A null source makes EventObject throw IllegalArgumentException.
        super(source);
        this.telegram = telegram;
    }

    /**
     * Returns the Orderman device from which the telegram has been
     * ordiginated, just an easier-to-use version of calling
     * super.getSource().
     *
     * @return the Orderman device
     */
    public OrdermanDevice getSource() {
        // The cast cannot fail, because the constructor accepts only an OrdermanDevice.
        return (OrdermanDevice) super.getSource();
    }

    /**
     * Returns the telegram that has been sent from the order device.
     *
     * @return the telegram
     */
    public Telegram getTelegram() {
        return telegram;
    }
}
