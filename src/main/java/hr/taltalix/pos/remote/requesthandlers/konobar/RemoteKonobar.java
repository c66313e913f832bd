package hr.taltalix.pos.remote.requesthandlers.konobar;

import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.postfunctionarguments.FunctionArguments;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.funkcije.RemoteFunkcijaSifra;
import hr.taltalix.pos.remote.funkcije.print.PosTRacunPrinter;

import java.util.Collection;
import java.util.List;

/**
 * A waiter working on the till from a remote (POS-T, Android) device, as resolved from the
 * request's Authorization header. Requests read the till and the bills through it and run the
 * till's functions in its name.
 */
public interface RemoteKonobar {

	/**
	 * Access to the till's bills controller working for this remote waiter.
	 */
	interface RemoteRacuniController {

		RacuniController getRacuniController();
	}

	RemoteRacuniController getRemoteRacuniController();

	KasaController getKasaController();

	Konobar getKonobar();

	boolean isLoggedIn();

	/**
	 * Id of the remote device (the android-id header).
	 */
	String getAndroidDevId();

	/**
	 * The printer the remote waiter chose for bills.
	 */
	RacunPrinter getSelectedPrinter();

	/**
	 * The printer of the device itself (belt printer), for bills printed on the device.
	 */
	PosTRacunPrinter getBeltPrinter();

	Collection<ArtikalCjenika> getArtikliCjenika(Long idCjenika);

	/**
	 * Runs the till function registered for the code with the given arguments.
	 */
	void executeFunkcija(RemoteFunkcijaSifra sifra, FunctionArguments arguments);

	/**
	 * Runs a payment function with the given payments; the arguments are the printer, the bill and
	 * the price list.
	 */
	void executeNaplata(RemoteFunkcijaSifra sifra, List<NaplataDataHolder> naplate, Object[] arguments);
}
