/*
 * Serves a GET for arrangements, either all of them or those matching a filter text, as a JSON
 * array of id, code and name. isForMe limits the path to /info/arrangements with at most the
 * filter as an extra parameter. A ServiceException from either lookup becomes a 400 response.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Aranzman;
import hr.taltalix.pos.data.AranzmanDataService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

/**
 * GET /info/arrangements[?filter=text]: the arrangements (travel packages) a bill can be booked
 * against.
 */
public class InfoArrangements extends AbstractRequestHandlerChainLink {

    private final AranzmanDataService aranzmanDataService;

    public InfoArrangements(ApplicationContext applicationContext) {
        this.aranzmanDataService = (AranzmanDataService) applicationContext.getBean("aranzmanDataService");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        int size = getParametersSize(parameters);
        return isRequestMethod(requestMethod, "GET")
                && "arrangements".equals(parameters.get("2"))
                && (size == 2 || (size == 3 && parameters.containsKey(InfoOrganisationalUnits.FILTER)));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        try {
            // Unlike addresses and agencies, a missing filter calls findAranzmani instead of
            // searching with an empty text. If the filter key is present with a null value, the
            // cast yields null and findByFilter receives null.
            List<Aranzman> aranzmani = parameters.containsKey(InfoOrganisationalUnits.FILTER)
                    ? aranzmanDataService.findByFilter((String) parameters.get(InfoOrganisationalUnits.FILTER))
                    : aranzmanDataService.findAranzmani();
            JSONArray odgovor = new JSONArray();
            for (Aranzman aranzman : aranzmani) {
                JSONObject aranzmanObj = new JSONObject();
                // Only three fields are exposed per arrangement, so the array is small even when
                // no filter is given.
                aranzmanObj.put("id", aranzman.getId());
                aranzmanObj.put("identifier", aranzman.getSifra());
                aranzmanObj.put("name", aranzman.getNaziv());
                odgovor.add(aranzmanObj);
            }
            return new DefaultRequestResponse(200, odgovor.toString());
        } catch (ServiceException e) {
            // The error key is the generic "no answer to request" message rather than one specific
            // to arrangements.
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijePronadjenOdgovorNaZahtjev", e);
        }
    }
}
