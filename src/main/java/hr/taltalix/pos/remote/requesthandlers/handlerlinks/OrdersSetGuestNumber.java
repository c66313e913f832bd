/*
 * Changes the guest count of an open order. The order named in the path is loaded and checked to
 * be open and not cancelled. The required count is read from the JSON body, stored on the order
 * and saved through the bill service. The answer is the refreshed order as JSON.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * PUT /orders/{id}/guests: sets the number of guests of an open order ("numberOfGuests" in the
 * body, at least 1).
 */
public class OrdersSetGuestNumber extends OrderRequestHandlerChainLink {

    /**
     * Bill persistence, looked up once from the Spring context in the constructor.
     */
    private final RacunService racunService;

    public OrdersSetGuestNumber(ApplicationContext applicationContext) {
        this.racunService = (RacunService) applicationContext.getBean("racunService");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "PUT")
                && "guests".equals(parameters.get("3"));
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
        Long brojGostiju = getParamAsLong(jsonObject, "numberOfGuests", true);
        // Zero and negative counts are refused with a 400 before anything changes, so a stored
        // count is at least one. For example, 0 fails here and 4 is stored.
        if (brojGostiju.longValue() < 1) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.neispravanBrojGostiju", brojGostiju);
        }
        // The value is narrowed to int for the order. The order is changed in memory first and
        // only persisted by the save below, whose failure becomes a 400.
        narudzba.setBrojGostiju(brojGostiju.intValue());
        try {
            racunService.save(narudzba);
        } catch (ServiceException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        return new DefaultRequestResponse(200, createJsonOrderForNarudzbaId(idNarudzbe, remoteKonobar).toString());
    }
}
