/*
 * Lists the logged-in waiter's open orders for a waiter device as a JSON array, one entry per
 * order. The controller is switched to the waiter's own open orders and refreshed before its list
 * is read. Voided entries and entries that are not orders are skipped. Each order is rendered with
 * its price list, its items, the hold-print mode and the set of tables only this waiter uses;
 * findVlastitiStolovi computes that set from a separate query over all open orders with tables.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.simple.JSONArray;

/**
 * GET /orders: all open orders of the logged-in waiter. An order's table counts as shared when
 * another waiter also has an open order on it.
 */
public class OrdersListAll extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches GET on the bare collection, a single path segment.
        return getParametersSize(parameters) == 1
                && isRequestMethod(requestMethod, "GET");
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();
        // The context is refreshed before any list below is read.
        racuniController.refreshContext();
        Konobar konobar = remoteKonobar.getKonobar();
        boolean holdMode = racuniController.isHoldIspisStavkeMode();
        HashSet<Integer> vlastitiStolovi = findVlastitiStolovi(racuniController, konobar);

        // Per-request cache of price lists by id, so each distinct price list is loaded once:
        // three orders on list 7 cause one findCjenik call. An order without a price list keeps a
        // null Cjenik, since a null id is never looked up.
        Map<Long, Cjenik> cjenici = new HashMap<Long, Cjenik>();
        JSONArray narudzbe = new JSONArray();
        List<Racun> racuni = racuniController.getRacuni();
        for (Racun narudzba : racuni) {
            if (!narudzba.isNarudzba() || narudzba.isStorniran()) {
                continue;
            }
            Cjenik cjenik = cjenici.get(narudzba.getCjenikId());
            if (null == cjenik && null != narudzba.getCjenikId()) {
                cjenik = findCjenik(remoteKonobar, narudzba.getCjenikId());
                cjenici.put(narudzba.getCjenikId(), cjenik);
            }
            Collection<Stavka> stavke = racuniController.getStavkeRacuna(narudzba);
            narudzbe.add(createJsonOrder(konobar, narudzba, cjenik, stavke, vlastitiStolovi, holdMode));
        }
        return new DefaultRequestResponse(200, narudzbe.toString());
    }

    /**
     * Tables on which only this waiter has open orders.
     */
    private HashSet<Integer> findVlastitiStolovi(RacuniController racuniController, Konobar konobar) {
        HashSet<Integer> vlastiti = new HashSet<Integer>();
        HashSet<Integer> tudji = new HashSet<Integer>();
        try {
            // The query covers the open orders of every waiter, not only this one, since a table
            // counts as own only when no other waiter has an order on it.
            Collection<Racun> otvoreni = racuniController.getRacunService().findOtvoreniSaStolovima(racuniController.getKasa());
            for (Racun racun : otvoreni) {
                // Orders without a table count for neither set.
                if (null == racun.getStol()) {
                    continue;
                }
                if (Objects.equals(racun.getKonobarId(), konobar.getId())) {
                    vlastiti.add(racun.getStol());
                } else {
                    tudji.add(racun.getStol());
                }
            }
        } catch (ServiceException e) {
            // A failing query ends the whole listing with a 400.
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijePronadjenOdgovorNaZahtjev", e);
        }
        // Set difference: with this waiter on tables 3 and 5 and another waiter on 5, the result
        // is {3}.
        vlastiti.removeAll(tudji);
        return vlastiti;
    }
}
