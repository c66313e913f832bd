/*
 * Looks up the Protel reservation that belongs to a guest's key card, so an order can be charged
 * to it. It follows the same path as the room and name search. The request is refused unless a PMS
 * is enabled, then the card data and the required order id are read from the JSON body and the
 * order is loaded. After connecting, Protel is queried by the card's track 2 for the till's
 * working date, and the reservations are returned as JSON. Missing reservations, PMS errors and
 * connection errors all end in a 400 response.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.pms.PmsRequestException;
import hr.taltalix.pos.pms.protel.ProtelPMSReservationList;
import hr.taltalix.pos.pms.protel.client.ProtelPmsService;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.pos.remote.requesthandlers.model.CardDataDTO;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Map;

import com.google.gson.Gson;
import org.springframework.context.ApplicationContext;

/**
 * POST /info/protel_guests/paycard_searches: looks the Protel reservation up by the guest's key card ("paycardId" with the track data) for posting an order ("orderId").
 */
public class InfoProtelGuestPaycard extends OrderRequestHandlerChainLink {

    /**
     * Till whose PMS settings, working date and connection are used for the search.
     */
    private final Kasa kasa;
    private final ProtelPmsService protelPmsService;
    private final RacunService racunService;
    private final ParametriKaseService parametriKaseService;
    /** Writes the reservations with all their fields; the device posts one back for the payment. */
    private final Gson rezervacijeGson = new Gson();

    public InfoProtelGuestPaycard(ApplicationContext applicationContext, Kasa kasa) {
        this.protelPmsService = (ProtelPmsService) applicationContext.getBean("protelPmsService");
        this.racunService = (RacunService) applicationContext.getBean("racunService");
        this.parametriKaseService = (ParametriKaseService) applicationContext.getBean("parametriKaseService");
        // parserProvider is not declared in this class; it is an inherited field and is assigned
        // here, before any request is handled.
        this.parserProvider = (ParserProvider) applicationContext.getBean("parserProvider");
        this.kasa = kasa;
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "POST")
                && "protel_guests".equals(parameters.get("2"))
                && "paycard_searches".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        if (!parametriKaseService.hasAnyPMSEnabled(kasa)) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.vanjskiSustavNijeUkljucen");
        }
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        // paycardId must be a JSON object holding the card data rather than a plain id; of the
        // parsed data, only track 2 is sent to Protel.
        CardDataDTO cardData = parseCardData(getParamAsObject(jsonObject, "paycardId", true));
        Long idNarudzbe = getParamAsLong(jsonObject, "orderId", true);
        Racun narudzba = racunService.findById(idNarudzbe);
        if (null == narudzba) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeOdabranaNitiJednaNarudzba");
        }
        // The stay is searched on the till's working day.
        String datum = new SimpleDateFormat("yyyy-MM-dd").format(kasa.getDatum());
        try {
            protelPmsService.connect(kasa);
            // The working date is passed as both ends of the range.
            ProtelPMSReservationList rezervacije = protelPmsService.getGuestsByKeyCard(cardData.getTrack2(), datum, datum, narudzba, kasa);
            // An empty or missing result counts as guest not found.
            if (null == rezervacije || null == rezervacije.getReservations() || rezervacije.getReservations().isEmpty()) {
                throw new RequestProcessingException(400, BUNDLE, "message.remote.nijePronadjenGost");
            }
            return new DefaultRequestResponse(200, rezervacijeGson.toJson(rezervacije.getReservations()));
        } catch (PmsRequestException e) {
            // The PMS message reaches the device as is; connection failures get the bundled text
            // instead.
            throw new RequestProcessingException(400, e.getMessage(), e);
        } catch (IOException e) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeSeMoguceSpojitiNaProtel", e);
        }
    }
}
