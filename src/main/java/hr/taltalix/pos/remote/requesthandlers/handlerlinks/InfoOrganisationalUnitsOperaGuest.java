/*
 * Handles a POST that searches the hotel PMS for guests to whom an order can be posted. The method
 * runs its checks in order: it rejects the request when the till has no PMS enabled, then reads
 * room number, name, payment type id and order id from the JSON body and requires a room number or
 * a name. It then resolves the unit code, the payment type and the order and connects the PMS
 * service for this till. Finally it searches by room number or by name and returns the guests as
 * OperaGuest objects serialised by serializeData.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.pms.opera.OperaPMSPostList;
import hr.taltalix.pos.pms.opera.client.OperaPmsService;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.pos.remote.requesthandlers.model.OperaGuest;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.ApplicationContext;

/**
 * POST /info/organizational_units/{ojId}/opera_guests: looks Opera guests up by room number
 * ("roomNumber") or by name ("name") for posting an order ("orderId") with a payment type
 * ("paymentMethodId"). The organisational unit is the revenue centre of the query.
 */
public class InfoOrganisationalUnitsOperaGuest extends OrderRequestHandlerChainLink {

    private final Kasa kasa;
    /**
     * Like all the services here it is fetched by bean name at construction; the connection is
     * made per request in actualProcessRequest.
     */
    private final OperaPmsService operaPmsService;
    private final VrstaNaplateService vrstaNaplateService;
    private final RacunService racunService;
    private final ParametriKaseService parametriKaseService;
    private final OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;

    public InfoOrganisationalUnitsOperaGuest(ApplicationContext applicationContext, Kasa kasa) {
        this.operaPmsService = (OperaPmsService) applicationContext.getBean("operaPmsService");
        this.vrstaNaplateService = (VrstaNaplateService) applicationContext.getBean("vrstaNaplateService");
        this.racunService = (RacunService) applicationContext.getBean("racunService");
        this.parametriKaseService = (ParametriKaseService) applicationContext.getBean("parametriKaseService");
        this.organizacijskaJedinicaDataService = (OrganizacijskaJedinicaDataService) applicationContext.getBean("organizacijskaJedinicaDataService");
        this.kasa = kasa;
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 4
                && isRequestMethod(requestMethod, "POST")
                && "organizational_units".equals(parameters.get("2"))
                && "opera_guests".equals(parameters.get("4"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        // Checked before the body is parsed, so a till without PMS rejects even a malformed
        // request.
        if (!parametriKaseService.hasAnyPMSEnabled(kasa)) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.vanjskiSustavNijeUkljucen");
        }
        Long ojId = convertParameterToLong(parameters.get("3"));
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        // Room number and name are optional here; the payment type and order ids are required.
        String brojSobe = getParamAsString(jsonObject, "roomNumber", false);
        String ime = getParamAsString(jsonObject, "name", false);
        Long vrstaNaplateId = getParamAsLong(jsonObject, "paymentMethodId", true);
        Long idNarudzbe = getParamAsLong(jsonObject, "orderId", true);
        // At least one of the two must be non-blank. Whitespace-only values count as missing
        // through isPrazno.
        if (isPrazno(brojSobe) && isPrazno(ime)) {
            throw new RequestProcessingException(400, BUNDLE, "error.remote.nedostajuObavezniPodaci", "roomNumber, name");
        }
        try {
            OrganizacijskaJedinica oj = organizacijskaJedinicaDataService.findById(ojId);
            // An id that finds no unit falls back to the till's default unit code instead of
            // failing.
            String sifraOj = null == oj ? kasa.getDefaultOrganizacijskaJedinica() : oj.getSifra();
            VrstaNaplate vrstaNaplate = vrstaNaplateService.findById(vrstaNaplateId);
            // A missing payment type or order is rejected before any connection to the PMS is
            // opened.
            if (null == vrstaNaplate) {
                throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciVrstuNaplate");
            }
            Racun narudzba = racunService.findById(idNarudzbe);
            if (null == narudzba) {
                throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeOdabranaNitiJednaNarudzba");
            }
            // connect must come before the guest query; both get the same till.
            operaPmsService.connect(kasa);
            // The remote device's id is sent to the PMS as the terminal code.
            String sifraTerminala = remoteKonobar.getAndroidDevId();
            // The room number wins when both are given: with roomNumber "204" and a name, the
            // search is by room and the name is ignored. Either value is trimmed before use.
            OperaPMSPostList gosti = isPrazno(brojSobe)
                    ? operaPmsService.getGuestsByName(ime.trim(), vrstaNaplate.getSifra(), sifraOj, narudzba, kasa, sifraTerminala)
                    : operaPmsService.getGuestsByRoomNumber(brojSobe.trim(), vrstaNaplate.getSifra(), sifraOj, narudzba, kasa, sifraTerminala);
            // Each PMS list item is wrapped in an OperaGuest; an empty list gives an empty array.
            List<OperaGuest> operaGuests = gosti.getListItems().stream().map(OperaGuest::new).collect(Collectors.toList());
            return new DefaultRequestResponse(200, serializeData(operaGuests));
        } catch (ServiceException e) {
            // Lookup failures of units, payment types or orders map to a "not found" 400.
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijePronadjenSO", e);
        } catch (IOException e) {
            // IOException covers connecting to and querying the PMS, reported as a connection
            // failure.
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeSeMoguceSpojitiNaOperu", e);
        }
    }

    /**
     * True for null or whitespace-only text, so "  " counts as empty.
     */
    private static boolean isPrazno(String tekst) {
        return null == tekst || tekst.trim().isEmpty();
    }
}
