/*
 * Lists the items of an open order that can be split, as a JSON array built by the shared
 * split/join item helper. It filters the items the same way the splitting handler does, skipping
 * cancelled and inactive ones, so the device is offered exactly the items that a later split would
 * accept.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.json.simple.JSONArray;
import org.springframework.context.ApplicationContext;

/**
 * GET /orders/{id}/split_items: the valid items of an open order as the device offers them for
 * splitting, each with its full quantity as the wanted quantity.
 */
public class OrdersRazdvajanjeStavke extends OrderRequestHandlerChainLink {

    public OrdersRazdvajanjeStavke(ApplicationContext applicationContext) {
        // the items are read through the till's controller
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Uses the same path as the POST that moves items to another order; only the method GET
        // tells the two apart.
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "GET")
                && "split_items".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        if (!narudzba.isNarudzba() || narudzba.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.moraBitiNestorniranaNarudzba");
        }
        // An order with no valid item answers 200 with an empty array, not an error.
        JSONArray stavke = new JSONArray();
        for (Stavka stavka : findStavke(remoteKonobar, narudzba)) {
            if (stavka.isStornirana() || !stavka.isAktivno()) {
                continue;
            }
            stavke.add(createSpajanjeRazdvajanjeStavkaJson(stavka));
        }
        return new DefaultRequestResponse(200, stavke.toString());
    }
}
