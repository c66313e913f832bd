package hr.taltalix.pos.messages;

/**
 * Receives the messages a long-running job posts while it works, e.g. a progress dialog.
 */
public interface MessageReceiver {

	void post(Message message);
}
