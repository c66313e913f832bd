package hr.taltalix.pos.remote;

import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

/**
 * Prijava konobara s udaljenih uredjaja (POS-T) na kasu. Prijavljeni konobar predstavlja se
 * Authorization zaglavljem koje je dobio pri prijavi; zahtjev bez valjanog zaglavlja dobiva
 * neprijavljenog konobara (isLoggedIn false).
 */
public interface RemoteSecurityController {

	/**
	 * Radi li kasa s Opera PMS-om (o tome ovisi verzija REST protokola).
	 */
	boolean isOpera();

	/**
	 * Konobar za Authorization zaglavlje zahtjeva (s ili bez "Basic "); nikad null.
	 */
	RemoteKonobar getRemoteKonobar(String basicAuthHeader);

	/**
	 * Prijava sifrom kase i lozinkom konobara. Kriva sifra kase daje 400, kriva lozinka ili vec
	 * prijavljen konobar 401.
	 */
	RemoteKonobar login(String sifraKase, String lozinka) throws RequestProcessingException;

	/**
	 * Konobar za asinkrone zahtjeve kase (prijava sifrom konobara bez lozinke).
	 */
	RemoteKonobar loginAsync(String sifraKonobara) throws RequestProcessingException;

	void logout(RemoteKonobar remoteKonobar);

	void logoutAll();
}
