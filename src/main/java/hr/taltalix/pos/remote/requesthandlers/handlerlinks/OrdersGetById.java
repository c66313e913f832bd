/*
 * Returns one open order of the till as JSON with its items, price list and waiter.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.json.simple.JSONObject;

/**
 * GET /orders/{id}: one open order of the till with its items, price list and waiter.
 */
public class OrdersGetById extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // The numeric check on slot 2 keeps other two-parameter GET paths from being taken as an
        // order id.
        return getParametersSize(parameters) == 2
                && isRequestMethod(requestMethod, "GET")
                && isParameterLong(parameters.get("2"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        // Sets the controller mode that the lookup by id relies on, as the other handlers here
        // that look up an order also do.
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        JSONObject narudzbaJson = createJsonOrderForNarudzbaId(idNarudzbe, remoteKonobar);
        return new DefaultRequestResponse(200, narudzbaJson.toString());
    }
}
