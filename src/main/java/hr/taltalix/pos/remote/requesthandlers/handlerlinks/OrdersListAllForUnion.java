/*
 * Lists the orders that the given order can be joined with, as short JSON summaries. Candidates
 * come from the controller's getRacuniZaSpajanje after switching to the waiter's own open orders.
 * The given order itself, closed ones and voided ones are left out.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;
import java.util.Objects;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * GET /orders/{id}/unions: the other open orders that can be joined with the given order.
 */
public class OrdersListAllForUnion extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches GET /orders/{id}/unions; the order id is the second segment.
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "GET")
                && "unions".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        // The order is resolved first, so its stored id, not the raw path value, is compared with
        // each candidate.
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();
        JSONArray narudzbe = new JSONArray();
        for (Racun racun : racuniController.getRacuniZaSpajanje()) {
            if (Objects.equals(racun.getId(), narudzba.getId()) || !racun.isOtvoren() || racun.isStorniran()) {
                continue;
            }
            // Each candidate carries only its id, running number, total, table, chair and guest
            // count; items and price list are not included.
            JSONObject racunObj = new JSONObject();
            racunObj.put("id", racun.getId());
            racunObj.put("identifier", racun.getRedniBrojNarudzbe());
            racunObj.put("total", racun.getTotal());
            racunObj.put("table", racun.getStol());
            racunObj.put("chair", racun.getStolica());
            racunObj.put("numberOfGuests", racun.getBrojGostiju());
            narudzbe.add(racunObj);
        }
        return new DefaultRequestResponse(200, narudzbe.toString());
    }
}
