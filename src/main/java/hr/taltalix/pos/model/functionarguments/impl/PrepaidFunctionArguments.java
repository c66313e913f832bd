package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

/**
 * Arguments of a prepaid card action: the action type, whether the funds are returned, the card number and the bill.
 */
public class PrepaidFunctionArguments implements FunctionArguments {

	private int prepaidActionType;
	private boolean povratSredstava;
	private String cardNumber;
	private Racun racun;
	private RemoteKonobar remoteKonobar;

	public PrepaidFunctionArguments(int prepaidActionType, boolean povratSredstava, String cardNumber, Racun racun) {
		this.prepaidActionType = prepaidActionType;
		this.povratSredstava = povratSredstava;
		this.cardNumber = cardNumber;
		this.racun = racun;
	}

	public int getPrepaidActionType() {
		return prepaidActionType;
	}

	public boolean isPovratSredstava() {
		return povratSredstava;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public Racun getRacun() {
		return racun;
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
