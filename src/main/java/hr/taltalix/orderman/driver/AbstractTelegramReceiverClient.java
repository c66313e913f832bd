/*
 * Base for receivers that are linked in a chain. Each client can pass a telegram to one successor
 * and then announce it to its registered TelegramListeners. Subclasses decide in telegramReceived
 * when to call callNextAndFire. The inherited telegramRefused does nothing.
 */
package hr.taltalix.orderman.driver;

import javax.swing.event.EventListenerList;

public abstract class AbstractTelegramReceiverClient implements TelegramReceiverClient {
    protected EventListenerList listeners = new EventListenerList();
    protected TelegramReceiverClient successorClient;

    /**
     * The successor runs before the listeners, so listeners hear of a telegram only after the rest
     * of the chain has handled it. If the successor throws, the listeners are skipped.
     */
    protected void callNextAndFire(final Telegram newTelegram) {
        delegateToNext(newTelegram);
        fireListeners(newTelegram);
    }

    @Override
    public void telegramRefused(Telegram telegram) {

    }

    @Override
    public void addTelegramListener(TelegramListener listener) {
        listeners.add(TelegramListener.class, listener);
    }

    @Override
    public void removeTelegramListener(TelegramListener listener) {
        listeners.remove(TelegramListener.class, listener);
    }

    @Override
    public void setSuccessorClient(TelegramReceiverClient next) {
        this.successorClient = next;
    }

    @Override
    public TelegramReceiverClient getSuccessorClient() {
        return successorClient;
    }

    private void delegateToNext(Telegram telegram) {
        if (successorClient != null)
            successorClient.telegramReceived(telegram);
    }

    /**
     * Every listener gets the same event, whose source is this client. The loop walks the array
     * that getListeners returned at call time.
     */
    protected void fireListeners(Telegram telegram) {
        TelegramReceivedEvent trevent = new TelegramReceivedEvent(this, telegram);
        TelegramListener[] listenerArray = listeners.getListeners(TelegramListener.class);

        for (TelegramListener l : listenerArray)
            l.telegramReceived(trevent);
    }
}
