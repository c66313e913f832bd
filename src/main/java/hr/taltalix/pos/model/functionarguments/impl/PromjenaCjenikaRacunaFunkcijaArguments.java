package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

/**
 * Arguments of changing the price list of the bill: the new price list, whether a prepaid card on the bill forbids the change, and the card number when the change is forced by a prepaid card.
 */
public class PromjenaCjenikaRacunaFunkcijaArguments implements FunctionArguments {

	private Cjenik cjenik;
	private boolean checkPrepaid;
	private String npCard;
	private RemoteKonobar remoteKonobar;

	public PromjenaCjenikaRacunaFunkcijaArguments(Cjenik cjenik, boolean checkPrepaid, String npCard) {
		this.cjenik = cjenik;
		this.checkPrepaid = checkPrepaid;
		this.npCard = npCard;
	}

	public Cjenik getCjenik() {
		return cjenik;
	}

	public boolean isCheckPrepaid() {
		return checkPrepaid;
	}

	public String getNpCard() {
		return npCard;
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
