/*
 * Lists the guests of one accommodation unit, identified by the facility id in part 3 and the unit
 * id in part 5. It uses the constructor's till on its current date. Each guest becomes a JSON
 * object with name, payer flag and discount rate, and both requested ids are echoed back in every
 * element. A ServiceException becomes a 400.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.NaplataGostDataService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

/**
 * GET /info/accommodation_facilities/{soId}/accommodation_units/{sjId}/guests: the guests staying
 * in one room on the till's working day; the guests who may sign a bill are marked as payers.
 */
public class InfoAccommodationFacilitiesUnitsGuests extends AbstractRequestHandlerChainLink {

    private final NaplataGostDataService naplataGostDataService;
    private final Kasa kasa;

    public InfoAccommodationFacilitiesUnitsGuests(ApplicationContext applicationContext, Kasa kasa) {
        this.naplataGostDataService = (NaplataGostDataService) applicationContext.getBean("naplataGostDataService");
        this.kasa = kasa;
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // The link needs exactly six parameters: literals in parts 2, 4 and 6 and ids in parts 3
        // and 5. Unlike the unit list, any extra parameter such as a filter changes the count, and
        // the link declines.
        return getParametersSize(parameters) == 6
                && isRequestMethod(requestMethod, "GET")
                && "accommodation_facilities".equals(parameters.get("2"))
                && "accommodation_units".equals(parameters.get("4"))
                && "guests".equals(parameters.get("6"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        Long soId = convertParameterToLong(parameters.get("3"));
        Long sjId = convertParameterToLong(parameters.get("5"));
        try {
            JSONArray odgovor = new JSONArray();
            for (NaplataGost gost : naplataGostDataService.findBySmjestajniObjektIdSmjestajnaJedinicaIdAndDatum(kasa, soId, sjId, kasa.getDatum())) {
                JSONObject gostObj = new JSONObject();
                gostObj.put("id", gost.getId());
                // The guest id is sent as both id and identifier; this answer has no separate
                // guest code.
                gostObj.put("identifier", gost.getId());
                gostObj.put("name", gost.getNaziv());
                gostObj.put("payer", gost.isPlatitelj());
                gostObj.put("discountRate", gost.getStopaPopustGosta());
                gostObj.put("accommodationFacilityId", soId);
                gostObj.put("accommodationUnitId", sjId);
                odgovor.add(gostObj);
            }
            return new DefaultRequestResponse(200, odgovor.toString());
        } catch (ServiceException e) {
            // The bundle key here refers to a guest not found, unlike the facility and unit lists,
            // which report a facility not found.
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijePronadjenGost", e);
        }
    }
}
