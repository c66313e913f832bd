package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

/**
 * Arguments of the terminal's confirmation of a bill.
 */
public class TerminalRacunConfirmationFunkcijaArguments implements FunctionArguments {

	private Racun racun;
	private RacunPrinter racunPrinter;
	private RemoteKonobar remoteKonobar;

	public TerminalRacunConfirmationFunkcijaArguments(Racun racun, RacunPrinter racunPrinter) {
		this.racun = racun;
		this.racunPrinter = racunPrinter;
	}

	public Racun getRacun() {
		return racun;
	}

	public RacunPrinter getRacunPrinter() {
		return racunPrinter;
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
