package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.driver.Telegram;

/**
 * Base telegram introspector.
 */
public interface BasicIntrospector {

    /**
     * Gets whole telegram as sent from the device.
     *
     * @return telegram.
     */
    Telegram getTelegram();

    /**
     * Sets whole telegram as sent from the device.
     *
     * @param telegram telegram.
     */
    void setTelegram(Telegram telegram);

}
