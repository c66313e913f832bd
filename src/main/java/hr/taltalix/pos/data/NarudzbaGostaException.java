/*
 * Carries a user message looked up by bundle key and, optionally, the ErrorDataNarudzbi for the
 * faulty items. The varargs constructor leaves that data null, so callers of getErrorDataNarudzbi
 * must check for null.
 */
package hr.taltalix.pos.data;

import hr.taltalix.pos.guestordering.ErrorDataNarudzbi;

import java.util.ResourceBundle;

/**
 * Narudzbu gosta (PSO) nije moguce preuzeti; uz poruku moze nositi popis neispravnih stavki.
 */
public class NarudzbaGostaException extends UserException {

	private static final long serialVersionUID = 1L;

	private final ErrorDataNarudzbi errorDataNarudzbi;

	public NarudzbaGostaException(ResourceBundle bundle, String bundleKey, Object... arguments) {
		super(bundle, bundleKey, arguments);
		this.errorDataNarudzbi = null;
	}

	/**
	 * This form formats the bundle message without arguments.
	 */
	public NarudzbaGostaException(ResourceBundle bundle, String bundleKey, ErrorDataNarudzbi errorDataNarudzbi) {
		super(bundle, bundleKey);
		this.errorDataNarudzbi = errorDataNarudzbi;
	}

	public ErrorDataNarudzbi getErrorDataNarudzbi() {
		return errorDataNarudzbi;
	}
}
