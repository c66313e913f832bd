/*
 * Serves a GET for customers, either all of them or those matching a filter text. isForMe checks
 * the method, the path segment and the parameter count. actualProcessRequest fetches through
 * KupacService, sorts the result by Kupac's own ordering and maps each customer to a JSON object
 * with identity, tax and address fields. A ServiceException becomes a 400 response with a
 * localized message key.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.Kupac;
import hr.taltalix.pos.data.KupacService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.context.ApplicationContext;

/**
 * GET /info/customers[?filter=text]: the customers (buyers with OIB) a bill can be issued to,
 * sorted by name.
 */
public class InfoCustomers extends AbstractRequestHandlerChainLink {

    /**
     * Fetched once by bean name at construction; a bean of another type fails there with a
     * ClassCastException.
     */
    private final KupacService kupacService;

    public InfoCustomers(ApplicationContext applicationContext) {
        this.kupacService = (KupacService) applicationContext.getBean("kupacService");
    }

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        int size = getParametersSize(parameters);
        // Accepts only the bare path or the path plus the filter key; any other extra parameter
        // makes isForMe return false.
        return isRequestMethod(requestMethod, "GET")
                && "customers".equals(parameters.get("2"))
                && (size == 2 || (size == 3 && parameters.containsKey(InfoOrganisationalUnits.FILTER)));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        try {
            // With a filter the service searches by it. Without one, every customer is loaded, so
            // the response grows with the whole customer table.
            Collection<Kupac> pronadjeni = parameters.containsKey(InfoOrganisationalUnits.FILTER)
                    ? kupacService.findByFilter((String) parameters.get(InfoOrganisationalUnits.FILTER))
                    : kupacService.findAll();
            // The services return a plain Collection, so it is copied into a list that can be
            // sorted.
            List<Kupac> kupci = new ArrayList<Kupac>(pronadjeni);
            // The order comes from Kupac's compareTo, so changing that method changes the order of
            // this response.
            Collections.sort(kupci);
            JSONArray odgovor = new JSONArray();
            for (Kupac kupac : kupci) {
                JSONObject kupacObj = new JSONObject();
                kupacObj.put("id", kupac.getId());
                kupacObj.put("identifier", kupac.getSifra());
                kupacObj.put("name", kupac.getNaziv());
                kupacObj.put("oib", kupac.getOib());
                // "vat" is sent alongside "oib" as a separate field; neither is checked or
                // reformatted here.
                kupacObj.put("vat", kupac.getVat());
                kupacObj.put("address", kupac.getAdresa());
                kupacObj.put("postalCode", kupac.getPostanskiBroj());
                kupacObj.put("city", kupac.getGrad());
                kupacObj.put("country", kupac.getZemlja());
                odgovor.add(kupacObj);
            }
            return new DefaultRequestResponse(200, odgovor.toString());
        } catch (ServiceException e) {
            // The ServiceException is kept as the cause of the 400.
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciKupca", e);
        }
    }
}
