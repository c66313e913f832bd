/*
 * Lists one waiter's open bills, optionally for one table. Every query passes both the waiter and
 * the table to kasaController, so listing and moving first, last, previous and next stay inside
 * that waiter's bills. This source also overrides getRacun, which the till-wide open-bill source
 * does not.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;

import java.util.Collection;

/**
 * Otvoreni racuni: racuni jednog konobara, za stol (null = svi stolovi).
 */
public class OtvoreniRacuniKasaKonobarDataSource extends RacuniDataSource {

	/**
	 * Both filters are final and fixed for the life of the instance.
	 */
	private final Konobar konobar;
	private final BasicStol stol;

	public OtvoreniRacuniKasaKonobarDataSource(KasaController kasaController, Konobar konobar, BasicStol stol) {
		super(kasaController);
		this.konobar = konobar;
		this.stol = stol;
	}

	@Override
	public Collection<Racun> getRacuni() {
		return kasaController.getOtvoreniRacuni(konobar, stol);
	}

	@Override
	public boolean isEmpty() {
		return kasaController.isOtvoreniRacuniEmpty(konobar, stol);
	}

	@Override
	public Racun getFirstRacun() {
		return kasaController.getFirstOtvoreniRacun(konobar, stol);
	}

	@Override
	public Racun getLastRacun() {
		return kasaController.getLastOtvoreniRacun(konobar, stol);
	}

	@Override
	public Racun getPreviousRacun(Racun racun) {
		return kasaController.getPreviousOtvoreniRacun(racun, konobar, stol);
	}

	@Override
	public Racun getNextRacun(Racun racun) {
		return kasaController.getNextOtvoreniRacun(racun, konobar, stol);
	}

	@Override
	public boolean isFirstRacun(Racun racun) {
		return kasaController.isFirstOtvoreniRacun(racun, konobar, stol);
	}

	@Override
	public boolean isLastRacun(Racun racun) {
		return kasaController.isLastOtvoreniRacun(racun, konobar, stol);
	}

	/**
	 * Only the bill and the waiter are passed here, not the table, so this lookup is not narrowed
	 * to stol.
	 */
	@Override
	public Racun getRacun(Racun racun) {
		return kasaController.getRacun(racun, konobar);
	}
}
