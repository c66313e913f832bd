/*
 * Unchecked exception for an object in an invalid state, offering the usual message and cause
 * constructors without extra fields.
 */
package hr.taltalix.common.processor;

public class IllegalObjectStateException extends RuntimeException {

	public IllegalObjectStateException() {
	}

	public IllegalObjectStateException(Throwable cause) {
		super(cause);
	}

	public IllegalObjectStateException(String message) {
		super(message);
	}

	public IllegalObjectStateException(String message, Throwable cause) {
		super(message, cause);
	}
}
