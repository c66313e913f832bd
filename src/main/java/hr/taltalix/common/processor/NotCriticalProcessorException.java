/*
 * Unchecked exception whose bundle constructor builds its message by passing the bundle, the key
 * and an empty string to UtilitiesText.createMessage.
 */
package hr.taltalix.common.processor;

import hr.taltalix.common.utilities.UtilitiesText;

import java.util.ResourceBundle;

public class NotCriticalProcessorException extends RuntimeException {

	public NotCriticalProcessorException(Throwable cause) {
		super(cause);
	}

	public NotCriticalProcessorException(ResourceBundle bundle,String key) {
		super(UtilitiesText.createMessage(bundle, key, ""));
	}
	public NotCriticalProcessorException(String message, Throwable cause) {
		super(message, cause);
	}
}
