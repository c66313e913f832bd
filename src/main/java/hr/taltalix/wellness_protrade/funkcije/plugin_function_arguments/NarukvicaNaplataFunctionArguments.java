package hr.taltalix.wellness_protrade.funkcije.plugin_function_arguments;

import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

/**
 * Arguments of charging a bill to a wellness wristband: the wristband's card number, the bill
 * (order) and the payment the charge is recorded on.
 */
public class NarukvicaNaplataFunctionArguments implements FunctionArguments {

	private final String cardNumber;
	private final Racun racun;
	private final NaplataRacuna naplataRacuna;
	private RemoteKonobar remoteKonobar;

	public NarukvicaNaplataFunctionArguments(String cardNumber, Racun racun, NaplataRacuna naplataRacuna) {
		this.cardNumber = cardNumber;
		this.racun = racun;
		this.naplataRacuna = naplataRacuna;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public Racun getRacun() {
		return racun;
	}

	public NaplataRacuna getNaplataRacuna() {
		return naplataRacuna;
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
