/*
 * Serves a GET for organisational units and flags the one whose code equals the till's default
 * code. The FILTER constant declared here is the query key used by the other info handlers in the
 * package. Without a filter the default code is passed to findAll; with a filter only the search
 * text is used. Each unit becomes a JSON object with id, code, name and the default flag. A
 * ServiceException becomes a 400 response.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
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
 * GET /info/organizational_units[?filter=text]: the organisational units (hotels, departments) a
 * bill can be charged to. The till's default unit is marked and listed first.
 */
public class InfoOrganisationalUnits extends AbstractRequestHandlerChainLink {

    /**
     * Package-private so the other handlers in the package use the same query key.
     */
    static final String FILTER = "filter";

    private final OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;
    private final Kasa kasa;

    public InfoOrganisationalUnits(ApplicationContext applicationContext, Kasa kasa) {
        this.organizacijskaJedinicaDataService = (OrganizacijskaJedinicaDataService) applicationContext.getBean("organizacijskaJedinicaDataService");
        this.kasa = kasa;
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        int size = getParametersSize(parameters);
        return isRequestMethod(requestMethod, "GET")
                && "organizational_units".equals(parameters.get("2"))
                && (size == 2 || (size == 3 && parameters.containsKey(FILTER)));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        // Read from the till on every request, so a change to the till's default shows in the next
        // response.
        String defaultSifra = kasa.getDefaultOrganizacijskaJedinica();
        try {
            // Only findAll receives the default code. A filtered search does not, though the
            // "default" flag below is still set on matching units.
            List<OrganizacijskaJedinica> jedinice = parameters.containsKey(FILTER)
                    ? organizacijskaJedinicaDataService.findByFilter((String) parameters.get(FILTER))
                    : organizacijskaJedinicaDataService.findAll(defaultSifra);
            JSONArray odgovor = new JSONArray();
            for (OrganizacijskaJedinica oj : jedinice) {
                JSONObject ojObj = new JSONObject();
                ojObj.put("id", oj.getId());
                ojObj.put("identifier", oj.getSifra());
                ojObj.put("name", oj.getNaziv());
                // True only when the default code is non-null and equal to the unit's code. With
                // default "01", unit "01" is flagged and all others are false; with a null default
                // none is flagged.
                ojObj.put("default", null != defaultSifra && defaultSifra.equals(oj.getSifra()));
                odgovor.add(ojObj);
            }
            return new DefaultRequestResponse(200, odgovor.toString());
        } catch (ServiceException e) {
            // The ServiceException is kept as the cause of the 400.
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciTrazeniOJ", e);
        }
    }
}
