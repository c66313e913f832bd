package hr.taltalix.pos.naplata.listener;

/**
 * Saving the payment charged to a wellness wristband is cancelled; the reason tells why (e.g. the
 * wristband does not cover the amount). Unchecked, so it passes through the function that runs
 * the charge.
 */
public class CancelSnimanjeNarukviceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Why saving was cancelled.
	 */
	public enum CANCEL_SNIMANJE_EXCEPTION_REASONS {
		/** The wristband's balance does not cover the amount. */
		NEDOVOLJAN_IZNOS
	}

	private final CANCEL_SNIMANJE_EXCEPTION_REASONS reason;

	public CancelSnimanjeNarukviceException(CANCEL_SNIMANJE_EXCEPTION_REASONS reason, String message) {
		super(message);
		this.reason = reason;
	}

	public CANCEL_SNIMANJE_EXCEPTION_REASONS getReason() {
		return reason;
	}
}
