/*
 * Answers with the open orders on one table for every waiter, grouped by waiter id. Voided entries
 * and entries that are not orders are skipped, and createJsonOrderForTableList turns the groups
 * into the response.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET /orders/tables/{table}: the open orders of every waiter on one table, grouped by waiter.
 */
public class OrdersListAllForTable extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches GET /orders/tables/{table}: three segments with tables second, and the table
        // number third.
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "GET")
                && "tables".equals(parameters.get("2"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        Integer brojStola = convertParameterToInteger(parameters.get("3"));
        // Only the table number is given to getOtvoreniRacuni; the other BasicStol value is fixed
        // at 0.
        BasicStol stol = new BasicStol(brojStola, 0);
        // A LinkedHashMap keeps the waiter groups in the order each waiter's first order comes
        // from getOtvoreniRacuni, and orders within a group keep that order too.
        HashMap<Long, ArrayList<Racun>> narudzbeKonobara = new LinkedHashMap<Long, ArrayList<Racun>>();
        for (Racun racun : remoteKonobar.getKasaController().getOtvoreniRacuni(stol)) {
            if (!racun.isNarudzba() || racun.isStorniran()) {
                continue;
            }
            // Orders with a null waiter id still group together, under the null key.
            ArrayList<Racun> narudzbe = narudzbeKonobara.get(racun.getKonobarId());
            if (null == narudzbe) {
                narudzbe = new ArrayList<Racun>();
                narudzbeKonobara.put(racun.getKonobarId(), narudzbe);
            }
            narudzbe.add(racun);
        }
        return new DefaultRequestResponse(200, createJsonOrderForTableList(narudzbeKonobara).toString());
    }
}
