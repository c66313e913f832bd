package hr.taltalix.pos.model.event;

import java.util.EventListener;

/**
 * Obavijesti o promjenama na racunu i njegovim stavkama (KasaController ih salje svim
 * registriranim slusacima).
 */
public interface RacunListener extends EventListener {

	void stavkeAdded(RacunStavkeEvent e);

	void stavkeRemoved(RacunStavkeEvent e);

	void cjenikChanged(RacunEvent e);

	void narudzbePrinted(RacunStavkeEvent e);

	void komentarAdded(RacunStavkeEvent e);

	void kolicinaChanged(RacunStavkeEvent e);

	void napomenaNaNarudzbu(RacunEvent e);

	void holdStavkeChanged(RacunStavkeEvent e);

	void stolicaChanged(RacunStavkeEvent e);
}
