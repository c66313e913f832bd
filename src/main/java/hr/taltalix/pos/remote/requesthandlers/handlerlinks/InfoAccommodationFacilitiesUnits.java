/*
 * Lists the accommodation units of the facility given by the third path part. It uses the till
 * passed to the constructor and that till's current date, optionally narrowed by a filter query
 * value. The service does the selection; this link only maps each unit's id, broj and opis into a
 * JSON array and turns a ServiceException into a 400.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.SmjestajnaJedinica;
import hr.taltalix.pos.data.SmjestajnaJedinicaDataService;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

/**
 * GET /info/accommodation_facilities/{soId}/accommodation_units[?filter=text]: the occupied
 * accommodation units (rooms) of a facility on the till's working day.
 */
public class InfoAccommodationFacilitiesUnits extends AbstractRequestHandlerChainLink {

    private final SmjestajnaJedinicaDataService smjestajnaJedinicaDataService;
    private final Kasa kasa;

    public InfoAccommodationFacilitiesUnits(ApplicationContext applicationContext, Kasa kasa) {
        this.smjestajnaJedinicaDataService = (SmjestajnaJedinicaDataService) applicationContext.getBean("smjestajnaJedinicaDataService");
        this.kasa = kasa;
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        int size = getParametersSize(parameters);
        return isRequestMethod(requestMethod, "GET")
                && "accommodation_facilities".equals(parameters.get("2"))
                && "accommodation_units".equals(parameters.get("4"))
                && (size == 4 || (size == 5 && parameters.containsKey(InfoOrganisationalUnits.FILTER)));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        Long soId = convertParameterToLong(parameters.get("3"));
        // An absent filter key becomes an empty string rather than null.
        String filter = parameters.containsKey(InfoOrganisationalUnits.FILTER) ? (String) parameters.get(InfoOrganisationalUnits.FILTER) : "";
        try {
            JSONArray odgovor = new JSONArray();
            // The date is read from the till on each request, so the list follows the till's
            // working date.
            for (SmjestajnaJedinica jedinica : smjestajnaJedinicaDataService.findByKasaSmjestajniObjektIdDatumAndFilter(kasa, soId, kasa.getDatum(), filter)) {
                JSONObject sjObj = new JSONObject();
                sjObj.put("id", jedinica.getId());
                sjObj.put("identifier", jedinica.getBroj());
                sjObj.put("name", jedinica.getOpis());
                sjObj.put("accommodationFacilityId", soId);
                odgovor.add(sjObj);
            }
            return new DefaultRequestResponse(200, odgovor.toString());
        } catch (ServiceException e) {
            // This uses the same bundle key as the facility list.
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijePronadjenSO", e);
        }
    }
}
