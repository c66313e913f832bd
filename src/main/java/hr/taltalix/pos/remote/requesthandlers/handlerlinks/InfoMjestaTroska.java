/*
 * Serves the list of valid cost centres to a remote client as JSON. It takes the collection from
 * the till controller of the calling RemoteKonobar and turns each entry into an object with naziv
 * and sifra, so two entries give [{"naziv":..,"sifra":..},{..}] and an empty collection gives [].
 * A ServiceException from the lookup becomes a 400 RequestProcessingException with a localized
 * message, and the original exception is kept as its cause.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Collection;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class InfoMjestaTroska extends AbstractRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Matches only a GET whose path has exactly two parameters and whose second one is
        // mjestaTroska.
        return(getParametersSize(parameters) == 2
                && isRequestMethod(requestMethod,"GET")
                && parameters.get("2").equals("mjestaTroska"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar,
                                                   String requestMethod,
                                                   Map<String, Object> parameters,
                                                   String requestBodyContent) {
        try {
            Collection<MjestoTroska> validMjestaTroska =
                    remoteKonobar.getKasaController().getValidMjestaTroska();
            // Entries keep the iteration order of the collection the controller returns.
            JSONArray mjestaTroska = new JSONArray();
            for (MjestoTroska mjestoTroska: validMjestaTroska) {
                JSONObject mjestoTroskaObj = new JSONObject();
                mjestoTroskaObj.put("naziv", mjestoTroska.getNaziv());
                mjestoTroskaObj.put("sifra", mjestoTroska.getSifra());
                mjestaTroska.add(mjestoTroskaObj);
            }
            return new DefaultRequestResponse(200, mjestaTroska.toString());
        } catch (ServiceException e) {
            throw new RequestProcessingException(
                    400, BUNDLE, "message.remote.nijePronadjenOdgovorNaZahtjev", e);
        }
    }
}
