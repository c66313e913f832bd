/*
 * Lists the item comments known to the till's controller as JSON, reading them from the remote
 * waiter's controller rather than from storage. The list is copied and sorted before it is
 * serialised.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Tekst;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * GET /info/comments: the till's ready-made item comments (e.g. "no ice"), sorted by text.
 */
public class InfoComments extends AbstractRequestHandlerChainLink {

    private final Kasa kasa;

    public InfoComments(Kasa kasa) {
        this.kasa = kasa;
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 2
                && isRequestMethod(requestMethod, "GET")
                && "comments".equals(parameters.get("2"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        // Copied into a new list so that sorting never reorders the controller's own collection.
        List<Tekst> tekstovi = new ArrayList<Tekst>(remoteKonobar.getKasaController().getKomentariStavke());
        // Case-insensitive by text, with null texts last. For example "ice", "Extra", null become
        // "Extra", "ice", null.
        tekstovi.sort(Comparator.comparing(Tekst::getTekst, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)));
        JSONArray odgovor = new JSONArray();
        for (Tekst tekst : tekstovi) {
            JSONObject tekstObj = new JSONObject();
            tekstObj.put("id", tekst.getId());
            // "identifier" repeats the id so the object has the same keys as the other info lists.
            tekstObj.put("identifier", tekst.getId());
            tekstObj.put("text", tekst.getTekst());
            odgovor.add(tekstObj);
        }
        return new DefaultRequestResponse(200, odgovor.toString());
    }

    Kasa getKasa() {
        return kasa;
    }
}
