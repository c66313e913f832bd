package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

/**
 * Arguments of taking over the master data: none besides the remote waiter.
 */
public class PrihvatMaticnihPodatakaFunkcijaArguments implements FunctionArguments {

	private RemoteKonobar remoteKonobar;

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
