package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

/**
 * Arguments of setting the price list from a card: the card number, the price list it gives and the order; on the till they stay empty and the function reads the card itself.
 */
public class PostaviCjenikSaKarticeFunkcijaArguments implements FunctionArguments {

	private String brojKartice;
	private Cjenik cjenik;
	private Racun narudzba;
	private RemoteKonobar remoteKonobar;

	public PostaviCjenikSaKarticeFunkcijaArguments(String brojKartice, Cjenik cjenik, Racun narudzba) {
		this.brojKartice = brojKartice;
		this.cjenik = cjenik;
		this.narudzba = narudzba;
	}

	public String getBrojKartice() {
		return brojKartice;
	}

	public Cjenik getCjenik() {
		return cjenik;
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
