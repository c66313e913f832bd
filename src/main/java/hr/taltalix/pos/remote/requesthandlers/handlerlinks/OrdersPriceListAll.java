/*
 * Lists the price lists that the controller marks as active for the waiter, as a JSON array. Each
 * entry has the id, code and name, a version that is always 0, and a flag that is true only for
 * the till's default list. The default list is read once before the loop and matched by id.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;
import java.util.Objects;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * GET /orders/price_lists: the price lists the waiter may work with; the till's default one is
 * marked.
 */
public class OrdersPriceListAll extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches two segments with "price_lists" second, as in GET /orders/price_lists. No order
        // is looked up, so no order id is read.
        return getParametersSize(parameters) == 2
                && isRequestMethod(requestMethod, "GET")
                && "price_lists".equals(parameters.get("2"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();
        // May be null; in that case no entry is flagged as default.
        Cjenik defaultCjenik = racuniController.getDefaultCjenik();
        JSONArray cjenici = new JSONArray();
        for (Cjenik cjenik : racuniController.getAktivniCjeniciKonobara()) {
            JSONObject cjenikObj = new JSONObject();
            cjenikObj.put("id", cjenik.getId());
            cjenikObj.put("identifier", cjenik.getSifra());
            cjenikObj.put("name", cjenik.getNaziv());
            cjenikObj.put("version", 0);
            // With a default list of id 4, only the list with id 4 gets true and every other list
            // gets false.
            cjenikObj.put("default", null != defaultCjenik && Objects.equals(defaultCjenik.getId(), cjenik.getId()));
            cjenici.add(cjenikObj);
        }
        return new DefaultRequestResponse(200, cjenici.toString());
    }
}
