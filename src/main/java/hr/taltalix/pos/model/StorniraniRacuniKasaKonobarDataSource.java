/*
 * Data source over the reversed bills of one waiter for one date. Each method forwards to the
 * KasaController lookup that takes the waiter and the date, both fixed at construction. Listing,
 * emptiness and first, last, previous and next navigation therefore all stay within that waiter's
 * bills.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunSNaplatom;

import java.util.Collection;
import java.util.Date;

/**
 * Stornirani racuni: racuni jednog konobara, za datum.
 */
public class StorniraniRacuniKasaKonobarDataSource extends RacuniDataSource {

	/**
	 * Fixed at construction and passed with datum to every lookup, narrowing the till-wide set to
	 * this waiter.
	 */
	private final Konobar konobar;
	private final Date datum;

	public StorniraniRacuniKasaKonobarDataSource(KasaController kasaController, Konobar konobar, Date datum) {
		super(kasaController);
		this.konobar = konobar;
		this.datum = datum;
	}

	@Override
	public Collection<Racun> getRacuni() {
		return kasaController.getStorniraniRacuni(konobar, datum);
	}

	@Override
	public Collection<RacunSNaplatom> getRacuniSNaplatom() {
		return kasaController.getStorniraniRacuniSNaplatom(konobar, datum);
	}

	@Override
	public boolean isEmpty() {
		return kasaController.isStorniraniRacuniEmpty(konobar, datum);
	}

	@Override
	public Racun getFirstRacun() {
		return kasaController.getFirstStorniraniRacun(konobar, datum);
	}

	@Override
	public Racun getLastRacun() {
		return kasaController.getLastStorniraniRacun(konobar, datum);
	}

	@Override
	public Racun getPreviousRacun(Racun racun) {
		return kasaController.getPreviousStorniraniRacun(konobar, datum, racun);
	}

	@Override
	public Racun getNextRacun(Racun racun) {
		return kasaController.getNextStorniraniRacun(konobar, datum, racun);
	}

	@Override
	public boolean isFirstRacun(Racun racun) {
		return kasaController.isFirstStorniraniRacun(konobar, datum, racun);
	}

	@Override
	public boolean isLastRacun(Racun racun) {
		return kasaController.isLastStorniraniRacun(konobar, datum, racun);
	}

	/**
	 * Unlike the till-wide source, this one overrides getRacun and passes the waiter along with
	 * the bill to the controller.
	 */
	@Override
	public Racun getRacun(Racun racun) {
		return kasaController.getRacun(racun, konobar);
	}
}
