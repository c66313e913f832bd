/*
 * Extends RacunProcessor with a setter for a paid flag.
 */
package hr.taltalix.pos.model;

public interface LockAsPaidProcessor extends RacunProcessor {
	void setPaid(boolean paid);
}
