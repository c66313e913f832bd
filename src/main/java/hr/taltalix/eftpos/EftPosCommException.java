package hr.taltalix.eftpos;

/**
 * Greska EFT POS uredjaja: komunikacija s EFT POS uredjajem nije uspjela.
 */
public class EftPosCommException extends Exception {

	private static final long serialVersionUID = 1L;

	public EftPosCommException(String message) {
		super(message);
	}

	public EftPosCommException(String message, Throwable cause) {
		super(message, cause);
	}
}
