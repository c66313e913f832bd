package hr.taltalix.pos;

/**
 * No subject (logged-on principal) is available for the action, e.g. the till's security context
 * has no waiter.
 */
public class NoSubjectException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NoSubjectException() {
		super("Nema prijavljenog korisnika");
	}

	public NoSubjectException(String message) {
		super(message);
	}
}
