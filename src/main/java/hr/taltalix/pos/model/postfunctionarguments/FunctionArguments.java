package hr.taltalix.pos.model.postfunctionarguments;

import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

/**
 * Interface za argumente koji se prosljeduju funkcijama; remoteKonobar se postavlja naknadno preko setKonobar
 */

public interface FunctionArguments {

	/**
	 * Called after construction; each implementation keeps only the last konobar passed.
	 */
	void setKonobar(RemoteKonobar remoteKonobar);
}
