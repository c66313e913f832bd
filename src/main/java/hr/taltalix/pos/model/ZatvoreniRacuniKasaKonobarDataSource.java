/*
 * Gives the same closed-bill queries as the whole-till source, narrowed to one waiter. Each
 * RacuniDataSource call goes to KasaController with the stored waiter and date, so navigating
 * between bills stays within that waiter's bills of that day. Looking up a single bill through
 * getRacun also passes the waiter along.
 */
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunSNaplatom;

import java.util.Collection;
import java.util.Date;

/**
 * Zatvoreni racuni: racuni jednog konobara, za datum.
 */
public class ZatvoreniRacuniKasaKonobarDataSource extends RacuniDataSource {

	/**
	 * Waiter and date together select the bills, and neither changes after construction.
	 */
	private final Konobar konobar;
	private final Date datum;

	public ZatvoreniRacuniKasaKonobarDataSource(KasaController kasaController, Konobar konobar, Date datum) {
		super(kasaController);
		this.konobar = konobar;
		this.datum = datum;
	}

	@Override
	public Collection<Racun> getRacuni() {
		return kasaController.getZatvoreniRacuni(konobar, datum);
	}

	@Override
	public Collection<RacunSNaplatom> getRacuniSNaplatom() {
		return kasaController.getZatvoreneRacuneSNaplatom(konobar, datum);
	}

	@Override
	public boolean isEmpty() {
		return kasaController.isZatvoreniRacuniEmpty(konobar, datum);
	}

	@Override
	public Racun getFirstRacun() {
		return kasaController.getFirstZatvoreniRacun(konobar, datum);
	}

	@Override
	public Racun getLastRacun() {
		return kasaController.getLastZatvoreniRacun(konobar, datum);
	}

	/**
	 * Previous and next are resolved by the controller inside the waiter-and-date scope, so
	 * stepping never lands on another waiter's bill.
	 */
	@Override
	public Racun getPreviousRacun(Racun racun) {
		return kasaController.getPreviousZatvoreniRacun(konobar, datum, racun);
	}

	@Override
	public Racun getNextRacun(Racun racun) {
		return kasaController.getNextZatvoreniRacun(konobar, datum, racun);
	}

	@Override
	public boolean isFirstRacun(Racun racun) {
		return kasaController.isFirstZatvoreniRacun(konobar, datum, racun);
	}

	@Override
	public boolean isLastRacun(Racun racun) {
		return kasaController.isLastZatvoreniRacun(konobar, datum, racun);
	}

	/**
	 * The waiter is handed to the controller together with the bill, so the lookup runs in this
	 * waiter's scope.
	 */
	@Override
	public Racun getRacun(Racun racun) {
		return kasaController.getRacun(racun, konobar);
	}
}
