package hr.taltalix.eftpos;

/**
 * Greska EFT POS uredjaja: neispravni podaci transakcije EFT POS uredjaja.
 */
public class EftPosInvalidDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public EftPosInvalidDataException(String message) {
		super(message);
	}

	public EftPosInvalidDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
