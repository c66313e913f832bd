package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.driver.Telegram;

/**
 * Holds the telegram that subclasses read their fields from. It stays null until setTelegram is
 * called.
 */
public abstract class AbstractBasicIntrospector implements BasicIntrospector {

    protected Telegram telegram;


    /**
     * Gets whole telegram as sent from the device.
     *
     * @return telegram.
     */
    public Telegram getTelegram() {
        return telegram;
    }


    /**
     * Sets whole telegram as sent from the device.
     *
     * @param telegram telegram.
     */
    public void setTelegram(Telegram telegram) {
        this.telegram = telegram;
    }
    
}
