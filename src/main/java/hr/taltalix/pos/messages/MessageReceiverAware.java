package hr.taltalix.pos.messages;

/**
 * A long-running job that reports its progress to a message receiver (e.g. a progress monitor)
 * once one is given.
 */
public interface MessageReceiverAware {

	void setMessageReceiver(MessageReceiver messageReceiver);
}
