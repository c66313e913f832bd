package hr.taltalix.pos.data;

/**
 * Prekida tijek bez poruke korisniku: korisnik je vec obavijesten, pozivatelj je samo hvata.
 */
public class IgnoreException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public IgnoreException(String message) {
		super(message);
	}
}
