package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

/**
 * Arguments of cancelling an item: the item and its order; a null order means the bill on the screen.
 */
public class StornoStavkeFunkcijaArguments implements FunctionArguments {

	private Stavka stavka;
	private Racun narudzba;
	private RemoteKonobar remoteKonobar;

	public StornoStavkeFunkcijaArguments(Stavka stavka, Racun narudzba) {
		this.stavka = stavka;
		this.narudzba = narudzba;
	}

	public Stavka getStavka() {
		return stavka;
	}

	public Racun getNarudzba() {
		return narudzba;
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
