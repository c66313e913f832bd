/*
 * Holds two read-only flags, valid and active; the no-argument constructor leaves both false until
 * a JSON reader fills the fields.
 */
package hr.taltalix.pos.invoice_preview;

import com.google.gson.annotations.Expose;

/**
 * Odgovor servisa na provjeru flexi kartice.
 */
public class FlexiCardStatus {

	@Expose private boolean valid;
	@Expose private boolean active;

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
