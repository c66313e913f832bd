/*
 * Holds a NarudzbaGosta and a flag for ignoring price differences as function inputs. The
 * RemoteKonobar is not a constructor argument and is stored only when setKonobar runs.
 */
package hr.taltalix.pos.model.postfunctionarguments;

import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

public class PreuzimanjeNarudzbeGostaFunkcijaArguments implements FunctionArguments {

	private RemoteKonobar remoteKonobar;
	private NarudzbaGosta narudzbaGosta;
	/**
	 * Fixed at construction, since no setter exists for it.
	 */
	private boolean ignorePriceDiff;

	public PreuzimanjeNarudzbeGostaFunkcijaArguments(NarudzbaGosta narudzbaGosta, boolean ignorePriceDiff) {

		this.narudzbaGosta = narudzbaGosta;
		this.ignorePriceDiff = ignorePriceDiff;
	}

	public NarudzbaGosta getNarudzbaGosta() {
		return narudzbaGosta;
	}

	public boolean isIgnorePriceDiff() {
		return ignorePriceDiff;
	}

	@Override
	public void setKonobar(RemoteKonobar remoteKonobar) {
		this.remoteKonobar = remoteKonobar;
	}
}
