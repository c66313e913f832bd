package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

/**
 * Arguments of adding side dishes to an item: the item.
 */
public class PrilogStavkeFunkcijaArguments implements FunctionArguments {

	private Stavka stavka;
	private RemoteKonobar remoteKonobar;

	public PrilogStavkeFunkcijaArguments(Stavka stavka) {
		this.stavka = stavka;
	}

	public Stavka getStavka() {
		return stavka;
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
