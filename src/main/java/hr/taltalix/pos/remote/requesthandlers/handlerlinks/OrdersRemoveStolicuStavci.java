/*
 * Detaches one item of an order from its chair. The path gives both the order and the item, and
 * the item must belong to that order and not be cancelled. The chair is set to null and the item
 * is saved through the bill service. Listeners are notified of the change before the order is
 * returned.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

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
 * DELETE /orders/{id}/items/{itemId}/chair: takes the item off its chair, back to the whole table.
 */
public class OrdersRemoveStolicuStavci extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches five segments with "items" third and "chair" fifth and method DELETE, as in
        // DELETE /orders/15/items/42/chair.
        return getParametersSize(parameters) == 5
                && isRequestMethod(requestMethod, "DELETE")
                && "items".equals(parameters.get("3"))
                && "chair".equals(parameters.get("5"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        // Segment "4" is the item id, 42 in that example.
        Long idStavke = convertParameterToLong(parameters.get("4"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        // The item is looked up by its id alone, so the check below ties it to the order from the
        // path.
        Stavka stavka = findStavka(remoteKonobar, idStavke);
        // A missing item, an item of another order and a cancelled item all get the same 400.
        if (null == stavka || !Objects.equals(stavka.getRacunId(), narudzba.getId()) || stavka.isStornirana()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciStavku");
        }
        stavka.setStolica(null);
        try {
            remoteKonobar.getRemoteRacuniController().getRacuniController().getRacunService().updateStavka(stavka);
        } catch (ServiceException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        // Listeners hear of the change only after the save succeeds, because a failed save throws
        // before this line.
        remoteKonobar.getKasaController().fireStolicaStavkeChanged(stavka);
        return new DefaultRequestResponse(200, createJsonOrderForNarudzbaId(idNarudzbe, remoteKonobar).toString());
    }
}
