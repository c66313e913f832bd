/*
 * Moves an uncancelled order to another table. The target table and chair are built from the body.
 * The till controller is asked whether the waiter may use that table on the till's current date.
 * The set-table processor bean is then configured with till, waiter, order, date and table, and
 * its finish call does the move. Any runtime failure of the processor becomes a 400, and the order
 * is returned as JSON.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.SetStolProcessor;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.util.Map;

/**
 * PUT /orders/{id}/table: moves an open order to another table (and chair). The body holds
 * "table" and optionally "chair".
 */
public class OrdersSetTable extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        return getParametersSize(parameters) == 3
                && isRequestMethod(requestMethod, "PUT")
                && "table".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        if (!narudzba.isNarudzba() || narudzba.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.moraBitiNestorniranaNarudzba");
        }
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        Long brojStola = getParamAsLong(jsonObject, "table", true);
        Long stolica = getParamAsLong(jsonObject, "chair", false);
        // A missing chair becomes chair 0. So {"table": 5} targets table 5, chair 0, while
        // {"table": 5, "chair": 2} targets chair 2.
        BasicStol stol = new BasicStol(brojStola.intValue(), null == stolica ? 0 : stolica.intValue());

        KasaController kasaController = remoteKonobar.getKasaController();
        Kasa kasa = kasaController.getKasa();
        // The availability check runs before the processor is fetched. A refused table fails with
        // a 400 naming the table number, and nothing is changed.
        if (!kasaController.canSetStol(remoteKonobar.getKonobar(), kasa.getDatum(), stol)) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.stolJeZauzet", brojStola);
        }
        // The processor is fetched from the context on each request. All its setters are called
        // before finish, which performs the move.
        SetStolProcessor processor = (SetStolProcessor) kasaController.getApplicationContext().getBean("setStolProcessor");
        try {
            processor.setKasa(kasa);
            processor.setKonobar(remoteKonobar.getKonobar());
            processor.setRacun(narudzba);
            processor.setDatum(kasa.getDatum());
            processor.setStol(stol);
            processor.finish();
        } catch (RuntimeException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        return new DefaultRequestResponse(200, createJsonOrderForNarudzbaId(idNarudzbe, remoteKonobar).toString());
    }
}
