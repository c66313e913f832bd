/*
 * Holds the inputs for one function call on a Racun: a table number, a chair number and a flag for
 * skipping the table reservation check. The class only stores and returns these values.
 */
package hr.taltalix.pos.model.postfunctionarguments;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

public class DodajStoluFunkcijaArguments implements FunctionArguments{

	private Racun narudzba;
	/**
	 * Boxed types let the table and chair numbers be null, and nothing here rejects that.
	 */
	private Integer brojStola;
	private Integer brojStolice;
	private boolean ignoreTableReservationCheck;
	/**
	 * The constructor leaves this null, so getRemoteKonobar returns null until setKonobar has run.
	 */
	private RemoteKonobar remoteKonobar;

	public DodajStoluFunkcijaArguments(Racun narudzba, Integer brojStola, Integer brojStolice, boolean ignoreTableReservationCheck) {
		this.narudzba = narudzba;
		this.brojStola = brojStola;
		this.brojStolice = brojStolice;
		this.ignoreTableReservationCheck = ignoreTableReservationCheck;
	}

	public Racun getNarudzba () {
		return narudzba;
	}
	public Integer getBrojStola() {
		return brojStola;
	}
	public Integer getBrojStolice() { return brojStolice; }

	public boolean isIgnoreTableReservationCheck() {
		return ignoreTableReservationCheck;
	}

	public RemoteKonobar getRemoteKonobar() {
		return remoteKonobar;
	}

	@Override
	public void setKonobar(RemoteKonobar remoteKonobar) {
		this.remoteKonobar = remoteKonobar;
	}
}
