/*
 * Lists one waiter's cancelled bills for one date. Each list, emptiness, navigation and first/last
 * query passes the waiter, then the date, then the bill where there is one. getRacun is overridden
 * as well, so a bill is fetched through the controller together with the waiter.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;

import java.util.Collection;
import java.util.Date;

/**
 * Ponisteni racuni: racuni jednog konobara, za datum.
 */
public class PonisteniRacuniKasaKonobarDataSource extends RacuniDataSource {

	/**
	 * Both filters are final, so an instance always shows the same waiter and date.
	 */
	private final Konobar konobar;
	private final Date datum;

	public PonisteniRacuniKasaKonobarDataSource(KasaController kasaController, Konobar konobar, Date datum) {
		super(kasaController);
		this.konobar = konobar;
		this.datum = datum;
	}

	@Override
	public Collection<Racun> getRacuni() {
		return kasaController.getPonisteniRacuni(konobar, datum);
	}

	@Override
	public boolean isEmpty() {
		return kasaController.isPonisteniRacuniEmpty(konobar, datum);
	}

	@Override
	public Racun getFirstRacun() {
		return kasaController.getFirstPonisteniRacun(konobar, datum);
	}

	@Override
	public Racun getLastRacun() {
		return kasaController.getLastPonisteniRacun(konobar, datum);
	}

	@Override
	public Racun getPreviousRacun(Racun racun) {
		return kasaController.getPreviousPonisteniRacun(konobar, datum, racun);
	}

	@Override
	public Racun getNextRacun(Racun racun) {
		return kasaController.getNextPonisteniRacun(konobar, datum, racun);
	}

	@Override
	public boolean isFirstRacun(Racun racun) {
		return kasaController.isFirstPonisteniRacun(konobar, datum, racun);
	}

	@Override
	public boolean isLastRacun(Racun racun) {
		return kasaController.isLastPonisteniRacun(konobar, datum, racun);
	}

	/**
	 * The date is not passed here. This is the same controller call that the open-bill per-waiter
	 * source makes.
	 */
	@Override
	public Racun getRacun(Racun racun) {
		return kasaController.getRacun(racun, konobar);
	}
}
