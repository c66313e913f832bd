package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

/**
 * Arguments of printing a message sent from a remote device: the cost centre whose printer prints it and the text.
 */
public class IspisPorukeFunkcijaArguments implements FunctionArguments {

	private String sifraMt;
	private String poruka;
	private RemoteKonobar remoteKonobar;

	public IspisPorukeFunkcijaArguments(String sifraMt, String poruka) {
		this.sifraMt = sifraMt;
		this.poruka = poruka;
	}

	/**
	 * Code of the cost centre.
	 */
	public String getSifraMt() {
		return sifraMt;
	}

	public String getPoruka() {
		return poruka;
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
