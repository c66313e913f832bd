/*
 * Carries the new working date to StanjeBlagajneListener. The Date reference is stored as given,
 * so the source and the listeners share one object.
 */
package hr.taltalix.pos.model.event;

import java.util.Date;
import java.util.EventObject;

/**
 * Dogadjaj promjene datuma rada blagajne.
 */
public class DatumEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Date datum;

	public DatumEvent(Object source, Date datum) {
		super(source);
		this.datum = datum;
	}

	public Date getDatum() {
		return datum;
	}
}
