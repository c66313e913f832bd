package hr.taltalix.pos.invoice_preview;

/**
 * Odgovor servisa na provjeru flexi kartice.
 */
public class FlexiCardStatus {

	private boolean valid;
	private boolean active;

	public FlexiCardStatus() {
	}

	public FlexiCardStatus(boolean valid, boolean active) {
		this.valid = valid;
		this.active = active;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isActive() {
		return active;
	}
}
