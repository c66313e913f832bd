/*
 * Changes the quantity of one order item that has not yet been sent to the order printers, then
 * returns the order as JSON. It matches four path parameters, for example orders/12/items/34. The
 * change itself is left to a processor bean taken from the till's application context. The
 * processor must get till, waiter, item and quantity before finish() applies the change, and
 * listeners are told of the change afterwards.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.PromjenaKolicineStavkeProcessor;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Objects;

/**
 * PUT /orders/{id}/items/{itemId}: sets a new quantity ("quantity" in the body) on an item that
 * has not been sent to the order printers yet.
 */
public class OrdersChangeKolicinaStavka extends OrderRequestHandlerChainLink {

    @Override
    protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
        // Requiring exactly four parameters keeps this from catching the price request, which has
        // five.
        return getParametersSize(parameters) == 4
                && isRequestMethod(requestMethod, "PUT")
                && "items".equals(parameters.get("3"));
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String requestBodyContent) {
        setOtvoreniVlastitiRacuniMode(remoteKonobar);
        Long idNarudzbe = convertParameterToLong(parameters.get("2"));
        Long idStavke = convertParameterToLong(parameters.get("4"));
        Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
        Stavka stavka = findStavka(remoteKonobar, idStavke);
        // The item must be on the requested order and not cancelled. Any other case, including an
        // unknown id, gives the same 400 answer.
        if (null == stavka || !Objects.equals(stavka.getRacunId(), narudzba.getId()) || stavka.isStornirana()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeMogucePronaciStavku");
        }
        if (stavka.isPoslanaNarudzba()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.stavkaVecPoslana");
        }
        JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
        BigDecimal kolicina = getParamAsBigDecimal(jsonObject, "quantity", true);
        // Only positive quantities pass: 0 and -1 are rejected, 0.5 is accepted.
        if (kolicina.signum() <= 0) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.neispravnaKolicina");
        }
        KasaController kasaController = remoteKonobar.getKasaController();
        PromjenaKolicineStavkeProcessor processor = (PromjenaKolicineStavkeProcessor) kasaController.getApplicationContext().getBean("promjenaKolicineStavkeProcessor");
        try {
            processor.setKasa(kasaController.getKasa());
            processor.setKonobar(remoteKonobar.getKonobar());
            processor.setStavka(stavka);
            processor.setKolicina(kolicina);
            processor.finish();
        } catch (RuntimeException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        // Listeners get the item as the processor holds it after finish(), not the object found
        // earlier.
        kasaController.fireKolicinaStavkeChanged(processor.getStavka());
        return new DefaultRequestResponse(200, createJsonOrderForNarudzbaId(idNarudzbe, remoteKonobar).toString());
    }
}
