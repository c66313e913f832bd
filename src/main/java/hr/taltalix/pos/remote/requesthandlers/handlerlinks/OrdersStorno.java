/*
 * Cancels an order identified by a numeric path id. It checks that the order is an uncancelled
 * order and asks the item service whether the order still has valid items. Only when items remain
 * must the bills controller allow cancelling before its storno is called. The reply is a 200
 * message JSON with a localised text rather than the order.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * DELETE /orders/{id}: cancels a whole open order. An order that still has valid items needs the
 * waiter's right to cancel orders, which the till's storno function checks.
 */
public class OrdersStorno extends OrderRequestHandlerChainLink {

    /**
     * Item persistence, used only to ask whether the order still has valid items.
     */
    private final StavkaService stavkaService;

    public OrdersStorno(ApplicationContext applicationContext) {
        this.stavkaService = (StavkaService) applicationContext.getBean("stavkaService");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches DELETE with exactly two segments where the second is a long. The numeric check
        // keeps two-segment DELETE paths with a non-numeric second segment out of this handler.
        return getParametersSize(parameters) == 2
                && isRequestMethod(requestMethod, "DELETE")
                && isParameterLong(parameters.get("2"));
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
        boolean imaStavke = stavkaService.findHasValidneStavke(narudzba);
        // An order without valid items may be cancelled even when the controller refuses
        // cancelling. The permission check applies only when items remain.
        if (imaStavke && !racuniController.canStornoRacun()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePrimijenitiFunkciju");
        }
        try {
            // A business-rule refusal inside the controller surfaces as a 400 carrying the
            // controller's message.
            racuniController.stornoRacuna("POST");
        } catch (UserException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        return new DefaultRequestResponse(200, createResponseMessageJson(200, BUNDLE.getString("message.remote.narudzbaStornirana")).toString());
    }
}
