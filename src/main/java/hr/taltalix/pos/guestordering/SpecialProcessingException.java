package hr.taltalix.pos.guestordering;

/**
 * A guest order request that the till cannot process as asked (it conflicts with the order's
 * state); the remote handler answers it with 409 Conflict.
 */
public class SpecialProcessingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SpecialProcessingException(String message) {
		super(message);
	}

	public SpecialProcessingException(String message, Throwable cause) {
		super(message, cause);
	}
}
