/*
 * Moves an open order to another waiter of the same till and saves it. The request is matched by
 * three path parameters with "cashier" in slot 3. The new waiter's id comes from the body and is
 * looked up in the till's waiter list. After saving, the controller context is refreshed. The
 * answer is a plain message rather than the order.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;
import java.util.Objects;

/**
 * PUT /orders/{id}/cashier: hands an open order over to another waiter of the till ("id" of the
 * waiter in the body). The order then leaves the list of the remote waiter.
 */
public class OrdersChangeToKonobar extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "PUT")
                && "cashier".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        if (!narudzba.isOtvoren() || narudzba.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.moraBitiNestorniranaNarudzba");
        }
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        Long idKonobara = getParamAsLong(jsonObject, "id", true);
        Konobar noviKonobar = null;
        // A linear search by id in which the first match wins; Objects.equals also compares
        // correctly when an id is null.
        for (Konobar konobar : remoteKonobar.getKasaController().getKonobari()) {
            if (Objects.equals(konobar.getId(), idKonobara)) {
                noviKonobar = konobar;
                break;
            }
        }
        if (null == noviKonobar) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.konobarNePostoji", idKonobara);
        }
        // Handing the order to the waiter who already owns it is refused, so a save is made only
        // for a real change.
        if (Objects.equals(noviKonobar.getId(), narudzba.getKonobarId())) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.narudzbaVecPripadaKonobaru");
        }
        RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();
        // The owner is changed on the loaded order before saving; if the save fails, the
        // ServiceException becomes a 400 answer with its message.
        narudzba.setKonobarId(noviKonobar.getId());
        try {
            racuniController.getRacunService().save(narudzba);
        } catch (ServiceException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        // Reloads the controller's data so the moved order drops out of the remote waiter's list.
        racuniController.refreshContext();
        return new DefaultRequestResponse(200, createResponseMessageJson(200, BUNDLE.getString("message.remote.narudzbaPrebacena")).toString());
    }
}
