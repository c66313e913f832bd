/*
 * Handles a POST that checks a swiped paycard. The JSON body is turned into card data by the
 * inherited parseCardData. Its track 2 is then handed to a paycard check processor fetched from
 * the Spring context on each request. After the processor finishes, the resulting PayCard's
 * holder, balance, discount and price list ids are returned as JSON. Failures inside the processor
 * and an unrecognised card both become 400 responses.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.paycardplugin.model.PaycardProvjeraProcessor;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.pos.remote.requesthandlers.model.CardDataDTO;

import java.util.Map;

import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

/**
 * POST /info/paycard: reads a swiped paycard (the track data in the body) and returns its owner,
 * its balance for prepaid cards, and its price lists and discounts.
 */
public class InfoPaycard extends OrderRequestHandlerChainLink {

    /**
     * Kept because the processor bean is fetched per request, not at construction.
     */
    private final ApplicationContext applicationContext;
    private final Kasa kasa;

    public InfoPaycard(ApplicationContext applicationContext, Kasa kasa) {
        this.applicationContext = applicationContext;
        this.kasa = kasa;
        // Fills the inherited parserProvider field from the context.
        this.parserProvider = (ParserProvider) applicationContext.getBean("parserProvider");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 2
                && isRequestMethod(requestMethod, "POST")
                && "paycard".equals(parameters.get("2"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        // Only track 2 of the parsed card data is used below.
        CardDataDTO cardData = parseCardData(jsonObject);

        PaycardProvjeraProcessor processor = (PaycardProvjeraProcessor) applicationContext.getBean("provjeraPaycardaProcessor");
        PayCard payCard;
        try {
            // The card number and till must be set before finish(), and getPaycard() is read only
            // after it.
            processor.setCardNumber(cardData.getTrack2());
            processor.setKasa(kasa);
            processor.finish();
            payCard = processor.getPaycard();
        } catch (RuntimeException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        // A null result means the processor did not recognise the card.
        if (null == payCard) {
            throw new RequestProcessingException(400, BUNDLE, "message.karticaNijeValjana");
        }
        JSONObject odgovor = new JSONObject();
        odgovor.put("id", payCard.getId());
        odgovor.put("cardNumber", payCard.getBrojKartice());
        odgovor.put("firstName", payCard.getIme());
        odgovor.put("lastName", payCard.getPrezime());
        // "balance" is sent for every card; "prepaid" tells the client whether it applies.
        odgovor.put("prepaid", payCard.isPrepaid());
        odgovor.put("balance", payCard.getIznosNaKartici());
        odgovor.put("discountRate", payCard.getPopustPostotak());
        // The card carries two price list ids, sent as numbered fields in the same order.
        odgovor.put("priceListGasId1", payCard.getCjenikGasId());
        odgovor.put("priceListGasId2", payCard.getCjenikGasId2());
        odgovor.put("cardIssuer", payCard.getKrKarticeNaziv());
        return new DefaultRequestResponse(200, odgovor.toString());
    }
}
