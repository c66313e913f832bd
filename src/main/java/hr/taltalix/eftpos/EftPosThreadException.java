package hr.taltalix.eftpos;

/**
 * Greska EFT POS uredjaja: transakcija EFT POS uredjaja je vec u tijeku ili prekinuta.
 */
public class EftPosThreadException extends Exception {

	private static final long serialVersionUID = 1L;

	public EftPosThreadException(String message) {
		super(message);
	}

	public EftPosThreadException(String message, Throwable cause) {
		super(message, cause);
	}
}
