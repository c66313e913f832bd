package hr.taltalix.pos.model;

import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Stavka;

/**
 * Dodaje prilog (artikal cjenika) uz stavku racuna.
 */
public interface AddPrilogProcessor extends RacunProcessor {

	void setStavka(Stavka stavka);

	void setArtikalCjenika(ArtikalCjenika artikalCjenika);
}
