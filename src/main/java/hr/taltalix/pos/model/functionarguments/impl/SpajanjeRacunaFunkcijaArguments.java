package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Collection;

/**
 * Arguments of joining bills: the bills to join.
 */
public class SpajanjeRacunaFunkcijaArguments implements FunctionArguments {

	private Collection<Racun> racuni;
	private RemoteKonobar remoteKonobar;

	public SpajanjeRacunaFunkcijaArguments(Collection<Racun> racuni) {
		this.racuni = racuni;
	}

	public Collection<Racun> getRacuni() {
		return racuni;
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
