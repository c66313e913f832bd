package hr.taltalix.pos.remote.requesthandlers.basic;

/**
 * Basic Authorization vrijednost (Base64 od "korisnik:lozinka") za udaljene uredjaje.
 */
public interface BasicAuthFactory {

	/**
	 * Base64 od "korisnik:lozinka", bez rijeci "Basic".
	 */
	String createAuthHeader(String username, String password);

	/**
	 * Korisnik i lozinka iz zaglavlja (s ili bez "Basic "), ili null ako zaglavlje nije ispravno.
	 */
	String[] decodeAuthHeader(String authHeader);
}
