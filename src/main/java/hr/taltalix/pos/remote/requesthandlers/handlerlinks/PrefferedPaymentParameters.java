/*
 * Answers a GET for the payment screen settings with one JSON object read from the requesting
 * waiter's KasaController: the preferred payment type and filter, the default and offered tip
 * percentages, the payment types barred for tips, and whether a tip is added before payment.
 * isForMe picks the request by the shape of its path, then actualProcessRequest builds the object
 * and returns it with status 200.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.math.BigDecimal;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

/**
 * GET /orders/preferred_payment_parameters: the till's settings for the payment screen of the
 * device: the preferred payment type, the offered tip percentages and the default one, and the
 * payment types a tip may not be paid with.
 */
public class PrefferedPaymentParameters extends OrderRequestHandlerChainLink {

    public PrefferedPaymentParameters(ApplicationContext applicationContext) {
        // the settings are read through the till's controller
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Only a two-part path whose part "2" is the literal "preferred_payment_parameters"
        // matches. Calling equals on the literal keeps a missing part from throwing.
        return getParametersSize(parameters) == 2
                && isRequestMethod(requestMethod, "GET")
                && "preferred_payment_parameters".equals(parameters.get("2"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        KasaController kasaController = remoteKonobar.getKasaController();
        JSONObject odgovor = new JSONObject();
        odgovor.put("prefferedPayment", kasaController.getPrefferedVrstaNaplateForPanel());
        odgovor.put("prefferedPaymentFilter", kasaController.getPrefferedNaplataForPanel());
        odgovor.put("defaultTipPercentage", kasaController.getDefaultPostotakZaNapojnicu());

        JSONArray postoci = new JSONArray();
        // Each percentage is copied into a JSONArray in the controller's iteration order, so the
        // device gets a plain JSON list.
        for (BigDecimal postotak : kasaController.getPostotciZaNapojnicu()) {
            postoci.add(postotak);
        }
        odgovor.put("tipPercentages", postoci);

        // An empty collection still puts the key, with an empty list as its value.
        JSONArray nedozvoljene = new JSONArray();
        for (String sifra : kasaController.getNedozvoljeneVrsteNaplateZaNapojnicu()) {
            nedozvoljene.add(sifra);
        }
        odgovor.put("tipForbiddenPayments", nedozvoljene);
        odgovor.put("tipBeforePayment", kasaController.isDaljinskoDodavanjeNapojnicePredNaplatu());
        return new DefaultRequestResponse(200, odgovor.toString());
    }
}
