package hr.taltalix.pos.model.event;

/**
 * RacunListener koji ne reagira ni na jednu promjenu; podklasa nadjacava samo one koje je zanimaju.
 */
public abstract class RacunAdapter implements RacunListener {

	public void stavkeAdded(RacunStavkeEvent e) {
	}

	public void stavkeRemoved(RacunStavkeEvent e) {
	}

	public void cjenikChanged(RacunEvent e) {
	}

	public void narudzbePrinted(RacunStavkeEvent e) {
	}

	public void komentarAdded(RacunStavkeEvent e) {
	}

	public void kolicinaChanged(RacunStavkeEvent e) {
	}

	public void napomenaNaNarudzbu(RacunEvent e) {
	}

	public void holdStavkeChanged(RacunStavkeEvent e) {
	}

	public void stolicaChanged(RacunStavkeEvent e) {
	}
}
