/*
 * Bundles a guest count, a BasicStol and a flag for skipping the reservation check as inputs for a
 * function, with the RemoteKonobar supplied afterwards through setKonobar. The values are only
 * stored and returned, never checked.
 */
package hr.taltalix.pos.model.postfunctionarguments;

import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

public class NoviRacunFunkcijaArguments implements FunctionArguments {

	/**
	 * Boxed, so a null count is kept as given and any code unboxing it must handle that.
	 */
	private Integer brojGostiju;
	private BasicStol basicStol;
	private boolean ignoreTableReservationCheck;
	private RemoteKonobar remoteKonobar;

	public NoviRacunFunkcijaArguments(Integer brojGostiju, BasicStol basicStol, boolean ignoreTableReservationCheck) {
		this.brojGostiju = brojGostiju;
		this.basicStol = basicStol;
		this.ignoreTableReservationCheck = ignoreTableReservationCheck;
	}

	public Integer getBrojGostiju() {
		return brojGostiju;
	}

	public BasicStol getBasicStol() {
		return basicStol;
	}

	public boolean isIgnoreTableReservationCheck() {
		return ignoreTableReservationCheck;
	}

	@Override
	public void setKonobar(RemoteKonobar remoteKonobar) {
		this.remoteKonobar = remoteKonobar;
	}

	public RemoteKonobar getRemoteKonobar() {
		return remoteKonobar;
	}
}
