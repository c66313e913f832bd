/*
 * Cancels one item of an order. After the order and item checks, the item is made the bills
 * controller's current item. The controller is then asked whether item cancel is allowed, and only
 * then is the item cancelled. The permission check and the cancel take no item argument and follow
 * the setStavka call, so these three calls must stay in this order. The refreshed order is
 * returned as JSON.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * DELETE /orders/{id}/items/{itemId}: cancels one item of an open order and answers with the
 * order as it is afterwards.
 */
public class OrdersStornoStavka extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches four segments with items as the third. The item id is the fourth segment.
        return getParametersSize(parameters) == 4
                && isRequestMethod(requestMethod, "DELETE")
                && "items".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Long idStavke = convertParameterToLong(parameters.get("4"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        if (!narudzba.isNarudzba() || narudzba.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.moraBitiNestorniranaNarudzba");
        }
        Stavka stavka = findStavka(remoteKonobar, idStavke);
        // The item is found by id alone, so it must also belong to the order in the path and not
        // already be cancelled.
        if (null == stavka || !Objects.equals(stavka.getRacunId(), narudzba.getId()) || stavka.isStornirana()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciStavku");
        }
        RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();
        try {
            racuniController.setStavka(stavka, true);
            if (!racuniController.canStornoStavka("POST")) {
                throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePrimijenitiFunkciju");
            }
            racuniController.stornoStavka("POST");
        } catch (NoSuchElementException e) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciStavku", e);
        } catch (UserException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        return new DefaultRequestResponse(200, createJsonOrderForNarudzbaId(idNarudzbe, remoteKonobar).toString());
    }
}
