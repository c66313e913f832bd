package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

/**
 * Arguments of entering a comment on an item: the article whose comments are offered.
 */
public class UnosKomentaraArtiklaFunkcijaArguments implements FunctionArguments {

	private Long idArtikla;
	private RemoteKonobar remoteKonobar;

	public UnosKomentaraArtiklaFunkcijaArguments(Long idArtikla) {
		this.idArtikla = idArtikla;
	}

	public Long getIdArtikla() {
		return idArtikla;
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
