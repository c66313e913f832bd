package hr.taltalix.pos.model;

import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunSNaplatom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Izvor racuna koje RacuniController prikazuje u jednom od nacina rada (otvoreni, zatvoreni,
 * stornirani, ponisteni racuni; svi racuni kase ili samo racuni konobara). Svaki izvor pita
 * KasaController za svoj skup racuna i za kretanje po njemu.
 */
public abstract class RacuniDataSource {

	protected final KasaController kasaController;

	protected RacuniDataSource(KasaController kasaController) {
		this.kasaController = kasaController;
	}

	public abstract Collection<Racun> getRacuni();

	/**
	 * Racuni s naplatama; izvor cijim racunima naplata nije pridruzena (otvoreni, ponisteni)
	 * vraca svoje racune bez naplata.
	 */
	public Collection<RacunSNaplatom> getRacuniSNaplatom() {
		List<RacunSNaplatom> racuniSNaplatom = new ArrayList<RacunSNaplatom>();
		for (Racun racun : getRacuni()) {
			racuniSNaplatom.add(new RacunSNaplatom(racun, Collections.<NaplataRacuna>emptyList()));
		}
		return racuniSNaplatom;
	}

	public abstract boolean isEmpty();

	public abstract Racun getFirstRacun();

	public abstract Racun getLastRacun();

	public abstract Racun getPreviousRacun(Racun racun);

	public abstract Racun getNextRacun(Racun racun);

	public abstract boolean isFirstRacun(Racun racun);

	public abstract boolean isLastRacun(Racun racun);

	/**
	 * Svjezi primjerak racuna iz baze (npr. nakon promjene stavki).
	 */
	public Racun getRacun(Racun racun) {
		return kasaController.getRacun(racun);
	}
}
