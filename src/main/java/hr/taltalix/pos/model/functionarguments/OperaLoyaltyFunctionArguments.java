package hr.taltalix.pos.model.functionarguments;

import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

/**
 * Arguments of the Opera loyalty call: the loyalty (card) number of the guest.
 */
public class OperaLoyaltyFunctionArguments implements FunctionArguments {

	private String loyaltyNumber;
	private RemoteKonobar remoteKonobar;

	public OperaLoyaltyFunctionArguments(String loyaltyNumber) {
		this.loyaltyNumber = loyaltyNumber;
	}

	public String getLoyaltyNumber() {
		return loyaltyNumber;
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
