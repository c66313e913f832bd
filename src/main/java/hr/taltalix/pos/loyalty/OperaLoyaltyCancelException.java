package hr.taltalix.pos.loyalty;

/**
 * Koristenje Opera loyalty kartice na racunu je odustano (gost ili konobar nije potvrdio iznos
 * popusta), pa se naplata ne nastavlja.
 */
public class OperaLoyaltyCancelException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public OperaLoyaltyCancelException(String message) {
		super(message);
	}
}
