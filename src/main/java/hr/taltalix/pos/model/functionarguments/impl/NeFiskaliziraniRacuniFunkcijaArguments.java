package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

/**
 * Arguments of the list of bills not yet fiscalised.
 */
public class NeFiskaliziraniRacuniFunkcijaArguments implements FunctionArguments {

	private boolean status;
	private RemoteKonobar remoteKonobar;

	public NeFiskaliziraniRacuniFunkcijaArguments(boolean status) {
		this.status = status;
	}

	/**
	 * The list is opened as a status check (e.g. when the till opens).
	 */
	public boolean isStatus() {
		return status;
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
