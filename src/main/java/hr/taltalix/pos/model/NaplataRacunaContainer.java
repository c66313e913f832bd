package hr.taltalix.pos.model;

import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;

/**
 * Drzi racun koji se naplacuje i naplatu koja se upravo unosi (npr. panel naplate), za akcije
 * plugina naplate.
 */
public interface NaplataRacunaContainer {

	NaplataRacuna getNaplataRacuna();

	Racun getRacun();
}
