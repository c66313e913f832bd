package hr.taltalix.pos.pms;

/**
 * Unchecked failure while exchanging a message with a hotel system (PMS): the message could not
 * be sent or no answer came back.
 */
public class MessageException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MessageException(String message) {
		super(message);
	}

	public MessageException(String message, Throwable cause) {
		super(message, cause);
	}
}
