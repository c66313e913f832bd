/*
 * Sends an order's unsent items to the order printers when the waiter finishes with it on the
 * device, then returns the order. The request is a POST matching three path parameters with
 * "finish" in slot 3, and the order must be an uncancelled order. The printing is done by running
 * the till's order-print function through the controller.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.functionarguments.builders.impl.IspisNarudzbiFunkcijaArgumentsBuilder;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

/**
 * POST /orders/{id}/finish: the waiter is done with the order on the device, so the items not yet
 * sent are printed on the order printers (kitchen, bar).
 */
public class OrdersFinish extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "POST")
                && "finish".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        if (!narudzba.isNarudzba() || narudzba.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.moraBitiNestorniranaNarudzba");
        }
        RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();
        try {
            // Arguments come from the builder singleton; a UserException from the function becomes
            // a 400 answer with its message.
            racuniController.executeFunkcija("ISPIS_NARUDZBI", "FUNKCIJA",
                    IspisNarudzbiFunkcijaArgumentsBuilder.getInstance().createArguments());
        } catch (UserException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        // The order is built again after printing, so the answer shows its state after the items
        // were sent.
        return new DefaultRequestResponse(200, createJsonOrderForNarudzbaId(idNarudzbe, remoteKonobar).toString());
    }
}
