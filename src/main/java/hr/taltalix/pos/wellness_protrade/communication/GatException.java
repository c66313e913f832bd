package hr.taltalix.pos.wellness_protrade.communication;

/**
 * GAT writer je odgovorio greškom: pozitivni kod iz elementa errorcode i tekst iz errormessage.
 */
public class GatException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public GatException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
