/*
 * Answers read-only price list queries from a logged-in waiter. Without a second path part it
 * lists the waiter's active price lists. With one, it parses that part as a price list id and
 * lists the entries of that list with article code, name and price. Both answers are JSON arrays,
 * each built in one pass over what the waiter's controllers return.
 */
package hr.taltalix.pos.remote.requesthandlers;

import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.remote.RemoteSecurityController;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.HttpAnyRequestHandler;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Cjenici prijavljenog konobara: GET /price_lists daje aktivne cjenike konobara, a GET
 * /price_list/{id} (i /price/{id}) artikle cjenika s cijenama.
 */
public class PriceListRequestHandler extends HttpAnyRequestHandler {

	public PriceListRequestHandler(RemoteSecurityController securityController) {
		super(securityController);
	}

	@Override
	@SuppressWarnings("unchecked")
	public RequestResponse processRequest(String method, String payload, Map<String, Object> urlParams, RemoteKonobar remoteKonobar)
			throws RequestProcessingException {
		if (!remoteKonobar.isLoggedIn()) {
			throw new RequestProcessingException(401, "Konobar nije prijavljen");
		}
		// This is checked after the login test, so an anonymous POST gets 401 rather than 405.
		if (!"GET".equals(method)) {
			throw new RequestProcessingException(405, "Cjenici se samo citaju (GET)");
		}
		JSONArray result = new JSONArray();
		// Only whether part "2" is present chooses the branch; the first path part is not looked
		// at here.
		Object id = urlParams.get("2");
		if (null == id) {
			for (Cjenik cjenik : remoteKonobar.getRemoteRacuniController().getRacuniController().getAktivniCjeniciKonobara()) {
				JSONObject o = new JSONObject();
				o.put("id", cjenik.getId());
				o.put("code", cjenik.getSifra());
				o.put("name", cjenik.getNaziv());
				result.add(o);
			}
			return new DefaultRequestResponse(200, result.toString());
		}
		Long cjenikId;
		try {
			// Example: "/price_list/abc" fails in Long.valueOf and becomes a 400 that carries the
			// original exception.
			cjenikId = Long.valueOf(id.toString());
		} catch (NumberFormatException e) {
			throw new RequestProcessingException(400, "Neispravan id cjenika: " + id, e);
		}
		for (ArtikalCjenika artikalCjenika : remoteKonobar.getArtikliCjenika(cjenikId)) {
			Artikal artikal = artikalCjenika.getArtikal();
			JSONObject o = new JSONObject();
			// This is the id of the price list entry; the article's own id is not sent.
			o.put("id", artikalCjenika.getId());
			o.put("code", artikal.getSifra());
			o.put("name", artikal.getNaziv());
			o.put("price", artikalCjenika.getCijena());
			o.put("priceMenuId", cjenikId);
			result.add(o);
		}
		return new DefaultRequestResponse(200, result.toString());
	}
}
