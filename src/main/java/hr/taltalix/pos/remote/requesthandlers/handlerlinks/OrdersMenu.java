/*
 * Builds the whole till menu for a waiter device: one JSON object per menu layer, in the order
 * getMenuSlojevi returns them. Each layer holds its items, priced from one price list.
 * resolveCjenikId picks that list: the query's price_list_id when present, else the till's
 * default. OrdersMenuItems reuses PRICE_LIST_ID for the single-layer variant.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.MenuSloj;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.json.simple.JSONArray;
import org.springframework.context.ApplicationContext;

/**
 * GET /orders/menu[?price_list_id=n]: every menu layer of the till with its buttons, priced from
 * the given price list, or from the till's default price list when none is given.
 */
public class OrdersMenu extends OrderRequestHandlerChainLink {

    /**
     * Query key for the price list, shared with OrdersMenuItems so both endpoints read it the same
     * way.
     */
    static final String PRICE_LIST_ID = "price_list_id";

    /**
     * Till given at construction and exposed through getKasa; request handling reads the till
     * through the waiter's KasaController instead.
     */
    private final Kasa kasa;

    public OrdersMenu(Kasa kasa, ApplicationContext applicationContext) {
        this.kasa = kasa;
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        int size = getParametersSize(parameters);
        // The query parameter counts toward the size: /orders/menu gives 2 and
        // /orders/menu?price_list_id=4 gives 3. Excluding key 3 leaves /orders/menu/{layerId} to
        // OrdersMenuItems.
        return isRequestMethod(requestMethod, "GET")
                && "menu".equals(parameters.get("2"))
                && !parameters.containsKey("3")
                && (size == 2 || (size == 3 && parameters.containsKey(PRICE_LIST_ID)));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        KasaController kasaController = remoteKonobar.getKasaController();
        Long idCjenika = resolveCjenikId(remoteKonobar, parameters);
        JSONArray slojevi = new JSONArray();
        for (MenuSloj sloj : kasaController.getMenuSlojevi()) {
            slojevi.add(createJsonMenu(remoteKonobar, idCjenika, sloj, kasaController.getMenuItemsBySloj(sloj)));
        }
        return new DefaultRequestResponse(200, slojevi.toString());
    }

    /**
     * The price list from the query, else the till's default one.
     */
    Long resolveCjenikId(RemoteKonobar remoteKonobar, Map<String, Object> parameters) {
        if (parameters.containsKey(PRICE_LIST_ID)) {
            // An explicit price list wins over the default. It goes through findCjenik, and the id
            // is read from the list that call returns.
            return findCjenik(remoteKonobar, convertParameterToLong(parameters.get(PRICE_LIST_ID))).getId();
        }
        Cjenik cjenik = remoteKonobar.getKasaController().getDefaultCjenik();
        // With no query value and no default price list on the till, the request ends with a 400.
        if (null == cjenik) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciTrazeniCjenik");
        }
        return cjenik.getId();
    }

    Kasa getKasa() {
        return kasa;
    }
}
