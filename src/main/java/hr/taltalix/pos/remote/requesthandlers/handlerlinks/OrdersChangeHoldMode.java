/*
 * Switches the remote waiter's hold mode, in which new items wait before going to the order
 * printers, and answers with the mode now in effect. The request is matched by two path parameters
 * with "hold_mode" in slot 2. It is refused with 400 when the till does not have hold mode
 * enabled.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.json.simple.JSONObject;

/**
 * PUT /orders/hold_mode: switches the hold mode of the remote waiter ("holdMode" in the body).
 * In hold mode new items are kept back from the order printers until they are released.
 */
public class OrdersChangeHoldMode extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 2
                && isRequestMethod(requestMethod, "PUT")
                && "hold_mode".equals(parameters.get("2"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        if (!remoteKonobar.getKasaController().isHoldNacinEnabled()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.holdNacinNijeUkljucen");
        }
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        Boolean holdMode = getParamAsBoolean(jsonObject, "holdMode", true);
        RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();
        // The flag is set first, and the mode-dependent functions are then refreshed with the same
        // value, so both follow the requested mode.
        racuniController.setHoldIspisStavkeMode(holdMode);
        racuniController.refreshHoldModeFunctions(holdMode);

        JSONObject odgovor = new JSONObject();
        // The answer reads the flag back from the controller rather than echoing the body, so it
        // shows the state after the change.
        odgovor.put("holdMode", racuniController.isHoldIspisStavkeMode());
        return new DefaultRequestResponse(200, odgovor.toString());
    }
}
