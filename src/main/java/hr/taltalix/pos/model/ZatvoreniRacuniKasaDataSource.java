/*
 * Serves the closed bills of the whole till for one date to anything that reads a
 * RacuniDataSource. Every query, including first, last, previous and next navigation, is passed
 * straight to KasaController with the stored date. No list is kept here, so each call sees the
 * controller's current data.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunSNaplatom;

import java.util.Collection;
import java.util.Date;

/**
 * Zatvoreni racuni: svi racuni kase, za datum.
 */
public class ZatvoreniRacuniKasaDataSource extends RacuniDataSource {

	/**
	 * Set once in the constructor; every lookup below is scoped to this date.
	 */
	private final Date datum;

	public ZatvoreniRacuniKasaDataSource(KasaController kasaController, Date datum) {
		super(kasaController);
		this.datum = datum;
	}

	@Override
	public Collection<Racun> getRacuni() {
		return kasaController.getSviZatvoreniRacuni(datum);
	}

	@Override
	public Collection<RacunSNaplatom> getRacuniSNaplatom() {
		return kasaController.getSviZatvoreniRacuniSPrvomNaplatom(datum);
	}

	@Override
	public boolean isEmpty() {
		return kasaController.isZatvoreniRacuniEmpty(datum);
	}

	@Override
	public Racun getFirstRacun() {
		return kasaController.getFirstZatvoreniRacun(datum);
	}

	@Override
	public Racun getLastRacun() {
		return kasaController.getLastZatvoreniRacun(datum);
	}

	/**
	 * The neighbour is found by the controller within the same date, using the given bill as the
	 * anchor.
	 */
	@Override
	public Racun getPreviousRacun(Racun racun) {
		return kasaController.getPreviousZatvoreniRacun(datum, racun);
	}

	@Override
	public Racun getNextRacun(Racun racun) {
		return kasaController.getNextZatvoreniRacun(datum, racun);
	}

	@Override
	public boolean isFirstRacun(Racun racun) {
		return kasaController.isFirstZatvoreniRacun(datum, racun);
	}

	@Override
	public boolean isLastRacun(Racun racun) {
		return kasaController.isLastZatvoreniRacun(datum, racun);
	}
}
