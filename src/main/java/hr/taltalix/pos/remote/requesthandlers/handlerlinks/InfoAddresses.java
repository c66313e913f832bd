/*
 * Serves a GET for the addresses held by one organisational unit, optionally narrowed by a filter
 * text. isForMe accepts only the exact path shape. actualProcessRequest then reads the unit id
 * from path segment 3, asks the address data service for matches and turns each match into a JSON
 * object with fixed English keys. A ServiceException from the search becomes a 400 response
 * carrying a localized message key.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.NaplataAdresa;
import hr.taltalix.pos.data.NaplataAdresaDataService;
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
 * GET /info/organizational_units/{ojId}/addresses[?filter=text]: the addresses (payers kept by
 * the organisational unit) a bill can be charged to.
 */
public class InfoAddresses extends AbstractRequestHandlerChainLink {

    /**
     * Fetched once from the Spring context by bean name, so a bean of another type fails with a
     * ClassCastException at construction, not per request.
     */
    private final NaplataAdresaDataService naplataAdresaDataService;

    public InfoAddresses(ApplicationContext applicationContext) {
        this.naplataAdresaDataService = (NaplataAdresaDataService) applicationContext.getBean("naplataAdresaDataService");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // The count must be 4 without a filter and 5 with one, so any other extra parameter makes
        // isForMe return false.
        int size = getParametersSize(parameters);
        return isRequestMethod(requestMethod, "GET")
                && "organizational_units".equals(parameters.get("2"))
                && "addresses".equals(parameters.get("4"))
                && (size == 4 || (size == 5 && parameters.containsKey(InfoOrganisationalUnits.FILTER)));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        // For /info/organizational_units/7/addresses this yields 7; convertParameterToLong decides
        // what a non-numeric segment does.
        Long ojId = convertParameterToLong(parameters.get("3"));
        // Without a filter an empty string is passed rather than null, so the service always gets
        // a text to search by.
        String filter = parameters.containsKey(InfoOrganisationalUnits.FILTER) ? (String) parameters.get(InfoOrganisationalUnits.FILTER) : "";
        try {
            JSONArray odgovor = new JSONArray();
            for (NaplataAdresa adresa : naplataAdresaDataService.findNaplataAdresaByOrganizacijskaJedinicaId(ojId, filter)) {
                JSONObject adresaObj = new JSONObject();
                adresaObj.put("id", adresa.getId());
                adresaObj.put("identifier", adresa.getRbr());
                adresaObj.put("name", adresa.getNaziv());
                adresaObj.put("street", adresa.getUlica());
                adresaObj.put("postalCode", adresa.getPostanskiBroj());
                adresaObj.put("city", adresa.getMjesto());
                // The requested id is echoed instead of being read from the address, so every
                // object in one response carries the same unit id.
                adresaObj.put("organizationalUnitId", ojId);
                odgovor.add(adresaObj);
            }
            return new DefaultRequestResponse(200, odgovor.toString());
        } catch (ServiceException e) {
            // Search failures map to 400 with the original exception kept as the cause.
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciAdresu", e);
        }
    }
}
