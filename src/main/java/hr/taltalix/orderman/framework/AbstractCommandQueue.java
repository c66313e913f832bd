package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.driver.TelegramReceiverClient;
import hr.taltalix.orderman.driver.TelegramSender;

/**
 * OMAN command queue container.
 */
public abstract class AbstractCommandQueue implements CommandQueue {

    /**
     * Neither field is set by this class. Both stay null until injected, as
     * BaseStation.createCommandQueue does for every queue it creates.
     */
    protected TelegramSender sender;
    protected TelegramReceiverClient receiver;

    /**
     * Gets sender.
     *
     * @return sender.
     */
    public TelegramSender getSender() {
        return sender;
    }

    /**
     * Sets sender.
     *
     * @param sender sender.
     */
    public void setSender(TelegramSender sender) {
        this.sender = sender;
    }


    /**
     * Gets receiver.
     *
     * @return receiver.
     */
    public TelegramReceiverClient getReceiver() {
        return receiver;
    }

    /**
     * Sets receiver.
     *
     * @param receiver receiver.
     */
    public void setReceiver(TelegramReceiverClient receiver) {
        this.receiver = receiver;
    }

}
