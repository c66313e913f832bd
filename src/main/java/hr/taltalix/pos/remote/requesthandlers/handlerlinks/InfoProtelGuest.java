/*
 * Searches Protel for the hotel guests an order can be charged to. The request is refused unless
 * some PMS is enabled for the till. The JSON body must name an existing order and either a room
 * number or a name; when both are given, the room number wins. After connecting, the service is
 * asked for reservations with the till's working date as both ends of the range, and the
 * reservation list is returned as JSON. PMS request failures and connection errors are both turned
 * into 400 responses.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Map;

import com.google.gson.Gson;
import org.springframework.context.ApplicationContext;

/**
 * POST /info/protel_guests/searches: looks Protel reservations up by room number ("roomNumber") or guest name ("name") for posting an order ("orderId").
 */
public class InfoProtelGuest extends OrderRequestHandlerChainLink {

    /**
     * Till whose PMS settings, working date and connection are used for every search; it is fixed
     * at construction.
     */
    private final Kasa kasa;
    private final ProtelPmsService protelPmsService;
    private final RacunService racunService;
    private final ParametriKaseService parametriKaseService;
    /** Writes the reservations with all their fields; the device posts one back for the payment. */
    private final Gson rezervacijeGson = new Gson();

    /**
     * The services are fetched from the Spring context by bean name once, when the link is built,
     * so those beans must exist by then.
     */
    public InfoProtelGuest(ApplicationContext applicationContext, Kasa kasa) {
        this.protelPmsService = (ProtelPmsService) applicationContext.getBean("protelPmsService");
        this.racunService = (RacunService) applicationContext.getBean("racunService");
        this.parametriKaseService = (ParametriKaseService) applicationContext.getBean("parametriKaseService");
        this.kasa = kasa;
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Needs three segments with "protel_guests" and "searches"; the key card variant uses
        // "paycard_searches", so the two links never match the same request.
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "POST")
                && "protel_guests".equals(parameters.get("2"))
                && "searches".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        if (!parametriKaseService.hasAnyPMSEnabled(kasa)) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.vanjskiSustavNijeUkljucen");
        }
        // The inherited gson parses the body, and rezervacijeGson is used only to write the
        // answer.
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        String brojSobe = getParamAsString(jsonObject, "roomNumber", false);
        String ime = getParamAsString(jsonObject, "name", false);
        // orderId is the only required field; roomNumber and name may each be absent, but the next
        // check needs at least one of them to be non-blank.
        Long idNarudzbe = getParamAsLong(jsonObject, "orderId", true);
        if ((null == brojSobe || brojSobe.trim().isEmpty()) && (null == ime || ime.trim().isEmpty())) {
            throw new RequestProcessingException(400, BUNDLE, "error.remote.nedostajuObavezniPodaci", "roomNumber, name");
        }
        Racun narudzba = racunService.findById(idNarudzbe);
        if (null == narudzba) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeOdabranaNitiJednaNarudzba");
        }
        // The stay is searched on the till's working day.
        String datum = new SimpleDateFormat("yyyy-MM-dd").format(kasa.getDatum());
        try {
            protelPmsService.connect(kasa);
            // A blank or missing room number selects the search by name: roomNumber "  " with a
            // name searches by that name, while roomNumber "12" searches room 12 whatever the name
            // holds.
            ProtelPMSReservationList rezervacije = (null == brojSobe || brojSobe.trim().isEmpty())
                    ? protelPmsService.getGuestsByName(ime.trim(), datum, datum, narudzba, kasa)
                    : protelPmsService.getGuestsByRoomNumber(brojSobe.trim(), datum, datum, narudzba, kasa);
            // A missing or empty list is reported as guest not found rather than returned as an
            // empty array.
            if (null == rezervacije || null == rezervacije.getReservations() || rezervacije.getReservations().isEmpty()) {
                throw new RequestProcessingException(400, BUNDLE, "message.remote.nijePronadjenGost");
            }
            return new DefaultRequestResponse(200, rezervacijeGson.toJson(rezervacije.getReservations()));
        } catch (PmsRequestException e) {
            // The PMS message goes to the device as it stands, while connection failures get the
            // bundled text instead.
            throw new RequestProcessingException(400, e.getMessage(), e);
        } catch (IOException e) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeSeMoguceSpojitiNaProtel", e);
        }
    }
}
