/*
 * Returns one menu layer of the till with its items for a waiter device, as a single JSON object
 * rather than the array OrdersMenu gives. The layer id from the path is matched against the till's
 * layers. The price list is chosen as in OrdersMenu.resolveCjenikId: the query value when present,
 * else the till's default.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.MenuSloj;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;
import java.util.Objects;

/**
 * GET /orders/menu/{layerId}[?price_list_id=n]: one menu layer of the till with its buttons.
 */
public class OrdersMenuItems extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        int size = getParametersSize(parameters);
        // Key 3 is the layer id: the size is 3 for /orders/menu/{layerId} and 4 when price_list_id
        // is in the query. Without key 3 the request belongs to OrdersMenu.
        return isRequestMethod(requestMethod, "GET")
                && "menu".equals(parameters.get("2"))
                && parameters.containsKey("3")
                && (size == 3 || (size == 4 && parameters.containsKey(OrdersMenu.PRICE_LIST_ID)));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        KasaController kasaController = remoteKonobar.getKasaController();
        Long idSloja = convertParameterToLong(parameters.get("3"));
        MenuSloj sloj = null;
        // Linear search over the till's layers; the first layer whose id equals the path id is
        // used, and Objects.equals keeps a null id from throwing.
        for (MenuSloj kandidat : kasaController.getMenuSlojevi()) {
            if (Objects.equals(kandidat.getId(), idSloja)) {
                sloj = kandidat;
                break;
            }
        }
        if (null == sloj) {
            // An unknown layer gives a 400 with the requested id as the message argument.
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijePronadjenSlojMenua", idSloja);
        }
        Long idCjenika;
        if (parameters.containsKey(OrdersMenu.PRICE_LIST_ID)) {
            idCjenika = findCjenik(remoteKonobar, convertParameterToLong(parameters.get(OrdersMenu.PRICE_LIST_ID))).getId();
        } else {
            Cjenik cjenik = kasaController.getDefaultCjenik();
            if (null == cjenik) {
                // With no query value and no default price list on the till, the request ends in a
                // 400 before anything is rendered.
                throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciTrazeniCjenik");
            }
            idCjenika = cjenik.getId();
        }
        return new DefaultRequestResponse(200, createJsonMenu(remoteKonobar, idCjenika, sloj, kasaController.getMenuItemsBySloj(sloj)).toString());
    }
}
