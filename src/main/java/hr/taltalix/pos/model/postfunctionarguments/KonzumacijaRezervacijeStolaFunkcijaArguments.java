/*
 * Carries a RezervacijaStola and a flag for skipping the table check into a function. The
 * RemoteKonobar comes later through setKonobar, as FunctionArguments requires.
 */
package hr.taltalix.pos.model.postfunctionarguments;

import hr.taltalix.pos.data.RezervacijaStola;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

public class KonzumacijaRezervacijeStolaFunkcijaArguments implements FunctionArguments {

	private RezervacijaStola reservation;
	private boolean ignoreTableCheck;
	private RemoteKonobar remoteKonobar;

	public KonzumacijaRezervacijeStolaFunkcijaArguments(RezervacijaStola reservation, boolean ignoreTableCheck) {
		this.reservation = reservation;
		this.ignoreTableCheck = ignoreTableCheck;
	}

	public RezervacijaStola getReservation() {
		return reservation;
	}

	public boolean isIgnoreTableCheck() {
		return ignoreTableCheck;
	}

	@Override
	public void setKonobar(RemoteKonobar remoteKonobar) {
		this.remoteKonobar = remoteKonobar;
	}

	/**
	 * Returns null until setKonobar has stored a value, since the constructor leaves the field
	 * unset.
	 */
	public RemoteKonobar getRemoteKonobar() {
		return remoteKonobar;
	}
}
