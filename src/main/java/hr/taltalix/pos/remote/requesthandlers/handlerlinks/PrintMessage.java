/*
 * Sends a text message to a cost centre and confirms it by the centre's name. It handles a PUT
 * with exactly two parameters where key "2" is "message". Both "value" and "mjestoTroska" are
 * required in the JSON body. The code is checked against the till's valid cost centres before the
 * ISPIS_PORUKE function runs, so an unknown code never triggers printing.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.BaseMjestoTroska;
import hr.taltalix.pos.data.MjestoTroska;
import hr.taltalix.pos.model.functionarguments.builders.impl.IspisPorukeFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.IspisPorukeFunkcijaArguments;
import hr.taltalix.pos.remote.funkcije.RemoteFunkcijaSifra;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Map;

import org.json.simple.JSONObject;

public class PrintMessage extends AbstractRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 2
                && isRequestMethod(requestMethod, "PUT")
                && parameters.get("2").equals("message");
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) throws RequestProcessingException {
        try {
            JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
            String message = getParamAsString(jsonObject, "value", true);
            String sifraMt = getParamAsString(jsonObject, "mjestoTroska", true);
            Collection<MjestoTroska> validMjestaTroska = remoteKonobar.getKasaController().getValidMjestaTroska();
            // The first valid cost centre whose code equals the given one supplies the name used
            // in the reply. If none matches, the handler throws a 400 that the catch below passes
            // on unchanged.
            String mjestoTroskaBySifra = validMjestaTroska.stream()
                    .filter(mjestoTroska -> mjestoTroska.getSifra().equals(sifraMt))
                    .findFirst().map(BaseMjestoTroska::getNaziv)
                    .orElseThrow(
                            () -> new RequestProcessingException(400,
                                    UtilitiesText.getResourceBundleForNameBase(BUNDLE, "message.remote.nijeMoguceDodatiPoruku")));

            IspisPorukeFunkcijaArguments functionArguments = IspisPorukeFunkcijaArgumentsBuilder.getInstance()
                    .withKonobar(remoteKonobar)
                    .withSifraMt(sifraMt)
                    .withPoruka(message)
                    .createArguments();

            remoteKonobar.executeFunkcija(RemoteFunkcijaSifra.ISPIS_PORUKE, functionArguments);
            // The bundle message is fetched with an empty default and then filled with the cost
            // centre's name through MessageFormat.
            String messageText = MessageFormat.format(UtilitiesText.createMessage(BUNDLE, "message.remote.porukaPoslanaNaMT", ""), mjestoTroskaBySifra);
            JSONObject responseObj = createResponseMessageJson(200, messageText);

            return new DefaultRequestResponse(200, responseObj.toString());
        } catch (RequestProcessingException e) {
            // Rethrowing keeps the specific status and message, such as the unknown-code error.
            // Every other failure, including a malformed body, becomes the generic 400 below.
            throw e;
        } catch (Exception e) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMoguceDodatiPoruku", e);
        }

    }
}
