package hr.taltalix.pos.remote.requesthandlers.basic;

import hr.taltalix.common.utilities.UtilitiesText;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Failure of a remote request, answered to the client with the given HTTP status and the message
 * as content. Unchecked, so the handler links may throw it from anywhere in the chain.
 */
public class RequestProcessingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int httpStatusCode;

	public RequestProcessingException(int httpStatusCode, String message) {
		super(message);
		this.httpStatusCode = httpStatusCode;
	}

	public RequestProcessingException(int httpStatusCode, String message, Throwable cause) {
		super(message, cause);
		this.httpStatusCode = httpStatusCode;
	}

	public RequestProcessingException(int httpStatusCode, ResourceBundle bundle, String key) {
		super(UtilitiesText.createMessage(bundle, key, ""));
		this.httpStatusCode = httpStatusCode;
	}

	/**
	 * The bundle text is a MessageFormat pattern filled with the arguments.
	 */
	public RequestProcessingException(int httpStatusCode, ResourceBundle bundle, String key, Object... arguments) {
		super(MessageFormat.format(UtilitiesText.createMessage(bundle, key, ""), arguments));
		this.httpStatusCode = httpStatusCode;
	}

	public RequestProcessingException(int httpStatusCode, ResourceBundle bundle, String key, Throwable cause) {
		super(UtilitiesText.createMessage(bundle, key, ""), cause);
		this.httpStatusCode = httpStatusCode;
	}

	public RequestProcessingException(int httpStatusCode, ResourceBundle bundle, String key, Throwable cause, Object... arguments) {
		super(MessageFormat.format(UtilitiesText.createMessage(bundle, key, ""), arguments), cause);
		this.httpStatusCode = httpStatusCode;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}
}
