/*
 * Applies a prepaid card's price list to an order. The order is resolved from the path, and
 * anything that is not an uncancelled order is rejected. The card data and the price list id are
 * then read from the JSON body and passed to the till's bills controller. The reply is the order
 * re-read as JSON, so the client sees the effect of the change. Both body fields are required, and
 * a business-rule refusal from the controller becomes a 400 that carries the controller's message.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.pos.remote.requesthandlers.model.CardDataDTO;

import java.util.Map;

/**
 * PUT /orders/{id}/card_price_list: sets the price list of a prepaid card on the order. The body
 * holds the swiped card ("paycardId" with the track data) and the "priceListId" of the card.
 */
public class OrdersSetCardPriceList extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches exactly three path segments, the third being card_price_list. The second
        // segment, read later, is the order id.
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "PUT")
                && "card_price_list".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        // The parser provider is fetched from the application context only on first use. It is
        // then kept in the inherited field for later requests.
        if (null == parserProvider) {
            parserProvider = (ParserProvider) remoteKonobar.getKasaController().getApplicationContext().getBean("parserProvider");
        }
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        if (!narudzba.isNarudzba() || narudzba.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.moraBitiNestorniranaNarudzba");
        }
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        CardDataDTO cardData = parseCardData(getParamAsObject(jsonObject, "paycardId", true));
        Cjenik cjenik = findCjenik(remoteKonobar, getParamAsLong(jsonObject, "priceListId", true));
        RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();
        try {
            racuniController.setCjenikPrepaidForced(cjenik, cardData.getTrack2(), null);
        } catch (UserException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        return new DefaultRequestResponse(200, createJsonOrderForNarudzbaId(idNarudzbe, remoteKonobar).toString());
    }
}
