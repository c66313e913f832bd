package hr.taltalix.common.model.event;

/**
 * Failure of a plugin (a payment listener, a card or wristband device) while handling an event.
 * Unchecked, so the event publishers need not declare it.
 */
public class PluginException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PluginException(String message) {
		super(message);
	}

	public PluginException(Throwable cause) {
		super(null == cause ? null : cause.getMessage(), cause);
	}
}
