/*
 * Serves a GET for the agencies a bill can be charged to, optionally narrowed by a filter text.
 * isForMe checks the method, the path segment and the parameter count. actualProcessRequest passes
 * the filter, or an empty string, to the agency data service and maps each agency to a flat JSON
 * object. A ServiceException becomes a 400 with a localized message key.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.NaplataAgencija;
import hr.taltalix.pos.data.NaplataAgencijaDataService;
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
 * GET /info/agencies[?filter=text]: the agencies a bill can be charged to.
 */
public class InfoAgencies extends AbstractRequestHandlerChainLink {

    private final NaplataAgencijaDataService naplataAgencijaDataService;

    public InfoAgencies(ApplicationContext applicationContext) {
        this.naplataAgencijaDataService = (NaplataAgencijaDataService) applicationContext.getBean("naplataAgencijaDataService");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        int size = getParametersSize(parameters);
        // Two parameters for the bare path, three only when the third is the shared filter key;
        // any other query parameter makes isForMe return false.
        return isRequestMethod(requestMethod, "GET")
                && "agencies".equals(parameters.get("2"))
                && (size == 2 || (size == 3 && parameters.containsKey(InfoOrganisationalUnits.FILTER)));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        // The filter key constant is shared with InfoOrganisationalUnits. An absent filter becomes
        // an empty string, so the service always searches with a text.
        String filter = parameters.containsKey(InfoOrganisationalUnits.FILTER) ? (String) parameters.get(InfoOrganisationalUnits.FILTER) : "";
        try {
            JSONArray odgovor = new JSONArray();
            for (NaplataAgencija agencija : naplataAgencijaDataService.findNaplataAgencijaByFilter(filter)) {
                JSONObject agencijaObj = new JSONObject();
                agencijaObj.put("id", agencija.getId());
                // The agency's code is sent as "identifier", while "id" carries the database id.
                agencijaObj.put("identifier", agencija.getSifra());
                agencijaObj.put("name", agencija.getNaziv());
                agencijaObj.put("oib", agencija.getOib());
                agencijaObj.put("address", agencija.getAdresa());
                agencijaObj.put("city", agencija.getMjesto());
                agencijaObj.put("country", agencija.getZemlja());
                odgovor.add(agencijaObj);
            }
            return new DefaultRequestResponse(200, odgovor.toString());
        } catch (ServiceException e) {
            // The failure is reported as 400 with the ServiceException kept as the cause.
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciAgenciju", e);
        }
    }
}
