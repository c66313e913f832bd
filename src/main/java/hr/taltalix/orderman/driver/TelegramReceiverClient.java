/*
 * Contract for a component that accepts or refuses parsed telegrams, keeps listeners and links to
 * a successor client.
 */
package hr.taltalix.orderman.driver;

public interface TelegramReceiverClient {

    void telegramReceived(Telegram telegram);

    void telegramRefused(Telegram telegram);

    void addTelegramListener(TelegramListener telegramListener);

    void removeTelegramListener(TelegramListener telegramListener);

    void setSuccessorClient(TelegramReceiverClient successorClient);

    TelegramReceiverClient getSuccessorClient();
}
