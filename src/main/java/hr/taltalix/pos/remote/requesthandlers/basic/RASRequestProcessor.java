package hr.taltalix.pos.remote.requesthandlers.basic;

import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

/**
 * Obrada jednog zahtjeva udaljenog uredjaja: metoda, tijelo, parametri putanje i upita ("1", "2"...
 * za dijelove putanje) i konobar koji salje zahtjev.
 */
public interface RASRequestProcessor {

	RequestResponse processRequest(String method, String payload, Map<String, Object> urlParams, RemoteKonobar remoteKonobar)
			throws RequestProcessingException;
}
