/*
 * Moves one item of an order to a given chair number. It checks that the item belongs to the order
 * in the path and is not cancelled, then validates the chair from the body. The item is updated
 * through the bill service reached via the remote bills controller. The till controller is then
 * notified of the chair change, and the order is returned as JSON.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;
import java.util.Objects;

/**
 * PUT /orders/{id}/items/{itemId}/chair: assigns the item to a chair of the table ("chair" in the body), so it can be split or paid per chair.
 */
public class OrdersSetStolicuStavci extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 5
                && isRequestMethod(requestMethod, "PUT")
                && "items".equals(parameters.get("3"))
                && "chair".equals(parameters.get("5"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Long idStavke = convertParameterToLong(parameters.get("4"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        Stavka stavka = findStavka(remoteKonobar, idStavke);
        // The item is found by id alone, so its order id must equal the order from the path. A
        // missing or cancelled item gives the same 400.
        if (null == stavka || !Objects.equals(stavka.getRacunId(), narudzba.getId()) || stavka.isStornirana()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciStavku");
        }
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        Long stolica = getParamAsLong(jsonObject, "chair", true);
        // Chair numbers start at 1, so 0 or a negative value is refused before the item is
        // touched.
        if (stolica.intValue() <= 0) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.neispravnaStolica", stolica);
        }
        stavka.setStolica(stolica.intValue());
        try {
            remoteKonobar.getRemoteRacuniController().getRacuniController().getRacunService().updateStavka(stavka);
        } catch (ServiceException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        // The change event is fired only after the update succeeds, because a failed update throws
        // before this line.
        remoteKonobar.getKasaController().fireStolicaStavkeChanged(stavka);
        return new DefaultRequestResponse(200, createJsonOrderForNarudzbaId(idNarudzbe, remoteKonobar).toString());
    }
}
