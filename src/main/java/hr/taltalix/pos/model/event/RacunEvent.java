package hr.taltalix.pos.model.event;

import hr.taltalix.pos.data.Racun;

import java.util.EventObject;

/**
 * Dogadjaj promjene na racunu (npr. promjena cjenika, napomena na narudzbu).
 */
public class RacunEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Racun racun;

	public RacunEvent(Object source, Racun racun) {
		super(source);
		this.racun = racun;
	}

	public Racun getRacun() {
		return racun;
	}
}
