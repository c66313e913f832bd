/*
 * Sets the remark of an open bill for a remote waiter, using a remark processor taken from the
 * till controller's Spring context. The remark from the body is trimmed, and a missing remark is
 * treated as empty. The processor is always told to save it to the database, while keeping it
 * among the till's remarks depends on the optional saveRemark flag. The bill is then reloaded and
 * the order returned.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.NapomenaProcessor;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

/**
 * PUT /orders/{id}/remark: sets the remark (napomena) printed on the bill of an open order
 * ("remark" in the body). With "saveRemark" the text is also kept among the till's remarks.
 */
public class OrdersRemark extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches three segments with "remark" third and method PUT, as in PUT /orders/15/remark.
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "PUT")
                && "remark".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        // Unlike the other handlers here, this check requires an open bill rather than an order.
        if (!narudzba.isOtvoren() || narudzba.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.moraBitiNestorniranaNarudzba");
        }
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        // Optional: if it is absent, an empty remark is set below.
        String napomena = getParamAsString(jsonObject, "remark", false);
        // A missing or null flag counts as false through Boolean.TRUE.equals further down.
        Boolean spremi = getParamAsBoolean(jsonObject, "saveRemark", false);

        KasaController kasaController = remoteKonobar.getKasaController();
        // Looked up for each request from the till controller's context rather than kept in a
        // field.
        NapomenaProcessor processor = (NapomenaProcessor) kasaController.getApplicationContext().getBean("napomenaProcessor");
        try {
            processor.setKasa(kasaController.getKasa());
            processor.setKonobar(remoteKonobar.getKonobar());
            processor.setRacun(narudzba);
            // For example, "  no onions " is passed on as "no onions".
            processor.setNapomena(null == napomena ? "" : napomena.trim());
            processor.setSaveTodatabase(true);
            processor.setSpremiUNapomeneKase(Boolean.TRUE.equals(spremi));
            processor.finish();
        } catch (RuntimeException e) {
            // Runtime failures of the processor become a 400 with their message.
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        // Reloads the bill before the order is read again for the answer.
        remoteKonobar.getRemoteRacuniController().getRacuniController().refreshRacun();
        return new DefaultRequestResponse(200, createJsonOrderForNarudzbaId(idNarudzbe, remoteKonobar).toString());
    }
}
