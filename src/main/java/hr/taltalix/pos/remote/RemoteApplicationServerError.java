package hr.taltalix.pos.remote;

/**
 * Posluzitelj za udaljene uredjaje nije moguce stvoriti ili pokrenuti (npr. za kasu vec radi
 * jedan).
 */
public class RemoteApplicationServerError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RemoteApplicationServerError(String message) {
		super(message);
	}

	public RemoteApplicationServerError(String message, Throwable cause) {
		super(message, cause);
	}
}
