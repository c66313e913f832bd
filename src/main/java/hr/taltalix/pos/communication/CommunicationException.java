package hr.taltalix.pos.communication;

/**
 * Razgovor s vanjskim uređajem ili proxyjem (npr. GAT writer) nije uspio: nema veze, nema odgovora
 * ili se odgovor ne može pročitati. Uzrok, kad postoji, ostaje sačuvan.
 */
public class CommunicationException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommunicationException(String message) {
		super(message);
	}

	public CommunicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
