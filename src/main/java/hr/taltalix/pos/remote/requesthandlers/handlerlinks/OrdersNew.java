/*
 * Opens a new order for the logged-in waiter from a device request and answers with it. The body
 * gives the table, an optional guest count and an optional price list. The table reaches the
 * controller through its table filter, which is set before the create steps and always cleared
 * after them. The controller must allow creation, and the price list is checked before anything is
 * created. The order is then read back from the controller to build the reply.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * POST /orders: opens a new order on the table from the body ("table", optional
 * "numberOfGuests" and "priceListId") and answers with the new, empty order.
 */
public class OrdersNew extends OrderRequestHandlerChainLink {

    /**
     * Loads the optional price list named in the body; taken by bean name from the Spring context.
     */
    private final CjenikService cjenikService;

    public OrdersNew(ApplicationContext applicationContext) {
        this.cjenikService = (CjenikService) applicationContext.getBean("cjenikService");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches POST on the bare collection.
        return getParametersSize(parameters) == 1
                && isRequestMethod(requestMethod, "POST");
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        // Only the table is required. The guest count and price list may be absent, and are then
        // passed on as null.
        Long stol = getParamAsLong(jsonObject, "table", true);
        Long brojGostiju = getParamAsLong(jsonObject, "numberOfGuests", false);
        Long cjenikId = getParamAsLong(jsonObject, "priceListId", false);

        // The table goes to the function through the controller's table filter; the GUI type is POST.
        racuniController.setStolFilter(new BasicStol(stol.intValue(), 0));
        try {
            // Creation is refused with a 400 when the controller does not allow it for this table
            // and GUI type.
            if (!racuniController.canCreateRacun("POST")) {
                throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePrimijenitiFunkciju");
            }
            Cjenik cjenik = null == cjenikId ? null : cjenikService.findById(cjenikId);
            // An unknown price list id fails here, before createRacun, so a bad id leaves no order
            // behind.
            if (null != cjenikId && null == cjenik) {
                throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciTrazeniCjenik");
            }
            racuniController.createRacun("POST", null == brojGostiju ? null : brojGostiju.intValue());
            if (null != cjenik) {
                // The price list is set only after the order exists; without one, the order keeps
                // whatever the controller chose.
                racuniController.setCjenik(cjenik, "FUNKCIJA");
            }
        } catch (UserException e) {
            // A UserException from the controller becomes a 400 with its message.
            throw new RequestProcessingException(400, e.getMessage(), e);
        } finally {
            // Clearing the filter in finally runs on success, on the 400s above and on any other
            // exception, so the table does not stay filtered for later requests on this
            // controller.
            racuniController.unsetStolFilter();
        }

        // The new order is read back as the controller's current order; null means creation left
        // none, and the request ends in a 400.
        Racun narudzba = racuniController.getRacun();
        if (null == narudzba) {
            throw new RequestProcessingException(400, BUNDLE, "error.remote.nijeMogucePronaciNarNakonIzvrsavanja");
        }
        // The reply is priced from the order's own price list, else from the controller's current
        // one.
        Cjenik cjenik = null == narudzba.getCjenikId() ? racuniController.getCjenik() : findCjenik(remoteKonobar, narudzba.getCjenikId());
        return new DefaultRequestResponse(200,
                createJsonNewOrder(remoteKonobar.getKonobar(), narudzba, cjenik, racuniController.isHoldIspisStavkeMode()).toString());
    }
}
