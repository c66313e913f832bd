package hr.taltalix.pos;

/**
 * The waiter is already logged on (on another device) and cannot log on again.
 */
public class AlreadyLoggedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AlreadyLoggedException() {
		super("Konobar je ve\u0107 prijavljen");
	}

	public AlreadyLoggedException(String message) {
		super(message);
	}
}
