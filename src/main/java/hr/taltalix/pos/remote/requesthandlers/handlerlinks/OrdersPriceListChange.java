/*
 * Moves an open order to another price list for a remote waiter. After the order is checked, the
 * "id" in the body is resolved to a price list. The controller is then asked whether the change is
 * allowed, and the change runs as the till function PROMJENA_CJENIKA_RACUNA with the new list as
 * its argument. The answer is the order read again by its id.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.functionarguments.builders.impl.PromjenaCjenikaRacunaFunkcijaArgumentsBuilder;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

/**
 * PUT /orders/{id}/price_list: moves an open order to another price list ("id" in the body); the
 * items are priced again from the new list.
 */
public class OrdersPriceListChange extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches three segments with "price_list" third and method PUT, as in PUT
        // /orders/15/price_list.
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "PUT")
                && "price_list".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        if (!narudzba.isNarudzba() || narudzba.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.moraBitiNestorniranaNarudzba");
        }
        // A body such as {"id": 3} names the target price list.
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        Cjenik cjenik = findCjenik(remoteKonobar, getParamAsLong(jsonObject, "id", true));
        RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();
        // The controller decides whether a price list can be set now; if it refuses, nothing is
        // executed and 400 is returned.
        if (!racuniController.canSetCjenik()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePrimijenitiFunkciju");
        }
        try {
            // The change goes through the controller's function mechanism rather than through a
            // direct edit of the order; a UserException from it becomes a 400 with its message.
            racuniController.executeFunkcija("PROMJENA_CJENIKA_RACUNA", "FUNKCIJA",
                    PromjenaCjenikaRacunaFunkcijaArgumentsBuilder.getInstance().withCjenik(cjenik).createArguments());
        } catch (UserException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        // Reads the order again by its id, so the answer reflects the new price list.
        return new DefaultRequestResponse(200, createJsonOrderForNarudzbaId(idNarudzbe, remoteKonobar).toString());
    }
}
