/*
 * Answers GET requests that carry exactly two parameters, the second being "messages". It returns
 * a JSON array of {id, value} objects built from the register controller's messages, and a
 * ServiceException from that lookup becomes an HTTP 400 error.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Tekst;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class InfoMessages extends AbstractRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // The conditions short-circuit, so parameter "2" is compared only for two-parameter GET
        // requests.
        return getParametersSize(parameters) == 2
                && isRequestMethod(requestMethod, "GET")
                && parameters.get("2").equals("messages");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod,
            Map<String, Object> parameters, String requestBodyContent) {
        try {
            Set<? extends Tekst> messages = remoteKonobar.getKasaController().getPoruke();
            JSONArray poruke = new JSONArray();
            // Array order follows the iteration order of the returned set.
            for (Tekst message : messages) {
                JSONObject komentarObj = new JSONObject();
                komentarObj.put("id", message.getId());
                komentarObj.put("value", message.getTekst());
                poruke.add(komentarObj);
            }
            return new DefaultRequestResponse(HttpURLConnection.HTTP_OK, poruke.toString());
        } catch (ServiceException e) {
            throw new RequestProcessingException(
                    HttpURLConnection.HTTP_BAD_REQUEST, BUNDLE, "message.remote.nijePronadjenOdgovorNaZahtjev", e);
        }
    }
}
