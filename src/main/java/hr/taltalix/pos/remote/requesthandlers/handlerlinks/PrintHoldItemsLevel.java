/*
 * Handles a POST that releases and prints the held items of one level of an order, then answers
 * with the order's JSON. The parent OrdersPrintHoldItems supplies printHoldStavke and the JSON
 * builder.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

/**
 * POST /orders/{id}/hold_items/{level}: releases and prints only the held items of one course
 * level (the course order number), e.g. the mains after the starters.
 */
public class PrintHoldItemsLevel extends OrdersPrintHoldItems {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches a four-part path whose part "3" is "hold_items". Part "2" is the order id and
        // part "4" is the level.
        return getParametersSize(parameters) == 4
                && isRequestMethod(requestMethod, "POST")
                && "hold_items".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Integer razina = convertParameterToInteger(parameters.get("4"));
        // The order JSON is built only after printHoldStavke returns, so it reflects whatever that
        // call changed.
        printHoldStavke(remoteKonobar, idNarudzbe, razina);
        return new DefaultRequestResponse(200, createJsonOrderForNarudzbaId(idNarudzbe, remoteKonobar).toString());
    }
}
