/*
 * Lists a till's open bills, optionally for one table. Every query hands the stored table to the
 * kasaController inherited from RacuniDataSource. The list, the emptiness test, first, last,
 * previous, next and the first/last checks all use the same table, so moving through bills stays
 * inside that table, or spans all tables when stol is null.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Racun;

import java.util.Collection;

/**
 * Otvoreni racuni: svi racuni kase, za stol (null = svi stolovi).
 */
public class OtvoreniRacuniKasaDataSource extends RacuniDataSource {

	/**
	 * Final, so one instance always filters by the same table.
	 */
	private final BasicStol stol;

	public OtvoreniRacuniKasaDataSource(KasaController kasaController, BasicStol stol) {
		super(kasaController);
		this.stol = stol;
	}

	@Override
	public Collection<Racun> getRacuni() {
		return kasaController.getOtvoreniRacuni(stol);
	}

	@Override
	public boolean isEmpty() {
		return kasaController.isOtvoreniRacuniEmpty(stol);
	}

	@Override
	public Racun getFirstRacun() {
		return kasaController.getFirstOtvoreniRacun(stol);
	}

	@Override
	public Racun getLastRacun() {
		return kasaController.getLastOtvoreniRacun(stol);
	}

	@Override
	public Racun getPreviousRacun(Racun racun) {
		return kasaController.getPreviousOtvoreniRacun(racun, stol);
	}

	@Override
	public Racun getNextRacun(Racun racun) {
		return kasaController.getNextOtvoreniRacun(racun, stol);
	}

	@Override
	public boolean isFirstRacun(Racun racun) {
		return kasaController.isFirstOtvoreniRacun(racun, stol);
	}

	@Override
	public boolean isLastRacun(Racun racun) {
		return kasaController.isLastOtvoreniRacun(racun, stol);
	}
}
