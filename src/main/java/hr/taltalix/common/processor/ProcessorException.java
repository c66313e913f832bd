/*
 * Unchecked exception, even though Processor lists it in throws clauses. Its bundle constructors
 * take the message text from UtilitiesText.createMessage and, when arguments are given, fill its
 * placeholders through MessageFormat.
 */
package hr.taltalix.common.processor;

import hr.taltalix.common.utilities.UtilitiesText;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ProcessorException extends RuntimeException {

	public ProcessorException() {
	}

	public ProcessorException(Throwable cause) {
		super(cause);
	}

	public ProcessorException(String message) {
		super(message);
	}

	public ProcessorException(ResourceBundle bundle,String key, Object... arguments) {
		// For example, the text "File {0} failed" with argument "a.txt" gives "File a.txt failed";
		// MessageFormat leaves placeholders without an argument as written and treats single
		// quotes as escapes.
		super( MessageFormat.format(UtilitiesText.createMessage(bundle, key, ""),arguments)  );
	}

	public ProcessorException(ResourceBundle bundle,String key, Throwable cause, Object... arguments) {
		super(MessageFormat.format(UtilitiesText.createMessage(bundle, key, ""),arguments), cause);
	}

	public ProcessorException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProcessorException(ResourceBundle bundle,String key, Throwable cause) {
		super(UtilitiesText.createMessage(bundle, key, ""), cause);
	}
}
