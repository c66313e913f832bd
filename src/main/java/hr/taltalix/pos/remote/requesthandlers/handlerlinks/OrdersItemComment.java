/*
 * Sets or clears the comment of one item on an open order for a waiter device, then answers with
 * the whole order rebuilt. The item must belong to the order in the path, must not be voided and
 * must not be sent yet. After the update is saved, the till is told through
 * fireKomentarStavkeAdded.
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
 * PUT /orders/{id}/items/{itemId}/comment: sets the comment of an item ("comment" in the body, an
 * empty or missing comment clears it). Items already sent to the order printers keep theirs.
 */
public class OrdersItemComment extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches a five-segment PUT whose third segment is items and fifth is comment; segments
        // two and four carry the order id and the item id.
        return getParametersSize(parameters) == 5
                && isRequestMethod(requestMethod, "PUT")
                && "items".equals(parameters.get("3"))
                && "comment".equals(parameters.get("5"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Long idStavke = convertParameterToLong(parameters.get("4"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        Stavka stavka = findStavka(remoteKonobar, idStavke);
        // A missing item, an item of another order and a voided item all give the same 400, so the
        // comment is only ever set on an item of the order in the path.
        if (null == stavka || !Objects.equals(stavka.getRacunId(), narudzba.getId()) || stavka.isStornirana()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciStavku");
        }
        if (stavka.isPoslanaNarudzba()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.stavkaVecPoslana");
        }
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        String komentar = getParamAsString(jsonObject, "comment", false);
        // The comment is trimmed, and missing or blank text clears it: "  no ice " becomes "no
        // ice" and "   " becomes null.
        stavka.setKomentar(null == komentar || komentar.trim().isEmpty() ? null : komentar.trim());
        // A ServiceException from the save becomes a 400 that carries its message, and the till
        // listeners are then not notified.
        try {
            remoteKonobar.getRemoteRacuniController().getRacuniController().getRacunService().updateStavka(stavka);
        } catch (ServiceException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        // Listeners fire only after the save has succeeded. The response re-reads the order by id,
        // so it shows the stored comment.
        remoteKonobar.getKasaController().fireKomentarStavkeAdded(stavka);
        return new DefaultRequestResponse(200, createJsonOrderForNarudzbaId(idNarudzbe, remoteKonobar).toString());
    }
}
