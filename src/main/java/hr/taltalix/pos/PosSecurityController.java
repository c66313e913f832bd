/*
 * Declares how waiters sign in and out at a till and how callers reach the bill controller for
 * each waiter and the till controller. SecurityController implements it.
 */
package hr.taltalix.pos;

import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;

/**
 * Prijava i odjava konobara na kasi; svaki prijavljeni konobar ima svoj RacuniController.
 */
public interface PosSecurityController {

	/**
	 * The flag tells a local sign-in from a remote one.
	 */
	Konobar login(String lozinka, boolean local) throws AuthorizationException, AlreadyLoggedException;

	Konobar loginRemote(String lozinka, String password) throws AuthorizationException;

	Konobar loginAsyncBySifra(String lozinka, String password) throws NoSubjectException, AuthorizationException,
			AlreadyLoggedException;

	void logoff(Konobar konobar);

	RacuniController getRacuniController(Konobar konobar) throws IllegalArgumentException;

	KasaController getKasaController();
}
