/*
 * Data source over the reversed bills of the whole till for one date. Each method forwards to the
 * matching KasaController lookup with the date fixed at construction. Listing, emptiness and
 * first, last, previous and next navigation therefore all work over the same set of bills.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunSNaplatom;

import java.util.Collection;
import java.util.Date;

/**
 * Stornirani racuni: svi racuni kase, za datum.
 */
public class StorniraniRacuniKasaDataSource extends RacuniDataSource {

	/**
	 * Fixed at construction; every lookup is made for this date.
	 */
	private final Date datum;

	public StorniraniRacuniKasaDataSource(KasaController kasaController, Date datum) {
		super(kasaController);
		this.datum = datum;
	}

	@Override
	public Collection<Racun> getRacuni() {
		return kasaController.getSviStorniraniRacuni(datum);
	}

	@Override
	public Collection<RacunSNaplatom> getRacuniSNaplatom() {
		return kasaController.getSviStorniraniRacuniSNaplatom(datum);
	}

	@Override
	public boolean isEmpty() {
		return kasaController.isStorniraniRacuniEmpty(datum);
	}

	@Override
	public Racun getFirstRacun() {
		return kasaController.getFirstStorniraniRacun(datum);
	}

	@Override
	public Racun getLastRacun() {
		return kasaController.getLastStorniraniRacun(datum);
	}

	@Override
	public Racun getPreviousRacun(Racun racun) {
		// The neighbour is found relative to the given bill within this date's reversed bills; the
		// next-bill lookup works the same way.
		return kasaController.getPreviousStorniraniRacun(datum, racun);
	}

	@Override
	public Racun getNextRacun(Racun racun) {
		return kasaController.getNextStorniraniRacun(datum, racun);
	}

	@Override
	public boolean isFirstRacun(Racun racun) {
		return kasaController.isFirstStorniraniRacun(datum, racun);
	}

	@Override
	public boolean isLastRacun(Racun racun) {
		return kasaController.isLastStorniraniRacun(datum, racun);
	}
}
