/*
 * Answers a device's request for an article's fixed comments. It resolves the article in the given
 * price list by its code, splits the article's comma separated comment text and returns a JSON
 * array of id and text pairs. A code the price list does not know ends the request with a 400
 * error. When hasKomentarInArtikal rejects the article, the array is returned empty.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * GET /info/product_comments/{priceListId}/{productIdentifier}: the comments prescribed for an
 * article (kept on the article as a comma separated list), one of which the waiter has to pick.
 */
public class InfoProductComments extends AbstractRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches only four path segments with the second equal to product_comments; keys "3" and
        // "4", read below, hold the price list id and the article code.
        return getParametersSize(parameters) == 4
                && isRequestMethod(requestMethod, "GET")
                && "product_comments".equals(parameters.get("2"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        Long idCjenika = convertParameterToLong(parameters.get("3"));
        String sifra = (String) parameters.get("4");
        ArtikalCjenika artikalCjenika = remoteKonobar.getKasaController().getArtikalCjenikaBySifra(idCjenika, sifra);
        if (null == artikalCjenika) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciArtikl", sifra);
        }
        JSONArray odgovor = new JSONArray();
        if (hasKomentarInArtikal(artikalCjenika)) {
            // Ids count only the non-blank entries, so blank entries leave no gaps: "no onion, ,
            // spicy" gives id 1 "no onion" and id 2 "spicy".
            int redniBroj = 0;
            for (String komentar : artikalCjenika.getArtikal().getKomentari().split(",")) {
                if (komentar.trim().isEmpty()) {
                    continue;
                }
                JSONObject komentarObj = new JSONObject();
                komentarObj.put("id", ++redniBroj);
                komentarObj.put("text", komentar.trim());
                odgovor.add(komentarObj);
            }
        }
        return new DefaultRequestResponse(200, odgovor.toString());
    }
}
