package hr.taltalix.wizard;

import java.util.EventObject;

/**
 * Dogadjaj carobnjaka (wizarda): zavrsen ili prekinut. Izvor je carobnjak koji ga salje.
 */
public class WizardEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public WizardEvent(Object source) {
		super(source);
	}
}
