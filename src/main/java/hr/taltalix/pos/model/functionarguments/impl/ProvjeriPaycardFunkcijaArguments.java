package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

/**
 * Arguments of checking a pay card: the card, set after the arguments are built.
 */
public class ProvjeriPaycardFunkcijaArguments implements FunctionArguments {

	private PayCard payCard;
	private RemoteKonobar remoteKonobar;

	public ProvjeriPaycardFunkcijaArguments() {
	}

	public PayCard getPayCard() {
		return payCard;
	}

	public void setPayCard(PayCard payCard) {
		this.payCard = payCard;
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
