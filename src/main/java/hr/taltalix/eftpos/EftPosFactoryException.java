package hr.taltalix.eftpos;

/**
 * Greska EFT POS tvornice: transakciju ili uredjaj nije moguce stvoriti.
 */
public class EftPosFactoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public EftPosFactoryException(String message) {
		super(message);
	}

	public EftPosFactoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
