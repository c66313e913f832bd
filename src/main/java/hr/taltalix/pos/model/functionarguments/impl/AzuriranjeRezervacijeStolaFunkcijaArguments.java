package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.pos.data.RezervacijaStola;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

/**
 * Arguments of updating a table reservation: the reservation.
 */
public class AzuriranjeRezervacijeStolaFunkcijaArguments implements FunctionArguments {

	private RezervacijaStola rezervacijaStola;
	private RemoteKonobar remoteKonobar;

	public AzuriranjeRezervacijeStolaFunkcijaArguments(RezervacijaStola rezervacijaStola) {
		this.rezervacijaStola = rezervacijaStola;
	}

	public RezervacijaStola getRezervacijaStola() {
		return rezervacijaStola;
	}

	@Override
	public void setKonobar(RemoteKonobar remoteKonobar) {
		this.remoteKonobar = remoteKonobar;
	}

	/**
	 * The remote waiter the function runs for; null when it runs on the till itself.
	 */
	public RemoteKonobar getRemoteKonobar() {
		return remoteKonobar;
	}
}
