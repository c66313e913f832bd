/*
 * Lists the whole till's cancelled bills for one date. Every query hands the stored date to
 * kasaController, so moving through bills stays within that date. In these calls the date comes
 * before the bill, while the open-bill sources pass the bill first.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Racun;

import java.util.Collection;
import java.util.Date;

/**
 * Ponisteni racuni: svi racuni kase, za datum.
 */
public class PonisteniRacuniKasaDataSource extends RacuniDataSource {

	private final Date datum;

	public PonisteniRacuniKasaDataSource(KasaController kasaController, Date datum) {
		super(kasaController);
		this.datum = datum;
	}

	/**
	 * Calls getSviPonisteniRacuni. The per-waiter source calls getPonisteniRacuni with a waiter
	 * argument.
	 */
	@Override
	public Collection<Racun> getRacuni() {
		return kasaController.getSviPonisteniRacuni(datum);
	}

	@Override
	public boolean isEmpty() {
		return kasaController.isPonisteniRacuniEmpty(datum);
	}

	@Override
	public Racun getFirstRacun() {
		return kasaController.getFirstPonisteniRacun(datum);
	}

	@Override
	public Racun getLastRacun() {
		return kasaController.getLastPonisteniRacun(datum);
	}

	@Override
	public Racun getPreviousRacun(Racun racun) {
		return kasaController.getPreviousPonisteniRacun(datum, racun);
	}

	@Override
	public Racun getNextRacun(Racun racun) {
		return kasaController.getNextPonisteniRacun(datum, racun);
	}

	@Override
	public boolean isFirstRacun(Racun racun) {
		return kasaController.isFirstPonisteniRacun(datum, racun);
	}

	@Override
	public boolean isLastRacun(Racun racun) {
		return kasaController.isLastPonisteniRacun(datum, racun);
	}
}
