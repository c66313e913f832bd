package hr.taltalix.pos.model.event;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;

/**
 * Dogadjaj promjene stavaka racuna (dodane, uklonjene, isprintane narudzbe, kolicina...).
 * Racun moze biti null kad se dogadjaj odnosi samo na stavke.
 */
public class RacunStavkeEvent extends RacunEvent {

	private static final long serialVersionUID = 1L;

	private final Stavka[] stavke;

	public RacunStavkeEvent(Object source, Racun racun, Stavka[] stavke) {
		super(source, racun);
		this.stavke = stavke;
	}

	public RacunStavkeEvent(Object source, Stavka[] stavke) {
		this(source, null, stavke);
	}

	public Stavka[] getStavke() {
		return stavke;
	}
}
